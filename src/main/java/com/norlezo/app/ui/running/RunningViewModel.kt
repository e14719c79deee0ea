/*
 * Exposes the running state and saved-run event held by RunningService, and keeps a local copy of
 * the track already drawn so the screen can add only new points. syncTrackFromService appends
 * points past the local count and records the last coordinate; clearTrack empties both.
 */
package com.norlezo.app.ui.running

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlezo.app.data.model.RunningState
import com.norlezo.app.data.model.SavedRunResult
import com.norlezo.app.data.model.TrackPoint
import com.norlezo.app.service.RunningService
import com.norlezo.app.util.SingleLiveEvent

/** 使用 RunningService 单例中的运行状态与航迹。 */
class RunningViewModel : ViewModel() {

    val runningState: MutableLiveData<RunningState> = RunningService.runningState
    val savedRunResult: SingleLiveEvent<SavedRunResult> = RunningService.savedRunResult

    /** Activity 上已画到地图上的航迹（用于增量更新）。 */
    private val _drawnTrack = mutableListOf<TrackPoint>()
    val drawnTrack: List<TrackPoint> get() = _drawnTrack

    var lastDrawnLat: Double = 0.0
    var lastDrawnLon: Double = 0.0

    /** 返回本次从 Service 同步后是否有新点需要绘制。 */
    fun syncTrackFromService(): Boolean {
        // The drawn count is the start offset, so the local list must stay a prefix of the service
        // track; after clearTrack the next sync fetches from index 0.
        val incremental = RunningService.trackPoints.snapshotFrom(_drawnTrack.size)
        if (incremental.isEmpty()) return false
        _drawnTrack.addAll(incremental)
        val last = _drawnTrack.lastOrNull()
        if (last != null) {
            lastDrawnLat = last.latitude
            lastDrawnLon = last.longitude
        }
        return true
    }

    fun clearTrack() {
        _drawnTrack.clear()
        lastDrawnLat = 0.0
        lastDrawnLon = 0.0
    }

    fun seedTrackFromService() {
        // Seeds only while nothing is drawn yet.
        if (_drawnTrack.isNotEmpty()) return
        syncTrackFromService()
    }
}
