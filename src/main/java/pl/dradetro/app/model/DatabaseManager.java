/*
 * Keeps the app's live view of reported control, police and warning points and of fixed radar
 * records stored in Firebase Realtime Database, and writes new reports to it. The constructor
 * attaches child listeners to the three point tables. These fill allControlPoints with every point
 * and controlPoints with the points the validator accepts, and the constructor also loads the
 * three radar tables once. Reports go through addPoint, which runs a GeoFire query around the
 * location and then either updates the nearest existing record or creates a new one from a place
 * lookup, ending with a ReportControlFinished event. Nearby checks keep four long-lived GeoFire
 * queries that follow the user's location and post events when matching entries come into range.
 * All results reach other components as RxBus events, defined as nested classes at the end.
 */
package pl.dradetro.app.model;

import android.location.Location;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.dradetro.app.model.api.ApiClient;
import pl.dradetro.app.model.api.model.Address;
import pl.dradetro.app.model.api.model.AddressComponent;
import pl.dradetro.app.model.api.model.PlacesResponse;
import pl.dradetro.app.model.bus.RxBus;
import pl.dradetro.app.model.entities.ControlPoint;
import pl.dradetro.app.model.entities.ControlPointType;
import pl.dradetro.app.model.entities.RadarControl;
import pl.dradetro.app.model.entities.RadarControlType;
import pl.dradetro.app.model.regions.RegionsStorage;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Marked singleton for the injector because the constructor attaches database listeners; each
 * extra instance would attach its own set and post its own copy of the same events.
 */
@Singleton
public class DatabaseManager {

    /**
     * Point records and their GeoFire location index live under separate top-level children, and
     * the same key joins the two: the add and update paths write the index entry and the record
     * under one key.
     */
    private static final String GEOFIRE_CONTROL_TABLE = "control_points";
    private static final String GEOFIRE_CONTROL_LOCATION = "locations";

    /**
     * Seconds handleAddingPoint waits for its GeoFire query before it gives up and posts a failed
     * ReportControlFinished.
     */
    private static final long GEOFIRE_TIMEOUT = 10;

    /**
     * GeoFire index for radars; the radar records themselves sit in the opp, pp and rl tables
     * under the same keys, which is how findRadarControlAndNotify resolves a key from this index.
     */
    private static final String GEOFIRE_RADAR_TABLE = "fotoradary";

    /**
     * Police and warning points follow the same split as control points: one table of records and
     * one GeoFire location table.
     */
    private static final String GEOFIRE_POLICE_TABLE = "hidden_police";
    private static final String GEOFIRE_POLICE_LOCATION = "hidden_police_locations";

    private static final String GEOFIRE_WARNING_TABLE = "warnings";
    private static final String GEOFIRE_WARNING_LOCATION = "warnings_location";

    /**
     * Radar record tables; getRadarControls loads each of them whole, and
     * findRadarControlAndNotify looks up single keys in all three.
     */
    private static final String OPP_TABLE = "opp";
    private static final String PP_TABLE = "pp";
    private static final String RL_TABLE = "rl";

    /**
     * Both radii are read from Remote Config once, when the class is initialised, so values
     * fetched later are not seen here; GeoFire reads them as kilometres. This one bounds the
     * search for an existing point that a new report should be merged into.
     */
    private static final double SEARCH_RADIUS = FirebaseRemoteConfig.getInstance().getDouble("add_control_point_location_radius");
    /**
     * Radius of the four monitoring queries that checkPointsAndRadarsNearby keeps around the user.
     */
    public static final double NOTIFICATION_SEARCH_RADIUS = FirebaseRemoteConfig.getInstance().getDouble("show_notification_location_radius");

    /**
     * Newest first by time: for times 10 and 20, Double.compare gives -1, and negating it gives 1,
     * so the point with time 20 sorts ahead.
     */
    private Comparator<ControlPoint> comparator = (controlPoint1, controlPoint2) -> Double.compare(controlPoint1.getTime(), controlPoint2.getTime()) * -1;

    private ApiClient apiClient;
    /**
     * isCorrect decides which points are shown and notified; isValid is used only in
     * updateExistingRecord to choose between counting a confirmation and resetting it.
     */
    private ControlPointsValidator controlPointsValidator;

    /**
     * Each reference is fixed in the constructor to one top-level child; the GeoFire objects below
     * wrap the location tables, while record reads and writes go through the record-table
     * references.
     */
    private DatabaseReference radarReference;
    private DatabaseReference controlReference;
    private DatabaseReference controlLocationReference;
    private DatabaseReference policeReference;
    private DatabaseReference policeLocationReference;
    private DatabaseReference warningReference;
    private DatabaseReference warningLocationReference;
    private DatabaseReference oppReference;
    private DatabaseReference ppReference;
    private DatabaseReference rlReference;

