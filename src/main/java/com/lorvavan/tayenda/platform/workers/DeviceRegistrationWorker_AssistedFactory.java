/*
 * Declares the assisted factory type that builds a DeviceRegistrationWorker from a Context and
 * WorkerParameters at run time.
 */
package com.lorvavan.tayenda.platform.workers;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface DeviceRegistrationWorker_AssistedFactory extends WorkerAssistedFactory<DeviceRegistrationWorker> {}
