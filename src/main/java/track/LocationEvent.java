/*
 * Holds a fixed position, time and altitude, plus a session id that can be set after construction.
 * writeToParcel writes latitude, longitude, timestamp, altitude and then the session id. CREATOR
 * reads them back in exactly that order, so the two lists must change together.
 */
package track;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A marker of a recorded route: a row of the markers table, set where the altitude was taken.
 * Parcelable, as the history hands a session's markers on in a bundle.
 */
public class LocationEvent implements Parcelable {

    public static final Creator<LocationEvent> CREATOR = new Creator<LocationEvent>() {
        @Override
        public LocationEvent createFromParcel(Parcel in) {
            // Java evaluates constructor arguments left to right, so these reads follow the
            // written order: latitude, longitude, timestamp, altitude.
            LocationEvent event = new LocationEvent(in.readDouble(), in.readDouble(), in.readLong(), in.readDouble());
            // Read last and set separately, because no four-value constructor takes it; a null id
            // written with writeString reads back as null.
            event.sessionId = in.readString();
            return event;
        }

        @Override
        public LocationEvent[] newArray(int size) {
            return new LocationEvent[size];
        }
    };

    private String sessionId;
    private final double latitude;
    private final double longitude;
    private final long timestamp;
    private final double altitude;

    public LocationEvent(double latitude, double longitude, long timestamp, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
        this.altitude = altitude;
    }

    /**
     * Altitude arrives in whole metres and is widened to double; the session id is set after the
     * shared constructor runs.
     */
    public LocationEvent(long id, String sessionId, double latitude, double longitude, long timestamp, int altitude) {
        this(latitude, longitude, timestamp, altitude);
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getAltitude() {
        return altitude;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeLong(timestamp);
        out.writeDouble(altitude);
        out.writeString(sessionId);
    }
}
