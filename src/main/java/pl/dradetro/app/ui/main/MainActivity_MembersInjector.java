/*
 * Fills MainActivity's databaseManager and presenter fields from their providers when
 * injectMembers is called. Each call asks the providers again, so whether the activity shares
 * instances with other classes depends on how the component scopes those providers.
 */
package pl.dradetro.app.ui.main;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.dradetro.app.model.DatabaseManager;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<MainPresenter> presenterProvider;

  private final Provider<DatabaseManager> databaseManagerProvider;

  public MainActivity_MembersInjector(
      Provider<MainPresenter> presenterProvider,
      Provider<DatabaseManager> databaseManagerProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert databaseManagerProvider != null;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<MainPresenter> presenterProvider,
      Provider<DatabaseManager> databaseManagerProvider) {
    return new MainActivity_MembersInjector(presenterProvider, databaseManagerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assigned directly, so both fields must be non-private, and they stay unset until injection
    // runs.
    instance.databaseManager = databaseManagerProvider.get();
    instance.presenter = presenterProvider.get();
  }
}
