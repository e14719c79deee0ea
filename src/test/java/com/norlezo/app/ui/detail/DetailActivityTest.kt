/*
 * Tests the run detail screen on records inserted straight into the repository: how a stored run
 * shows with and without a track, how the edit dialog checks and saves changes, and how delete
 * removes a run. Each test opens DetailActivity with the intent from newIntent and waits for the
 * date to appear, because the record loads asynchronously. The edit dialog is driven through its
 * fields and positive button. Outcomes are read from toasts, from whether the dialog is still
 * showing, and from the record read back from the repository.
 */
package com.norlezo.app.ui.detail

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.norlezo.app.R
import com.norlezo.app.awaitMain
import com.norlezo.app.data.model.RunRecord
import com.norlezo.app.data.model.TrackPoint
import com.norlezo.app.data.repository.RunRepository
import com.norlezo.app.resetDatabase
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DetailActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use builds a repository over whatever database instance is current.
     */
    private val repo get() = RunRepository(app)
    // 2024-05-01 07:30 local time.
    private val start = Calendar.getInstance().apply { clear(); set(2024, Calendar.MAY, 1, 7, 30) }.timeInMillis
    /**
     * 1_805_000 ms is 1805 s, shown as 30:05; 5012.5 m shows as 5.01 km; 360 s/km shows as 6'00".
     */
    private val stored = RunRecord(startTime = start, endTime = start + 1_805_000L, distanceMeters = 5012.5,
        durationSeconds = 1805, avgPaceSecPerKm = 360, isCompleted = true)

    @After
    fun tearDown() = resetDatabase()

    private fun open(record: RunRecord): Pair<DetailActivity, Long> {
        val id = runBlocking { repo.insert(record) }
        val activity = Robolectric.buildActivity(DetailActivity::class.java, DetailActivity.newIntent(app, id)).setup().get()
        // The screen fills its fields only after an asynchronous load, so an empty date means the
        // record has not loaded yet.
        awaitMain { text(activity, R.id.tvDate).isNotEmpty() }
        return activity to id
    }

    private fun text(activity: DetailActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun editDialog(activity: DetailActivity): AlertDialog {
        activity.findViewById<View>(R.id.btnEdit).performClick()
        // The save handler is bound by the show listener, which runs from the main looper.
        ShadowLooper.idleMainLooper()
        // Assumes the edit click opened a dialog; the cast fails otherwise.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun AlertDialog.fill(field: Int, value: String) = findViewById<EditText>(field)!!.setText(value)

    /**
     * The click goes through the handler bound in the show listener, which can refuse the input
     * and keep the dialog open.
     */
    private fun AlertDialog.save() = getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    @Test
    fun showsStoredRunWithOrWithoutTrack() {
        // Three points 6 s apart, each carrying a 22 m segment over 6 s.
        val track = (0..2).map { i ->
            TrackPoint(30.25 + i * 0.0002, 120.15, start + i * 6_000L,
                segmentDistanceMeters = 22.0, segmentDurationMillis = 6_000L, elapsedMillis = i * 6_000L)
        }
        val (activity, _) = open(stored.copy(title = "晨跑", sourceApp = "OtherApp", sourceRecordId = "A1", isEdited = true,
            avgSpeedKph = 10.0, caloriesKcal = 320.0, totalSteps = 5000, locationName = "西湖", trackPoints = track))

        assertEquals("2024-05-01 07:30", text(activity, R.id.tvDate))
        assertEquals("跑步 · 晨跑", text(activity, R.id.tvTitleType))
        // Source, source record id and the edited flag are joined into one line.
        assertEquals("来源：OtherApp · ID A1 · 已编辑", text(activity, R.id.tvSource))
        assertEquals("5.01 km", text(activity, R.id.tvDistance))
        assertEquals("30:05", text(activity, R.id.tvDuration))
        assertEquals("6'00\"", text(activity, R.id.tvPace))
        // The 3 track points come from the list above; figures with no stored value show as --.
        assertEquals(
            "平均速度 10.0 km/h  ·  最高 --\n热量 320.0 kcal  ·  步数 5000\n平均步频 --  ·  心率 --\n" +
                "轨迹 3 点  ·  分段 0  ·  传感器 0\n西湖",
            text(activity, R.id.tvExtraStats),
        )
        val map = activity.findViewById<MapView>(R.id.mapView).map
        assertTrue(map.polylines.isNotEmpty())
        // Markers sit only on the first and last track points.
        assertEquals(listOf(track.first(), track.last()).map { LatLng(it.latitude, it.longitude) }, map.markers.map { it.position })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvNoTrack).visibility)

        // A second record with no title, source or track, opened in its own activity.
        val (bare, _) = open(stored)
        assertEquals("跑步", text(bare, R.id.tvTitleType))
        // With no source stored, the app's own source name shows, without an id or an edited mark.
        assertEquals("来源：${RunRecord.SOURCE_NORLEZO}", text(bare, R.id.tvSource))
        assertEquals(View.VISIBLE, bare.findViewById<View>(R.id.tvNoTrack).visibility)
        assertTrue(bare.findViewById<MapView>(R.id.mapView).map.polylines.isEmpty())
    }

    @Test
    fun editSavesChangedFieldsAfterRefusingBadStartTime() {
        val (activity, id) = open(stored)
        val dialog = editDialog(activity)
        // The start shows with seconds, 5012.5 m shows as km to three places, and 1805 s shows as
        // hours, minutes and seconds.
        assertEquals("2024-05-01 07:30:00", dialog.findViewById<EditText>(R.id.etStartTime)!!.text.toString())
        assertEquals("5.013", dialog.findViewById<EditText>(R.id.etDistance)!!.text.toString())
        assertEquals("00:30:05", dialog.findViewById<EditText>(R.id.etDuration)!!.text.toString())

        // Month 13 is refused by strict parsing rather than rolled into the next year.
        dialog.fill(R.id.etStartTime, "2024-13-01 07:30:00")
        // The refused save shows a toast and leaves the dialog open for correction.
        dialog.save()
        assertEquals("请检查开始时间、距离和时长格式", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        dialog.fill(R.id.etStartTime, "2024-05-02 06:00:00")
        // The spaces around the title are trimmed before it is stored.
        dialog.fill(R.id.etTitle, " 夜跑 ")
        dialog.fill(R.id.etDistance, "15")
        // Only the first field may pass 59: 90 minutes.
        dialog.fill(R.id.etDuration, "90:00")
        dialog.save()
        awaitMain { ShadowToast.getTextOfLatestToast() == "记录已保存" }

        val edited = runBlocking { repo.getById(id) }!!
        val newStart = Calendar.getInstance().apply { clear(); set(2024, Calendar.MAY, 2, 6, 0) }.timeInMillis
        assertFalse(dialog.isShowing)
        assertEquals("夜跑", edited.title)
        assertEquals(newStart, edited.startTime)
        // 90 minutes is 5400 s, so the end is the new start plus 5_400_000 ms.
        assertEquals(newStart + 5_400_000L, edited.endTime)
        assertEquals(15_000.0, edited.distanceMeters, 0.0)
        assertEquals(5400L, edited.durationSeconds)
        assertEquals(5_400_000L, edited.durationMilliseconds)
        // 5400 s over 15 km is 360 s/km, which happens to equal the old pace.
        assertEquals(360, edited.avgPaceSecPerKm)
        assertTrue(edited.isEdited)
        assertTrue(edited.lastModifiedAt > 0)
        // The header updates after the save without reopening the screen.
        assertEquals("跑步 · 夜跑", text(activity, R.id.tvTitleType))
    }

    @Test
    fun editRefusesBadDistanceOrDuration() {
        val (activity, _) = open(stored)
        val dialog = editDialog(activity)
        // Each pair breaks one rule: a negative distance, a unit in the distance, 60 in the
        // seconds, a negative or non-numeric part, no colon at all, and one second over 168 hours.
        val bad = listOf("-1" to "30:00", "5 km" to "30:00", "5" to "1:60", "5" to "-1:30", "5" to "1:xx", "5" to "1800",
            "5" to "168:00:01")
        for ((distance, duration) in bad) {
            val toasts = ShadowToast.shownToastCount()
            dialog.fill(R.id.etDistance, distance)
            dialog.fill(R.id.etDuration, duration)
            dialog.save()
            // Each refused pair adds exactly one toast, and the assertion message names the pair
            // that failed.
            assertEquals("$distance / $duration", toasts + 1, ShadowToast.shownToastCount())
            assertTrue(dialog.isShowing)
        }
    }

    @Test
    fun deleteAfterConfirmRemovesRunAndCloses() {
        val (activity, id) = open(stored)
        // Delete asks for confirmation first; only the positive button of that dialog deletes.
        activity.findViewById<View>(R.id.btnDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Deletion runs off the main thread, so the test polls until the record is gone and then
        // until the screen finishes.
        awaitMain { runBlocking { repo.getById(id) } == null }
        awaitMain { activity.isFinishing }
    }
}
