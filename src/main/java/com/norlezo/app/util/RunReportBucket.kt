/*
 * Immutable totals for one period of a report trend.
 */
package com.norlezo.app.util

data class RunReportBucket(
    val label: String,
    val recordCount: Int,
    val distanceMeters: Double,
    val durationMilliseconds: Long
)
