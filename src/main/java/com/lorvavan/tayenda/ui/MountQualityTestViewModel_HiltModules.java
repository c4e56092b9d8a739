/*
 * Registers MountQualityTestViewModel for Hilt's view model injection through two modules. One
 * binds the concrete class into the view model map, and the other puts its class key into the key
 * set that marks it as injectable.
 */
package com.lorvavan.tayenda.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MountQualityTestViewModel_HiltModules {
  private MountQualityTestViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the concrete type as ViewModel under a lazy class key, which is keyed by the class
     * name string.
     */
    @Binds
    @IntoMap
    @LazyClassKey(MountQualityTestViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(MountQualityTestViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true. Only the key's presence in the key set matters.
     */
    @Provides
    @IntoMap
    @LazyClassKey(MountQualityTestViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
