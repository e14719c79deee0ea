/*
 * Decides whether a run is long enough to save or count in statistics; both checks share one set
 * of thresholds.
 */
package com.norlezo.app.util

import com.norlezo.app.data.model.RunRecordSummary

object RunRecordPolicy {
    const val MIN_DISTANCE_METERS = 100.0
    const val MIN_DURATION_SECONDS = 60L

    /**
     * A NaN or infinite distance fails; 150 m over 59 s fails, while 100 m over 60 s passes.
     */
    fun isSaveable(distanceMeters: Double, durationSeconds: Long): Boolean =
        distanceMeters.isFinite() &&
            distanceMeters >= MIN_DISTANCE_METERS &&
            durationSeconds >= MIN_DURATION_SECONDS

    fun isValidForStatistics(record: RunRecordSummary): Boolean =
        isSaveable(record.distanceMeters, record.durationSeconds)
}
