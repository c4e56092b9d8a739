/*
 * Hilt module, installed once per application, that supplies the app's storage objects: a
 * preferences DataStore, the Room database, its trip DAO and a file store for trips. The database
 * comes from TayendaDatabase.getDatabase, so Hilt and any direct caller share one instance.
 */
package com.lorvavan.tayenda.platform.data

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences

import com.lorvavan.tayenda.core.data.TripFileStore

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import java.io.File

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DataModule {

    @Provides
    @Singleton
    fun providePreferencesDataStore(@ApplicationContext appContext: Context): DataStore<Preferences> {
        return appContext.dataStore
    }

    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): TayendaDatabase {
        return TayendaDatabase.getDatabase(context)
    }

    @Provides
    fun provideTripDao(database: TayendaDatabase): TripDao {
        return database.tripDao()
    }

    @Provides
    @Singleton
    fun provideTripFileStore(@ApplicationContext context: Context): TripFileStore {
        // Trip files go in a "trips" folder under internal storage; this line only builds the File
        // path and does not create the folder.
        return TripFileStore(File(context.filesDir, "trips"))
    }
}
