/*
 * Builds NavigationPresenter instances for Dagger. Each get() takes a Context from its provider,
 * constructs a new presenter with it, and passes that presenter through the members injector
 * before returning it. create is a static shortcut to the constructor.
 */
package pl.dradetro.app.ui.navigation;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class NavigationPresenter_Factory implements Factory<NavigationPresenter> {
	private final MembersInjector<NavigationPresenter> navigationPresenterMembersInjector;
	private final Provider<Context> contextProvider;

	public NavigationPresenter_Factory(MembersInjector<NavigationPresenter> navigationPresenterMembersInjector, Provider<Context> contextProvider) {
		assert navigationPresenterMembersInjector != null;
		this.navigationPresenterMembersInjector = navigationPresenterMembersInjector;
		assert contextProvider != null;
		this.contextProvider = contextProvider;
	}

	@Override
	public NavigationPresenter get() {
		// A new presenter is built on every call and nothing is cached here, so callers needing a
		// single instance must rely on scoping elsewhere.
		return MembersInjectors.injectMembers(this.navigationPresenterMembersInjector, new NavigationPresenter(this.contextProvider.get()));
	}

	public static Factory<NavigationPresenter> create(MembersInjector<NavigationPresenter> navigationPresenterMembersInjector, Provider<Context> contextProvider) {
		return new NavigationPresenter_Factory(navigationPresenterMembersInjector, contextProvider);
	}
}
