/*
 * Supplies the WorkManager instance, obtained from the application context, to the dependency
 * graph.
 */
package com.lorvavan.tayenda.platform.workers

import android.content.Context
import androidx.work.WorkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

@Module
object WorkManagerModule {
    /**
     * Singleton scope hands every injection site in the component the same instance.
     */
    @Provides
    @Singleton
    fun provideWorkManager(
        @ApplicationContext context: Context,
    ): WorkManager = WorkManager.getInstance(context)
}
