/*
 * Gives an AdDialog its KeyStorage: the provider is stored when this injector is built, and every
 * injectMembers call asks it for a value and writes it into the dialog.
 */
package com.norderia.fastervpn.screens.ad;

import com.norderia.fastervpn.repository.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AdDialog_MembersInjector implements MembersInjector<AdDialog> {
  private final Provider<KeyStorage> keyStorageProvider;

  public AdDialog_MembersInjector(Provider<KeyStorage> keyStorageProvider) {
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<AdDialog> create(Provider<KeyStorage> keyStorageProvider) {
    return new AdDialog_MembersInjector(keyStorageProvider);
  }

  @Override
  public void injectMembers(AdDialog instance) {
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  /**
   * Writes the field directly, so AdDialog must declare keyStorage non-private; callable on its
   * own with a value already in hand.
   */
  public static void injectKeyStorage(AdDialog instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
