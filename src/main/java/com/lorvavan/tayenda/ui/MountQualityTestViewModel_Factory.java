/*
 * Supplies MountQualityTestViewModel through the Factory interface. Each instance is built from a
 * SensorManager obtained from a provider.
 */
package com.lorvavan.tayenda.ui;

import android.hardware.SensorManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MountQualityTestViewModel_Factory implements Factory<MountQualityTestViewModel> {
  private final Provider<SensorManager> sensorManagerProvider;

  private MountQualityTestViewModel_Factory(Provider<SensorManager> sensorManagerProvider) {
    this.sensorManagerProvider = sensorManagerProvider;
  }

  @Override
  public MountQualityTestViewModel get() {
    // Each get returns a new view model, using a SensorManager fetched from the provider at that
    // moment.
    return newInstance(sensorManagerProvider.get());
  }

  public static MountQualityTestViewModel_Factory create(
      Provider<SensorManager> sensorManagerProvider) {
    return new MountQualityTestViewModel_Factory(sensorManagerProvider);
  }

  /**
   * This static path builds the view model when the caller already holds a SensorManager, without
   * going through a provider.
   */
  public static MountQualityTestViewModel newInstance(SensorManager sensorManager) {
    return new MountQualityTestViewModel(sensorManager);
  }
}
