/*
 * Runs the live running screen: it shows distance, duration, pace and location notices from
 * RunningViewModel.runningState, draws the track and a position marker on an AMap view, and turns
 * button presses into intent actions sent to RunningService. onCreate picks one of three start
 * paths (new run, resumed run, recreated activity) before setupMap either starts the service, asks
 * it to restore, or redraws the kept track. Each state update then drives the buttons, the camera,
 * the marker and a throttled polyline redraw, with the throttling fields kept as shared state.
 * Finishing needs a press held for the whole animation, which opens a dialog, and a saved record
 * arriving on savedRunResult moves on to ResultActivity.
 */
package com.norlezo.app.ui.running

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.norlezo.app.R
import com.norlezo.app.data.model.RunStatus
import com.norlezo.app.databinding.ActivityRunningBinding
import com.norlezo.app.databinding.DialogFinishRunBinding
import com.norlezo.app.service.RunningService
import com.norlezo.app.ui.main.MainActivity
import com.norlezo.app.ui.result.ResultActivity
import com.norlezo.app.util.FinishHoldPolicy
import com.norlezo.app.util.LocationDiagnostics
import com.norlezo.app.util.RunCalculator
import com.norlezo.app.util.RunRecordPolicy
import com.norlezo.app.util.RunSessionUiPolicy
import com.norlezo.app.util.TrackDisplaySampler
import com.norlezo.app.util.TrackMapRenderer

class RunningActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRunningBinding
    private lateinit var viewModel: RunningViewModel

    private var aMap: AMap? = null
    /**
     * Stays false until the camera has been placed once at zoom 17, either on the first fix or by
     * restoreMapTrack; after that, updates only pan the map.
     */
    private var mapReady = false
    /**
     * Polylines already on the map, kept in the same order as the option list from
     * TrackMapRenderer so that redraws can reuse them instead of adding new ones.
     */
    private val polylines = mutableListOf<Polyline>()
    private var currentMarker: Marker? = null
    /**
     * Point count and time of the last polyline redraw, read by renderLiveTrack to skip redraws
     * that would add little.
     */
    private var lastTrackRenderTimeMs = 0L
    private var lastRenderedPointCount = 0
    /**
     * Last camera time and position; a coordinate of 0.0 means no position has been recorded yet.
     */
    private var lastCameraTimeMs = 0L
    private var lastCameraLat = 0.0
    private var lastCameraLon = 0.0
    private var finishHoldAnimator: ValueAnimator? = null
    /**
     * Set once a hold is confirmed, so confirmFinishHold runs at most once per hold and ACTION_UP
     * doesn't fire the short-press toast.
     */
    private var finishHoldCompleted = false

    companion object {
        const val EXTRA_IS_RESUME = "extra_is_resume"
        /**
         * A live redraw is skipped unless at least 4 new points have arrived or 2.5 s have passed,
         * and drawing uses at most 600 sampled points.
         */
        private const val MIN_LIVE_RENDER_INTERVAL_MS = 2_500L
        private const val MIN_NEW_POINTS_PER_RENDER = 4
        private const val MAX_LIVE_DISPLAY_POINTS = 600
        private const val MIN_CAMERA_INTERVAL_MS = 1_000L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRunningBinding.inflate(layoutInflater)
        setContentView(binding.root)

        viewModel = ViewModelProvider(this)[RunningViewModel::class.java]

        // A new run is prepared only when the activity is neither resuming nor recreated, and
        // before setupMap sends ACTION_START.
        if (!intent.getBooleanExtra(EXTRA_IS_RESUME, false) && savedInstanceState == null) {
            RunningService.prepareFreshRunUi()
        }

        setupMap(savedInstanceState)
        setupButtons()
        observeState()
    }

    override fun onResume() {
        super.onResume()
        binding.mapView.onResume()
    }

    override fun onPause() {
        // The hold is cancelled before the activity leaves the foreground, so the animation can't
        // end and open the dialog while the screen is hidden.
        cancelFinishHold()
        super.onPause()
        binding.mapView.onPause()
    }

    override fun onDestroy() {
        cancelFinishHold()
        binding.mapView.onDestroy()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        binding.mapView.onSaveInstanceState(outState)
    }

    private fun setupMap(savedInstanceState: Bundle?) {
        // The MapView must get onCreate before its map is read on the next line.
        binding.mapView.onCreate(savedInstanceState)

        val map = binding.mapView.map
        map.uiSettings.apply {
            isZoomControlsEnabled = false
            isMyLocationButtonEnabled = false
        }
        aMap = map
        when {
            savedInstanceState != null -> restoreMapTrack()
            intent.getBooleanExtra(EXTRA_IS_RESUME, false) -> sendServiceAction(RunningService.ACTION_RESTORE)
            else -> {
                // The kept track is cleared before the start request so that points from an
                // earlier run are not drawn.
                viewModel.clearTrack()
                sendServiceAction(RunningService.ACTION_START)
            }
        }
    }

    private fun setupButtons() {
        binding.tvGpsWeak.setOnClickListener { LocationDiagnostics.show(this) }
        binding.locationPlaceholder.setOnClickListener { LocationDiagnostics.show(this) }
        binding.btnPause.setOnClickListener { sendServiceAction(RunningService.ACTION_PAUSE) }
        binding.btnResume.setOnClickListener { sendServiceAction(RunningService.ACTION_RESUME) }
        setupFinishHoldButton()
    }

    private fun setupFinishHoldButton() {
        // 普通点击只给提示，避免误触；必须按住完成读条才算确认结束。
        binding.btnFinish.setOnClickListener {
            Toast.makeText(this, "请长按结束", Toast.LENGTH_SHORT).show()
        }
        binding.btnFinish.setOnLongClickListener {
            confirmFinishHold()
            true
        }
        // Because this listener returns true, the view's own touch handling doesn't run, so the
        // click listener is reached only through the performClick on ACTION_UP and the long-click
        // listener only through direct performLongClick calls such as accessibility actions.
        binding.btnFinish.setOnTouchListener { view, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> startFinishHold(view)
                MotionEvent.ACTION_MOVE -> {
                    // Sliding the finger outside the button's bounds, e.g. x = -1 or y greater
                    // than the height, drops the hold and empties the bar.
                    if (event.x < 0f || event.y < 0f || event.x > view.width || event.y > view.height) {
                        cancelFinishHold()
                    }
                }
                MotionEvent.ACTION_CANCEL -> cancelFinishHold()
                MotionEvent.ACTION_UP -> {
                    // Releasing before the hold completes cancels it and shows the "long press"
                    // toast through performClick; after a completed hold, only the flags are
                    // reset.
                    if (!finishHoldCompleted) {
                        cancelFinishHold()
                        view.performClick()
                    }
                    finishHoldCompleted = false
                    view.isPressed = false
                }
            }
            true
        }
    }

    private fun startFinishHold(view: View) {
        // Any earlier animator is stopped first so that only one hold runs at a time.
        cancelFinishHold()
        finishHoldCompleted = false
        binding.progressFinishHold.progress = 0
        view.isPressed = true
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)

        // The animated value runs from 0 to HOLD_MS over HOLD_MS milliseconds, so it tracks elapsed
        // milliseconds. FinishHoldPolicy maps it to bar progress.
        val animator = ValueAnimator.ofInt(0, FinishHoldPolicy.HOLD_MS)
        animator.duration = FinishHoldPolicy.HOLD_MS.toLong()
        animator.addUpdateListener { animation ->
            binding.progressFinishHold.progress =
                FinishHoldPolicy.progress(animation.animatedValue as Int)
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            // ValueAnimator also calls onAnimationEnd after a cancel, so this flag keeps a
            // cancelled hold from confirming.
            private var cancelled = false

            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                finishHoldAnimator = null
                if (!cancelled) confirmFinishHold()
            }
        })
        animator.start()
        finishHoldAnimator = animator
    }

    private fun confirmFinishHold() {
        if (finishHoldCompleted) return
        finishHoldCompleted = true
        // The bar is filled completely so that it reads as done even when confirmation came from
        // the long-click listener rather than the animation.
        binding.progressFinishHold.progress = 100
        binding.btnFinish.isPressed = false
        binding.btnFinish.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        showFinishDialog()
    }

    private fun cancelFinishHold() {
        finishHoldAnimator?.cancel()
        finishHoldAnimator = null
        binding.progressFinishHold.progress = 0
        binding.btnFinish.isPressed = false
    }

    private fun observeState() {
        viewModel.runningState.observe(this) { state ->
            if (state == null) return@observe
            binding.tvDistance.text = RunCalculator.formatDistance(state.distanceMeters)
            binding.tvDuration.text = RunCalculator.formatDuration(state.durationSeconds)
            binding.tvPace.text = RunCalculator.formatPace(state.paceSecPerKm)

            when {
                // A location error outranks the "acquiring" and "weak signal" notices. An empty
                // location engine gets its own string resource.
                state.locationErrorCode != 0 -> {
                    binding.tvGpsWeak.text = if (state.locationErrorCode == AMapLocation.ERROR_CODE_UNKNOWN) {
                        getString(R.string.location_engine_empty)
                    } else {
                        "定位失败（${state.locationErrorCode}）· 点击查看"
                    }
                    binding.tvGpsWeak.visibility = View.VISIBLE
                }
                // An accuracy of zero or less while running is treated as no fix yet.
                state.gpsAccuracy <= 0f && state.status == RunStatus.RUNNING -> {
                    binding.tvGpsWeak.text = "GPS 定位中..."
                    binding.tvGpsWeak.visibility = View.VISIBLE
                }
                state.isGpsWeak -> {
                    binding.tvGpsWeak.text = "GPS 信号弱"
                    binding.tvGpsWeak.visibility = View.VISIBLE
                }
                else -> binding.tvGpsWeak.visibility = View.GONE
            }

            if (RunSessionUiPolicy.shouldDisplayLiveTrack(state.status)) {
                // If the activity holds no points but the service already does, the whole service
                // track is copied and redrawn at once instead of waiting for incremental syncs.
                if (viewModel.drawnTrack.isEmpty() && RunningService.trackPoints.isNotEmpty()) {
                    viewModel.seedTrackFromService()
                    restoreMapTrack()
                }
                updateButtons(state.status)
            } else {
                updateButtons(state.status)
            }

            // A latitude or longitude of exactly 0.0 is treated as no position, which shows the
            // placeholder.
            if (state.lastLat != 0.0 && state.lastLon != 0.0) {
                binding.locationPlaceholder.visibility = View.GONE
                val latLng = LatLng(state.lastLat, state.lastLon)
                // The first position always counts as moved; after that, a new position needs to
                // be at least 0.5 away by RunCalculator.distanceBetween, which filters jitter for
                // both the camera and the marker.
                val movedEnough = lastCameraLat == 0.0 || lastCameraLon == 0.0 ||
                    RunCalculator.distanceBetween(lastCameraLat, lastCameraLon, state.lastLat, state.lastLon) >= 0.5
                // The first fix sets zoom 17; later fixes pan without a zoom change, at most once
                // per MIN_CAMERA_INTERVAL_MS.
                if (!mapReady) {
                    aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f))
                    mapReady = true
                    lastCameraTimeMs = SystemClock.elapsedRealtime()
                } else if (movedEnough && SystemClock.elapsedRealtime() - lastCameraTimeMs >= MIN_CAMERA_INTERVAL_MS) {
                    aMap?.moveCamera(CameraUpdateFactory.newLatLng(latLng))
                    lastCameraTimeMs = SystemClock.elapsedRealtime()
                }
                // The marker and the stored position follow every sufficient move, even when the
                // pan was skipped by the interval, so the next distance check compares against the
                // marker position.
                if (movedEnough) {
                    updateCurrentMarker(latLng)
                    lastCameraLat = state.lastLat
                    lastCameraLon = state.lastLon
                }
            } else {
                binding.locationPlaceholder.visibility = View.VISIBLE
            }

            if (RunSessionUiPolicy.shouldDisplayLiveTrack(state.status) &&
                state.trackLat != 0.0 && state.trackLon != 0.0
            ) {
                // The view model reports whether syncing took new points from the service; only
                // then is a redraw tried.
                if (viewModel.syncTrackFromService()) renderLiveTrack()
            }
        }
        viewModel.savedRunResult.observe(this) { result ->
            if (result.recordId >= 0) {
                startActivity(
                    ResultActivity.newIntent(
                        this, result.recordId,
                        result.distanceMeters, result.durationSeconds, result.avgPaceSecPerKm,
                    ),
                )
                finish()
            }
        }
    }

    private fun updateButtons(status: RunStatus) {
        when (status) {
            RunStatus.RUNNING -> {
                binding.rowRunning.visibility = View.VISIBLE
                binding.rowPaused.visibility = View.GONE
            }
            RunStatus.PAUSED -> {
                binding.rowRunning.visibility = View.GONE
                binding.rowPaused.visibility = View.VISIBLE
            }
            else -> {
                binding.rowRunning.visibility = View.GONE
                binding.rowPaused.visibility = View.GONE
            }
        }
    }

    private fun renderLiveTrack() {
        // A line needs at least two points.
        if (viewModel.drawnTrack.size < 2) return

        val totalPoints = viewModel.drawnTrack.size
        val now = SystemClock.elapsedRealtime()
        // With lines already drawn, 3 new points and 1 s since the last redraw, nothing happens; 4
        // new points or 2.5 s elapsed trigger a full redraw.
        if (polylines.isNotEmpty() &&
            totalPoints - lastRenderedPointCount < MIN_NEW_POINTS_PER_RENDER &&
            now - lastTrackRenderTimeMs < MIN_LIVE_RENDER_INTERVAL_MS
        ) {
            return
        }

        // The track is sampled per segment down to at most 600 points and flattened into one list,
        // and TrackMapRenderer builds the polyline options from that list.
        val samplePoints = TrackDisplaySampler.sampleSegments(viewModel.drawnTrack, MAX_LIVE_DISPLAY_POINTS).flatten()
        updateTrackPolylines(
            TrackMapRenderer.pacePolylineOptionsList(
                samplePoints,
                12f,
                true,
            ),
        )
        lastRenderedPointCount = totalPoints
        lastTrackRenderTimeMs = now
    }

    /**
     * Redraws the whole kept track, centres the camera on the last point and fills in the render,
     * camera and marker fields, so the next state update neither redraws nor re-zooms right away.
     */
    private fun restoreMapTrack() {
        val track = viewModel.drawnTrack
        if (track.isEmpty()) return

        val samplePoints = TrackDisplaySampler.sampleSegments(track, MAX_LIVE_DISPLAY_POINTS).flatten()
        updateTrackPolylines(
            TrackMapRenderer.pacePolylineOptionsList(
                samplePoints,
                12f,
                true,
            ),
        )

        val last = track.last()
        aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(last.latitude, last.longitude), 17f))
        mapReady = true
        lastRenderedPointCount = track.size
        lastTrackRenderTimeMs = SystemClock.elapsedRealtime()
        lastCameraLat = last.latitude
        lastCameraLon = last.longitude
        lastCameraTimeMs = lastTrackRenderTimeMs
        updateCurrentMarker(LatLng(last.latitude, last.longitude))
    }

    /**
     * Existing polylines get the new options by index, missing ones are added and extra ones are
     * removed. For example, 3 on the map and 5 options update 3 and add 2, while 2 options update
     * 2 and remove 1.
     */
    private fun updateTrackPolylines(options: List<PolylineOptions>) {
        options.forEachIndexed { index, polylineOptions ->
            if (index < polylines.size) {
                polylines[index].setOptions(polylineOptions)
            } else {
                // With no map, nothing is added, so the list can end up shorter than the options.
                aMap?.addPolyline(polylineOptions)?.let { polylines.add(it) }
            }
        }
        while (polylines.size > options.size) {
            polylines.removeAt(polylines.lastIndex).remove()
        }
    }

    private fun updateCurrentMarker(latLng: LatLng) {
        val marker = currentMarker
        // The marker is created on the first move or a track restore, and repositioned after that.
        if (marker == null) {
            currentMarker = aMap?.addMarker(
                MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.defaultMarker(180f)),
            )
        } else {
            marker.position = latLng
        }
    }

    private fun showFinishDialog() {
        // With no state yet, both distance and duration count as zero, which RunRecordPolicy
        // judges on like any other values.
        val state = viewModel.runningState.value
        val distance = state?.distanceMeters ?: 0.0
        val duration = state?.durationSeconds ?: 0L
        val saveable = RunRecordPolicy.isSaveable(distance, duration)

        val dialogBinding = DialogFinishRunBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(this)
            .setView(dialogBinding.root)
            .create()
        // Dismissing the dialog in any way resets the hold, so the next press starts from an empty
        // bar.
        dialog.setOnDismissListener {
            finishHoldCompleted = false
            binding.progressFinishHold.progress = 0
        }

        // A record too short to save hides the save button and shows the discard button, leaving
        // continue or discard as the only choices.
        if (!saveable) {
            dialogBinding.tvTitle.text = "本次记录过短"
            dialogBinding.tvMessage.text = buildString {
                append("当前里程 ")
                append(distance.toInt())
                append(" 米、时长 ")
                append(RunCalculator.formatDuration(duration))
                append("。")
                append("少于100米或1分钟的记录不会保存，可以继续跑步或放弃本次记录。")
            }
            dialogBinding.btnSave.visibility = View.GONE
            dialogBinding.btnDiscard.visibility = View.VISIBLE
        }

        dialogBinding.btnSave.setOnClickListener {
            dialog.dismiss()
            // Saving happens in the service; navigation to the result screen follows only once
            // savedRunResult delivers a record id.
            sendServiceAction(RunningService.ACTION_FINISH)
        }
        dialogBinding.btnDiscard.setOnClickListener {
            dialog.dismiss()
            sendServiceAction(RunningService.ACTION_DISCARD)
            // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity and closes the screens
            // above it instead of stacking a new one.
            startActivity(Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            })
            finish()
        }
        dialogBinding.btnCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun sendServiceAction(action: String) {
        // Every command, including start, restore, pause, resume, finish and discard, reaches the
        // service as an explicit intent whose action names the command.
        val intent = Intent(this, RunningService::class.java).apply {
            this.action = action
        }
        startService(intent)
    }
}
