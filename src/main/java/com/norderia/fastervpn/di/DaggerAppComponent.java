/*
 * Wires the app's object graph by hand. Builder.build checks that an Application and a MainModule
 * were both given, and the constructor calls initialize, which turns each MainModule method and
 * each view model factory into a Provider field. The inject methods then copy from those fields
 * into the app, its screens, dialogs, VPN service and boot receiver. The repository provider reads
 * the key storage and net service providers, so every consumer of the repository shares the same
 * two instances it was built with.
 */
package com.norderia.fastervpn.di;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.norderia.fastervpn.App;
import com.norderia.fastervpn.network.NetService;
import com.norderia.fastervpn.receiver.BootReceiver;
import com.norderia.fastervpn.receiver.BootReceiver_MembersInjector;
import com.norderia.fastervpn.repository.DataRepository;
import com.norderia.fastervpn.repository.KeyStorage;
import com.norderia.fastervpn.screens.ad.AdDialog;
import com.norderia.fastervpn.screens.ad.AdDialog_MembersInjector;
import com.norderia.fastervpn.screens.main.MainActivity;
import com.norderia.fastervpn.screens.main.MainActivity_MembersInjector;
import com.norderia.fastervpn.screens.main.MainViewModel;
import com.norderia.fastervpn.screens.main.MainViewModel_Factory;
import com.norderia.fastervpn.screens.rate.RateDialog;
import com.norderia.fastervpn.screens.rate.RateDialog_MembersInjector;
import com.norderia.fastervpn.screens.region.RegionActivity;
import com.norderia.fastervpn.screens.region.RegionActivity_MembersInjector;
import com.norderia.fastervpn.screens.region.RegionViewModel;
import com.norderia.fastervpn.screens.region.RegionViewModel_Factory;
import com.norderia.fastervpn.screens.reopen.ReopenActivity;
import com.norderia.fastervpn.screens.reopen.ReopenActivity_MembersInjector;
import com.norderia.fastervpn.screens.settings.SettingsActivity;
import com.norderia.fastervpn.screens.settings.SettingsActivity_MembersInjector;
import com.norderia.fastervpn.screens.splash.SplashActivity;
import com.norderia.fastervpn.screens.splash.SplashActivity_MembersInjector;
import com.norderia.fastervpn.service.SocksVpnService;
import com.norderia.fastervpn.service.SocksVpnService_MembersInjector;

import java.util.Map;

