/*
 * Adapts DataModule.provideTripFileStore into a Dagger factory. It reads a Context from its
 * provider on each get and passes it to the module's INSTANCE. Whether each call yields a new
 * store or a shared one is whatever that module method returns.
 */
package com.lorvavan.tayenda.platform.data;

import android.content.Context;

import com.lorvavan.tayenda.core.data.TripFileStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModule_ProvideTripFileStoreFactory implements Factory<TripFileStore> {
  private final Provider<Context> contextProvider;

  private DataModule_ProvideTripFileStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TripFileStore get() {
    return provideTripFileStore(contextProvider.get());
  }

  public static DataModule_ProvideTripFileStoreFactory create(
      Provider<Context> contextProvider) {
    return new DataModule_ProvideTripFileStoreFactory(contextProvider);
  }

  public static TripFileStore provideTripFileStore(Context context) {
    // A null from the module method becomes a NullPointerException here instead of being returned
    // to the caller.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideTripFileStore(context));
  }
}
