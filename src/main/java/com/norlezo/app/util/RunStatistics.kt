/*
 * Folds run summaries into one set of totals and averages for a statistics view; optional sums
 * stay null when no record carries that value, so missing data differs from zero.
 */
package com.norlezo.app.util

import com.norlezo.app.data.model.RunRecordSummary
import kotlin.math.roundToInt

object RunStatistics {

    fun calculate(records: List<RunRecordSummary>): RunStatisticsResult {
        val totalDistance = records.sumOf { it.distanceMeters }
        val totalDurationMs = records.sumOf { it.durationMilliseconds ?: it.durationSeconds * 1_000L }
        // Integer division drops leftover milliseconds.
        val totalDurationSeconds = totalDurationMs / 1_000L
        // Milliseconds per metre equal seconds per kilometre, so 1,800,000 ms over 5000 m gives
        // 360 s/km.
        val avgPace = if (totalDistance > 0 && totalDurationMs > 0) {
            (totalDurationMs / totalDistance).roundToInt()
        } else 0
        // Metres per millisecond times 3600 is km/h: 5000 m over 1,800,000 ms gives 10 km/h.
        val avgSpeed = if (totalDurationMs > 0) {
            (totalDistance / totalDurationMs) * 3_600.0
        } else 0.0

        val calories = records
            .mapNotNull { it.caloriesKcal }
            .takeIf { it.isNotEmpty() }
            ?.sum()

        // Each step count is widened to Long before summing.
        val steps = records
            .mapNotNull { it.totalSteps }
            .takeIf { it.isNotEmpty() }
            ?.sumOf { it.toLong() }

        val elevation = records
            .mapNotNull { it.elevationGainMeters }
            .takeIf { it.isNotEmpty() }
            ?.sum()

        // Fastest pace ignores non-positive per-record paces and is 0 when none remain.
        return RunStatisticsResult(
            count = records.size,
            totalDistanceMeters = totalDistance,
            totalDurationSeconds = totalDurationSeconds,
            totalDurationMilliseconds = totalDurationMs,
            avgPaceSecPerKm = avgPace,
            avgSpeedKph = avgSpeed,
            longestDistanceMeters = records.maxOfOrNull { it.distanceMeters } ?: 0.0,
            fastestPaceSecPerKm = records
                .map { it.avgPaceSecPerKm }
                .filter { it > 0 }
                .minOrNull() ?: 0,
            totalCaloriesKcal = calories,
            totalSteps = steps,
            totalElevationGainMeters = elevation
        )
    }
}
