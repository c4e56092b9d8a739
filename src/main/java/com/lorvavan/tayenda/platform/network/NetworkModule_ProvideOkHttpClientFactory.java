/*
 * Feeds NetworkModule's OkHttpClient binding to Dagger. get never calls get on its
 * DeviceRepository provider. Instead it passes the provider itself to
 * NetworkModule.INSTANCE.provideOkHttpClient, so building the client does not build the
 * repository. The module decides if and when to ask for it.
 */
package com.lorvavan.tayenda.platform.network;

import com.lorvavan.tayenda.core.domain.repository.DeviceRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<DeviceRepository> deviceRepositoryProvider;

  private NetworkModule_ProvideOkHttpClientFactory(
      Provider<DeviceRepository> deviceRepositoryProvider) {
    this.deviceRepositoryProvider = deviceRepositoryProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(deviceRepositoryProvider);
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(
      Provider<DeviceRepository> deviceRepositoryProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(deviceRepositoryProvider);
  }

  public static OkHttpClient provideOkHttpClient(
      javax.inject.Provider<DeviceRepository> deviceRepositoryProvider) {
    // The Dagger provider is accepted here as a javax.inject.Provider, its supertype. A null
    // client from the module fails fast with NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(deviceRepositoryProvider));
  }
}
