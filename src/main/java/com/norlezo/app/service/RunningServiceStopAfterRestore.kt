/*
 * Stops the service without first leaving foreground, unlike the discard path.
 */
package com.norlezo.app.service

internal fun RunningService.stopAfterRestore() {
    stopSelf()
}