    /**
     * radarsGeoFire wraps the radar table itself, while the other three wrap the separate location
     * tables.
     */
    private GeoFire radarsGeoFire;
    private GeoFire controlsGeoFire;
    private GeoFire policeGeoFire;
    private GeoFire warningsGeoFire;

    /**
     * Monitoring queries: null until the first checkPointsAndRadarsNearby call, and null again
     * after stopMonitoring or a query error. While they are set, later calls only move their
     * centre.
     */
    private GeoQuery controlsGeoQuery;
    private GeoQuery radarsGeoQuery;
    private GeoQuery policeGeoQuery;
    private GeoQuery warningGeoQuery;

    /**
     * getControlPoints returns this list itself, so callers see later changes in place; it holds
     * only points that passed isCorrect.
     */
    private List<ControlPoint> controlPoints;
    /**
     * Every point from the three tables, newest received first; it is the source for region
     * rebuilds and for getPointById.
     */
    private List<ControlPoint> allControlPoints;

    /**
     * Holds the timeout timer of the most recent addPoint call; starting another report cancels it
     * first.
     */
    private Subscription geoFireSubscription;
    private Subscription regionChangedSubscription;

    /**
     * Null until the one-time load of each table in getRadarControls finishes; each load then
     * stores a freshly built list.
     */
    private List<RadarControl> rlControls;
    private List<RadarControl> ppControls;
    private List<RadarControl> oppControls;

    @Inject
    public DatabaseManager(ApiClient apiClient, ControlPointsValidator controlPointsValidator) {
        Timber.d("New database manager");
        this.apiClient = apiClient;
        this.controlPointsValidator = controlPointsValidator;

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Each table hangs directly off the database root; the names must match the server layout
        // exactly.
        radarReference = database.getReference().child(GEOFIRE_RADAR_TABLE);
        controlReference = database.getReference().child(GEOFIRE_CONTROL_TABLE);
        controlLocationReference = database.getReference().child(GEOFIRE_CONTROL_LOCATION);
        policeReference = database.getReference().child(GEOFIRE_POLICE_TABLE);
        policeLocationReference = database.getReference().child(GEOFIRE_POLICE_LOCATION);
        warningReference = database.getReference().child(GEOFIRE_WARNING_TABLE);
        warningLocationReference = database.getReference().child(GEOFIRE_WARNING_LOCATION);

        oppReference = database.getReference().child(OPP_TABLE);
        ppReference = database.getReference().child(PP_TABLE);
        rlReference = database.getReference().child(RL_TABLE);

        // GeoFire objects wrap the location tables, so setLocation and queries touch only the
        // index, never the point records.
        radarsGeoFire = new GeoFire(radarReference);
        controlsGeoFire = new GeoFire(controlLocationReference);
        policeGeoFire = new GeoFire(policeLocationReference);
        warningsGeoFire = new GeoFire(warningLocationReference);

        // The lists are created before the listeners are attached because the child callbacks
        // write to them; Firebase fires onChildAdded for every existing child after attaching,
        // which is how the lists get their first contents.
        controlPoints = new ArrayList<>();
        allControlPoints = new ArrayList<>();

        registerToControlChanges();
        registerToPoliceChanges();
        registerToWarningChanges();

        registerToRegionChanges();

        // The radar tables are read only here, so later server changes to them reach this instance
        // only through a new instance.
        getRadarControls();
    }

    /**
     * Returns the live filtered list, not a copy; listeners and region rebuilds keep changing it.
     */
    public List<ControlPoint> getControlPoints() {
        return controlPoints;
    }

    /**
     * Removes points only from the shown list; allControlPoints keeps them, so the next region
     * rebuild re-adds any that still pass isCorrect. An empty argument posts nothing.
     */
    public void removeControlPoints(List<ControlPoint> controlPointList) {
        if (!controlPointList.isEmpty()) {
            controlPoints.removeAll(controlPointList);
            RxBus.getInstance().post(new ControlPointsRemovedEvent(controlPointList));
        }
    }

    /**
     * Type codes 100, 200 and 300 are the same codes the table listeners assign to points read
     * back from the matching tables. A type the switch does not match does nothing, and no
     * ReportControlFinished is posted for it.
     */
    public void addPoint(Location location, String description, ControlPointType controlPointType) {
        switch (controlPointType) {
            case CONTROL:
                handleAddingPoint(controlsGeoFire, controlReference, location, description, 100);
                break;
            case POLICE:
                handleAddingPoint(policeGeoFire, policeReference, location, description, 200);
                break;
            case WARNING:
                handleAddingPoint(warningsGeoFire, warningReference, location, description, 300);
                break;
        }
    }

    /**
     * The first call creates all four queries centred on location and binds their listeners to the
     * two sets and the location given here; later calls only recentre them, so sets passed later
     * are ignored until stopMonitoring. Control, police and warning keys share
     * nearbyControlPoints. This class never adds to either set; it checks contains before fetching
     * and removes keys whose entries leave the radius.
     */
    public void checkPointsAndRadarsNearby(Location location, Set<String> nearbyControlPoints,
                                           Set<String> nearByRadars) {
        checkRadars(location, nearByRadars);
        checkControlPoints(location, nearbyControlPoints);
        checkPolice(location, nearbyControlPoints);
        checkWarnings(location, nearbyControlPoints);
    }

