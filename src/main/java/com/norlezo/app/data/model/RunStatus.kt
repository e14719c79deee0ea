package com.norlezo.app.data.model

/**
 * 跑步状态
 */
enum class RunStatus {
    /**
     * Declaration order fixes each ordinal, so reordering constants shifts them.
     */
    IDLE,        // 空闲
    RUNNING,     // 跑步中
    PAUSED,      // 暂停
    FINISHED     // 结束
}
