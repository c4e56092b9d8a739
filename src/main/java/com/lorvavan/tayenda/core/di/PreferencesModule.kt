package com.lorvavan.tayenda.core.di

import android.content.Context
import android.content.SharedPreferences
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

/**
 * The SharedPreferences file that holds the device registration (user uuid and API key).
 */
@Module
object PreferencesModule {
    @Provides
    @Singleton
    fun provideSharedPreferences(@ApplicationContext context: Context): SharedPreferences =
        context.getSharedPreferences("tayenda_device", Context.MODE_PRIVATE)
}
