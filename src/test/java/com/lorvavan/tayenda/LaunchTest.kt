/*
 * Launches the app with the network off and checks that the dashboard renders. It also checks that
 * WorkManager uses the application's injected worker factory and that device registration is
 * enqueued as unique work at launch.
 */
package com.lorvavan.tayenda

import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @get:Rule val compose = appRule()

    @Test
    fun hiltBuildsTheGraphAndTheDashboardShows() {
        compose.awaitText("Start trip", network = false)
        assertTrue("Ready for field capture" in compose.texts())
        // the application was injected, and WorkManager builds workers through its Hilt factory
        assertEquals(app.workerFactory, WorkManager.getInstance(app).configuration.workerFactory)
        val registration = WorkManager.getInstance(app).getWorkInfosForUniqueWork("device_registration_work").get()
        // single() also fails if more than one work item exists under the registration name.
        assertEquals(WorkInfo.State.ENQUEUED, registration.single().state)
    }
}
