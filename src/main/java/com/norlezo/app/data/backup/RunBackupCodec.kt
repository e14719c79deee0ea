/*
 * RunBackupCodec turns run records into a JSON backup and reads such backups back into records.
 * Encoding either serializes a whole RunBackupDocument at once or streams a header plus records
 * from a callback into a Writer. Decoding accepts a bare array or a backup object. Each record
 * passes through normalize and then validate before it reaches the caller's emit callback, and any
 * failed check throws and ends the decode. merge then uses deduplicationKey to drop imported
 * records that match existing ones or each other.
 */
package com.norlezo.app.data.backup

import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.norlezo.app.data.model.RunRecord
import com.norlezo.app.data.model.RunSplit
import com.norlezo.app.data.model.SensorSample
import com.norlezo.app.data.model.TrackPoint
import java.io.Reader
import java.io.StringReader
import java.io.Writer
import kotlin.math.roundToLong
import kotlinx.coroutines.runBlocking

object RunBackupCodec {

    const val FORMAT = "norlezo-backup"

    const val CURRENT_VERSION = 2

    /**
     * Checked before each record is read, so exactly 100,000 records pass and the 100,001st fails.
     */
    private const val MAX_RECORDS = 100_000

    private const val MAX_TRACK_POINTS_PER_RECORD = 2_000_000

    private const val MAX_SPLITS_PER_RECORD = 10_000

    private const val MAX_SENSOR_SAMPLES_PER_RECORD = 2_000_000

    /**
     * Measured in String length, that is, UTF-16 chars of rawSourceData, not bytes.
     */
    private const val MAX_RAW_SOURCE_CHARS = 20_000_000

    /**
     * One Gson instance serves encode, encodeTo and decode alike.
     */
    private val gson = Gson()

    fun encode(records: List<RunRecord>, appVersion: String, exportedAt: Long): String = gson.toJson(
        RunBackupDocument(
            appVersion = appVersion,
            exportedAt = exportedAt,
            records = records,
        ),
    )

    // Streams the document header, then every record handed to the callback, and returns how many were written.
    suspend fun encodeTo(
        writer: Writer,
        appVersion: String,
        exportedAt: Long,
        records: suspend (suspend (RunRecord) -> Unit) -> Unit,
    ): Int {
        // The caller's writer is flushed at the end but never closed here, so the caller keeps
        // ownership of it.
        val jsonWriter = JsonWriter(writer)
        var count = 0
        jsonWriter.beginObject()
        jsonWriter.name("format").value(FORMAT)
        // Always the current version; decode accepts anything from 1 up to this value.
        jsonWriter.name("formatVersion").value(CURRENT_VERSION.toLong())
        jsonWriter.name("appVersion").value(appVersion)
        jsonWriter.name("exportedAt").value(exportedAt)
        jsonWriter.name("records").beginArray()
        // Each call to the supplied function appends one record to the open array. Calls must
        // finish before records returns, because the array and object are closed right after. The
        // returned count equals the number of such calls.
        records { record ->
            gson.toJson(record, RunRecord::class.java, jsonWriter)
            count++
        }
        jsonWriter.endArray()
        jsonWriter.endObject()
        jsonWriter.flush()
        return count
    }

    fun decode(json: String): List<RunRecord> {
        // A blank string is rejected with a clear message before the parser meets a missing token.
        require(json.isNotBlank()) { "备份内容为空" }
        return buildList {
            // runBlocking blocks the calling thread until the streaming decode ends. If any record
            // fails, the exception propagates and the partly built list is discarded.
            runBlocking {
                decode(StringReader(json)) { add(it) }
            }
        }
    }

