/*
 * Runs device registration as a background job: enqueue schedules a unique, network-gated one-time
 * request, and WorkManager later calls doWork, which registers the device with the app's version
 * name. Any exception becomes a retry until the attempt limit is reached, and then the job is
 * marked failed.
 */
package com.lorvavan.tayenda.platform.workers

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.lorvavan.tayenda.BuildConfig
import com.lorvavan.tayenda.core.domain.repository.DeviceRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit

/**
 * WorkManager job that registers the device with the server.
 *
 * Persisted to WorkManager database so it executes even if the user kills the app.
 * Retries with exponential backoff up to 10 times.
 */
class DeviceRegistrationWorker
    @AssistedInject
    constructor(
        @Assisted context: Context,
        @Assisted params: WorkerParameters,
        private val deviceRepository: DeviceRepository,
    ) : CoroutineWorker(context, params) {
        override suspend fun doWork(): Result =
            try {
                deviceRepository.registerDevice(BuildConfig.VERSION_NAME)
                Result.success()
            } catch (e: Exception) {
                // runAttemptCount starts at 0, so throwing runs 0 through 9 ask for a retry and a
                // throwing run with count 10 ends as failure.
                if (runAttemptCount < 10) Result.retry() else Result.failure()
            }

        companion object {
            private const val UNIQUE_WORK_NAME = "device_registration_work"

            fun enqueue(context: Context) {
                // The run starts only while a network connection is available, and exponential
                // backoff from 1 minute spaces retries about 1, 2, 4 and 8 minutes apart.
                val workRequest =
                    OneTimeWorkRequest.Builder(DeviceRegistrationWorker::class.java)
                        .setConstraints(
                            Constraints
                                .Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                .build(),
                        ).setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
                        .build()

                // KEEP leaves any enqueued or running job with this name in place and drops the
                // new request, so repeated calls never queue a second registration.
                WorkManager
                    .getInstance(context)
                    .enqueueUniqueWork(
                        UNIQUE_WORK_NAME,
                        ExistingWorkPolicy.KEEP,
                        workRequest,
                    )
            }
        }
    }
