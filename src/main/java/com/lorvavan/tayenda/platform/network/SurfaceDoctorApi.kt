package com.lorvavan.tayenda.platform.network

import com.lorvavan.tayenda.api.DeviceRegistrationRequest
import com.lorvavan.tayenda.api.DeviceRegistrationResponse
import com.lorvavan.tayenda.api.GzipUploadResponse
import com.lorvavan.tayenda.api.ManifestUploadResponse
import com.lorvavan.tayenda.api.TripManifestDTO
import com.lorvavan.tayenda.api.UploadStatusResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/**
 * Paths have no leading slash, so they resolve under the base URL's path. Each call returns the
 * decoded body, so a non-2xx response surfaces as a thrown HttpException rather than a return
 * value.
 */
interface SurfaceDoctorApi {

    /** Register this device. */
    @POST("api/v1/devices/register")
    suspend fun registerDevice(@Body request: DeviceRegistrationRequest): DeviceRegistrationResponse

    /** Upload the manifest JSON of a trip. */
    @POST("api/v1/trips/manifest")
    suspend fun uploadManifest(@Body manifest: TripManifestDTO): ManifestUploadResponse

    /**
     * Upload a gzip file for a trip.
     * Fields are sent as multipart/form-data: file part + form fields.
     */
    @Multipart
    @POST("api/v1/trips/{tripId}/gzip")
    suspend fun uploadTripGzip(
        @Path("tripId") tripId: String,
        @Part file: MultipartBody.Part,
        @Part("total_samples") totalSamples: RequestBody,
        @Part("sha256") sha256: RequestBody,
    ): GzipUploadResponse

    /** Fetch the upload status of a trip. */
    @GET("api/v1/trips/{tripId}/upload-status")
    suspend fun getUploadStatus(@Path("tripId") tripId: String): UploadStatusResponse
}
