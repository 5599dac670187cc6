/*
 * Fills a BootReceiver's keyStorage field through Dagger's MembersInjector: the provider is kept
 * from construction, and each injectMembers call takes one KeyStorage from it and assigns it.
 */
package com.norderia.fastervpn.receiver;

import com.norderia.fastervpn.repository.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BootReceiver_MembersInjector implements MembersInjector<BootReceiver> {
  private final Provider<KeyStorage> keyStorageProvider;

  public BootReceiver_MembersInjector(Provider<KeyStorage> keyStorageProvider) {
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<BootReceiver> create(Provider<KeyStorage> keyStorageProvider) {
    return new BootReceiver_MembersInjector(keyStorageProvider);
  }

  @Override
  public void injectMembers(BootReceiver instance) {
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  /**
   * Static so a caller that already holds a KeyStorage can set the field without a provider; the
   * direct assignment needs keyStorage to be non-private.
   */
  public static void injectKeyStorage(BootReceiver instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
