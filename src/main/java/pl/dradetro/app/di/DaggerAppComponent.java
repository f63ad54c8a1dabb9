/*
 * Implements AppComponent by wiring every binding once, at construction. Builder requires an
 * AppModule, and build hands the builder to the constructor. initialize then turns module methods
 * and class factories into providers and composes presenter providers and per-type members
 * injectors from them. Each inject call only delegates to its matching injector, so all injection
 * reads from this shared provider graph. Providers wrapped in DoubleCheck cache their first result
 * for the life of the component; the others go back to their factory on every get.
 */
package pl.dradetro.app.di;

import android.content.Context;
import android.speech.SpeechRecognizer;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;
import pl.dradetro.app.model.ControlPointsValidator;
import pl.dradetro.app.model.ControlPointsValidator_Factory;
import pl.dradetro.app.model.ControlReporter;
import pl.dradetro.app.model.ControlReporter_Factory;
import pl.dradetro.app.model.DatabaseManager;
import pl.dradetro.app.model.DatabaseManager_Factory;
import pl.dradetro.app.model.api.ApiClient;
import pl.dradetro.app.model.regions.RegionsStorage;
import pl.dradetro.app.ui.details.DetailsActivity;
import pl.dradetro.app.ui.list.ListFragment;
import pl.dradetro.app.ui.list.ListFragment_MembersInjector;
import pl.dradetro.app.ui.list.ListPresenter;
import pl.dradetro.app.ui.list.ListPresenter_Factory;
import pl.dradetro.app.ui.main.MainActivity;
import pl.dradetro.app.ui.main.MainActivity_MembersInjector;
import pl.dradetro.app.ui.main.MainPresenter;
import pl.dradetro.app.ui.main.MainPresenter_Factory;
import pl.dradetro.app.ui.map.MapFragment;
import pl.dradetro.app.ui.map.MapFragment_MembersInjector;
import pl.dradetro.app.ui.map.MapPresenter;
import pl.dradetro.app.ui.map.MapPresenter_Factory;
import pl.dradetro.app.ui.navigation.NavigationFragment;
import pl.dradetro.app.ui.navigation.NavigationFragment_MembersInjector;
import pl.dradetro.app.ui.navigation.NavigationPresenter;
import pl.dradetro.app.ui.navigation.NavigationPresenter_Factory;
import pl.dradetro.app.ui.overlay.OverlayService;
import pl.dradetro.app.ui.overlay.OverlayService_MembersInjector;
import pl.dradetro.app.ui.settings.SettingsFragment;
import pl.dradetro.app.ui.settings.SettingsFragment_MembersInjector;
import pl.dradetro.app.ui.settings.SettingsPresenter;
import pl.dradetro.app.ui.settings.SettingsPresenter_Factory;

public final class DaggerAppComponent implements AppComponent {
    /**
     * All fields are assigned once in initialize and only read afterward; none are set for
     * DetailsActivity, which uses a no-op injector.
     */
    private Provider<ControlPointsValidator> controlPointsValidatorProvider;
    private Provider<ControlReporter> controlReporterProvider;
    private Provider<DatabaseManager> databaseManagerProvider;
    private MembersInjector<ListFragment> listFragmentMembersInjector;
    private Provider<ListPresenter> listPresenterProvider;
    private MembersInjector<MainActivity> mainActivityMembersInjector;
    private Provider<MainPresenter> mainPresenterProvider;
    private MembersInjector<MapFragment> mapFragmentMembersInjector;
    private Provider<MapPresenter> mapPresenterProvider;
    private MembersInjector<NavigationFragment> navigationFragmentMembersInjector;
    private Provider<NavigationPresenter> navigationPresenterProvider;
    private MembersInjector<OverlayService> overlayServiceMembersInjector;
    private Provider<ApiClient> provideApiClientProvider;
    private Provider<Context> provideAppContextProvider;
    private Provider<ReactiveLocationProvider> provideLocationProvider;
    private Provider<RegionsStorage> provideRegionsStorageProvider;
    private Provider<SpeechRecognizer> providesSpeechRecognizerProvider;
    private MembersInjector<SettingsFragment> settingsFragmentMembersInjector;
    private Provider<SettingsPresenter> settingsPresenterProvider;

