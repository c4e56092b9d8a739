/*
 * Holds the view model's class name as the lazy map key for the binds module, with a static field
 * that keeps the class type referenced.
 */
package com.lorvavan.tayenda.ui;

public final class MountQualityTestViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.lorvavan.tayenda.ui.MountQualityTestViewModel";

  static MountQualityTestViewModel keepFieldType;
}
