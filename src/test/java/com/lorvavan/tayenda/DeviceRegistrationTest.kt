/*
 * Follows a fresh launch from the enqueued device registration work to stored credentials and then
 * to an upload that uses them. The stub backend's request listener records every call, so both the
 * order and the count of requests are checked. The upload is enqueued only after the uuid appears
 * in SharedPreferences. The Settings screen must finally show that same uuid.
 */
package com.lorvavan.tayenda

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.lorvavan.tayenda.core.model.UploadStatus
import com.lorvavan.tayenda.platform.workers.TripUploadWorker
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.BiConsumer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceRegistrationTest {
    @get:Rule val compose = appRule()

    @Test
    fun launchRegistersTheDeviceWhoseKeyLaterCallsCarry() {
        val requests = CopyOnWriteArrayList<String>()
        // Records each request as "METHOD path" so the whole sequence can be compared as a list.
        Backend.stub!!.requestListener = BiConsumer { method, path -> requests += "$method $path" }
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("device_registration_work").get()
        assertEquals(WorkInfo.State.ENQUEUED, work.single().state)

        val prefs = app.getSharedPreferences("tayenda_device", 0)
        // Waits until registration has stored the uuid, which is reused below to find it on the
        // Settings screen.
        val uuid = compose.awaitUi("registration") { prefs.getString("user_uuid", null) }
        assertNotNull(prefs.getString("device_api_key", null))
        // Exactly one request has been made so far: registration ran once and nothing else called
        // out.
        assertEquals(listOf("POST /api/v1/devices/register"), requests)

        // the stub answers 401 to calls without the stored key, which would re-register instead of uploading
        val id = finishedTrip()
        TripUploadWorker.enqueue(app, id)
        compose.awaitUi("upload") { runBlocking { app.tripRepository.getTripById(id) }!!.takeIf { it.uploadStatus == UploadStatus.UPLOADED } }
        // drop(1) skips the registration call. The upload then asks for status, posts the manifest
        // and sends the gzip body, in that order.
        assertEquals(
            listOf("GET /api/v1/trips/$id/upload-status", "POST /api/v1/trips/manifest", "POST /api/v1/trips/$id/gzip"),
            requests.drop(1),
        )

        compose.onNode(hasText("Settings") and hasClickAction()).performClick()
        compose.awaitText(uuid)
        val shown = compose.texts()
        // The value sits in the text node that directly follows its label.
        assertEquals(uuid, shown[shown.indexOf("User UUID") + 1])
    }
}
