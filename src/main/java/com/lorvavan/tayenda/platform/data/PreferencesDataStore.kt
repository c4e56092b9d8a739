package com.lorvavan.tayenda.platform.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's settings file; the delegate keeps one DataStore per process. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "tayenda_settings")
