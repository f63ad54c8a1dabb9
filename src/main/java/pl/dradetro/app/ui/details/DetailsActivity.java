/*
 * Shows one control point passed in through its launch Intent: address lines, region, timestamp, a
 * region logo and a single map marker. start packs the point into the Intent, and onCreate unpacks
 * it before setupView fills the text views. The map is filled later, once the map fragment hands
 * back a GoogleMap asynchronously. The marker and camera are set only from that callback, so they
 * depend on both controlPoint and map being set.
 */
package pl.dradetro.app.ui.details;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;

import pl.dradetro.app.DradeTroApp;
import pl.dradetro.app.R;
import pl.dradetro.app.base.BaseActivity;
import pl.dradetro.app.model.entities.ControlPoint;
import pl.dradetro.app.utils.AndroidUtils;
import pl.dradetro.app.utils.StringUtils;

public class DetailsActivity extends BaseActivity {

    private static final String ARG_POINT = "point";
    /**
     * Formats a millisecond instant; setupView converts the point's seconds value before passing
     * it here.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");

    @BindView(R.id.street) TextView street;
    @BindView(R.id.city) TextView city;
    @BindView(R.id.region) TextView region;
    @BindView(R.id.time) TextView time;
    @BindView(R.id.regionLogo) ImageView regionLogo;

    /**
     * Stays null until onMapReady delivers the map; setUpMapIfNeeded uses null to mean the map has
     * not been requested yet.
     */
    private GoogleMap map;

    private ControlPoint controlPoint;

    /**
     * The point is read back with getParcelableExtra under the same ARG_POINT key, so it travels
     * as a Parcelable copy rather than a shared reference.
     */
    public static void start(Context context, ControlPoint controlPoint) {
        Intent intent = new Intent(context, DetailsActivity.class);
        intent.putExtra(ARG_POINT, controlPoint);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details);
        ButterKnife.bind(this);
        ((DradeTroApp) getApplication()).getAppComponent().inject(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This must run before setupView, because every view-filling method below reads
        // controlPoint.
        controlPoint = getIntent().getParcelableExtra(ARG_POINT);

        setTitle(R.string.app_title);
        setupView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow closes this screen instead of rebuilding a parent; the event still falls
        // through to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupView() {
        // A custom description takes priority over the address; otherwise the place is appended to
        // the locality only when it is non-empty, e.g. locality "X" and place "Y" give "X, Y".
        if(controlPoint.getCustomDescription() != null){
            street.setText(controlPoint.getCustomDescription());
        }else{
            if (StringUtils.isNotEmpty(controlPoint.getPlace())) {
                street.setText(String.format("%s, %s", controlPoint.getLocality(), controlPoint.getPlace()));
            } else {
                street.setText(controlPoint.getLocality());
            }
        }

        city.setText(controlPoint.getLocality());
        region.setText(controlPoint.getAdministrativeArea());
        // getTime is in seconds, so it is scaled to milliseconds; DateFormat formats a Number as
        // an epoch-millisecond value, e.g. 90 becomes 90000.0, which is 90 seconds after the
        // epoch.
        time.setText(dateFormat.format(controlPoint.getTime() * 1000.0));
        setupRegionLogo();
        setUpMapIfNeeded();
    }

    /**
     * The regions and region_logos arrays are parallel, so index i of one matches index i of the
     * other. The first region equal to the point's administrative area picks the drawable. With no
     * match, the image view keeps whatever the layout set.
     */
    private void setupRegionLogo(){
        TypedArray regionLogos = getResources().obtainTypedArray(R.array.region_logos);
        String[] allRegions = getResources().getStringArray(R.array.regions);
        for(int i=0; i<allRegions.length; i++){
            if(allRegions[i].equals(controlPoint.getAdministrativeArea())){
                regionLogo.setImageResource(regionLogos.getResourceId(i, 0));
                break;
            }
        }
        // A TypedArray from obtainTypedArray must be recycled after use; this runs whether or not
        // a match was found.
        regionLogos.recycle();
    }

    private void setUpMapIfNeeded() {
        if (map == null) {
            SupportMapFragment mapFragment =
                    (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // The callback runs later on the main thread; only then are map and the marker ready,
            // so setUpMap must not be called directly here.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    setUpMap();
                }
            });
        }
    }

    private void setUpMap() {
        if (AndroidUtils.hasLocationPermission(this)) {
            map.setMyLocationEnabled(true);
        }
        BitmapDescriptor markerIcon;
        // A confirmed point always gets the red icon whatever its type; otherwise type 100 gets
        // the default marker, type 200 the black one, and any other value the yellow one.
        if (controlPoint.confirmed()) {
            markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.marker_red);
        } else {
            if (controlPoint.getType() == 100) {
                markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.marker);
            } else if (controlPoint.getType() == 200) {
                markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.marker_black);
            } else {
                markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.marker_yellow);
            }
        }

        String text;
        // The marker title follows the same priority as the street line, but falls back to the
        // bare place, which may be empty.
        if(controlPoint.getCustomDescription() != null){
            text = controlPoint.getCustomDescription();
        }else{
            text = controlPoint.getPlace();
        }
        map.addMarker(new MarkerOptions()
                .position(new LatLng(controlPoint.getLat(), controlPoint.getLon()))
                .icon(markerIcon)
                .title(text));

        LatLng pointPosition = new LatLng(controlPoint.getLat(), controlPoint.getLon());
        // Zoom level 15 centres the camera on the same coordinates used for the marker, with an
        // animated move.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(pointPosition, 15));
    }

}
