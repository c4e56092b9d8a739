/*
 * Implements the TripUploadWorker assisted factory by delegating every create call to
 * TripUploadWorker_Factory. The static methods wrap a fresh instance of this class in an
 * InstanceFactory for the dependency graph.
 */
package com.lorvavan.tayenda.platform.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class TripUploadWorker_AssistedFactory_Impl implements TripUploadWorker_AssistedFactory {
  private final TripUploadWorker_Factory delegateFactory;

  TripUploadWorker_AssistedFactory_Impl(TripUploadWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public TripUploadWorker create(Context arg0, WorkerParameters arg1) {
    // The delegate resolves all five injected dependencies during this call and combines them with
    // the runtime arguments.
    return delegateFactory.get(arg0, arg1);
  }

  public static Provider<TripUploadWorker_AssistedFactory> create(
      TripUploadWorker_Factory delegateFactory) {
    return InstanceFactory.create(new TripUploadWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * This is the same as create but typed as dagger.internal.Provider. Each call constructs a
   * separate Impl instance.
   */
  public static dagger.internal.Provider<TripUploadWorker_AssistedFactory> createFactoryProvider(
      TripUploadWorker_Factory delegateFactory) {
    return InstanceFactory.create(new TripUploadWorker_AssistedFactory_Impl(delegateFactory));
  }
}
