/*
 * Wraps one run for the service tests. It opens RunningActivity, catches the service intents the
 * screen starts and feeds each one to a single RunningService controller, so screen and service
 * run in the same test. Properties and init run in declaration order: consent and the GPS grant
 * are set before the activity is built, and the service is built from the intent the activity
 * started during setup. Tests drive a run with click, deliver and fix, and read it back with text,
 * state and record.
 */
package com.norlezo.app.service

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import com.norlezo.app.NorleZoApplication
import com.norlezo.app.awaitMain
import com.norlezo.app.data.model.RunRecord
import com.norlezo.app.data.model.RunningState
import com.norlezo.app.data.repository.RunRepository
import com.norlezo.app.ui.running.RunningActivity
import java.util.concurrent.TimeUnit.SECONDS
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The running screen as the app opens it and the RunningService it drives: each intent the screen
 * starts (Robolectric only records it) is handed to one real service instance.
 */
class RunSession(resume: Boolean = false, gps: Boolean = false) {
    val app: Application = RuntimeEnvironment.getApplication()
    private val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
    /**
     * Each startCommand gets a new id, as the system would give, starting from 1.
     */
    private var startId = 1

    init {
        // Consent is given on the home screen before any run.
        (app as NorleZoApplication).isPrivacyAgreed = true
        // Only location-fed tests grant fine location and enable the GPS provider; the other tests
        // run without fixes.
        if (gps) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        }
    }

    val activity: RunningActivity = Robolectric.buildActivity(
        RunningActivity::class.java,
        Intent(app, RunningActivity::class.java).putExtra(RunningActivity.EXTRA_IS_RESUME, resume)
    ).setup().get()
    /**
     * create followed by startCommand matches a first start; this fails if setup started no
     * RunningService intent.
     */
    val service = Robolectric.buildService(RunningService::class.java, nextIntent())
        .create().startCommand(0, startId)

    // The location SDK starts services of its own.
    private fun nextIntent(): Intent = generateSequence { shadowOf(app).nextStartedService }
        .first { it.component?.className == RunningService::class.java.name }

    /** Hands the screen's latest service intent to the service. */
    fun deliver() {
        // nextStartedService removes one recorded intent per call and returns null when none are
        // left, which ends the sequence. Intents for other services are skipped, and first throws
        // if no RunningService intent is queued.
        service.withIntent(nextIntent()).startCommand(0, ++startId)
        // Runs what the service posted to the main thread, such as the state it publishes.
        ShadowLooper.idleMainLooper()
    }

    fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        // Every view clicked here must start a service intent, or deliver fails.
        deliver()
    }

    fun text(id: Int): String = activity.findViewById<TextView>(id).text.toString()

    /**
     * Non-null only after the service has published a state.
     */
    fun state(): RunningState = RunningService.runningState.value!!

    fun record(id: Long): RunRecord? = runBlocking { RunRepository(app).getById(id) }

    /** After [seconds] more of clock time, feeds a GPS fix [northM] metres north of the start. */
    fun fix(seconds: Long, northM: Double, accuracy: Float = 5f) {
        // Moving the paused looper's clock also runs the service's timed ticks for that span.
        ShadowLooper.idleMainLooper(seconds, SECONDS)
        val before = state()
        // The service registers for GPS updates asynchronously, and a fix simulated before that
        // would be lost.
        awaitMain { locations.getLocationRequests(LocationManager.GPS_PROVIDER).isNotEmpty() }
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            // Metres north are turned into degrees of latitude by dividing by 111195. Longitude
            // stays fixed, so every fix lies on one north-south line.
            latitude = 30.25 + northM / 111_195.0
            longitude = 120.15
            this.accuracy = accuracy
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        // The wait ends when the service shows a new position or a new accuracy, so a dropped fix
        // counts as handled if one of them changes. A fix matching the last one in both would time
        // out.
        awaitMain { state().let { it.lastLat != before.lastLat || it.gpsAccuracy != before.gpsAccuracy } }
    }
}
