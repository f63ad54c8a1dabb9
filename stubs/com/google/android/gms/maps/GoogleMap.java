// Stand-in for Google Maps (a renderer inside Google Play services, not served by any registry):
// keeps markers, camera, traffic and my-location state, and shows each visible marker as a child
// view (icon with its title under it; contentDescription = title, tag = the Marker) placed by an
// equirectangular projection around the camera target (256 * 2^zoom pixels per 360 degrees).
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Map<Marker, MarkerOptions> markers = new LinkedHashMap<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private FrameLayout view;
    private Runnable pendingFinish;
    private CancelableCallback pendingCallback;

    GoogleMap(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A new view for this map (the old one, if any, is no longer drawn into). */
    FrameLayout createView(Context viewContext) {
        view = new FrameLayout(viewContext) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                // Latitude maps to pixels linearly here, unlike the Mercator projection that
                // Google Maps draws, so markers north or south of the target sit at other offsets
                // than on a real map.
                double pixelsPerDegree = 256 * Math.pow(2, camera.zoom) / 360;
                for (int i = 0; i < getChildCount(); i++) {
                    TextView child = (TextView) getChildAt(i);
                    LatLng p = ((Marker) child.getTag()).getPosition();
                    int x = getWidth() / 2 + (int) Math.round((p.longitude - camera.target.longitude) * pixelsPerDegree);
                    int y = getHeight() / 2 - (int) Math.round((p.latitude - camera.target.latitude) * pixelsPerDegree);
                    // The icon's bottom centre sits on the point; the title hangs below it.
                    Drawable icon = child.getCompoundDrawables()[1];
                    int x0 = x - child.getMeasuredWidth() / 2;
                    int y0 = y - (icon != null ? icon.getIntrinsicHeight() : 0);
                    child.layout(x0, y0, x0 + child.getMeasuredWidth(), y0 + child.getMeasuredHeight());
                }
            }
        };
        view.setBackgroundColor(Color.rgb(232, 228, 218));
        redraw();
        return view;
    }

    private void redraw() {
        markers.keySet().removeIf(m -> !m.isVisible());
        if (view == null) return;
        view.removeAllViews();
        for (Map.Entry<Marker, MarkerOptions> e : markers.entrySet()) {
            TextView child = new TextView(view.getContext());
            int icon = e.getValue().getIcon() != null ? e.getValue().getIcon().getResourceId() : 0;
            child.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            child.setGravity(Gravity.CENTER_HORIZONTAL);
            child.setText(e.getKey().getTitle());
            child.setContentDescription(e.getKey().getTitle());
            child.setTag(e.getKey());
            view.addView(child, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        view.requestLayout();
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::redraw);
        markers.put(marker, options);
        redraw();
        return marker;
    }

    public void setTrafficEnabled(boolean enabled) {
        // Only the flag is kept and nothing reads it, so no traffic layer is drawn, unlike Google
        // Maps, which overlays traffic conditions while this is on.
        trafficEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The last known fix (GPS, else network) while the my-location layer is on; else null. */
    public Location getMyLocation() {
        if (!myLocationEnabled) return null;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return gps != null ? gps : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /** Moves the camera at once; the callback finishes after durationMs unless stopAnimation comes first. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        stopAnimation();
        camera = update.position;
        redraw();
        if (callback != null) {
            pendingCallback = callback;
            pendingFinish = () -> {
                pendingFinish = null;
                pendingCallback = null;
                callback.onFinish();
            };
            handler.postDelayed(pendingFinish, durationMs);
        }
    }

    public void stopAnimation() {
        if (pendingFinish != null) {
            CancelableCallback callback = pendingCallback;
            handler.removeCallbacks(pendingFinish);
            pendingFinish = null;
            pendingCallback = null;
            callback.onCancel();
        }
    }
}