    public List<RadarControl> getPpControls() {
        return ppControls;
    }

    public List<RadarControl> getOppControls() {
        return oppControls;
    }

    public List<RadarControl> getRlControls() {
        return rlControls;
    }

    /**
     * Removes all listeners and drops the queries, so the next checkPointsAndRadarsNearby builds
     * fresh ones with its own sets and location. With no queries present it only sets the fields
     * to null again.
     */
    public void stopMonitoring() {
        if (controlsGeoQuery != null) {
            controlsGeoQuery.removeAllListeners();
        }
        if (radarsGeoQuery != null) {
            radarsGeoQuery.removeAllListeners();
        }
        if (policeGeoQuery != null) {
            policeGeoQuery.removeAllListeners();
        }
        if (warningGeoQuery != null) {
            warningGeoQuery.removeAllListeners();
        }
        controlsGeoQuery = null;
        radarsGeoQuery = null;
        policeGeoQuery = null;
        warningGeoQuery = null;
    }

    /**
     * Listener for the control table; each point read here gets type code 100, and the police and
     * warning listeners repeat this logic with 200 and 300.
     */
    private void registerToControlChanges() {
        controlReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Timber.d("Child added %s", dataSnapshot.getKey());
                ControlPoint controlPoint = ControlPoint.from(dataSnapshot);
                controlPoint.setType(100);

                // Every point goes to the front of the unfiltered list whatever its validity, so a
                // region change can check it again later.
                allControlPoints.add(0, controlPoint);

                // Only points passing isCorrect are shown and announced; sortList then orders the
                // list by time, so the new point may not stay at index 0.
                if (controlPointsValidator.isCorrect(controlPoint)) {
                    controlPoints.add(0, controlPoint);
                    sortList();

                    RxBus.getInstance().post(new NewControlPointEvent(controlPoint));
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                Timber.d("Child changed %s", dataSnapshot.getKey());
                ControlPoint controlPoint = ControlPoint.from(dataSnapshot);
                controlPoint.setType(100);
                // Matched by ControlPoint.equals. A point already shown is replaced in place, even
                // if it no longer passes isCorrect, and the event carries its index. A point not
                // shown but now correct is inserted and the list re-sorted, so a whole-list event
                // is posted instead of an index.
                int position = controlPoints.indexOf(controlPoint);
                if (position >= 0) {
                    controlPoints.set(position, controlPoint);
                    RxBus.getInstance().post(new ControlPointChangedEvent(position, controlPoint));
                } else if (controlPointsValidator.isCorrect(controlPoint)) {
                    controlPoints.add(0, controlPoint);
                    sortList();
                    RxBus.getInstance().post(new ControlPointsChanged());
                }

                // Keeps the unfiltered list in step by replacing the entry onChildAdded stored,
                // found the same way by equals.
                position = allControlPoints.indexOf(controlPoint);
                allControlPoints.set(position, controlPoint);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Same handling as the control listener, with type code 200.
     */
    private void registerToPoliceChanges() {
        policeReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Timber.d("Child added %s", dataSnapshot.getKey());
                ControlPoint controlPoint = ControlPoint.from(dataSnapshot);
                controlPoint.setType(200);

                allControlPoints.add(0, controlPoint);

                if (controlPointsValidator.isCorrect(controlPoint)) {
                    controlPoints.add(0, controlPoint);
                    sortList();

                    RxBus.getInstance().post(new NewControlPointEvent(controlPoint));
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                Timber.d("Child changed %s", dataSnapshot.getKey());
                ControlPoint controlPoint = ControlPoint.from(dataSnapshot);
                controlPoint.setType(200);
                int position = controlPoints.indexOf(controlPoint);
                if (position >= 0) {
                    controlPoints.set(position, controlPoint);
                    RxBus.getInstance().post(new ControlPointChangedEvent(position, controlPoint));
                } else if (controlPointsValidator.isCorrect(controlPoint)) {
                    controlPoints.add(0, controlPoint);
                    sortList();
                    RxBus.getInstance().post(new ControlPointsChanged());
                }

                position = allControlPoints.indexOf(controlPoint);
                allControlPoints.set(position, controlPoint);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Same handling as the control listener, with type code 300.
     */
    private void registerToWarningChanges() {
        warningReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Timber.d("Child added %s", dataSnapshot.getKey());
                ControlPoint controlPoint = ControlPoint.from(dataSnapshot);
                controlPoint.setType(300);

                allControlPoints.add(0, controlPoint);

                if (controlPointsValidator.isCorrect(controlPoint)) {
                    controlPoints.add(0, controlPoint);
                    sortList();

                    RxBus.getInstance().post(new NewControlPointEvent(controlPoint));
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                Timber.d("Child changed %s", dataSnapshot.getKey());
                ControlPoint controlPoint = ControlPoint.from(dataSnapshot);
                controlPoint.setType(300);
                int position = controlPoints.indexOf(controlPoint);
                if (position >= 0) {
                    controlPoints.set(position, controlPoint);
                    RxBus.getInstance().post(new ControlPointChangedEvent(position, controlPoint));
                } else if (controlPointsValidator.isCorrect(controlPoint)) {
                    controlPoints.add(0, controlPoint);
                    sortList();
                    RxBus.getInstance().post(new ControlPointsChanged());
                }

                position = allControlPoints.indexOf(controlPoint);
                allControlPoints.set(position, controlPoint);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * On a region change, runs isCorrect again over every known point to rebuild the shown list.
     * The result keeps allControlPoints' order, newest received first, because sortList is not
     * called here. One ControlPointsChanged is posted afterwards, and errors from the bus
     * subscription are ignored.
     */
    private void registerToRegionChanges() {
        regionChangedSubscription = RxBus.getInstance().register(RegionsStorage.RegionsChangedEvent.class, (regionsChangedEvent) -> {

            controlPoints.clear();
            for (ControlPoint controlPoint : allControlPoints) {
                if (controlPointsValidator.isCorrect(controlPoint)) {
                    controlPoints.add(controlPoint);
                }
            }

            RxBus.getInstance().post(new ControlPointsChanged());

        }, (throwable) -> {

        });
    }

    /**
     * Chooses between merging and creating. The query collects keys within SEARCH_RADIUS of
     * location, the listener keeps the nearest one, and onGeoQueryReady calls updateExistingRecord
     * if any key was found, otherwise addNewControlRecord. A timer posts failure if neither ready
     * nor error arrives within GEOFIRE_TIMEOUT seconds.
     */
    private void handleAddingPoint(GeoFire geoFire, DatabaseReference reference, final Location location, String description, int type) {

        final GeoQuery geoQuery = geoFire.queryAtLocation(new GeoLocation(location.getLatitude(), location.getLongitude()), SEARCH_RADIUS);

        // Cancels the timer of any earlier report still waiting, so only this report's timeout can
        // fire; the earlier query still ends through its own ready or error listener.
        clearGeoFireSub();
        geoFireSubscription = Observable.timer(GEOFIRE_TIMEOUT, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(aLong -> {
                    geoQuery.removeAllListeners();
                    // Timeout path: removing the listeners means a late ready callback can no
                    // longer start a write after failure was posted.
                    RxBus.getInstance().post(new DatabaseManager.ReportControlFinished(false));
                }, throwable -> {
                    geoQuery.removeAllListeners();
                    RxBus.getInstance().post(new DatabaseManager.ReportControlFinished(false));
                });
        // Kept in a final local because a later report may replace geoFireSubscription before this
        // query's callbacks run.
        final Subscription timeoutSubscription = geoFireSubscription;

        geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {

            // Nearest match so far; distance starts at Float.MAX_VALUE, so the first key found
            // always takes it.
            private String foundKey = null;
            private float distance = Float.MAX_VALUE;

            @Override
            public void onKeyEntered(String key, GeoLocation geoLocation) {
                Timber.d("found GeoFire entry: %s", key);

                Location loc = new Location("");
                loc.setLatitude(geoLocation.latitude);
                loc.setLongitude(geoLocation.longitude);

                // distanceTo returns metres. With keys at 120 m and then 40 m, 120 beats MAX_VALUE
                // and becomes foundKey, then 40 beats 120 and replaces it; a tie keeps the earlier
                // key.
                float currentDistance = location.distanceTo(loc);
                if (currentDistance < distance) {
                    foundKey = key;
                    distance = currentDistance;
                }
            }

            @Override
            public void onKeyExited(String key) {
            }

            @Override
            public void onKeyMoved(String key, GeoLocation geoLocation) {
            }

            @Override
            public void onGeoQueryReady() {
                // This query's timer is cancelled first so it cannot post a failure after this
                // path has started writing.
                timeoutSubscription.unsubscribe();
                Timber.d("GeoQuery ready.");
                // Removing the listeners stops further reports; the choice below uses only the
                // keys seen before ready.
                geoQuery.removeAllListeners();

                if (foundKey != null) {
                    updateExistingRecord(geoFire, reference, location, foundKey, description, type);
                } else {
                    addNewControlRecord(geoFire, reference, location, description, type);
                }
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
                // Error path: cancel this query's timer so that only one failure event is posted
                // from here.
                timeoutSubscription.unsubscribe();
                geoQuery.removeAllListeners();
                Timber.d("GeoQuery error %s, %s", error.getMessage(), error.getDetails());
                RxBus.getInstance().post(new DatabaseManager.ReportControlFinished(false));
            }
        });
    }

    /**
     * Unsubscribes only when a timer exists and is still active; a finished or cancelled timer is
     * left alone.
     */
    private void clearGeoFireSub() {
        if (geoFireSubscription != null && !geoFireSubscription.isUnsubscribed()) {
            geoFireSubscription.unsubscribe();
        }
    }

    /**
     * The first call builds the query and its listener; later calls move the centre, and GeoFire
     * then reports keys that enter or leave the moved circle.
     */
    private void checkControlPoints(Location location, Set<String> nearbyControlPoints) {
        if (controlsGeoQuery == null) {
            controlsGeoQuery = controlsGeoFire.queryAtLocation(new GeoLocation(location.getLatitude(),
                    location.getLongitude()), NOTIFICATION_SEARCH_RADIUS);

            controlsGeoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
                @Override
                public void onKeyEntered(String key, GeoLocation geoLocation) {
                    Timber.d("hasControlpointNearby - found GeoFire entry: %s", key);

                    // A key already in the set is not fetched again; otherwise the record is read
                    // once, and ControlPointInRange is posted if it passes isCorrect.
                    if (!nearbyControlPoints.contains(key)) {
                        checkIfControlIsValid(controlReference, key, location);
                    }
                }

                @Override
                public void onKeyExited(String key) {
                    Timber.d("onKeyExited %s ", key);
                    // Dropping the key lets it be reported again when it re-enters the radius.
                    nearbyControlPoints.remove(key);
                }

                @Override
                public void onKeyMoved(String key, GeoLocation geoLocation) {
                }

                @Override
                public void onGeoQueryReady() {
                }

                @Override
                public void onGeoQueryError(DatabaseError error) {
                    // Clearing the field makes the next check call build a new query.
                    controlsGeoQuery = null;
                }
            });
        } else {
            controlsGeoQuery.setCenter(new GeoLocation(location.getLatitude(), location.getLongitude()));
        }
    }

    /**
     * Same pattern as checkControlPoints, but entries resolve to radar records through
     * findRadarControlAndNotify and are tracked in nearByRadars.
     */
    private void checkRadars(Location location, Set<String> nearByRadars) {
        if (radarsGeoQuery == null) {
            radarsGeoQuery = radarsGeoFire.queryAtLocation(new GeoLocation(location.getLatitude(),
                    location.getLongitude()), NOTIFICATION_SEARCH_RADIUS);

            radarsGeoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
                @Override
                public void onKeyEntered(String key, GeoLocation geoLocation) {
                    Timber.d("checkPointsAndRadarsNearby radarsQuery - found GeoFire entry: %s", key);

                    if (!nearByRadars.contains(key)) {
                        findRadarControlAndNotify(key, location);
                    }
                }

                @Override
                public void onKeyExited(String key) {
                    nearByRadars.remove(key);
                }

                @Override
                public void onKeyMoved(String key, GeoLocation geoLocation) {
                }

                @Override
                public void onGeoQueryReady() {
                }

                @Override
                public void onGeoQueryError(DatabaseError error) {
                    radarsGeoQuery = null;
                }
            });
        } else {
            radarsGeoQuery.setCenter(new GeoLocation(location.getLatitude(), location.getLongitude()));
        }
    }

    /**
     * Same pattern as checkControlPoints, reading records from the police table.
     */
    private void checkPolice(Location location, Set<String> nearbyControlPoints) {

        if (policeGeoQuery == null) {
            policeGeoQuery = policeGeoFire.queryAtLocation(new GeoLocation(location.getLatitude(),
                            location.getLongitude()),
                    NOTIFICATION_SEARCH_RADIUS);

            policeGeoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
                @Override
                public void onKeyEntered(String key, GeoLocation geoLocation) {
                    Timber.d("hasControlpointNearby - found GeoFire entry: %s", key);

                    if (!nearbyControlPoints.contains(key)) {
                        checkIfControlIsValid(policeReference, key, location);
                    }
                }

                @Override
                public void onKeyExited(String key) {
                    Timber.d("onKeyExited %s ", key);
                    nearbyControlPoints.remove(key);
                }

                @Override
                public void onKeyMoved(String key, GeoLocation geoLocation) {
                }

                @Override
                public void onGeoQueryReady() {
                }

                @Override
                public void onGeoQueryError(DatabaseError error) {
                    policeGeoQuery = null;
                }
            });
        } else {
            policeGeoQuery.setCenter(new GeoLocation(location.getLatitude(), location.getLongitude()));
        }
    }

