package com.norlezo.app.util

import kotlin.math.abs

/**
 * Decides when a home fix moves the camera, per location request.
 */
class HomeLocationPolicy {

    // Accuracy of the fix the camera was last centred on in this request; null before the first.
    private var centeredAccuracy: Float? = null
    private var userMovedMap = false

    fun beginRequest() {
        centeredAccuracy = null
        userMovedMap = false
    }

    /**
     * The user's own view wins over later fixes until the next request.
     */
    fun onMapGesture() {
        userMovedMap = true
    }

    fun shouldCenter(accuracy: Float): Boolean {
        if (userMovedMap) return false
        val last = centeredAccuracy
        // Re-centring on an equal or coarser fix would only make the camera jump about.
        if (last != null && accuracy >= last) return false
        centeredAccuracy = accuracy
        return true
    }

    companion object {
        /**
         * Fixes arrive every 2 s; one this old no longer shows where the user is.
         */
        private const val FRESH_FIX_MAX_AGE_MS = 30_000L

        // Device and fix clocks can drift either way.
        fun isFreshFix(fixTime: Long, now: Long): Boolean = abs(now - fixTime) <= FRESH_FIX_MAX_AGE_MS
    }
}
