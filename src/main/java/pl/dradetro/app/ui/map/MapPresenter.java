/*
 * Keeps a map view in step with the database, the control reporter and the device location. On
 * start it subscribes to bus events for control points, radar controls, report countdowns and
 * location permission, draws the stored points and radar markers, and begins a location stream.
 * Each bus handler touches the view only while one is attached. Location fixes recenter the map
 * while following is on; a map touch turns following off and the my-location action turns it back
 * on. stop() unsubscribes the bus handlers and the location stream, and start() builds a fresh
 * subscription set so a stop/start cycle can register again.
 */
package pl.dradetro.app.ui.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.location.LocationRequest;

import javax.inject.Inject;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;
import pl.dradetro.app.base.BasePresenter;
import pl.dradetro.app.model.ControlReporter;
import pl.dradetro.app.model.DatabaseManager;
import pl.dradetro.app.model.bus.RxBus;
import pl.dradetro.app.model.entities.ControlPoint;
import pl.dradetro.app.model.entities.RadarControlType;
import pl.dradetro.app.ui.main.MainActivity;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class MapPresenter extends BasePresenter<MapContract.MapView> {
    /**
     * Holds every bus subscription made in start() so stop() can end them in one call; the
     * location stream is kept apart in locationSubscription.
     */
    private CompositeSubscription subscriptions;
    private DatabaseManager databaseManager;
    private Context context;
    /**
     * Last fix from the location stream, null until the first update arrives.
     */
    private Location userLocation;
    private Subscription locationSubscription;
    private ReactiveLocationProvider locationProvider;

    /**
     * Starts true, so the first location fixes center the map until the user touches it.
     */
    private boolean followingUserEnabled = true;
    private ControlReporter controlReporter;

    @Inject
    public MapPresenter(Context context, DatabaseManager databaseManager, ReactiveLocationProvider locationProvider,
                        ControlReporter controlReporter) {
        this.context = context;
        this.databaseManager = databaseManager;
        this.subscriptions = new CompositeSubscription();
        this.locationProvider = locationProvider;
        this.controlReporter = controlReporter;
    }

    @Override
    public void start() {
        // An RxJava CompositeSubscription that has been unsubscribed unsubscribes anything added
        // to it at once, so a new one is needed after each stop().
        this.subscriptions = new CompositeSubscription();

        registerToNewPointsNotification();
        registerToPointsChangesNotification();
        registerToReportEvents();
        registerToPermissionGranted();
        registerToRadars();

        startObservingLocation();
        getMvpView().showData(databaseManager.getControlPoints());

        // stop() hides the temporary marker, so it is redrawn here when the reporter is not
        // idle and has a location.
        if (controlReporter.getState() != ControlReporter.State.IDLE && controlReporter.getLocation() != null) {
            getMvpView().showTemporaryMarker(controlReporter.getLocation());
        }
    }

    /**
     * Draws whatever radar lists the database already holds, then listens for lists that load
     * later.
     */
    private void registerToRadars() {
        if (isViewAttached()) {
            // A null list is skipped, so a type whose controls have not loaded yet shows no
            // markers until its NewRadarsEvent arrives.
            if (databaseManager.getOppControls() != null) {
                getMvpView().showOppMarkers(databaseManager.getOppControls());
            }
            if (databaseManager.getRlControls() != null) {
                getMvpView().showRlMarkers(databaseManager.getRlControls());
            }
            if (databaseManager.getPpControls() != null) {
                getMvpView().showPpMarkers(databaseManager.getPpControls());
            }
        }

        subscriptions.add(RxBus.getInstance().registerOnMainThread(DatabaseManager.NewRadarsEvent.class,
                newRadarsEvent -> {
                    if (isViewAttached()) {
                        // Each event carries a single type, so at most one of these three branches
                        // runs; any other type draws nothing.
                        if (newRadarsEvent.getType() == RadarControlType.OPP) {
                            getMvpView().showOppMarkers(newRadarsEvent.getRadarControls());
                        }
                        if (newRadarsEvent.getType() == RadarControlType.RL) {
                            getMvpView().showRlMarkers(newRadarsEvent.getRadarControls());
                        }
                        if (newRadarsEvent.getType() == RadarControlType.PP) {
                            getMvpView().showPpMarkers(newRadarsEvent.getRadarControls());
                        }
                    }
                }, throwable -> {
                }));
    }

    @Override
    public void stop() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        getMvpView().hideTemporaryMarker();
        stopObservingLocation();
    }

    public void onMyLocationClick() {
        // Following is re-enabled even with no fix yet, so the next update centers the map.
        followingUserEnabled = true;

        if (userLocation != null) {
            getMvpView().centerMap(userLocation);
        }
    }

    private void registerToReportEvents() {
        subscriptions.add(RxBus.getInstance().registerOnMainThread(ControlReporter.ReportCountdownEvent.class,
                reportCountdownEvent -> {
                    // Only the tick where the countdown reaches 0 shows the marker, at the
                    // reporter's location; earlier ticks are ignored.
                    if (reportCountdownEvent.time == 0 && isViewAttached()) {
                        getMvpView().showTemporaryMarker(controlReporter.getLocation());
                    }
                }, throwable -> {
                }));

        subscriptions.add(RxBus.getInstance().registerOnMainThread(ControlReporter.CountdownCancelledEvent.class,
                countdownCancelledEvent -> {
                    if (isViewAttached()) {
                        // A cancelled countdown and a finished report both clear the temporary
                        // marker.
                        getMvpView().hideTemporaryMarker();
                    }
                }, throwable -> {
                }));

        subscriptions.add(RxBus.getInstance().registerOnMainThread(ControlReporter.ReportFinishedEvent.class,
                reportFinishedEvent -> {
                    if (isViewAttached()) {
                        getMvpView().hideTemporaryMarker();
                    }
                }, throwable -> {
                }));

        subscriptions.add(RxBus.getInstance().registerOnMainThread(DatabaseManager.ControlPointsRemovedEvent.class,
                itemsRemovedEvent -> {
                    if (isViewAttached()) {
                        // Removed points are taken off one marker at a time, leaving every other
                        // marker in place.
                        for (ControlPoint controlPoint : itemsRemovedEvent.getControlPoints()) {
                            getMvpView().removeMarker(controlPoint);
                        }
                    }
                }, throwable -> {
                }));
    }

    private void startObservingLocation() {
        // Both fine and coarse permission must be granted; if either is missing no stream starts,
        // and the attempt is repeated when LocationPermissionGrantedEvent arrives.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Asks for high-accuracy fixes at a 100 ms interval.
            LocationRequest request = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(100);

            locationSubscription = locationProvider.getUpdatedLocation(request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(location -> {
                                Timber.d("Got rx location map");
                                userLocation = location;

                                // While following is off, userLocation is still updated, so
                                // onMyLocationClick can center on the latest fix.
                                if (isViewAttached() && followingUserEnabled) {
                                    getMvpView().centerMap(userLocation);
                                }

                            },
                            throwable -> {
                            });
        }
    }

    private void registerToPermissionGranted() {
        subscriptions.add(RxBus.getInstance().registerOnMainThread(MainActivity.LocationPermissionGrantedEvent.class,
                locationPermissionGrantedEvent -> {
                    // Starts the location stream that start() could not begin without permission,
                    // then asks the view to show the user's position.
                    startObservingLocation();

                    if (isViewAttached()) {
                        getMvpView().showUserPosition();
                    }
                }, throwable -> {
                }));
    }

    private void stopObservingLocation() {
        // Null until a stream has started, which happens only once permission is granted.
        if (locationSubscription != null) {
            locationSubscription.unsubscribe();
        }
    }

    private void registerToNewPointsNotification() {
        subscriptions.add(RxBus.getInstance().registerOnMainThread(DatabaseManager.NewControlPointEvent.class,
                newControlPointEvent -> {
                    if (isViewAttached()) {
                        // A new point is added on its own without redrawing the existing markers.
                        getMvpView().addPoint(newControlPointEvent.getControlPoint());
                    }
                }, throwable -> {
                }));
    }

    private void registerToPointsChangesNotification() {
        subscriptions.add(RxBus.getInstance().registerOnMainThread(DatabaseManager.ControlPointChangedEvent.class,
                controlPointChangedEvent -> {
                    if (isViewAttached()) {
                        // A changed point forces a full redraw: all markers are cleared, then
                        // every control point is reloaded from the database and shown.
                        getMvpView().removeAllMarkers();
                        getMvpView().showData(databaseManager.getControlPoints());
                    }
                }, throwable -> {
                }));

        subscriptions.add(RxBus.getInstance().registerOnMainThread(DatabaseManager.ControlPointsChanged.class,
                controlPointsChanged -> {
                    if (isViewAttached()) {
                        // Same full redraw as a single changed point, for a change that may cover
                        // many points.
                        getMvpView().removeAllMarkers();
                        getMvpView().showData(databaseManager.getControlPoints());
                    }
                }, throwable -> {
                }));
    }

    public void mapTouched() {
        Timber.d("Map touched");
        // Turns following off so later location fixes no longer pan the map away from where the
        // user moved it.
        followingUserEnabled = false;
    }
}
