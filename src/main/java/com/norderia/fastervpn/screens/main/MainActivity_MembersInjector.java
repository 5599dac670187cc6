/*
 * Sets the three injected fields of a MainActivity: the view-model factory, the DataRepository and
 * the KeyStorage. Providers are stored at construction; injectMembers asks each one for a value
 * and hands it to a static setter that writes the field directly, so the setters can also be used
 * one at a time with values obtained elsewhere.
 */
package com.norderia.fastervpn.screens.main;

import androidx.lifecycle.ViewModelProvider;

import com.norderia.fastervpn.repository.DataRepository;
import com.norderia.fastervpn.repository.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<DataRepository> dataRepositoryProvider;

  private final Provider<KeyStorage> keyStorageProvider;

  public MainActivity_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<DataRepository> dataRepositoryProvider,
      Provider<KeyStorage> keyStorageProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<DataRepository> dataRepositoryProvider, Provider<KeyStorage> keyStorageProvider) {
    return new MainActivity_MembersInjector(viewModelFactoryProvider, dataRepositoryProvider,
        keyStorageProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Fields are filled in a fixed order, factory, then repository, then key storage; if a
    // provider's get throws, the fields after it stay unset.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectDataRepository(instance, dataRepositoryProvider.get());
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  /**
   * Each static setter assigns one field of the activity, which therefore has to be non-private.
   */
  public static void injectViewModelFactory(MainActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectDataRepository(MainActivity instance, DataRepository dataRepository) {
    instance.dataRepository = dataRepository;
  }

  public static void injectKeyStorage(MainActivity instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
