// Stand-in for android-reactive-location's ReactiveLocationProvider (0.x is not served by any
// registry): location updates from the framework LocationManager (GPS, and network where the
// device has it) as an RxJava 1 Observable, delivered on the main looper.
package pl.charmas.android.reactivelocation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.location.LocationRequest;

import rx.Emitter;
import rx.Observable;

public class ReactiveLocationProvider {
    private final Context context;

    public ReactiveLocationProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Requests updates on subscribe (interval and smallest displacement from the request), removes them on unsubscribe. */
    public Observable<Location> getUpdatedLocation(LocationRequest request) {
        return Observable.create(emitter -> {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                emitter.onError(new SecurityException("location updates require ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION"));
                return;
            }
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    emitter.onNext(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            try {
                // Only the interval and smallest displacement of the request are used, and its
                // priority and other settings are ignored, whereas the library hands the whole
                // request to the Play services fused location provider.
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(),
                        request.getSmallestDisplacement(), listener, Looper.getMainLooper());
                if (lm.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.getInterval(),
                            request.getSmallestDisplacement(), listener, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                lm.removeUpdates(listener);
                emitter.onError(e);
                return;
            }
            emitter.setCancellation(() -> lm.removeUpdates(listener));
        }, Emitter.BackpressureMode.LATEST);
    }
}
