package com.lorvavan.tayenda

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TripProfileTest {
    @get:Rule val compose = appRule()

    private fun choose(dropdown: String, option: String) {
        compose.onNode(hasText(dropdown, substring = true) and hasClickAction()).performClick()
        compose.onNode(hasText(option) and hasClickAction()).performClick()
        compose.awaitText("${dropdown.substringBefore(':')}: $option", network = false)
    }

    @Test
    fun choicesPersistMarkTheProfileConfiguredAndFollowInTheSummaries() {
        compose.awaitText("Trip profile: Suv · Rigid · Balanced", network = false)
        compose.onNode(hasText("Trip profile:", substring = true) and hasClickAction()).performClick()
        choose("Vehicle:", "Truck")
        choose("Mount:", "Snug")
        choose("Mount Quality:", "Poor")
        choose("Road Surface:", "Gravel")
        choose("Sampling:", "Eco")

        val stored = String(app.filesDir.resolve("datastore/tayenda_settings.preferences_pb").readBytes(), Charsets.ISO_8859_1)
        listOf("TRUCK", "SNUG", "POOR", "GRAVEL", "ECO", "trip_profile_configured").forEach { assertTrue(it, it in stored) }

        compose.activityRule.scenario.recreate()
        compose.awaitText("Trip profile: Truck · Snug · Eco", network = false)
        compose.onNode(hasText("Settings") and hasClickAction()).performClick()
        compose.awaitText("Truck · Snug · Eco", network = false)
    }
}
