package pl.dradetro.app;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import pl.dradetro.app.model.entities.ControlPoint;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import stubs.geocoding.GeocodingServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: the local geocoding stand-in, seeding the database as other drivers'
 * reports would, location fixes, and waiting for work done on other threads.
 */
public final class TestSupport {
    public static final String MAZOWIECKIE = "Województwo mazowieckie";
    public static final String MALOPOLSKIE = "Województwo małopolskie";
    /** Warszawa, Marszałkowska: a place of the gazetteer. */
    public static final double LAT = 52.2297;
    public static final double LON = 21.0122;

    static {
        try {
            int port = GeocodingServer.start(0, Paths.get("stubs/gazetteer.csv")).getAddress().getPort();
            System.setProperty("geocoding.url", "http://127.0.0.1:" + port + "/");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private TestSupport() {
    }

    /**
     * A rule for each screen test: an empty database, and the timers of the computation scheduler
     * (countdown, list refresh, GeoFire timeout) driven by {@code time}.
     */
    public static final class CleanStart extends ExternalResource {
        public final TestScheduler time = new TestScheduler();

        @Override
        protected void before() {
            clearDatabase();
            RxJavaHooks.setOnComputationScheduler(scheduler -> time);
        }

        @Override
        protected void after() {
            RxJavaHooks.reset();
        }
    }

    /** Empties the shared in-memory database left by earlier tests. */
    public static void clearDatabase() {
        FirebaseDatabase.getInstance().getReference().setValue(null);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, letting time pass, until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            SystemClock.sleep(20);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO);
    }

    /** The device's GPS reports a fresh fix. */
    public static void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // The location manager drops a fix that comes sooner than a request's interval after the last.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    /** A control report (table control_points) as the app writes it, with its GeoFire location. */
    public static ControlPoint seedControl(String key, double lat, double lon, String region, long secondsAgo, int confirmed) {
        return seedPoint("control_points", "locations", key, lat, lon, region, secondsAgo, confirmed, null);
    }

    /** A report of any table (control_points / hidden_police / warnings with its locations table), as the app writes it. */
    public static ControlPoint seedPoint(String table, String locations, String key, double lat, double lon, String region,
                                         long secondsAgo, int confirmed, String description) {
        ControlPoint point = new ControlPoint();
        point.setCustomDescription(description);
        point.setLatitude(String.valueOf(lat));
        point.setLongitude(String.valueOf(lon));
        point.setAdministrativeArea(region);
        point.setLocality("Town " + key);
        point.setPlace("Street " + key);
        point.setTime(System.currentTimeMillis() / 1000.0 - secondsAgo);
        point.setConfirmed(confirmed);
        point.setUserId("another-driver");
        point.setType(100);
        root().child(table).child(key).setValue(point);
        new GeoFire(root().child(locations)).setLocation(key, new GeoLocation(lat, lon));
        return point;
    }

    /** A speed camera of the opp, pp or rl table, with its GeoFire location. */
    public static void seedRadar(String table, String key, double lat, double lon, String title) {
        Map<String, Object> radar = new HashMap<>();
        radar.put("latitude", lat);
        radar.put("longitude", lon);
        radar.put("title", title);
        root().child(table).child(key).setValue(radar);
        new GeoFire(root().child("fotoradary")).setLocation(key, new GeoLocation(lat, lon));
    }

    /** The records of a table as the database holds them now. */
    public static List<ControlPoint> points(String table) {
        List<ControlPoint> points = new ArrayList<>();
        boolean[] read = {false};
        root().child(table).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) points.add(ControlPoint.from(child));
                read[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitUntil(() -> read[0]);
        return points;
    }

    /** The texts a person sees in a view, in screen order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static DatabaseReference root() {
        return FirebaseDatabase.getInstance().getReference();
    }
}
