/*
 * Stores a finished run with a short track and opens ResultActivity with the same figures in its
 * intent. It then checks the shown numbers, the drawn route, and the three ways out: to
 * DetailActivity, and back home by button or by the back press.
 */
package com.norlezo.app.ui.result

import android.content.Intent
import android.widget.TextView
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.norlezo.app.R
import com.norlezo.app.awaitMain
import com.norlezo.app.data.model.RunRecord
import com.norlezo.app.data.model.TrackPoint
import com.norlezo.app.data.repository.RunRepository
import com.norlezo.app.resetDatabase
import com.norlezo.app.ui.detail.DetailActivity
import com.norlezo.app.ui.main.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResultActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = resetDatabase()

    @Test
    fun showsStoredRunAndLeadsToDetailOrHome() {
        // Four points, 0.0002° of latitude and 6 s apart, so the route has a distinct start and
        // end.
        val track = (0..3).map { i ->
            TrackPoint(30.25 + i * 0.0002, 120.15, 1_700_000_000_000L + i * 6_000L,
                segmentDistanceMeters = 22.0 + i, segmentDurationMillis = 6_000L, elapsedMillis = i * 6_000L)
        }
        val id = runBlocking {
            RunRepository(app).insert(RunRecord(startTime = 1_700_000_000_000L, distanceMeters = 5012.5,
                durationSeconds = 1805, avgPaceSecPerKm = 360, trackPoints = track, isCompleted = true))
        }
        // Each call builds a new activity, so every exit path runs on an instance of its own.
        fun launch() = Robolectric.buildActivity(ResultActivity::class.java,
            ResultActivity.newIntent(app, id, 5012.5, 1805, 360)).setup().get()

        val result = launch()
        assertEquals("5.01", result.findViewById<TextView>(R.id.tvDistance).text.toString())
        // 5012.5 m shows as 5.01 km, 1805 s as 30:05, and 360 s/km as 6'00".
        assertEquals("30:05", result.findViewById<TextView>(R.id.tvDuration).text.toString())
        assertEquals("6'00\"", result.findViewById<TextView>(R.id.tvPace).text.toString())
        val map = result.findViewById<MapView>(R.id.mapView).map
        // The route is drawn after loading, so wait for the markers: only two, start and end,
        // whatever the number of track points.
        awaitMain { map.markers.size == 2 }
        assertTrue(map.polylines.isNotEmpty())
        // Start marker first (green), end marker second (red).
        assertEquals(listOf(track.first(), track.last()).map { LatLng(it.latitude, it.longitude) }, map.markers.map { it.position })

        result.findViewById<TextView>(R.id.btnViewDetail).performClick()
        val detail = shadowOf(result).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals(id, detail.getLongExtra("extra_record_id", -1))
        // Opening the detail passes the record id under extra_record_id and also finishes the
        // result screen.
        assertTrue(result.isFinishing)

        val byButton = launch()
        byButton.findViewById<TextView>(R.id.btnBackHome).performClick()
        val byBack = launch()
        byBack.onBackPressedDispatcher.onBackPressed()
        for (activity in listOf(byButton, byBack)) {
            val home = shadowOf(activity).nextStartedActivity
            assertEquals(MainActivity::class.java.name, home.component!!.className)
            // Both exits go to MainActivity with exactly the CLEAR_TOP and SINGLE_TOP flags, and
            // both finish the result screen.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, home.flags)
            assertTrue(activity.isFinishing)
        }
    }
}
