/*
 * Shows the live track only while the run is running or paused.
 */
package com.norlezo.app.util

import com.norlezo.app.data.model.RunStatus

object RunSessionUiPolicy {

    fun shouldDisplayLiveTrack(status: RunStatus): Boolean {
        return status == RunStatus.RUNNING || status == RunStatus.PAUSED
    }
}
