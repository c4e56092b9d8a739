package com.lorvavan.tayenda.platform.workers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.hilt.work.HiltWorker
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.google.gson.JsonParser
import com.lorvavan.tayenda.BuildConfig
import com.lorvavan.tayenda.api.TripManifestDTO
import com.lorvavan.tayenda.core.data.PreferencesDataSource
import com.lorvavan.tayenda.core.data.TripFileStore
import com.lorvavan.tayenda.core.domain.repository.DeviceRepository
import com.lorvavan.tayenda.core.domain.repository.TripRepository
import com.lorvavan.tayenda.core.model.TripManifest
import com.lorvavan.tayenda.core.model.TripState
import com.lorvavan.tayenda.core.model.UploadStatus
import com.lorvavan.tayenda.core.util.ChecksumUtil
import com.lorvavan.tayenda.platform.network.SurfaceDoctorApi
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

/**
 * Uploads one trip:
 *  0. ask the server what it already has — the resume point,
 *  1. send the manifest if the server hasn't received it yet,
 *  2. send the data as gzipped NDJSON, streamed straight from disk,
 *  3. delete the local file (unless the user opted to keep local trips).
 *
 * The file is sent together with its sample count and a SHA-256 checksum for integrity checking.
 *
 * ## Failure policy
 * - network error / other HTTP errors → `Result.retry()` with exponential backoff;
 *   the trip is marked PENDING with the reason so the UI can show the wait.
 * - 401 → re-register the device, then retry.
 * - a missing local file or manifest, no samples, 400/403/413/422, or [MAX_ATTEMPTS] failed
 *   attempts → marked FAILED and `Result.failure()`.
 */
