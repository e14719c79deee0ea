package com.norlezo.app.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The last good home position, shown at the next launch before a live fix arrives.
 */
class HomeMapPreferences(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("home_map_prefs", Context.MODE_PRIVATE)

    data class Viewport(
        val latitude: Double,
        val longitude: Double,
        val accuracy: Float,
        val time: Long
    )

    fun save(viewport: Viewport, savedAt: Long) {
        // SharedPreferences has no double, so coordinates go in as raw bits to keep them exact.
        prefs.edit()
            .putLong(KEY_LATITUDE, viewport.latitude.toRawBits())
            .putLong(KEY_LONGITUDE, viewport.longitude.toRawBits())
            .putFloat(KEY_ACCURACY, viewport.accuracy)
            .putLong(KEY_TIME, viewport.time)
            .putLong(KEY_SAVED_AT, savedAt)
            .apply()
    }

    fun read(): Viewport? {
        if (!prefs.contains(KEY_LATITUDE) || !prefs.contains(KEY_LONGITUDE)) return null
        return Viewport(
            Double.fromBits(prefs.getLong(KEY_LATITUDE, 0L)),
            Double.fromBits(prefs.getLong(KEY_LONGITUDE, 0L)),
            prefs.getFloat(KEY_ACCURACY, 0f),
            prefs.getLong(KEY_TIME, 0L)
        )
    }

    private companion object {
        const val KEY_LATITUDE = "latitude_bits"
        const val KEY_LONGITUDE = "longitude_bits"
        const val KEY_ACCURACY = "accuracy"
        const val KEY_TIME = "fix_time"
        const val KEY_SAVED_AT = "saved_at"
    }
}
