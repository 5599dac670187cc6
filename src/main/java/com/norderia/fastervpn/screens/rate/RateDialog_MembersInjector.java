/*
 * Supplies a RateDialog's KeyStorage: the provider given at construction is asked for a value on
 * each injectMembers call, and that value is assigned to the dialog's field.
 */
package com.norderia.fastervpn.screens.rate;

import com.norderia.fastervpn.repository.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RateDialog_MembersInjector implements MembersInjector<RateDialog> {
  private final Provider<KeyStorage> keyStorageProvider;

  public RateDialog_MembersInjector(Provider<KeyStorage> keyStorageProvider) {
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<RateDialog> create(Provider<KeyStorage> keyStorageProvider) {
    return new RateDialog_MembersInjector(keyStorageProvider);
  }

  @Override
  public void injectMembers(RateDialog instance) {
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  /**
   * Static and direct, so the field must be non-private and can be set from a value the caller
   * already has.
   */
  public static void injectKeyStorage(RateDialog instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
