/*
 * Builds a new SettingsPresenter on each get call, taking a Context and a RegionsStorage from
 * their providers. It then passes the object through the members injector before returning it;
 * create is a static shortcut to the constructor.
 */
package pl.dradetro.app.ui.settings;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import pl.dradetro.app.model.regions.RegionsStorage;

public final class SettingsPresenter_Factory implements Factory<SettingsPresenter> {
	private final MembersInjector<SettingsPresenter> settingsPresenterMembersInjector;
	private final Provider<Context> contextProvider;
	private final Provider<RegionsStorage> regionsStorageProvider;

	public SettingsPresenter_Factory(MembersInjector<SettingsPresenter> settingsPresenterMembersInjector, Provider<Context> contextProvider, Provider<RegionsStorage> regionsStorageProvider) {
		// These asserts run only when Java assertions are enabled; otherwise a null provider is
		// stored and fails later, at get.
		assert settingsPresenterMembersInjector != null;
		this.settingsPresenterMembersInjector = settingsPresenterMembersInjector;
		assert contextProvider != null;
		this.contextProvider = contextProvider;
		assert regionsStorageProvider != null;
		this.regionsStorageProvider = regionsStorageProvider;
	}

	@Override
	public SettingsPresenter get() {
		// The providers are asked again on every call, so two get calls produce two separate
		// presenters.
		return MembersInjectors.injectMembers(this.settingsPresenterMembersInjector, new SettingsPresenter(this.contextProvider.get(), this.regionsStorageProvider.get()));
	}

	public static Factory<SettingsPresenter> create(MembersInjector<SettingsPresenter> settingsPresenterMembersInjector, Provider<Context> contextProvider, Provider<RegionsStorage> regionsStorageProvider) {
		return new SettingsPresenter_Factory(settingsPresenterMembersInjector, contextProvider, regionsStorageProvider);
	}
}
