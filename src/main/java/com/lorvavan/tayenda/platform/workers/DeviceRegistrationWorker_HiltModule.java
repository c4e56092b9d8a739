/*
 * Adds the DeviceRegistrationWorker assisted factory to a map of worker factories keyed by string,
 * so the worker can be created when asked for by name.
 */
package com.lorvavan.tayenda.platform.workers;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface DeviceRegistrationWorker_HiltModule {
  /**
   * The key must equal the worker's fully qualified class name exactly, or a lookup by that name
   * misses this entry.
   */
  @Binds
  @IntoMap
  @StringKey("com.lorvavan.tayenda.platform.workers.DeviceRegistrationWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(DeviceRegistrationWorker_AssistedFactory factory);
}
