/*
 * Shows the summary of a finished run: distance, duration and pace come in as intent extras and
 * are formatted at once, while the saved track for the record id is loaded on the IO dispatcher
 * and then drawn on the map. The drawn track has start and end markers. The embedded MapView gets
 * its lifecycle calls forwarded from this activity's callbacks, so those forwards must stay in
 * step. The home button and system back both return to MainActivity, while the detail button swaps
 * this screen for DetailActivity.
 */
package com.norlezo.app.ui.result

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.norlezo.app.data.model.TrackPoint
import com.norlezo.app.data.repository.RunRepository
import com.norlezo.app.databinding.ActivityResultBinding
import com.norlezo.app.ui.detail.DetailActivity
import com.norlezo.app.ui.main.MainActivity
import com.norlezo.app.util.RunCalculator
import com.norlezo.app.util.TrackMapRenderer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ResultActivity : AppCompatActivity() {

    private lateinit var binding: ActivityResultBinding
    /**
     * Stays -1 when the intent carries no id; if getById then returns null, the track is empty and
     * nothing is drawn.
     */
    private var recordId: Long = -1
    private var aMap: AMap? = null

    companion object {
        private const val EXTRA_RECORD_ID = "extra_record_id"
        private const val EXTRA_DISTANCE = "extra_distance"
        private const val EXTRA_DURATION = "extra_duration"
        private const val EXTRA_PACE = "extra_pace"

        /**
         * The summary shown on screen comes from these extras, not from the stored record, so
         * callers must pass values that match the saved run.
         */
        fun newIntent(context: Context, recordId: Long, distanceM: Double, durationSec: Long, paceSecPerKm: Int): Intent =
            Intent(context, ResultActivity::class.java).apply {
                putExtra(EXTRA_RECORD_ID, recordId)
                putExtra(EXTRA_DISTANCE, distanceM)
                putExtra(EXTRA_DURATION, durationSec)
                putExtra(EXTRA_PACE, paceSecPerKm)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityResultBinding.inflate(layoutInflater)
        setContentView(binding.root)

        recordId = intent.getLongExtra(EXTRA_RECORD_ID, -1)
        val distanceM = intent.getDoubleExtra(EXTRA_DISTANCE, 0.0)
        val durationSec = intent.getLongExtra(EXTRA_DURATION, 0L)
        val paceSecPerKm = intent.getIntExtra(EXTRA_PACE, 0)

        binding.tvDistance.text = RunCalculator.formatDistance(distanceM)
        binding.tvDuration.text = RunCalculator.formatDuration(durationSec)
        binding.tvPace.text = RunCalculator.formatPace(paceSecPerKm)

        // Setup map
        binding.mapView.onCreate(savedInstanceState)
        aMap = binding.mapView.map.apply { uiSettings.isZoomControlsEnabled = false }

        // Runs in lifecycleScope, so if the activity is destroyed before loading ends, drawTrack
        // is not called.
        lifecycleScope.launch {
            val points = withContext(Dispatchers.IO) {
                RunRepository(this@ResultActivity).getById(recordId)?.trackPoints ?: emptyList()
            }
            drawTrack(points)
        }

        binding.btnViewDetail.setOnClickListener {
            startActivity(DetailActivity.newIntent(this, recordId))
            // Finishing here means back from the detail screen does not return to this summary.
            finish()
        }

        binding.btnBackHome.setOnClickListener {
            navigateHome()
        }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = navigateHome()
        })
    }

    private fun navigateHome() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP removes everything above an existing MainActivity, and SINGLE_TOP hands the
        // intent to that instance instead of creating a new one.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        finish()
    }

    private fun drawTrack(points: List<TrackPoint>) {
        // An empty track leaves the map with no lines, no markers and its default camera.
        if (points.isEmpty()) return
        // Each options object from TrackMapRenderer is added as its own polyline.
        TrackMapRenderer.pacePolylineOptionsList(points, 12f, true).forEach { aMap?.addPolyline(it) }
        val first = LatLng(points.first().latitude, points.first().longitude)
        val last = LatLng(points.last().latitude, points.last().longitude)
        // Green marks the first recorded point and red the last; with a single point both markers
        // sit in the same place.
        aMap?.addMarker(MarkerOptions().position(first).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)))
        aMap?.addMarker(MarkerOptions().position(last).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)))
        // With one point there is no area to fit, so the camera jumps to that point at zoom 16.
        // With two or more points it animates to a box around them all, padded by 80 pixels on
        // each side.
        if (points.size >= 2) {
            val latLngs = points.map { p -> LatLng(p.latitude, p.longitude) }
            val builder = LatLngBounds.builder()
            latLngs.forEach { builder.include(it) }
            aMap?.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), 80, 80, 80, 80))
        } else {
            aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(first, 16f))
        }
    }

    override fun onResume() { super.onResume(); binding.mapView.onResume() }
    override fun onPause() { super.onPause(); binding.mapView.onPause() }
    /**
     * The map view is destroyed before super.onDestroy, the reverse of onCreate, where super runs
     * first.
     */
    override fun onDestroy() { binding.mapView.onDestroy(); super.onDestroy() }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        binding.mapView.onSaveInstanceState(outState)
    }
}
