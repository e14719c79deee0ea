/*
 * Builds report data over run summaries: filter narrows records by validity, calendar year and
 * month, activity type and source app. trend then picks daily, monthly or annual buckets for the
 * chosen period. The distribution methods group records by activity or source and give each
 * group's share of distance. Each time-based step reads fields from a Calendar in the device's
 * default time zone, reusing one instance per call by resetting its time for each record.
 */
package com.norlezo.app.util

import com.norlezo.app.data.model.RunRecord
import com.norlezo.app.data.model.RunRecordSummary
import java.util.Calendar

object RunReport {
    /**
     * A null argument means no restriction on that field; month is 1-based, so the 0-based
     * Calendar.MONTH gets one added before comparing.
     */
    fun filter(
        records: List<RunRecordSummary>,
        year: Int?,
        month: Int?,
        activityType: String?,
        sourceApp: String?
    ): List<RunRecordSummary> {
        val calendar = Calendar.getInstance()
        return records
            .filter(RunRecordPolicy::isValidForStatistics)
            .filter { r ->
                calendar.timeInMillis = r.startTime
                (year == null || calendar.get(Calendar.YEAR) == year) &&
                    (month == null || calendar.get(Calendar.MONTH) + 1 == month) &&
                    (activityType == null || r.activityType == activityType) &&
                    (sourceApp == null || r.sourceApp == sourceApp)
            }
    }

    /**
     * A month without a year falls through to the annual view, since only a non-null year selects
     * daily or monthly buckets.
     */
    fun trend(records: List<RunRecordSummary>, selectedYear: Int?, selectedMonth: Int?): List<RunReportBucket> =
        when {
            selectedYear != null && selectedMonth != null -> daily(records, selectedYear, selectedMonth)
            selectedYear != null -> monthly(records, selectedYear)
            else -> annual(records)
        }

    fun annual(records: List<RunRecordSummary>): List<RunReportBucket> {
        if (records.isEmpty()) return emptyList()
        val calendar = Calendar.getInstance()
        val byYear = records.groupBy { r -> calendar.timeInMillis = r.startTime; calendar.get(Calendar.YEAR) }
        val first = byYear.keys.minOrNull() ?: return emptyList()
        val last = byYear.keys.maxOrNull() ?: return emptyList()
        // Spans every year from the earliest to the latest, so years with no records between them
        // still appear as zero buckets.
        return (first..last).map { y -> bucket(y.toString(), byYear[y].orEmpty()) }
    }

    fun monthly(records: List<RunRecordSummary>, year: Int): List<RunReportBucket> {
        val calendar = Calendar.getInstance()
        val byMonth = records
            .filter { r -> calendar.timeInMillis = r.startTime; calendar.get(Calendar.YEAR) == year }
            .groupBy { r -> calendar.timeInMillis = r.startTime; calendar.get(Calendar.MONTH) + 1 }
        // Always yields twelve buckets in calendar order, empty months included.
        return (1..12).map { m -> bucket("${m}月", byMonth[m].orEmpty()) }
    }

    fun daily(records: List<RunRecordSummary>, year: Int, month: Int): List<RunReportBucket> {
        val calendar = Calendar.getInstance()
        val byDay = records
            .filter { r ->
                calendar.timeInMillis = r.startTime
                calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) + 1 == month
            }
            .groupBy { r -> calendar.timeInMillis = r.startTime; calendar.get(Calendar.DAY_OF_MONTH) }
        // clear() drops the current time's fields so getActualMaximum sees only the chosen year
        // and month, giving 28 to 31 buckets, e.g. 29 for February of a leap year.
        val monthCalendar = Calendar.getInstance().apply {
            clear()
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month - 1)
            set(Calendar.DAY_OF_MONTH, 1)
        }
        val maxDay = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        return (1..maxDay).map { d -> bucket("$d", byDay[d].orEmpty()) }
    }

    fun activityDistribution(records: List<RunRecordSummary>): List<RunReportDistribution> =
        distribution(records) { it.activityType.ifBlank { RunRecord.ACTIVITY_UNKNOWN } }

    fun sourceDistribution(records: List<RunRecordSummary>): List<RunReportDistribution> =
        distribution(records) { it.sourceApp.ifBlank { "未知来源" } }

    /**
     * Each ratio is a group's share of total distance, e.g. groups of 6000 m and 4000 m give 0.6
     * and 0.4; with zero total every ratio is 0. Results sort by distance, ties by record count,
     * both descending.
     */
    private fun distribution(records: List<RunRecordSummary>, key: (RunRecordSummary) -> String): List<RunReportDistribution> {
        val total = records.sumOf { it.distanceMeters }
        return records.groupBy(key).map { (label, group) ->
            val distance = group.sumOf { it.distanceMeters }
            RunReportDistribution(
                label = label,
                recordCount = group.size,
                distanceMeters = distance,
                distanceRatio = if (total > 0.0) distance / total else 0.0
            )
        }.sortedWith(compareByDescending<RunReportDistribution> { it.distanceMeters }.thenByDescending { it.recordCount })
    }

    /**
     * Duration prefers the millisecond value and falls back to seconds times 1000 when it is null.
     */
    private fun bucket(label: String, records: List<RunRecordSummary>): RunReportBucket =
        RunReportBucket(
            label = label,
            recordCount = records.size,
            distanceMeters = records.sumOf { it.distanceMeters },
            durationMilliseconds = records.sumOf { it.durationMilliseconds ?: it.durationSeconds * 1000L }
        )
}
