// Stand-in for Google Maps (a renderer inside Google Play services, not served by any registry):
// a marker on a GoogleMap; a removed marker is no longer visible and leaves the map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final Runnable onRemove;
    private boolean visible = true;

    /** onRemove lets the owning map drop and redraw the marker. */
    public Marker(MarkerOptions options, Runnable onRemove) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.onRemove = onRemove;
    }

    public void remove() {
        if (visible) {
            visible = false;
            onRemove.run();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