    /**
     * Same pattern as checkControlPoints, reading records from the warning table.
     */
    private void checkWarnings(final Location location, final Set<String> nearbyControlPoints) {

        if (warningGeoQuery == null) {
            warningGeoQuery = warningsGeoFire.queryAtLocation(new GeoLocation(location.getLatitude(),
                            location.getLongitude()),
                    NOTIFICATION_SEARCH_RADIUS);

            warningGeoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
                @Override
                public void onKeyEntered(String key, GeoLocation geoLocation) {
                    Timber.d("hasControlpointNearby - found GeoFire entry: %s", key);

                    if (!nearbyControlPoints.contains(key)) {
                        checkIfControlIsValid(warningReference, key, location);
                    }
                }

                @Override
                public void onKeyExited(String key) {
                    Timber.d("onKeyExited %s ", key);
                    nearbyControlPoints.remove(key);
                }

                @Override
                public void onKeyMoved(String key, GeoLocation geoLocation) {
                }

                @Override
                public void onGeoQueryReady() {
                }

                @Override
                public void onGeoQueryError(DatabaseError error) {
                    warningGeoQuery = null;
                }
            });
        } else {
            warningGeoQuery.setCenter(new GeoLocation(location.getLatitude(), location.getLongitude()));
        }
    }

    /**
     * Rewrites the record at foundKey with the new description, type, position and time, plus
     * address fields from a place lookup, and decides how the confirmation counter changes.
     */
    private void updateExistingRecord(GeoFire geoFire, DatabaseReference reference, final Location location, final String foundKey, String description, int controlPointType) {
        Timber.d("GeoQuery will update existing record");
        // Handled on the main thread, where the Firebase listeners change the point lists that
        // getPointById reads.
        apiClient.getPlaceInfo(location)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe((placesResponse -> {

                    Timber.d("Got google places response");

                    // Only the first place result is used; no results, or a first result without
                    // address components, fail the report without writing anything.
                    if (!placesResponse.getResults().isEmpty()) {
                        Address address = placesResponse.getResults().get(0);
                        if (address.getAddressComponent() == null || address.getAddressComponent().isEmpty()) {
                            RxBus.getInstance().post(new DatabaseManager.ReportControlFinished(false));
                            return;
                        }

                        Map<String, Object> map = new HashMap<>();
                        map.put("customDescription", description);
                        map.put("type", controlPointType);
                        map.put("latitude", String.valueOf(location.getLatitude()));
                        map.put("longitude", String.valueOf(location.getLongitude()));
                        // Seconds since the epoch as a double: a millisecond value of 1,500
                        // becomes 1.5. createControlPoint uses the same form.
                        map.put("time", (double) new Date().getTime() / 1000);
                        map.put("platform", "android");
                        map.put("distanceFromLastControlPoint", 0);

                        // Searched in allControlPoints rather than the shown list, so a point
                        // filtered out by isCorrect still affects confirmation.
                        ControlPoint controlPoint = getPointById(foundKey);
                        if (controlPoint != null) {
                            // For a valid point whose stored userId differs from the signed-in
                            // reporter, confirmed rises by one, for example from 3 to 4. An
                            // invalid point is reset to 0. In other cases confirmed is left out of
                            // the map, and updateChildren keeps the stored value.
                            if (controlPointsValidator.isValid(controlPoint)) {
                                if (FirebaseAuth.getInstance().getCurrentUser() != null &&
                                        controlPoint.getUserId() != null &&
                                        !FirebaseAuth.getInstance().getCurrentUser().getUid().equals(controlPoint.getUserId())) {
                                    map.put("confirmed", controlPoint.getConfirmed() + 1);
                                }
                            } else {
                                map.put("confirmed", 0);
                            }

                            // The reporter becomes userId only when the point was found locally;
                            // without a local point neither userId nor confirmed is written.
                            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                map.put("userId", FirebaseAuth.getInstance().getCurrentUser().getUid());
                            }
                        }

                        // Each recognised component type fills one key. When several components
                        // share a type the last one wins, and components of other types are
                        // skipped.
                        for (AddressComponent addressComponent : address.getAddressComponent()) {

                            if (addressComponent.getTypes().contains("administrative_area_level_1")) {
                                map.put("administrativeArea", addressComponent.getLongName());
                            }

                            if (addressComponent.getTypes().contains("administrative_area_level_2")) {
                                map.put("subLocality", addressComponent.getLongName());
                            }

                            if (addressComponent.getTypes().contains("locality")) {
                                map.put("locality", addressComponent.getLongName());
                            }

                            if (addressComponent.getTypes().contains("route")) {
                                map.put("place", addressComponent.getLongName());
                            }

                            if (addressComponent.getTypes().contains("country")) {
                                map.put("country", addressComponent.getLongName());
                            }
                        }

                        // The index entry and the record are written separately; only the outcome
                        // of the record write decides the reported success.
                        geoFire.setLocation(foundKey, new GeoLocation(location.getLatitude(), location.getLongitude()));
                        reference.child(foundKey).updateChildren(map)
                                .addOnFailureListener(e -> {
                                    Timber.d("updateExistingRecord onFailure: %s", e.getMessage());
                                    RxBus.getInstance().post(new DatabaseManager.ReportControlFinished(false));
                                })
                                .addOnSuccessListener(aVoid -> {
                                    Timber.d("updateExistingRecord onSuccess");
                                    RxBus.getInstance().post(new DatabaseManager.ReportControlFinished(true));
                                });
                    } else {
                        RxBus.getInstance().post(new DatabaseManager.ReportControlFinished(false));
                    }
                }), throwable -> RxBus.getInstance().post(new DatabaseManager.ReportControlFinished(false)));
    }

    /**
     * Creates a new record keyed by the place ID of the first place result, used both in the
     * GeoFire index and in the record table. Two reports that resolve to the same place ID write
     * the same key, and setValue replaces that whole child.
     */
    private void addNewControlRecord(GeoFire geoFire, DatabaseReference reference, final Location location, String description, int controlPointType) {
        apiClient.getPlaceInfo(location)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe((placesResponse -> {

                    Timber.d("Got google places response");

                    if (!placesResponse.getResults().isEmpty()) {

                        Address address = placesResponse.getResults().get(0);
                        if (address.getAddressComponent() == null || address.getAddressComponent().isEmpty()) {
                            RxBus.getInstance().post(new DatabaseManager.ReportControlFinished(false));
                            return;
                        }

                        ControlPoint controlPoint = createControlPoint(address.getAddressComponent(), location, description, controlPointType);
                        // New records start with confirmed 0 and, when someone is signed in, the
                        // reporter's userId.
                        controlPoint.setConfirmed(0);

                        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                            controlPoint.setUserId(FirebaseAuth.getInstance().getCurrentUser().getUid());
                        }

                        geoFire.setLocation(address.getPlaceId(), new GeoLocation(location.getLatitude(), location.getLongitude()));
                        reference.child(address.getPlaceId()).setValue(controlPoint)
                                .addOnFailureListener(e -> {
                                    Timber.d("addNewControlRecord onFailure: %s", e.getMessage());
                                    RxBus.getInstance().post(new DatabaseManager.ReportControlFinished(false));
                                })
                                .addOnSuccessListener(aVoid -> {
                                    Timber.d("addNewControlRecord onSuccess");
                                    RxBus.getInstance().post(new DatabaseManager.ReportControlFinished(true));
                                });
                    } else {
                        RxBus.getInstance().post(new DatabaseManager.ReportControlFinished(false));
                    }
                }), error -> {
                    Timber.d("Error adding control, %s", error.getMessage());
                    RxBus.getInstance().post(new DatabaseManager.ReportControlFinished(false));
                });
    }

    /**
     * Builds a record from the address components with the same type-to-field mapping as
     * updateExistingRecord; time and createdOn get the same seconds value. confirmed and userId
     * are left for the caller to set.
     */
    private ControlPoint createControlPoint(List<AddressComponent> addressComponents, Location location,
                                            String customDescription, int controlPointType) {

        ControlPoint controlPoint = new ControlPoint();

        for (AddressComponent addressComponent : addressComponents) {

            if (addressComponent.getTypes().contains("administrative_area_level_1")) {
                controlPoint.setAdministrativeArea(addressComponent.getLongName());
            }

            if (addressComponent.getTypes().contains("administrative_area_level_2")) {
                controlPoint.setSubLocality(addressComponent.getLongName());
            }

            if (addressComponent.getTypes().contains("locality")) {
                controlPoint.setLocality(addressComponent.getLongName());
            }

            if (addressComponent.getTypes().contains("route")) {
                controlPoint.setPlace(addressComponent.getLongName());
            }

            if (addressComponent.getTypes().contains("country")) {
                controlPoint.setCountry(addressComponent.getLongName());
            }
        }

        controlPoint.setPlatform("android");
        controlPoint.setLatitude(String.valueOf(location.getLatitude()));
        controlPoint.setLongitude(String.valueOf(location.getLongitude()));
        double time = (double) new Date().getTime() / 1000;
        controlPoint.setTime(time);
        controlPoint.setCustomDescription(customDescription);
        controlPoint.setType(controlPointType);
        controlPoint.setCreatedOn(time);

        return controlPoint;
    }

    /**
     * Sorts the shown list in place, newest time first.
     */
    private void sortList() {
        Collections.sort(controlPoints, comparator);
    }

    /**
     * One listener is attached to the same key in all three radar tables. Each table whose
     * snapshot gives a non-null RadarControl posts its own RadarControlNearby, so a key present in
     * two tables posts twice.
     */
    private void findRadarControlAndNotify(String radarKey, Location location) {

        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                RadarControl radarControl = RadarControl.from(dataSnapshot);
                if (radarControl != null) {
                    RxBus.getInstance().post(new RadarControlNearby(radarControl));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        oppReference.child(radarKey).addListenerForSingleValueEvent(valueEventListener);
        ppReference.child(radarKey).addListenerForSingleValueEvent(valueEventListener);
        rlReference.child(radarKey).addListenerForSingleValueEvent(valueEventListener);
    }

    /**
     * Reads the record once and posts ControlPointInRange with the given location only when the
     * record parses and passes isCorrect; a cancelled read is only logged.
     */
    private void checkIfControlIsValid(DatabaseReference dbReference, final String foundKey, Location location) {
        dbReference.child(foundKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Timber.d("onDataChange for key %s", foundKey);

                if (dataSnapshot == null) {
                    Timber.d("dataSnapshot is null");
                } else {
                    Timber.d("dataSnapshot is not null");
                    ControlPoint controlPoint = ControlPoint.from(dataSnapshot);
                    if (controlPoint != null && controlPointsValidator.isCorrect(controlPoint)) {
                        Timber.d("Control point is valid %s", foundKey);
                        RxBus.getInstance().post(new ControlPointInRange(controlPoint, location));
                    } else {
                        Timber.d("Control point isnt valid %s", foundKey);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Timber.d("onCancelled for key %s", foundKey);
            }
        });
    }

    /**
     * Each radar table loads once and on its own. A finished load builds a new list, stores it in
     * its field and posts NewRadarsEvent with its RadarControlType, so the three events can arrive
     * in any order.
     */
    private void getRadarControls() {
        oppReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                oppControls = new ArrayList<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    oppControls.add(RadarControl.from(child));
                }
                RxBus.getInstance().post(new NewRadarsEvent(oppControls, RadarControlType.OPP));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        ppReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ppControls = new ArrayList<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    ppControls.add(RadarControl.from(child));
                }
                RxBus.getInstance().post(new NewRadarsEvent(ppControls, RadarControlType.PP));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        rlReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                rlControls = new ArrayList<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    rlControls.add(RadarControl.from(child));
                }
                RxBus.getInstance().post(new NewRadarsEvent(rlControls, RadarControlType.RL));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Linear scan of every known point by id; returns null when no point matches.
     */
    private ControlPoint getPointById(String controlPointId) {
        for (ControlPoint controlPoint : allControlPoints) {
            if (controlPoint.getId().equals(controlPointId)) {
                return controlPoint;
            }
        }

        return null;
    }

    /**
     * Outcome of an addPoint report: true only after a record write succeeds; false on timeout,
     * query error, failed or empty place lookup, missing address components or a failed write.
     */
    public static class ReportControlFinished {
        public ReportControlFinished(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        private boolean isSuccess;

        public boolean isSuccess() {
            return isSuccess;
        }
    }

    /**
     * Posted when onChildAdded accepts a point into the shown list.
     */
    public static class NewControlPointEvent {
        private ControlPoint controlPoint;

        public NewControlPointEvent(ControlPoint controlPoint) {
            this.controlPoint = controlPoint;
        }

        public ControlPoint getControlPoint() {
            return controlPoint;
        }
    }

    /**
     * Signals a change to the shown list that one index cannot describe: an insertion followed by
     * a re-sort, or a region rebuild.
     */
    public static class ControlPointsChanged {
    }

    /**
     * position is the point's index in controlPoints at the moment it was replaced in place.
     */
    public static class ControlPointChangedEvent {

        private int position;
        private ControlPoint controlPoint;

        public ControlPointChangedEvent(int position, ControlPoint controlPoint) {
            this.position = position;
            this.controlPoint = controlPoint;
        }

        public int getPosition() {
            return position;
        }

        public ControlPoint getControlPoint() {
            return controlPoint;
        }
    }

    /**
     * Carries the same list object that was passed to removeControlPoints.
     */
    public static class ControlPointsRemovedEvent {
        private List<ControlPoint> controlPoints;

        public ControlPointsRemovedEvent(List<ControlPoint> controlPoints) {
            this.controlPoints = controlPoints;
        }

        public List<ControlPoint> getControlPoints() {
            return controlPoints;
        }
    }

    /**
     * Carries the list just loaded from one radar table; it is the same object the matching getter
     * now returns.
     */
    public static class NewRadarsEvent {

        private List<RadarControl> radarControls;
        private RadarControlType type;

        public NewRadarsEvent(List<RadarControl> radarControls, RadarControlType type) {
            this.radarControls = radarControls;
            this.type = type;
        }

        public List<RadarControl> getRadarControls() {
            return radarControls;
        }

        public RadarControlType getType() {
            return type;
        }
    }

    /**
     * Posted once for each radar table in which findRadarControlAndNotify finds the key.
     */
    public static class RadarControlNearby {
        private RadarControl radarControl;

        public RadarControlNearby(RadarControl radarControl) {
            this.radarControl = radarControl;
        }

        public RadarControl getRadarControl() {
            return radarControl;
        }
    }

    /**
     * location comes from the listener of the monitoring query, which is the location given when
     * that query was created.
     */
    public static class ControlPointInRange {
        private ControlPoint controlPoint;
        private Location location;

        public ControlPointInRange(ControlPoint controlPoint, Location location) {
            this.controlPoint = controlPoint;
            this.location = location;
        }

        public ControlPoint getControlPoint() {
            return controlPoint;
        }

        public Location getLocation() {
            return location;
        }
    }
}
