/*
 * Records a run as a foreground location service. Intents from the screen move it between idle,
 * running, paused and finished; location fixes become track points and distance, and a one-second
 * main-thread tick republishes the state. Running time is banked in accumulatedMs at each pause
 * and added to the live interval since runningSinceMs, both on the elapsedRealtime clock. The
 * record is inserted at start, rewritten at pause and every thirty running ticks, and completed at
 * finish. runPrefs keeps its id so ACTION_RESTORE can rebuild the run in a service instance that
 * does not hold it.
 */
package com.norlezo.app.service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import androidx.lifecycle.MutableLiveData
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.norlezo.app.R
import com.norlezo.app.data.model.RunRecord
import com.norlezo.app.data.model.RunStatus
import com.norlezo.app.data.model.RunningState
import com.norlezo.app.data.model.SavedRunResult
import com.norlezo.app.data.model.TrackPoint
import com.norlezo.app.data.repository.RunRepository
import com.norlezo.app.ui.running.RunningActivity
import com.norlezo.app.util.AmapLocationOptions
import com.norlezo.app.util.LocationDiagnostics
import com.norlezo.app.util.RunCalculator
import com.norlezo.app.util.RunCalculator.PointValidation
import com.norlezo.app.util.RunMotionTracker
import com.norlezo.app.util.RunPreferences
import com.norlezo.app.util.RunRecordPolicy
import com.norlezo.app.util.SingleLiveEvent
import com.norlezo.app.util.TrackContinuity
import com.norlezo.app.util.TrackPointStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Foreground location service that records a run. All run state is touched on the main thread
 * only; the screen reads the static state in the companion.
 */
class RunningService : Service() {

    /**
     * SupervisorJob keeps one failed child, such as a save, from cancelling the tick loop and the
     * other coroutines. Dispatchers.Main keeps every state change on the same thread as the
     * location handling.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Carries fixes that arrive off the main thread onto it; onDestroy clears its queue.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // Lazy because a service has no context until it is attached.
    private val repository by lazy { RunRepository(this) }
    private val runPrefs by lazy { RunPreferences(this) }
    private val notificationManager by lazy {
        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }

    private var locationClient: AMapLocationClient? = null
    /**
     * Latitude and longitude are smoothed by separate filters, each fed the fix accuracy. Both
     * reset whenever a segment starts or a signal gap breaks the track.
     */
    private val latFilter = RunCalculator.GpsKalmanFilter()
    private val lonFilter = RunCalculator.GpsKalmanFilter()
    private val continuity = TrackContinuity()
    private val motion = RunMotionTracker()

    /**
     * status gates everything: only RUNNING adds points and advances the clock, and RUNNING or
     * PAUSED counts as holding a run.
     */
    private var status = RunStatus.IDLE
    /**
     * Stays -1 from start until the record insert returns, so incrementalSave skips any save in
     * that window.
     */
    private var recordId = -1L
    internal var totalDistanceM = 0.0
    /**
     * Running time banked at pauses and restores; runningSinceMs is the elapsedRealtime of the
     * latest start or resume. Example: 60 000 ms banked, resumed at 10 000 and now 25 000 gives 75
     * 000 ms of running time.
     */
    private var accumulatedMs = 0L
    private var runningSinceMs = 0L
    private var lastPoint: TrackPoint? = null
    /**
     * True until the first accepted fix of a segment; that fix adds no distance and is flagged
     * startsNewSegment.
     */
    private var newSegment = true
    /**
     * Counts running ticks only, since paused ticks return early. clearRun leaves it alone, so the
     * 5-tick and 30-tick periods continue across runs.
     */
    private var runningTicks = 0

