package com.norlezo.app.util

class TrackContinuity {
    private var lastReliableFixMs: Long? = null

    fun reset() {
        lastReliableFixMs = null
    }

    /**
     * Returns true when the new reliable fix follows a gap longer than
     * [MAX_GAP_MS] since the previous reliable fix, so the caller may start a
     * new visual track segment. Only the stored fix time is updated.
     *
     * Non-increasing values of [fixElapsedMs] are ignored and return false.
     */
    fun onReliableFix(fixElapsedMs: Long): Boolean {
        val previous = lastReliableFixMs
        // Stale or duplicate fixes keep the stored time, so they cannot shorten the next gap.
        if (previous != null && fixElapsedMs <= previous) return false
        lastReliableFixMs = fixElapsedMs
        // The first fix after reset returns false, and so does a gap of exactly 20 s.
        return previous != null && fixElapsedMs - previous > MAX_GAP_MS
    }

    companion object {
        const val MAX_GAP_MS = 20_000L
    }
}
