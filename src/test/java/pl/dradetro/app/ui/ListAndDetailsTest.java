/*
 * Drives the list tab and the details screen of the main activity under Robolectric. Each test
 * lets the CleanStart rule reset state, seeds points through TestSupport, feeds a location fix and
 * flushes pending work with TestSupport.idle before reading views. Rows can only be read after
 * rows() forces a measure and layout pass. openDetails relies on that pass to click a row, catch
 * the intent it starts and build DetailsActivity from it by hand. The first test also uses the
 * rule's clock to fire the list's refresh tick.
 */
package pl.dradetro.app.ui;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.dradetro.app.R;
import pl.dradetro.app.TestSupport;
import pl.dradetro.app.model.entities.ControlPoint;
import pl.dradetro.app.ui.details.DetailsActivity;
import pl.dradetro.app.ui.main.MainActivity;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListAndDetailsTest {
    /**
     * Seeds are placed by latitude offsets from this fix. At about 111 km per degree, 0.0027,
     * 0.0054, 0.0081 and 0.0135 come to roughly 300, 600, 900 and 1500 m, matching the distance
     * texts asserted below.
     */
    private static final double LAT = TestSupport.LAT;
    private static final double LON = TestSupport.LON;

    private MainActivity activity;
    private RecyclerView recycler;

    @Rule
    public final TestSupport.CleanStart start = new TestSupport.CleanStart();

    @Before
    public void setUp() {
        TestSupport.grantPermissions();
    }

    @Test
    public void listShowsValidPointsNearestFirstAndDropsExpiredOnTheTimer() throws InterruptedException {
        // The driver follows Mazowieckie only.
        RuntimeEnvironment.getApplication().getSharedPreferences("regions", Context.MODE_PRIVATE).edit()
                .putString("selected_regions", TestSupport.MAZOWIECKIE).commit();
        // The list opens before any point exists, so the empty view must still show after the fix.
        openList();
        TestSupport.fix(LAT, LON);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());

        // The fifth argument reads as an age in seconds in the rows: 30 shows "just now", 330 "5
        // min ago" and 4000 "1 h ago". "old" at 7300 is past the 7200 s window used for "ending",
        // and "krakow" lies outside the selected region, so neither gets a row.
        TestSupport.seedControl("far", LAT + 0.0135, LON, TestSupport.MAZOWIECKIE, 30, 0);
        TestSupport.seedControl("mid", LAT + 0.0081, LON, TestSupport.MAZOWIECKIE, 330, 0);
        TestSupport.seedControl("near", LAT + 0.0027, LON, TestSupport.MAZOWIECKIE, 4000, 0);
        ControlPoint ending = TestSupport.seedControl("ending", LAT + 0.0054, LON, TestSupport.MAZOWIECKIE, 7199, 0);
        TestSupport.seedControl("old", LAT + 0.001, LON, TestSupport.MAZOWIECKIE, 7300, 0);
        TestSupport.seedControl("krakow", LAT + 0.002, LON, TestSupport.MALOPOLSKIE, 60, 0);
        TestSupport.idle();

        // Four rows remain, nearest first: near 300 m, ending 601 m, mid 901 m and far 1.5 km.
        // "ending" is taken out at index 1, and only its first three texts are compared.
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        List<List<String>> rows = rows();
        assertEquals(List.of("Town ending, Street ending", TestSupport.MAZOWIECKIE, "601 m"), rows.remove(1).subList(0, 3));
        assertEquals(List.of(
                List.of("Town near, Street near", TestSupport.MAZOWIECKIE, "300 m", "1 h ago"),
                List.of("Town mid, Street mid", TestSupport.MAZOWIECKIE, "901 m", "5 min ago"),
                List.of("Town far, Street far", TestSupport.MAZOWIECKIE, "1.5 km", "just now")), rows);
        // Child 0 is the nearest row, so its logo must be the Mazowieckie drawable.
        ImageView logo = recycler.getChildAt(0).findViewById(R.id.regionLogo);
        assertEquals(R.drawable.logo_mazowieckie, shadowOf(logo.getDrawable()).getCreatedFromResId());

        // "ending" leaves its validity window (whole seconds) within two seconds; the next tick drops it.
        Thread.sleep(Math.max(0, (long) Math.ceil(ending.getTime() + 7200) * 1000 - System.currentTimeMillis() + 20));
        // Advancing the rule's clock by five seconds fires the tick, and idle then lets the list
        // rebind.
        start.time.advanceTimeBy(5, TimeUnit.SECONDS);
        TestSupport.idle();
        List<String> lines = new ArrayList<>();
        for (List<String> row : rows()) lines.add(row.get(0));
        assertEquals(List.of("Town near, Street near", "Town mid, Street mid", "Town far, Street far"), lines);
    }

    @Test
    public void tapOnARowOpensItsDetailsWithOneMarkerAndUpCloses() {
        // The warning sits 0.01 degrees off in both directions, farther than "a", so it becomes
        // row 1.
        TestSupport.seedControl("a", LAT + 0.001, LON, TestSupport.MAZOWIECKIE, 120, 2);
        TestSupport.seedPoint("warnings", "warnings_location", "w", LAT + 0.01, LON + 0.01, TestSupport.MALOPOLSKIE, 120, 0, "Roadworks");
        openList();
        TestSupport.fix(LAT, LON);

        DetailsActivity details = openDetails(0);
        assertEquals(List.of("Town a, Street a", "Town a", TestSupport.MAZOWIECKIE), texts(details, R.id.street, R.id.city, R.id.region));
        assertEquals(R.drawable.logo_mazowieckie, shadowOf(((ImageView) details.findViewById(R.id.regionLogo)).getDrawable()).getCreatedFromResId());
        // Exactly one marker, titled with the street and centred on the point.
        assertMarker(details, "Street a", R.drawable.marker_red, LAT + 0.001, LON);
        shadowOf(details).clickMenuItem(android.R.id.home);
        assertTrue(details.isFinishing());

        // An unconfirmed warning: its description replaces the address, and the marker is yellow.
        details = openDetails(1);
        assertEquals(List.of("Roadworks", "Town w", TestSupport.MALOPOLSKIE), texts(details, R.id.street, R.id.city, R.id.region));
        assertMarker(details, "Roadworks", R.drawable.marker_yellow, LAT + 0.01, LON + 0.01);
    }

    private void openList() {
        // setup() runs the activity through create, start and resume. Tab 0 is selected afterwards
        // because the app starts on the Map tab.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(0).select();
        // Flushes the tab switch so the list fragment's recycler exists for the lookup below.
        TestSupport.idle();
        recycler = activity.findViewById(R.id.recycler);
    }

    /** The texts of each row on screen after a layout pass: address, region, distance, time. */
    private List<List<String>> rows() {
        // Laying out the whole window at 480 by 2000 px gives the RecyclerView a size, so it
        // attaches row views; without this pass getChildCount can be zero. Only attached rows are
        // read.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 2000);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) rows.add(TestSupport.texts(recycler.getChildAt(i)));
        return rows;
    }

    private DetailsActivity openDetails(int row) {
        // The layout pass makes the row view exist before it is clicked.
        rows();
        recycler.getChildAt(row).performClick();
        // Robolectric records the intent instead of launching anything. The details activity is
        // built from that intent so it gets the same extras.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        TestSupport.idle();
        return details;
    }

    private static List<String> texts(DetailsActivity details, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) texts.add(((TextView) details.findViewById(id)).getText().toString());
        return texts;
    }

    private static void assertMarker(DetailsActivity details, String title, int icon, double lat, double lon) {
        // Here the map fragment's view holds one TextView per marker. Its content description is
        // the title, and its top compound drawable (index 1) is the icon.
        SupportMapFragment fragment = (SupportMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.map);
        ViewGroup map = (ViewGroup) fragment.getView();
        assertEquals(1, map.getChildCount());
        TextView marker = (TextView) map.getChildAt(0);
        assertEquals(title, marker.getContentDescription());
        assertEquals(icon, shadowOf(marker.getCompoundDrawables()[1]).getCreatedFromResId());
        // A one-element array lets the lambda hand back the camera target. The assertions that
        // follow need the callback to have run before getMapAsync returns, or camera[0] stays
        // null.
        LatLng[] camera = new LatLng[1];
        fragment.getMapAsync(googleMap -> camera[0] = googleMap.getCameraPosition().target);
        assertEquals(lat, camera[0].latitude, 1e-9);
        assertEquals(lon, camera[0].longitude, 1e-9);
    }
}
