/*
 * Fills a SettingsFragment's presenter field with an instance from the supplied provider, so the
 * fragment never builds its SettingsPresenter itself; a null fragment is rejected with
 * NullPointerException.
 */
package pl.dradetro.app.ui.settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
	private final Provider<SettingsPresenter> presenterProvider;

	public SettingsFragment_MembersInjector(Provider<SettingsPresenter> presenterProvider) {
		assert presenterProvider != null;
		this.presenterProvider = presenterProvider;
	}

	public static MembersInjector<SettingsFragment> create(Provider<SettingsPresenter> presenterProvider) {
		return new SettingsFragment_MembersInjector(presenterProvider);
	}

	@Override
	public void injectMembers(SettingsFragment instance) {
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		} else {
			// The provider is asked on every call, so injecting twice may give the fragment a
			// different presenter.
			instance.presenter = this.presenterProvider.get();
		}
	}
}
