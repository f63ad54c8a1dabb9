/*
 * Supplies a SpeechRecognizer by asking the module's providesSpeechRecognizer whenever get runs,
 * and throws NullPointerException if that returns null. The factory holds only the module
 * reference; caching is left to whoever wraps it.
 */
package pl.dradetro.app.di;

import android.speech.SpeechRecognizer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidesSpeechRecognizerFactory implements Factory<SpeechRecognizer> {
    private final AppModule module;

    public AppModule_ProvidesSpeechRecognizerFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public SpeechRecognizer get() {
        return Preconditions.checkNotNull(this.module.providesSpeechRecognizer(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SpeechRecognizer> create(AppModule module) {
        return new AppModule_ProvidesSpeechRecognizerFactory(module);
    }
}
