/*
 * Sets MapFragment's package-visible presenter field from a Provider, taking one get() per
 * injection. injectMembers throws NullPointerException for a null fragment; the static
 * injectPresenter makes the same assignment without that check. The constructor's assert only runs
 * when assertions are enabled.
 */
package pl.dradetro.app.ui.map;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MapFragment_MembersInjector implements MembersInjector<MapFragment> {
  private final Provider<MapPresenter> presenterProvider;

  public MapFragment_MembersInjector(Provider<MapPresenter> presenterProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MapFragment> create(Provider<MapPresenter> presenterProvider) {
    return new MapFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(MapFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(MapFragment instance, Provider<MapPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
