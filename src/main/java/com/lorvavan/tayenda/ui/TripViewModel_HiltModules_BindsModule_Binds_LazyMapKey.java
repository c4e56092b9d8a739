/*
 * Holds TripViewModel's class name as the binds module's lazy key and keeps the class type
 * referenced.
 */
package com.lorvavan.tayenda.ui;

public final class TripViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.lorvavan.tayenda.ui.TripViewModel";

  static TripViewModel keepFieldType;
}
