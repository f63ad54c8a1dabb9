// Stand-in for Google Maps (a renderer inside Google Play services, not served by any registry).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
