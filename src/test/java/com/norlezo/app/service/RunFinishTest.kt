/*
 * Tests how a run ends through the running screen and RunningService: saving a restored run,
 * discarding a run that is too short, and saving progress on low battery while running. A run that
 * can be saved is made by inserting an incomplete record with distance and track, pointing
 * RunPreferences at it, and opening the screen in resume mode; the service then comes back paused
 * with the stored figures. Each click also hands the screen's service intent to the service, so
 * screen and service advance together while the tests move the paused looper's clock.
 */
package com.norlezo.app.service

import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.amap.api.maps.MapView
import com.norlezo.app.R
import com.norlezo.app.awaitMain
import com.norlezo.app.data.model.RunRecord
import com.norlezo.app.data.model.RunStatus
import com.norlezo.app.data.model.TrackPoint
import com.norlezo.app.data.repository.RunRepository
import com.norlezo.app.resetDatabase
import com.norlezo.app.ui.main.MainActivity
import com.norlezo.app.ui.result.ResultActivity
import com.norlezo.app.util.RunPreferences
import java.util.concurrent.TimeUnit.SECONDS
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * Finish, discard, recovery and low battery without fixes: a saveable run comes from a
 * checkpointed incomplete record, the path of a recovered run.
 */
@RunWith(RobolectricTestRunner::class)
class RunFinishTest {
    /**
     * Three points 0.004 degrees of latitude apart, about 445 m each, stamped 200 s apart; only
     * the first opens a segment. Both the restored service track and the saved record must equal
     * this list.
     */
    private val track = List(3) { TrackPoint(30.25 + it * 0.004, 120.15, it * 200_000L, startsNewSegment = it == 0) }
    /**
     * Set by restoredRun; -1 until then.
     */
    private var recordId = -1L

    // The service's companion state lives per JVM; a restarted process starts without it.
    @Before fun freshProcess() = RunningService.prepareFreshRunUi()

    @After fun tearDown() = resetDatabase()

    /** The home screen's "continue" after the process died mid-run: 1.2 km in 400 s stored. */
    private fun restoredRun(): RunSession {
        val app = RuntimeEnvironment.getApplication()
        recordId = runBlocking {
            RunRepository(app).insert(
                RunRecord(startTime = 1L, distanceMeters = 1200.0, durationSeconds = 400, durationMilliseconds = 400_000, trackPoints = track)
            )
        }
        RunPreferences(app).apply { currentRecordId = recordId; isRunning = true }
        // The wait ends only when the service publishes PAUSED, so the restored run has not been
        // ticking before the test goes on.
        return RunSession(resume = true).also { run -> awaitMain { run.state().status == RunStatus.PAUSED } }
    }

    /** Finish is held on the paused screen. */
    private fun finishDialog(run: RunSession): Dialog {
        // The pause click also delivers the pause intent to the service, so the paused row with
        // the finish button is shown before the long click.
        run.click(R.id.btnPause)
        run.activity.findViewById<View>(R.id.btnFinish).performLongClick()
        // Returns the latest dialog, so callers rely on the long click having opened one.
        return ShadowDialog.getLatestDialog()
    }

    private fun newRun(): Pair<RunSession, RunPreferences> {
        val run = RunSession()
        val prefs = RunPreferences(run.app)
        // Waits until RunPreferences marks the run as running before a test reads its record id.
        awaitMain { prefs.isRunning }
        return run to prefs
    }