    // Accepts either a bare array of records or a full backup document object.
    suspend fun decode(reader: Reader, emit: suspend (RunRecord) -> Unit): Int {
        val jsonReader = JsonReader(reader)
        var count = 0
        // The first token decides the shape. A bare array skips every format and version check.
        when (jsonReader.peek()) {
            JsonToken.BEGIN_ARRAY -> decodeRecordsArray(jsonReader, count) { record ->
                emit(record)
                // count rises only after emit returns, so a throwing emit leaves that record
                // uncounted.
                count++
            }
            JsonToken.BEGIN_OBJECT -> {
                jsonReader.beginObject()
                // null means the format key never appeared and false means it held another value.
                // Both are rejected after the object closes.
                var isBackupDocument: Boolean? = null
                var version: Int? = null
                var hasRecords = false
                while (jsonReader.hasNext()) {
                    // Keys may come in any order. If records comes before format or formatVersion,
                    // emit has already received those records by the time the header checks reject
                    // the document.
                    when (jsonReader.nextName()) {
                        "format" -> isBackupDocument = jsonReader.nextString() == FORMAT
                        "formatVersion" -> version = jsonReader.nextInt()
                        "records" -> {
                            // A second records key is rejected, so the record limit applies to one
                            // array and count is still 0 when that array starts.
                            require(!hasRecords) { "备份包含重复的记录列表" }
                            hasRecords = true
                            decodeRecordsArray(jsonReader, count) { record ->
                                emit(record)
                                count++
                            }
                        }
                        else -> jsonReader.skipValue()
                    }
                }
                jsonReader.endObject()
                require(isBackupDocument == true) { "不是悦跑备份文件" }
                checkNotNull(version) { "备份缺少格式版本" }
                // Versions 1 and 2 go through identical record decoding.
                require(version in 1..CURRENT_VERSION) { "暂不支持此备份版本" }
                require(hasRecords) { "备份缺少跑步记录" }
            }
            else -> error("备份格式无效")
        }
        // Anything after the single top-level value fails the whole decode, even when every record
        // was valid.
        require(jsonReader.peek() == JsonToken.END_DOCUMENT) { "备份末尾包含无效内容" }
        return count
    }

    private suspend fun decodeRecordsArray(
        reader: JsonReader,
        count: Int,
        emit: suspend (RunRecord) -> Unit,
    ) {
        // current is a local copy used only for the size limit. The callers track their own count
        // in the emit lambda.
        var current = count
        reader.beginArray()
        while (reader.hasNext()) {
            require(current < MAX_RECORDS) { "备份记录数量过多" }
            // A JSON null entry in the array comes back as null and ends decoding with an
            // IllegalStateException.
            val record = checkNotNull(gson.fromJson<RunRecord>(reader, RunRecord::class.java)) { "备份中存在空记录" }
            // normalize must run first because validate reads fields such as activityType.length,
            // which Gson may have left null.
            val normalized = normalize(record)
            validate(normalized)
            emit(normalized)
            current++
        }
        reader.endArray()
    }

    fun merge(
        existing: List<RunRecord>,
        imported: List<RunRecord>,
    ): BackupMergeResult {
        // The set starts with the existing keys, and add returns false for a key already present.
        // Duplicates inside the imported list are therefore skipped too, and the first occurrence
        // wins. With an existing key A and an import of [A, B, B], one B is inserted and skipped
        // is 2.
        val seen = existing.mapTo(mutableSetOf()) { deduplicationKey(it) }
        val toInsert = mutableListOf<RunRecord>()
        var skipped = 0
        imported.forEach { record ->
            val key = deduplicationKey(record)
            if (seen.add(key)) {
                /**
                 * importedAt is read once per record, so records in one merge can carry slightly
                 * different times.
                 */
                toInsert += record.copy(id = 0, importedAt = System.currentTimeMillis())
            } else {
                skipped++
            }
        }
        return BackupMergeResult(toInsert, skipped)
    }

    /**
     * Gson can leave Kotlin non-null fields null and lists with null entries. orEmpty and
     * filterIsInstance replace those before validate reads them. Every decoded record also gets id
     * 0 and importedAt set to the time of the import.
     */
    private fun normalize(record: RunRecord): RunRecord = record.copy(
        importedAt = System.currentTimeMillis(),
        sourceApp = record.sourceApp.orEmpty().ifBlank { RunRecord.SOURCE_NORLEZO },
        sourceRecordId = record.sourceRecordId.orEmpty(),
        id = 0,
        activityType = record.activityType.orEmpty().ifBlank { RunRecord.ACTIVITY_RUNNING },
        title = record.title.orEmpty(),
        notes = record.notes.orEmpty(),
        locationName = record.locationName.orEmpty(),
        deviceName = record.deviceName.orEmpty(),
        weather = record.weather.orEmpty(),
        sourceRouteId = record.sourceRouteId.orEmpty(),
        sourceFileName = record.sourceFileName.orEmpty(),
        trackPoints = record.trackPoints?.filterIsInstance<TrackPoint>().orEmpty(),
        splits = record.splits?.filterIsInstance<RunSplit>().orEmpty(),
        sensorSamples = record.sensorSamples?.filterIsInstance<SensorSample>().orEmpty(),
        rawSourceData = record.rawSourceData.orEmpty(),
        rawSourceEncoding = record.rawSourceEncoding.orEmpty(),
        rawSourceSha256 = record.rawSourceSha256.orEmpty(),
    )

