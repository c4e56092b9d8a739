/*
 * Dagger module that binds three domain interfaces to their implementations. Each binding is a
 * singleton, so everything injecting TripRepository, DeviceRepository or PreferencesDataSource
 * shares one instance per component. Dagger must be able to construct each implementation class
 * itself.
 */
package com.lorvavan.tayenda.core.di

import com.lorvavan.tayenda.core.data.PreferencesDataSource
import com.lorvavan.tayenda.core.data.repository.DeviceRepositoryImpl
import com.lorvavan.tayenda.core.data.repository.TripRepositoryImpl
import com.lorvavan.tayenda.core.domain.repository.DeviceRepository
import com.lorvavan.tayenda.core.domain.repository.TripRepository
import com.lorvavan.tayenda.platform.data.DataStorePreferences
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
abstract class CoreModule {

    @Binds
    @Singleton
    abstract fun bindTripRepository(impl: TripRepositoryImpl): TripRepository

    @Binds
    @Singleton
    abstract fun bindDeviceRepository(impl: DeviceRepositoryImpl): DeviceRepository

    @Binds
    @Singleton
    abstract fun bindPreferencesDataSource(impl: DataStorePreferences): PreferencesDataSource
}
