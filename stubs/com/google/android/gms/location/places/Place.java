// Stand-in for Google Places (place autocomplete is a screen of Google Play services, not served
// by any registry): the picked place.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    CharSequence getAddress();

    LatLng getLatLng();
}
