/*
 * Populates two fields of an existing SocksVpnService, a KeyStorage and a DataRepository, each
 * from its own Provider. create builds the injector from both providers, and injectMembers
 * resolves them and calls the two static setters, which can also be called one at a time to set a
 * single field.
 */
package com.norderia.fastervpn.service;

import com.norderia.fastervpn.repository.DataRepository;
import com.norderia.fastervpn.repository.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SocksVpnService_MembersInjector implements MembersInjector<SocksVpnService> {
  private final Provider<KeyStorage> keyStorageProvider;

  private final Provider<DataRepository> repositoryProvider;

  public SocksVpnService_MembersInjector(Provider<KeyStorage> keyStorageProvider,
      Provider<DataRepository> repositoryProvider) {
    this.keyStorageProvider = keyStorageProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<SocksVpnService> create(
      Provider<KeyStorage> keyStorageProvider, Provider<DataRepository> repositoryProvider) {
    return new SocksVpnService_MembersInjector(keyStorageProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(SocksVpnService instance) {
    // Key storage is set before the repository, and each provider is queried once per
    // injectMembers call.
    injectKeyStorage(instance, keyStorageProvider.get());
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectKeyStorage(SocksVpnService instance, KeyStorage keyStorage) {
    // The direct write means keyStorage must not be private in SocksVpnService.
    instance.keyStorage = keyStorage;
  }

  public static void injectRepository(SocksVpnService instance, DataRepository repository) {
    // As with keyStorage, repository has to be visible from this package for the assignment to
    // compile.
    instance.repository = repository;
  }
}
