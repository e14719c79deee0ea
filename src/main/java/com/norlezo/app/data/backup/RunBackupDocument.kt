package com.norlezo.app.data.backup

import com.norlezo.app.data.model.RunRecord

/**
 * 备份文件根对象。
 *
 * - 文件自身的格式标识与格式版本；
 * - 导出时的应用版本和时间；
 * - `records` 数组中的真实记录。
 */
data class RunBackupDocument(
    val format: String = RunBackupCodec.FORMAT,
    val formatVersion: Int = RunBackupCodec.CURRENT_VERSION,
    val appVersion: String,
    val exportedAt: Long,
    val records: List<RunRecord>
)
