package com.norlezo.app.data.model

/**
 * 单公里分段数据快照
 *
 * @param index 第几公里
 * @param distanceMeters 本分段的实际距离（米）
 * @param durationSeconds 本分段的耗时（秒）
 * @param totalDurationSeconds 当前累计总耗时（秒）
 * @param avgSpeedKph 本分段的平均速度（km/h）
 * @param avgPaceSecPerKm 本分段的平均配速（秒/公里）
 * @param endTimestamp 本分段结束时的时间戳
 * @param endLatitude 本分段结束时的纬度
 * @param endLongitude 本分段结束时的经度
 * @param avgCadenceSpm 本分段的平均步频
 * @param avgHeartRateBpm 本分段的平均心率
 * @param cumulativeDistanceMeters 当前累计里程（米）
 */
data class RunSplit(
    val index: Int,
    val distanceMeters: Double,
    val durationSeconds: Double,
    val totalDurationSeconds: Double,
    val avgSpeedKph: Double? = null,
    val avgPaceSecPerKm: Int? = null,
    val endTimestamp: Long? = null,
    val endLatitude: Double? = null,
    val endLongitude: Double? = null,
    val avgCadenceSpm: Int? = null,
    val avgHeartRateBpm: Int? = null,
    val cumulativeDistanceMeters: Double? = null
)
