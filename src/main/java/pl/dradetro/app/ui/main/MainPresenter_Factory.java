/*
 * Builds MainPresenter instances for Dagger. get() creates a new presenter from the current values
 * of the context, reporter and recognizer providers, then passes it through the members injector
 * before returning it. The static create method wires the four dependencies. The constructor
 * rejects null ones with assert statements, which only fire when Java assertions are enabled.
 */
package pl.dradetro.app.ui.main;

import android.content.Context;
import android.speech.SpeechRecognizer;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import pl.dradetro.app.model.ControlReporter;

public final class MainPresenter_Factory implements Factory<MainPresenter> {
  private final MembersInjector<MainPresenter> mainPresenterMembersInjector;

  private final Provider<Context> contextProvider;

  private final Provider<ControlReporter> controlReporterProvider;

  private final Provider<SpeechRecognizer> recognizerProvider;

  public MainPresenter_Factory(
      MembersInjector<MainPresenter> mainPresenterMembersInjector,
      Provider<Context> contextProvider,
      Provider<ControlReporter> controlReporterProvider,
      Provider<SpeechRecognizer> recognizerProvider) {
    assert mainPresenterMembersInjector != null;
    this.mainPresenterMembersInjector = mainPresenterMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert controlReporterProvider != null;
    this.controlReporterProvider = controlReporterProvider;
    assert recognizerProvider != null;
    this.recognizerProvider = recognizerProvider;
  }

  @Override
  public MainPresenter get() {
    // Constructor arguments are resolved first and members injection runs on the finished object,
    // so each call yields a separate presenter.
    return MembersInjectors.injectMembers(
        mainPresenterMembersInjector,
        new MainPresenter(
            contextProvider.get(), controlReporterProvider.get(), recognizerProvider.get()));
  }

  public static Factory<MainPresenter> create(
      MembersInjector<MainPresenter> mainPresenterMembersInjector,
      Provider<Context> contextProvider,
      Provider<ControlReporter> controlReporterProvider,
      Provider<SpeechRecognizer> recognizerProvider) {
    return new MainPresenter_Factory(
        mainPresenterMembersInjector, contextProvider, controlReporterProvider, recognizerProvider);
  }
}
