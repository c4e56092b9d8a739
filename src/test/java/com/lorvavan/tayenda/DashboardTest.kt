package com.lorvavan.tayenda

import android.os.BatteryManager
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.lorvavan.tayenda.core.model.MountQuality
import com.lorvavan.tayenda.core.model.MountType
import com.lorvavan.tayenda.core.model.RoadSurface
import com.lorvavan.tayenda.core.model.SamplingProfile
import com.lorvavan.tayenda.core.model.TripConfig
import com.lorvavan.tayenda.core.model.TripProgress
import com.lorvavan.tayenda.core.model.VehicleType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // tall enough that every dashboard card is composed
class DashboardTest {
    @get:Rule val compose = appRule()

    private val config = TripConfig(MountType.RIGID, MountQuality.GOOD, 0f, VehicleType.CAR, RoadSurface.PAVED, SamplingProfile.BALANCED)

    @Test
    fun countsStateHealthTilesRecentTripsAndLinks() {
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 73)
        showsAll("No trip logs yet", "0 trips", "Idle", "0 to sync", "0 files · 0 B pending")
        compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(1f, 0f..1f))).assertIsDisplayed()

        // six finished trips of 1.5 km, 30 min and 1 KB each: two uploaded, the newest failed, three pending
        val repo = app.tripRepository
        val ids = (1..6).map {
            runBlocking {
                val trip = repo.createTrip(config)
                repo.finalizeTrip(trip.id, trip.startedAt + 1_800_000, TripProgress(10, 1500f, 5f, 9f, 1024, 0), null, 0)
                Thread.sleep(3)
                trip.id
            }
        }
        runBlocking { repo.markUploaded(ids[0]); repo.markUploaded(ids[1]); repo.markFailed(ids[5], "File too large") }

        val shown = showsAll("4 files · 4.0 KB pending", "6 trips", "Idle", "4 to sync", "9.00 km", "3.0 hrs", "73%")
        assertTrue("No trip logs yet" !in shown)
        compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(2f / 6, 0f..1f))).assertIsDisplayed()
        // five recent cards, newest (the failed one) first
        val labels = setOf("Active", "Failed", "Upload pending", "Upload complete")
        assertEquals(listOf("Failed") + List(3) { "Upload pending" } + "Upload complete", shown.filter { it in labels })

        val active = runBlocking { recorder.start(config) }
        val recording = showsAll("Active trip ${active.id.take(8).uppercase()}", "Recording", "Open recorder", "7 trips", "Active")
        assertEquals(5, recording.count { it in labels })

        compose.onNode(hasText("Queue") and hasClickAction()).performClick()
        compose.awaitText("Sync queue", network = false)
        compose.onNode(hasText("Home") and hasClickAction()).performClick()
        compose.awaitText("View all", network = false)
        compose.onNode(hasText("View all") and hasClickAction()).performClick()
        compose.awaitText("Trips", network = false) // the history screen's header
    }

    private fun showsAll(vararg texts: String) =
        compose.awaitUi(texts.joinToString(), network = false) { compose.texts().takeIf { it.containsAll(texts.asList()) } }
}
