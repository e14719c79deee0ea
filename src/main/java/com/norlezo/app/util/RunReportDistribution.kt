/*
 * One group's record count, distance and share of all distance.
 */
package com.norlezo.app.util

data class RunReportDistribution(
    val label: String,
    val recordCount: Int,
    val distanceMeters: Double,
    val distanceRatio: Double
)
