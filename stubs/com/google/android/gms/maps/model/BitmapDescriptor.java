// Stand-in for Google Maps (a renderer inside Google Play services, not served by any registry):
// a marker icon, kept as the drawable resource it comes from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
