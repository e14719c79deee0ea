/*
 * Assigns a relative pace band to every point of a track and maps each band to a fixed colour
 * string. pointBands gets one pace in seconds per kilometre for each pair of consecutive points
 * through segmentPace. It takes the median of the usable paces, and classify compares each segment
 * with that median, so the bands are relative to the run itself. The limits and distance function
 * come from RunCalculator, and the object keeps no state.
 */
package com.norlezo.app.util

import com.norlezo.app.data.model.TrackPoint

object PaceColorizer {

    enum class PaceBand { FAST, BRISK, STEADY, EASY, SLOW, UNKNOWN }

    private const val MAX_SEGMENT_TIME_MS = 30_000L
    private const val MAX_SEGMENT_DISTANCE_M = 100.0
    private const val MIN_SEGMENT_DISTANCE_M = 0.5
    private const val MIN_SEGMENT_TIME_MS = 250L
    private const val MIN_SPEED_MPS = 0.55f

    fun pointBands(points: List<TrackPoint>): List<PaceBand> {
        if (points.isEmpty()) return emptyList()
        if (points.size == 1) return listOf(PaceBand.UNKNOWN)

        // Entry i covers points i and i + 1, so there are size minus one entries, with null
        // wherever no pace could be derived.
        val segmentPaces = (1 until points.size).map { index ->
            segmentPace(points[index - 1], points[index])
        }

        val validPaces = segmentPaces.filterNotNull().sorted()
        if (validPaces.isEmpty()) return List(points.size) { PaceBand.UNKNOWN }

        // For an even count this takes the upper middle: sorted paces 300, 320, 340 and 360 give
        // index 4 / 2 = 2, so 340.
        val median = validPaces[validPaces.size / 2]
        val segmentBands = segmentPaces.map { pace -> classify(pace, median) }
        // The first point has no incoming segment, so it reuses the first segment's band, which
        // makes the result exactly as long as points.
        return listOf(segmentBands.first()) + segmentBands
    }

    fun colorHex(band: PaceBand): String {
        return when (band) {
            PaceBand.FAST -> "#E53935"
            PaceBand.BRISK -> "#FB8C00"
            PaceBand.STEADY -> "#FBC02D"
            PaceBand.EASY -> "#7CB342"
            PaceBand.SLOW -> "#00A86B"
            PaceBand.UNKNOWN -> "#00BFA5"
        }
    }

    /**
     * Tries three sources in order and returns the first pace inside the supported range. A
     * recorded 5000 ms over 20 m gives 5 / 20 * 1000 = 250, and a speed of 4 m/s gives 1000 / 4 =
     * 250.
     */
    private fun segmentPace(
        previous: TrackPoint,
        current: TrackPoint
    ): Double? {
        // Prefer the recorded segment distance/duration of the current point.
        current.segmentDistanceMeters
            ?.takeIf { it >= MIN_SEGMENT_DISTANCE_M }
            ?.let { distanceMeters ->
                current.segmentDurationMillis
                    ?.takeIf { it in MIN_SEGMENT_TIME_MS..MAX_SEGMENT_TIME_MS }
                    ?.let { it / 1000.0 / distanceMeters * 1000.0 }
            }
            ?.takeIf(::isSupportedPace)
            ?.let { return it }

        // Then the reported speed.
        current.speed
            .takeIf { it >= MIN_SPEED_MPS && it <= RunCalculator.MAX_SUPPORTED_SPEED_MPS }
            ?.toDouble()
            ?.let { 1000.0 / it }
            ?.takeIf(::isSupportedPace)
            ?.let { return it }

        // Finally, time and distance between the two points.
        val currentElapsedMillis = current.elapsedMillis
        val previousElapsedMillis = previous.elapsedMillis
        // Elapsed clocks are used only when both points carry one; otherwise the timestamps are
        // subtracted.
        val elapsedMillis = if (currentElapsedMillis != null && previousElapsedMillis != null) {
            currentElapsedMillis - previousElapsedMillis
        } else {
            current.timestamp - previous.timestamp
        }
        // A zero or negative difference also fails this range, so points out of order yield null.
        if (elapsedMillis !in MIN_SEGMENT_TIME_MS..MAX_SEGMENT_TIME_MS) return null

        val distanceMeters = RunCalculator.distanceBetween(
            previous.latitude,
            previous.longitude,
            current.latitude,
            current.longitude
        )
        if (distanceMeters !in MIN_SEGMENT_DISTANCE_M..MAX_SEGMENT_DISTANCE_M) return null

        val pace = elapsedMillis / 1000.0 / distanceMeters * 1000.0
        return pace.takeIf(::isSupportedPace)
    }

    private fun classify(pace: Double?, median: Double): PaceBand {
        if (pace == null || median <= 0.0) return PaceBand.UNKNOWN
        val ratio = pace / median
        return when {
            // Branches are tried in order, so a ratio on a shared edge takes the quicker band:
            // 0.85 gives FAST. A 300 s/km segment against a median of 340 has a ratio of about
            // 0.88, which is BRISK.
            ratio in Double.NEGATIVE_INFINITY..0.85 -> PaceBand.FAST
            ratio in 0.85..0.95 -> PaceBand.BRISK
            ratio in 0.95..1.05 -> PaceBand.STEADY
            ratio in 1.05..1.15 -> PaceBand.EASY
            else -> PaceBand.SLOW
        }
    }

    private fun isSupportedPace(pace: Double): Boolean =
        pace in RunCalculator.MIN_REALTIME_PACE_SEC_PER_KM.toDouble()..
            RunCalculator.MAX_REALTIME_PACE_SEC_PER_KM.toDouble()
}
