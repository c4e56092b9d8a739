/*
 * Builds trips in each unfinished state directly through the repository and the trip writer, as if
 * the process had been killed. It then runs the application's onCreate again and waits until each
 * trip is uploaded. Startup must repair a torn or truncated file, rebuild the sample count, end
 * time and distance from the lines that survive, finalize the trip and queue its upload. A
 * finalized trip with no data file must stay PENDING with no error. newTrip opens each trip's
 * writer right after creating its row, so every file exists before any state change.
 */
package com.lorvavan.tayenda

import com.lorvavan.tayenda.core.data.NdjsonTripWriter
import com.lorvavan.tayenda.core.model.MountQuality
import com.lorvavan.tayenda.core.model.MountType
import com.lorvavan.tayenda.core.model.RoadSurface
import com.lorvavan.tayenda.core.model.SamplingProfile
import com.lorvavan.tayenda.core.model.Trip
import com.lorvavan.tayenda.core.model.TripConfig
import com.lorvavan.tayenda.core.model.TripProgress
import com.lorvavan.tayenda.core.model.TripSample
import com.lorvavan.tayenda.core.model.TripState
import com.lorvavan.tayenda.core.model.UploadStatus
import com.lorvavan.tayenda.core.model.VehicleType
import java.io.RandomAccessFile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartupRecoveryTest {
    private val config = TripConfig(MountType.RIGID, MountQuality.GOOD, 0.1f, VehicleType.BUS, RoadSurface.MIXED, SamplingProfile.HIGH)
    private val repo get() = app.tripRepository

    @Test
    fun interruptedTripsAreRepairedFinalizedAndUploadedAndPendingOnesResumeAtStartup() {
        // All sample times lie a minute in the past, and they are spaced so the rebuilt end times
        // can be checked exactly.
        val t0 = System.currentTimeMillis() - 60_000
        // killed while recording: two flushed samples, a third still buffered, no gzip trailer
        val torn = newTrip {
            // Only the two flushed lines can survive abandonForTest, so recovery should count 2
            // samples and end at t0 + 5000. The third line was only buffered.
            writeLine(sample(t0, -1.29210))
            writeLine(sample(t0 + 5_000, -1.29250))
            flush()
            writeLine(sample(t0 + 9_000, -1.29290))
            abandonForTest()
        }
        // killed while paused, the file cut inside its trailer
        val cut = newTrip {
            // Three lines with no position, at t0, t0 + 1000 and t0 + 2000. The last of these
            // gives the expected end time at the check below.
            repeat(3) { writeLine(sample(t0 + it * 1_000L, null)) }
            close()
        }
        runBlocking { repo.updateState(cut, TripState.PAUSED) }
        // A gzip member ends with an 8-byte trailer (CRC-32, then input size). Dropping the last 4
        // bytes removes the size field. Recovery must still read all three lines from the
        // compressed data.
        app.tripFiles.dataFile(cut).let { RandomAccessFile(it, "rw").use { f -> f.setLength(f.length() - 4) } }
        val pending = newTrip { writeLine(sample(t0, null)); close() }.also { finalize(it, 1) }
        // Left UPLOADING as if the process died mid-upload. After the restart it must be sent
        // again.
        val uploading = newTrip { writeLine(sample(t0, null)); close() }.also { finalize(it, 1); runBlocking { repo.markUploading(it) } }
        // A row finalized with zero samples that never had a file written. Recovery must leave it
        // pending without marking it failed.
        val fileless = runBlocking { repo.createTrip(config).id }.also { finalize(it, 0) }

        app.onCreate() // the process starting again: injection is skipped, recovery and re-enqueueing run

        // The list order matches the expected counts below. await keeps the network up and the
        // main looper idle while it polls each trip.
        val trips = listOf(torn, cut, pending, uploading).map { id ->
            await("upload of $id") { trip(id).takeIf { it.uploadStatus == UploadStatus.UPLOADED } }
        }
        trips.forEach { assertEquals(TripState.COMPLETED, it.state) }
        assertEquals(listOf(2L, 3L, 1L, 1L), trips.map { it.totalSamples })
        assertEquals(t0 + 5_000, trips[0].endedAt)
        // The two surviving fixes differ by 0.0004° of latitude at the same longitude. At about
        // 111.195 km per degree that is 44.48 m.
        assertEquals(44.5f, trips[0].totalDistance, 0.5f)
        assertEquals(t0 + 2_000, trips[1].endedAt)

        assertEquals(UploadStatus.PENDING to null, trip(fileless).let { it.uploadStatus to it.lastError })
    }

    /**
     * Creates the row, opens that trip's writer and runs the block with the writer as receiver.
     * The block decides how the file ends: close, abandonForTest, or nothing.
     */
    private fun newTrip(write: NdjsonTripWriter.() -> Unit): String = runBlocking {
        repo.createTrip(config).id.also { app.tripFiles.writer(it).apply { open() }.write() }
    }

    private fun finalize(id: String, samples: Long) = runBlocking {
        repo.finalizeTrip(id, System.currentTimeMillis(), TripProgress(samples, 0f, 0f, 0f, 0, 0), null, 0)
    }

    private fun trip(id: String): Trip = runBlocking { repo.getTripById(id)!! }

    /**
     * A null lat makes every position field derived from it null too, so the line holds only time
     * and acceleration. Longitude is fixed, so distance depends on latitude alone.
     */
    private fun sample(ts: Long, lat: Double?) =
        TripSample(ts, lat, lat?.let { 36.8219 }, lat?.let { 10f }, null, lat?.let { 5f }, lat?.let { ts }, 0.1f, 0.2f, 9.8f, null, null)
            .toNdjsonLine()
}
