/*
 * Shows control points and three groups of radar-control markers on a Google map, and forwards map
 * touches and location-button clicks to a MapPresenter. onCreateView injects and attaches the
 * presenter and adds a TouchableMapFragment child once. On first start, onStart fetches the map
 * asynchronously, sets it up and only then calls presenter.start; onStop and onDestroyView stop
 * and detach it. Control-point markers are kept by point id, so updates replace them and removals
 * find them. Each radar group keeps its own list, cleared on every refresh. Camera moves share one
 * callback and an animationInProgress flag.
 */
package pl.dradetro.app.ui.map;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import pl.dradetro.app.DradeTroApp;
import pl.dradetro.app.R;
import pl.dradetro.app.base.BaseActivity;
import pl.dradetro.app.base.BaseFragment;
import pl.dradetro.app.model.entities.ControlPoint;
import pl.dradetro.app.model.entities.RadarControl;
import pl.dradetro.app.utils.AndroidUtils;
import pl.dradetro.app.utils.TouchableMapFragment;

public class MapFragment extends BaseFragment implements MapContract.MapView {

    public static final String TAG = MapFragment.class.getSimpleName();
    /**
     * Null until the getMapAsync callback in onStart sets it, and never reset here, so later
     * starts reuse the same map.
     */
    private GoogleMap map;
    /**
     * Keyed by ControlPoint.getId(), with at most one marker per id, because addMarker removes
     * whatever put() displaced.
     */
    private Map<String, Marker> markers;
    private Marker temporaryMarker;
    /**
     * Overwritten on every addMarker call from the point's type; the other icons are loaded on
     * first need and then kept.
     */
    private BitmapDescriptor markerIcon;
    private BitmapDescriptor confirmedIcon;
    private BitmapDescriptor temporaryMarkerIcon;
    private BitmapDescriptor oppIcon;
    private BitmapDescriptor ppIcon;
    private BitmapDescriptor rlIcon;

    /**
     * One list per radar group, created on that group's first show call and then cleared and
     * reused.
     */
    private List<Marker> oppMarkers;
    private List<Marker> ppMarkers;
    private List<Marker> rlMarkers;

    /**
     * Length in milliseconds of both camera-centering animations.
     */
    private int ANIM_DURATION = 750;

    @Inject
    MapPresenter presenter;
    Unbinder unbinder;
    private LocationManager locationManager;
    private Criteria criteria;
    /**
     * Set just before animateCamera and cleared by cancelableCallback on finish or cancel; while
     * it is true, centering requests start no new animation.
     */
    private boolean animationInProgress;

    /**
     * Fragments need a public no-argument constructor; markers is created here, so marker methods
     * can use it before any view exists.
     */
    public MapFragment() {
        markers = new HashMap<>();
        animationInProgress = false;
    }

    public static MapFragment newInstance() {
        return new MapFragment();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = createView(R.layout.map, inflater, container, savedInstanceState);
        ((DradeTroApp) getActivity().getApplication()).getAppComponent().inject(this);
        // attachView must follow the inject call, because presenter is null until injection.
        presenter.attachView(this);

        // Adds the child map fragment only when none is registered under its tag, so repeated view
        // creation doesn't stack copies; onStart finds it under the same tag.
        if (getChildFragmentManager().findFragmentByTag(TouchableMapFragment.class.getSimpleName()) == null) {
            TouchableMapFragment fragment = new TouchableMapFragment();
            getChildFragmentManager().beginTransaction().add(R.id.content, fragment, TouchableMapFragment.class.getSimpleName()).commit();
        }

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        unbinder = ButterKnife.bind(this, v);

        return v;
    }

    /**
     * Runs once the map exists: it turns on traffic and hides the built-in location button, since
     * recentering goes through myLocationButton. Without location permission the my-location layer
     * stays off and the camera doesn't move.
     */
    private void setUpMap() {
        map.setTrafficEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);

