/*
 * Defines the Room entity for one recorded or imported activity, stored as a single row of
 * run_records. The core timing and distance fields default to zero, and the optional metrics are
 * nullable. The track points, splits and sensor samples are list columns, which Room can store
 * only through registered type converters.
 */
package com.norlezo.app.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With autoGenerate, an id of 0L counts as unset, so Room assigns a new key on insert.
 * avgPaceSecPerKm holds whole seconds per kilometre, so a 5:00 pace is stored as 300.
 */
@Entity(tableName = "run_records")
data class RunRecord(
    @PrimaryKey(autoGenerate = true)
    val id             : Long   = 0L,
    val startTime      : Long   = 0L,
    val endTime        : Long   = 0L,
    val distanceMeters : Double = 0.0,
    val durationSeconds: Long   = 0L,
    val durationMilliseconds: Long? = null,
    val avgPaceSecPerKm: Int   = 0,
    val trackPoints    : List<TrackPoint> = emptyList(),
    val isCompleted    : Boolean = false,
    val sourceApp      : String  = SOURCE_NORLEZO,
    val sourceRecordId : String  = "",
    val importedAt     : Long    = 0L,
    val activityType   : String  = ACTIVITY_RUNNING,
    val title          : String  = "",
    val notes          : String  = "",
    val avgSpeedKph     : Double? = null,
    val maxSpeedKph     : Double? = null,
    val caloriesKcal    : Double? = null,
    val totalSteps      : Int?    = null,
    val avgCadenceSpm   : Int?    = null,
    val maxCadenceSpm   : Int?    = null,
    val avgHeartRateBpm : Int?    = null,
    val maxHeartRateBpm : Int?    = null,
    val minAltitudeMeters   : Double? = null,
    val maxAltitudeMeters   : Double? = null,
    val elevationGainMeters : Double? = null,
    val elevationLossMeters : Double? = null,
    val locationName    : String  = "",
    val deviceName      : String  = "",
    val weather         : String  = "",
    val temperatureCelsius : Double? = null,
    val sourceRouteId    : String = "",
    val sourceFileName   : String = "",
    val splits          : List<RunSplit> = emptyList(),
    val sensorSamples   : List<SensorSample> = emptyList(),
    val rawSourceData   : String = "",
    val rawSourceEncoding : String = "",
    val rawSourceSha256 : String = "",
    val isEdited        : Boolean = false,
    val lastModifiedAt  : Long = 0L
) {
    companion object {
        /**
         * The default values of sourceApp and activityType come from these constants. A record
         * built without arguments is therefore a running record from SOURCE_NORLEZO.
         */
        const val SOURCE_NORLEZO = "悦跑"
        /**
         * activityType is a plain String column, so a stored value matches these constants only by
         * exact text. A value outside them is not rejected here.
         */
        const val ACTIVITY_UNKNOWN = "未知"
        const val ACTIVITY_RUNNING = "跑步"
        const val ACTIVITY_WALKING = "步行"
        const val ACTIVITY_CYCLING = "骑行"
    }
}
