/*
 * Assigns the five dependencies of an OverlayService by calling get() on one Provider per field:
 * control reporter, database manager, control points validator, reactive location provider and
 * presenter. injectMembers fills all five in one pass. Each static inject method sets a single
 * field, so callers can inject fields one at a time. The constructor's null asserts only run when
 * Java assertions are enabled.
 */
package pl.dradetro.app.ui.overlay;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;
import pl.dradetro.app.model.ControlPointsValidator;
import pl.dradetro.app.model.ControlReporter;
import pl.dradetro.app.model.DatabaseManager;
import pl.dradetro.app.ui.main.MainPresenter;

public final class OverlayService_MembersInjector implements MembersInjector<OverlayService> {
	private final Provider<ControlReporter> controlReporterProvider;
	private final Provider<DatabaseManager> databaseManagerProvider;
	private final Provider<ControlPointsValidator> controlPointsValidatorProvider;
	private final Provider<ReactiveLocationProvider> locationProvider;
	private final Provider<MainPresenter> presenterProvider;

	public OverlayService_MembersInjector(Provider<ControlReporter> controlReporterProvider, Provider<DatabaseManager> databaseManagerProvider, Provider<ControlPointsValidator> controlPointsValidatorProvider, Provider<ReactiveLocationProvider> locationProvider, Provider<MainPresenter> presenterProvider) {
		assert controlReporterProvider != null;
		this.controlReporterProvider = controlReporterProvider;
		assert databaseManagerProvider != null;
		this.databaseManagerProvider = databaseManagerProvider;
		assert controlPointsValidatorProvider != null;
		this.controlPointsValidatorProvider = controlPointsValidatorProvider;
		assert locationProvider != null;
		this.locationProvider = locationProvider;
		assert presenterProvider != null;
		this.presenterProvider = presenterProvider;
	}

	public static MembersInjector<OverlayService> create(Provider<ControlReporter> controlReporterProvider, Provider<DatabaseManager> databaseManagerProvider, Provider<ControlPointsValidator> controlPointsValidatorProvider, Provider<ReactiveLocationProvider> locationProvider, Provider<MainPresenter> presenterProvider) {
		return new OverlayService_MembersInjector(controlReporterProvider, databaseManagerProvider, controlPointsValidatorProvider, locationProvider, presenterProvider);
	}

	@Override
	public void injectMembers(OverlayService instance) {
		// A null service fails fast with NullPointerException before any provider is asked for a
		// value.
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		} else {
			// Fields are set in declaration order, so if one provider's get() throws, the fields
			// after it stay unset.
			instance.controlReporter = this.controlReporterProvider.get();
			instance.databaseManager = this.databaseManagerProvider.get();
			instance.controlPointsValidator = this.controlPointsValidatorProvider.get();
			instance.locationProvider = this.locationProvider.get();
			// The service's presenter field is typed as MainPresenter, so it is filled from the
			// same kind of provider the main screen uses.
			instance.presenter = this.presenterProvider.get();
		}
	}

	/**
	 * These static helpers skip the null check on the instance and call the provider before the
	 * field is written.
	 */
	public static void injectControlReporter(OverlayService instance, Provider<ControlReporter> controlReporterProvider) {
		instance.controlReporter = controlReporterProvider.get();
	}

	public static void injectDatabaseManager(OverlayService instance, Provider<DatabaseManager> databaseManagerProvider) {
		instance.databaseManager = databaseManagerProvider.get();
	}

	public static void injectControlPointsValidator(OverlayService instance, Provider<ControlPointsValidator> controlPointsValidatorProvider) {
		instance.controlPointsValidator = controlPointsValidatorProvider.get();
	}

	public static void injectLocationProvider(OverlayService instance, Provider<ReactiveLocationProvider> locationProvider) {
		instance.locationProvider = locationProvider.get();
	}

	public static void injectPresenter(OverlayService instance, Provider<MainPresenter> presenterProvider) {
		instance.presenter = presenterProvider.get();
	}
}
