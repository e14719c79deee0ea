/*
 * Finishes a run: publishes the saved result with the service's current distance, resets runtime
 * state, leaves foreground, notifies and schedules shutdown.
 */
package com.norlezo.app.service

import com.norlezo.app.data.model.SavedRunResult

internal fun RunningService.completeRun(recordId: Long, durationSec: Long, avgPace: Int) {
    RunningService._savedRunResult.value = SavedRunResult(
        recordId,
        totalDistanceM,
        durationSec,
        avgPace
    )
    resetCompletedRuntimeState()
    stopForegroundCompat()
    showDoneNotification(durationSec)
    scheduleShutdown()
}
