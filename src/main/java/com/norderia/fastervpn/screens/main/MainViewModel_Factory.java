/*
 * Builds MainViewModel instances for Dagger: get pulls a DataRepository and a KeyStorage from the
 * stored providers and passes them to newInstance, which calls the constructor with the repository
 * first and the key storage second.
 */
package com.norderia.fastervpn.screens.main;

import com.norderia.fastervpn.repository.DataRepository;
import com.norderia.fastervpn.repository.KeyStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<DataRepository> repositoryProvider;

  private final Provider<KeyStorage> keyStorageProvider;

  public MainViewModel_Factory(Provider<DataRepository> repositoryProvider,
      Provider<KeyStorage> keyStorageProvider) {
    this.repositoryProvider = repositoryProvider;
    this.keyStorageProvider = keyStorageProvider;
  }

  @Override
  public MainViewModel get() {
    return newInstance(repositoryProvider.get(), keyStorageProvider.get());
  }

  public static MainViewModel_Factory create(Provider<DataRepository> repositoryProvider,
      Provider<KeyStorage> keyStorageProvider) {
    return new MainViewModel_Factory(repositoryProvider, keyStorageProvider);
  }

  /**
   * A plain constructor call with no provider lookup, usable when both dependencies are already at
   * hand.
   */
  public static MainViewModel newInstance(DataRepository repository, KeyStorage keyStorage) {
    return new MainViewModel(repository, keyStorage);
  }
}
