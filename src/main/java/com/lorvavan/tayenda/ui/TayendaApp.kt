/*
 * Builds the app's single screen: a scaffold whose top bar, bottom bar and dialogs follow the
 * current navigation route, around a NavHost holding the dashboard, recorder, history, uploads,
 * settings and trip-details screens. Trip, recorder and upload state come from the TripViewModel,
 * and the trip defaults from a Hilt-provided SettingsViewModel. Screens only raise callbacks. This
 * function decides whether a trip start first shows the one-time battery prompt. startTrip then
 * builds the TripConfig and starts recording. A shared starting flag stops a second start while
 * one is still in flight.
 */
package com.lorvavan.tayenda.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.lorvavan.tayenda.core.model.MountQuality
import com.lorvavan.tayenda.core.model.MountType
import com.lorvavan.tayenda.core.model.RoadSurface
import com.lorvavan.tayenda.core.model.SamplingProfile
import com.lorvavan.tayenda.core.model.TripConfig
import com.lorvavan.tayenda.core.model.VehicleType
import com.lorvavan.tayenda.platform.battery.BatteryOptimization
import com.lorvavan.tayenda.ui.design.TayendaBottomBar
import com.lorvavan.tayenda.ui.design.TayendaTopBar
import com.lorvavan.tayenda.ui.design.prettyEnum
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun TayendaApp(tripViewModel: TripViewModel) {
    val navController = rememberNavController()
    val scope = rememberCoroutineScope()
    val entry by navController.currentBackStackEntryAsState()
    val currentRoute = entry?.destination?.route
    // The destination route is the registered pattern, so "trip_details/{tripId}" becomes
    // "trip_details". When nothing is on the back stack yet, the route is null and the value falls
    // back to "dashboard", the NavHost start destination.
    val rawRoute = currentRoute?.substringBefore("/") ?: "dashboard"
    val context = LocalContext.current
    val settingsViewModel: SettingsViewModel = hiltViewModel()

    val trips by tripViewModel.allTrips.collectAsState()
    val recorderState by tripViewModel.recorderState.collectAsState()
    val uploadSummary by tripViewModel.uploadSummary.collectAsState()
    // This is a plain call, not a collected flow, so it is read again on each recomposition and
    // does not itself trigger one.
    val batteryLevel = tripViewModel.batteryLevel()

    val isRecording = recorderState.isActive
    // The badge counts every trip that has not finished syncing. For example, 2 pending, 1
    // uploading and 3 failed show 6.
    val queuedUploadCount = uploadSummary.run { pendingTrips + uploadingTrips + failedTrips }

    val vehiclePref by settingsViewModel.defaultVehicleType.collectAsState()
    val mountPref by settingsViewModel.defaultMountType.collectAsState()
    val qualityPref by settingsViewModel.defaultMountQuality.collectAsState()
    val roadSurfacePref by settingsViewModel.defaultRoadSurface.collectAsState()
    val samplingPref by settingsViewModel.defaultSamplingProfile.collectAsState()
    val batteryPromptShown by settingsViewModel.batteryPromptShown.collectAsState()

    // Transient session state.
    var showStopConfirm by remember { mutableStateOf(false) }
    var showBatteryPrompt by remember { mutableStateOf(false) }
    // Kept as a MutableState rather than a delegated var so that startTrip can set and clear it
    // from its coroutine.
    val starting = remember { mutableStateOf(false) }
    // Survives configuration changes. It stays 0f until the dashboard or the setup screen reports
    // a measured RMS, and startTrip reads it when its coroutine runs.
    var measuredRms = rememberSaveable { mutableFloatStateOf(0f) }

    // Shared by the dashboard and setup screens. It either shows the battery dialog, whose buttons
    // then start the trip, or starts at once without asking for the exemption.
    val startTripNow: () -> Unit = starter@{
        // Ask for the battery exemption once, before the first trip.
        if (!batteryPromptShown && !BatteryOptimization.isIgnoringOptimizations(context)) {
            showBatteryPrompt = true
            return@starter
        }
        startTrip(
            scope, starting, settingsViewModel, tripViewModel, navController, context,
            mountPref, qualityPref, measuredRms, vehiclePref, roadSurfacePref, samplingPref,
            thenRequestBatteryExemption = false,
        )
    }

    Scaffold(
        topBar = {
            val title: String
            val subtitle: String?
            when (rawRoute) {
                "dashboard" -> { title = "Tayenda"; subtitle = "${trips.size} trips" }
                "recorder" ->
                    if (isRecording) { title = "Recording"; subtitle = prettyEnum(recorderState.samplingProfile.name) }
                    else { title = "Recorder"; subtitle = null }
                "history" -> { title = "History"; subtitle = "${trips.size} trips" }
                "uploads" -> { title = "Sync queue"; subtitle = "$queuedUploadCount queued" }
                "settings" -> { title = "Settings"; subtitle = "v1.1.0" }
                else -> {
                    // Reached for trip details and for any route not listed above.
                    title = "Trip details"
                    // The subtitle is the first 8 characters of the trip id in upper case, so
                    // "a1b2c3d4-e5f6" shows "A1B2C3D4".
                    subtitle = if (rawRoute.startsWith("trip_details")) {
                        entry?.arguments?.getString("tripId")?.take(8)?.uppercase()
                    } else {
                        null
                    }
                }
            }
            TayendaTopBar(title = title, subtitle = subtitle) { /* actions */ }
        },
        bottomBar = {
            if (!rawRoute.startsWith("trip_details")) {
                // Hidden on trip details, which is opened from history and left with back rather
                // than through the tabs.
                TayendaBottomBar(
                    currentRoute = currentRoute ?: "dashboard",
                    onNavigate = { route ->
                        navController.navigate(route) {
                            // Pops to the start destination and saves state, so switching tabs
                            // does not stack screens. launchSingleTop avoids duplicates, and
                            // restoreState brings a tab back as it was left. The dashboard is the
                            // start destination: what it saves are the screens opened from it, so
                            // restoring those would keep Home from returning to it.
                            popUpTo(navController.graph.startDestinationId) { saveState = true }
                            launchSingleTop = true
                            restoreState = route != "dashboard"
                        }
                    },
                    uploadBadgeCount = queuedUploadCount,
                )
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        val contentModifier = Modifier.padding(padding)

        // onDismissRequest does nothing, so the user must pick a button. Both buttons mark the
        // prompt as shown, so it never returns, and both start the trip. Only the confirm button
        // asks for the exemption, after the trip has started.
        if (showBatteryPrompt) {
            AlertDialog(
                onDismissRequest = {},
                title = { /* battery exemption prompt */ },
                text = { /* body */ },
                confirmButton = {
                    TextButton(onClick = {
                        showBatteryPrompt = false
                        settingsViewModel.markBatteryPromptShown()
                        startTrip(
                            scope, starting, settingsViewModel, tripViewModel, navController, context,
                            mountPref, qualityPref, measuredRms, vehiclePref, roadSurfacePref, samplingPref,
                            thenRequestBatteryExemption = true,
                        )
                    }) { /* allow */ }
                },
                dismissButton = {
                    TextButton(onClick = {
                        showBatteryPrompt = false
                        settingsViewModel.markBatteryPromptShown()
                        startTrip(
                            scope, starting, settingsViewModel, tripViewModel, navController, context,
                            mountPref, qualityPref, measuredRms, vehiclePref, roadSurfacePref, samplingPref,
                            thenRequestBatteryExemption = false,
                        )
                    }) { /* not now */ }
                },
            )
        }
        // Stop is confirmed before it happens. Dismissing the dialog only hides it, and the trip
        // keeps recording.
        if (showStopConfirm) {
            AlertDialog(
                onDismissRequest = { showStopConfirm = false },
                title = { /* stop trip confirm */ },
                text = { /* body */ },
                confirmButton = {
                    TextButton(onClick = {
                        showStopConfirm = false
                        scope.launch {
                            // The trip is stopped before leaving the recorder. Popping first would
                            // briefly show the recorder route with the old recorder state.
                            tripViewModel.stopTrip()
                            navController.popBackStack()
                        }
                    }) { /* confirm stop */ }
                },
                dismissButton = {
                    TextButton(onClick = { showStopConfirm = false }) { /* cancel */ }
                },
            )
        }

        // The start destination must stay "dashboard" to match the fallback used for rawRoute.
        NavHost(
            navController = navController,
            startDestination = "dashboard",
            modifier = contentModifier,
        ) {
            // While a trip is recording, Start opens the live recorder instead of starting a
            // second trip. launchSingleTop keeps it from stacking a second copy.
            composable("dashboard") {
                DashboardScreen(
                    trips = trips,
                    uploadSummary = uploadSummary,
                    recorderState = recorderState,
                    batteryLevel = batteryLevel,
                    onStartTrip = {
                        if (isRecording) navController.navigate("recorder") { launchSingleTop = true }
                        else startTripNow()
                    },
                    onOpenHistory = { navController.navigate("history") },
                    onOpenUploads = { navController.navigate("uploads") },
                    onRmsMeasured = { rms -> measuredRms.floatValue = rms },
                )
            }
            composable("recorder") {
                // The same route shows the live controls while recording and the setup form
                // otherwise. The form's RMS callback updates the same state that startTrip reads.
                if (isRecording) {
                    TripRecordingScreen(
                        state = recorderState,
                        batteryLevel = batteryLevel,
                        onPause = { tripViewModel.pauseTrip() },
                        onResume = { tripViewModel.resumeTrip() },
                        onStop = { showStopConfirm = true },
                        onMarkHazard = tripViewModel::markHazard,
                    )
                } else {
                    TripSetupScreen(
                        onStartTripClick = startTripNow,
                        onRmsMeasured = { rms -> measuredRms.floatValue = rms },
                    )
                }
            }
            composable("settings") { SettingsScreen() }
            // Retry actions are passed straight to the view model. The summary and trip list
            // refresh through the collected flows.
            composable("uploads") {
                UploadStatusScreen(
                    summary = uploadSummary,
                    trips = trips,
                    onRetryAll = tripViewModel::retryFailedUploads,
                    onRetryTrip = tripViewModel::retryUpload,
                )
            }
            composable("history") {
                // Opens details by filling the tripId argument of the trip_details route.
                TripListScreen(
                    trips = trips,
                    onTripClick = { trip -> navController.navigate("trip_details/" + trip.id) },
                    onRetryUpload = tripViewModel::retryUpload,
                    onRetryAllFailed = tripViewModel::retryFailedUploads,
                )
            }
            // The argument is declared as a string so that getString returns the id that was put
            // into the route.
            composable(
                "trip_details/{tripId}",
                arguments = listOf(navArgument("tripId") { type = NavType.StringType }),
            ) { backStackEntry ->
                val tripId = backStackEntry.arguments?.getString("tripId").orEmpty()
                // trip is null when no trip in the current list has this id, for example once it
                // has been deleted. isActive is true only for the trip the recorder holds now.
                // After a delete, the screen pops back at once and does not wait for the list to
                // update.
                TripDetailsScreen(
                    trip = trips.firstOrNull { it.id == tripId },
                    isActive = recorderState.trip?.id == tripId,
                    onRetryUpload = tripViewModel::retryUpload,
                    onDeleteTrip = { id ->
                        tripViewModel.deleteTrip(id)
                        navController.popBackStack()
                    },
                )
            }
        }
    }
}

/**
 * Starts recording from the given defaults on the composition's scope and then opens the recorder.
 * The flag is checked and set on the calling thread before the coroutine launches, so a second tap
 * in the same frame returns at once. The finally block clears the flag whether the start succeeds
 * or fails.
 */
private fun startTrip(
    scope: CoroutineScope,
    starting: MutableState<Boolean>,
    settingsViewModel: SettingsViewModel,
    tripViewModel: TripViewModel,
    navController: NavHostController,
    context: Context,
    mountPref: MountType,
    qualityPref: MountQuality,
    measuredRms: MutableFloatState,
    vehiclePref: VehicleType,
    roadSurfacePref: RoadSurface,
    samplingPref: SamplingProfile,
    thenRequestBatteryExemption: Boolean,
) {
    if (starting.value) return
    starting.value = true
    scope.launch {
        try {
            // The profile is marked as configured before the trip starts, even if startNewTrip
            // then fails.
            settingsViewModel.markTripProfileConfigured()
            // The defaults are the values passed in at the time of the tap. The RMS is read inside
            // the coroutine, so it is the latest measurement.
            val config = TripConfig(
                mountType = mountPref,
                mountQuality = qualityPref,
                mountQualityRms = measuredRms.floatValue,
                vehicleType = vehiclePref,
                roadSurface = roadSurfacePref,
                samplingProfile = samplingPref,
            )
            // If this throws, navigation and the exemption request are skipped and the catch shows
            // the exception message in a long toast.
            tripViewModel.startNewTrip(config)
            navController.navigate("recorder") { launchSingleTop = true }
            // The exemption is requested only after the recorder is shown, so a system screen
            // opened by this call appears over the running trip.
            if (thenRequestBatteryExemption) BatteryOptimization.requestExemption(context)
        } catch (exception: Exception) {
            Toast.makeText(
                context,
                "Could not start recording: ${exception.message}",
                Toast.LENGTH_LONG,
            ).show()
        } finally {
            // Cleared in every outcome so that a failed start does not block the next attempt.
            starting.value = false
        }
    }
}
