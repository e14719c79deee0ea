package com.norlezo.app.util

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.amap.api.location.AMapLocation
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Recent location results per scene ("首页", "跑步") for the diagnostics dialog. Recorded from the
 * main thread and from location callback threads, hence synchronized.
 */
object LocationDiagnostics {

    private const val MAX_ENTRIES_PER_SCENE = 30

    private class Entry(val time: Long, val reason: String, val detail: String)

    // Newest entry first in each list.
    private val scenes = LinkedHashMap<String, ArrayDeque<Entry>>()

    @Synchronized
    fun begin(scene: String) {
        scenes[scene] = ArrayDeque()
    }

    @Synchronized
    fun record(scene: String, location: AMapLocation?, reason: String) {
        // The SDK may reuse its location object, so the values are copied out now.
        val detail = if (location == null) "无定位结果" else
            "错误码 ${location.errorCode} ${location.errorInfo.orEmpty()}\n  " +
                "%.6f, %.6f ±%.0fm 类型 %d".format(
                    location.latitude, location.longitude, location.accuracy, location.locationType
                )
        val entries = scenes.getOrPut(scene) { ArrayDeque() }
        entries.addFirst(Entry(System.currentTimeMillis(), reason, detail))
        while (entries.size > MAX_ENTRIES_PER_SCENE) entries.removeLast()
    }

    fun show(activity: Activity) {
        val format = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        val text = synchronized(this) {
            scenes.filterValues { it.isNotEmpty() }.entries.joinToString("\n\n") { (scene, entries) ->
                "【$scene】\n" + entries.joinToString("\n") { e ->
                    "${format.format(Date(e.time))} ${e.reason}\n  ${e.detail}"
                }
            }
        }.ifEmpty { "暂无定位记录" }
        AlertDialog.Builder(activity)
            .setTitle("定位诊断")
            .setMessage(text)
            .setPositiveButton("关闭", null)
            .show()
    }
}
