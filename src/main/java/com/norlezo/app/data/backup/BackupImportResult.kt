package com.norlezo.app.data.backup

/**
 * 导入完成后的摘要：新增的记录数与跳过的重复记录数。
 */
data class BackupImportResult(
    val insertedRecords: Int,
    val skippedDuplicates: Int
)
