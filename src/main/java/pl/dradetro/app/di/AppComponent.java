/*
 * Declares the injection entry points of a singleton-scoped Dagger component configured by
 * AppModule. Each inject overload takes one activity, fragment or service and fills its injected
 * members from the component's shared bindings. Callers must pass the exact declared type.
 */
package pl.dradetro.app.di;

import dagger.Component;

import javax.inject.Singleton;

import pl.dradetro.app.ui.details.DetailsActivity;
import pl.dradetro.app.ui.list.ListFragment;
import pl.dradetro.app.ui.main.MainActivity;
import pl.dradetro.app.ui.map.MapFragment;
import pl.dradetro.app.ui.navigation.NavigationFragment;
import pl.dradetro.app.ui.overlay.OverlayService;
import pl.dradetro.app.ui.settings.SettingsFragment;

@Singleton
@Component(modules = {AppModule.class})
public interface AppComponent {
    void inject(DetailsActivity detailsActivity);

    void inject(ListFragment listFragment);

    void inject(MainActivity mainActivity);

    void inject(MapFragment mapFragment);

    void inject(NavigationFragment navigationFragment);

    void inject(OverlayService overlayService);

    void inject(SettingsFragment settingsFragment);
}