import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The component of AppComponent, written in the form Dagger generates. The MainModule bindings are
 * singletons held in DoubleCheck; view models and their factory are built anew on every request.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Held in DoubleCheck, so the first get calls MainModule.provideKeyStorage and every later get
   * returns that same object.
   */
  private Provider<KeyStorage> provideKeyStorageProvider;

  private Provider<NetService> provideNetServiceProvider;

  /**
   * Its first get also forces the net service and key storage providers, since the repository is
   * built from both.
   */
  private Provider<DataRepository> provideDataRepositoryProvider;

  private Provider<MainViewModel> mainViewModelProvider;

  private Provider<RegionViewModel> regionViewModelProvider;

  /**
   * Maps each view model class to the provider that builds it; it is handed to each new
   * ViewModelFactory.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

  private Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  /**
   * Reached only through Builder.build, after both builder requirements have passed.
   */
  private DaggerAppComponent(MainModule mainModuleParam) {
    initialize(mainModuleParam);
  }

  public static AppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: the view model factories read provideDataRepositoryProvider and
   * provideKeyStorageProvider when they are created, so both fields must be assigned above them or
   * the factories would capture null.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private void initialize(final MainModule mainModuleParam) {
    // Nothing is built here; provideKeyStorage, and with it Hawk.init, runs on the first get.
    this.provideKeyStorageProvider = DoubleCheck.provider(mainModuleParam::provideKeyStorage);
    this.provideNetServiceProvider = DoubleCheck.provider(mainModuleParam::provideNetService);
    // The lambda runs once, on the first get, and fetches the cached net service and key storage
    // at that moment.
    this.provideDataRepositoryProvider = DoubleCheck.provider(() -> mainModuleParam
        .provideDataRepository(provideNetServiceProvider.get(), provideKeyStorageProvider.get()));
    // Providers, not instances, are passed, so each new MainViewModel receives the cached
    // repository and storage.
    this.mainViewModelProvider = MainViewModel_Factory.create(provideDataRepositoryProvider,
        provideKeyStorageProvider);
    this.regionViewModelProvider = RegionViewModel_Factory.create(provideDataRepositoryProvider,
        provideKeyStorageProvider);
    // The capacity of 2 matches the two entries. The raw casts are needed because Java does not
    // treat Provider<MainViewModel> as a Provider<ViewModel>.
    this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(2)
        .put(MainViewModel.class, (Provider) mainViewModelProvider)
        .put(RegionViewModel.class, (Provider) regionViewModelProvider)
        .build();
    // Not wrapped in DoubleCheck: each inject gets its own ViewModelFactory, and all of them read
    // the same map provider.
    this.viewModelFactoryProvider = () -> new ViewModelFactory(
        mapOfClassOfAndProviderOfViewModelProvider.get());
  }

  @Override
  public void inject(App application) {
    application.keyStorage = provideKeyStorageProvider.get();
  }

  @Override
  public void inject(MainActivity mainActivity) {
    // The factory and the repository both draw on the cached repository provider, so the view
    // models this activity creates share its repository instance.
    MainActivity_MembersInjector.injectViewModelFactory(mainActivity, viewModelFactoryProvider.get());
    MainActivity_MembersInjector.injectDataRepository(mainActivity, provideDataRepositoryProvider.get());
    MainActivity_MembersInjector.injectKeyStorage(mainActivity, provideKeyStorageProvider.get());
  }

  @Override
  public void inject(RegionActivity regionActivity) {
    RegionActivity_MembersInjector.injectViewModelFactory(regionActivity, viewModelFactoryProvider.get());
    RegionActivity_MembersInjector.injectKeyStorage(regionActivity, provideKeyStorageProvider.get());
  }

  @Override
  public void inject(ReopenActivity reopenActivity) {
    ReopenActivity_MembersInjector.injectKeyStorage(reopenActivity, provideKeyStorageProvider.get());
  }

  @Override
  public void inject(SplashActivity splashActivity) {
    SplashActivity_MembersInjector.injectKeyStorage(splashActivity, provideKeyStorageProvider.get());
  }

  @Override
  public void inject(AdDialog adDialog) {
    AdDialog_MembersInjector.injectKeyStorage(adDialog, provideKeyStorageProvider.get());
  }

  @Override
  public void inject(RateDialog rateDialog) {
    RateDialog_MembersInjector.injectKeyStorage(rateDialog, provideKeyStorageProvider.get());
  }

  @Override
  public void inject(SocksVpnService socksVpnService) {
    // The service receives the same storage object the screens hold, so its writes to countSeconds
    // and isRunning are what they read.
    SocksVpnService_MembersInjector.injectKeyStorage(socksVpnService, provideKeyStorageProvider.get());
    SocksVpnService_MembersInjector.injectRepository(socksVpnService, provideDataRepositoryProvider.get());
  }

  @Override
  public void inject(SettingsActivity settingsActivity) {
    SettingsActivity_MembersInjector.injectKeyStorage(settingsActivity, provideKeyStorageProvider.get());
  }

  @Override
  public void inject(BootReceiver bootReceiver) {
    BootReceiver_MembersInjector.injectKeyStorage(bootReceiver, provideKeyStorageProvider.get());
  }

  /**
   * Collects the two required inputs. Each setter rejects null at once and returns the builder for
   * chaining.
   */
  private static final class Builder implements AppComponent.Builder {
    private Application withApplication;

    private MainModule mainModule;

    @Override
    public Builder withApplication(Application application) {
      this.withApplication = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public Builder mainModule(MainModule mainModule) {
      this.mainModule = Preconditions.checkNotNull(mainModule);
      return this;
    }

    @Override
    public AppComponent build() {
      // Each call throws IllegalStateException when its input was never set; the Application is
      // required here although only the module reaches the constructor.
      Preconditions.checkBuilderRequirement(withApplication, Application.class);
      Preconditions.checkBuilderRequirement(mainModule, MainModule.class);
      return new DaggerAppComponent(mainModule);
    }
  }
}
