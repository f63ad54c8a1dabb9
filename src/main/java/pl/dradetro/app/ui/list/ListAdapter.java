/*
 * Feeds a RecyclerView with control points read from a DatabaseManager, kept sorted by distance
 * from the device when a location is known. Two subscriptions keep the list fresh: a timer that
 * deletes points the validator rejects, reloads the list and re-sorts, and a location stream that
 * sets userLocation. calculateDistance always replaces controlPoints and distanceMap together, and
 * sort must follow it, because the comparator reads that map. Holders read the adapter's
 * distanceMap, userLocation and the static logo map while binding. startObserving runs from the
 * constructor; stopObserving cancels both streams.
 */
package pl.dradetro.app.ui.list;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.location.Location;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;
import pl.dradetro.app.R;
import pl.dradetro.app.model.ControlPointsValidator;
import pl.dradetro.app.model.DatabaseManager;
import pl.dradetro.app.model.entities.ControlPoint;
import pl.dradetro.app.ui.details.DetailsActivity;
import pl.dradetro.app.utils.StringUtils;
import pl.dradetro.app.utils.TimeUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ControlPointHolder> {

    /**
     * In seconds; the timer fires every REFRESH_INTERVAL/2 seconds, which is 5 with integer
     * division.
     */
    private static final int REFRESH_INTERVAL = 10;

    private Location userLocation;
    private List<ControlPoint> controlPoints = new ArrayList<>();
    /**
     * Maps point id to distance in metres. It is null whenever no user location has arrived yet,
     * which the comparator and setPoint both check.
     */
    private Map<String, Float> distanceMap;
    private CompositeSubscription subscriptions;
    private ControlPointsValidator controlPointsValidator;

    private DatabaseManager manager;
    private Context context;
    private ReactiveLocationProvider locationProvider;
    /**
     * Static, so every adapter instance shares it, and each constructor call rebuilds it from
     * resources.
     */
    private static Map<String, Integer> logos;

    public ListAdapter(Context context, DatabaseManager manager, ReactiveLocationProvider locationProvider, ControlPointsValidator controlPointsValidator) {
        this.context = context;
        this.manager = manager;
        this.controlPointsValidator = controlPointsValidator;
        this.locationProvider = locationProvider;

        // The regions and region_logos arrays are read as parallel arrays, so a region name maps
        // to the drawable id at the same index (0 if absent).
        TypedArray regionLogos = context.getResources().obtainTypedArray(R.array.region_logos);
        String[] allRegions = context.getResources().getStringArray(R.array.regions);
        logos = new HashMap<>(allRegions.length);
        for (int i = 0; i < allRegions.length; i++) {
            logos.put(allRegions[i], regionLogos.getResourceId(i, 0));
        }
        regionLogos.recycle();

        // Subscriptions start first, then an immediate load and sort fill the list without waiting
        // for the first timer tick.
        startObserving();
        calculateDistance();
        sort();
        notifyDataSetChanged();
    }

    /**
     * Only collects points the validator rejects and deletes them through the manager;
     * controlPoints itself is not edited here, the following calculateDistance reloads it from the
     * manager.
     */
    private void removeExpired() {
        List<ControlPoint> expired = new ArrayList<>();
        for (ControlPoint point : controlPoints) {
            if (!controlPointsValidator.isCorrect(point)) {
                expired.add(point);
            }
        }

        // Skips the database call entirely when nothing has expired.
        if(!expired.isEmpty()) {
            manager.removeControlPoints(expired);
        }
    }

    @Override
    public ControlPointHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_control, parent, false);
        return new ControlPointHolder(v);
    }

    @Override
    public void onBindViewHolder(ControlPointHolder holder, int position) {
        // Binding reads the current controlPoints list, so position is only valid against the list
        // from the most recent sort.
        holder.setPoint(controlPoints.get(position));
    }

    @Override
    public int getItemCount() {
        return controlPoints.size();
    }

    /**
     * Safe to call more than once: after the first call subscriptions is null and nothing happens.
     */
    public void stopObserving() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    public void startObserving() {
        // Clearing first keeps repeated startObserving calls from stacking duplicate timers and
        // location streams.
        stopObserving();

        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }

        // The interval runs on the computation scheduler but results are delivered on the main
        // thread, because removeExpired, calculateDistance and sort touch adapter state and call
        // notifyDataSetChanged.
        subscriptions.add(Observable.interval(REFRESH_INTERVAL/2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        Timber.d("Adapter got interval %d", aLong);
                        removeExpired();
                        calculateDistance();
                        sort();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.d("Adapter onerror %s", throwable.getMessage());
                    }
                    // not handles complete() case
                }));


        // Location updates are requested only if either fine or coarse permission is already
        // granted; without both, the list is never distance-sorted because userLocation stays
        // null.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // High accuracy, requested every 200 ms, but only reported after at least 5 m of
            // movement.
            LocationRequest request = LocationRequest.create() //standard GMS LocationRequest
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(200)
                    .setSmallestDisplacement(5);

            if (subscriptions == null) {
                subscriptions = new CompositeSubscription();
            }

            subscriptions.add(locationProvider.getUpdatedLocation(request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Location>() {
                        @Override
                        public void call(Location location) {
                            // Only the first fix triggers an immediate recalculation and re-sort;
                            // later fixes just replace userLocation and are picked up on the next
                            // timer tick, at most about 5 seconds later.
                            boolean updateData = userLocation == null;
                            userLocation = location;
                            if (updateData) {
                                calculateDistance();
                                sort();
                            }
                            Timber.d("Got rx location adapter");
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                        // not handles complete() case
                    }));
        }
    }

    private void calculateDistance() {
        // A fresh copy from the manager, so the adapter's list can be sorted without reordering
        // the manager's data.
        controlPoints = new ArrayList<>(manager.getControlPoints());
        if (userLocation != null) {
            // The map is rebuilt from the same manager data, so every id in controlPoints has an
            // entry when the comparator runs.
            distanceMap = new HashMap<>(manager.getControlPoints().size());
            for (ControlPoint controlPoint : manager.getControlPoints()) {
                // A Location with an empty provider name serves only as a coordinate holder for
                // distanceTo, which returns metres.
                Location pointLoc = new Location("");
                pointLoc.setLatitude(controlPoint.getLat());
                pointLoc.setLongitude(controlPoint.getLon());
                distanceMap.put(controlPoint.getId(), userLocation.distanceTo(pointLoc));
            }
        } else {
            distanceMap = null;
        }
    }

    private void sort() {
        // Orders by ascending distance. With no location every pair compares equal, and since
        // Collections.sort is stable, the manager's order is kept.
        Collections.sort(controlPoints, new Comparator<ControlPoint>() {
            @Override
            public int compare(ControlPoint controlPoint1, ControlPoint controlPoint2) {
                if (distanceMap == null) {
                    return 0;
                }
                return distanceMap.get(controlPoint1.getId()).compareTo(distanceMap.get(controlPoint2.getId()));
            }
        });
        // Every sort refreshes the whole list, including the periodic ticks.
        notifyDataSetChanged();
    }

    /**
     * Public entry point to reload from the manager and re-sort outside the timer, e.g. after
     * points change.
     */
    public void update() {
        calculateDistance();
        sort();
    }

    /**
     * Strictly above 1000 m switches to kilometres with one decimal: 1500 gives "1.5 km", while
     * 1000 exactly gives "1000 m" and 850.4 gives "850 m". The decimal separator follows the
     * default locale.
     */
    private static final String getFormattedDistance(float distance) {
        if (distance > 1000) {
            return String.format("%.1f km", distance / 1000f);
        } else {
            return String.format("%.0f m", distance);
        }
    }

    class ControlPointHolder extends RecyclerView.ViewHolder {

        TextView line1;
        TextView line2;
        TextView distance;
        TextView time;
        ImageView region;
        /**
         * Set on every bind, so the click listener created once in the constructor always opens
         * the point currently shown.
         */
        ControlPoint controlPoint;

        public ControlPointHolder(View itemView) {
            super(itemView);

            line1 = (TextView) itemView.findViewById(R.id.line1);
            line2 = (TextView) itemView.findViewById(R.id.line2);
            distance = (TextView) itemView.findViewById(R.id.distance);
            time = (TextView) itemView.findViewById(R.id.time);
            region = (ImageView) itemView.findViewById(R.id.regionLogo);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailsActivity.start(context, controlPoint);
                }
            });
        }

        public void setPoint(ControlPoint point) {
            this.controlPoint = point;

            // The second line shows the custom description if present, otherwise the region; the
            // first line always shows the address.
            if(controlPoint.getCustomDescription() != null){
                line2.setText(controlPoint.getCustomDescription());
            }else{
                line2.setText(controlPoint.getAdministrativeArea());
            }

            if (StringUtils.isNotEmpty(controlPoint.getPlace())) {
                line1.setText(String.format("%s, %s", controlPoint.getLocality(), controlPoint.getPlace()));
            } else {
                line1.setText(controlPoint.getLocality());
            }

            region.setImageResource(logos.get(controlPoint.getAdministrativeArea()));

            // Distance is blank until a location exists; containsKey also guards a point bound
            // before the next recalculation.
            if (distanceMap != null && distanceMap.containsKey(point.getId())) {
                distance.setText(getFormattedDistance(distanceMap.get(point.getId())));
            } else {
                distance.setText("");
            }

            // Age in seconds: current epoch milliseconds divided by 1000 minus the point's epoch
            // seconds, e.g. 5000 minus 4700 gives 300.
            time.setText(TimeUtils.getTimeAgoLabel(time.getContext(), (int) (((new Date().getTime()) / 1000) - controlPoint.getTime())));

            // Every branch sets both background and text colours, which matters because recycled
            // holders otherwise keep the previous row's styling. Type 100 uses the default scheme;
            // 200 and all other types use the changed scheme with different backgrounds.
            if (controlPoint.getType() == 100) {
                setupControl();
            } else if (controlPoint.getType() == 200) {
                setupPolice();
            } else {
                setupWarning();
            }
        }

        private void setupControl() {
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.colorPrimary));
            setDefaultColors();
        }

        private void setupPolice() {
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.report_vehicle));
            setChangedColors();
        }

        private void setupWarning() {
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.report_warning));
            setChangedColors();
        }


        private void setChangedColors() {
            line1.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorPrimary));
            distance.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorPrimary));
            time.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorPrimary));

            distance.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_white_location), null, null, null);
            time.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_white_time), null, null, null);
        }

        private void setDefaultColors() {
            line1.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorPrimaryDark));
            distance.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.report_control));
            time.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.report_control));

            distance.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_blue_location), null, null, null);
            time.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_time), null, null, null);
        }

        private void setDistanceAndTime() {
            if (controlPoint != null) {
                if (userLocation != null) {
                    Location loc = new Location("");
                    loc.setLatitude(controlPoint.getLat());
                    loc.setLongitude(controlPoint.getLon());
                    distance.setText(getFormattedDistance(userLocation.distanceTo(loc)));
                } else {
                    distance.setText("");
                }
            }

        }
    }
}
