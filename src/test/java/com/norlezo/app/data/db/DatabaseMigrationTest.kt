/*
 * Checks that a database file in the first schema still opens through NorleZoDatabase with its run
 * intact. The test writes the old table and one row with raw SQLite and marks the file as version
 * 1. It then opens the file through NorleZoDatabase and reads the run back through the DAO, so the
 * whole upgrade path is exercised end to end.
 */
package com.norlezo.app.data.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.norlezo.app.resetDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseMigrationTest {
    /**
     * Closes the instance that getInstance opened here, so the next test does not reuse this file.
     */
    @After
    fun tearDown() = resetDatabase()

    @Test
    fun version1DatabaseOpensAtVersion4WithItsRun() {
        val context = RuntimeEnvironment.getApplication()
        // Uses the database file name that the app opens. Robolectric's fresh files directory may
        // not have the databases folder yet, so it is created.
        val file = context.getDatabasePath("norlezo.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL(
                "CREATE TABLE run_records (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "startTime INTEGER NOT NULL, endTime INTEGER NOT NULL, distanceMeters REAL NOT NULL, " +
                    "durationSeconds INTEGER NOT NULL, avgPaceSecPerKm INTEGER NOT NULL, " +
                    "trackPoints TEXT NOT NULL, isCompleted INTEGER NOT NULL)"
            )
            db.insert("run_records", null, ContentValues().apply {
                put("startTime", 1_700_000_000_000L)
                put("endTime", 1_700_001_800_000L)
                put("distanceMeters", 5012.5)
                put("durationSeconds", 1800L)
                // 1800 s over 5.0125 km is about 359.1 s/km, stored as 359. End minus start is
                // 1_800_000 ms, which matches the 1800 s.
                put("avgPaceSecPerKm", 359)
                put("trackPoints", """[{"latitude":30.1,"longitude":120.2,"timestamp":1700000000000}]""")
                put("isCompleted", 1)
            })
            // Setting version writes SQLite's user_version, which Room reads to choose the
            // migrations. use closes the file before Room opens it.
            db.version = 1
        }

        // single() fails if the upgrade lost the row or duplicated it.
        val run = runBlocking { NorleZoDatabase.getInstance(context).runRecordDao().getAllCompletedSync() }.single()

        assertEquals(1_700_000_000_000L, run.startTime)
        assertEquals(5012.5, run.distanceMeters, 0.0)
        assertEquals(1800L, run.durationSeconds)
        assertEquals(359, run.avgPaceSecPerKm)
        // trackPoints is stored as JSON text; reading back one point with the right latitude shows
        // the old text is still parsed.
        assertEquals(30.1, run.trackPoints.single().latitude, 0.0)
        // Columns added by the later versions read their defaults.
        assertEquals("跑步", run.activityType)
        assertTrue(run.splits.isEmpty())
    }
}
