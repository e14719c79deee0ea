package com.norlezo.app.data.model

/**
 * 跑步记录轻量投影。
 */
data class RunRecordSummary(
    val id: Long,
    val startTime: Long,
    val endTime: Long,
    val distanceMeters: Double,
    val durationSeconds: Long,
    val durationMilliseconds: Long?,
    val avgPaceSecPerKm: Int,
    val sourceApp: String,
    val sourceRecordId: String,
    val activityType: String,
    val title: String,
    val avgSpeedKph: Double?,
    val caloriesKcal: Double?,
    val totalSteps: Int?,
    val elevationGainMeters: Double?,
    val isEdited: Boolean
)
