/*
 * Declares the calls a presenter makes on the map screen's view. They add, update and remove
 * control points by id, redraw all points at once, and move the camera. They also show or hide one
 * temporary marker, replace three groups of radar-control markers and show the user's position.
 */
package pl.dradetro.app.ui.map;

import android.location.Location;

import java.util.List;

import pl.dradetro.app.base.MvpView;
import pl.dradetro.app.model.entities.ControlPoint;
import pl.dradetro.app.model.entities.RadarControl;

public class MapContract {

    public interface MapView extends MvpView {

        void addPoint(ControlPoint controlPoint);

        void pointChanged(ControlPoint controlPoint);

        Location getLocation();

        void removeAllMarkers();

        void removeMarker(ControlPoint controlPoint);

        void centerMap(Location loc);

        void showData(List<ControlPoint> controlPoints);

        void showTemporaryMarker(Location location);

        void hideTemporaryMarker();

        void showOppMarkers(List<RadarControl> controls);

        void showPpMarkers(List<RadarControl> controls);

        void showRlMarkers(List<RadarControl> controls);

        void showUserPosition();

    }
}