    /**
     * Each check throws IllegalArgumentException with a user-facing message. The first failure
     * stops the whole stream, not only this record.
     */
    private fun validate(record: RunRecord) {
        require(record.startTime > 0L) { "跑步开始时间无效" }
        require(record.endTime >= 0L) { "跑步结束时间无效" }
        require(
            record.distanceMeters.isFinite() &&
                record.distanceMeters in 0.0..1_000_000.0,
        ) { "跑步距离无效" }
        // 7 × 24 × 60 × 60 = 604,800 seconds, one week. The millisecond bound is the same week,
        // 604,800,000, computed as Long.
        require(record.durationSeconds in 0..(7 * 24 * 60 * 60)) { "跑步时长无效" }
        record.durationMilliseconds?.let { milliseconds ->
            require(milliseconds in 0..(7 * 24 * 60 * 60 * 1000L)) { "运动毫秒时长无效" }
        }
        // 86,400 seconds, so a pace of at most one day per kilometre.
        require(record.avgPaceSecPerKm in 0..(24 * 60 * 60)) { "平均配速无效" }
        require(record.sourceApp.orEmpty().length <= 100) { "来源应用名称过长" }
        require(record.sourceRecordId.orEmpty().length <= 500) { "来源记录 ID 过长" }
        // normalize substitutes ACTIVITY_RUNNING for a blank type, so only an over-long type can
        // fail here.
        require(record.activityType.length in 1..100) { "运动类型无效" }
        require(record.title.length <= 500) { "记录标题过长" }
        require(record.notes.length <= 20_000) { "记录备注过长" }
        require(record.locationName.length <= 500) { "地点名称过长" }
        require(record.deviceName.length <= 500) { "设备名称过长" }
        require(record.weather.length <= 500) { "天气信息过长" }
        require(record.sourceRouteId.length <= 500) { "来源路线 ID 过长" }
        require(record.sourceFileName.length <= 1_000) { "来源文件名过长" }
        require(record.importedAt >= 0L) { "导入时间无效" }
        require(record.lastModifiedAt >= 0L) { "修改时间无效" }
        validateOptionalDouble(record.avgSpeedKph, 0.0, 500.0, "平均速度")
        validateOptionalDouble(record.maxSpeedKph, 0.0, 500.0, "最高速度")
        validateOptionalDouble(record.caloriesKcal, 0.0, 1_000_000.0, "热量")
        validateOptionalInt(record.totalSteps, 0, 10_000_000, "步数")
        validateOptionalInt(record.avgCadenceSpm, 0, 1_000, "平均步频")
        validateOptionalInt(record.maxCadenceSpm, 0, 1_000, "最高步频")
        validateOptionalInt(record.avgHeartRateBpm, 0, 400, "平均心率")
        validateOptionalInt(record.maxHeartRateBpm, 0, 400, "最高心率")
        validateOptionalDouble(record.minAltitudeMeters, -20_000.0, 100_000.0, "最低海拔")
        validateOptionalDouble(record.maxAltitudeMeters, -20_000.0, 100_000.0, "最高海拔")
        validateOptionalDouble(record.elevationGainMeters, 0.0, 1_000_000.0, "累计爬升")
        validateOptionalDouble(record.elevationLossMeters, 0.0, 1_000_000.0, "累计下降")
        validateOptionalDouble(record.temperatureCelsius, -200.0, 200.0, "温度")

        require(record.trackPoints.size <= MAX_TRACK_POINTS_PER_RECORD) { "单条轨迹点过多" }
        record.trackPoints.forEach { point ->
            require(point.latitude.isFinite() && point.latitude in -90.0..90.0) { "轨迹纬度无效" }
            require(point.longitude.isFinite() && point.longitude in -180.0..180.0) { "轨迹经度无效" }
            require(point.timestamp >= 0L) { "轨迹时间无效" }
            // speed is a Float, compared against 0f.
            require(point.speed.isFinite() && point.speed >= 0f) { "轨迹速度无效" }
            validateOptionalDouble(point.altitudeMeters, -20_000.0, 100_000.0, "轨迹海拔")
            point.horizontalAccuracyMeters?.let { accuracy ->
                require(accuracy.isFinite() && accuracy >= 0f) { "轨迹精度无效" }
            }
            validateOptionalDouble(point.segmentDistanceMeters, 0.0, 1_000_000.0, "轨迹分段距离")
            point.elapsedMillis?.let { millis -> require(millis >= 0L) { "轨迹累计时间无效" } }
            point.segmentDurationMillis?.let { millis ->
                require(millis >= 0L) { "轨迹分段时间无效" }
            }
            validateOptionalDouble(point.segmentCaloriesKcal, 0.0, 1_000_000.0, "轨迹分段热量")
            validateOptionalInt(point.cadenceSpm, 0, 1_000, "轨迹步频")
            validateOptionalInt(point.heartRateBpm, 0, 400, "轨迹心率")
        }

        require(record.splits.size <= MAX_SPLITS_PER_RECORD) { "分段记录过多" }
        record.splits.forEach { split ->
            require(split.index > 0) { "分段序号无效" }
            require(split.distanceMeters.isFinite() && split.distanceMeters >= 0.0) { "分段距离无效" }
            require(split.durationSeconds.isFinite() && split.durationSeconds >= 0.0) { "分段时长无效" }
            require(
                split.totalDurationSeconds.isFinite() &&
                    split.totalDurationSeconds >= 0.0,
            ) { "分段累计时长无效" }
            validateOptionalDouble(split.avgSpeedKph, 0.0, 500.0, "分段速度")
            validateOptionalInt(split.avgPaceSecPerKm, 0, 24 * 60 * 60, "分段配速")
            split.endTimestamp?.let { timestamp ->
                require(timestamp >= 0L) { "分段结束时间无效" }
            }
            validateOptionalDouble(split.endLatitude, -90.0, 90.0, "分段纬度")
            validateOptionalDouble(split.endLongitude, -180.0, 180.0, "分段经度")
            validateOptionalInt(split.avgCadenceSpm, 0, 1_000, "分段步频")
            validateOptionalInt(split.avgHeartRateBpm, 0, 400, "分段心率")
            validateOptionalDouble(
                split.cumulativeDistanceMeters,
                0.0,
                1_000_000.0,
                "分段累计距离",
            )
        }

        require(record.sensorSamples.size <= MAX_SENSOR_SAMPLES_PER_RECORD) { "传感器采样过多" }
        record.sensorSamples.forEach { sample ->
            require(sample.timestamp >= 0L) { "传感器采样时间无效" }
            validateOptionalInt(sample.cadenceSpm, 0, 1_000, "传感器步频")
            validateOptionalInt(sample.heartRateBpm, 0, 400, "传感器心率")
            validateOptionalDouble(sample.temperatureCelsius, -200.0, 200.0, "传感器温度")
        }
        require(record.rawSourceData.length <= MAX_RAW_SOURCE_CHARS) { "原始来源数据过大" }
        // The empty string stands for no encoding. Any other spelling, including a different case,
        // fails.
        require(record.rawSourceEncoding in setOf("", "plain", "gzip+base64")) { "原始来源数据编码无效" }
        // A blank digest is allowed. Otherwise it must be exactly 64 hex digits in either case.
        require(
            record.rawSourceSha256.isBlank() ||
                record.rawSourceSha256.matches(Regex("[0-9a-fA-F]{64}")),
        ) { "原始来源数据摘要无效" }
    }

