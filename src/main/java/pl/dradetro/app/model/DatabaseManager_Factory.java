/*
 * Dagger factory for DatabaseManager, which needs an ApiClient and a ControlPointsValidator, each
 * taken from its own provider.
 */
package pl.dradetro.app.model;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.dradetro.app.model.api.ApiClient;

public final class DatabaseManager_Factory implements Factory<DatabaseManager> {
    private final Provider<ApiClient> apiClientProvider;
    private final Provider<ControlPointsValidator> controlPointsValidatorProvider;

    public DatabaseManager_Factory(Provider<ApiClient> apiClientProvider, Provider<ControlPointsValidator> controlPointsValidatorProvider) {
        assert apiClientProvider != null;
        this.apiClientProvider = apiClientProvider;
        assert controlPointsValidatorProvider != null;
        this.controlPointsValidatorProvider = controlPointsValidatorProvider;
    }

    /**
     * The providers are queried on each get(), so whether the ApiClient and the validator are
     * shared between managers depends on the providers passed in, not on this class.
     */
    @Override
    public DatabaseManager get() {
        return new DatabaseManager(apiClientProvider.get(), controlPointsValidatorProvider.get());
    }

    /**
     * Static helper that wraps both providers in a new factory, returned through the Factory
     * interface.
     */
    public static Factory<DatabaseManager> create(Provider<ApiClient> apiClientProvider, Provider<ControlPointsValidator> controlPointsValidatorProvider) {
        return new DatabaseManager_Factory(apiClientProvider, controlPointsValidatorProvider);
    }
}
