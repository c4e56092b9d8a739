/*
 * Supplies TripRepositoryImpl objects to Dagger from three providers: a Context, a TripDao and a
 * TripFileStore. Each get asks every provider for a value at that moment and constructs a new
 * repository from them. Any sharing of the DAO or file store therefore comes from the providers
 * handed to create, not from this class.
 */
package com.lorvavan.tayenda.core.data.repository;

import android.content.Context;

import com.lorvavan.tayenda.core.data.TripFileStore;
import com.lorvavan.tayenda.platform.data.TripDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TripRepositoryImpl_Factory implements Factory<TripRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<TripDao> tripDaoProvider;

  private final Provider<TripFileStore> filesProvider;

  private TripRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<TripDao> tripDaoProvider, Provider<TripFileStore> filesProvider) {
    this.contextProvider = contextProvider;
    this.tripDaoProvider = tripDaoProvider;
    this.filesProvider = filesProvider;
  }

  @Override
  public TripRepositoryImpl get() {
    // The providers are read in argument order: context, then DAO, then file store.
    return newInstance(contextProvider.get(), tripDaoProvider.get(), filesProvider.get());
  }

  public static TripRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<TripDao> tripDaoProvider, Provider<TripFileStore> filesProvider) {
    return new TripRepositoryImpl_Factory(contextProvider, tripDaoProvider, filesProvider);
  }

  public static TripRepositoryImpl newInstance(Context context, TripDao tripDao,
      TripFileStore files) {
    return new TripRepositoryImpl(context, tripDao, files);
  }
}
