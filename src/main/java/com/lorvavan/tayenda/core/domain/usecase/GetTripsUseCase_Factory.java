/*
 * Lets Dagger build GetTripsUseCase from a TripRepository provider. get fetches the repository on
 * every call and wraps it in a new use case. newInstance does the same for a repository the caller
 * already has.
 */
package com.lorvavan.tayenda.core.domain.usecase;

import com.lorvavan.tayenda.core.domain.repository.TripRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GetTripsUseCase_Factory implements Factory<GetTripsUseCase> {
  private final Provider<TripRepository> repositoryProvider;

  private GetTripsUseCase_Factory(Provider<TripRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetTripsUseCase get() {
    return newInstance(repositoryProvider.get());
  }

  public static GetTripsUseCase_Factory create(Provider<TripRepository> repositoryProvider) {
    return new GetTripsUseCase_Factory(repositoryProvider);
  }

  public static GetTripsUseCase newInstance(TripRepository repository) {
    return new GetTripsUseCase(repository);
  }
}
