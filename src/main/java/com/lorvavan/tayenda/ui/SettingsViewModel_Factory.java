/*
 * Builds SettingsViewModel from three injected dependencies: a preferences source, the device
 * repository and a DataStore of Preferences. get resolves all three providers and passes them to
 * newInstance, which only runs the constructor. create is the only way to get a factory, because
 * the constructor is private.
 */
package com.lorvavan.tayenda.ui;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import com.lorvavan.tayenda.core.data.PreferencesDataSource;
import com.lorvavan.tayenda.core.domain.repository.DeviceRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<PreferencesDataSource> prefsProvider;

  private final Provider<DeviceRepository> deviceRepositoryProvider;

  /**
   * The type argument means the graph must supply a DataStore bound specifically for Preferences.
   */
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  private SettingsViewModel_Factory(Provider<PreferencesDataSource> prefsProvider,
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<DataStore<Preferences>> dataStoreProvider) {
    this.prefsProvider = prefsProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Queries the providers left to right on every call, so each view model gets whatever
    // instances the bindings hand out at that moment.
    return newInstance(prefsProvider.get(), deviceRepositoryProvider.get(), dataStoreProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<PreferencesDataSource> prefsProvider,
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<DataStore<Preferences>> dataStoreProvider) {
    return new SettingsViewModel_Factory(prefsProvider, deviceRepositoryProvider, dataStoreProvider);
  }

  /**
   * The parameter order matches the SettingsViewModel constructor. A change there needs the same
   * change here and in get.
   */
  public static SettingsViewModel newInstance(PreferencesDataSource prefs,
      DeviceRepository deviceRepository, DataStore<Preferences> dataStore) {
    return new SettingsViewModel(prefs, deviceRepository, dataStore);
  }
}
