/*
 * Supplies a constructed SettingsActivity with its KeyStorage dependency. The injector keeps only
 * the provider, and each injectMembers call fetches a value and assigns it through
 * injectKeyStorage, which callers may also use on their own.
 */
package com.norderia.fastervpn.screens.settings;

import com.norderia.fastervpn.repository.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsActivity_MembersInjector implements MembersInjector<SettingsActivity> {
  private final Provider<KeyStorage> keyStorageProvider;

  public SettingsActivity_MembersInjector(Provider<KeyStorage> keyStorageProvider) {
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<SettingsActivity> create(
      Provider<KeyStorage> keyStorageProvider) {
    return new SettingsActivity_MembersInjector(keyStorageProvider);
  }

  @Override
  public void injectMembers(SettingsActivity instance) {
    // A fresh get() is made per call, so what arrives depends on how the provider is bound.
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  public static void injectKeyStorage(SettingsActivity instance, KeyStorage keyStorage) {
    // The assignment needs keyStorage to be reachable from this package, not private.
    instance.keyStorage = keyStorage;
  }
}
