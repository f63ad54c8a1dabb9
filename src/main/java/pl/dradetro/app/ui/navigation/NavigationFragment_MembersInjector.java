/*
 * Fills the presenter field of a NavigationFragment from a Provider. It does this either through a
 * MembersInjector built by create or through the static injectPresenter helper. Each injection
 * makes a fresh get() call on the provider.
 */
package pl.dradetro.app.ui.navigation;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NavigationFragment_MembersInjector implements MembersInjector<NavigationFragment> {
	private final Provider<NavigationPresenter> presenterProvider;

	public NavigationFragment_MembersInjector(Provider<NavigationPresenter> presenterProvider) {
		assert presenterProvider != null;
		this.presenterProvider = presenterProvider;
	}

	public static MembersInjector<NavigationFragment> create(Provider<NavigationPresenter> presenterProvider) {
		return new NavigationFragment_MembersInjector(presenterProvider);
	}

	@Override
	public void injectMembers(NavigationFragment instance) {
		// A null target fails with an exception instead of silently leaving the field unset.
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		} else {
			instance.presenter = this.presenterProvider.get();
		}
	}

	/**
	 * Unlike injectMembers, this helper does no null check on the instance before writing the
	 * field.
	 */
	public static void injectPresenter(NavigationFragment instance, Provider<NavigationPresenter> presenterProvider) {
		instance.presenter = presenterProvider.get();
	}
}
