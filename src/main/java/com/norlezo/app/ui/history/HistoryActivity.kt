/*
 * Shows stored run summaries in a list with year, month, activity-type and source filters, a
 * statistics summary of the filtered set, and menu actions for JSON backup export, backup import
 * and a statistics screen. Everything is driven by the view model's allRuns LiveData. Each
 * emission replaces allRecords, rebuilds the year, type and source spinner choices while keeping
 * earlier selections where possible, and then reapplies the filters. Reapplying the filters
 * updates the adapter, the empty view and both statistics lines. Export and import run on the IO
 * dispatcher with their own RunRepository, wrap either the value or an error text in
 * FileOperationResult, and report it in a Toast on the main thread.
 */
package com.norlezo.app.ui.history

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.norlezo.app.R
import com.norlezo.app.data.backup.BackupImportResult
import com.norlezo.app.data.backup.RunBackupCodec
import com.norlezo.app.data.model.RunRecordSummary
import com.norlezo.app.data.repository.RunRepository
import com.norlezo.app.databinding.ActivityHistoryBinding
import com.norlezo.app.ui.detail.DetailActivity
import com.norlezo.app.ui.statistics.StatisticsActivity
import com.norlezo.app.util.RunCalculator
import com.norlezo.app.util.RunRecordPolicy
import com.norlezo.app.util.RunStatistics
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HistoryActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "HistoryActivity"
    }

    private lateinit var binding: ActivityHistoryBinding
    private lateinit var viewModel: HistoryViewModel
    private lateinit var adapter: HistoryAdapter
    /**
     * Latest full list from allRuns. Filtering always starts from this list, never from what the
     * adapter currently shows.
     */
    private var allRecords: List<RunRecordSummary> = emptyList()
    /**
     * Each option list keeps a header entry at index 0 that means "no filter". applyFilters
     * compares against these exact strings, so the two places must stay in sync.
     */
    private var yearOptions = listOf("年份")
    private var activityOptions = listOf("类型")
    private var sourceOptions = listOf("来源")
    /**
     * Set only while rebuildFilterOptions swaps spinner adapters, so the shared listener skips
     * applyFilters for selections made there. The observer calls applyFilters itself right after
     * the rebuild.
     */
    private var updatingFilters = false

    /**
     * Receives a null URI when the user cancels the file picker, and in that case nothing is
     * written.
     */
    private val exportLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.CreateDocument("application/json")
    ) { uri ->
        uri?.let { exportToUri(it) }
    }

    /**
     * Accepts JSON or plain-text documents. A cancelled picker gives null and the import is
     * skipped.
     */
    private val importLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        uri?.let { importFromUri(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "运动记录"

        val repo = RunRepository(this)
        val factory = HistoryViewModel.Factory(repo)
        viewModel = ViewModelProvider(this, factory)[HistoryViewModel::class.java]

        // Row taps open the detail screen for that record's id.
        adapter = HistoryAdapter { record ->
            startActivity(DetailActivity.newIntent(this, record.id))
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        // Runs before the observer is attached, so the listeners and the header-only spinners
        // exist before the first data arrives.
        setupFilters()

        viewModel.allRuns.observe(this) { runs ->
            allRecords = runs
            rebuildFilterOptions(runs)
            applyFilters()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_history, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> { finish(); true }
            R.id.action_export -> {
                // The suggested file name carries the current epoch milliseconds, so repeated
                // exports propose different names.
                exportLauncher.launch("norlezo_full_backup_${System.currentTimeMillis()}.json")
                true
            }
            R.id.action_import -> {
                importLauncher.launch(arrayOf("application/json", "text/plain"))
                true
            }
            R.id.action_statistics -> {
                startActivity(Intent(this, StatisticsActivity::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Only the completed ids are loaded up front. Each record is then fetched with getById and
     * handed to the encoder's sink, and an id whose lookup returns null is silently skipped. The
     * count shown to the user is whatever encodeTo returns, and the writer is closed by use even
     * when encoding throws.
     */
    private fun exportToUri(uri: Uri) {
        lifecycleScope.launch(Dispatchers.IO) {
            val result = try {
                val repository = RunRepository(this@HistoryActivity)
                // Records are loaded one by one and handed to the writer.
                val ids = repository.allCompletedIds()
                val output = contentResolver.openOutputStream(uri)
                    ?: throw IllegalStateException("无法写入所选文件")
                val count = output.bufferedWriter().use { writer ->
                    RunBackupCodec.encodeTo(
                        writer,
                        packageManager.getPackageInfo(packageName, 0).versionName ?: "unknown",
                        System.currentTimeMillis(),
                    ) { sink ->
                        ids.forEach { id ->
                            repository.getById(id)?.let { sink(it) }
                        }
                    }
                }
                FileOperationResult(value = count)
            } catch (exception: Throwable) {
                // Cancellation is passed on; any other failure becomes an error message.
                if (exception is CancellationException) throw exception
                Log.e(TAG, "Full backup export failed", exception)
                FileOperationResult<Int>(error = operationErrorMessage(exception, "导出失败"))
            }
            // Toasts must be shown on the main thread. If the result carries neither a value nor
            // an error, the message is empty.
            withContext(Dispatchers.Main) {
                val message = result.value?.let { "导出成功（${it}条记录）" } ?: result.error ?: ""
                Toast.makeText(this@HistoryActivity, message, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun importFromUri(uri: Uri) {
        // The short notice appears immediately on the main thread, before any file work starts.
        Toast.makeText(this, "正在恢复，请稍候…", Toast.LENGTH_SHORT).show()
        lifecycleScope.launch(Dispatchers.IO) {
            val result = try {
                val repository = RunRepository(this@HistoryActivity)
                // A null stream from the content resolver falls through to the elvis branch and
                // becomes an IllegalStateException with a readable message.
                val imported = contentResolver.openInputStream(uri)?.bufferedReader()?.use { reader ->
                    repository.importBackup(reader)
                } ?: throw IllegalStateException("无法读取所选文件")
                FileOperationResult(value = imported)
            } catch (exception: Throwable) {
                // Cancellation is passed on; any other failure becomes an error message.
                if (exception is CancellationException) throw exception
                Log.e(TAG, "Full backup import failed", exception)
                FileOperationResult<BackupImportResult>(error = operationErrorMessage(exception, "恢复失败"))
            }
            withContext(Dispatchers.Main) {
                val message = result.value?.let {
                    "恢复完成：新增${it.insertedRecords}条，跳过重复${it.skippedDuplicates}条"
                } ?: result.error ?: ""
                Toast.makeText(this@HistoryActivity, message, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * OutOfMemoryError gets a fixed text before any cause walking. Otherwise the message comes
     * from the deepest cause. For example, a RuntimeException wrapping an IllegalStateException
     * with message " disk full " yields the fallback, a full-width colon, and "disk full". A blank
     * root message yields the fallback alone.
     */
    private fun operationErrorMessage(error: Throwable, fallback: String): String {
        if (error is OutOfMemoryError) return "$fallback：设备可用内存不足"
        var cause = error
        // The identity check stops the walk on a throwable that names itself as its own cause.
        while (cause.cause != null && cause.cause !== cause) {
            // Walk down to the root cause.
            cause = cause.cause!!
        }
        val detail = cause.message?.trim().orEmpty()
        return if (detail.isBlank()) fallback else "$fallback：$detail"
    }

    private fun setupFilters() {
        // The month list is fixed: position 0 is the header and positions 1 to 12 equal the month
        // numbers. applyFilters relies on this by reading selectedItemPosition.
        val months = listOf("月份") + (1..12).map { "${it}月" }
        binding.spinnerMonth.adapter = spinnerAdapter(months)
        val selectionListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (!updatingFilters) applyFilters()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
        binding.spinnerYear.onItemSelectedListener = selectionListener
        binding.spinnerMonth.onItemSelectedListener = selectionListener
        binding.spinnerActivity.onItemSelectedListener = selectionListener
        binding.spinnerSource.onItemSelectedListener = selectionListener
        // The initial lists hold only their header, and a null selection resolves to index 0.
        setSpinnerValues(binding.spinnerYear, yearOptions, null)
        setSpinnerValues(binding.spinnerActivity, activityOptions, null)
        setSpinnerValues(binding.spinnerSource, sourceOptions, null)
    }

    private fun rebuildFilterOptions(records: List<RunRecordSummary>) {
        // Selections are captured as text so they can be found by value in the new lists after the
        // adapters are replaced.
        val previousYear = binding.spinnerYear.selectedItem?.toString()
        val previousActivity = binding.spinnerActivity.selectedItem?.toString()
        val previousSource = binding.spinnerSource.selectedItem?.toString()
        val calendar = Calendar.getInstance()
        // A single Calendar in the default time zone is reused for every record. For example,
        // start years 2023, 2024 and 2024 give the choices 2024 then 2023.
        val years = records.map {
            calendar.timeInMillis = it.startTime
            calendar.get(Calendar.YEAR).toString()
        }.distinct().sortedDescending()
        val activities = records.map { it.activityType }.filter { it.isNotBlank() }.distinct().sorted()
        val sources = records.map { it.sourceApp }.filter { it.isNotBlank() }.distinct().sorted()
        val newYearOptions = listOf("年份") + years
        val newActivityOptions = listOf("类型") + activities
        val newSourceOptions = listOf("来源") + sources
        // Returns early when nothing changed, so the adapters are not replaced and the current
        // selections stay untouched.
        if (newYearOptions == yearOptions && newActivityOptions == activityOptions && newSourceOptions == sourceOptions) return
        yearOptions = newYearOptions
        activityOptions = newActivityOptions
        sourceOptions = newSourceOptions
        updatingFilters = true
        setSpinnerValues(binding.spinnerYear, yearOptions, previousYear)
        setSpinnerValues(binding.spinnerActivity, activityOptions, previousActivity)
        setSpinnerValues(binding.spinnerSource, sourceOptions, previousSource)
        updatingFilters = false
    }

    private fun setSpinnerValues(spinner: Spinner, values: List<String>, selected: String?) {
        spinner.adapter = spinnerAdapter(values)
        // A previous value that no longer exists gives indexOf -1, which maps to 0, the header.
        // That filter is effectively cleared.
        val index = values.indexOf(selected).takeIf { it >= 0 } ?: 0
        spinner.setSelection(index)
    }

    private fun spinnerAdapter(values: List<String>) = ArrayAdapter(this, R.layout.item_filter_spinner, values).apply {
        setDropDownViewResource(R.layout.item_filter_spinner_dropdown)
    }

    private fun applyFilters() {
        val year = binding.spinnerYear.selectedItem?.toString()
        // Month is read by position rather than text, matching the fixed layout built in
        // setupFilters.
        val month = binding.spinnerMonth.selectedItemPosition
        val activity = binding.spinnerActivity.selectedItem?.toString()
        val source = binding.spinnerSource.selectedItem?.toString()
        val calendar = Calendar.getInstance()
        // Each condition passes when its spinner is null or on its header entry. Calendar.MONTH is
        // zero-based, hence the +1.
        val filtered = allRecords.filter { record ->
            calendar.timeInMillis = record.startTime
            (year == null || year == "年份" || calendar.get(Calendar.YEAR).toString() == year) &&
                (month <= 0 || calendar.get(Calendar.MONTH) + 1 == month) &&
                (activity == null || activity == "类型" || record.activityType == activity) &&
                (source == null || source == "来源" || record.sourceApp == source)
        }
        adapter.submitList(filtered)
        binding.tvEmpty.visibility = if (filtered.isEmpty()) View.VISIBLE else View.GONE
        renderStatistics(filtered)
    }

    private fun renderStatistics(records: List<RunRecordSummary>) {
        // The list shows every filtered record, but the statistics count only records that
        // RunRecordPolicy accepts.
        val validRunningRecords = records.filter { RunRecordPolicy.isValidForStatistics(it) }
        val stats = RunStatistics.calculate(validRunningRecords)
        binding.tvStatsPrimary.text = String.format(
            Locale.getDefault(),
            "%d 次 · %.2f km · %s",
            stats.count,
            stats.totalDistanceMeters / 1000,
            formatTotalDuration(stats.totalDurationSeconds)
        )

        // Optional totals that are null are dropped. If all three are null, a single placeholder
        // entry is shown instead.
        val secondaryParts = listOfNotNull(
            stats.totalCaloriesKcal?.let { String.format(Locale.getDefault(), "热量 %.0f kcal", it) },
            stats.totalSteps?.let { "步数 $it" },
            stats.totalElevationGainMeters?.let { String.format(Locale.getDefault(), "爬升 %.0f m", it) }
        ).ifEmpty { listOf("扩展统计 --") }

        binding.tvStatsSecondary.text = String.format(
            Locale.getDefault(),
            "平均配速 %s · 平均速度 %.2f km/h · 最长 %.2f km\n最快配速 %s · %s",
            RunCalculator.formatPace(stats.avgPaceSecPerKm),
            stats.avgSpeedKph,
            stats.longestDistanceMeters / 1000,
            RunCalculator.formatPace(stats.fastestPaceSecPerKm),
            secondaryParts.joinToString(" · ")
        )
    }

    /**
     * Seconds are truncated. For example, 3725 s gives 1 hour and 2 minutes, shown with
     * zero-padded minutes, while 59 s shows as 0 minutes with no hour part.
     */
    private fun formatTotalDuration(totalSeconds: Long): String {
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        return if (hours > 0) {
            "${hours}小时${minutes.toString().padStart(2, '0')}分"
        } else {
            "${minutes}分"
        }
    }

    /**
     * The callers here set exactly one of the two fields. The main-thread code checks value first,
     * then error.
     */
    private data class FileOperationResult<T>(
        val value: T? = null,
        val error: String? = null
    )
}
