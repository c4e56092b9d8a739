/*
 * Walks through the Settings screen with the system in dark mode. It shows the placeholder
 * identity and sends the battery optimisation request, then re-reads the state on resume. It
 * cycles the theme and checks the text colour each time, and shows that turning off Keep Local
 * Trips removes uploaded files. Finally the registered uuid, device details and app version must
 * appear.
 */
package com.lorvavan.tayenda

import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.TextLayoutResult
import androidx.lifecycle.Lifecycle
import com.lorvavan.tayenda.core.model.UploadStatus
import com.lorvavan.tayenda.platform.workers.TripUploadWorker
import java.io.File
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
@Config(qualifiers = "h1600dp-night") // the system is in dark mode; every section on one screen
class SettingsTest {
    @get:Rule val compose = appRule()

    @Test
    fun keepLocalBatteryRequestIdentityAndTheme() {
        compose.onNode(hasText("Settings") and hasClickAction()).performClick()
        // Before registration completes, the UUID row shows a placeholder.
        assertEquals("Not registered yet", compose.awaitUi("settings", network = false) { valueOf("User UUID") })

        compose.onNode(hasText("Allow background recording")).performClick()
        // The button must start the system request screen, aimed at this app's package.
        val request = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.action)
        assertEquals("package:${app.packageName}", request.dataString)
        // the user allows it; the screen re-reads the setting when the app resumes
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        // Stepping down to STARTED and back to RESUMED fires a resume, which is when the screen
        // re-reads the setting.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        compose.awaitText("Battery optimisation is off for Tayenda. Trips keep recording with the screen off.", network = false)
        assertTrue("Allow background recording" !in compose.texts())

        assertTrue(dark(textColor()))
        // The second Light shows that Dark can be left. Auto follows the night qualifier, so it is
        // expected to be dark.
        listOf("Light" to false, "Dark" to true, "Light" to false, "Auto" to true).forEach { (mode, isDark) ->
            compose.onNode(hasText(mode) and hasClickAction()).performClick()
            compose.awaitUi<Color>("$mode theme", network = false) { textColor().takeIf { dark(it) == isDark } }
        }

        // onNode fails if more than one toggleable node is present, so the Keep Local switch must
        // be the only one.
        val switch = compose.onNode(isToggleable())
        switch.assertIsOn()
        // With the switch on, the data file stays after a successful upload.
        assertTrue(uploaded().exists())
        switch.performClick()
        compose.awaitUi("Keep Local Trips off", network = false) { runCatching { switch.assertIsOff() }.getOrNull() }
        val freed = uploaded()
        compose.awaitUi("local file freed") { freed.takeIf { !it.exists() } } // deleted just after the upload is marked

        val uuid = app.getSharedPreferences("tayenda_device", 0).getString("user_uuid", null)!!
        compose.awaitUi("uuid shown") { valueOf("User UUID").takeIf { it == uuid } }
        // Model and OS rows are built from Build fields in these exact formats.
        assertEquals("${Build.MANUFACTURER} ${Build.MODEL}", valueOf("Model"))
        assertEquals("Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})", valueOf("OS"))
        assertEquals("1.1.0", valueOf("App Version"))
    }

    /**
     * Reads the text node that follows the label. If the label is missing, indexOf gives -1 and
     * the first text on screen is returned.
     */
    private fun valueOf(label: String) = compose.texts().let { it[it.indexOf(label) + 1] }

    private fun dark(color: Color) = color.luminance() > 0.5f // light text on a dark scheme

    private fun textColor(): Color {
        val layouts = mutableListOf<TextLayoutResult>()
        val node = compose.onNode(hasText("Keep Local Trips"), useUnmergedTree = true).fetchSemanticsNode()
        // The GetTextLayoutResult action fills the list with the label's layout, whose style holds
        // the drawn colour.
        node.config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        return layouts[0].layoutInput.style.color
    }

    /** Records a finished trip, uploads it to the stub and returns its local data file. */
    private fun uploaded(): File {
        val id = finishedTrip()
        TripUploadWorker.enqueue(app, id)
        compose.awaitUi("trip uploaded") { runBlocking { app.tripRepository.getTripById(id) }!!.takeIf { it.uploadStatus == UploadStatus.UPLOADED } }
        return app.tripFiles.dataFile(id)
    }
}
