/*
 * Implements the assisted factory for DeviceRegistrationWorker by forwarding each create call to a
 * DeviceRegistrationWorker_Factory. The two static methods each wrap a new instance of this class
 * in an InstanceFactory, so the dependency graph can hand it out as a provider.
 */
package com.lorvavan.tayenda.platform.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class DeviceRegistrationWorker_AssistedFactory_Impl implements DeviceRegistrationWorker_AssistedFactory {
  private final DeviceRegistrationWorker_Factory delegateFactory;

  DeviceRegistrationWorker_AssistedFactory_Impl(DeviceRegistrationWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public DeviceRegistrationWorker create(Context arg0, WorkerParameters arg1) {
    // Passes the two runtime arguments straight through. The delegate fetches the repository on
    // every call, so each call yields a new worker.
    return delegateFactory.get(arg0, arg1);
  }

  public static Provider<DeviceRegistrationWorker_AssistedFactory> create(
      DeviceRegistrationWorker_Factory delegateFactory) {
    return InstanceFactory.create(new DeviceRegistrationWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Does the same as create above but returns the dagger.internal Provider type. Each call builds
   * its own Impl, so two calls give two distinct factory objects around the same delegate.
   */
  public static dagger.internal.Provider<DeviceRegistrationWorker_AssistedFactory> createFactoryProvider(
      DeviceRegistrationWorker_Factory delegateFactory) {
    return InstanceFactory.create(new DeviceRegistrationWorker_AssistedFactory_Impl(delegateFactory));
  }
}
