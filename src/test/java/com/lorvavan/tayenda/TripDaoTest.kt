/*
 * Exercises the Room trip DAO on an in-memory TayendaDatabase under a plain Application, so the
 * app's own application class is not created. row fills every column with non-default values and
 * sets lastError to "boom". Each update can then be checked for changing only its own columns and
 * for whether it clears the error. The second test stores names that match no enum constant and
 * checks which fallback toModel maps each one to.
 */
package com.lorvavan.tayenda

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.lorvavan.tayenda.core.model.MountQuality
import com.lorvavan.tayenda.core.model.MountType
import com.lorvavan.tayenda.core.model.RoadSurface
import com.lorvavan.tayenda.core.model.SamplingProfile
import com.lorvavan.tayenda.core.model.TripState
import com.lorvavan.tayenda.core.model.UploadStatus
import com.lorvavan.tayenda.core.model.VehicleType
import com.lorvavan.tayenda.platform.data.TayendaDatabase
import com.lorvavan.tayenda.platform.data.TripEntity
import com.lorvavan.tayenda.platform.data.toModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TripDaoTest {
    /**
     * JUnit builds a new test instance per method, so each test gets its own empty database,
     * closed after it.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Context>(), TayendaDatabase::class.java).build()
    private val dao = db.tripDao()

    @After fun close() = db.close()

    /**
     * Only id, startedAt, state, uploadStatus and profile vary between rows. Every row starts with
     * lastError "boom".
     */
    private fun row(id: String, startedAt: Long, state: String, uploadStatus: String = "UPLOADING", profile: String = "ECO") =
        TripEntity(id, startedAt, null, state, "ACCEL_ONLY", "LOOSE", "POOR", 0.4f, "TRUCK", "DIRT", profile, 0, 0f, 0f, 0f, null,
            uploadStatus, 0, 0, 0, 0, lastError = "boom")

    @Test
    fun queriesAndUpdatesTouchOnlyTheirColumns() = runBlocking<Unit> {
        dao.insert(row("a", 1, "RECORDING"))
        dao.insert(row("b", 3, "PAUSED"))
        dao.insert(row("c", 2, "COMPLETED"))

        // An empty state list yields no rows instead of an error.
        assertTrue(dao.getByStates(emptyList()).isEmpty())
        assertEquals(setOf("a", "b"), dao.getByStates(listOf("RECORDING", "PAUSED")).map { it.id }.toSet())
        // observeAll lists rows by startedAt, newest first: b (3), c (2), a (1).
        assertEquals(listOf("b", "c", "a"), dao.observeAll().first().map { it.id })

        // updateProgress changes only the counters. State, upload status and the null endedAt stay
        // as they were.
        dao.updateProgress("a", 7, 12.5f, 3f, 6f, 2048, 2)
        val progressed = dao.getById("a")!!
        assertEquals(listOf<Any?>(7L, 12.5f, 2048L, 2, "RECORDING", "UPLOADING", null),
            progressed.run { listOf(totalSamples, totalDistance, fileSizeBytes, hazardTagCount, state, uploadStatus, endedAt) })

        // finalize sets state, endedAt, counters and upload status, and clears lastError from
        // "boom" to null.
        dao.finalize("a", "COMPLETED", 99, 8, 13f, 3f, 6f, 4096, 2, "PENDING")
        val finalized = dao.getById("a")!!
        assertEquals(listOf<Any?>("COMPLETED", "PENDING", 99L, 8L, null),
            finalized.run { listOf(state, uploadStatus, endedAt, totalSamples, lastError) })

        // Passing a null error clears the stored one.
        dao.updateUploadStatus("b", "PENDING", null)
        assertEquals("PENDING" to null, dao.getById("b")!!.run { uploadStatus to lastError })
        // markUploaded clears lastError as well as setting the status.
        dao.markUploaded("c")
        assertEquals("UPLOADED" to null, dao.getById("c")!!.run { uploadStatus to lastError })

        dao.delete("c")
        assertNull(dao.getById("c"))
        // Deleting c leaves the remaining rows in their startedAt order.
        assertEquals(listOf("b", "a"), dao.observeAll().first().map { it.id })
    }

    @Test
    fun unknownStoredNamesFallBack() = runBlocking<Unit> {
        // "FINALIZING" maps to COMPLETED, "DELETED" to PENDING and "TURBO" to BALANCED. The empty
        // string, the lowercase "car" and the other unknown names all map to UNKNOWN, so matching
        // is case-sensitive.
        dao.insert(row("x", 1, "FINALIZING", uploadStatus = "DELETED", profile = "TURBO").copy(
            mountType = "WOBBLY", mountQuality = "", vehicleType = "car", roadSurface = "ICE"))
        val trip = dao.getById("x")!!.toModel()
        assertEquals(TripState.COMPLETED, trip.state)
        assertEquals(UploadStatus.PENDING, trip.uploadStatus)
        assertEquals(SamplingProfile.BALANCED, trip.samplingProfile)
        assertEquals(listOf(MountType.UNKNOWN, MountQuality.UNKNOWN, VehicleType.UNKNOWN, RoadSurface.UNKNOWN),
            listOf(trip.mountType, trip.mountQuality, trip.vehicleType, trip.roadSurface))
    }
}
