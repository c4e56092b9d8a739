/*
 * Drives the Uploads screen against the backend stub. It starts with an empty queue, then adds
 * trips in failed, pending, uploaded and uploading states through the repository, then runs a
 * single retry and a retry of everything. Each check goes through showsAll, which waits until
 * every expected text is on screen and returns the whole text list. A value can then be read as
 * the text right after its label. Uploads only reach the stub while awaitUi brings the network up
 * between polls.
 */
package com.lorvavan.tayenda

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import com.lorvavan.tayenda.core.model.MountQuality
import com.lorvavan.tayenda.core.model.MountType
import com.lorvavan.tayenda.core.model.RoadSurface
import com.lorvavan.tayenda.core.model.SamplingProfile
import com.lorvavan.tayenda.core.model.TripConfig
import com.lorvavan.tayenda.core.model.TripProgress
import com.lorvavan.tayenda.core.model.UploadStatus
import com.lorvavan.tayenda.core.model.VehicleType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // the whole queue on one screen
class SyncQueueTest {
    @get:Rule val compose = appRule()
    private val repo get() = app.tripRepository

    @Test
    fun bytesNetworkStateRetriesInProgressRowAndErrors() {
        compose.onNode(hasText("Uploads") and hasClickAction()).performClick()
        val empty = showsAll("All recorded trips are already synced.", "0 B")
        // With no trips the network row shows "Idle". It later shows "Active" while work is
        // queued.
        assertEquals("Idle", empty[empty.indexOf("Network") + 1])

        val failed = finishedTrip(); val tooLarge = finishedTrip(); val pending = finishedTrip(); val uploaded = finishedTrip()
        // This trip gets no data file. Its only size is the 2048 bytes passed to finalizeTrip.
        val uploading = runBlocking { repo.createTrip(config) }.id
        runBlocking {
            repo.finalizeTrip(uploading, System.currentTimeMillis(), TripProgress(5, 0f, 0f, 0f, 2048, 0), null, 0)
            repo.markFailed(failed, "Server rejected the file: sha256 mismatch")
            repo.markFailed(tooLarge, "File too large")
            repo.markUploaded(uploaded)
            repo.markUploading(uploading)
        }
        // The bytes still to sync are the data files of the failed, too-large and pending trips
        // plus the uploading trip's reported 2048. For example, 3 × 100 + 2048 = 2348 bytes shows
        // as "2.3 KB". The uploaded trip is excluded.
        val bytes = listOf(failed, tooLarge, pending).sumOf { app.tripFiles.dataFile(it).length() } + 2048
        // Four pending records: failed, too large, pending and uploading. Rows show the trip id's
        // first eight characters.
        val shown = showsAll("4 pending records", "Server rejected the file: sha256 mismatch", "File too large",
            "Uploading ${uploading.take(8)}", "In progress", "Trip ${failed.take(8).uppercase()}")
        assertEquals("%.1f KB".format(bytes / 1024.0), shown[shown.indexOf("Remaining to sync") + 1])
        assertEquals("Active", shown[shown.indexOf("Network") + 1])
        assertTrue("Trip ${uploaded.take(8).uppercase()}" !in shown)

        // rows run newest first, so the oldest trip's Retry is the last one
        compose.onAllNodes(hasText("Retry") and hasClickAction()).onLast().performClick()
        // Waits until the stub holds the file of the trip that was retried.
        compose.awaitUi("retried trip uploaded") { Backend.stub!!.storedFile(failed) }
        // A single retry sends only its own trip. The other failed trip stays FAILED and the
        // pending one stays unsent.
        showsAll("3 pending records", "File too large")
        assertEquals(UploadStatus.FAILED, status(tooLarge))
        assertNull(Backend.stub!!.storedFile(pending))

        compose.onNode(hasText("Retry all uploads")).performClick()
        // Only the uploading trip remains, and its 2048 bytes show as 2048 / 1024 = "2.0 KB". Its
        // status is left UPLOADING.
        val left = showsAll("1 pending records", "2.0 KB", "In progress")
        assertTrue("File too large" !in left)
        listOf(tooLarge, pending).forEach { assertNotNull(Backend.stub!!.storedFile(it)); assertEquals(UploadStatus.UPLOADED, status(it)) }
        assertEquals(UploadStatus.UPLOADING, status(uploading))
    }

    private val config = TripConfig(MountType.RIGID, MountQuality.GOOD, 0f, VehicleType.CAR, RoadSurface.PAVED, SamplingProfile.BALANCED)

    private fun status(id: String) = runBlocking { repo.getTripById(id) }!!.uploadStatus

    /**
     * Returns the full on-screen text list once it contains every wanted text. Otherwise it fails
     * after awaitUi's timeout.
     */
    private fun showsAll(vararg texts: String) =
        compose.awaitUi(texts.joinToString()) { compose.texts().takeIf { it.containsAll(texts.asList()) } }
}
