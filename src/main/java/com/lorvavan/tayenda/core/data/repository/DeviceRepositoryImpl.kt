/*
 * Registers this device through the API and stores the returned user UUID and API key in
 * SharedPreferences. The UUID is read from preferences once into a state flow that observers can
 * watch, while the API key is reread from preferences on each call. Registration runs under a
 * mutex, saves both values synchronously, then publishes the UUID.
 */
package com.lorvavan.tayenda.core.data.repository

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.lorvavan.tayenda.api.DeviceRegistrationRequest
import com.lorvavan.tayenda.core.domain.DeviceIdentifier
import com.lorvavan.tayenda.core.domain.repository.DeviceRepository
import com.lorvavan.tayenda.platform.network.SurfaceDoctorApi
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class DeviceRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: Provider<SurfaceDoctorApi>,
    private val prefs: SharedPreferences,
) : DeviceRepository {

    companion object {
        private const val KEY_USER_UUID = "user_uuid"
        private const val KEY_API_KEY = "device_api_key"
    }

    private val registrationMutex = Mutex()
    /**
     * Seeded only at construction; afterwards only registerDevice changes it.
     */
    private val _userUuid = MutableStateFlow(prefs.getString(KEY_USER_UUID, null))
    override val userUuid: StateFlow<String?> = _userUuid.asStateFlow()

    override fun getUserUuid(): String? = _userUuid.value
    override fun getApiKey(): String? = prefs.getString(KEY_API_KEY, null)

    override suspend fun registerDevice(appVersion: String): String {
        // Concurrent registrations run one at a time, so their stored UUID and key pairs never
        // interleave.
        return registrationMutex.withLock {
            val request = DeviceRegistrationRequest(
                hashedDeviceId = DeviceIdentifier.getHashedDeviceId(context),
                model = DeviceIdentifier.getDeviceModel(),
                osVersion = DeviceIdentifier.getOsVersion(),
                appVersion = appVersion,
            )
            // The Provider yields the client here rather than at construction; if this call
            // throws, stored values and the flow stay unchanged.
            val response = api.get().registerDevice(request)
            // commit = true writes synchronously, so both values are saved before the UUID is
            // published and returned.
            prefs.edit(commit = true) {
                putString(KEY_USER_UUID, response.userUuid)
                putString(KEY_API_KEY, response.apiKey)
            }
            _userUuid.value = response.userUuid
            response.userUuid
        }
    }
}
