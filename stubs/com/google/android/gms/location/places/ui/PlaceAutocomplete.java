// Stand-in for Google Places autocomplete (a screen of Google Play services, not served by any
// registry): build() makes an intent for a place picker (action ACTION_PICK_PLACE); the picker
// answers with a result intent carrying EXTRA_ADDRESS, EXTRA_LATITUDE and EXTRA_LONGITUDE, which
// getPlace reads back.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_OVERLAY = 2;

    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";

    public static Place getPlace(Context context, Intent intent) {
        final String address = intent.getStringExtra(EXTRA_ADDRESS);
        final LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0), intent.getDoubleExtra(EXTRA_LONGITUDE, 0));
        return new Place() {
            @Override
            public CharSequence getAddress() {
                return address;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }

    public static class IntentBuilder {
        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public Intent build(Activity activity) {
            return new Intent(ACTION_PICK_PLACE).putExtra(EXTRA_MODE, mode);
        }
    }
}
