/*
 * Pins the limits of LocationFixPolicy and HomeLocationPolicy with fixed times and values, so each
 * pair of asserts sits on either side of a boundary.
 */
package com.norlezo.app.util

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeLocationRulesTest {
    @Test
    fun fixValidityAndFreshness() {
        assertTrue(LocationFixPolicy.isValidFix(0, 39.9, 116.4, 10f))
        // Only a first argument of 0 is accepted; 4 fails with the same position and accuracy.
        assertFalse(LocationFixPolicy.isValidFix(4, 39.9, 116.4, 10f))
        // What an unfilled location reports, and readings that place nothing.
        assertFalse(LocationFixPolicy.isValidFix(0, 0.0, 0.0, 10f))
        assertFalse(LocationFixPolicy.isValidFix(0, 91.0, 116.4, 10f))
        assertFalse(LocationFixPolicy.isValidFix(0, 39.9, 116.4, 0f))
        assertFalse(LocationFixPolicy.isValidFix(0, 39.9, Double.NaN, 10f))

        // No fix yet in this request, then a 10 s window.
        assertFalse(LocationFixPolicy.hasRecentSignal(0L, 5_000L))
        assertTrue(LocationFixPolicy.hasRecentSignal(1_000L, 11_000L))
        // The 10 s window is inclusive: 1 000 to 11 000 ms passes, and one more millisecond fails.
        assertFalse(LocationFixPolicy.hasRecentSignal(1_000L, 11_001L))

        val now = 1_700_000_000_000L
        assertTrue(LocationFixPolicy.isUsableHomeCache(0, 39.9, 116.4, 1_000f, now - 300_000L, now))
        // A cached location may be up to 1000 m coarse and 300 000 ms old, both limits inclusive.
        // A stamp 5 min ahead of now is still accepted.
        assertTrue(LocationFixPolicy.isUsableHomeCache(0, 39.9, 116.4, 50f, now + 300_000L, now))
        assertFalse(LocationFixPolicy.isUsableHomeCache(0, 39.9, 116.4, 1_001f, now, now))
        assertFalse(LocationFixPolicy.isUsableHomeCache(0, 39.9, 116.4, 50f, now - 300_001L, now))
        assertFalse(LocationFixPolicy.isUsableHomeCache(0, 0.0, 0.0, 50f, now, now))

        // Fresh means within 30 000 ms either side of now, inclusive.
        assertTrue(HomeLocationPolicy.isFreshFix(now - 30_000L, now))
        assertTrue(HomeLocationPolicy.isFreshFix(now + 30_000L, now))
        assertFalse(HomeLocationPolicy.isFreshFix(now - 30_001L, now))
        assertFalse(HomeLocationPolicy.isFreshFix(now + 30_001L, now))
    }

    @Test
    fun centringFollowsAccuracyAndStopsAfterGesture() {
        val policy = HomeLocationPolicy().apply { beginRequest() }
        // The first reading of a request centres the map; later readings centre it only when more
        // accurate. So 80 again and the worse 200 do not, and 20 does.
        assertTrue(policy.shouldCenter(80f))
        assertFalse(policy.shouldCenter(80f))
        assertFalse(policy.shouldCenter(200f))
        assertTrue(policy.shouldCenter(20f))

        policy.onMapGesture()
        // After a map gesture, even a 5 m reading leaves the camera alone for the rest of this
        // request.
        assertFalse(policy.shouldCenter(5f))

        // A new request starts over, whatever the accuracy.
        policy.beginRequest()
        assertTrue(policy.shouldCenter(300f))
    }
}
