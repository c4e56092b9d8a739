/*
 * Sets the four dependency fields of a TayendaApplication instance from Dagger providers. The
 * create method stores the providers, and injectMembers later pulls one value from each and passes
 * it to the matching static setter, which writes straight into the field. Each static setter can
 * also be called on its own to set a single field.
 */
package com.lorvavan.tayenda;

import androidx.hilt.work.HiltWorkerFactory;

import com.lorvavan.tayenda.core.data.TripFileStore;
import com.lorvavan.tayenda.core.domain.repository.TripRepository;
import com.lorvavan.tayenda.platform.recording.TripRecorder;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class TayendaApplication_MembersInjector implements MembersInjector<TayendaApplication> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private final Provider<TripRecorder> recorderProvider;

  private final Provider<TripRepository> tripRepositoryProvider;

  private final Provider<TripFileStore> tripFilesProvider;

  private TayendaApplication_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<TripRecorder> recorderProvider, Provider<TripRepository> tripRepositoryProvider,
      Provider<TripFileStore> tripFilesProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
    this.recorderProvider = recorderProvider;
    this.tripRepositoryProvider = tripRepositoryProvider;
    this.tripFilesProvider = tripFilesProvider;
  }

  @Override
  public void injectMembers(TayendaApplication instance) {
    // Each get() runs here, at injection time, not when the injector is built. The order is fixed:
    // worker factory, recorder, repository, then file store. Whatever a provider returns is
    // assigned as is, with no null check.
    injectWorkerFactory(instance, workerFactoryProvider.get());
    injectRecorder(instance, recorderProvider.get());
    injectTripRepository(instance, tripRepositoryProvider.get());
    injectTripFiles(instance, tripFilesProvider.get());
  }

  public static MembersInjector<TayendaApplication> create(
      Provider<HiltWorkerFactory> workerFactoryProvider, Provider<TripRecorder> recorderProvider,
      Provider<TripRepository> tripRepositoryProvider,
      Provider<TripFileStore> tripFilesProvider) {
    return new TayendaApplication_MembersInjector(workerFactoryProvider, recorderProvider, tripRepositoryProvider, tripFilesProvider);
  }

  /**
   * Writes the field directly, so workerFactory and the other three injected fields cannot be
   * private in TayendaApplication.
   */
  public static void injectWorkerFactory(TayendaApplication instance,
      HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }

  public static void injectRecorder(TayendaApplication instance, TripRecorder recorder) {
    instance.recorder = recorder;
  }

  public static void injectTripRepository(TayendaApplication instance,
      TripRepository tripRepository) {
    instance.tripRepository = tripRepository;
  }

  public static void injectTripFiles(TayendaApplication instance, TripFileStore tripFiles) {
    instance.tripFiles = tripFiles;
  }
}