        if (AndroidUtils.hasLocationPermission(getActivity())) {
            map.setMyLocationEnabled(true);
            centerOnUserLocation();
        }
    }

    /**
     * Moves the camera to the last known fix at zoom 15. It needs permission and the my-location
     * layer on; getBestProvider is called with enabledOnly false, so a disabled provider can be
     * picked, and a null fix leaves the camera as it is.
     */
    private void centerOnUserLocation() {
        if (AndroidUtils.hasLocationPermission(getActivity()) && map.isMyLocationEnabled()) {
            Location loc = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
            if (loc != null) {
                LatLng latlng = new LatLng(loc.getLatitude(), loc.getLongitude());
                map.stopAnimation();
                if (!animationInProgress) {
                    animationInProgress = true;
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15), ANIM_DURATION, cancelableCallback);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // On the first start it registers the touch forwarder and requests the map, and
        // presenter.start runs in the callback after map and setUpMap are ready. Later starts call
        // it directly.
        if (map == null) {
            TouchableMapFragment mapFragment = (TouchableMapFragment) getChildFragmentManager().findFragmentByTag(TouchableMapFragment.class.getSimpleName());
            mapFragment.setMapTouchListener(() -> presenter.mapTouched());
            mapFragment.getMapAsync(googleMap -> {
                map = googleMap;
                setUpMap();
                presenter.start();
            });
        } else {
            presenter.start();
        }

    }

    @Override
    public void onStop() {
        presenter.stop();
        super.onStop();
    }

    @Override
    public void showLoadingDialog() {
        ((BaseActivity) getActivity()).showLoadingDialog();
    }

    @Override
    public void hideLoadingDialog() {
        ((BaseActivity) getActivity()).hideLoadingDialog();
    }

    @Override
    public void showData(List<ControlPoint> controlPoints) {
        removeAllMarkers();
        for (ControlPoint cp : controlPoints) {
            addMarker(cp);
        }
    }

    @Override
    public void addPoint(ControlPoint controlPoint) {
        addMarker(controlPoint);
    }

    @Override
    public void pointChanged(ControlPoint controlPoint) {
        // Goes through addMarker, which replaces the marker for this id.
        addMarker(controlPoint);
    }

    @Override
    public Location getLocation() {
        // Null before the map is ready, and the map itself returns null when it has no fix.
        return map != null ? map.getMyLocation() : null;
    }

    @Override
    public void removeAllMarkers() {
        hideTemporaryMarker();
        if (markers != null) {
            for (Marker m : markers.values()) {
                m.remove();
            }
            markers.clear();
        }
    }

    @Override
    public void removeMarker(ControlPoint controlPoint) {
        if (markers.containsKey(controlPoint.getId())) {
            if (map != null) markers.get(controlPoint.getId()).remove();
            markers.remove(controlPoint.getId());
        }
    }

    @Override
    public void centerMap(Location loc) {
        if (map != null && loc != null) {
            map.stopAnimation();
            if (!animationInProgress) {
                animationInProgress = true;
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 15), ANIM_DURATION, cancelableCallback);
            }
        }
    }

    @Override
    public void showTemporaryMarker(Location location) {
        hideTemporaryMarker();

        if (temporaryMarkerIcon == null) {
            temporaryMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.marker_gray);
        }

        hideTemporaryMarker();
        temporaryMarker = map.addMarker(new MarkerOptions()
                .position(new LatLng(location.getLatitude(), location.getLongitude())).icon(temporaryMarkerIcon));
    }

    @Override
    public void hideTemporaryMarker() {
        if (temporaryMarker != null && temporaryMarker.isVisible()) {
            temporaryMarker.remove();
        }
    }

    @Override
    public void showOppMarkers(List<RadarControl> controls) {
        if (oppIcon == null) {
            oppIcon = BitmapDescriptorFactory.fromResource(R.drawable.opp_marker);
        }
        if (oppMarkers != null) {
            for (Marker marker : oppMarkers) {
                marker.remove();
            }
            oppMarkers.clear();
        } else {
            oppMarkers = new ArrayList<>(controls.size());
        }
        for (RadarControl control : controls) {
            oppMarkers.add(map.addMarker(new MarkerOptions()
                    .position(new LatLng(control.getLatitude(), control.getLongitude())).icon(oppIcon).title(control.getTitle())));
        }
    }

    @Override
    public void showPpMarkers(List<RadarControl> controls) {
        if (ppIcon == null) {
            ppIcon = BitmapDescriptorFactory.fromResource(R.drawable.pp_marker);
        }
        if (ppMarkers != null) {
            for (Marker marker : ppMarkers) {
                marker.remove();
            }
            ppMarkers.clear();
        } else {
            ppMarkers = new ArrayList<>(controls.size());
        }
        for (RadarControl control : controls) {
            ppMarkers.add(map.addMarker(new MarkerOptions()
                    .position(new LatLng(control.getLatitude(), control.getLongitude())).icon(ppIcon).title(control.getTitle())));
        }
    }

    @Override
    public void showRlMarkers(List<RadarControl> controls) {
        if (rlIcon == null) {
            rlIcon = BitmapDescriptorFactory.fromResource(R.drawable.rl_marker);
        }
        if (rlMarkers != null) {
            for (Marker marker : rlMarkers) {
                marker.remove();
            }
            rlMarkers.clear();
        } else {
            rlMarkers = new ArrayList<>(controls.size());
        }
        for (RadarControl control : controls) {
            rlMarkers.add(map.addMarker(new MarkerOptions()
                    .position(new LatLng(control.getLatitude(), control.getLongitude())).icon(rlIcon).title(control.getTitle())));
        }
    }

    @Override
    public void showUserPosition() {
        if (AndroidUtils.hasLocationPermission(getActivity())) {
            map.setMyLocationEnabled(true);
            centerOnUserLocation();
        }
    }

    /**
     * Draws one control point and records it under its id, for showData, addPoint and pointChanged
     * alike. Type 100 gets the default drawable, 200 the black one and any other type the yellow
     * one, so an unconfirmed type 300 point is yellow. The title is the custom description, or the
     * place when that is null.
     */
    private void addMarker(ControlPoint controlPoint) {
        if (confirmedIcon == null) {
            confirmedIcon = BitmapDescriptorFactory.fromResource(R.drawable.marker_red);
        }

        if (controlPoint.getType() == 100) {
            markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.marker);
        } else if (controlPoint.getType() == 200) {
            markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.marker_black);
        } else {
            markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.marker_yellow);
        }

        String markerTitle;
        if (controlPoint.getCustomDescription() != null) {
            markerTitle = controlPoint.getCustomDescription();
        } else {
            markerTitle = controlPoint.getPlace();
        }

        // Confirmed points always use the red icon, whatever their type. A marker already drawn
        // for this id is taken off the map.
        Marker old = markers.put(controlPoint.getId(), map.addMarker(new MarkerOptions()
                .position(new LatLng(controlPoint.getLat(), controlPoint.getLon())).icon(controlPoint.confirmed() ? confirmedIcon : markerIcon).title(markerTitle)));
        if (old != null) old.remove();

        // Each added point also asks to recenter on the user; the animationInProgress guard keeps
        // this from starting another animation while the flag is set.
        centerOnUserLocation();
    }

    /**
     * Shared by both animateCamera calls; clearing the flag on cancel as well as on finish means a
     * stopped animation doesn't block later centering.
     */
    private GoogleMap.CancelableCallback cancelableCallback = new GoogleMap.CancelableCallback() {
        @Override
        public void onFinish() {
            animationInProgress = false;
        }

        @Override
        public void onCancel() {
            animationInProgress = false;
        }
    };

    @OnClick(R.id.myLocationButton)
    public void onViewClicked() {
        if (map != null) {
            presenter.onMyLocationClick();
        }
    }
}
