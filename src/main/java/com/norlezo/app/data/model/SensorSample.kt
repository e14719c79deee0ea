package com.norlezo.app.data.model

/**
 * 传感器采样数据（非 Room 实体）。
 */
data class SensorSample(
    val timestamp: Long,
    val cadenceSpm: Int? = null,
    val heartRateBpm: Int? = null,
    val temperatureCelsius: Double? = null,
)
