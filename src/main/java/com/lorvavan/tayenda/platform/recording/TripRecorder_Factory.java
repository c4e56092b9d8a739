/*
 * Supplies TripRecorder objects to Dagger, built from a Context, a TripRepository and a
 * TripFileStore. create only stores the providers, so no dependency is resolved until get is
 * called. Each get then pulls one value from each provider, in that order, and constructs a new
 * recorder around them. newInstance is the direct path for callers already holding all three.
 */
package com.lorvavan.tayenda.platform.recording;

import android.content.Context;

import com.lorvavan.tayenda.core.data.TripFileStore;
import com.lorvavan.tayenda.core.domain.repository.TripRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TripRecorder_Factory implements Factory<TripRecorder> {
  private final Provider<Context> contextProvider;

  private final Provider<TripRepository> repositoryProvider;

  private final Provider<TripFileStore> filesProvider;

  private TripRecorder_Factory(Provider<Context> contextProvider,
      Provider<TripRepository> repositoryProvider, Provider<TripFileStore> filesProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.filesProvider = filesProvider;
  }

  @Override
  public TripRecorder get() {
    return newInstance(contextProvider.get(), repositoryProvider.get(), filesProvider.get());
  }

  public static TripRecorder_Factory create(Provider<Context> contextProvider,
      Provider<TripRepository> repositoryProvider, Provider<TripFileStore> filesProvider) {
    return new TripRecorder_Factory(contextProvider, repositoryProvider, filesProvider);
  }

  public static TripRecorder newInstance(Context context, TripRepository repository,
      TripFileStore files) {
    return new TripRecorder(context, repository, files);
  }
}
