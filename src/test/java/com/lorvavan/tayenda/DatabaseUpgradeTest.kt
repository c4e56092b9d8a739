/*
 * Writes a schema version-one database file by hand with raw SQLite. It then opens that file
 * through TayendaDatabase so the upgrade runs. Trips are read back through the DAO to check which
 * states were remapped, what the old upload status became and what values the new columns hold.
 * The hand-written file must be complete and closed before getDatabase opens the same path.
 */
package com.lorvavan.tayenda

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.lorvavan.tayenda.platform.data.TayendaDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DatabaseUpgradeTest {
    @Test
    fun versionOneFileMigratesToTheCurrentSchema() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The file is created at the name the app's database uses, so the later open finds it. The
        // parent directory may not exist yet in a fresh sandbox.
        val file = context.getDatabasePath("tayenda_database").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL(
                "CREATE TABLE trips (id TEXT NOT NULL, startedAt INTEGER NOT NULL, endedAt INTEGER, state TEXT NOT NULL, " +
                    "mountType TEXT NOT NULL, mountQuality TEXT NOT NULL, mountQualityRms REAL NOT NULL, vehicleType TEXT NOT NULL, " +
                    "roadSurface TEXT NOT NULL, samplingProfile TEXT NOT NULL, totalSamples INTEGER NOT NULL, " +
                    "totalDistance REAL NOT NULL, avgSpeed REAL NOT NULL, maxSpeed REAL NOT NULL, qualityScore REAL, " +
                    "uploadStatus TEXT NOT NULL, fileSizeBytes INTEGER NOT NULL, chunkCount INTEGER NOT NULL, " +
                    "chunksUploaded INTEGER NOT NULL, lastChunkSeq INTEGER NOT NULL, createdAt INTEGER NOT NULL, PRIMARY KEY(id))",
            )
            // Holds the shared tail of every row, in column order from mountType onward. It sets
            // uploadStatus to 'DELETED' and totalSamples to 42, the two values the final
            // assertions trace through the upgrade.
            val row = "'RIGID', 'GOOD', 0.5, 'CAR', 'PAVED', 'ECO', 42, 1234.5, 8.0, 20.0, NULL, 'DELETED', 4096, 1, 1, 0, 5"
            // The index doubles as startedAt, so ids a to d get 0 to 3, and every row has endedAt
            // 9.
            listOf("a" to "UPLOADED", "b" to "FINALIZING", "c" to "SETUP", "d" to "PAUSED").forEachIndexed { i, (id, state) ->
                db.execSQL("INSERT INTO trips VALUES ('$id', $i, 9, '$state', $row)")
            }
            // Stamps the file as version 1 so the later open treats it as an old database to be
            // upgraded rather than a new one.
            db.version = 1
        }

        val dao = TayendaDatabase.getDatabase(context).tripDao()
        // Sorting by id restores the a to d order, so the assertion does not depend on the order
        // the DAO returns.
        val trips = runBlocking { dao.getByStates(listOf("COMPLETED", "PAUSED")) }.sortedBy { it.id }
        // UPLOADED, FINALIZING and SETUP all end up as COMPLETED, while PAUSED is kept as it was.
        assertEquals(listOf("COMPLETED", "COMPLETED", "COMPLETED", "PAUSED"), trips.map { it.state })
        trips.forEach {
            // Every trip gains the new columns with ACCEL_ONLY, 0 and null. The old DELETED upload
            // status reads back as PENDING, and the original 42 samples survive as a Long.
            assertEquals(listOf("ACCEL_ONLY", 0, null, "PENDING", 42L), listOf(it.captureMode, it.hazardTagCount, it.lastError, it.uploadStatus, it.totalSamples))
        }
    }
}
