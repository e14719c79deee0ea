/*
 * Stops the service with stopSelf and does nothing else.
 */
package com.norlezo.app.service

internal fun RunningService.shutDown() {
    stopSelf()
}
