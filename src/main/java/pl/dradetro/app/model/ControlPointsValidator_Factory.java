/*
 * Dagger factory for ControlPointsValidator: each get() call asks the provider for a
 * RegionsStorage and constructs a new validator around it.
 */
package pl.dradetro.app.model;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.dradetro.app.model.regions.RegionsStorage;

public final class ControlPointsValidator_Factory implements Factory<ControlPointsValidator> {
    private final Provider<RegionsStorage> storageProvider;

    public ControlPointsValidator_Factory(Provider<RegionsStorage> storageProvider) {
        assert storageProvider != null;
        this.storageProvider = storageProvider;
    }

    @Override
    public ControlPointsValidator get() {
        return new ControlPointsValidator(storageProvider.get());
    }

    /**
     * Static helper that wraps the provider in a new factory, returned through the Factory
     * interface.
     */
    public static Factory<ControlPointsValidator> create(Provider<RegionsStorage> storageProvider) {
        return new ControlPointsValidator_Factory(storageProvider);
    }
}
