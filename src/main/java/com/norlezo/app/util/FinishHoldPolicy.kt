package com.norlezo.app.util

object FinishHoldPolicy {

    const val HOLD_MS = 1_600

    /**
     * Bar progress 0..100 for the finish hold; 800 ms gives 50. Values outside the hold are
     * clamped, so a late animator frame cannot overshoot the bar.
     */
    fun progress(elapsedMs: Int): Int = elapsedMs.coerceIn(0, HOLD_MS) * 100 / HOLD_MS
}
