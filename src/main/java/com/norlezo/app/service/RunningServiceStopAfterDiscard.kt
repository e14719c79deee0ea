/*
 * After a discard, leaves foreground first and then stops the service.
 */
package com.norlezo.app.service

internal fun RunningService.stopAfterDiscard() {
    stopForegroundCompat()
    stopSelf()
}
