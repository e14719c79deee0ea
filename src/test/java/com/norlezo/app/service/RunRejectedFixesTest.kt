/*
 * Checks which fixes recording drops and how a gap in the signal splits the track. Distance is
 * always measured from the last kept point.
 */
package com.norlezo.app.service

import com.norlezo.app.R
import com.norlezo.app.resetDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The fix rules of recording, fed through the platform GPS: one location-fed test per class. */
@RunWith(RobolectricTestRunner::class)
class RunRejectedFixesTest {
    @After fun tearDown() = resetDatabase()

    @Test
    fun rejectedFixesAndASignalGapAddNoDistance() {
        val run = RunSession(gps = true)
        run.fix(4, 0.0)
        // Each of these would be a point but for its accuracy, its nearness or its speed.
        run.fix(4, 20.0, accuracy = 60f)
        // The poor fix is dropped from the track but still shows a weak-signal warning.
        assertEquals("GPS 信号弱", run.text(R.id.tvGpsWeak))
        // 1 m from the kept point is too near, and 1000 m a few seconds later is too fast.
        run.fix(4, 1.0)
        run.fix(4, 1000.0)
        assertEquals(1, RunningService.trackPoints.size)
        assertEquals(0.0, run.state().distanceMeters, 0.0)

        // Measured from the last kept point, not from the rejected ones.
        run.fix(4, 20.0)
        // 20 m from the kept point at 0 m, even though the last fix seen was at 1000 m.
        assertEquals(20.0, run.state().distanceMeters, 0.5)
        // After more than 20 s without a fix the track breaks and the gap adds nothing.
        run.fix(25, 40.0)
        val track = RunningService.trackPoints.snapshot()
        assertEquals(listOf(true, false, true), track.map { it.startsNewSegment })
        assertEquals(20.0, run.state().distanceMeters, 0.5)
    }
}
