/*
 * Creates five finished trips in different upload states and opens History. It checks the status
 * pills in card order, retries one failed upload and then all of them, and finally opens a trip's
 * details. The pills helper waits until the visible status texts match the expected list exactly.
 */
package com.lorvavan.tayenda

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.lorvavan.tayenda.core.model.UploadStatus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // every trip card composed at once
class HistoryTest {
    @get:Rule val compose = appRule()
    private val repo get() = app.tripRepository

    @Test
    fun statusPillsRetriesAndOpeningATrip() {
        // Cards run newest first, so the pills read in reverse creation order. That order is
        // uploading, uploaded, pending, then the newer failure and the older failure.
        val olderFailure = finishedTrip(); val newerFailure = finishedTrip(); val pending = finishedTrip()
        val uploaded = finishedTrip(); val uploading = finishedTrip()
        runBlocking {
            repo.markFailed(olderFailure, "File too large"); repo.markFailed(newerFailure, "File too large")
            repo.markUploaded(uploaded); repo.markUploading(uploading)
        }
        compose.onNode(hasText("History") and hasClickAction()).performClick()
        pills("Uploading", "Uploaded", "Pending", "Failed", "Failed")
        assertEquals(1, compose.texts().count { it == "Trip uploaded" })
        assertTrue("5 trips" in compose.texts())

        // cards run newest first, so the first Retry Upload belongs to the newer failure
        compose.onAllNodes(hasText("Retry Upload") and hasClickAction()).onFirst().performClick()
        // Only the fourth pill changes, so the older failure stays Failed, which the repository
        // confirms below.
        pills("Uploading", "Uploaded", "Pending", "Uploaded", "Failed")
        // After the retry, the stub holds the newer failure's uploaded file.
        assertNotNull(Backend.stub!!.storedFile(newerFailure))
        assertEquals(UploadStatus.FAILED, runBlocking { repo.getTripById(olderFailure) }!!.uploadStatus)

        compose.onNode(hasText("Retry All Failed")).performClick()
        pills("Uploading", "Uploaded", "Uploaded", "Uploaded", "Uploaded")
        // The bulk retry button disappears once no failed trip remains.
        assertTrue("Retry All Failed" !in compose.texts())
        assertNotNull(Backend.stub!!.storedFile(olderFailure))

        // Clicking the Uploading pill opens that trip. The details screen names it by the first
        // eight characters of its id in upper case.
        compose.onNode(hasText("Uploading") and hasClickAction()).performClick()
        compose.awaitText(uploading.take(8).uppercase())
        assertTrue("Trip details" in compose.texts())
    }

    /**
     * The block yields null until the filtered status texts equal the expected list. A pill that
     * is missing, extra or out of order keeps the wait going.
     */
    private fun pills(vararg expected: String) = compose.awaitUi(expected.joinToString()) {
        compose.texts().filter { it in setOf("Uploaded", "Uploading", "Pending", "Failed") }.takeIf { it == expected.asList() }
    }

}
