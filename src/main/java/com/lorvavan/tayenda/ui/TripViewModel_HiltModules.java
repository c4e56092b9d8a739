/*
 * Registers TripViewModel for Hilt's view model injection. One module binds the concrete class
 * into the view model map, and the other adds its class key to the key set.
 */
package com.lorvavan.tayenda.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TripViewModel_HiltModules {
  private TripViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds TripViewModel as ViewModel under a lazy key built from its class name.
     */
    @Binds
    @IntoMap
    @LazyClassKey(TripViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(TripViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The returned true is constant. Only the presence of the key is used.
     */
    @Provides
    @IntoMap
    @LazyClassKey(TripViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
