/*
 * Builds ListPresenter instances. get takes a DatabaseManager and a ControlPointsValidator from
 * their providers and calls the constructor. It then passes the new object through the members
 * injector before returning it. create is a static shortcut for the constructor.
 */
package pl.dradetro.app.ui.list;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import pl.dradetro.app.model.ControlPointsValidator;
import pl.dradetro.app.model.DatabaseManager;

public final class ListPresenter_Factory implements Factory<ListPresenter> {
  private final MembersInjector<ListPresenter> listPresenterMembersInjector;

  private final Provider<DatabaseManager> databaseManagerProvider;

  private final Provider<ControlPointsValidator> validatorProvider;

  public ListPresenter_Factory(
      MembersInjector<ListPresenter> listPresenterMembersInjector,
      Provider<DatabaseManager> databaseManagerProvider,
      Provider<ControlPointsValidator> validatorProvider) {
    // Like the other null checks here, these run only when assertions are enabled.
    assert listPresenterMembersInjector != null;
    this.listPresenterMembersInjector = listPresenterMembersInjector;
    assert databaseManagerProvider != null;
    this.databaseManagerProvider = databaseManagerProvider;
    assert validatorProvider != null;
    this.validatorProvider = validatorProvider;
  }

  @Override
  public ListPresenter get() {
    // This factory keeps no instance, so every get call constructs and returns a new presenter.
    return MembersInjectors.injectMembers(
        listPresenterMembersInjector,
        new ListPresenter(databaseManagerProvider.get(), validatorProvider.get()));
  }

  public static Factory<ListPresenter> create(
      MembersInjector<ListPresenter> listPresenterMembersInjector,
      Provider<DatabaseManager> databaseManagerProvider,
      Provider<ControlPointsValidator> validatorProvider) {
    return new ListPresenter_Factory(
        listPresenterMembersInjector, databaseManagerProvider, validatorProvider);
  }
}
