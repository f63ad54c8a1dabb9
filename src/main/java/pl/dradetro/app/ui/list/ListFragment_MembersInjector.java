/*
 * Fills the presenter and locationProvider fields of a ListFragment with one instance taken from
 * each provider. injectMembers sets both fields at once, while the two static methods each set a
 * single field.
 */
package pl.dradetro.app.ui.list;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

public final class ListFragment_MembersInjector implements MembersInjector<ListFragment> {
  private final Provider<ListPresenter> presenterProvider;

  private final Provider<ReactiveLocationProvider> locationProvider;

  public ListFragment_MembersInjector(
      Provider<ListPresenter> presenterProvider,
      Provider<ReactiveLocationProvider> locationProvider) {
    // These checks run only when the JVM has assertions enabled; otherwise a null provider fails
    // later, at its first get() call.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert locationProvider != null;
    this.locationProvider = locationProvider;
  }

  public static MembersInjector<ListFragment> create(
      Provider<ListPresenter> presenterProvider,
      Provider<ReactiveLocationProvider> locationProvider) {
    return new ListFragment_MembersInjector(presenterProvider, locationProvider);
  }

  @Override
  public void injectMembers(ListFragment instance) {
    // Rejecting null up front gives a clear message instead of a failure at the first field
    // assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
    instance.locationProvider = locationProvider.get();
  }

  public static void injectPresenter(
      ListFragment instance, Provider<ListPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }

  public static void injectLocationProvider(
      ListFragment instance, Provider<ReactiveLocationProvider> locationProvider) {
    instance.locationProvider = locationProvider.get();
  }
}
