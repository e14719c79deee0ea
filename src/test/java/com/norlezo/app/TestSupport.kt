/*
 * Helpers for tests that touch the database: awaitMain waits for background work to land on the
 * paused main looper, and resetDatabase drops the cached database between tests.
 */
package com.norlezo.app

import android.os.Looper
import com.norlezo.app.data.db.NorleZoDatabase
import org.robolectric.Shadows.shadowOf

/**
 * Room works on its own threads and posts back to the main looper, which Robolectric holds paused:
 * run the main looper and give those threads time until [done] holds.
 */
fun awaitMain(timeoutMs: Long = 5_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        // The condition is checked after each idle and before the deadline, so it is tried at
        // least once even with a zero timeout. The 10 ms sleep gives background threads time to
        // post.
        if (done()) return
        check(System.currentTimeMillis() < end) { "condition not met within $timeoutMs ms" }
        Thread.sleep(10)
    }
}

/**
 * NorleZoDatabase keeps one instance per process, while Robolectric gives every test a fresh files
 * directory: forget the instance so each test opens its own database.
 */
fun resetDatabase() {
    // Reads the static field by reflection, closes the instance it holds if there is one, and then
    // nulls the field.
    val field = NorleZoDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as NorleZoDatabase?)?.close()
    field.set(null, null)
}
