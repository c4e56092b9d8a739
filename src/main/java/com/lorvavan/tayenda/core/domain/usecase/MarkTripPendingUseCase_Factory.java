/*
 * Creates MarkTripPendingUseCase objects for Dagger. The factory holds only a TripRepository
 * provider, which is read afresh on every get. Whether successive use cases share one repository
 * is decided by that provider. newInstance skips the provider for callers that already hold a
 * repository.
 */
package com.lorvavan.tayenda.core.domain.usecase;

import com.lorvavan.tayenda.core.domain.repository.TripRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MarkTripPendingUseCase_Factory implements Factory<MarkTripPendingUseCase> {
  private final Provider<TripRepository> repositoryProvider;

  private MarkTripPendingUseCase_Factory(Provider<TripRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MarkTripPendingUseCase get() {
    return newInstance(repositoryProvider.get());
  }

  public static MarkTripPendingUseCase_Factory create(
      Provider<TripRepository> repositoryProvider) {
    return new MarkTripPendingUseCase_Factory(repositoryProvider);
  }

  public static MarkTripPendingUseCase newInstance(TripRepository repository) {
    return new MarkTripPendingUseCase(repository);
  }
}