    /**
     * A null value passes. A non-null value must be finite and lie within the inclusive bounds, so
     * 500.0 against a maximum of 500.0 passes and NaN fails.
     */
    private fun validateOptionalDouble(
        value: Double?,
        minimum: Double,
        maximum: Double,
        name: String,
    ) {
        if (value == null) return
        require(value.isFinite() && value in minimum..maximum) {
            "${name}无效"
        }
    }

    /**
     * Same rule as validateOptionalDouble, without the finiteness test that Int does not need.
     */
    private fun validateOptionalInt(
        value: Int?,
        minimum: Int,
        maximum: Int,
        name: String,
    ) {
        if (value == null) return
        require(value in minimum..maximum) {
            "${name}无效"
        }
    }

    // Prefers the source app's own record id; otherwise falls back to a fingerprint of timing, distance and track.
    fun deduplicationKey(record: RunRecord): String {
        // orEmpty is needed because merge also passes existing records here, and those never went
        // through normalize.
        val sourceApp = record.sourceApp.orEmpty()
        val sourceRecordId = record.sourceRecordId.orEmpty()
        if (sourceApp.isNotBlank() && sourceRecordId.isNotBlank()) {
            // For example, sourceApp "X" with id "42" gives "source:X:42".
            return "source:$sourceApp:$sourceRecordId"
        }
        // Empty track lists contribute size 0 and timestamps 0, so two trackless records match
        // whenever their times, duration and rounded distance agree.
        val firstPoint = record.trackPoints.firstOrNull()
        val lastPoint = record.trackPoints.lastOrNull()
        return listOf(
            "fingerprint",
            record.startTime,
            record.endTime,
            record.durationSeconds,
            record.distanceMeters.roundToLong(),
            record.trackPoints.size,
            firstPoint?.timestamp ?: 0L,
            lastPoint?.timestamp ?: 0L,
        ).joinToString(":")
    }
}
