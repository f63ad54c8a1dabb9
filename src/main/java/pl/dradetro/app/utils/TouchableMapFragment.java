/*
 * The listener is kept in a field that the inner wrapper reads on each touch, so it can be set or
 * replaced at any time, even after the view exists. While it is null, touches just pass through.
 */
package pl.dradetro.app.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * SupportMapFragment whose view is wrapped in a frame that reports every touch on the map
 * (ACTION_DOWN) to the listener before the map handles it.
 */
public class TouchableMapFragment extends SupportMapFragment {

    public interface OnMapTouchListener {
        void onTouch();
    }

    private OnMapTouchListener mapTouchListener;

    public void setMapTouchListener(OnMapTouchListener mapTouchListener) {
        this.mapTouchListener = mapTouchListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map's own view is placed inside the wrapper, so every touch on the map reaches the
        // wrapper's dispatchTouchEvent first.
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        TouchableWrapper wrapper = new TouchableWrapper(inflater.getContext());
        wrapper.addView(mapView);
        return wrapper;
    }

    private class TouchableWrapper extends FrameLayout {

        TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Only the first finger down of a gesture fires, so a drag calls onTouch once and not
            // on every move.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mapTouchListener != null) {
                mapTouchListener.onTouch();
            }
            // The event is always passed on and the map's own result is returned, so the listener
            // only observes and never consumes or blocks a gesture.
            return super.dispatchTouchEvent(event);
        }
    }
}
