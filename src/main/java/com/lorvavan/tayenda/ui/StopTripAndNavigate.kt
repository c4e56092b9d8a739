/*
 * Stops the current trip before navigating to the dashboard, reusing the dashboard if it is
 * already on top.
 */
package com.lorvavan.tayenda.ui

import androidx.navigation.NavHostController

import kotlinx.coroutines.CoroutineScope

private class StopTripAndNavigate(
    private val tripViewModel: TripViewModel,
    private val navController: NavHostController
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        tripViewModel.stopTrip()
        navController.navigate("dashboard") {
            launchSingleTop = true
            // Pops up to and including the recorder entry, so back won't reopen it.
            popUpTo("recorder") { inclusive = true }
        }
    }
}
