/*
 * Exposes KeyModule.provide as a stateless Factory of Boolean, so create returns one shared
 * instance kept in a nested holder class.
 */
package com.lorvavan.tayenda.ui;

import dagger.internal.Factory;

public final class MountQualityTestViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the always-true result of provide.
    return provide();
  }

  public static MountQualityTestViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MountQualityTestViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class defers creating INSTANCE until create first touches it. Class initialization
   * guarantees that this creation happens once.
   */
  private static final class InstanceHolder {
    static final MountQualityTestViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MountQualityTestViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
