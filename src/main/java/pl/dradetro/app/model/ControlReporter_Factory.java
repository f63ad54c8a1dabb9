/*
 * Dagger factory that builds a ControlReporter from a Context provider and a DatabaseManager
 * provider.
 */
package pl.dradetro.app.model;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ControlReporter_Factory implements Factory<ControlReporter> {
    private final Provider<Context> contextProvider;
    private final Provider<DatabaseManager> databaseManagerProvider;

    public ControlReporter_Factory(
            Provider<Context> contextProvider, Provider<DatabaseManager> databaseManagerProvider) {
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert databaseManagerProvider != null;
        this.databaseManagerProvider = databaseManagerProvider;
    }

    /**
     * Constructs a new reporter on every call, and each new instance registers its own
     * ReportControlFinished listener on the bus, so two instances would both react to the same
     * event.
     */
    @Override
    public ControlReporter get() {
        return new ControlReporter(contextProvider.get(), databaseManagerProvider.get());
    }

    /**
     * Static helper that wraps both providers in a new factory.
     */
    public static Factory<ControlReporter> create(
            Provider<Context> contextProvider, Provider<DatabaseManager> databaseManagerProvider) {
        return new ControlReporter_Factory(contextProvider, databaseManagerProvider);
    }
}
