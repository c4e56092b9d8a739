/*
 * Holds the view model's class name as the lazy map key for the key module, with a field that
 * keeps the class type referenced.
 */
package com.lorvavan.tayenda.ui;

public final class MountQualityTestViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.lorvavan.tayenda.ui.MountQualityTestViewModel";

  static MountQualityTestViewModel keepFieldType;
}
