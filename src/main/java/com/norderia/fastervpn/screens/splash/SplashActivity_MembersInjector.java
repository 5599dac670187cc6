/*
 * Injects a KeyStorage into an existing SplashActivity. create stores the provider, and
 * injectMembers resolves it and delegates to the static injectKeyStorage, which just sets the
 * field.
 */
package com.norderia.fastervpn.screens.splash;

import com.norderia.fastervpn.repository.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<KeyStorage> keyStorageProvider;

  public SplashActivity_MembersInjector(Provider<KeyStorage> keyStorageProvider) {
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<SplashActivity> create(Provider<KeyStorage> keyStorageProvider) {
    return new SplashActivity_MembersInjector(keyStorageProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    // The dependency is resolved here at injection time; constructing the injector does not call
    // the provider.
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  public static void injectKeyStorage(SplashActivity instance, KeyStorage keyStorage) {
    // This plain field assignment requires keyStorage to be at least package-visible in
    // SplashActivity.
    instance.keyStorage = keyStorage;
  }
}
