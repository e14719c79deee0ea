/*
 * Runs the history screen under Robolectric against the app's real database. Each case stores
 * RunRecords through RunRepository, launches HistoryActivity, then reads the list adapter, the
 * totals line, the empty hint and the latest toast. The year and activity filters are driven
 * through their spinners. Export and import go through the menu and the document picker the
 * activity starts; answerPicker answers that picker with a file in the cache directory. Loading is
 * asynchronous, so every check of screen state waits in awaitMain, and resetDatabase runs after
 * each case so rows never carry over.
 */
package com.norlezo.app.ui.history

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norlezo.app.R
import com.norlezo.app.awaitMain
import com.norlezo.app.data.backup.RunBackupCodec
import com.norlezo.app.data.model.RunRecord
import com.norlezo.app.data.repository.RunRepository
import com.norlezo.app.resetDatabase
import com.norlezo.app.ui.detail.DetailActivity
import java.io.File
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HistoryActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so it is built only when a case first stores or reads runs.
     */
    private val repository by lazy { RunRepository(context) }

    @After
    fun tearDown() = resetDatabase()

    @Test
    fun listIsNewestFirstFiltersNarrowItAndARowOpensDetail() {
        // Every run starts at 07:00 on a June day. With the default 15th, this run and ride differ
        // only by year, which puts old last in the newest-first list.
        val old = store(run(2023, 3000.0, 1200))
        // A run under 100 m is listed but left out of the totals.
        val short = store(run(2024, 50.0, 30, day = 20))
        val ride = store(run(2024, 10_000.0, 2400, type = RunRecord.ACTIVITY_CYCLING))
        val newest = store(run(2024, 5000.0, 1800, day = 25))
        // Stored but not completed, so it is neither listed nor counted: the adapter settles at 4
        // rows out of the 5 stored.
        store(run(2024, 4000.0, 1500, day = 28).copy(isCompleted = false))
        val activity = launch()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as HistoryAdapter
        awaitMain { adapter.itemCount == 4 }

        // Newest start first: 25, 20 and 15 June 2024, then 15 June 2023.
        assertEquals(listOf(newest, short, ride, old), adapter.currentList.map { it.id })
        // The totals skip the 50 m run. 3000 + 10000 + 5000 m gives 18.00 km over 3 runs, and 1200
        // + 2400 + 1800 s = 5400 s gives 1小时30分.
        assertTrue(totals(activity), totals(activity).startsWith("3 次 · 18.00 km · 1小时30分"))

        // The measure and layout pass makes the RecyclerView bind rows, so that a view holder
        // exists for position 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        // A row tap hands DetailActivity the stored id under extra_record_id; -1 is only the
        // default for a missing extra.
        assertEquals(newest, detail.getLongExtra("extra_record_id", -1))

        // Only the 2023 run remains, and because the list is not empty the empty hint is hidden.
        select(activity, R.id.spinnerYear, "2023")
        assertEquals(listOf(old), adapter.currentList.map { it.id })
        assertTrue(totals(activity), totals(activity).startsWith("1 次 · 3.00 km"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvEmpty).visibility)

        select(activity, R.id.spinnerYear, "2024")
        // The filters combine: 2024 plus cycling leaves only the 10 km ride.
        select(activity, R.id.spinnerActivity, RunRecord.ACTIVITY_CYCLING)
        assertEquals(listOf(ride), adapter.currentList.map { it.id })
        assertTrue(totals(activity), totals(activity).startsWith("1 次 · 10.00 km"))

        // Back to 2023 with cycling still chosen. The activity filter survives the year change,
        // nothing matches, the totals fall to zero and the empty hint shows.
        select(activity, R.id.spinnerYear, "2023")
        assertEquals(0, adapter.currentList.size)
        assertTrue(totals(activity), totals(activity).startsWith("0 次 · 0.00 km"))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvEmpty).visibility)
    }

    @Test
    fun exportWritesEveryCompletedRunAndToastsTheCount() {
        // Two completed runs in different years plus one unfinished run. The export leaves the
        // unfinished run out, so the toast counts 2.
        val first = run(2024, 5000.0, 1800)
        val second = run(2023, 3000.0, 1200)
        store(first)
        store(second)
        store(run(2024, 4000.0, 1500, day = 28).copy(isCompleted = false))
        val activity = launch()
        val file = File(context.cacheDir, "backup.json")

        answerPicker(activity, R.id.action_export, file)
        awaitMain { ShadowToast.getTextOfLatestToast() == "导出成功（2条记录）" }

        val exported = RunBackupCodec.decode(file.readText())
        // Compared as sets of start times, so the order in which the codec writes them does not
        // matter.
        assertEquals(setOf(first.startTime, second.startTime), exported.map { it.startTime }.toSet())
    }

    @Test
    fun importAddsNewRunsAndSkipsThoseAlreadyStored() {
        val local = run(2024, 5000.0, 1800)
        // Marked with another app's name and record id, which is the key the import matches on
        // even when other fields differ.
        val keep = run(2023, 3000.0, 1200).copy(sourceApp = "OtherApp", sourceRecordId = "k1")
        store(local)
        store(keep)
        val fresh = run(2022, 7000.0, 2500)
        // The local run matches by fingerprint, the other app's run by its source id even though edited,
        // and the second copy of the fresh run by an earlier entry of the same backup.
        val file = backupFile(local, keep.copy(distanceMeters = 3100.0), fresh, fresh)
        val activity = launch()
        val adapter = activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!
        // Waiting for the two stored rows first makes the later count of 3 show that the list
        // refreshed after the import.
        awaitMain { adapter.itemCount == 2 }

        answerPicker(activity, R.id.action_import, file)
        // One record is added (fresh). Three are skipped: local, the edited keep, and the second
        // fresh.
        awaitMain { ShadowToast.getTextOfLatestToast() == "恢复完成：新增1条，跳过重复3条" }

        val stored = runBlocking { repository.allCompleted() }
        // Listed newest start first: 2024, 2023, 2022. The stored keep still has 3000 m, so a
        // duplicate found by source id is skipped rather than written over the stored row.
        assertEquals(listOf(local.startTime, keep.startTime, fresh.startTime), stored.map { it.startTime })
        assertEquals(3000.0, stored[1].distanceMeters, 0.0)
        awaitMain { adapter.itemCount == 3 }
    }

    @Test
    fun importOfAFileThatIsNotABackupLeavesTheStoreAndShowsTheError() {
        store(run(2024, 5000.0, 1800))
        // Its record is decoded before the format is checked, so it must be rolled back.
        val text = RunBackupCodec.encode(listOf(run(2022, 7000.0, 2500)), "1", 1L)
            .replace("\"${RunBackupCodec.FORMAT}\"", "\"other\"")
        val file = File(context.cacheDir, "other.json").apply { writeText(text) }
        // The expected message comes from the codec's own exception, so the toast check holds
        // whatever wording decode uses.
        val reason = runCatching { RunBackupCodec.decode(text) }.exceptionOrNull()!!.message
        val activity = launch()

        answerPicker(activity, R.id.action_import, file)
        awaitMain { ShadowToast.getTextOfLatestToast() == "恢复失败：$reason" }

        // Only the run stored before the import remains; the 7000 m record decoded from the
        // rejected file was not kept.
        assertEquals(listOf(5000.0), runBlocking { repository.allCompleted() }.map { it.distanceMeters })
    }

    /**
     * Builds a completed run starting at 07:00:00.000 local time on the given June day. The end
     * time is start plus the duration. Pace is milliseconds per metre truncated, which equals
     * seconds per km: 1800 s over 5000 m gives 360.
     */
    private fun run(year: Int, meters: Double, seconds: Long, day: Int = 15, type: String = RunRecord.ACTIVITY_RUNNING): RunRecord {
        val start = Calendar.getInstance().apply { set(year, Calendar.JUNE, day, 7, 0, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
        return RunRecord(
            startTime = start, endTime = start + seconds * 1000, distanceMeters = meters, durationSeconds = seconds,
            avgPaceSecPerKm = (seconds * 1000 / meters).toInt(), isCompleted = true, activityType = type,
        )
    }

    /**
     * Returns the id the repository assigns, which the list and detail checks compare against.
     */
    private fun store(record: RunRecord): Long = runBlocking { repository.insert(record) }

    /**
     * Always writes in.json in the cache directory, replacing any earlier copy.
     */
    private fun backupFile(vararg records: RunRecord) = File(context.cacheDir, "in.json").apply {
        writeText(RunBackupCodec.encode(records.toList(), "1", 1L))
    }

    private fun launch(): HistoryActivity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()

    private fun totals(activity: Activity) = activity.findViewById<TextView>(R.id.tvStatsPrimary).text.toString()

    /**
     * Picks the position whose item equals value. first throws if no item matches, so a missing
     * year or type fails the case at once.
     */
    private fun select(activity: Activity, spinnerId: Int, value: String) {
        val spinner = activity.findViewById<Spinner>(spinnerId)
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == value })
        awaitMain { true }
    }

    /** Picks the menu item, then answers the document picker it opened as the system would. */
    private fun answerPicker(activity: Activity, itemId: Int, file: File) {
        shadowOf(activity).clickMenuItem(itemId)
        // receiveResult hands the picker's intent back with RESULT_OK and the file URI, which the
        // activity then reads from or writes to.
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }
}
