/*
 * Holds one report as it is read from and written to the Firebase Realtime Database, and carries
 * it between Android components as a Parcelable. Firebase fills it through the no-argument
 * constructor and the getter/setter pairs, while @Exclude keeps the id and the parsed coordinates
 * out of the stored record. Coordinates are stored as strings and parsed only on request by getLat
 * and getLon. The parcel code writes and reads the same sixteen fields in the same order, so a new
 * field must go in at the same position in both.
 */
package pl.dradetro.app.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Exclude;

/**
 * A reported control, police vehicle or warning. The id is the record's key and is not stored as
 * a field. Two points are equal when their ids are.
 */
public class ControlPoint implements Parcelable {

    /**
     * Null until from() or setId assigns it; two points without ids then count as equal.
     */
    private String id;
    private String customDescription;
    private int type;
    /**
     * Kept as a decimal string; getLat throws NumberFormatException if it doesn't parse and
     * NullPointerException if it is null.
     */
    private String latitude;
    private String longitude;
    /**
     * Seconds since the epoch.
     */
    private double time;
    private String platform;
    private int distanceFromLastControlPoint;
    /**
     * confirmed() treats any value above zero as confirmed, so 0 and negative values both read as
     * unconfirmed.
     */
    private int confirmed;
    private String userId;
    private String administrativeArea;
    private String subLocality;
    private String locality;
    private String place;
    private String country;
    private double createdOn;

    /**
     * Firebase's getValue needs this no-argument constructor to instantiate the class.
     */
    public ControlPoint() {
    }

    /**
     * Returns null when the snapshot holds no record.
     */
    public static ControlPoint from(DataSnapshot snapshot) {
        if (snapshot == null || !snapshot.exists()) {
            return null;
        }
        // getValue maps child keys to properties by name and leaves properties with no matching
        // key at their defaults.
        ControlPoint controlPoint = snapshot.getValue(ControlPoint.class);
        if (controlPoint != null) {
            // The key is applied after mapping because the record body holds no id.
            controlPoint.setId(snapshot.getKey());
        }
        return controlPoint;
    }

    @Exclude
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Exclude
    public double getLat() {
        return Double.parseDouble(latitude);
    }

    @Exclude
    public double getLon() {
        return Double.parseDouble(longitude);
    }

    /**
     * True once somebody other than the reporter has confirmed the point.
     */
    public boolean confirmed() {
        return confirmed > 0;
    }

    public String getCustomDescription() {
        return customDescription;
    }

    public void setCustomDescription(String customDescription) {
        this.customDescription = customDescription;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public int getDistanceFromLastControlPoint() {
        return distanceFromLastControlPoint;
    }

    public void setDistanceFromLastControlPoint(int distanceFromLastControlPoint) {
        this.distanceFromLastControlPoint = distanceFromLastControlPoint;
    }

    public int getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(int confirmed) {
        this.confirmed = confirmed;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAdministrativeArea() {
        return administrativeArea;
    }

    public void setAdministrativeArea(String administrativeArea) {
        this.administrativeArea = administrativeArea;
    }

    public String getSubLocality() {
        return subLocality;
    }

    public void setSubLocality(String subLocality) {
        this.subLocality = subLocality;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public double getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(double createdOn) {
        this.createdOn = createdOn;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id is compared, so two copies of one record with different descriptions or
        // confirmation counts are equal.
        if (this == o) return true;
        if (!(o instanceof ControlPoint)) return false;
        String otherId = ((ControlPoint) o).id;
        // A null id equals only another null id.
        return id != null ? id.equals(otherId) : otherId == null;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the id alone, with 0 for a null id.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(customDescription);
        dest.writeInt(type);
        dest.writeString(latitude);
        dest.writeString(longitude);
        // time and createdOn travel as doubles, so fractional seconds survive the parcel.
        dest.writeDouble(time);
        dest.writeString(platform);
        dest.writeInt(distanceFromLastControlPoint);
        dest.writeInt(confirmed);
        dest.writeString(userId);
        dest.writeString(administrativeArea);
        dest.writeString(subLocality);
        dest.writeString(locality);
        dest.writeString(place);
        dest.writeString(country);
        dest.writeDouble(createdOn);
    }

    protected ControlPoint(Parcel in) {
        // Reads the fields strictly in writeToParcel order; a Parcel has no keys, so one mismatch
        // shifts every later value.
        id = in.readString();
        customDescription = in.readString();
        type = in.readInt();
        latitude = in.readString();
        longitude = in.readString();
        time = in.readDouble();
        platform = in.readString();
        distanceFromLastControlPoint = in.readInt();
        confirmed = in.readInt();
        userId = in.readString();
        administrativeArea = in.readString();
        subLocality = in.readString();
        locality = in.readString();
        place = in.readString();
        country = in.readString();
        createdOn = in.readDouble();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild a point from a Parcel, for example
     * when it is passed as an Intent extra.
     */
    public static final Creator<ControlPoint> CREATOR = new Creator<ControlPoint>() {
        @Override
        public ControlPoint createFromParcel(Parcel in) {
            return new ControlPoint(in);
        }

        @Override
        public ControlPoint[] newArray(int size) {
            // Used by Parcel when it reads arrays of points.
            return new ControlPoint[size];
        }
    };
}
