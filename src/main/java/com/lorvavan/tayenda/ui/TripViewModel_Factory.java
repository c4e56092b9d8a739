/*
 * Builds TripViewModel from a Context, a TripRecorder and three trip use cases, each taken from
 * its own provider. The graph calls get for each new view model, and get resolves every provider
 * and hands the values to newInstance, which runs the constructor. create wraps the five providers
 * and is the only route to this factory, because the constructor is private.
 */
package com.lorvavan.tayenda.ui;

import android.content.Context;

import com.lorvavan.tayenda.core.domain.usecase.DeleteTripUseCase;
import com.lorvavan.tayenda.core.domain.usecase.GetTripsUseCase;
import com.lorvavan.tayenda.core.domain.usecase.MarkTripPendingUseCase;
import com.lorvavan.tayenda.platform.recording.TripRecorder;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TripViewModel_Factory implements Factory<TripViewModel> {
  /**
   * The Context comes through a provider like the other dependencies. Which Context it is depends
   * on its binding, not on this class.
   */
  private final Provider<Context> contextProvider;

  private final Provider<TripRecorder> recorderProvider;

  private final Provider<GetTripsUseCase> getTripsUseCaseProvider;

  private final Provider<DeleteTripUseCase> deleteTripUseCaseProvider;

  private final Provider<MarkTripPendingUseCase> markTripPendingUseCaseProvider;

  private TripViewModel_Factory(Provider<Context> contextProvider,
      Provider<TripRecorder> recorderProvider, Provider<GetTripsUseCase> getTripsUseCaseProvider,
      Provider<DeleteTripUseCase> deleteTripUseCaseProvider,
      Provider<MarkTripPendingUseCase> markTripPendingUseCaseProvider) {
    this.contextProvider = contextProvider;
    this.recorderProvider = recorderProvider;
    this.getTripsUseCaseProvider = getTripsUseCaseProvider;
    this.deleteTripUseCaseProvider = deleteTripUseCaseProvider;
    this.markTripPendingUseCaseProvider = markTripPendingUseCaseProvider;
  }

  @Override
  public TripViewModel get() {
    // All five providers are queried on every call. Unscoped dependencies therefore yield new
    // objects per view model, while scoped ones are shared.
    return newInstance(contextProvider.get(), recorderProvider.get(), getTripsUseCaseProvider.get(), deleteTripUseCaseProvider.get(), markTripPendingUseCaseProvider.get());
  }

  public static TripViewModel_Factory create(Provider<Context> contextProvider,
      Provider<TripRecorder> recorderProvider, Provider<GetTripsUseCase> getTripsUseCaseProvider,
      Provider<DeleteTripUseCase> deleteTripUseCaseProvider,
      Provider<MarkTripPendingUseCase> markTripPendingUseCaseProvider) {
    return new TripViewModel_Factory(contextProvider, recorderProvider, getTripsUseCaseProvider, deleteTripUseCaseProvider, markTripPendingUseCaseProvider);
  }

  /**
   * The argument order matches the TripViewModel constructor. Changing one requires changing the
   * other and get.
   */
  public static TripViewModel newInstance(Context context, TripRecorder recorder,
      GetTripsUseCase getTripsUseCase, DeleteTripUseCase deleteTripUseCase,
      MarkTripPendingUseCase markTripPendingUseCase) {
    return new TripViewModel(context, recorder, getTripsUseCase, deleteTripUseCase, markTripPendingUseCase);
  }
}
