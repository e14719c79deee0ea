/*
 * Thin wrappers that pass notification-channel creation and foreground start and stop calls for
 * RunningService straight through to the platform methods.
 */
package com.norlezo.app.service

import android.app.Notification
import android.app.NotificationChannel

internal object RunningServiceApiCompat {
    fun createNotificationChannel(id: String, name: CharSequence, importance: Int): NotificationChannel = NotificationChannel(id, name, importance)

    fun noOp() {
    }

    fun stopForeground(service: RunningService, flags: Int) = service.stopForeground(flags)

    /**
     * Passes the foreground service type through unchanged.
     */
    fun startForeground(service: RunningService, id: Int, notification: Notification, foregroundServiceType: Int) = service.startForeground(id, notification, foregroundServiceType)
}
