/*
 * Tests the map tab: which markers it draws for stored points and speed cameras, and how its
 * camera follows the user. openMap builds the activity and finds both the app's MapFragment and
 * the TouchableMapFragment nested in it. markers() reads the nested map's view, where each marker
 * is a TextView, and assertCamera reads the camera target through getMapAsync. Camera checks go
 * through fixAndSettle so the one-second animation finishes before the target is read.
 */
package pl.dradetro.app.ui;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import pl.dradetro.app.R;
import pl.dradetro.app.TestSupport;
import pl.dradetro.app.model.entities.ControlPoint;
import pl.dradetro.app.ui.main.MainActivity;
import pl.dradetro.app.ui.map.MapFragment;
import pl.dradetro.app.utils.TouchableMapFragment;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private static final double LAT = TestSupport.LAT;
    private static final double LON = TestSupport.LON;
    private static final String REGION = TestSupport.MAZOWIECKIE;

    /**
     * The nested map that takes touches and holds the marker views.
     */
    private TouchableMapFragment mapFragment;
    /**
     * The app's map tab fragment, to which a changed point is handed directly.
     */
    private MapFragment mapView;

    @Rule
    public final TestSupport.CleanStart start = new TestSupport.CleanStart();

    @Test
    public void mapShowsValidPointsByTypeAndTheSpeedCameras() {
        // Three radar kinds, each expected below with its own icon.
        TestSupport.seedRadar("opp", "r1", LAT - 0.001, LON, "Radar Marszałkowska");
        TestSupport.seedRadar("pp", "r2", LAT - 0.002, LON, "Section Wisłostrada");
        TestSupport.seedRadar("rl", "r3", LAT - 0.003, LON, "Red light Nowy Świat");
        openMap();

        // Other drivers report while the map is open: more at once than an RxJava buffer (16 on Android).
        TestSupport.seedControl("c1", LAT + 0.001, LON, REGION, 60, 1);
        // In the expected icons, controls seeded with last argument 0 get the plain marker and 1
        // the red one. The warning with 3 is red, and the one with a description is yellow and
        // titled by it. "old" at 7300 appears nowhere in the expected markers.
        TestSupport.seedControl("old", LAT + 0.003, LON, REGION, 7300, 0);
        TestSupport.seedPoint("hidden_police", "hidden_police_locations", "p", LAT, LON + 0.001, REGION, 60, 0, null);
        TestSupport.seedPoint("warnings", "warnings_location", "w", LAT, LON + 0.002, REGION, 60, 0, "Roadworks");
        TestSupport.seedPoint("warnings", "warnings_location", "w2", LAT, LON + 0.003, REGION, 60, 3, null);
        Map<String, Integer> expected = new HashMap<>();
        for (int i = 0; i < 20; i++) {
            // Twenty controls in one burst, each with its own street, so no title collides in the
            // map keyed by title.
            TestSupport.seedControl("c" + (i + 2), LAT + 0.01, LON + i * 0.001, REGION, 60, 0);
            expected.put("Street c" + (i + 2), R.drawable.marker);
        }
        TestSupport.idle();

        expected.put("Street c1", R.drawable.marker_red);
        expected.put("Street p", R.drawable.marker_black);
        expected.put("Roadworks", R.drawable.marker_yellow);
        expected.put("Street w2", R.drawable.marker_red);
        expected.put("Radar Marszałkowska", R.drawable.opp_marker);
        expected.put("Section Wisłostrada", R.drawable.pp_marker);
        expected.put("Red light Nowy Świat", R.drawable.rl_marker);
        // Equality also proves that no other marker is shown, such as one for "old".
        assertEquals(expected, markers());

        // A changed point replaces its marker.
        ControlPoint changed = TestSupport.points("control_points").stream().filter(p -> p.getId().equals("c1")).findFirst().get();
        changed.setCustomDescription("Still there");
        mapView.pointChanged(changed);
        expected.remove("Street c1");
        expected.put("Still there", R.drawable.marker_red);
        assertEquals(expected, markers());
    }

    @Test
    public void cameraFollowsTheUserUntilTheMapIsTouchedAndMyLocationRecentres() {
        TestSupport.grantPermissions();
        MainActivity activity = openMap();

        // While the camera follows the user, each fix moves it to that fix.
        fixAndSettle(LAT, LON);
        assertCamera(LAT, LON);
        fixAndSettle(LAT + 0.01, LON);
        assertCamera(LAT + 0.01, LON);

        long now = SystemClock.uptimeMillis();
        // A touch on the map stops following, so the next fix leaves the camera where it was.
        mapFragment.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        fixAndSettle(LAT + 0.02, LON + 0.01);
        assertCamera(LAT + 0.01, LON);

        // The button recentres on the latest fix and turns following back on.
        activity.findViewById(R.id.myLocationButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertCamera(LAT + 0.02, LON + 0.01);
        // Following again: the next fix moves the camera.
        fixAndSettle(LAT + 0.03, LON);
        assertCamera(LAT + 0.03, LON);
    }

    private MainActivity openMap() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        // Tab fragments are searched by type, and the nested map is looked up by its class's
        // simple name as tag. Both fields stay null if no MapFragment is found.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MapFragment) {
                mapView = (MapFragment) fragment;
                mapFragment = (TouchableMapFragment) fragment.getChildFragmentManager()
                        .findFragmentByTag(TouchableMapFragment.class.getSimpleName());
            }
        }
        return activity;
    }

    /** A fix, then time for the camera animation to finish. */
    private static void fixAndSettle(double lat, double lon) {
        TestSupport.fix(lat, lon);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Title -> icon of each marker the map shows. */
    private Map<String, Integer> markers() {
        // Markers sit in the first child of the map's view. They are keyed by title, so two
        // markers with one title would count once.
        ViewGroup map = (ViewGroup) ((ViewGroup) mapFragment.getView()).getChildAt(0);
        Map<String, Integer> markers = new HashMap<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            TextView marker = (TextView) map.getChildAt(i);
            markers.put(marker.getContentDescription().toString(), shadowOf(marker.getCompoundDrawables()[1]).getCreatedFromResId());
        }
        return markers;
    }

    private void assertCamera(double lat, double lon) {
        GoogleMap[] map = new GoogleMap[1];
        // The one-element array receives the map; the next line works only if the callback has
        // already run.
        mapFragment.getMapAsync(googleMap -> map[0] = googleMap);
        LatLng target = map[0].getCameraPosition().target;
        assertEquals(lat, target.latitude, 1e-9);
        assertEquals(lon, target.longitude, 1e-9);
    }
}
