/*
 * Persists the current run's record id and a running flag in private shared preferences, so an
 * unfinished run can be found later; writes use apply, so they finish asynchronously.
 */
package com.norlezo.app.util

import android.content.Context
import android.content.SharedPreferences

class RunPreferences(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("run_prefs", Context.MODE_PRIVATE)

    /**
     * Reads -1 when no id is stored.
     */
    var currentRecordId: Long
        get() = prefs.getLong("checkpoint_record_id", -1)
        set(v) = prefs.edit().putLong("checkpoint_record_id", v).apply()

    var isRunning: Boolean
        get() = prefs.getBoolean("is_running", false)
        set(v) = prefs.edit().putBoolean("is_running", v).apply()

    val hasUnfinishedRun: Boolean
        get() = isRunning

    /**
     * After this, reads fall back to -1 and false.
     */
    fun clear() = prefs.edit().remove("checkpoint_record_id").remove("is_running").apply()
}
