/*
 * Wires the app's networking for Dagger as singletons: one Gson and one OkHttpClient feed a single
 * Retrofit instance, which in turn produces the SurfaceDoctorApi client. Every call through that
 * API passes the client's two interceptors, first the one adding the device API key, then the
 * logger.
 */
package com.lorvavan.tayenda.platform.network

import com.google.gson.Gson
import com.lorvavan.tayenda.BuildConfig
import com.lorvavan.tayenda.core.domain.repository.DeviceRepository
import dagger.Module
import dagger.Provides
import java.util.concurrent.TimeUnit
import javax.inject.Provider
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
object NetworkModule {

    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()

    @Provides
    @Singleton
    fun provideOkHttpClient(
        deviceRepositoryProvider: Provider<DeviceRepository>,
    ): OkHttpClient {
        // The repository is resolved through its Provider on every request, so each call sends
        // whatever key is stored at that moment. When getApiKey returns null, the request goes out
        // unchanged and without the header.
        val authInterceptor = Interceptor { chain ->
            val request = chain.request().newBuilder().apply {
                deviceRepositoryProvider.get().getApiKey()?.let { key ->
                    header("x-api-key", key)
                }
            }.build()
            chain.proceed(request)
        }

        // Interceptors run in the order they are added, so the logger sees each request after the
        // key header has been set.
        return OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .addInterceptor(HttpLoggingInterceptor().apply {
                // Debug builds log request and response lines only; release builds log nothing.
                level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BASIC
                        else HttpLoggingInterceptor.Level.NONE
            })
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(300, TimeUnit.SECONDS)
            .build()
    }

    /**
     * The base URL must end in "/" so the relative API paths resolve beneath it. The JVM system
     * property tayenda.baseUrl points it elsewhere (e.g. at the backend stub on this machine).
     */
    @Provides
    @Singleton
    fun provideRetrofit(client: OkHttpClient, gson: Gson): Retrofit =
        Retrofit.Builder()
            .baseUrl(System.getProperty("tayenda.baseUrl", BuildConfig.BASE_URL))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

    @Provides
    @Singleton
    fun provideSurfaceDoctorApi(retrofit: Retrofit): SurfaceDoctorApi =
        retrofit.create(SurfaceDoctorApi::class.java)
}
