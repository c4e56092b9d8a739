/*
 * Registers the TripUploadWorker assisted factory in the string-keyed map of worker factories so
 * it can be found by class name.
 */
package com.lorvavan.tayenda.platform.workers;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface TripUploadWorker_HiltModule {
  /**
   * The string key must be the worker's exact fully qualified class name for a lookup by that name
   * to hit this entry.
   */
  @Binds
  @IntoMap
  @StringKey("com.lorvavan.tayenda.platform.workers.TripUploadWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(TripUploadWorker_AssistedFactory factory);
}
