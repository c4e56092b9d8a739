/*
 * Creates TripUploadWorker objects by joining the Context and WorkerParameters given at run time
 * with five injected collaborators: trip and device repositories, a trip file store, a preferences
 * source and the network API. The assisted factory Impl reaches it through get, which resolves
 * every provider at that moment. newInstance does only the constructor call and can be used when
 * all the values are already at hand.
 */
package com.lorvavan.tayenda.platform.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.lorvavan.tayenda.core.data.PreferencesDataSource;
import com.lorvavan.tayenda.core.data.TripFileStore;
import com.lorvavan.tayenda.core.domain.repository.DeviceRepository;
import com.lorvavan.tayenda.core.domain.repository.TripRepository;
import com.lorvavan.tayenda.platform.network.SurfaceDoctorApi;

import dagger.internal.Provider;

public final class TripUploadWorker_Factory {
  /**
   * Providers are stored rather than instances, so each dependency is resolved only when a worker
   * is built, not when this factory is created.
   */
  private final Provider<TripRepository> tripRepositoryProvider;

  private final Provider<DeviceRepository> deviceRepositoryProvider;

  private final Provider<TripFileStore> filesProvider;

  private final Provider<PreferencesDataSource> preferencesProvider;

  private final Provider<SurfaceDoctorApi> apiProvider;

  /**
   * The constructor is private, so callers must use create. Its parameter order is the same as
   * create's.
   */
  private TripUploadWorker_Factory(Provider<TripRepository> tripRepositoryProvider,
      Provider<DeviceRepository> deviceRepositoryProvider, Provider<TripFileStore> filesProvider,
      Provider<PreferencesDataSource> preferencesProvider, Provider<SurfaceDoctorApi> apiProvider) {
    this.tripRepositoryProvider = tripRepositoryProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.filesProvider = filesProvider;
    this.preferencesProvider = preferencesProvider;
    this.apiProvider = apiProvider;
  }

  /**
   * Resolves the providers in argument order on each call. If one of them throws, no worker is
   * built and the later providers are not queried.
   */
  public TripUploadWorker get(Context context, WorkerParameters params) {
    return newInstance(context, params, tripRepositoryProvider.get(), deviceRepositoryProvider.get(), filesProvider.get(), preferencesProvider.get(), apiProvider.get());
  }

  public static TripUploadWorker_Factory create(Provider<TripRepository> tripRepositoryProvider,
      Provider<DeviceRepository> deviceRepositoryProvider, Provider<TripFileStore> filesProvider,
      Provider<PreferencesDataSource> preferencesProvider, Provider<SurfaceDoctorApi> apiProvider) {
    return new TripUploadWorker_Factory(tripRepositoryProvider, deviceRepositoryProvider, filesProvider, preferencesProvider, apiProvider);
  }

  /**
   * The parameter order mirrors the TripUploadWorker constructor. Reordering it here requires the
   * same change in get and in the worker.
   */
  public static TripUploadWorker newInstance(Context context, WorkerParameters params,
      TripRepository tripRepository, DeviceRepository deviceRepository, TripFileStore files,
      PreferencesDataSource preferences, SurfaceDoctorApi api) {
    return new TripUploadWorker(context, params, tripRepository, deviceRepository, files, preferences, api);
  }
}
