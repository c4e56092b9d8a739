/*
 * Holds SettingsViewModel's class name as the key module's lazy key and keeps the class type
 * referenced.
 */
package com.lorvavan.tayenda.ui;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.lorvavan.tayenda.ui.SettingsViewModel";

  static SettingsViewModel keepFieldType;
}
