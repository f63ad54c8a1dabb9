/*
 * Tests DatabaseManager and ControlPointsValidator against the in-memory Firebase database and the
 * local geocoding server that TestSupport starts. Each addPoint outcome is read from a
 * ReportControlFinished event on RxBus, and its success flag is appended to finished. The n-th
 * report's result is therefore finished.get(n - 1), and tests wait on the list's size. Every test
 * starts from an empty database and a fresh RegionsStorage over the test application.
 */
package pl.dradetro.app.model;

import android.location.Location;

import com.google.firebase.auth.FirebaseAuth;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.dradetro.app.TestSupport;
import pl.dradetro.app.model.api.ApiClient;
import pl.dradetro.app.model.bus.RxBus;
import pl.dradetro.app.model.entities.ControlPoint;
import pl.dradetro.app.model.entities.ControlPointType;
import pl.dradetro.app.model.regions.RegionsStorage;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    /**
     * JUnit makes a new instance for each test method, so this list always starts empty.
     */
    private final List<Boolean> finished = new ArrayList<>();
    private Subscription subscription;
    private RegionsStorage regions;

    @Before
    public void setUp() {
        TestSupport.clearDatabase();
        regions = new RegionsStorage(RuntimeEnvironment.getApplication());
        // Registered before any manager exists so no finished event is missed; errors on the bus
        // are ignored.
        subscription = RxBus.getInstance().register(DatabaseManager.ReportControlFinished.class,
                event -> finished.add(event.isSuccess()), throwable -> {
                });
    }

    @After
    public void tearDown() {
        // Without this, the old subscription would keep adding to a stale list while later tests
        // run.
        subscription.unsubscribe();
    }

    @Test
    public void aPointCountsInASelectedRegionWithinTheValidityWindow() {
        ControlPointsValidator validator = new ControlPointsValidator(regions);
        // Only this region is selected. 7000 s passes and 7201 s fails, so the validity limit lies
        // between them.
        regions.setSelectedRegions(Arrays.asList(TestSupport.MAZOWIECKIE));

        assertTrue(validator.isCorrect(point(TestSupport.MAZOWIECKIE, 7000)));
        // A fresh point still fails when its region is not selected.
        assertFalse(validator.isCorrect(point(TestSupport.MALOPOLSKIE, 60)));
        assertFalse(validator.isCorrect(point(TestSupport.MAZOWIECKIE, 7201)));
    }

    @Test
    public void aReportNearAPointUpdatesItAndOnlyAnotherDriverConfirmsIt() {
        // A report is stored under the signed-in user's id, and the assertion below compares it
        // with this anonymous user's uid.
        FirebaseAuth.getInstance().signInAnonymously();
        // Seeded as another driver's report, ten minutes old, with no confirmations yet.
        TestSupport.seedControl("bridge", TestSupport.LAT, TestSupport.LON, TestSupport.MAZOWIECKIE, 600, 0);
        DatabaseManager manager = manager(new ApiClient());
        // The manager loads points asynchronously, so the test waits for the seeded one before
        // reporting near it.
        TestSupport.waitUntil(() -> manager.getControlPoints().size() == 1);

        // Because the report is this close, it updates the existing record rather than adding one:
        // the id stays "bridge", confirmed goes from 0 to 1, and the description and owner are
        // replaced.
        report(manager, 1, "second look");
        ControlPoint point = TestSupport.points("control_points").get(0);
        assertEquals("bridge", point.getId());
        assertEquals(1, point.getConfirmed());
        assertEquals("second look", point.getCustomDescription());
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), point.getUserId());

        // The same driver again: the point is updated but not confirmed twice.
        TestSupport.waitUntil(() -> point.getUserId().equals(manager.getControlPoints().get(0).getUserId()));
        // The wait above makes the manager's copy show this driver as owner before the second
        // report is judged.
        report(manager, 2, "still there");
        List<ControlPoint> points = TestSupport.points("control_points");
        assertEquals(1, points.size());
        // Still 1: a report from the point's current owner replaces the description but adds no
        // confirmation.
        assertEquals(1, points.get(0).getConfirmed());
        assertEquals("still there", points.get(0).getCustomDescription());
    }

    @Test
    public void aReportFailsWhenTheGeocoderFindsNoAddress() throws Exception {
        // Far out at sea the geocoder has no result.
        DatabaseManager manager = manager(new ApiClient());
        // The outcome is expected as a ReportControlFinished with false, not as an exception.
        manager.addPoint(location(55.9, 17.0), null, ControlPointType.WARNING);
        TestSupport.waitUntil(() -> finished.size() == 1);
        assertEquals(false, finished.get(0));

        // A result without address components fails too.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets one result that has a place id but no address components, so only that
        // missing part differs from a normal answer.
        server.createContext("/", exchange -> {
            byte[] body = "{\"results\":[{\"place_id\":\"somewhere\"}],\"status\":\"OK\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String geocoder = System.getProperty("geocoding.url");
        // The manager and its ApiClient are created only after the property points here. The
        // finally block restores the old URL so later tests reach the gazetteer server again.
        System.setProperty("geocoding.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            manager(new ApiClient()).addPoint(location(TestSupport.LAT, TestSupport.LON), null, ControlPointType.POLICE);
            TestSupport.waitUntil(() -> finished.size() == 2);
        } finally {
            System.setProperty("geocoding.url", geocoder);
            server.stop(0);
        }
        assertEquals(false, finished.get(1));
        // Neither failed report left a record in its table.
        assertTrue(TestSupport.points("warnings").isEmpty());
        assertTrue(TestSupport.points("hidden_police").isEmpty());
    }

    private DatabaseManager manager(ApiClient apiClient) {
        // Each manager gets its own validator, both reading the same regions storage.
        return new DatabaseManager(apiClient, new ControlPointsValidator(regions));
    }

    private void report(DatabaseManager manager, int count, String description) {
        // About 20 m from the point, well within the add radius.
        manager.addPoint(location(TestSupport.LAT + 0.0002, TestSupport.LON), description, ControlPointType.CONTROL);
        // count is the number of reports made so far in the test, so the wait ends once this
        // report's event has arrived.
        TestSupport.waitUntil(() -> finished.size() == count);
        assertEquals(true, finished.get(count - 1));
    }

    private static ControlPoint point(String region, long secondsAgo) {
        ControlPoint point = new ControlPoint();
        point.setAdministrativeArea(region);
        // Time is kept in seconds as a double, set secondsAgo before now.
        point.setTime(System.currentTimeMillis() / 1000.0 - secondsAgo);
        return point;
    }

    private static Location location(double lat, double lon) {
        // Only latitude and longitude are set; the provider name is just a label.
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }
}
