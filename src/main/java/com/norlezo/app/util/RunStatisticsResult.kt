/*
 * Immutable holder for aggregate totals, averages and extremes across runs; nothing is computed
 * here.
 */
package com.norlezo.app.util

/**
 * Duration is kept both in whole seconds and in exact milliseconds.
 */
data class RunStatisticsResult(
    val count: Int,
    val totalDistanceMeters: Double,
    val totalDurationSeconds: Long,
    /** 精确毫秒时长。 */
    val totalDurationMilliseconds: Long,
    /** 平均配速（秒/km）。 */
    val avgPaceSecPerKm: Int,
    val avgSpeedKph: Double,
    val longestDistanceMeters: Double,
    /** 最快配速（秒/km）。 */
    val fastestPaceSecPerKm: Int,
    /** 可为 null。 */
    val totalCaloriesKcal: Double?,
    val totalSteps: Long?,
    val totalElevationGainMeters: Double?,
)
