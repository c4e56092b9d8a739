/*
 * Builds DeviceRegistrationWorker instances from the Context and WorkerParameters supplied at run
 * time plus a DeviceRepository taken from an injected provider. The assisted factory Impl calls
 * get, and get calls newInstance, which only runs the constructor.
 */
package com.lorvavan.tayenda.platform.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.lorvavan.tayenda.core.domain.repository.DeviceRepository;

import dagger.internal.Provider;

public final class DeviceRegistrationWorker_Factory {
  private final Provider<DeviceRepository> deviceRepositoryProvider;

  private DeviceRegistrationWorker_Factory(Provider<DeviceRepository> deviceRepositoryProvider) {
    this.deviceRepositoryProvider = deviceRepositoryProvider;
  }

  /**
   * Calls deviceRepositoryProvider.get() once per worker, so whether workers share one repository
   * depends on that provider's binding.
   */
  public DeviceRegistrationWorker get(Context context, WorkerParameters params) {
    return newInstance(context, params, deviceRepositoryProvider.get());
  }

  /**
   * This is the only way to obtain the factory, because the constructor is private.
   */
  public static DeviceRegistrationWorker_Factory create(
      Provider<DeviceRepository> deviceRepositoryProvider) {
    return new DeviceRegistrationWorker_Factory(deviceRepositoryProvider);
  }

  public static DeviceRegistrationWorker newInstance(Context context, WorkerParameters params,
      DeviceRepository deviceRepository) {
    return new DeviceRegistrationWorker(context, params, deviceRepository);
  }
}
