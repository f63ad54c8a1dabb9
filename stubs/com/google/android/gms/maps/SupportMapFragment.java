// Stand-in for Google Maps (a renderer inside Google Play services, not served by any registry):
// a fragment whose view is the map; getMapAsync hands over its GoogleMap once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // One map per fragment: a re-created view shows the same markers and camera.
        if (map == null) map = new GoogleMap(inflater.getContext());
        return map.createView(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> callbacks = new ArrayList<>(waiting);
        waiting.clear();
        for (OnMapReadyCallback callback : callbacks) callback.onMapReady(map);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null && getView() != null) callback.onMapReady(map);
        else waiting.add(callback);
    }
}