    /**
     * Reached only through Builder.build, which has already checked that appModule is set.
     */
    private DaggerAppComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    /**
     * Call appModule with a non-null module before build, or build throws IllegalStateException.
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(MainActivity activity) {
        // The injector was built from mainPresenterProvider and the cached
        // databaseManagerProvider.
        this.mainActivityMembersInjector.injectMembers(activity);
    }

    @Override
    public void inject(ListFragment listFragment) {
        this.listFragmentMembersInjector.injectMembers(listFragment);
    }

    @Override
    public void inject(MapFragment mapFragment) {
        this.mapFragmentMembersInjector.injectMembers(mapFragment);
    }

    @Override
    public void inject(SettingsFragment fragment) {
        this.settingsFragmentMembersInjector.injectMembers(fragment);
    }

    @Override
    public void inject(OverlayService overlayService) {
        this.overlayServiceMembersInjector.injectMembers(overlayService);
    }

    @Override
    public void inject(DetailsActivity detailsActivity) {
        // The no-op injector leaves the activity untouched, so this call changes nothing on it.
        MembersInjectors.noOp().injectMembers(detailsActivity);
    }

    @Override
    public void inject(NavigationFragment fragment) {
        this.navigationFragmentMembersInjector.injectMembers(fragment);
    }

    /**
     * Order matters: each create call captures the provider fields as they stand at that moment,
     * so a dependency assigned after its consumer would be captured as null. For example,
     * controlPointsValidatorProvider must precede databaseManagerProvider, which must precede
     * controlReporterProvider.
     */
    private void initialize(Builder builder) {
        // Context, ApiClient and RegionsStorage come straight from the module and are cached, so
        // every consumer shares one instance of each.
        this.provideAppContextProvider = DoubleCheck.provider(AppModule_ProvideAppContextFactory.create(builder.appModule));
        this.provideApiClientProvider = DoubleCheck.provider(AppModule_ProvideApiClientFactory.create(builder.appModule));
        this.provideRegionsStorageProvider = DoubleCheck.provider(AppModule_ProvideRegionsStorageFactory.create(builder.appModule));
        // Not wrapped in DoubleCheck, so this component keeps no single ControlPointsValidator;
        // each get calls the factory again, though the RegionsStorage it receives stays cached.
        this.controlPointsValidatorProvider = ControlPointsValidator_Factory.create(this.provideRegionsStorageProvider);
        // Cached, so MainActivity, ListPresenter, MapPresenter and OverlayService all reach the
        // same DatabaseManager.
        this.databaseManagerProvider = DoubleCheck.provider(DatabaseManager_Factory.create(this.provideApiClientProvider, this.controlPointsValidatorProvider));
        this.controlReporterProvider = DoubleCheck.provider(ControlReporter_Factory.create(this.provideAppContextProvider, this.databaseManagerProvider));
        this.providesSpeechRecognizerProvider = DoubleCheck.provider(AppModule_ProvidesSpeechRecognizerFactory.create(builder.appModule));
        // noOp means no members are set on the presenter after construction; the presenter
        // provider is not cached here, so MainActivity and OverlayService injections each call the
        // factory anew.
        this.mainPresenterProvider = MainPresenter_Factory.create(MembersInjectors.noOp(), this.provideAppContextProvider, this.controlReporterProvider, this.providesSpeechRecognizerProvider);
        this.mainActivityMembersInjector = MainActivity_MembersInjector.create(this.mainPresenterProvider, this.databaseManagerProvider);
        this.listPresenterProvider = ListPresenter_Factory.create(MembersInjectors.noOp(), this.databaseManagerProvider, this.controlPointsValidatorProvider);
        // Assigned late, but still before its first consumer, the list fragment injector on the
        // next line.
        this.provideLocationProvider = DoubleCheck.provider(AppModule_ProvideLocationProviderFactory.create(builder.appModule));
        this.listFragmentMembersInjector = ListFragment_MembersInjector.create(this.listPresenterProvider, this.provideLocationProvider);
        this.mapPresenterProvider = MapPresenter_Factory.create(MembersInjectors.noOp(), this.provideAppContextProvider, this.databaseManagerProvider, this.provideLocationProvider, this.controlReporterProvider);
        this.mapFragmentMembersInjector = MapFragment_MembersInjector.create(this.mapPresenterProvider);
        this.settingsPresenterProvider = SettingsPresenter_Factory.create(MembersInjectors.noOp(), this.provideAppContextProvider, this.provideRegionsStorageProvider);
        this.settingsFragmentMembersInjector = SettingsFragment_MembersInjector.create(this.settingsPresenterProvider);
        // OverlayService draws on the widest set: reporter, database manager, validator, location
        // provider and a MainPresenter provider.
        this.overlayServiceMembersInjector = OverlayService_MembersInjector.create(this.controlReporterProvider, this.databaseManagerProvider, this.controlPointsValidatorProvider, this.provideLocationProvider, this.mainPresenterProvider);
        this.navigationPresenterProvider = NavigationPresenter_Factory.create(MembersInjectors.noOp(), this.provideAppContextProvider);
        this.navigationFragmentMembersInjector = NavigationFragment_MembersInjector.create(this.navigationPresenterProvider);
    }

    public static final class Builder {
        private AppModule appModule;

        private Builder() {
        }

        /**
         * Fails fast if appModule was never called; for example, builder().build() throws an
         * IllegalStateException naming AppModule.
         */
        public AppComponent build() {
            if (this.appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerAppComponent(this);
        }

        public Builder appModule(AppModule appModule) {
            // A null module is rejected here with a NullPointerException, so the check in build
            // only catches a builder on which appModule was never called.
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }
    }
}
