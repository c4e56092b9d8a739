/*
 * Produces DataStorePreferences for Dagger by wrapping the DataStore<Preferences> obtained from
 * its provider. get reads the provider once per call and constructs a new wrapper. newInstance
 * performs the same construction for a store already in hand.
 */
package com.lorvavan.tayenda.platform.data;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DataStorePreferences_Factory implements Factory<DataStorePreferences> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  private DataStorePreferences_Factory(Provider<DataStore<Preferences>> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public DataStorePreferences get() {
    return newInstance(dataStoreProvider.get());
  }

  public static DataStorePreferences_Factory create(
      Provider<DataStore<Preferences>> dataStoreProvider) {
    return new DataStorePreferences_Factory(dataStoreProvider);
  }

  public static DataStorePreferences newInstance(DataStore<Preferences> dataStore) {
    return new DataStorePreferences(dataStore);
  }
}
