/*
 * Adapts AppModule.provideApiClient to Dagger's Factory interface. Each get() calls the module
 * method again, so a bare factory returns a new ApiClient on every call unless the component wraps
 * it in a scoping provider.
 */
package pl.dradetro.app.di;

import pl.dradetro.app.model.api.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideApiClientFactory implements Factory<ApiClient> {
    private final AppModule module;

    public AppModule_ProvideApiClientFactory(AppModule module) {
        // Checked only when assertions are enabled.
        assert module != null;
        this.module = module;
    }

    @Override
    public ApiClient get() {
        // A null from the module becomes a NullPointerException here and never reaches callers.
        return Preconditions.checkNotNull(this.module.provideApiClient(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ApiClient> create(AppModule module) {
        return new AppModule_ProvideApiClientFactory(module);
    }
}
