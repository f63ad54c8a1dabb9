package pl.dradetro.app;

import android.app.Application;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

import pl.dradetro.app.di.AppComponent;
import pl.dradetro.app.di.AppModule;
import pl.dradetro.app.di.DaggerAppComponent;

import timber.log.Timber;

public class DradeTroApp extends Application {

    private AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new Timber.DebugTree());

        // ControlPointsValidator and DatabaseManager read these into static finals when they load,
        // so the defaults are in place before the component can build either of them.
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("control_point_validity", 2 * 60 * 60);
        defaults.put("add_control_point_location_radius", 0.5);
        defaults.put("show_notification_location_radius", 1.0);
        FirebaseRemoteConfig.getInstance().setDefaults(defaults);

        appComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .build();
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }
}