@HiltWorker
class TripUploadWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val tripRepository: TripRepository,
    private val deviceRepository: DeviceRepository,
    private val files: TripFileStore,
    private val preferences: PreferencesDataSource,
    private val api: SurfaceDoctorApi,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // Without a trip id nothing can be marked, so this fails quietly.
        val tripId = inputData.getString(KEY_TRIP_ID) ?: return Result.failure()
        val trip = tripRepository.getTripById(tripId) ?: return Result.failure() // deleted meanwhile

        // A duplicate run for an uploaded trip ends as success without any network call.
        if (trip.uploadStatus == UploadStatus.UPLOADED) return Result.success()
        // This returns success, not failure, so nothing is marked FAILED. The trip must be
        // enqueued again once it is COMPLETED.
        if (trip.state != TripState.COMPLETED) return Result.success() // nothing to upload yet

        return try {
            upload(tripId)
            Result.success()
        } catch (e: PermanentFailure) {
            Log.w(TAG, "Upload of $tripId failed permanently: ${e.message}")
            tripRepository.markFailed(tripId, e.message ?: "Upload failed")
            Result.failure()
        } catch (e: Exception) {
            val reason = describe(e)
            Log.w(TAG, "Upload of $tripId failed (attempt ${runAttemptCount + 1}): $reason", e)
            // runAttemptCount starts at 0, so the +1 makes this the attempt number. With
            // MAX_ATTEMPTS = 10, the run where runAttemptCount is 9 marks the trip FAILED instead
            // of retrying.
            if (runAttemptCount + 1 >= MAX_ATTEMPTS) {
                tripRepository.markFailed(tripId, "$reason (gave up after $MAX_ATTEMPTS attempts)")
                Result.failure()
            } else {
                tripRepository.markPending(tripId, "Retrying: $reason")
                Result.retry()
            }
        }
    }

    private suspend fun upload(tripId: String) {
        val dataFile = files.dataFile(tripId)
        if (!dataFile.exists()) {
            throw PermanentFailure("Trip file missing on device")
        }
        val manifest = files.readManifest(tripId)
            ?: throw PermanentFailure("Trip manifest missing on device")
        // A zero or negative sample count can never pass the server's sample check, so it is
        // terminal.
        if (manifest.totalSamples <= 0) {
            throw PermanentFailure("No samples recorded")
        }

        // Make sure we hold a device key (self-registration on first upload).
        if (deviceRepository.getApiKey() == null) {
            // Registration happens only when no key is stored. A rejected key is handled later by
            // the 401 branch.
            deviceRepository.registerDevice(BuildConfig.VERSION_NAME)
        }

        // The status stays UPLOADING if the process dies mid-transfer, which is why enqueuePending
        // also picks up UPLOADING trips.
        tripRepository.markUploading(tripId)

        // Resume point: what does the server already have? (null status == 404 == nothing.)
        val serverStatus = call { getUploadStatusOrNull(tripId) }
        // Uppercasing lets a server status in any letter case match SERVER_HAS_DATA.
        val serverState = serverStatus?.status?.uppercase()
        // When the server answered 404, serverState is null. `null in SERVER_HAS_DATA` is false,
        // so a full upload follows.
        if (serverState in SERVER_HAS_DATA) {
            confirmUploaded(tripId)
            return
        }

        // 1) manifest — metadata only, so only send it if the server hasn't got it yet.
        val manifestAccepted = serverStatus?.manifestReceived == true
        if (!manifestAccepted) {
            call { postManifest(manifest) }
        }

        // From here on this is a real file transfer — try to run as a FOREGROUND worker with a
        // user-visible notification so it isn't deferred by standby. Best-effort: if
        // setForeground() throws, we just run in the background.
        maybeRunInForeground(tripId, dataFile)

        // 2) gzipped NDJSON upload, integrity-checked by sha256 + totalSamples
        val sha256 = ChecksumUtil.sha256(dataFile)
        try {
            call { postGzip(tripId, dataFile, manifest.totalSamples, sha256) }
        } catch (e: HttpException) {
            // This works only because call() rethrows a 404 unchanged through its else branch. The
            // 404 reaches here rather than being turned into a failure.
            if (e.code() == 404) {
                // The server has no manifest for this trip. Re-send it and retry — the next
                // attempt finds it.
                call { postManifest(manifest) }
                // The manifest is re-sent, but the data is not re-sent in this run. RetryLater
                // falls to the generic catch, which marks the trip PENDING and retries, and the
                // next attempt finds the manifest.
                throw RetryLater("Server had no manifest; re-sent")
            }
            throw e
        }

        // 3) uploaded & integrity-verified → confirm and (maybe) free local storage.
        confirmUploaded(tripId)
    }

    /** Runs [block], translating the HTTP codes that mean “stop retrying” or “fix auth first”. */
    private suspend fun <T> call(block: suspend () -> T): T = try {
        block()
    } catch (e: HttpException) {
        when (e.code()) {
            401 -> {
                // Key lost/rotated server-side → re-register once, then let WorkManager retry.
                deviceRepository.registerDevice(BuildConfig.VERSION_NAME)
                // Every 401 re-registers the device, whichever request got it, and then the whole
                // upload restarts on the next attempt.
                throw RetryLater("API key rejected; device re-registered")
            }
            403 -> throw PermanentFailure("Trip belongs to another device: ${errorDetail(e) ?: "forbidden"}")
            400 -> throw PermanentFailure("Server rejected the file: ${errorDetail(e) ?: "bad request"}")
            413 -> throw PermanentFailure("File too large")
            422 -> throw PermanentFailure(errorDetail(e) ?: "Server rejected the data (422)")
            else -> throw e // other codes are transient → handled by the generic retry path
        }
    }

    private suspend fun getUploadStatusOrNull(tripId: String) = try {
        api.getUploadStatus(tripId)
    } catch (e: HttpException) {
        // Only 404 becomes null. Any other code is rethrown into call(), which maps
        // 401/400/403/413/422.
        if (e.code() == 404) null else throw e
    }

    private suspend fun postManifest(manifest: TripManifest) {
        val dto = TripManifestDTO.fromManifest(manifest)
        val resp = api.uploadManifest(dto)
        if (!resp.status.equals("accepted", ignoreCase = true)) {
            throw RetryLater("Manifest not accepted: ${resp.status}")
        }
    }

    private suspend fun postGzip(tripId: String, file: File, totalSamples: Long, sha256: String) {
        val textType = "text/plain".toMediaType()
        val filePart = MultipartBody.Part.createFormData(
            name = "file",
            filename = "$tripId.ndjson.gz",
            body = file.asRequestBody("application/gzip".toMediaType()),
        )
        val resp = api.uploadTripGzip(
            tripId = tripId,
            file = filePart,
            totalSamples = totalSamples.toString().toRequestBody(textType),
            sha256 = sha256.toRequestBody(textType),
        )
        // Any status other than "stored" is treated as transient and retried, not failed.
        if (!resp.status.equals("stored", ignoreCase = true)) {
            throw RetryLater("Unexpected upload response: ${resp.status}")
        }
    }

    private suspend fun confirmUploaded(tripId: String) {
        tripRepository.markUploaded(tripId)
        // The preference is read once, at the moment of confirmation.
        val keep = preferences.keepLocalTrips.first()
        // The file is deleted only after markUploaded. A kept file is not re-sent, because
        // enqueuePending skips trips that are not PENDING or UPLOADING.
        if (!keep) files.deleteDataFile(tripId)
    }

    /** The `detail` message of a JSON error body, else the raw body (best effort, null on error). */
    private fun errorDetail(e: HttpException): String? = try {
        // Reading the body consumes it, so this can be read only once per exception. Any parse
        // error yields null.
        val body = e.response()?.errorBody()?.string()
        if (body.isNullOrBlank()) null
        else {
            val parsed = JsonParser.parseString(body)
            // A string detail is returned as text. An object or array detail is returned as its
            // JSON text, and a missing or JSON-null detail falls back to the raw body. The result
            // is capped at 300 characters.
            val detail = if (parsed.isJsonObject) parsed.asJsonObject.get("detail") else null
            (detail?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() } ?: body)
                .take(300)
        }
    } catch (_: Exception) {
        null
    }

    private fun describe(e: Exception): String = when (e) {
        is RetryLater -> e.message ?: "Retry"
        is HttpException -> "Server error ${e.code()}"
        is IOException -> "Network error (${e.javaClass.simpleName})"
        else -> e.message ?: e.javaClass.simpleName
    }

    // ---- foreground (background-reliability) support ---------------------------------------

    private suspend fun maybeRunInForeground(tripId: String, file: File) {
        // Files under 5,242,880 bytes (5 × 1024 × 1024) stay in the background, since a short
        // transfer doesn't need a notification.
        if (file.length() < FOREGROUND_THRESHOLD_BYTES) return
        try {
            setForeground(foregroundInfo(tripId))
        } catch (e: Exception) {
            // Foreground not available → continue as a normal background worker; the upload
            // still works, it just may be deferred.
            Log.i(TAG, "Foreground upload not available: ${e.message}")
        }
    }

    private fun foregroundInfo(tripId: String): ForegroundInfo {
        val nm = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Trip uploads", NotificationManager.IMPORTANCE_LOW),
        )
        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setContentTitle("Uploading trip ${tripId.take(8).uppercase()}")
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setOngoing(true)
            .build()
        // The id is stable per trip, so retries reuse the same notification. The low 16 bits of
        // the hash put it in 1000..66535; for example, a masked hash of 0x00FF gives 1255.
        val id = 1000 + (tripId.hashCode() and 0xFFFF)
        // FOREGROUND_SERVICE_TYPE_DATA_SYNC exists only from API 29 (Q). Older versions use the
        // two-argument constructor.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            ForegroundInfo(id, notification)
        }
    }

    /**
     * This uses the same derivation as foregroundInfo(), so the notification and id match. "trip"
     * is used only when the input has no id.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo =
        foregroundInfo(inputData.getString(KEY_TRIP_ID) ?: "trip")

    /** Transient — the next attempt decides. */
    private class RetryLater(message: String) : Exception(message)

    /** Terminal — no retry will ever succeed. */
    private class PermanentFailure(message: String) : Exception(message)

    companion object {
        private const val KEY_TRIP_ID = "trip_id"
        const val MAX_ATTEMPTS = 10
        private const val TAG = "TripUploadWorker"

        private const val CHANNEL_ID = "uploads"
        private const val FOREGROUND_THRESHOLD_BYTES = 5L * 1024 * 1024 // 5 MB

        /** Server trip states that mean the data is already there (don't re-send). */
        private val SERVER_HAS_DATA = setOf("STORED", "PROCESSING", "UPLOADED")

        /** Retry schedule: 30s, 1m, 2m, 4m, 8m … capped by WorkManager (~5h). */
        private const val INITIAL_BACKOFF_SECONDS = 30L

        // enqueue and cancel must build the same name, or cancel would miss the job.
        private fun workName(tripId: String) = "upload_trip_$tripId"

        /**
         * Enqueue (or re-enqueue) the upload of one trip. Networked, constrained to CONNECTED,
         * exponential backoff. Unique-per-trip so repeated completions don't stack.
         *
         * [replace] swaps out any existing job for this trip so it runs immediately even if an
         * earlier attempt is waiting/backing off.
         */
        fun enqueue(context: Context, tripId: String, replace: Boolean = false) {
            val request = OneTimeWorkRequestBuilder<TripUploadWorker>()
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInputData(workDataOf(KEY_TRIP_ID to tripId))
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, INITIAL_BACKOFF_SECONDS, TimeUnit.SECONDS)
                .addTag("trip_upload")
                .build()
            WorkManager.getInstance(context).enqueueUniqueWork(
                workName(tripId),
                if (replace) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP,
                request,
            )
        }

        /** Cancel upload work for a trip. */
        fun cancel(context: Context, tripId: String) {
            WorkManager.getInstance(context).cancelUniqueWork(workName(tripId))
        }

        /**
         * (Re-)enqueue every completed-but-not-yet-uploaded trip whose local file still exists,
         * so uploads that were interrupted resume — `enqueueUniqueWork(..., KEEP)` makes repeat
         * calls idempotent, so trips already in motion are not duplicated.
         */
        suspend fun enqueuePending(
            context: Context,
            repository: TripRepository,
            files: TripFileStore,
        ) {
            // Trips whose local file is gone are skipped, since upload() would fail them
            // permanently.
            repository.getTripsInStates(setOf(TripState.COMPLETED))
                .filter { it.uploadStatus == UploadStatus.PENDING || it.uploadStatus == UploadStatus.UPLOADING }
                .filter { files.dataFile(it.id).exists() }
                .forEach { enqueue(context, it.id) }
        }
    }
}
