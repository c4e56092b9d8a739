/*
 * Room database for the single trips table at schema version 3, opened through one lazily built
 * instance for the whole process. getDatabase uses double-checked locking on the volatile
 * INSTANCE, so threads calling it at the same time still build only one database. Databases at
 * versions 1 or 2 are upgraded by the hand-written migrations, applied in order.
 */
package com.lorvavan.tayenda.platform.data

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [TripEntity::class], version = 3, exportSchema = false)
abstract class TayendaDatabase : RoomDatabase() {
    abstract fun tripDao(): TripDao

    companion object {
        @Volatile
        private var INSTANCE: TayendaDatabase? = null

        /**
         * NOT NULL needs the DEFAULT so that existing version-1 rows get 'ACCEL_ONLY' instead of
         * failing the ALTER.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE trips ADD COLUMN captureMode TEXT NOT NULL DEFAULT 'ACCEL_ONLY'")
            }
        }

        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE trips ADD COLUMN lastError TEXT")
                db.execSQL("ALTER TABLE trips ADD COLUMN hazardTagCount INTEGER NOT NULL DEFAULT 0")
                // Resets captureMode on every row, not only on rows that just received the
                // default.
                db.execSQL("UPDATE trips SET captureMode = 'ACCEL_ONLY'")
                // Merges three states into COMPLETED; a row in FINALIZING comes out as COMPLETED,
                // and other states stay as they were.
                db.execSQL("UPDATE trips SET state = 'COMPLETED' WHERE state IN ('UPLOADED', 'FINALIZING', 'SETUP')")
                // Rows whose upload status is DELETED go back to PENDING.
                db.execSQL("UPDATE trips SET uploadStatus = 'PENDING' WHERE uploadStatus = 'DELETED'")
            }
        }

        // All migrations in order. Room applies them sequentially.
        val ALL_MIGRATIONS = arrayOf(MIGRATION_1_2, MIGRATION_2_3)

        fun getDatabase(context: Context): TayendaDatabase {
            return INSTANCE ?: synchronized(this) {
                // The second check, inside the lock, catches a database that another thread built
                // while this one was waiting.
                INSTANCE ?: run {
                    val instance = Room.databaseBuilder(
                        context.applicationContext,
                        TayendaDatabase::class.java,
                        "tayenda_database"
                    )
                        .addMigrations(*ALL_MIGRATIONS)
                        .build()
                    INSTANCE = instance
                    instance
                }
            }
        }
    }
}
