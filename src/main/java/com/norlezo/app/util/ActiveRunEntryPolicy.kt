package com.norlezo.app.util

import com.norlezo.app.data.model.RunStatus

object ActiveRunEntryPolicy {

    /**
     * Only a launcher start goes straight back to a run the live service still holds; after a
     * process death the service is idle and the unfinished-run dialog asks instead.
     */
    fun shouldOpenRunningScreen(
        launchedFromLauncher: Boolean,
        alreadyHandled: Boolean,
        hasUnfinishedRun: Boolean,
        serviceStatus: RunStatus
    ): Boolean =
        launchedFromLauncher && !alreadyHandled && hasUnfinishedRun &&
            (serviceStatus == RunStatus.RUNNING || serviceStatus == RunStatus.PAUSED)
}
