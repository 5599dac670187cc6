/*
 * Creates RegionViewModel instances for Dagger: get takes a DataRepository and a KeyStorage from
 * the providers stored at construction and passes them to newInstance, which calls the constructor
 * with the repository first and the key storage second.
 */
package com.norderia.fastervpn.screens.region;

import com.norderia.fastervpn.repository.DataRepository;
import com.norderia.fastervpn.repository.KeyStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RegionViewModel_Factory implements Factory<RegionViewModel> {
  private final Provider<DataRepository> repositoryProvider;

  private final Provider<KeyStorage> keyStorageProvider;

  public RegionViewModel_Factory(Provider<DataRepository> repositoryProvider,
      Provider<KeyStorage> keyStorageProvider) {
    this.repositoryProvider = repositoryProvider;
    this.keyStorageProvider = keyStorageProvider;
  }

  @Override
  public RegionViewModel get() {
    return newInstance(repositoryProvider.get(), keyStorageProvider.get());
  }

  public static RegionViewModel_Factory create(Provider<DataRepository> repositoryProvider,
      Provider<KeyStorage> keyStorageProvider) {
    return new RegionViewModel_Factory(repositoryProvider, keyStorageProvider);
  }

  /**
   * Skips the providers entirely, for callers that already hold both dependencies.
   */
  public static RegionViewModel newInstance(DataRepository repository, KeyStorage keyStorage) {
    return new RegionViewModel(repository, keyStorage);
  }
}
