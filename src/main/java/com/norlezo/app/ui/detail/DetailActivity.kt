/*
 * Shows one stored run record chosen by id and lets the user edit or delete it. A ViewModel loads
 * the record. Each non-null record it emits is cached in currentRecord, written into the text
 * views and drawn on an AMap MapView as polylines from TrackMapRenderer, with start and end
 * markers. The activity forwards its own lifecycle callbacks to the MapView, and the MapView's
 * onCreate must run before its map is read. The edit dialog parses start time, distance and
 * duration strictly, derives end time and pace, marks the record edited and hands it to the
 * ViewModel. Delete asks for confirmation, and the screen closes once the ViewModel reports
 * deletion.
 */
package com.norlezo.app.ui.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.norlezo.app.data.model.RunRecord
import com.norlezo.app.data.model.TrackPoint
import com.norlezo.app.data.repository.RunRepository
import com.norlezo.app.databinding.ActivityDetailBinding
import com.norlezo.app.databinding.DialogEditRecordBinding
import com.norlezo.app.util.RunCalculator
import com.norlezo.app.util.TrackMapRenderer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

class DetailActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDetailBinding
    private lateinit var viewModel: DetailViewModel
    /**
     * Every use goes through ?., so if no map is available the text still renders and no track is
     * drawn.
     */
    private var aMap: AMap? = null
    /**
     * Holds the last non-null record observed; until one arrives the edit button does nothing.
     */
    private var currentRecord: RunRecord? = null

    companion object {
        private const val EXTRA_RECORD_ID = "extra_record_id"

        /**
         * The id travels as a Long extra under EXTRA_RECORD_ID, which onCreate reads back.
         */
        fun newIntent(context: Context, recordId: Long): Intent {
            return Intent(context, DetailActivity::class.java).apply {
                putExtra(EXTRA_RECORD_ID, recordId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "跑步详情"

        // A missing extra yields -1, which is passed to loadRecord unchanged.
        val recordId = intent.getLongExtra(EXTRA_RECORD_ID, -1L)

        val repo = RunRepository(this)
        val factory = DetailViewModel.Factory(repo)
        viewModel = ViewModelProvider(this, factory)[DetailViewModel::class.java]

        // 地图初始化必须在 onCreate 中调用
        binding.mapView.onCreate(savedInstanceState)
        // The map is read only after mapView.onCreate has run.
        aMap = binding.mapView.map
        aMap?.uiSettings?.apply {
            isZoomControlsEnabled = false
        }

        // 观察数据
        viewModel.record.observe(this) { record ->
            record?.let {
                currentRecord = it
                renderRecord(it)
            }
        }

        // Only an explicit true closes the screen; null or false leaves it open.
        viewModel.deleted.observe(this) { deleted ->
            if (deleted == true) {
                finish()
            }
        }

        viewModel.saved.observe(this) { saved ->
            if (saved == true) {
                Toast.makeText(this, "记录已保存", Toast.LENGTH_SHORT).show()
            }
        }

        binding.btnDelete.setOnClickListener {
            confirmDelete()
        }

        binding.btnEdit.setOnClickListener {
            currentRecord?.let(::showEditDialog)
        }

        // Loading starts after all observers are registered.
        viewModel.loadRecord(recordId)
    }

    override fun onResume() {
        super.onResume()
        binding.mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        binding.mapView.onPause()
    }

    override fun onDestroy() {
        // The map view is torn down before the activity's own onDestroy.
        binding.mapView.onDestroy()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        binding.mapView.onSaveInstanceState(outState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> { finish(); true }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // ============================================================
    //  绘制轨迹（直接画在地图上）
    // ============================================================

    private fun drawTrack(points: List<TrackPoint>) {
        // With no points nothing is drawn and the camera is left where it is; renderRecord has
        // already cleared the map.
        if (points.isEmpty()) return

        TrackMapRenderer.pacePolylineOptionsList(points, 12f, true)
            .forEach { options -> aMap?.addPolyline(options) }

        val latLngs = points.map { LatLng(it.latitude, it.longitude) }

        // 起点 marker（绿色）
        aMap?.addMarker(
            MarkerOptions()
                .position(latLngs.first())
                .icon(BitmapDescriptorFactory.defaultMarker(
                    BitmapDescriptorFactory.HUE_GREEN))
        )
        // 终点 marker（红色）
        aMap?.addMarker(
            MarkerOptions()
                .position(latLngs.last())
                .icon(BitmapDescriptorFactory.defaultMarker(
                    BitmapDescriptorFactory.HUE_RED))
        )

        // 缩放地图以包含整条轨迹
        if (points.size >= 2) {
            val boundsBuilder = LatLngBounds.builder()
            for (latLng in latLngs) {
                boundsBuilder.include(latLng)
            }
            val bounds = boundsBuilder.build()
            aMap?.animateCamera(
                CameraUpdateFactory.newLatLngBoundsRect(bounds, 120, 120, 120, 120)
            )
        } else {
            aMap?.moveCamera(
                CameraUpdateFactory.newLatLngZoom(latLngs.first(), 16f)
            )
        }
    }

    // ============================================================
    //  渲染数据
    // ============================================================

    private fun renderRecord(record: RunRecord) {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        binding.tvDate.text = sdf.format(Date(record.startTime))
        // A blank title shows only the activity type; otherwise the text is the type, then " · ",
        // then the title.
        binding.tvTitleType.text = if (record.title.isBlank()) {
            record.activityType
        } else {
            "${record.activityType} · ${record.title}"
        }
        // The ID part appears only when sourceRecordId is not blank.
        binding.tvSource.text = "来源：${record.sourceApp}" +
            (record.sourceRecordId.takeIf { it.isNotBlank() }?.let { " · ID $it" }.orEmpty()) +
            if (record.isEdited) " · 已编辑" else ""
        binding.tvDistance.text = "${RunCalculator.formatDistance(record.distanceMeters)} km"
        binding.tvDuration.text = RunCalculator.formatDuration(record.durationSeconds)
        binding.tvPace.text = RunCalculator.formatPace(record.avgPaceSecPerKm)
        // Four fixed lines are always present, with null values shown as "--". A fifth line joins
        // location and device, skipping blank ones, and is added only if one of them is non-blank.
        binding.tvExtraStats.text = buildList {
            add("平均速度 ${formatDecimal(record.avgSpeedKph, "km/h")}  ·  最高 ${formatDecimal(record.maxSpeedKph, "km/h")}")
            add("热量 ${formatDecimal(record.caloriesKcal, "kcal")}  ·  步数 ${record.totalSteps ?: "--"}")
            add("平均步频 ${record.avgCadenceSpm ?: "--"}  ·  心率 ${record.avgHeartRateBpm ?: "--"}")
            add("轨迹 ${record.trackPoints.size} 点  ·  分段 ${record.splits.size}  ·  传感器 ${record.sensorSamples.size}")
            val metadata = listOf(record.locationName, record.deviceName)
                .filter { it.isNotBlank() }
                .joinToString(" · ")
            if (metadata.isNotBlank()) {
                add(metadata)
            }
        }.joinToString("\n")

        val points = record.trackPoints
        if (points.isEmpty()) {
            binding.tvNoTrack.visibility = View.VISIBLE
        } else {
            binding.tvNoTrack.visibility = View.GONE
        }

        // Clearing first keeps each new emission from stacking its overlays on top of the previous
        // ones.
        aMap?.clear()
        drawTrack(points)
    }

    private fun showEditDialog(record: RunRecord) {
        val dialogBinding = DialogEditRecordBinding.inflate(layoutInflater)
        // A stored type missing from the fixed list is put in front of it, so the spinner can show
        // and keep it. A type such as "Trail" would give a six-item list with "Trail" at index 0.
        val activityTypes = listOf(
            RunRecord.ACTIVITY_RUNNING,
            RunRecord.ACTIVITY_CYCLING,
            RunRecord.ACTIVITY_WALKING,
            RunRecord.ACTIVITY_UNKNOWN,
            "其他",
        ).let { options ->
            if (record.activityType in options) options else listOf(record.activityType) + options
        }
        dialogBinding.spinnerActivityType.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            activityTypes,
        )
        // coerceAtLeast(0) maps a not-found index of -1 to the first item.
        dialogBinding.spinnerActivityType.setSelection(activityTypes.indexOf(record.activityType).coerceAtLeast(0))
        // With isLenient off, out-of-range fields are rejected instead of rolling over; a month of
        // 13 fails to parse rather than becoming the next year.
        val timestampFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).apply {
            isLenient = false
        }
        dialogBinding.etTitle.setText(record.title)
        dialogBinding.etStartTime.setText(timestampFormat.format(Date(record.startTime)))
        dialogBinding.etDistance.setText(String.format(Locale.US, "%.3f", record.distanceMeters / 1000.0))
        dialogBinding.etDuration.setText(formatEditableDuration(record.durationSeconds))
        dialogBinding.etAvgSpeed.setOptionalDecimal(record.avgSpeedKph)
        dialogBinding.etMaxSpeed.setOptionalDecimal(record.maxSpeedKph)
        dialogBinding.etCalories.setOptionalDecimal(record.caloriesKcal)
        dialogBinding.etTotalSteps.setOptionalInt(record.totalSteps)
        dialogBinding.etAvgCadence.setOptionalInt(record.avgCadenceSpm)
        dialogBinding.etMaxCadence.setOptionalInt(record.maxCadenceSpm)
        dialogBinding.etAvgHeartRate.setOptionalInt(record.avgHeartRateBpm)
        dialogBinding.etMaxHeartRate.setOptionalInt(record.maxHeartRateBpm)
        dialogBinding.etMinAltitude.setOptionalDecimal(record.minAltitudeMeters)
        dialogBinding.etMaxAltitude.setOptionalDecimal(record.maxAltitudeMeters)
        dialogBinding.etElevationGain.setOptionalDecimal(record.elevationGainMeters)
        dialogBinding.etElevationLoss.setOptionalDecimal(record.elevationLossMeters)
        dialogBinding.etLocation.setText(record.locationName)
        dialogBinding.etDevice.setText(record.deviceName)
        dialogBinding.etTemperature.setOptionalDecimal(record.temperatureCelsius)
        dialogBinding.etNotes.setText(record.notes)

        // The positive button gets no listener here. It is wired in setOnShowListener instead, so
        // invalid input can keep the dialog open; AlertDialog's own button handling would dismiss
        // it.
        val dialog = AlertDialog.Builder(this)
            .setTitle("编辑记录")
            .setView(dialogBinding.root)
            .setPositiveButton("保存", null)
            .setNegativeButton("取消", null)
            .create()

        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // A ParseException becomes null and is then reported through the same toast as any
                // other bad field.
                val startTime = runCatching {
                    timestampFormat.parse(dialogBinding.etStartTime.text.toString())?.time
                }.getOrNull()
                val distanceKm = dialogBinding.etDistance.requiredDouble()
                val durationSeconds = parseDuration(dialogBinding.etDuration.text.toString())
                // Zero distance passes this check; only a negative, empty or non-numeric distance
                // is rejected.
                if (startTime == null || startTime <= 0 ||
                    distanceKm == null || distanceKm < 0 ||
                    durationSeconds == null
                ) {
                    Toast.makeText(this, "请检查开始时间、距离和时长格式", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                val distanceMeters = distanceKm * 1000.0
                // Pace is in seconds per km: 1800 s over 5000 m gives 1800 * 1000 / 5000 = 360. It
                // is 0 when either distance or duration is zero.
                val avgPace = if (distanceMeters > 0 && durationSeconds > 0) {
                    (durationSeconds * 1000.0 / distanceMeters).roundToInt()
                } else {
                    0
                }
                // copy keeps every field not listed, such as the id and track points. End time and
                // millisecond duration are derived from whole seconds.
                val updated = record.copy(
                    startTime = startTime,
                    endTime = startTime + durationSeconds * 1000L,
                    distanceMeters = distanceMeters,
                    durationSeconds = durationSeconds,
                    durationMilliseconds = durationSeconds * 1000L,
                    avgPaceSecPerKm = avgPace,
                    activityType = dialogBinding.spinnerActivityType.selectedItem.toString(),
                    title = dialogBinding.etTitle.text.toString().trim(),
                    notes = dialogBinding.etNotes.text.toString().trim(),
                    avgSpeedKph = dialogBinding.etAvgSpeed.optionalDouble(),
                    maxSpeedKph = dialogBinding.etMaxSpeed.optionalDouble(),
                    caloriesKcal = dialogBinding.etCalories.optionalDouble(),
                    totalSteps = dialogBinding.etTotalSteps.optionalInt(),
                    avgCadenceSpm = dialogBinding.etAvgCadence.optionalInt(),
                    maxCadenceSpm = dialogBinding.etMaxCadence.optionalInt(),
                    avgHeartRateBpm = dialogBinding.etAvgHeartRate.optionalInt(),
                    maxHeartRateBpm = dialogBinding.etMaxHeartRate.optionalInt(),
                    minAltitudeMeters = dialogBinding.etMinAltitude.optionalDouble(),
                    maxAltitudeMeters = dialogBinding.etMaxAltitude.optionalDouble(),
                    elevationGainMeters = dialogBinding.etElevationGain.optionalDouble(),
                    elevationLossMeters = dialogBinding.etElevationLoss.optionalDouble(),
                    locationName = dialogBinding.etLocation.text.toString().trim(),
                    deviceName = dialogBinding.etDevice.text.toString().trim(),
                    temperatureCelsius = dialogBinding.etTemperature.optionalDouble(),
                    isEdited = true,
                    lastModifiedAt = System.currentTimeMillis(),
                )
                // The dialog is dismissed only after a valid record has been handed to the
                // ViewModel.
                viewModel.updateRecord(updated)
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Null becomes an empty field; other values get two decimals with '.' so optionalDouble can
     * parse them back.
     */
    private fun EditText.setOptionalDecimal(value: Double?) {
        setText(value?.let { String.format(Locale.US, "%.2f", it) }.orEmpty())
    }

    private fun EditText.setOptionalInt(value: Int?) {
        setText(value?.toString().orEmpty())
    }

    /**
     * Empty or non-numeric text gives null, which the save handler treats as invalid.
     */
    private fun EditText.requiredDouble(): Double? {
        return text.toString().trim().toDoubleOrNull()
    }

    /**
     * An empty field gives null, clearing the value. Text that is not a number also gives null
     * rather than an error.
     */
    private fun EditText.optionalDouble(): Double? {
        val value = text.toString().trim()
        return value.takeIf { it.isNotEmpty() }?.toDoubleOrNull()
    }

    private fun EditText.optionalInt(): Int? {
        val value = text.toString().trim()
        return value.takeIf { it.isNotEmpty() }?.toIntOrNull()
    }

    /**
     * Accepts "mm:ss" or "hh:mm:ss"; "1:05:30" gives 3600 + 300 + 30 = 3930 seconds. A non-numeric
     * part returns null from the whole function through the inline map.
     */
    private fun parseDuration(value: String): Long? {
        val parts = value.trim().split(":").map { it.toLongOrNull() ?: return null }
        val seconds = when (parts.size) {
            2 -> parts[0] * 60 + parts[1]
            3 -> parts[0] * 3600 + parts[1] * 60 + parts[2]
            else -> return null
        }
        // The fields after the first must be 0–59, and the leading field is bounded only by the
        // total limit of 604800 seconds (7 days). A negative total is rejected as well.
        if (parts.drop(1).any { it !in 0..59 } || seconds !in 0..604_800) return null
        return seconds
    }

    /**
     * Produces the "hh:mm:ss" form that parseDuration reads back; 3930 gives "01:05:30". Hours
     * above 99 simply take more digits.
     */
    private fun formatEditableDuration(seconds: Long): String {
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val secs = seconds % 60
        return String.format("%02d:%02d:%02d", hours, minutes, secs)
    }

    private fun formatDecimal(value: Double?, unit: String): String {
        // Uses the default locale, so the decimal separator may be a comma; the value is for
        // display only.
        return value?.let { String.format(Locale.getDefault(), "%.1f %s", it, unit) } ?: "--"
    }

    /**
     * Confirming only asks the ViewModel to delete; the deleted observer in onCreate closes the
     * screen afterwards.
     */
    private fun confirmDelete() {
        AlertDialog.Builder(this)
            .setTitle("删除记录")
            .setMessage("确定要删除这条跑步记录吗？")
            .setPositiveButton("删除") { _, _ ->
                viewModel.deleteRecord()
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
