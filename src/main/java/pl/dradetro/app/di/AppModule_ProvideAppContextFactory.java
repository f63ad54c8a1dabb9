/*
 * Adapts AppModule.provideAppContext to Dagger's Factory, calling the module on every get() and
 * turning a null result into a NullPointerException.
 */
package pl.dradetro.app.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideAppContextFactory implements Factory<Context> {
    private final AppModule module;

    public AppModule_ProvideAppContextFactory(AppModule module) {
        // The assert runs only with assertions enabled; otherwise a null module fails later, on
        // the first get().
        assert module != null;
        this.module = module;
    }

    @Override
    public Context get() {
        // The application context; DoubleCheck in DaggerAppComponent keeps the one instance.
        return Preconditions.checkNotNull(this.module.provideAppContext(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Context> create(AppModule module) {
        return new AppModule_ProvideAppContextFactory(module);
    }
}
