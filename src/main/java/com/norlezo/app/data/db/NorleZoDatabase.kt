/*
 * Room database holding the single run_records table at schema version 4, with Converters mapping
 * its list fields to TEXT. getInstance builds one instance per process, lazily, under
 * double-checked locking. A database file at an older version is upgraded by running the
 * registered migrations in order: v1 rebuilds the table, v2 adds the source columns, and v3 adds
 * the detail columns.
 */
package com.norlezo.app.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.norlezo.app.data.model.RunRecord

/**
 * Raising version needs a matching Migration in addMigrations, because without one Room throws
 * when it opens an older file.
 */
@Database(
    entities = [RunRecord::class],
    version = 4,
    exportSchema = true
)
@TypeConverters(Converters::class)
abstract class NorleZoDatabase : RoomDatabase() {

    abstract fun runRecordDao(): RunRecordDao

    companion object {
        /**
         * Volatile, so that the lock-free read in getInstance sees an instance another thread has
         * fully published.
         */
        @Volatile
        private var INSTANCE: NorleZoDatabase? = null

        /**
         * Rebuilds the table instead of altering it: create, copy, drop, rename. Only the eight
         * listed columns survive, and any other v1 column is discarded.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS run_records_new (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        startTime INTEGER NOT NULL,
                        endTime INTEGER NOT NULL,
                        distanceMeters REAL NOT NULL,
                        durationSeconds INTEGER NOT NULL,
                        avgPaceSecPerKm INTEGER NOT NULL,
                        trackPoints TEXT NOT NULL,
                        isCompleted INTEGER NOT NULL
                    )
                    """.trimIndent()
                )
                // Every listed column must exist in the v1 table or the migration fails. Ids are
                // copied explicitly, and SQLite advances its AUTOINCREMENT counter past the
                // largest one.
                db.execSQL(
                    """
                    INSERT INTO run_records_new (
                        id, startTime, endTime, distanceMeters, durationSeconds,
                        avgPaceSecPerKm, trackPoints, isCompleted
                    )
                    SELECT id, startTime, endTime, distanceMeters, durationSeconds,
                        avgPaceSecPerKm, trackPoints, isCompleted
                    FROM run_records
                    """.trimIndent()
                )
                // The old table has to be dropped first, because the rename target name is still
                // in use until then.
                db.execSQL("DROP TABLE run_records")
                db.execSQL("ALTER TABLE run_records_new RENAME TO run_records")
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // NOT NULL columns need a DEFAULT to be added to existing rows. Every pre-v3 row
                // gets the same fixed sourceApp literal and an empty sourceRecordId, so all of
                // them share one BackupSourceIdentity pair.
                db.execSQL(
                    "ALTER TABLE run_records ADD COLUMN sourceApp TEXT NOT NULL DEFAULT '悦跑'"
                )
                db.execSQL(
                    "ALTER TABLE run_records ADD COLUMN sourceRecordId TEXT NOT NULL DEFAULT ''"
                )
                // importedAt is 0 for rows that existed before this version.
                db.execSQL(
                    "ALTER TABLE run_records ADD COLUMN importedAt INTEGER NOT NULL DEFAULT 0"
                )
            }
        }

        /**
         * v3 -> v4 补齐记录详情字段。
         *
         * 只做 `ALTER TABLE ADD COLUMN`，不重建整张表，老数据以默认值补齐。
         */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            // Adds 29 columns, one statement each, since SQLite's ADD COLUMN takes one column at a
            // time. Text columns default to '', optional metrics to NULL, and list columns to
            // '[]'.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE run_records ADD COLUMN activityType TEXT NOT NULL DEFAULT '跑步'")
                db.execSQL("ALTER TABLE run_records ADD COLUMN title TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE run_records ADD COLUMN notes TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE run_records ADD COLUMN avgSpeedKph REAL DEFAULT NULL")
                db.execSQL("ALTER TABLE run_records ADD COLUMN maxSpeedKph REAL DEFAULT NULL")
                db.execSQL("ALTER TABLE run_records ADD COLUMN caloriesKcal REAL DEFAULT NULL")
                db.execSQL("ALTER TABLE run_records ADD COLUMN totalSteps INTEGER DEFAULT NULL")
                db.execSQL("ALTER TABLE run_records ADD COLUMN avgCadenceSpm INTEGER DEFAULT NULL")
                db.execSQL("ALTER TABLE run_records ADD COLUMN maxCadenceSpm INTEGER DEFAULT NULL")
                db.execSQL("ALTER TABLE run_records ADD COLUMN avgHeartRateBpm INTEGER DEFAULT NULL")
                db.execSQL("ALTER TABLE run_records ADD COLUMN maxHeartRateBpm INTEGER DEFAULT NULL")
                db.execSQL("ALTER TABLE run_records ADD COLUMN minAltitudeMeters REAL DEFAULT NULL")
                db.execSQL("ALTER TABLE run_records ADD COLUMN maxAltitudeMeters REAL DEFAULT NULL")
                db.execSQL("ALTER TABLE run_records ADD COLUMN elevationGainMeters REAL DEFAULT NULL")
                db.execSQL("ALTER TABLE run_records ADD COLUMN elevationLossMeters REAL DEFAULT NULL")
                db.execSQL("ALTER TABLE run_records ADD COLUMN locationName TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE run_records ADD COLUMN deviceName TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE run_records ADD COLUMN weather TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE run_records ADD COLUMN temperatureCelsius REAL DEFAULT NULL")
                db.execSQL("ALTER TABLE run_records ADD COLUMN sourceRouteId TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE run_records ADD COLUMN sourceFileName TEXT NOT NULL DEFAULT ''")
                // '[]' is read back by Converters as an empty list.
                db.execSQL("ALTER TABLE run_records ADD COLUMN splits TEXT NOT NULL DEFAULT '[]'")
                db.execSQL("ALTER TABLE run_records ADD COLUMN sensorSamples TEXT NOT NULL DEFAULT '[]'")
                db.execSQL("ALTER TABLE run_records ADD COLUMN rawSourceData TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE run_records ADD COLUMN rawSourceEncoding TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE run_records ADD COLUMN rawSourceSha256 TEXT NOT NULL DEFAULT ''")
                // Booleans are stored as INTEGER, so 0 marks existing rows as not edited.
                db.execSQL("ALTER TABLE run_records ADD COLUMN isEdited INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE run_records ADD COLUMN lastModifiedAt INTEGER NOT NULL DEFAULT 0")
                // Rows older than v4 keep NULL here and have only durationSeconds.
                db.execSQL("ALTER TABLE run_records ADD COLUMN durationMilliseconds INTEGER DEFAULT NULL")
            }
        }

        /**
         * The fast path returns the existing instance without locking, and only the first callers
         * enter the synchronized block.
         */
        fun getInstance(context: Context): NorleZoDatabase {
            return INSTANCE
                ?: synchronized(this) {
                    // Checked again under the lock. The return exits getInstance itself, through
                    // the inline synchronized, handing back the instance built by whichever thread
                    // got the lock first.
                    INSTANCE?.let { return it }
                    // Uses applicationContext, so the singleton never holds the caller's own
                    // context. For example, a v2 file runs MIGRATION_2_3 and then MIGRATION_3_4.
                    val instance = Room.databaseBuilder(
                        context.applicationContext,
                        NorleZoDatabase::class.java,
                        "norlezo.db"
                    )
                        .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
                        .build()
                    // Published only after build() returns, so the fast path never sees a
                    // half-built database.
                    INSTANCE = instance
                    instance
                }
        }
    }
}
