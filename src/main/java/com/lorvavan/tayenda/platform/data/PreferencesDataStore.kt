package com.lorvavan.tayenda.platform.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's settings file; the delegate keeps one DataStore per process. */
private val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "tayenda_settings")

fun Context.getDataStore(): DataStore<Preferences> = settingsDataStore
