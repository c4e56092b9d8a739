/*
 * Wraps TripViewModel_HiltModules.KeyModule.provide as a stateless Boolean Factory whose create
 * always returns the same shared instance.
 */
package com.lorvavan.tayenda.ui;

import dagger.internal.Factory;

public final class TripViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TripViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // A nested holder class creates the single instance lazily, on the first call.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TripViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final TripViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TripViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
