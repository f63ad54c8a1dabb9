/*
 * Builds MapPresenter instances for dependency injection from one Provider per constructor
 * argument plus a members injector. Each get() takes a value from every provider and builds a new
 * MapPresenter with them in constructor order. It then runs the members injector on that presenter
 * and returns it. create only wraps the constructor and returns the result as a Factory.
 */
package pl.dradetro.app.ui.map;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;
import pl.dradetro.app.model.ControlReporter;
import pl.dradetro.app.model.DatabaseManager;

public final class MapPresenter_Factory implements Factory<MapPresenter> {
  private final MembersInjector<MapPresenter> mapPresenterMembersInjector;
  private final Provider<Context> contextProvider;
  private final Provider<DatabaseManager> databaseManagerProvider;
  private final Provider<ReactiveLocationProvider> locationProvider;
  private final Provider<ControlReporter> controlReporterProvider;

  public MapPresenter_Factory(
      MembersInjector<MapPresenter> mapPresenterMembersInjector,
      Provider<Context> contextProvider,
      Provider<DatabaseManager> databaseManagerProvider,
      Provider<ReactiveLocationProvider> locationProvider,
      Provider<ControlReporter> controlReporterProvider) {
    // Each assert checks one argument only when assertions are enabled; otherwise a null provider
    // is stored and get() fails when it calls it.
    assert mapPresenterMembersInjector != null;
    this.mapPresenterMembersInjector = mapPresenterMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert databaseManagerProvider != null;
    this.databaseManagerProvider = databaseManagerProvider;
    assert locationProvider != null;
    this.locationProvider = locationProvider;
    assert controlReporterProvider != null;
    this.controlReporterProvider = controlReporterProvider;
  }

  @Override
  public MapPresenter get() {
    // The constructor runs first, so constructor-injected dependencies are in place before the
    // members injector does any field or method injection.
    return MembersInjectors.injectMembers(
        mapPresenterMembersInjector,
        new MapPresenter(
            contextProvider.get(),
            databaseManagerProvider.get(),
            locationProvider.get(),
            controlReporterProvider.get()));
  }

  public static Factory<MapPresenter> create(
      MembersInjector<MapPresenter> mapPresenterMembersInjector,
      Provider<Context> contextProvider,
      Provider<DatabaseManager> databaseManagerProvider,
      Provider<ReactiveLocationProvider> locationProvider,
      Provider<ControlReporter> controlReporterProvider) {
    return new MapPresenter_Factory(
        mapPresenterMembersInjector,
        contextProvider,
        databaseManagerProvider,
        locationProvider,
        controlReporterProvider);
  }
}
