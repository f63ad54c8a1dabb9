/*
 * Supplies the app-wide objects for dependency injection, each built from the Application passed
 * to the constructor. Every provider is @Singleton, so the component builds each object once and
 * hands the same instance to every injection site.
 */
package pl.dradetro.app.di;

import android.app.Application;
import android.content.Context;
import android.speech.SpeechRecognizer;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;
import pl.dradetro.app.model.api.ApiClient;
import pl.dradetro.app.model.regions.RegionsStorage;

@Module
public class AppModule {
    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @Provides
    @Singleton
    Context provideAppContext() {
        // Returns the Application, whose lifetime matches the singleton scope.
        return application;
    }

    @Provides
    @Singleton
    ApiClient provideApiClient() {
        return new ApiClient();
    }

    @Provides
    @Singleton
    RegionsStorage provideRegionsStorage() {
        return new RegionsStorage(application);
    }

    @Provides
    @Singleton
    ReactiveLocationProvider provideLocationProvider() {
        return new ReactiveLocationProvider(application);
    }

    @Provides
    @Singleton
    SpeechRecognizer providesSpeechRecognizer() {
        return SpeechRecognizer.createSpeechRecognizer(application);
    }
}
