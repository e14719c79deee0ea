/*
 * Feeds six GPS fixes along a line north and checks what recording produces: the figures on the
 * running screen, the service's track, the map, the saved incomplete record and the ongoing
 * notification.
 */
package com.norlezo.app.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.amap.api.maps.MapView
import com.norlezo.app.R
import com.norlezo.app.awaitMain
import com.norlezo.app.resetDatabase
import com.norlezo.app.util.RunPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit.SECONDS

/** Recording a run, fed through the platform GPS: one location-fed test per class. */
@RunWith(RobolectricTestRunner::class)
class RunRecordingTest {
    @After fun tearDown() = resetDatabase()

    @Test
    fun fixesAlongALineShowFiguresKeepTheTrackAndSaveProgress() {
        val run = RunSession(gps = true)
        // Fixes at 0 to 100 m north, one every 4 s, the first 4 s after the start.
        for (i in 0..5) run.fix(4, 20.0 * i)

        assertEquals("0.10", run.text(R.id.tvDistance))
        // Six fixes at 4 s each put 24 s on the clock.
        assertEquals("00:24", run.text(R.id.tvDuration))
        // 20 m every 4 s is 200 s/km; the clock may run a few ms more per fix.
        val (min, sec) = Regex("(\\d+)'(\\d+)\"").matchEntire(run.text(R.id.tvPace))!!.destructured
        // The full 24 s over 0.10 km would give 240 s/km; the expected 200 matches the 20 s
        // between the first fix and the last.
        assertTrue(min.toInt() * 60 + sec.toInt() in 195..205)
        val track = RunningService.trackPoints.snapshot()
        assertEquals(listOf(true, false, false, false, false, false), track.map { it.startsNewSegment })
        // Five legs of 20 m each; the 0.5 m tolerance absorbs the metres-to-degrees conversion in
        // RunSession.fix.
        assertEquals(100.0, track.sumOf { it.segmentDistanceMeters!! }, 0.5)
        val map = run.activity.findViewById<MapView>(R.id.mapView).map
        assertTrue(map.polylines.isNotEmpty() && map.markers.isNotEmpty())

        // Every 30 ticks the progress goes to the incomplete record; a tick may lag the clock by ms.
        ShadowLooper.idleMainLooper(7, SECONDS)
        val id = RunPreferences(run.app).currentRecordId
        // The record is written off the main thread, so the test polls until all six points are
        // stored.
        awaitMain { run.record(id)!!.trackPoints.size == 6 }
        val record = run.record(id)!!
        assertEquals(false, record.isCompleted)
        assertEquals(100.0, record.distanceMeters, 0.5)
        val nm = run.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val text = shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT)
        // Notification 1 is the notice shown during the run; its text starts with the distance in
        // km.
        assertTrue(text!!.startsWith("0.10 km · "))
    }
}
