/*
 * Defines Room data access for the run_records table. Writes replace on a primary-key conflict,
 * and most reads keep only completed rows (isCompleted = 1). A separate pair of queries fetches or
 * deletes rows that are not completed. Lists of completed runs come newest first by startTime,
 * either as LiveData that re-emits when the table changes or as one-shot suspend results. The
 * aggregate queries return nullable types because SQL MAX, MIN and SUM yield NULL when no row
 * matches.
 */
package com.norlezo.app.data.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.norlezo.app.data.model.RunRecord
import com.norlezo.app.data.model.RunRecordSummary

/**
 * Room generates the implementation at build time, so each query string is checked against the
 * run_records schema.
 */
@Dao
interface RunRecordDao {

    /**
     * With REPLACE, a record whose id already exists is deleted and inserted again rather than
     * failing. The returned Long is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(record: RunRecord): Long

    /**
     * The returned ids follow the order of the input list, so an empty list inserts nothing and
     * returns an empty list.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(records: List<RunRecord>): List<Long>

    @Update
    suspend fun update(record: RunRecord)

    @Delete
    suspend fun delete(record: RunRecord)

    @Query("SELECT * FROM run_records WHERE isCompleted = 1 ORDER BY startTime DESC")
    fun getAllCompleted(): LiveData<List<RunRecord>>

    /**
     * Same query as getAllCompleted, but Room maps only the columns that match RunRecordSummary's
     * fields, giving a lighter list for display.
     */
    @Query("SELECT * FROM run_records WHERE isCompleted = 1 ORDER BY startTime DESC")
    fun getAllCompletedSummaries(): LiveData<List<RunRecordSummary>>

    @Query("SELECT * FROM run_records WHERE isCompleted = 1 ORDER BY startTime DESC")
    suspend fun getAllCompletedSync(): List<RunRecord>

    /**
     * No ORDER BY, so callers must not rely on the order of the ids.
     */
    @Query("SELECT id FROM run_records WHERE isCompleted = 1")
    suspend fun getAllCompletedIds(): List<Long>

    /**
     * Room maps these five selected columns by name onto BackupSourceIdentity, so the column names
     * must match its fields.
     */
    @Query(
        "SELECT sourceApp, sourceRecordId, startTime, distanceMeters, avgPaceSecPerKm " +
            "FROM run_records WHERE isCompleted = 1"
    )
    suspend fun getCompletedSourceIdentities(): List<BackupSourceIdentity>

    /**
     * 返回“缺少任一源端标识字段”的已完成记录。
     *
     * A NULL in either column does not match = '', so only empty strings are returned.
     */
    @Query(
        "SELECT * FROM run_records " +
            "WHERE isCompleted = 1 " +
            "AND (sourceApp = '' OR sourceRecordId = '')"
    )
    suspend fun getCompletedWithoutSourceIdentity(): List<RunRecord>

    /**
     * Returns null when no row has this id, whether or not the run is completed.
     */
    @Query("SELECT * FROM run_records WHERE id = :id")
    suspend fun getById(id: Long): RunRecord?

    /**
     * 查询未完成的记录，最多返回 1 条
     */
    @Query("SELECT * FROM run_records WHERE isCompleted = 0 LIMIT 1")
    suspend fun getIncomplete(): RunRecord?

    @Query("DELETE FROM run_records WHERE isCompleted = 0")
    suspend fun deleteIncomplete()

    // ===== 个人纪录查询 =====

    /**
     * 历史最长单次跑步距离（米）
     * @return 最远距离，无记录时返回 null
     */
    @Query("SELECT MAX(distanceMeters) FROM run_records WHERE isCompleted = 1")
    suspend fun getBestDistance(): Double?

    /**
     * 历史最快平均配速（秒/公里），数值越小越快
     * @return 最佳配速，无记录时返回 null
     */
    @Query("SELECT MIN(avgPaceSecPerKm) FROM run_records WHERE isCompleted = 1 AND avgPaceSecPerKm > 0")
    suspend fun getBestPace(): Int?

    /**
     * 历史最长跑步时长（秒）
     * @return 最长时长，无记录时返回 null
     */
    @Query("SELECT MAX(durationSeconds) FROM run_records WHERE isCompleted = 1")
    suspend fun getBestDuration(): Long?

    /**
     * 累计跑步总距离（米）
     * @return 总距离，无记录时返回 null
     */
    @Query("SELECT SUM(distanceMeters) FROM run_records WHERE isCompleted = 1")
    suspend fun getTotalDistance(): Double?

    /**
     * 累计跑步次数
     * @return 总次数
     */
    @Query("SELECT COUNT(*) FROM run_records WHERE isCompleted = 1")
    suspend fun getTotalRuns(): Int?

    // ===== 统计查询 =====

    /**
     * 指定时间范围内的总距离（米）
     * @param from 起始时间戳
     * @param to 结束时间戳
     */
    @Query("SELECT SUM(distanceMeters) FROM run_records WHERE isCompleted = 1 AND startTime BETWEEN :from AND :to")
    suspend fun getPeriodDistance(from: Long, to: Long): Double?

    /**
     * 指定时间范围内的跑步次数
     * @param from 起始时间戳
     * @param to 结束时间戳
     */
    @Query("SELECT COUNT(*) FROM run_records WHERE isCompleted = 1 AND startTime BETWEEN :from AND :to")
    suspend fun getPeriodRuns(from: Long, to: Long): Int?

    /**
     * 最近完成的一条记录
     */
    @Query("SELECT * FROM run_records WHERE isCompleted = 1 ORDER BY startTime DESC LIMIT 1")
    suspend fun getLatestCompleted(): RunRecord?
}
