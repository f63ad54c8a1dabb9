/*
 * Firebase record of one speed camera. from() fills the position and title from the snapshot and
 * takes the id from its key.
 */
package pl.dradetro.app.model.entities;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Exclude;

/**
 * A speed camera record of the opp, pp or rl table.
 */
public class RadarControl {

    private String id;
    /**
     * Unlike in ControlPoint, coordinates are stored as numbers and need no parsing.
     */
    private double latitude;
    private double longitude;
    private String title;

    /**
     * Firebase's getValue needs this constructor to instantiate the class.
     */
    public RadarControl() {
    }

    /**
     * Returns null when the snapshot holds no record.
     */
    public static RadarControl from(DataSnapshot snapshot) {
        if (snapshot == null || !snapshot.exists()) {
            return null;
        }
        RadarControl radarControl = snapshot.getValue(RadarControl.class);
        if (radarControl != null) {
            // The key is set after mapping because the record body carries no id.
            radarControl.setId(snapshot.getKey());
        }
        return radarControl;
    }

    @Exclude
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
