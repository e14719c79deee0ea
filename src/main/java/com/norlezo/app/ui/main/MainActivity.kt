/*
 * Runs the home screen: a map showing the user's position, run statistics, and the entry points
 * for starting, resuming or discarding a run. Map setup waits for privacy consent. After that,
 * each onResume either sends a launcher start to the running screen or begins a new round of home
 * location probing. Probe results from the AMap client and the native fallback both pass through
 * handleHomeProbeResult, which sorts each fix and then moves the camera, updates the status text
 * and saves the viewport. stopHomeLocationProbe tears the probe down and bumps a generation
 * counter so late callbacks are dropped. Starting a run walks a permission chain, driven by
 * permissionStep across processPermissionStep and onRequestPermissionsResult, and ends in
 * doStartRun.
 */
package com.norlezo.app.ui.main

import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MyLocationStyle
import com.norlezo.app.R
import com.norlezo.app.NorleZoApplication
import com.norlezo.app.data.model.RunStatus
import com.norlezo.app.data.repository.RunRepository
import com.norlezo.app.databinding.ActivityMainBinding
import com.norlezo.app.service.RunningService
import com.norlezo.app.ui.history.HistoryActivity
import com.norlezo.app.ui.running.RunningActivity
import com.norlezo.app.ui.statistics.StatisticsActivity
import com.norlezo.app.util.ActiveRunEntryPolicy
import com.norlezo.app.util.AmapLocationOptions
import com.norlezo.app.util.HomeLocationPolicy
import com.norlezo.app.util.HomeMapPreferences
import com.norlezo.app.util.LocationDiagnostics
import com.norlezo.app.util.LocationFixPolicy
import com.norlezo.app.util.NativeLocationFallback
import com.norlezo.app.util.PermissionHelper
import com.norlezo.app.util.RunCalculator
import com.norlezo.app.util.RunPreferences
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var viewModel: MainViewModel
    private lateinit var runPrefs: RunPreferences
    private lateinit var homeMapPrefs: HomeMapPreferences
    /**
     * beginRequest is called at the start of every probe round, onMapGesture on every drag, and
     * shouldCenter before each recentering on a fresh fix.
     */
    private val homeCameraPolicy = HomeLocationPolicy()

    /**
     * Position in the start-run permission chain: 0 precise location, 1 notifications, 2 nearby
     * Wi-Fi, 3 background location; any other value starts the run directly.
     */
    private var permissionStep = 0
    private var aMap: AMap? = null
    /**
     * Guards every forwarding of lifecycle calls to mapView, because the map is created only after
     * privacy consent and may not exist yet.
     */
    private var mapInitialized = false
    /**
     * Set once the camera has been moved anywhere; after that, cached or stale locations no longer
     * seed the camera.
     */
    private var hasHomeViewport = false
    private var hasFreshHomeFix = false
    /**
     * Tells a location grant that should continue the run chain apart from one requested only to
     * show the home map.
     */
    private var startRunAfterLocationPermission = false
    private var startAfterBackgroundSettings = false
    /**
     * Set when the user leaves for background location settings; onResume reads it on return and
     * clears it.
     */
    private var waitingForBackgroundSettings = false
    /**
     * Ensures the launcher redirect to the running screen happens once per intent; onNewIntent
     * resets it.
     */
    private var launcherRunRouteHandled = false
    private var unfinishedDialogShown = false
    /**
     * Set by the map through the custom LocationSource; fresh probe fixes are pushed into it to
     * draw the location dot.
     */
    private var locationLayerListener: LocationSource.OnLocationChangedListener? = null
    private var homeLocationClient: AMapLocationClient? = null
    private var homeLocationPromptShown = false
    private var homeResumed = false
    private var homeLocationErrorCode = 0
    /**
     * Incremented on every probe start and every stop. Each listener captures its own value and
     * drops callbacks that no longer match. For example, a start gives 1 and a stop gives 2, so a
     * late result from client 1 compares 1 with 2 and is ignored.
     */
    private var homeLocationGeneration = 0
    private var homeProbeTimeoutJob: Job? = null
    private var homeNativeFallbackJob: Job? = null
    private var homeNativeFallback: NativeLocationFallback? = null
    /**
     * elapsedRealtime of the last fresh fix this round; 0 means none yet, so hasRecentSignal
     * treats the round as silent.
     */
    private var lastFreshHomeReceiptMs = 0L
    /**
     * Wall-clock time of the last viewport save, used to space saves at least 30 seconds apart.
     */
    private var lastViewportSaveMs = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        runPrefs = RunPreferences(this)
        homeMapPrefs = HomeMapPreferences(this)
        val repository = RunRepository(this)
        viewModel = ViewModelProvider(this, MainViewModel.Factory(repository))
            .get(MainViewModel::class.java)

        // The fallback callback is moved onto the UI thread and dropped once the screen is paused,
        // matching the checks on the AMap listener.
        homeNativeFallback = NativeLocationFallback(applicationContext) { location ->
            runOnUiThread {
                if (!homeResumed) return@runOnUiThread
                handleHomeProbeResult(location)
            }
        }

        setupButtons()
        observeViewModel()

        val app = application as NorleZoApplication
        // The map SDK is set up only after privacy consent; otherwise the dialog calls setupMap
        // when the user accepts.
        if (app.isPrivacyAgreed) {
            setupMap(savedInstanceState)
        } else {
            showPrivacyDialog(savedInstanceState)
        }
    }

    override fun onResume() {
        super.onResume()
        homeResumed = true
        // Forwarded before routing so the map view is resumed even when the screen immediately
        // opens the running screen.
        if (mapInitialized) binding.mapView.onResume()
        // A launcher start with an active run opens the running screen; probing, stats loading and
        // the unfinished-run dialog are then skipped.
        if (routeLauncherToActiveRun()) return
        if (mapInitialized) {
            // Each resume starts a new round: freshness is reset, so a fix seen before the pause
            // cannot count as current.
            homeCameraPolicy.beginRequest()
            hasFreshHomeFix = false
            lastFreshHomeReceiptMs = 0L
            enableHomeLocation()
        }
        viewModel.loadStats()
        checkUnfinishedRun()

        // Back from the background location settings page. The run starts if the user chose to go
        // to settings, whether or not permission was granted there.
        if (waitingForBackgroundSettings) {
            waitingForBackgroundSettings = false
            if (startAfterBackgroundSettings) {
                startAfterBackgroundSettings = false
                doStartRun()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // A new launcher intent may redirect again, and the unfinished-run dialog may show again.
        launcherRunRouteHandled = false
        unfinishedDialogShown = false
    }

    override fun onPause() {
        homeResumed = false
        // The probe is stopped before super.onPause so no callbacks or jobs outlive the resumed
        // state.
        stopHomeLocationProbe()
        runCatching { aMap?.isMyLocationEnabled = false }
        super.onPause()
        if (mapInitialized) binding.mapView.onPause()
    }

    override fun onDestroy() {
        stopHomeLocationProbe()
        if (mapInitialized) binding.mapView.onDestroy()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (mapInitialized) binding.mapView.onSaveInstanceState(outState)
    }

    private fun setupMap(savedInstanceState: Bundle?) {
        // Idempotent: the privacy dialog path and onCreate both call this.
        if (mapInitialized) return
        homeCameraPolicy.beginRequest()
        binding.mapView.onCreate(savedInstanceState)
        mapInitialized = true
        val map = binding.mapView.map.also { source ->
            source.uiSettings.apply {
            isZoomControlsEnabled = true
            isScaleControlsEnabled = true
            isScrollGesturesEnabled = true
            isZoomGesturesEnabled = true
            isRotateGesturesEnabled = true
            isTiltGesturesEnabled = true
            // The SDK's own locate button is hidden; btnLocate and retryHomeLocation take its
            // place.
            isMyLocationButtonEnabled = false
            }

            source.myLocationStyle = MyLocationStyle().apply {
            // Rotating location dot without re-centering the camera
            myLocationType(5)
            interval(AmapLocationOptions.INTERVAL_MS)
            showMyLocation(true)
            }
            // With a custom LocationSource, the dot shows only fixes this activity forwards
            // through locationLayerListener.
            source.setLocationSource(object : LocationSource {
                override fun activate(listener: LocationSource.OnLocationChangedListener) {
                    locationLayerListener = listener
                }

                override fun deactivate() {
                    locationLayerListener = null
                }
            })
            // Only drag moves count as user gestures, so a tap does not reach onMapGesture.
            source.setOnMapTouchListener { event ->
                if (event.actionMasked == MotionEvent.ACTION_MOVE) {
                    homeCameraPolicy.onMapGesture()
                }
            }
        }
        aMap = map
        // With permission, the last saved viewport is shown at zoom 16 at once, before any live
        // fix arrives.
        if (PermissionHelper.hasAnyLocationPermission(this)) {
            homeMapPrefs.read()?.let { viewport ->
                showHomeViewport(viewport.latitude, viewport.longitude, 16f)
                showHomeStatus(getString(R.string.home_last_position), false)
            }
        }
        // Either starts probing or asks for location permission once.
        requestHomeLocationIfNeeded()
    }

    private fun showPrivacyDialog(savedInstanceState: Bundle?) {
        AlertDialog.Builder(this)
            .setTitle("隐私保护说明")
            .setMessage(
                "悦跑使用位置权限记录跑步轨迹，并通过高德地图展示当前位置和路线。跑步记录保存在本机，不需要账号，不上传到悦跑服务器。高德地图服务需要联网处理地图和定位数据。是否同意并继续？"
            )
            .setPositiveButton("同意并继续") { _, _ ->
                (application as NorleZoApplication).isPrivacyAgreed = true
                // onResume already ran while the map did not exist, so the map view is resumed by
                // hand here after creating it.
                setupMap(savedInstanceState)
                binding.mapView.onResume()
            }
            .setNegativeButton("不同意") { _, _ -> finish() }
            .setCancelable(false)
            .show()
    }

    private fun isSystemLocationEnabled(): Boolean {
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }

    private fun enableHomeLocation() {
        if (!mapInitialized || !homeResumed) return
        // Without any location permission, the placeholder stays visible and no probe starts.
        if (!PermissionHelper.hasAnyLocationPermission(this)) {
            showHomeStatus(getString(R.string.home_permission_needed), false)
            binding.locationPlaceholder.visibility = View.VISIBLE
            return
        }
        // Location switched off system-wide: any running probe is stopped and the dot is disabled,
        // because probing cannot succeed.
        if (!isSystemLocationEnabled()) {
            stopHomeLocationProbe()
            runCatching { aMap?.isMyLocationEnabled = false }
            binding.locationPlaceholder.visibility = View.VISIBLE
            showHomeStatus(getString(R.string.home_location_disabled), false)
            return
        }
        runCatching { aMap?.isMyLocationEnabled = true }
        // Does nothing if a client already exists, so repeated calls never stack probes.
        startHomeLocationProbe()
    }

    /**
     * Shared by the locate button, the status text and the placeholder. It picks the first
     * applicable step: request permission, open app settings for permission errors, open system
     * location settings, or restart the probe.
     */
    private fun retryHomeLocation() {
        if (!(application as NorleZoApplication).isPrivacyAgreed) return
        if (!PermissionHelper.hasAnyLocationPermission(this)) {
            PermissionHelper.requestLocationPermission(this)
            return
        }
        // These two errors need a change in the app's permission settings
        if (homeLocationErrorCode == AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION ||
            homeLocationErrorCode == AMapLocation.ERROR_CODE_FAILURE_COARSE_LOCATION
        ) {
            PermissionHelper.openAppSettings(this)
            return
        }
        if (!isSystemLocationEnabled()) {
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            return
        }
        // Full restart: the old client and jobs go, and freshness is reset so the new round
        // behaves like a resume.
        stopHomeLocationProbe()
        homeCameraPolicy.beginRequest()
        hasFreshHomeFix = false
        lastFreshHomeReceiptMs = 0L
        enableHomeLocation()
    }

    private fun startHomeLocationProbe() {
        // Precondition: map created, screen resumed and no client running; a second call while
        // probing returns here.
        if (!mapInitialized || !homeResumed || homeLocationClient != null) return
        if (!PermissionHelper.hasAnyLocationPermission(this)) return
        try {
            // The generation captured here is what the listener compares against to reject results
            // from stopped clients.
            val generation = ++homeLocationGeneration
            homeLocationClient = AMapLocationClient(applicationContext).apply {
                setLocationOption(AmapLocationOptions.homeProbe())
                setLocationListener { location ->
                    runOnUiThread {
                        if (!homeResumed || generation != homeLocationGeneration) return@runOnUiThread
                        handleHomeProbeResult(location)
                    }
                }
            }
            LocationDiagnostics.begin("首页")
            homeLocationErrorCode = 0
            showHomeStatus(
                if (hasHomeViewport) getString(R.string.home_last_position)
                else getString(R.string.home_locating),
                false
            )
            // The client's last known location can place the camera immediately if it passes the
            // cache checks.
            seedCameraFromRecentLocation(homeLocationClient?.lastKnownLocation)
            // After 12 s, and then every 2 s until paused or cancelled, shows the failure message
            // whenever no fresh fix arrived recently. For example, with no fix the message appears
            // at 12 s and is re-checked at 14 s, 16 s and so on.
            homeProbeTimeoutJob = lifecycleScope.launch {
                delay(HOME_SLOW_HINT_MS)
                while (homeResumed) {
                    if (!LocationFixPolicy.hasRecentSignal(
                            lastFreshHomeReceiptMs,
                            SystemClock.elapsedRealtime()
                        )
                    ) {
                        showHomeLocationFailure()
                    }
                    delay(HOME_RETRY_AFTER_FAILURE_MS)
                }
            }
            // If no fresh signal arrives within 4 s, the native fallback starts as a second
            // source; a fresh fix stops it.
            homeNativeFallbackJob?.cancel()
            homeNativeFallbackJob = lifecycleScope.launch {
                delay(4_000L)
                if (homeResumed && !LocationFixPolicy.hasRecentSignal(
                        lastFreshHomeReceiptMs,
                        SystemClock.elapsedRealtime()
                    )
                ) {
                    homeNativeFallback?.start()
                }
            }
            // Started last, after the jobs exist, so early callbacks find the timers already
            // running.
            homeLocationClient?.startLocation()
        } catch (_: Exception) {
            stopHomeLocationProbe()
            LocationDiagnostics.record("首页", null, "定位客户端启动失败")
            homeLocationErrorCode = AMapLocation.ERROR_CODE_FAILURE_INIT
            showHomeStatus(getString(R.string.home_location_failed), false)
        }
    }

    /**
     * Receives results from both the AMap client and the native fallback. The branches, in order:
     * a fresh precise fix is shown, a usable but cached or stale one may seed the camera, and
     * anything else becomes a failure unless a fresh fix arrived recently.
     */
    private fun handleHomeProbeResult(location: AMapLocation?) {
        if (!homeResumed) return
        if (location == null) {
            LocationDiagnostics.record("首页", null, "SDK未返回位置")
            return
        }
        // This label only feeds the diagnostics log, and the first matching branch wins. For
        // example, a cached fix with 2000 m accuracy is logged under the accuracy reason. The
        // checks below recompute the same conditions.
        val rejectReason = when {
            location.errorCode != 0 -> "SDK失败"
            !LocationFixPolicy.isValidFix(
                location.errorCode,
                location.latitude,
                location.longitude,
                location.accuracy
            ) -> "无效位置"
            location.accuracy > 1_000f -> "精度不足以取景"
            location.isFixLastLocation ||
                location.locationType == AMapLocation.LOCATION_TYPE_LAST_LOCATION_CACHE -> "缓存预览"
            !HomeLocationPolicy.isFreshFix(location.time, System.currentTimeMillis()) -> "位置时间过期"
            else -> "接收实时位置"
        }
        LocationDiagnostics.record("首页", location, rejectReason)
        // Usable means a valid fix whose accuracy is no worse than 1000 m.
        val hasUsableFix = LocationFixPolicy.isValidFix(
            location.errorCode,
            location.latitude,
            location.longitude,
            location.accuracy
        ) &&
            !(location.accuracy > 1_000f)
        // Fresh also excludes the SDK's cached last location, by flag or by type, and fixes whose
        // timestamp fails the freshness check.
        val hasFreshHighPrecisionFix = hasUsableFix &&
            !location.isFixLastLocation &&
            location.locationType != AMapLocation.LOCATION_TYPE_LAST_LOCATION_CACHE &&
            HomeLocationPolicy.isFreshFix(location.time, System.currentTimeMillis())
        if (hasFreshHighPrecisionFix) {
            hasFreshHomeFix = true
            // A fresh fix from either source makes the native fallback unnecessary.
            homeNativeFallback?.stop()
            homeLocationErrorCode = 0
            // This timestamp is what the timeout loop and the failure branch below test with
            // hasRecentSignal.
            lastFreshHomeReceiptMs = SystemClock.elapsedRealtime()
            locationLayerListener?.onLocationChanged(location)
            // Zoom depends on accuracy: above 100 m gives 14, otherwise 16.5. For example, a 250 m
            // fix centers at 14.
            if (homeCameraPolicy.shouldCenter(location.accuracy)) {
                showHomeViewport(
                    location.latitude,
                    location.longitude,
                    if (location.accuracy > 100f) 14f else 16.5f
                )
            }
            updateGpsStatus(location.accuracy)
            val now = System.currentTimeMillis()
            // Only fixes within 100 m are saved, at most once per 30 s. Fixes at 0 s and 20 s save
            // once; one at 31 s saves again.
            if (location.accuracy <= 100f &&
                now - lastViewportSaveMs >= MAP_VIEWPORT_SAVE_INTERVAL_MS
            ) {
                homeMapPrefs.save(
                    HomeMapPreferences.Viewport(
                        location.latitude,
                        location.longitude,
                        location.accuracy,
                        location.time
                    ),
                    now
                )
                lastViewportSaveMs = now
            }
            return
        }

        // Usable but cached or stale: it never counts as fresh, and it can only place the camera
        // when nothing has been shown yet.
        if (hasUsableFix) {
            seedCameraFromRecentLocation(location)
            return
        }

        // A bad reading shortly after a fresh fix is ignored, so it does not overwrite a good
        // status with a failure.
        if (LocationFixPolicy.hasRecentSignal(
                lastFreshHomeReceiptMs,
                SystemClock.elapsedRealtime()
            )
        ) {
            return
        }

        // The stored code drives both the failure message and retryHomeLocation, where the
        // permission errors lead to the app settings.
        homeLocationErrorCode = location.errorCode
        showHomeLocationFailure()
    }

    private fun seedCameraFromRecentLocation(location: AMapLocation?) {
        // Seeding applies only before any viewport or fresh fix, so it never overrides a better
        // position.
        if (location == null || hasHomeViewport || hasFreshHomeFix) return
        if (!LocationFixPolicy.isUsableHomeCache(
                location.errorCode,
                location.latitude,
                location.longitude,
                location.accuracy,
                location.time,
                System.currentTimeMillis()
            )
        ) return
        showHomeViewport(location.latitude, location.longitude, 16f)
        showHomeStatus(getString(R.string.home_last_position), false)
    }

    private fun showHomeViewport(latitude: Double, longitude: Double, zoom: Float) {
        aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), zoom))
        // Marks the viewport as set so later seeding is skipped; the placeholder is hidden as the
        // map now has a position.
        hasHomeViewport = true
        binding.locationPlaceholder.visibility = View.GONE
    }

    private fun showHomeStatus(text: String, ready: Boolean) {
        binding.tvGpsStatus.text = text
        binding.tvGpsStatus.setTextColor(
            ContextCompat.getColor(
                this,
                if (ready) R.color.colorSuccess else R.color.colorWarning
            )
        )
    }

    /**
     * Code 0 falls to the last branch, so a timeout with no SDK error shows the slow-location
     * hint.
     */
    private fun showHomeLocationFailure() {
        // Maps the last AMap error code to a status message
        val message = when (homeLocationErrorCode) {
            AMapLocation.ERROR_CODE_FAILURE_CONNECTION -> R.string.home_location_network_failed
            AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION -> R.string.home_permission_needed
            AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP,
            AMapLocation.ERROR_CODE_AIRPLANEMODE_WIFIOFF,
            AMapLocation.ERROR_CODE_NOCGI_WIFIOFF -> R.string.home_location_sources_unavailable
            AMapLocation.ERROR_CODE_FAILURE_AUTH -> R.string.home_location_auth_failed
            AMapLocation.ERROR_CODE_UNKNOWN -> R.string.location_engine_empty
            AMapLocation.ERROR_CODE_FAILURE_INIT,
            AMapLocation.ERROR_CODE_SERVICE_FAIL -> R.string.home_location_component_failed
            AMapLocation.ERROR_CODE_FAILURE_COARSE_LOCATION -> R.string.home_location_precise_needed
            else -> R.string.home_location_slow
        }
        showHomeStatus(getString(message), false)
    }

    private fun stopHomeLocationProbe() {
        // Bumped first, so callbacks already queued on the UI thread are dropped. The client is
        // destroyed and set to null so a later start can create a new one. Safe to call
        // repeatedly.
        homeLocationGeneration++
        homeProbeTimeoutJob?.cancel()
        homeProbeTimeoutJob = null
        homeNativeFallbackJob?.cancel()
        homeNativeFallbackJob = null
        homeNativeFallback?.stop()
        homeLocationClient?.stopLocation()
        homeLocationClient?.onDestroy()
        homeLocationClient = null
    }

    private fun requestHomeLocationIfNeeded() {
        if (PermissionHelper.hasAnyLocationPermission(this)) {
            enableHomeLocation()
            return
        }
        // The explanatory dialog appears at most once per activity instance.
        if (homeLocationPromptShown) return
        homeLocationPromptShown = true
        binding.tvGpsStatus.text = "需要位置权限"
        AlertDialog.Builder(this)
            .setTitle("显示当前位置")
            .setMessage("允许悦跑使用精确位置，以便在首页地图显示你当前所在的位置。")
            .setPositiveButton("允许") { _, _ ->
                startRunAfterLocationPermission = false
                PermissionHelper.requestLocationPermission(this)
            }
            .setNegativeButton("暂不") { _, _ ->
                binding.tvGpsStatus.text = "未开启定位"
            }
            .show()
    }

    private fun setupButtons() {
        binding.btnLocate.setOnClickListener {
            retryHomeLocation()
        }

        binding.tvGpsStatus.setOnClickListener {
            retryHomeLocation()
        }

        // A long press opens the location diagnostics collected by LocationDiagnostics.
        binding.tvGpsStatus.setOnLongClickListener {
            LocationDiagnostics.show(this)
            true
        }

        binding.locationPlaceholder.setOnClickListener {
            retryHomeLocation()
        }

        binding.btnStart.setOnClickListener {
            checkPermissionsAndStart()
        }

        binding.btnHistory.setOnClickListener {
            startActivity(Intent(this, HistoryActivity::class.java))
        }

        binding.btnStatistics.setOnClickListener {
            startActivity(Intent(this, StatisticsActivity::class.java))
        }
    }

    private fun observeViewModel() {
        viewModel.totalDistance.observe(this) { distance ->
            binding.tvTotalDistance.text = RunCalculator.formatDistance(distance ?: 0.0)
        }

        viewModel.totalRuns.observe(this) { count ->
            binding.tvTotalRuns.text = "${count ?: 0}"
        }

        // The weekly and monthly texts each combine two LiveData values. Both observers read the
        // other's current value, so the text stays correct whichever one changes first.
        viewModel.weeklyDistance.observe(this) { distance ->
            val weeklyRuns = viewModel.weeklyRuns.value ?: 0
            binding.tvWeeklyDistance.text =
                "${RunCalculator.formatDistance(distance ?: 0.0)} km / ${weeklyRuns}次"
        }
        viewModel.weeklyRuns.observe(this) { runs ->
            val weeklyDist = viewModel.weeklyDistance.value ?: 0.0
            binding.tvWeeklyDistance.text =
                "${RunCalculator.formatDistance(weeklyDist)} km / ${runs}次"
        }

        viewModel.monthlyDistance.observe(this) { distance ->
            val monthlyRuns = viewModel.monthlyRuns.value ?: 0
            binding.tvMonthlyDistance.text =
                "${RunCalculator.formatDistance(distance ?: 0.0)} km / ${monthlyRuns}次"
        }
        viewModel.monthlyRuns.observe(this) { runs ->
            val monthlyDist = viewModel.monthlyDistance.value ?: 0.0
            binding.tvMonthlyDistance.text =
                "${RunCalculator.formatDistance(monthlyDist)} km / ${runs}次"
        }

        viewModel.bestDistance.observe(this) { dist ->
            binding.tvBestDistance.text =
                if ((dist ?: 0.0) > 0) "${RunCalculator.formatDistance(dist!!)} km" else "-- km"
        }

        viewModel.bestPace.observe(this) { pace ->
            binding.tvBestPace.text = RunCalculator.formatPace(pace ?: 0)
        }
    }

    private fun checkUnfinishedRun() {
        // The unfinished-run dialog is shown once per intent; launcher routing also sets the flag
        // to suppress it.
        if (!runPrefs.hasUnfinishedRun || unfinishedDialogShown) return
        unfinishedDialogShown = true
        AlertDialog.Builder(this)
            .setTitle("发现未完成的跑步")
            .setMessage("检测到上次未完成的跑步记录，是否继续？")
            .setPositiveButton("继续跑步") { _, _ ->
                val intent = Intent(this, RunningActivity::class.java)
                intent.putExtra(RunningActivity.EXTRA_IS_RESUME, true)
                startActivity(intent)
            }
            .setNegativeButton("丢弃记录") { _, _ ->
                val intent = Intent(this, RunningService::class.java)
                // Discarding is delegated to the service through its discard action.
                intent.action = RunningService.ACTION_DISCARD
                startService(intent)
            }
            .setCancelable(false)
            .show()
    }

    private fun routeLauncherToActiveRun(): Boolean {
        // Only an ACTION_MAIN intent with the launcher category counts as a launcher start.
        val launchedFromLauncher = intent?.action == Intent.ACTION_MAIN &&
            intent?.hasCategory(Intent.CATEGORY_LAUNCHER) == true
        val shouldOpen = ActiveRunEntryPolicy.shouldOpenRunningScreen(
            launchedFromLauncher,
            launcherRunRouteHandled,
            runPrefs.hasUnfinishedRun,
            RunningService.runningState.value?.status ?: RunStatus.IDLE
        )
        if (!shouldOpen) return false
        launcherRunRouteHandled = true
        // Both flags are set so neither a second redirect nor the unfinished-run dialog follows.
        unfinishedDialogShown = true
        startActivity(
            Intent(this, RunningActivity::class.java)
                .putExtra(RunningActivity.EXTRA_IS_RESUME, true)
                .setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
        )
        return true
    }

    private fun updateGpsStatus(accuracy: Float) {
        // With only approximate permission, the approximate message is shown whatever the
        // accuracy.
        if (!PermissionHelper.hasLocationPermission(this)) {
            showHomeStatus(getString(R.string.home_approximate), false)
            return
        }
        // Ready means 50 m or better. For example, 35.7 m shows the ready text with 35, and 80 m
        // shows the refining text with 80; toInt truncates.
        val ready = accuracy <= 50f
        showHomeStatus(
            getString(
                if (ready) R.string.home_location_ready else R.string.home_refining,
                accuracy.toInt()
            ),
            ready
        )
    }

    private fun checkPermissionsAndStart() {
        permissionStep = 0
        // Marks the coming location request as part of starting a run, so
        // onRequestPermissionsResult continues the chain.
        startRunAfterLocationPermission = true
        processPermissionStep()
    }

    /**
     * At each step, either a permission request is made and the chain continues in
     * onRequestPermissionsResult, or the step advances by recursing at once.
     */
    private fun processPermissionStep() {
        when (permissionStep) {
            0 -> {
                if (!PermissionHelper.hasLocationPermission(this)) {
                    PermissionHelper.requestLocationPermission(this)
                } else {
                    // Precise location is already granted, so the home map is also enabled on the
                    // way.
                    enableHomeLocation()
                    permissionStep = 1
                    processPermissionStep()
                }
            }
            1 -> {
                if (!PermissionHelper.hasNotificationPermission(this)) {
                    PermissionHelper.requestNotificationPermission(this)
                } else {
                    permissionStep = 2
                    processPermissionStep()
                }
            }
            2 -> {
                if (!PermissionHelper.hasNearbyWifiPermission(this)) {
                    PermissionHelper.requestNearbyWifiPermission(this)
                } else {
                    permissionStep = 3
                    processPermissionStep()
                }
            }
            3 -> {
                if (!PermissionHelper.hasBackgroundLocationPermission(this)) {
                    requestBackgroundLocationOrContinue()
                } else {
                    doStartRun()
                }
            }
            else -> doStartRun()
        }
    }

    private fun requestBackgroundLocationOrContinue() {
        // On Android 11 and later, background location is granted from the settings page, so the
        // user is told first and may skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            AlertDialog.Builder(this)
                .setTitle("允许后台定位")
                .setMessage("为了在锁屏或切换应用后继续记录，请在权限设置中将位置权限设为“始终允许”。也可以先继续跑步，稍后再设置。")
                .setPositiveButton("去设置") { _, _ ->
                    startAfterBackgroundSettings = true
                    waitingForBackgroundSettings = true
                    PermissionHelper.requestBackgroundLocationPermission(this)
                }
                .setNegativeButton("先继续") { _, _ ->
                    doStartRun()
                }
                .show()
        } else {
            // Below R the request result arrives as REQUEST_BACKGROUND_LOCATION, which starts the
            // run whatever was granted.
            PermissionHelper.requestBackgroundLocationPermission(this)
        }
    }

    private fun doStartRun() {
        // The home probe and map location layer are shut off before the run, so they do not keep
        // running alongside it.
        stopHomeLocationProbe()
        runCatching { aMap?.isMyLocationEnabled = false }
        val intent = Intent(this, RunningService::class.java).apply {
            action = RunningService.ACTION_PREPARE
        }
        // The service is prepared as a foreground service before the running screen opens.
        ContextCompat.startForegroundService(this, intent)

        startActivity(Intent(this, RunningActivity::class.java))
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PermissionHelper.REQUEST_LOCATION -> {
                // Any location grant enables the home map, but the run chain continues only with
                // precise location; approximate-only leads to a settings dialog.
                if (PermissionHelper.hasAnyLocationPermission(this)) {
                    enableHomeLocation()
                    if (startRunAfterLocationPermission) {
                        startRunAfterLocationPermission = false
                        if (PermissionHelper.hasLocationPermission(this)) {
                            permissionStep = 1
                            processPermissionStep()
                        } else {
                            PermissionHelper.showSettingsDialog(
                                this,
                                "记录跑步轨迹需要精确位置，请在设置中开启精确位置权限"
                            )
                        }
                    }
                } else {
                    // A denial also ends the start-run chain, so a later grant only enables the
                    // map.
                    startRunAfterLocationPermission = false
                    PermissionHelper.showSettingsDialog(
                        this,
                        "需要位置权限才能记录跑步轨迹"
                    )
                }
            }
            PermissionHelper.REQUEST_NOTIFICATION -> {
                // The chain advances whether or not notifications were granted.
                permissionStep = 2
                processPermissionStep()
            }
            PermissionHelper.REQUEST_NEARBY_WIFI -> {
                // The chain advances whether or not nearby Wi-Fi was granted.
                permissionStep = 3
                processPermissionStep()
            }
            PermissionHelper.REQUEST_BACKGROUND_LOCATION -> {
                doStartRun()
            }
        }
    }

    companion object {
        /**
         * Wait before the first slow-location check in the probe timeout loop.
         */
        private const val HOME_SLOW_HINT_MS = 12_000L
        /**
         * Interval between later checks once the first slow check has run.
         */
        private const val HOME_RETRY_AFTER_FAILURE_MS = 2_000L
        /**
         * Minimum spacing between saved home viewports.
         */
        private const val MAP_VIEWPORT_SAVE_INTERVAL_MS = 30_000L
    }
}
