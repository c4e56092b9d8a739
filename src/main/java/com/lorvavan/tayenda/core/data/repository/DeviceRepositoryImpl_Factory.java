/*
 * Builds DeviceRepositoryImpl instances for Dagger. create only stores the three providers. Each
 * get resolves the Context and SharedPreferences at once, but passes the SurfaceDoctorApi provider
 * itself, so the repository can obtain the API later, when it asks for it. newInstance is the
 * direct path for a caller that already holds the dependencies.
 */
package com.lorvavan.tayenda.core.data.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvavan.tayenda.platform.network.SurfaceDoctorApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DeviceRepositoryImpl_Factory implements Factory<DeviceRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<SurfaceDoctorApi> apiProvider;

  private final Provider<SharedPreferences> prefsProvider;

  private DeviceRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<SurfaceDoctorApi> apiProvider, Provider<SharedPreferences> prefsProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public DeviceRepositoryImpl get() {
    // apiProvider is handed over unresolved, so no SurfaceDoctorApi is created when the repository
    // is built. It fits the javax.inject.Provider parameter because Dagger's internal Provider
    // extends that interface.
    return newInstance(contextProvider.get(), apiProvider, prefsProvider.get());
  }

  public static DeviceRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<SurfaceDoctorApi> apiProvider, Provider<SharedPreferences> prefsProvider) {
    return new DeviceRepositoryImpl_Factory(contextProvider, apiProvider, prefsProvider);
  }

  public static DeviceRepositoryImpl newInstance(Context context,
      javax.inject.Provider<SurfaceDoctorApi> api, SharedPreferences prefs) {
    return new DeviceRepositoryImpl(context, api, prefs);
  }
}
