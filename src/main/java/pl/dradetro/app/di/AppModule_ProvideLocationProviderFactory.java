/*
 * Supplies ReactiveLocationProvider instances by calling the module's provideLocationProvider on
 * every get. A null result is turned into a NullPointerException with a fixed message. The static
 * create method wraps a module in a new factory.
 */
package pl.dradetro.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

public final class AppModule_ProvideLocationProviderFactory implements Factory<ReactiveLocationProvider> {
    private final AppModule module;

    public AppModule_ProvideLocationProviderFactory(AppModule module) {
        // Active only with JVM assertions enabled; otherwise a null module fails later, inside
        // get.
        assert module != null;
        this.module = module;
    }

    @Override
    public ReactiveLocationProvider get() {
        return Preconditions.checkNotNull(this.module.provideLocationProvider(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ReactiveLocationProvider> create(AppModule module) {
        return new AppModule_ProvideLocationProviderFactory(module);
    }
}
