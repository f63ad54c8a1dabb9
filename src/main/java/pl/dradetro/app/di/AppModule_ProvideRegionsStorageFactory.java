/*
 * Supplies RegionsStorage by asking the module's provideRegionsStorage on each get call, rejecting
 * a null result with a NullPointerException. It does no caching itself; DaggerAppComponent wraps
 * it in DoubleCheck so one instance is shared.
 */
package pl.dradetro.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import pl.dradetro.app.model.regions.RegionsStorage;

public final class AppModule_ProvideRegionsStorageFactory implements Factory<RegionsStorage> {
    private final AppModule module;

    public AppModule_ProvideRegionsStorageFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public RegionsStorage get() {
        return Preconditions.checkNotNull(this.module.provideRegionsStorage(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<RegionsStorage> create(AppModule module) {
        return new AppModule_ProvideRegionsStorageFactory(module);
    }
}