    @Test
    fun checkpointedRunIsRestoredPausedAndGoesOn() {
        val run = restoredRun()
        assertEquals(View.VISIBLE, run.activity.findViewById<View>(R.id.rowPaused).visibility)
        // The stored 1200 m shows as 1.20 km.
        assertEquals("1.20", run.text(R.id.tvDistance))
        assertEquals(track, RunningService.trackPoints.snapshot())
        assertTrue(run.activity.findViewById<MapView>(R.id.mapView).map.polylines.isNotEmpty())
        ShadowLooper.idleMainLooper(10, SECONDS)
        // The stored 400 s shows as 06:40, and ten seconds of clock while paused add nothing.
        assertEquals("06:40", run.text(R.id.tvDuration))

        run.click(R.id.btnResume)
        ShadowLooper.idleMainLooper(5, SECONDS)
        run.click(R.id.btnPause)
        // Five running seconds after resume: 400 + 5 = 405 s, shown as 06:45.
        assertEquals("06:45", run.text(R.id.tvDuration))
    }

    @Test
    fun saveStoresTheCompletedRunAndOpensItsResult() {
        val run = restoredRun()
        run.click(R.id.btnResume)
        ShadowLooper.idleMainLooper(5, SECONDS)
        finishDialog(run).findViewById<View>(R.id.btnSave).performClick()
        // Save starts a service intent of its own, and that intent reaches the service only
        // through deliver.
        run.deliver()
        awaitMain { run.activity.isFinishing }

        val record = run.record(recordId)!!
        assertTrue(record.isCompleted)
        assertEquals(1200.0, record.distanceMeters, 0.0)
        assertEquals(405L, record.durationSeconds)
        // 405 s over 1.2 km is 337.5 s/km, stored as 337, which the result screen shows as 5'37".
        assertEquals(337, record.avgPaceSecPerKm)
        assertEquals(track, record.trackPoints)
        // Notification id 2 carries the saved notice; id 1 is the notice shown while recording.
        val done = shadowOf(run.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(2)
        assertEquals("跑步已保存", done.extras.getString(Notification.EXTRA_TITLE))

        val intent = shadowOf(run.activity).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, intent.component!!.className)
        // The result screen is built from the intent the running screen started, so its extras
        // alone must be enough to load the run.
        val result = Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get()
        val texts = listOf(R.id.tvDistance, R.id.tvDuration, R.id.tvPace).map { result.findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("1.20", "06:45", "5'37\""), texts)
        // The track is drawn after an asynchronous load, hence the wait.
        awaitMain { result.findViewById<MapView>(R.id.mapView).map.polylines.isNotEmpty() }
    }

    @Test
    fun tooShortRunOffersOnlyDiscardAndDiscardLeavesNoRecord() {
        val (run, prefs) = newRun()
        val id = prefs.currentRecordId
        // Over a minute, but no distance.
        ShadowLooper.idleMainLooper(70, SECONDS)
        // After 70 s without a fix the run has time but 0 m, which is not enough to save.
        val dialog = finishDialog(run)
        val buttons = listOf(R.id.btnSave, R.id.btnDiscard, R.id.btnCancel).map { dialog.findViewById<View>(it).visibility }
        // Only save is hidden; discard and cancel stay.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE), buttons)

        dialog.findViewById<View>(R.id.btnDiscard).performClick()
        run.deliver()
        assertEquals(MainActivity::class.java.name, shadowOf(run.activity).nextStartedActivity.component!!.className)
        // The service stops itself after the discard, which here is the last thing to finish.
        awaitMain { shadowOf(run.service.get()).isStoppedBySelf }
        assertNull(run.record(id))
        assertFalse(prefs.isRunning)
        // -1 is what currentRecordId reads when no run is current.
        assertEquals(-1L, prefs.currentRecordId)
    }

    @Test
    fun batteryLowSavesProgressAndTheRunGoesOn() {
        val (run, prefs) = newRun()
        ShadowLooper.idleMainLooper(10, SECONDS)
        run.app.sendBroadcast(Intent(Intent.ACTION_BATTERY_LOW))
        // The record must already exist at this point, because a null would throw out of the wait
        // instead of retrying. A duration of at least 10 s shows the broadcast saved the ten
        // seconds of clock.
        awaitMain { run.record(prefs.currentRecordId)!!.durationSeconds >= 10 }
        assertEquals(RunStatus.RUNNING, run.state().status)
    }
}
