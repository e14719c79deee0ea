/*
 * Displays a filterable report of completed run records. Each emission of the completed-summaries
 * LiveData replaces `records`, rebuilds the year, activity and source spinner options from records
 * that pass `RunRecordPolicy.isValidForStatistics`, and then re-renders. A single selection
 * listener re-renders on any spinner change unless `updatingFilters` is set while options are
 * being rebuilt. `renderReport` turns the four spinner selections into nullable filters, where
 * null means all. It passes them through `RunReport` and `RunStatistics`, then fills the text
 * views and the bar chart.
 */
package com.norlezo.app.ui.statistics

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import com.norlezo.app.R
import com.norlezo.app.data.model.RunRecordSummary
import com.norlezo.app.data.repository.RunRepository
import com.norlezo.app.databinding.ActivityStatisticsBinding
import com.norlezo.app.util.RunCalculator
import com.norlezo.app.util.RunRecordPolicy
import com.norlezo.app.util.RunReport
import com.norlezo.app.util.RunReportDistribution
import com.norlezo.app.util.RunStatistics
import java.util.Calendar
import java.util.Locale

class StatisticsActivity : AppCompatActivity() {
    private lateinit var binding: ActivityStatisticsBinding
    /**
     * Holds the full emitted list, not only records valid for statistics. `RunReport.filter`
     * receives it unchanged.
     */
    private var records: List<RunRecordSummary> = emptyList()
    private var yearOptions: List<String> = listOf(YEAR_ALL)
    private var activityOptions: List<String> = listOf(ACTIVITY_ALL)
    private var sourceOptions: List<String> = listOf(SOURCE_ALL)
    /**
     * Checked by the selection listener so that swapping adapters in `rebuildFilterOptions` does
     * not trigger a render.
     */
    private var updatingFilters = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStatisticsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "统计报表"

