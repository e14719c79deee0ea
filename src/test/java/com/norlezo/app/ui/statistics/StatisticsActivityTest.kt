/*
 * Seeds three records spread across years, activity types and sources, then opens
 * StatisticsActivity. It checks the totals, the year choices, the trend title, and the
 * distribution and breakdown texts as the year and month spinners narrow the filter. Each step
 * waits on tvTotalCount, because the figures are recomputed asynchronously after a spinner change.
 */
package com.norlezo.app.ui.statistics

import android.content.Intent
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.norlezo.app.R
import com.norlezo.app.awaitMain
import com.norlezo.app.data.model.RunRecord
import com.norlezo.app.data.repository.RunRepository
import com.norlezo.app.resetDatabase
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StatisticsActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = resetDatabase()

    private fun run(year: Int, meters: Double, type: String, source: String): RunRecord {
        // clear() zeroes every field first, so the start is exactly 07:00:00.000 on 10 May; each
        // run lasts 1800 s.
        val start = Calendar.getInstance().apply { clear(); set(year, Calendar.MAY, 10, 7, 0) }.timeInMillis
        return RunRecord(startTime = start, endTime = start + 1_800_000L, distanceMeters = meters, durationSeconds = 1800,
            isCompleted = true, activityType = type, sourceApp = source)
    }

    @Test
    fun totalsTrendAndDistributionFollowFilters() {
        runBlocking {
            RunRepository(app).insertAll(listOf(
                run(2023, 5000.0, "跑步", RunRecord.SOURCE_NORLEZO),
                run(2024, 10000.0, "骑行", "OtherApp"),
                // Below 100 m: left out of the figures and of the year choices.
                run(2022, 50.0, "步行", RunRecord.SOURCE_NORLEZO),
            ))
        }
        val activity = Robolectric.buildActivity(StatisticsActivity::class.java,
            Intent(app, StatisticsActivity::class.java)).setup().get()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        val year = activity.findViewById<Spinner>(R.id.spinnerYear)
        awaitMain { text(R.id.tvTotalCount) == "2" }

        // The first item is the header, and the years follow newest first. 2022 is absent because
        // its only run is under 100 m.
        assertEquals(listOf("年份", "2024", "2023"), (0 until year.count).map { year.getItemAtPosition(it) })
        assertEquals("15.00", text(R.id.tvTotalDistance))
        assertEquals("年度里程", text(R.id.tvTrendTitle))
        // Sorted by distance, with shares of the 15 km total: 10/15 = 66.7% and 5/15 = 33.3%.
        assertEquals("骑行    1次    10.00 km    66.7%\n跑步    1次    5.00 km    33.3%", text(R.id.tvActivityDistribution))

        // Position 1 is 2024, the newest year. It narrows everything to the 10 km ride and
        // switches the trend to months.
        year.setSelection(1)
        awaitMain { text(R.id.tvTotalCount) == "1" }
        assertEquals("10.00", text(R.id.tvTotalDistance))
        assertEquals("月度里程", text(R.id.tvTrendTitle))
        assertEquals("骑行    1次    10.00 km    100.0%", text(R.id.tvActivityDistribution))
        assertEquals("OtherApp    1次    10.00 km    100.0%", text(R.id.tvSourceDistribution))
        // The breakdown lists the run's month, with its 1800 s shown as 0小时30分.
        assertEquals("5月    1次    10.00 km    0小时30分", text(R.id.tvPeriodBreakdown))

        // A month with no runs: daily trend and the empty texts.
        activity.findViewById<Spinner>(R.id.spinnerMonth).setSelection(6)
        // 2024 stays selected, so the month narrows within that year and nothing is left.
        awaitMain { text(R.id.tvTotalCount) == "0" }
        assertEquals("每日里程", text(R.id.tvTrendTitle))
        assertEquals("当前筛选没有记录", text(R.id.tvPeriodBreakdown))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvEmpty).visibility)
    }
}
