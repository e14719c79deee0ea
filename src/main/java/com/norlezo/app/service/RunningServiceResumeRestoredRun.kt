/*
 * Puts a restored run back in foreground and stops the service when that returns false.
 */
package com.norlezo.app.service

internal fun RunningService.resumeRestoredRun() {
    if (!startForegroundCompat(buildRunningNotification("已恢复记录，请点击继续"))) {
        stopSelf()
    }
}
