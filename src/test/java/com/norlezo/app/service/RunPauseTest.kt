/*
 * Checks that pausing freezes the clock and the track, and that the first fix after resume opens a
 * new segment that adds no distance. Fixes arrive every 4 s at 0, 20 and 40 m north, so 12 s and
 * 40 m are recorded before the pause.
 */
package com.norlezo.app.service

import android.view.View
import com.norlezo.app.R
import com.norlezo.app.resetDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit.SECONDS

/** Pause and resume, fed through the platform GPS: one location-fed test per class. */
@RunWith(RobolectricTestRunner::class)
class RunPauseTest {
    @After fun tearDown() = resetDatabase()

    @Test
    fun pauseStopsTimeAndTheFirstFixAfterResumeStartsASegment() {
        val run = RunSession(gps = true)
        for (i in 0..2) run.fix(4, 20.0 * i)
        run.click(R.id.btnPause)
        // Three fixes at 4 s each make 12 s.
        assertEquals("00:12", run.text(R.id.tvDuration))
        assertEquals(View.VISIBLE, run.activity.findViewById<View>(R.id.rowPaused).visibility)

        // Ten paused seconds, and the 4 s that the next fix waits, leave the duration at 12 s.
        ShadowLooper.idleMainLooper(10, SECONDS)
        // A fix while paused is shown but not recorded.
        run.fix(4, 60.0)
        assertEquals("00:12", run.text(R.id.tvDuration))
        assertEquals(3, RunningService.trackPoints.size)

        run.click(R.id.btnResume)
        // The 4 s that this fix waits are running time, giving 16 s.
        run.fix(4, 100.0)
        // The path walked while paused is unknown: no distance up to the first fix after resume.
        val track = RunningService.trackPoints.snapshot()
        assertEquals(4, track.size)
        assertEquals(true, track.last().startsNewSegment)
        assertEquals(0.0, track.last().segmentDistanceMeters!!, 0.0)
        // 0.04 km is the 40 m covered before the pause; the fixes at 60 m and 100 m add nothing.
        assertEquals("0.04", run.text(R.id.tvDistance))
        assertEquals("00:16", run.text(R.id.tvDuration))
    }
}
