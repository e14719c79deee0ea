package com.norlezo.app.data.repository

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.room.withTransaction
import com.norlezo.app.data.backup.BackupImportResult
import com.norlezo.app.data.backup.RunBackupCodec
import com.norlezo.app.data.db.NorleZoDatabase
import com.norlezo.app.data.model.RunRecord
import com.norlezo.app.data.model.RunRecordSummary
import java.io.Reader

/**
 * 运动记录仓库 — 封装数据访问
 */
class RunRepository(context: Context) {

    private val database = NorleZoDatabase.getInstance(context)
    private val dao = database.runRecordDao()

    val allCompletedRuns: LiveData<List<RunRecord>> = dao.getAllCompleted()

    suspend fun insert(record: RunRecord): Long = dao.insert(record)

    suspend fun insertAll(records: List<RunRecord>): List<Long> = dao.insertAll(records)

    suspend fun update(record: RunRecord) {
        dao.update(record)
    }

    suspend fun delete(record: RunRecord) {
        dao.delete(record)
    }

    suspend fun getById(id: Long): RunRecord? = dao.getById(id)

    suspend fun getLatestCompleted(): RunRecord? = dao.getLatestCompleted()

    suspend fun getIncompleteRun(): RunRecord? = dao.getIncomplete()

    suspend fun deleteIncompleteRuns() {
        dao.deleteIncomplete()
    }

    suspend fun getTotalDistance() = dao.getTotalDistance()

    suspend fun getTotalRuns() = dao.getTotalRuns()

    suspend fun allCompleted(): List<RunRecord> = dao.getAllCompletedSync()

    suspend fun allCompletedIds(): List<Long> = dao.getAllCompletedIds()

    /**
     * Calls the DAO on every invocation, unlike allCompletedRuns, which is fetched once at
     * construction.
     */
    fun allCompletedLive(): LiveData<List<RunRecord>> = dao.getAllCompleted()

    fun allCompletedSummariesLive(): LiveData<List<RunRecordSummary>> =
        dao.getAllCompletedSummaries()

    /**
     * The DAO returns null when no run matches, which becomes 0 here.
     */
    suspend fun getBestDistance(): Double = dao.getBestDistance() ?: 0.0

    suspend fun getBestPace(): Int = dao.getBestPace() ?: 0

    suspend fun getBestDuration(): Long = dao.getBestDuration() ?: 0L

    suspend fun getPeriodDistance(from: Long, to: Long) = dao.getPeriodDistance(from, to)

    suspend fun getPeriodRuns(from: Long, to: Long) = dao.getPeriodRuns(from, to)

    /**
     * Imports backup records in one transaction, skipping records whose
     * deduplication key matches an existing completed run or an earlier backup entry.
     */
    suspend fun importBackup(reader: Reader): BackupImportResult {
        // The key set is built and the inserts run in one transaction, so if decoding throws
        // partway through, the inserts made so far are rolled back.
        return database.withTransaction {
            val seen = linkedSetOf<String>()
            // Completed runs that have a source identity are keyed as "source:app:recordId". This
            // string is compared against the keys from RunBackupCodec.deduplicationKey.
            dao.getCompletedSourceIdentities().forEach { identity ->
                seen.add("source:${identity.sourceApp}:${identity.sourceRecordId}")
            }
            dao.getCompletedWithoutSourceIdentity().forEach { record ->
                seen.add(RunBackupCodec.deduplicationKey(record))
            }
            var imported = 0
            var duplicates = 0
            RunBackupCodec.decode(reader) { record ->
                val key = RunBackupCodec.deduplicationKey(record)
                // add returns false when the key is already present. A second entry with the same
                // key in one backup therefore counts as a duplicate too.
                if (!seen.add(key)) {
                    duplicates += 1
                } else {
                    dao.insert(record)
                    imported += 1
                }
            }
            BackupImportResult(imported, duplicates)
        }
    }
}