        setupFilters()
        // `records` is assigned before the rebuild and the render because `renderReport` reads the
        // field rather than the callback argument.
        RunRepository(this).allCompletedSummariesLive().observe(this) { loadedRecords ->
            records = loadedRecords
            rebuildFilterOptions(loadedRecords)
            renderReport()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun setupFilters() {
        // The month list never changes, so a position equals its month number, for example "3月" at
        // position 3. Position 0 is the "all" entry that `renderReport` maps to null.
        binding.spinnerMonth.adapter = spinnerAdapter(
            listOf(MONTH_ALL) + (1..12).map { month -> "${month}月" }
        )
        val selectionListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                if (!updatingFilters) renderReport()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
        binding.spinnerYear.onItemSelectedListener = selectionListener
        binding.spinnerMonth.onItemSelectedListener = selectionListener
        binding.spinnerActivity.onItemSelectedListener = selectionListener
        binding.spinnerSource.onItemSelectedListener = selectionListener
        // Seeds the spinners with only the "all" label so they show a selection before any data
        // arrives.
        setSpinnerValues(binding.spinnerYear, yearOptions, null)
        setSpinnerValues(binding.spinnerActivity, activityOptions, null)
        setSpinnerValues(binding.spinnerSource, sourceOptions, null)
    }

    private fun rebuildFilterOptions(sourceRecords: List<RunRecordSummary>) {
        // Selected labels are captured before the adapters are replaced, so `setSpinnerValues` can
        // reselect them in the new lists.
        val oldYear = binding.spinnerYear.selectedItem?.toString()
        val oldActivity = binding.spinnerActivity.selectedItem?.toString()
        val oldSource = binding.spinnerSource.selectedItem?.toString()
        // One `Calendar` in the default time zone is reused to extract each record's start year.
        val calendar = Calendar.getInstance()
        val validRecords = sourceRecords.filter(RunRecordPolicy::isValidForStatistics)

        // Years are distinct and newest first. Records from 2022, 2024 and 2024 give ["年份",
        // "2024", "2022"].
        yearOptions = listOf(YEAR_ALL) + validRecords.map { record ->
            calendar.timeInMillis = record.startTime
            calendar.get(Calendar.YEAR).toString()
        }.distinct().sortedDescending()
        // Blank activity types and blank sources are left out of the options.
        activityOptions = listOf(ACTIVITY_ALL) + validRecords
            .map { it.activityType }
            .filter { it.isNotBlank() }
            .distinct()
            .sorted()
        sourceOptions = listOf(SOURCE_ALL) + validRecords
            .map { it.sourceApp }
            .filter { it.isNotBlank() }
            .distinct()
            .sorted()

        updatingFilters = true
        setSpinnerValues(binding.spinnerYear, yearOptions, oldYear)
        setSpinnerValues(binding.spinnerActivity, activityOptions, oldActivity)
        setSpinnerValues(binding.spinnerSource, sourceOptions, oldSource)
        updatingFilters = false
    }

    private fun renderReport() {
        // Returns early if called before the view binding exists.
        if (!::binding.isInitialized) return
        // The "all" label "年份" fails `toIntOrNull`, so it becomes null, meaning every year.
        val selectedYear = binding.spinnerYear.selectedItem?.toString()?.toIntOrNull()
        // Position 0 is the "all" entry and becomes null. Positions 1 to 12 are the month numbers.
        val selectedMonth = binding.spinnerMonth.selectedItemPosition.takeIf { it > 0 }
        // Only the exact sentinel label counts as no filter. Any other label is passed through as
        // a value.
        val selectedActivity = binding.spinnerActivity.selectedItem?.toString()
            ?.takeIf { it != ACTIVITY_ALL }
        val selectedSource = binding.spinnerSource.selectedItem?.toString()
            ?.takeIf { it != SOURCE_ALL }

        val filteredRecords = RunReport.filter(
            records,
            selectedYear,
            selectedMonth,
            selectedActivity,
            selectedSource
        )
        val summary = RunStatistics.calculate(filteredRecords)

        binding.tvPeriod.text = periodLabel(selectedYear, selectedMonth)
        binding.tvTotalDistance.text = formatKm(summary.totalDistanceMeters)
        binding.tvTotalDuration.text = formatDuration(summary.totalDurationMilliseconds)
        binding.tvTotalCount.text = summary.count.toString()
        binding.tvAveragePace.text = RunCalculator.formatPace(summary.avgPaceSecPerKm)
        binding.tvAverageSpeed.text = optionalSpeed(summary.avgSpeedKph)
        // Shows the longest distance with its unit only when it is positive, otherwise "--".
        binding.tvLongestDistance.text = if (summary.longestDistanceMeters > 0.0) {
            "${formatKm(summary.longestDistanceMeters)} km"
        } else "--"
        binding.tvFastestPace.text = RunCalculator.formatPace(summary.fastestPaceSecPerKm)
        // A null total for calories, steps or elevation is shown as "--".
        binding.tvCalories.text = summary.totalCaloriesKcal?.let {
            String.format(Locale.getDefault(), "%.0f kcal", it)
        } ?: "--"
        binding.tvSteps.text = summary.totalSteps?.let {
            String.format(Locale.getDefault(), "%,d", it)
        } ?: "--"
        binding.tvElevation.text = summary.totalElevationGainMeters?.let {
            String.format(Locale.getDefault(), "%.0f m", it)
        } ?: "--"

        val trend = RunReport.trend(filteredRecords, selectedYear, selectedMonth)
        binding.tvTrendTitle.text = trendTitle(selectedYear, selectedMonth)
        binding.barChart.setData(trend)
        binding.tvActivityDistribution.text = distributionText(
            RunReport.activityDistribution(filteredRecords)
        )
        binding.tvSourceDistribution.text = distributionText(
            RunReport.sourceDistribution(filteredRecords)
        )
        // Keeps only periods that have records and reverses the trend order. If every period is
        // empty, the joined string is blank and the placeholder text is shown.
        val breakdown = trend.filter { it.recordCount > 0 }.asReversed().joinToString("\n") { point ->
            "${point.label}    ${point.recordCount}次    ${formatKm(point.distanceMeters)} km    ${formatDuration(point.durationMilliseconds)}"
        }
        binding.tvPeriodBreakdown.text = breakdown.ifBlank { "当前筛选没有记录" }
        binding.tvEmpty.visibility = if (filteredRecords.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun distributionText(items: List<RunReportDistribution>): String {
        // The ratio is a fraction scaled to a percent, so 0.253 becomes "25.3%". An empty list
        // becomes the placeholder text.
        val text = items.joinToString("\n") { item ->
            val ratio = String.format(Locale.getDefault(), "%.1f%%", item.distanceRatio * 100.0)
            "${item.label}    ${item.recordCount}次    ${formatKm(item.distanceMeters)} km    $ratio"
        }
        return text.ifBlank { "当前筛选没有记录" }
    }

    /**
     * The four year/month combinations give, for example, "2024年3月" for 2024 and 3, or "历年3月总计"
     * when only month 3 is chosen.
     */
    private fun periodLabel(year: Int?, month: Int?): String = when {
        year != null && month != null -> "${year}年${month}月"
        year != null -> "${year}年总计"
        month != null -> "历年${month}月总计"
        else -> "全部运动总计"
    }

    /**
     * Follows the same four cases as `periodLabel` and names the granularity of the trend points.
     */
    private fun trendTitle(year: Int?, month: Int?): String = when {
        year != null && month != null -> "每日里程"
        year != null -> "月度里程"
        month != null -> "历年同月里程"
        else -> "年度里程"
    }

    private fun setSpinnerValues(
        spinner: Spinner,
        values: List<String>,
        previous: String?
    ) {
        spinner.adapter = spinnerAdapter(values)
        // Falls back to index 0, the "all" entry, when there was no previous selection or
        // `indexOf` returns -1 because that value is gone.
        val selectedIndex = previous?.let(values::indexOf)?.takeIf { it >= 0 } ?: 0
        spinner.setSelection(selectedIndex)
    }

    private fun spinnerAdapter(values: List<String>): ArrayAdapter<String> {
        return ArrayAdapter(this, R.layout.item_filter_spinner, values).apply {
            setDropDownViewResource(R.layout.item_filter_spinner_dropdown)
        }
    }

    /**
     * Meters become kilometers with two decimals in the default locale, so 12345 becomes "12.35".
     */
    private fun formatKm(meters: Double): String =
        String.format(Locale.getDefault(), "%.2f", meters / 1000.0)

    /**
     * Zero or negative durations return the fixed zero label.
     */
    private fun formatDuration(milliseconds: Long): String {
        if (milliseconds <= 0) return "0小时00分"
        // Integer division drops the leftover seconds. 5,430,000 ms gives 90 minutes, which prints
        // as "1小时30分".
        val totalMinutes = milliseconds / 60_000L
        val hours = totalMinutes / 60L
        val minutes = totalMinutes % 60L
        return "${hours}小时${minutes.toString().padStart(2, '0')}分"
    }

    private fun optionalSpeed(value: Double): String {
        // A zero or negative average speed is shown as "--".
        if (value <= 0.0) return "--"
        return String.format(Locale.getDefault(), "%.2f km/h", value)
    }

    /**
     * Each constant is the first entry of its spinner and the label `renderReport` treats as no
     * filter.
     */
    private companion object {
        const val YEAR_ALL = "年份"
        const val MONTH_ALL = "月份"
        const val ACTIVITY_ALL = "类型"
        const val SOURCE_ALL = "来源"
    }
}
