package com.norlezo.app.data.db

/**
 * 记录的来源标识：sourceApp + sourceRecordId 组合。
 */
data class BackupSourceIdentity(
    val sourceApp: String,
    val sourceRecordId: String
)
