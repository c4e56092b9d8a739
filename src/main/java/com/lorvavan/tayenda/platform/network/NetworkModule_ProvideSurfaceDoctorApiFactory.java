/*
 * Turns NetworkModule.provideSurfaceDoctorApi into a Dagger factory. get fetches a Retrofit
 * instance from its provider and lets the module's INSTANCE produce the SurfaceDoctorApi from it.
 */
package com.lorvavan.tayenda.platform.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideSurfaceDoctorApiFactory implements Factory<SurfaceDoctorApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideSurfaceDoctorApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SurfaceDoctorApi get() {
    return provideSurfaceDoctorApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideSurfaceDoctorApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideSurfaceDoctorApiFactory(retrofitProvider);
  }

  public static SurfaceDoctorApi provideSurfaceDoctorApi(Retrofit retrofit) {
    // checkNotNullFromProvides rejects a null API with NullPointerException, so get never returns
    // null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideSurfaceDoctorApi(retrofit));
  }
}
