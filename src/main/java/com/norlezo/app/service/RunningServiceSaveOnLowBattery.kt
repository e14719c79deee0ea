/*
 * On low battery, suspends until the incremental save finishes.
 */
package com.norlezo.app.service

internal suspend fun RunningService.saveOnLowBattery() {
    incrementalSave()
}
