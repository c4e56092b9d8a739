package com.lorvavan.tayenda

import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import backend.BackendStub
import com.google.gson.JsonParser
import com.lorvavan.tayenda.core.model.Trip
import com.lorvavan.tayenda.core.model.UploadStatus
import com.lorvavan.tayenda.core.model.UploadStatus.FAILED
import com.lorvavan.tayenda.core.model.UploadStatus.PENDING
import com.lorvavan.tayenda.platform.workers.TripUploadWorker
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.Executors
import java.util.function.BiConsumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UploadErrorPolicyTest {
    @Test
    fun eachServerAnswerAndLocalFaultTakesItsOwnBranch() {
        val stub = Backend.stub!!
        fun check(status: UploadStatus, error: String, id: String) =
            upload(id).let { assertEquals(status to error, it.uploadStatus to it.lastError) }

        check(FAILED, "Trip file missing on device", trip(file = false))
        check(FAILED, "Trip manifest missing on device", trip().also { app.tripFiles.manifestFile(it).delete() })
        check(FAILED, "No samples recorded", trip(samples = 0))
        check(FAILED, "Sample count mismatch: total_samples 3, file has 2", trip(manifestSamples = 3))

        val taken = trip()
        val otherKey = JsonParser.parseString(post("api/v1/devices/register", "{\"hashed_device_id\":\"other\"}"))
            .asJsonObject["api_key"].asString
        post("api/v1/trips/manifest", "{\"trip_id\":\"$taken\"}", otherKey)
        check(FAILED, "Trip belongs to another device: Trip $taken belongs to another device", taken)

        val forgotten = trip()
        stub.requestListener = BiConsumer { _, path ->
            if (path.endsWith("$forgotten/gzip")) stub.forgetManifest(forgotten).also { stub.requestListener = null }
        }
        check(PENDING, "Retrying: Server had no manifest; re-sent", forgotten)
        assertNotNull(stub.storedManifest(forgotten))
        assertEquals(UploadStatus.UPLOADED, upload(forgotten).uploadStatus)

        // a restarted server has forgotten every key
        val prefs = app.getSharedPreferences("tayenda_device", 0)
        val oldKey = prefs.getString("device_api_key", null)
        val port = stub.port()
        stub.stop()
        val restarted = BackendStub.start(port)
        check(PENDING, "Retrying: API key rejected; device re-registered", trip())
        assertNotEquals(oldKey, prefs.getString("device_api_key", null))

        restarted.stop()
        val unreachable = trip()
        check(PENDING, "Retrying: Network error (ConnectException)", unreachable)

        // the tenth attempt gives up instead of retrying
        val executor = Executors.newSingleThreadExecutor()
        val params = WorkerParameters(
            UUID.randomUUID(), workDataOf("trip_id" to unreachable), emptyList(), WorkerParameters.RuntimeExtras(),
            TripUploadWorker.MAX_ATTEMPTS - 1, 0, executor, Dispatchers.Default, WorkManagerTaskExecutor(executor),
            app.workerFactory, { _, _, _ -> error("no progress") }, { _, _, _ -> error("no foreground") },
        )
        val worker = app.workerFactory.createWorker(app, TripUploadWorker::class.java.name, params) as TripUploadWorker
        assertEquals(ListenableWorker.Result.failure(), runBlocking { worker.doWork() })
        assertEquals(
            FAILED to "Network error (ConnectException) (gave up after 10 attempts)",
            tripById(unreachable).let { it.uploadStatus to it.lastError },
        )
    }

    private fun trip(samples: Int = 2, manifestSamples: Int = samples, file: Boolean = true): String =
        finishedTrip(samples, manifestSamples).also { if (!file) app.tripFiles.dataFile(it).delete() }

    private fun tripById(id: String): Trip = runBlocking { app.tripRepository.getTripById(id)!! }

    /** Runs the upload now, as the UI's retry does, and waits until its outcome is recorded. */
    private fun upload(id: String): Trip {
        val before = tripById(id)
        TripUploadWorker.enqueue(app, id, replace = true)
        return await("upload of $id") {
            tripById(id).takeIf { it != before && it.uploadStatus != UploadStatus.UPLOADING }
        }
    }

    private fun post(path: String, json: String, key: String? = null): String {
        val connection = URL(Backend.stub!!.baseUrl() + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        key?.let { connection.setRequestProperty("x-api-key", it) }
        connection.outputStream.use { it.write(json.toByteArray()) }
        return connection.inputStream.bufferedReader().readText()
    }
}
