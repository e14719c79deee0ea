package com.norlezo.app.data.model

/**
 * 跑步实时状态。
 *
 * [locationErrorCode] 记录定位服务错误码（0=无错误）。
 */
data class RunningState(
    val distanceMeters: Double = 0.0,
    val durationSeconds: Long = 0L,
    val paceSecPerKm: Int = 0,
    val currentSpeedMps: Float = 0f,
    val avgPaceSecPerKm: Int = 0,
    val gpsAccuracy: Float = 0f,
    val isGpsWeak: Boolean = false,
    val status: RunStatus = RunStatus.IDLE,
    // 最新定位点经纬度
    val lastLat: Double = 0.0,
    val lastLon: Double = 0.0,
    // 轨迹线使用的坐标
    val trackLat: Double = 0.0,
    val trackLon: Double = 0.0,
    /** 定位服务错误码（0=无错误，非零=有错误） */
    val locationErrorCode: Int = 0,
)
