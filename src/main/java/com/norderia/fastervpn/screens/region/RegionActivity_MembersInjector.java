/*
 * Writes RegionActivity's injected view-model factory and KeyStorage fields. The two providers
 * given at construction are asked for a value on each injectMembers call, factory first, then key
 * storage, and each value goes through a static setter that assigns the field directly.
 */
package com.norderia.fastervpn.screens.region;

import androidx.lifecycle.ViewModelProvider;

import com.norderia.fastervpn.repository.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RegionActivity_MembersInjector implements MembersInjector<RegionActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<KeyStorage> keyStorageProvider;

  public RegionActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<KeyStorage> keyStorageProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<RegionActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<KeyStorage> keyStorageProvider) {
    return new RegionActivity_MembersInjector(viewModelFactoryProvider, keyStorageProvider);
  }

  @Override
  public void injectMembers(RegionActivity instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  /**
   * Static setters let one field be set from a value already in hand; the direct assignment
   * requires the activity's field to be non-private.
   */
  public static void injectViewModelFactory(RegionActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectKeyStorage(RegionActivity instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
