/*
 * Holds one recorded location sample with optional per-point and per-segment measurements, as a
 * plain value type with no behaviour of its own.
 */
package com.norlezo.app.data.model

/**
 * Only latitude, longitude and timestamp must be given; speed defaults to 0, startsNewSegment to
 * false and all other fields to null.
 */
data class TrackPoint(
    val latitude: Double,
    val longitude: Double,
    val timestamp: Long,
    val speed: Float = 0f,
    val altitudeMeters: Double? = null,
    val horizontalAccuracyMeters: Float? = null,
    val segmentDistanceMeters: Double? = null,
    val elapsedMillis: Long? = null,
    val segmentDurationMillis: Long? = null,
    val segmentCaloriesKcal: Double? = null,
    val cadenceSpm: Int? = null,
    val heartRateBpm: Int? = null,
    val sourcePointType: Int? = null,
    val startsNewSegment: Boolean = false
)
