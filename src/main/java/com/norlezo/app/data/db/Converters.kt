/*
 * Room type converters that store three list fields of the record (track points, splits and sensor
 * samples) as JSON text, using one shared Gson instance. Every writer turns a null list into "[]".
 * Every reader returns an empty list for null, empty, "null" or malformed JSON, so a bad column
 * gives an empty list instead of an exception.
 */
package com.norlezo.app.data.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norlezo.app.data.model.RunSplit
import com.norlezo.app.data.model.SensorSample
import com.norlezo.app.data.model.TrackPoint

/**
 * Room 无法直接存储 List<TrackPoint>，
 * 通过 Gson 在类型转换层做序列化/反序列化。
 */
class Converters {
    private val gson = Gson()

    @TypeConverter
    fun fromTrackPoints(points: List<TrackPoint>?): String {
        // A null list is stored as "[]", the same text the v3->v4 migration uses as the default
        // for the splits and sensorSamples columns.
        return gson.toJson(points ?: emptyList<TrackPoint>())
    }

    @TypeConverter
    fun toTrackPoints(json: String?): List<TrackPoint> {
        // Returning early here keeps empty strings away from Gson, which would give null for them.
        if (json.isNullOrEmpty()) return emptyList()
        // 从 JSON 字符串还原为 List<TrackPoint>
        val type = object : TypeToken<List<TrackPoint>>() {}.type
        return try {
            // Gson returns null for the JSON literal null, so the elvis turns that into an empty
            // list.
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            // Any parse or type mismatch yields an empty list, and the exception is discarded.
            emptyList()
        }
    }

    @TypeConverter
    fun fromRunSplits(splits: List<RunSplit>?): String {
        return gson.toJson(splits ?: emptyList<RunSplit>())
    }

    @TypeConverter
    fun toRunSplits(json: String?): List<RunSplit> {
        if (json.isNullOrEmpty()) return emptyList()
        val type = object : TypeToken<List<RunSplit>>() {}.type
        return try {
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    @TypeConverter
    fun fromSensorSamples(samples: List<SensorSample>?): String {
        return gson.toJson(samples ?: emptyList<SensorSample>())
    }

    @TypeConverter
    fun toSensorSamples(json: String?): List<SensorSample> {
        if (json.isNullOrEmpty()) return emptyList()
        val type = object : TypeToken<List<SensorSample>>() {}.type
        return try {
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }
}
