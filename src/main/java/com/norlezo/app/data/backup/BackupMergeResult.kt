package com.norlezo.app.data.backup

import com.norlezo.app.data.model.RunRecord

/**
 * 导入前的去重结果：待插入的记录与跳过的重复记录数。
 */
data class BackupMergeResult(
    val recordsToInsert: List<RunRecord>,
    val skippedDuplicates: Int
)
