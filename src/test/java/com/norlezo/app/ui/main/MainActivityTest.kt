/*
 * Launches the home screen as a launcher tap would and checks its gates and routes: the privacy
 * dialog, the location permission prompt, totals drawn from stored runs, the start button, and the
 * choice offered for an unfinished run. Most cases set app.isPrivacyAgreed first so the consent
 * dialog stays away. Dialog buttons are pressed on the latest AlertDialog shown, and started
 * activities and services are read from the Robolectric shadows. tearDown clears the database and
 * calls RunningService.prepareFreshRunUi, because the last case writes
 * RunningService.runningState, which lives on the service class rather than on any one activity.
 */
package com.norlezo.app.ui.main

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.norlezo.app.NorleZoApplication
import com.norlezo.app.R
import com.norlezo.app.awaitMain
import com.norlezo.app.data.model.RunRecord
import com.norlezo.app.data.model.RunStatus
import com.norlezo.app.data.model.RunningState
import com.norlezo.app.data.repository.RunRepository
import com.norlezo.app.resetDatabase
import com.norlezo.app.service.RunningService
import com.norlezo.app.ui.running.RunningActivity
import com.norlezo.app.util.RunPreferences
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication() as NorleZoApplication

    @After
    fun tearDown() {
        resetDatabase()
        RunningService.prepareFreshRunUi()
    }

    /**
     * The MAIN/LAUNCHER intent matters in the last case, where a launch from the launcher goes
     * straight to a live run.
     */
    private fun launch(): MainActivity = Robolectric.buildActivity(
        MainActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    ).setup().get()

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun clickDialog(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        // Idles the main looper so that work posted by the button click runs before the caller
        // checks.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun privacyRefuseClosesAgreeStoresConsentAndSetsUpMap() {
        // Granted, so the home-location prompt stays away and only the privacy dialog can show.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val refused = launch()
        clickDialog(DialogInterface.BUTTON_NEGATIVE)
        // Refusing finishes the activity and leaves the map SDK's privacy flag off.
        assertTrue(refused.isFinishing)
        assertFalse(MapsInitializer.isPrivacyAgreed())

        val agreed = launch()
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        val prefs = app.getSharedPreferences("privacy_preferences", Context.MODE_PRIVATE)
        // Agreeing is stored in the privacy_preferences file and passed on to MapsInitializer. The
        // map is set up after that, as the enabled scale control shows.
        assertTrue(prefs.getBoolean("privacy_agreed", false))
        assertTrue(MapsInitializer.isPrivacyAgreed())
        assertTrue(agreed.findViewById<MapView>(R.id.mapView).map.uiSettings.isScaleControlsEnabled)

        // A third launch shows no new dialog, since consent is now stored.
        val dialogs = ShadowDialog.getShownDialogs().size
        launch()
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun withoutPermissionStatusAsksAndTapRequestsIt() {
        app.isPrivacyAgreed = true
        val activity = launch()
        // Without location permission the status line asks for it, and the map area stays covered
        // by the placeholder.
        assertEquals(activity.getString(R.string.home_permission_needed), activity.text(R.id.tvGpsStatus))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.locationPlaceholder).visibility)

        activity.findViewById<View>(R.id.tvGpsStatus).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        // Tapping the status line requests fine location.
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in request.requestedPermissions)
    }

    @Test
    fun storedRunsGiveTheTotals() {
        app.isPrivacyAgreed = true
        val now = System.currentTimeMillis()
        runBlocking {
            RunRepository(app).apply {
                insert(RunRecord(startTime = now, distanceMeters = 5_000.0, avgPaceSecPerKm = 360, isCompleted = true))
                // 400 days back: outside this week and this month, but inside the totals and the
                // bests.
                insert(RunRecord(startTime = now - 400 * 86_400_000L, distanceMeters = 10_000.0, avgPaceSecPerKm = 330, isCompleted = true))
                // A run still in progress counts nowhere.
                insert(RunRecord(startTime = now, distanceMeters = 20_000.0, avgPaceSecPerKm = 300))
            }
        }
        val activity = launch()
        // Totals load asynchronously, so wait for the best pace. Worked through: 5 + 10 km = 15.00
        // over 2 runs; the week and the month hold only today's 5 km; the best pace is the lower
        // 330 s/km, shown as 5'30"; the unfinished 20 km run with its 300 s/km is ignored.
        awaitMain { activity.text(R.id.tvBestPace) == "5'30\"" }
        assertEquals("15.00", activity.text(R.id.tvTotalDistance))
        assertEquals("2", activity.text(R.id.tvTotalRuns))
        assertEquals("5.00 km / 1次", activity.text(R.id.tvWeeklyDistance))
        assertEquals("5.00 km / 1次", activity.text(R.id.tvMonthlyDistance))
        assertEquals("10.00 km", activity.text(R.id.tvBestDistance))
    }

    @Test
    fun startWithPermissionsPreparesServiceAndOpensRunningScreen() {
        app.isPrivacyAgreed = true
        // Every permission the start button may ask for is granted, so the press goes straight on.
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.NEARBY_WIFI_DEVICES,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
        )
        val activity = launch()
        activity.findViewById<View>(R.id.btnStart).performClick()

        // The location SDK starts a service of its own as well.
        val service = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == RunningService::class.java.name }
        // The sequence ends when no started service is left, so first fails if RunningService was
        // never started. The service found must carry the prepare action.
        assertEquals("com.norlezo.ACTION_PREPARE", service.action)
        assertEquals(RunningActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun unfinishedRunAsksContinueOrDiscardAndALiveRunOpensFromTheLauncher() {
        app.isPrivacyAgreed = true
        // Marks a run as unfinished in the preferences, which makes the launch ask whether to
        // continue it.
        RunPreferences(app).isRunning = true
        val continued = launch()
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        val resume = shadowOf(continued).nextStartedActivity
        assertEquals(RunningActivity::class.java.name, resume.component?.className)
        // Continuing opens the running screen with EXTRA_IS_RESUME set.
        assertTrue(resume.getBooleanExtra(RunningActivity.EXTRA_IS_RESUME, false))

        launch()
        clickDialog(DialogInterface.BUTTON_NEGATIVE)
        val discard = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == RunningService::class.java.name }
        // Discarding sends RunningService the discard action.
        assertEquals("com.norlezo.ACTION_DISCARD", discard.action)

        // While the service still holds the run, the launcher goes straight back to it.
        RunningService.runningState.value = RunningState(status = RunStatus.RUNNING)
        // Counts the dialogs shown so far, so that only those from the next launch are searched
        // for the unfinished-run message.
        val dialogs = ShadowDialog.getShownDialogs().size
        val routed = launch()
        assertEquals(RunningActivity::class.java.name, shadowOf(routed).nextStartedActivity.component?.className)
        val asked = ShadowDialog.getShownDialogs().drop(dialogs)
            .any { it.findViewById<TextView>(android.R.id.message)?.text?.contains("未完成") == true }
        // While the service's state is RUNNING, the launch opens the running screen without asking
        // about an unfinished run.
        assertFalse(asked)
    }
}