    private val batteryLowReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Acts only while a run is held; an idle or finished service ignores the broadcast.
            if (isHoldingRun()) scope.launch { saveOnLowBattery() }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Channels exist from API 26; LOW importance shows the ongoing notification without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = RunningServiceApiCompat.createNotificationChannel(
                CHANNEL_ID, getString(R.string.channel_name), NotificationManager.IMPORTANCE_LOW
            )
            channel.description = getString(R.string.channel_desc)
            notificationManager.createNotificationChannel(channel)
        }
        registerReceiver(batteryLowReceiver, IntentFilter(Intent.ACTION_BATTERY_LOW))
        // The loop ticks about once a second for the whole life of the service and ends only when
        // onDestroy cancels the scope. onTick itself ignores ticks when not running.
        scope.launch {
            while (true) {
                delay(1_000L)
                onTick()
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            // Started with startForegroundService, so it must enter the foreground or stop.
            ACTION_PREPARE -> if (startForegroundCompat(buildRunningNotification(notificationText()))) {
                startLocation()
            } else {
                stopSelf()
            }
            ACTION_START -> startRun()
            ACTION_PAUSE -> pauseRun()
            ACTION_RESUME -> resumeRun()
            ACTION_FINISH -> finishRun()
            ACTION_DISCARD -> discardRun()
            ACTION_RESTORE -> restoreRun()
        }
        // A restart with a null intent holds no run; the checkpoint restores it instead.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Location stops first, then removeCallbacksAndMessages drops fixes already posted, then
        // scope.cancel ends the tick loop and any save still in flight.
        stopLocation()
        unregisterReceiver(batteryLowReceiver)
        mainHandler.removeCallbacksAndMessages(null)
        scope.cancel()
        super.onDestroy()
    }

    private fun startRun() {
        // Any leftover state is wiped before the new run. The clock starts before the record
        // exists, because the insert finishes later on the scope.
        clearRun()
        val now = SystemClock.elapsedRealtime()
        status = RunStatus.RUNNING
        runningSinceMs = now
        beginSegment(now)
        startForegroundCompat(buildRunningNotification(notificationText()))
        startLocation()
        publish()
        // The wall-clock start time goes to the record; durations use elapsedRealtime instead, so
        // clock changes do not alter them.
        val startTime = System.currentTimeMillis()
        scope.launch {
            val id = repository.insert(RunRecord(startTime = startTime, isCompleted = false))
            recordId = id
            // restoreRun reads these to find the run when this service instance does not hold it.
            runPrefs.currentRecordId = id
            runPrefs.isRunning = true
        }
    }

    private fun pauseRun() {
        if (status != RunStatus.RUNNING) return
        // Must run before the status change: runningMillis counts the live interval only while
        // status is RUNNING, so after the change that interval would be lost.
        accumulatedMs = runningMillis()
        status = RunStatus.PAUSED
        publish()
        notifyRunning()
        scope.launch { incrementalSave() }
    }

    private fun resumeRun() {
        if (status != RunStatus.PAUSED) return
        val now = SystemClock.elapsedRealtime()
        // Restarting runningSinceMs leaves the paused span out of the running time. beginSegment
        // keeps the first fix after resuming from adding the distance covered while paused.
        runningSinceMs = now
        status = RunStatus.RUNNING
        beginSegment(now)
        publish()
        notifyRunning()
    }

    private fun finishRun() {
        if (!isHoldingRun()) return
        val ms = runningMillis()
        // Whole seconds by truncation: 59 999 ms counts as 59 s for the save check, the pace and
        // the stored duration.
        val seconds = ms / 1000
        // The screen offers only Discard for a run too short to save.
        if (!RunRecordPolicy.isSaveable(totalDistanceM, seconds)) return
        // Frozen first, so neither the clock nor a late fix changes what gets stored.
        accumulatedMs = ms
        status = RunStatus.FINISHED
        stopLocation()
        publish()
        val avgPace = avgPace(seconds)
        // Captured now, because the coroutine runs later, after the service state may have
        // changed.
        val id = recordId
        scope.launch {
            val record = repository.getById(id) ?: return@launch
            repository.update(
                progressOf(record, ms).copy(endTime = System.currentTimeMillis(), isCompleted = true)
            )
            // Clearing the prefs keeps a later restore from picking up this run.
            runPrefs.clear()
            completeRun(id, seconds, avgPace)
        }
    }

    private fun discardRun() {
        // Prefs are cleared first, so a restore finds no run while the delete is pending.
        runPrefs.clear()
        resetCompletedRuntimeState()
        // Stopping only after the delete, since onDestroy cancels the scope.
        scope.launch {
            // Deletes every incomplete run, not just this one; recordId is already -1 by now.
            repository.deleteIncompleteRuns()
            stopAfterDiscard()
        }
    }

    private fun restoreRun() {
        // A reopened screen while this service still holds the run just needs the state again.
        if (isHoldingRun()) {
            publish()
            return
        }
        scope.launch {
            // Only a run marked running in prefs is looked up; a missing or completed record means
            // there is nothing to restore.
            val record = if (runPrefs.isRunning) repository.getById(runPrefs.currentRecordId) else null
            if (record == null || record.isCompleted) {
                stopAfterRestore()
                return@launch
            }
            clearRun()
            // Restored as paused, with running time and distance taken from the stored record.
            // Example: a record with no durationMilliseconds and durationSeconds 125 resumes from
            // 125 000 ms.
            status = RunStatus.PAUSED
            recordId = record.id
            totalDistanceM = record.distanceMeters
            accumulatedMs = record.durationMilliseconds ?: (record.durationSeconds * 1000)
            trackPoints.replaceAll(record.trackPoints)
            // Restores the track end that withTrackEnd shows on the screen.
            lastPoint = record.trackPoints.lastOrNull()
            publish(withTrackEnd(runningState.value ?: RunningState()))
            startLocation()
            resumeRestoredRun()
        }
    }

    private fun onTick() {
        // Paused, idle and finished services skip the tick, so neither the shown duration nor the
        // periodic save moves.
        if (status != RunStatus.RUNNING) return
        publish()
        runningTicks++
        if (runningTicks % NOTIFICATION_REFRESH_TICKS == 0) notifyRunning()
        // With one tick per second, the notification refreshes about every 5 s of running and the
        // record is saved about every 30 s.
        if (runningTicks % SAVE_EVERY_TICKS == 0) scope.launch { incrementalSave() }
    }

    private fun startLocation() {
        // At most one client exists, since prepare, start and restore may all call this.
        if (locationClient != null) return
        LocationDiagnostics.begin(SCENE)
        try {
            val client = AMapLocationClient(applicationContext)
            // Set before startLocation, so a result delivered synchronously is not dropped.
            locationClient = client
            client.setLocationOption(AmapLocationOptions.homeProbe())
            client.setLocationListener { location ->
                // The SDK may reuse its object, so a result handed to the main thread is copied.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    onLocation(location)
                } else {
                    val copy = location?.clone()
                    mainHandler.post { onLocation(copy) }
                }
            }
            client.startLocation()
        } catch (_: Exception) {
            // Tears down a partly built client; that also makes onLocation ignore anything the
            // client already queued.
            stopLocation()
            LocationDiagnostics.record(SCENE, null, "定位客户端启动失败")
            // The home screen uses the same code for a client that failed to start.
            publish(
                (runningState.value ?: RunningState())
                    .copy(locationErrorCode = AMapLocation.ERROR_CODE_FAILURE_INIT)
            )
        }
    }

    private fun stopLocation() {
        // Nulling the field is the signal onLocation checks to drop late results.
        locationClient?.stopLocation()
        locationClient?.onDestroy()
        locationClient = null
    }

    private fun onLocation(location: AMapLocation?) {
        // A result queued before the client was stopped belongs to no run.
        if (locationClient == null) return
        if (location == null) {
            LocationDiagnostics.record(SCENE, null, "SDK未返回位置")
            return
        }
        val base = runningState.value ?: RunningState()
        // An SDK error is shown in the screen state but changes no track data and keeps the
        // previous position.
        if (location.errorCode != 0) {
            LocationDiagnostics.record(SCENE, location, "SDK失败")
            publish(base.copy(locationErrorCode = location.errorCode))
            return
        }
        // Fixes while not running still update the shown position and accuracy; only RUNNING turns
        // them into track points.
        val reason = if (status == RunStatus.RUNNING) {
            addTrackPoint(location, SystemClock.elapsedRealtime())
        } else {
            "非跑步状态"
        }
        LocationDiagnostics.record(SCENE, location, reason)
        publish(
            withTrackEnd(
                base.copy(
                    lastLat = location.latitude,
                    lastLon = location.longitude,
                    gpsAccuracy = location.accuracy,
                    isGpsWeak = location.accuracy > RunCalculator.MAX_TRACK_ACCURACY_M,
                    locationErrorCode = 0
                )
            )
        )
    }

    /**
     * Returns the diagnostics reason. Only a fix valid against the last point of its segment
     * becomes a point, and only within a segment does it add distance.
     */
    private fun addTrackPoint(location: AMapLocation, now: Long): String {
        val accuracy = location.accuracy
        // The fix is screened on accuracy alone first, before any gap handling or distance.
        if (RunCalculator.validatePoint(accuracy) != PointValidation.VALID) return "精度不足"
        if (continuity.onReliableFix(now)) {
            // The path through a long signal gap is unknown, so the track breaks there.
            newSegment = true
            latFilter.reset()
            lonFilter.reset()
        }
        // elapsedMs is running time, not wall time, so pauses add nothing to the span between
        // points.
        val elapsedMs = runningMillis(now)
        val last = lastPoint.takeUnless { newSegment }
        if (last != null) {
            // Checks the raw fix against the last stored point, which was already filtered. A last
            // point with no elapsedMillis gives a zero time span.
            val validation = RunCalculator.validatePoint(
                accuracy,
                RunCalculator.distanceBetween(
                    last.latitude, last.longitude, location.latitude, location.longitude
                ),
                (elapsedMs - (last.elapsedMillis ?: elapsedMs)) / 1000.0,
                last.horizontalAccuracyMeters
            )
            if (validation == PointValidation.TOO_CLOSE) return "距离过近"
            if (validation != PointValidation.VALID) return "跳点"
        }
        // Only accepted fixes reach the filters, so rejected ones do not pull the smoothed track.
        val lat = latFilter.filter(location.latitude, accuracy)
        val lon = lonFilter.filter(location.longitude, accuracy)
        // Distance is measured between filtered positions. It is 0 for the first point of a
        // segment, because last is null there.
        val segmentM = last?.let { RunCalculator.distanceBetween(it.latitude, it.longitude, lat, lon) }
            ?: 0.0
        totalDistanceM += segmentM
        val point = TrackPoint(
            latitude = lat,
            longitude = lon,
            timestamp = System.currentTimeMillis(),
            speed = location.speed,
            altitudeMeters = location.altitude.takeIf { location.hasAltitude() },
            horizontalAccuracyMeters = accuracy,
            segmentDistanceMeters = segmentM,
            elapsedMillis = elapsedMs,
            segmentDurationMillis = last?.elapsedMillis?.let { elapsedMs - it } ?: 0L,
            startsNewSegment = newSegment
        )
        trackPoints.add(point)
        lastPoint = point
        newSegment = false
        // Feeds the running total to motion, from which publish reads the current pace and speed.
        motion.addMovement(now, totalDistanceM)
        return "记录轨迹点"
    }

    /** Start, resume and restore begin a segment: no distance is added up to its first fix. */
    private fun beginSegment(now: Long) {
        newSegment = true
        latFilter.reset()
        lonFilter.reset()
        continuity.reset()
        motion.addBaseline(now, totalDistanceM)
    }

    /**
     * Adds the last recorded point as the track end; with no point, the state passes through
     * unchanged.
     */
    private fun withTrackEnd(state: RunningState): RunningState =
        lastPoint?.let { state.copy(trackLat = it.latitude, trackLon = it.longitude) } ?: state

    /**
     * The default argument is read at each call, so a plain publish keeps the location fields and
     * overwrites only the run figures. It must run on the main thread, because LiveData.setValue
     * requires it.
     */
    private fun publish(base: RunningState = runningState.value ?: RunningState()) {
        val now = SystemClock.elapsedRealtime()
        val seconds = runningMillis(now) / 1000
        val metrics = motion.metrics(now)
        runningState.value = base.copy(
            distanceMeters = totalDistanceM,
            durationSeconds = seconds,
            paceSecPerKm = metrics.paceSecPerKm,
            currentSpeedMps = metrics.speedMps,
            avgPaceSecPerKm = avgPace(seconds),
            status = status
        )
    }

    private fun runningMillis(now: Long = SystemClock.elapsedRealtime()): Long =
        accumulatedMs + if (status == RunStatus.RUNNING) now - runningSinceMs else 0L

    /**
     * Average pace in seconds per km, truncated. Example: 1 500 s over 5 000 m gives 1 500 × 1 000
     * / 5 000 = 300, i.e. 5:00 per km; no distance yields 0.
     */
    private fun avgPace(seconds: Long): Int =
        if (totalDistanceM > 0) (seconds * 1000 / totalDistanceM).toInt() else 0

    private fun isHoldingRun(): Boolean = status == RunStatus.RUNNING || status == RunStatus.PAUSED

    /**
     * Resets the run figures and the track, but not the location client, the tick count or
     * runningSinceMs.
     */
    private fun clearRun() {
        status = RunStatus.IDLE
        recordId = -1L
        totalDistanceM = 0.0
        accumulatedMs = 0L
        lastPoint = null
        trackPoints.clear()
        motion.reset()
    }

    internal fun resetCompletedRuntimeState() {
        stopLocation()
        clearRun()
        runningState.value = RunningState()
    }

    internal suspend fun incrementalSave() {
        // recordId is read once, so the check after the suspend read can spot a run that was
        // finished or discarded meanwhile.
        val id = recordId
        if (id < 0) return
        val record = repository.getById(id) ?: return
        // A finish or discard while reading wins: this write would make its record incomplete again.
        if (recordId != id || !isHoldingRun()) return
        repository.update(progressOf(record, runningMillis()))
    }

    /** The record with the run's distance, running time, average pace and track so far. */
    private fun progressOf(record: RunRecord, ms: Long): RunRecord = record.copy(
        distanceMeters = totalDistanceM,
        durationSeconds = ms / 1000,
        durationMilliseconds = ms,
        avgPaceSecPerKm = avgPace(ms / 1000),
        trackPoints = trackPoints.snapshot()
    )

    /**
     * Distance and running time for the notification; a paused run gets a fixed prefix.
     */
    private fun notificationText(): String {
        val text = "${RunCalculator.formatDistance(totalDistanceM)} km · " +
            RunCalculator.formatDuration(runningMillis() / 1000)
        return if (status == RunStatus.PAUSED) "已暂停 · $text" else text
    }

    private fun notifyRunning() {
        if (isHoldingRun()) {
            val notification = buildRunningNotification(notificationText())
            // Posting under the foreground id replaces the running notification in place.
            notificationManager.notify(RUNNING_NOTIFICATION_ID, notification)
        }
    }

    internal fun buildRunningNotification(text: String): Notification {
        // The flags reuse a RunningActivity already on top of the task instead of stacking a new
        // one. EXTRA_IS_RESUME is passed as true.
        val open = Intent(this, RunningActivity::class.java)
            .putExtra(RunningActivity.EXTRA_IS_RESUME, true)
            .addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            )
        // setOnlyAlertOnce keeps the 5 s refreshes silent. FLAG_IMMUTABLE is required for
        // PendingIntents from Android 12.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_run_notification)
            .setContentTitle(getString(R.string.notification_title))
            .setContentText(text)
            .setContentIntent(
                PendingIntent.getActivity(
                    this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
    }

    internal fun showDoneNotification(durationSec: Long) {
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_run_notification)
            .setContentTitle(getString(R.string.notification_done_title))
            .setContentText(
                getString(R.string.notification_done_text, RunCalculator.formatDuration(durationSec))
            )
            .setAutoCancel(true)
            .build()
        // A separate id keeps this notification when the running one is removed along with the
        // foreground state.
        notificationManager.notify(DONE_NOTIFICATION_ID, notification)
    }

    /**
     * Returns false when Android refuses the foreground start (not allowed from the background,
     * or the location type without its permission).
     */
    internal fun startForegroundCompat(notification: Notification): Boolean = try {
        // From API 29 the location type is passed explicitly with the foreground start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RunningServiceApiCompat.startForeground(
                this, RUNNING_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
            )
        } else {
            startForeground(RUNNING_NOTIFICATION_ID, notification)
        }
        true
    } catch (_: IllegalStateException) {
        false
    } catch (_: SecurityException) {
        false
    }

    // minSdk 24 is N, where stopForeground(int) exists.
    internal fun stopForegroundCompat() {
        RunningServiceApiCompat.stopForeground(this, STOP_FOREGROUND_REMOVE)
    }

    internal fun scheduleShutdown() {
        // Not inline: completeRun runs in a coroutine of this scope, which onDestroy cancels.
        scope.launch {
            delay(SHUTDOWN_DELAY_MS)
            shutDown()
        }
    }

    companion object {
        /**
         * Actions matched in onStartCommand; any other action, or none, only reaches the return.
         */
        const val ACTION_PREPARE = "com.norlezo.ACTION_PREPARE"
        const val ACTION_START = "com.norlezo.ACTION_START"
        const val ACTION_PAUSE = "com.norlezo.ACTION_PAUSE"
        const val ACTION_RESUME = "com.norlezo.ACTION_RESUME"
        const val ACTION_FINISH = "com.norlezo.ACTION_FINISH"
        const val ACTION_DISCARD = "com.norlezo.ACTION_DISCARD"
        const val ACTION_RESTORE = "com.norlezo.ACTION_RESTORE"

        private const val SCENE = "跑步"
        private const val CHANNEL_ID = "running"
        private const val RUNNING_NOTIFICATION_ID = 1
        private const val DONE_NOTIFICATION_ID = 2
        private const val NOTIFICATION_REFRESH_TICKS = 5
        private const val SAVE_EVERY_TICKS = 30
        private const val SHUTDOWN_DELAY_MS = 1_000L

        /**
         * Static, so it outlives any service instance: the screen observes it across restarts, and
         * a new run resets it through prepareFreshRunUi.
         */
        val runningState = MutableLiveData(RunningState())
        /**
         * Written by the service and read through savedRunResult, which exposes the same object.
         */
        internal val _savedRunResult = SingleLiveEvent<SavedRunResult>()
        val savedRunResult: SingleLiveEvent<SavedRunResult> get() = _savedRunResult
        /**
         * The recorded track, shared with the screen; restoreRun refills it and clearRun empties
         * it.
         */
        val trackPoints = TrackPointStore()

        /** A new running screen starts from an idle state, an empty track and no pending old result. */
        fun prepareFreshRunUi() {
            runningState.value = RunningState()
            trackPoints.clear()
            _savedRunResult.clearPending()
        }
    }
}
