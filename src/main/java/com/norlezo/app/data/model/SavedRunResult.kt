package com.norlezo.app.data.model

/**
 * 跑步保存结果，包含记录 ID 和最终摘要数据。
 */
data class SavedRunResult(
    val recordId: Long,
    val distanceMeters: Double,
    val durationSeconds: Long,
    val avgPaceSecPerKm: Int,
)
