/*
 * Holds the numeric rules of run tracking: great-circle distance, text formatting for pace,
 * duration and distance, acceptance of new GPS fixes, and converting speed to pace. validatePoint
 * runs its checks in a fixed order and reports the first failure, and isValidPoint reduces that
 * result to a boolean. PaceColorizer also uses the speed and pace limits here. GpsKalmanFilter
 * keeps its state per instance, so one instance follows one scalar stream.
 */
package com.norlezo.app.util

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import kotlin.math.sqrt

object RunCalculator {

    private const val EARTH_RADIUS = 6371000.0
    const val MAX_TRACK_ACCURACY_M = 50f
    const val MAX_SUPPORTED_SPEED_MPS = 40.0 // ≈ 144 km/h

    const val MIN_REALTIME_PACE_SEC_PER_KM = 25
    const val MAX_REALTIME_PACE_SEC_PER_KM = 1800
    private const val MIN_RECORDED_MOVEMENT_M = 2.0
    private const val MAX_RECORDED_MOVEMENT_M = 8.0

    /**
     * Applies the haversine formula on a sphere of radius 6371000 m and returns metres.
     */
    fun distanceBetween(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
                cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
                sin(dLng / 2) * sin(dLng / 2)
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        return EARTH_RADIUS * c
    }

    /**
     * Splits whole seconds into minutes and seconds, so 325 becomes 5'25"; zero or negative input
     * gives the placeholder.
     */
    fun formatPace(secPerKm: Int): String {
        if (secPerKm <= 0) return "--'--\""
        val min = secPerKm / 60
        val sec = secPerKm % 60
        return "%d'%02d\"".format(min, sec)
    }

    fun formatDuration(totalSeconds: Long): String {
        val h = totalSeconds / 3600
        val m = (totalSeconds % 3600) / 60
        val s = totalSeconds % 60
        // Hours appear only from 3600 s upward: 3725 gives 01:02:05 and 125 gives 02:05.
        return if (h > 0) "%02d:%02d:%02d".format(h, m, s) else "%02d:%02d".format(m, s)
    }

    /**
     * Formats kilometres to two decimals in the default locale, so 1234.5 m gives 1.23 or, in some
     * locales, 1,23.
     */
    fun formatDistance(meters: Double): String =
        "%.2f".format(meters / 1000.0)

    fun isValidPoint(
        accuracy: Float,
        lastPointDistanceM: Double = -1.0,
        lastPointTimeSec: Double = -1.0,
        lastPointAccuracy: Float? = null
    ): Boolean {
        return validatePoint(accuracy, lastPointDistanceM, lastPointTimeSec, lastPointAccuracy) ==
            PointValidation.VALID
    }

    fun validatePoint(
        accuracy: Float,
        lastPointDistanceM: Double = -1.0,
        lastPointTimeSec: Double = -1.0,
        lastPointAccuracy: Float? = null,
        maxAccuracyM: Float = MAX_TRACK_ACCURACY_M
    ): PointValidation {
        // Accuracy must be a positive, finite value no larger than maxAccuracyM, which is 50 m
        // unless overridden.
        if (accuracy.isInfinite() || accuracy.isNaN() || accuracy <= 0 || accuracy > maxAccuracyM) {
            return PointValidation.INVALID_ACCURACY
        }
        // A negative distance, which is the default, means there is no previous point, so only the
        // accuracy check applies.
        if (lastPointDistanceM >= 0) {
            // A missing or non-positive previous accuracy falls back to the current one.
            val lastAccuracy = lastPointAccuracy?.takeIf { it.isFinite() && it > 0f } ?: accuracy
            val minimumUsefulMovement = minimumMovementMeters(accuracy, lastAccuracy)
            if (lastPointDistanceM < minimumUsefulMovement) {
                return PointValidation.TOO_CLOSE
            }
            // The cap grows with elapsed time: 5 s at accuracy 10 gives 5 * 40 + 10 = 210 m. It
            // never drops below 100 m.
            val speedCap = if (lastPointTimeSec > 0) {
                maxOf(100.0, lastPointTimeSec * MAX_SUPPORTED_SPEED_MPS + accuracy)
            } else {
                100.0
            }
            if (lastPointDistanceM > speedCap) {
                return PointValidation.IMPLAUSIBLE_MOVEMENT
            }
            // This runs after the cap. 150 m in 5 s is 30 m/s and passes, while 210 m in 5 s is
            // within the cap but 42 m/s, so it is rejected.
            if (lastPointTimeSec > 0 && lastPointDistanceM / lastPointTimeSec > MAX_SUPPORTED_SPEED_MPS) {
                return PointValidation.IMPLAUSIBLE_MOVEMENT
            }
        }
        return PointValidation.VALID
    }

    enum class PointValidation {
        VALID,
        INVALID_ACCURACY,
        TOO_CLOSE,
        IMPLAUSIBLE_MOVEMENT
    }

    fun minimumMovementMeters(accuracy: Float, lastPointAccuracy: Float): Double {
        // Combines the uncertainty of both fixes. Accuracies of 10 and 10 give about 14.14, and
        // times 0.35 that is about 4.95 m. Accuracies of 4 and 4 give about 1.98, which is raised
        // to 2 m.
        val combinedAccuracy = hypot(accuracy.toDouble(), lastPointAccuracy.toDouble())
        return (combinedAccuracy * 0.35).coerceIn(MIN_RECORDED_MOVEMENT_M, MAX_RECORDED_MOVEMENT_M)
    }

    fun speedToPace(speedMps: Float): Int {
        if (speedMps <= 0) return 0
        // Truncates toward zero, so 3 m/s gives 333 s/km.
        return (1000.0 / speedMps).toInt()
    }

    /**
     * A one-dimensional filter over a value in degrees, with accuracy in metres converted at
     * 111000 m per degree.
     */
    class GpsKalmanFilter(
        private val processNoise: Double = 1e-6
    ) {

        private var estimate: Double = 0.0
        private var errorCov: Double = 1e-4
        private var initialized: Boolean = false

        /**
         * Only clears the flag; the next filter call then overwrites the estimate and covariance.
         */
        fun reset() {
            initialized = false
        }

        fun filter(measurement: Double, accuracyMeters: Float): Double {
            val accuracyDeg = accuracyMeters / 111000.0
            val measurementNoise = (accuracyDeg * accuracyDeg).coerceAtLeast(1e-10)

            // The first measurement is returned unchanged and seeds the covariance with its own
            // noise.
            if (!initialized) {
                estimate = measurement
                errorCov = measurementNoise
                initialized = true
                return measurement
            }

            val predictionCov = errorCov + processNoise
            // At 11.1 m accuracy the noise is 1e-8. After seeding, the prediction covariance is
            // 1.01e-6 and the gain about 0.99, so the estimate mostly follows the measurement.
            val kalmanGain = predictionCov / (predictionCov + measurementNoise)

            estimate += kalmanGain * (measurement - estimate)
            errorCov = predictionCov * (1 - kalmanGain)

            return estimate
        }
    }
}
