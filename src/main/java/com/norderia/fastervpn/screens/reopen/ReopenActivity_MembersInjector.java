/*
 * Fills in the keyStorage field of an already-built ReopenActivity with a KeyStorage taken from a
 * Provider. create wraps the provider in an injector, and injectMembers pulls one value per call
 * and hands it to the static setter.
 */
package com.norderia.fastervpn.screens.reopen;

import com.norderia.fastervpn.repository.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReopenActivity_MembersInjector implements MembersInjector<ReopenActivity> {
  private final Provider<KeyStorage> keyStorageProvider;

  public ReopenActivity_MembersInjector(Provider<KeyStorage> keyStorageProvider) {
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<ReopenActivity> create(Provider<KeyStorage> keyStorageProvider) {
    return new ReopenActivity_MembersInjector(keyStorageProvider);
  }

  @Override
  public void injectMembers(ReopenActivity instance) {
    // The provider is asked for a value on every injection, not once when the injector is built.
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  public static void injectKeyStorage(ReopenActivity instance, KeyStorage keyStorage) {
    // This is a direct field write, so keyStorage cannot be private in ReopenActivity.
    instance.keyStorage = keyStorage;
  }
}
