/*
 * Keeps a sliding window of samples, each an elapsed time and a cumulative distance, and derives
 * speed and pace from the gap between the oldest and newest sample. addBaseline clears the history
 * and seeds the first sample. addMovement appends readings that move forward, trims the window,
 * then asks metrics for a result. metrics reports zeros when movement has gone stale, the window
 * is too short in time or distance, or the speed is out of range. The samples deque and
 * lastMovementTimeMs are the only state, shared by all these calls.
 */
package com.norlezo.app.util

import java.util.ArrayDeque

class RunMotionTracker(
    private val windowMs: Long = 12_000L,
    private val minimumSampleDurationMs: Long = 4_000L,
    private val minimumSampleDistanceM: Double = 6.0,
    private val staleAfterMs: Long = 6_000L
) {
    data class Metrics(
        val speedMps: Float = 0f,
        val paceSecPerKm: Int = 0
    )

    private data class Sample(val elapsedRealtimeMs: Long, val totalDistanceM: Double)

    /**
     * Each limit must be positive, otherwise construction throws IllegalArgumentException.
     */
    init {
        require(windowMs > 0)
        require(minimumSampleDurationMs > 0)
        require(minimumSampleDistanceM > 0)
        require(staleAfterMs > 0)
    }

    private val samples = ArrayDeque<Sample>()
    /**
     * Time of the latest sample that raised the distance; 0 means none yet, and metrics then
     * reports zeros.
     */
    private var lastMovementTimeMs = 0L

    fun reset() {
        samples.clear()
        lastMovementTimeMs = 0L
    }

    /**
     * Later distance deltas are measured from this point, because earlier history is discarded.
     */
    fun addBaseline(elapsedRealtimeMs: Long, totalDistanceM: Double) {
        reset()
        samples.addLast(Sample(elapsedRealtimeMs, totalDistanceM))
    }

    fun addMovement(elapsedRealtimeMs: Long, totalDistanceM: Double): Metrics {
        val latest = samples.peekLast()
        // The first reading after a reset only becomes the baseline and yields zero metrics.
        if (latest == null) {
            addBaseline(elapsedRealtimeMs, totalDistanceM)
            return Metrics()
        }
        // A reading that does not advance time, or lowers distance, is not stored, but metrics
        // still runs for its time, so staleness can still zero the result.
        if (elapsedRealtimeMs <= latest.elapsedRealtimeMs || totalDistanceM < latest.totalDistanceM) {
            return metrics(elapsedRealtimeMs)
        }
        // A reading with equal distance is stored to extend the window but does not count as
        // movement.
        if (totalDistanceM > latest.totalDistanceM) {
            lastMovementTimeMs = elapsedRealtimeMs
        }
        samples.addLast(Sample(elapsedRealtimeMs, totalDistanceM))
        trim(elapsedRealtimeMs)
        return metrics(elapsedRealtimeMs)
    }

    fun metrics(nowElapsedRealtimeMs: Long): Metrics {
        // Example: last movement at 10000 ms and now 16500 ms gives 6500 > 6000, so zeros are
        // returned.
        if (lastMovementTimeMs <= 0L || nowElapsedRealtimeMs - lastMovementTimeMs > staleAfterMs) return Metrics()
        val first = samples.peekFirst() ?: return Metrics()
        val last = samples.peekLast() ?: return Metrics()
        val windowDurationMs = last.elapsedRealtimeMs - first.elapsedRealtimeMs
        val distanceM = last.totalDistanceM - first.totalDistanceM
        if (windowDurationMs < minimumSampleDurationMs || distanceM < minimumSampleDistanceM) {
            return Metrics()
        }
        // Example: 30 m over 10000 ms gives 3.0 m/s, and 1000 / 3.0 truncates to a pace of 333
        // s/km.
        val speed = distanceM / (windowDurationMs / 1000.0)
        if (!speed.isFinite() || speed <= 0 || speed > RunCalculator.MAX_SUPPORTED_SPEED_MPS) return Metrics()
        // A pace outside the realtime limits, 25..1800 s/km, is reported as 0, while the speed is
        // still kept.
        return Metrics(
            speedMps = speed.toFloat(),
            paceSecPerKm = (1000 / speed).toInt().takeIf {
                it in RunCalculator.MIN_REALTIME_PACE_SEC_PER_KM..RunCalculator.MAX_REALTIME_PACE_SEC_PER_KM
            } ?: 0
        )
    }

    // Drops the oldest samples while the second-oldest is still outside the window, keeping at least two.
    private fun trim(nowElapsedRealtimeMs: Long) {
        val cutoff = nowElapsedRealtimeMs - windowMs
        // The oldest kept sample can lie before the cutoff. Example: with a cutoff of 8000,
        // samples at 5000, 7000 and 9000 lose only 5000, leaving a window that starts at 7000.
        while (samples.size > 2 && samples.elementAt(1).elapsedRealtimeMs <= cutoff) {
            samples.removeFirst()
        }
    }
}
