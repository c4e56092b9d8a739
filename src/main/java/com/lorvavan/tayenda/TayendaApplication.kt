/*
 * Runs app-wide setup when the process starts. It gives WorkManager a configuration built on the
 * Hilt worker factory and enqueues device registration. Then, on a background scope that lasts as
 * long as the application, it recovers orphaned recordings before it re-enqueues pending trip
 * uploads. The repository and file store are injected only to be passed to that upload step.
 */
package com.lorvavan.tayenda

import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import com.lorvavan.tayenda.core.data.TripFileStore
import com.lorvavan.tayenda.core.domain.repository.TripRepository
import com.lorvavan.tayenda.platform.recording.TripRecorder
import com.lorvavan.tayenda.platform.workers.DeviceRegistrationWorker
import com.lorvavan.tayenda.platform.workers.TripUploadWorker
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@HiltAndroidApp
class TayendaApplication : Hilt_TayendaApplication(), Configuration.Provider {

    @Inject lateinit var workerFactory: HiltWorkerFactory
    @Inject lateinit var tripRepository: TripRepository
    @Inject lateinit var tripFiles: TripFileStore
    @Inject lateinit var recorder: TripRecorder

    /**
     * SupervisorJob stops one failed child coroutine from cancelling the whole scope, so later
     * launches on it still run; nothing here ever cancels the scope.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * WorkManager reads this when it initializes, so every worker it creates is built through
     * Hilt's factory and receives injected dependencies.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

    override fun onCreate() {
        super.onCreate()
        DeviceRegistrationWorker.enqueue(this)
        appScope.launch {
            // Recover orphaned trips, then re-enqueue pending uploads;
            // failures of either step are only logged.
            try {
                recorder.recoverOrphans()
            } catch (t: Throwable) {
                android.util.Log.e("TayendaApplication", "Orphan recovery failed", t)
            }
            try {
                TripUploadWorker.enqueuePending(this@TayendaApplication, tripRepository, tripFiles)
            } catch (t: Throwable) {
                android.util.Log.e("TayendaApplication", "Upload reconciliation failed", t)
            }
        }
    }
}
