/*
 * Backs a settings screen by turning stored preferences, the registered user id and build and
 * device details into values the UI can observe, and by writing user choices back. Reads are
 * exposed as StateFlows: some wrap PreferencesDataSource flows, while the trip-profile defaults
 * are built from the raw DataStore data stream through per-setting flow classes. Writes go through
 * PreferencesDataSource or a DataStore edit. Each write is launched in viewModelScope and returned
 * as a Job, so a caller can wait for it to finish. Each StateFlow holds a fallback value until its
 * source first emits.
 */
package com.lorvavan.tayenda.ui

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorvavan.tayenda.BuildConfig
import com.lorvavan.tayenda.core.data.PreferencesDataSource
import com.lorvavan.tayenda.core.domain.DeviceIdentifier
import com.lorvavan.tayenda.core.domain.repository.DeviceRepository
import com.lorvavan.tayenda.core.model.MountQuality
import com.lorvavan.tayenda.core.model.MountType
import com.lorvavan.tayenda.core.model.RoadSurface
import com.lorvavan.tayenda.core.model.SamplingProfile
import com.lorvavan.tayenda.core.model.VehicleType
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The injected DataStore is both read by the default-setting flows and edited by their setters, so
 * both sides work on the same stored keys.
 */
class SettingsViewModel @Inject constructor(
    private val prefs: PreferencesDataSource,
    deviceRepository: DeviceRepository,
    private val dataStore: DataStore<Preferences>
) : ViewModel() {

    internal companion object {
        /**
         * Value keepLocal shows before PreferencesDataSource emits its stored value.
         */
        const val DEFAULT_KEEP_LOCAL = true

        /**
         * DataStore persists values under these key names, so renaming one leaves anything saved
         * under the old name unread.
         */
        val KEY_DEFAULT_VEHICLE = stringPreferencesKey("default_vehicle_type")
        val KEY_DEFAULT_MOUNT_TYPE = stringPreferencesKey("default_mount_type")
        val KEY_DEFAULT_MOUNT_QUALITY = stringPreferencesKey("default_mount_quality")
        val KEY_DEFAULT_ROAD_SURFACE = stringPreferencesKey("default_road_surface")
        val KEY_DEFAULT_SAMPLING_PROFILE = stringPreferencesKey("default_sampling_profile")
        val KEY_TRIP_PROFILE_CONFIGURED = booleanPreferencesKey("trip_profile_configured")

        /**
         * Each of these is the starting value of the matching StateFlow below, used until the
         * first read arrives.
         */
        val DEFAULT_VEHICLE_TYPE = VehicleType.SUV
        val DEFAULT_MOUNT_TYPE = MountType.RIGID
        val DEFAULT_MOUNT_QUALITY = MountQuality.GOOD
        val DEFAULT_ROAD_SURFACE = RoadSurface.MIXED
        val DEFAULT_SAMPLING_PROFILE = SamplingProfile.BALANCED
    }

    /**
     * A null id, whether from the synchronous first read or any later emission, becomes the "Not
     * registered yet" text, so the UI never receives null. WhileSubscribed(5000) keeps the
     * upstream collected for five seconds after the last subscriber leaves, so a brief gap such as
     * a configuration change does not restart it.
     */
    val userUuid: StateFlow<String> = deviceRepository.userUuid
        .map { it ?: "Not registered yet" }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), deviceRepository.getUserUuid() ?: "Not registered yet")

    /**
     * Read once when the ViewModel is created; like the two device values below, it does not
     * change during the ViewModel's lifetime.
     */
    val appVersion: String = BuildConfig.VERSION_NAME

    val deviceModel: String = DeviceIdentifier.getDeviceModel()

    val osVersion: String = DeviceIdentifier.getOsVersion()

    val keepLocal: StateFlow<Boolean> = prefs.keepLocalTrips
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), DEFAULT_KEEP_LOCAL)

    /**
     * Holds 0 until the stored mode arrives; setThemeMode passes any int through without checking
     * it.
     */
    val themeMode: StateFlow<Int> = prefs.themeMode
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    // Battery prompt
    val batteryPromptShown: StateFlow<Boolean> = prefs.batteryPromptShown
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    /**
     * batteryPromptShown is collected eagerly and reads true until the stored flag arrives, so the
     * prompt is not triggered by the placeholder; this call records that the prompt has been
     * shown.
     */
    fun markBatteryPromptShown(): Job = viewModelScope.launch {
        prefs.setBatteryPromptShown()
    }

    /**
     * Writes launched in viewModelScope are cancelled if the ViewModel is cleared before they run.
     */
    fun setThemeMode(mode: Int): Job = viewModelScope.launch {
        prefs.setThemeMode(mode)
    }

    /**
     * A missing key or an unknown stored name yields DEFAULT_VEHICLE_TYPE. The collector reads back
     * the constant name that setDefaultVehicleType writes.
     */
    val defaultVehicleType: StateFlow<VehicleType> = VehicleTypeFlow(dataStore.data, this)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), DEFAULT_VEHICLE_TYPE)

    /**
     * Each DataStore-backed default reads the shared dataStore.data stream through its own flow
     * class, and stateIn starts it at the matching companion default.
     */
    val defaultMountType: StateFlow<MountType> = MountTypeFlow(dataStore.data, this)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), DEFAULT_MOUNT_TYPE)

    val defaultMountQuality: StateFlow<MountQuality> = MountQualityFlow(dataStore.data, this)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), DEFAULT_MOUNT_QUALITY)

    val defaultRoadSurface: StateFlow<RoadSurface> = RoadSurfaceFlow(dataStore.data, this)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), DEFAULT_ROAD_SURFACE)

    val defaultSamplingProfile: StateFlow<SamplingProfile> = SamplingProfileFlow(dataStore.data, this)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), DEFAULT_SAMPLING_PROFILE)

    /** True once the trip-profile defaults have been marked as configured. */
    val isTripProfileConfigured: StateFlow<Boolean> = TripConfiguredFlow(dataStore.data)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * Writes the constant name that defaultVehicleType reads back, and marks the profile
     * configured.
     */
    fun setDefaultVehicleType(value: VehicleType): Job = viewModelScope.launch {
        dataStore.edit { prefs -> prefs.setDefaultVehicleType(value) }
    }

    /**
     * Like the other setters, this applies the change in one DataStore edit, which the default
     * flows then receive as a new emission.
     */
    fun setDefaultMountType(value: MountType): Job = viewModelScope.launch {
        dataStore.edit { prefs -> prefs.setDefaultMountType(value) }
    }

    fun setDefaultMountQuality(value: MountQuality): Job = viewModelScope.launch {
        dataStore.edit { prefs -> prefs.setDefaultMountQuality(value) }
    }

    fun setDefaultRoadSurface(value: RoadSurface): Job = viewModelScope.launch {
        dataStore.edit { prefs -> prefs.setDefaultRoadSurface(value) }
    }

    fun setDefaultSamplingProfile(value: SamplingProfile): Job = viewModelScope.launch {
        dataStore.edit { prefs -> prefs.setDefaultSamplingProfile(value) }
    }

    /** Marks the trip-profile defaults as configured. */
    fun markTripProfileConfigured(): Job = viewModelScope.launch {
        // Only sets the flag to true; nothing in this class sets it back to false.
        dataStore.edit { prefs -> prefs[KEY_TRIP_PROFILE_CONFIGURED] = true }
    }

    /**
     * Stored through PreferencesDataSource rather than a DataStore edit, so keepLocal reflects the
     * change once that source emits.
     */
    fun setKeepLocal(v: Boolean): Job = viewModelScope.launch {
        prefs.setKeepLocalTrips(v)
    }
}
