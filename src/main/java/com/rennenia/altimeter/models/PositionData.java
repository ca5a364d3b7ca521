/*
 * Accumulates GPS fix data using types from the marine NMEA library: altitude, position, fix
 * quality and status, the three dilution-of-precision values, satellite count and a timestamp.
 * Every field except timestamp is an object type, so null means that value has not been reported
 * yet. The update method merges a newer, possibly partial PositionData into this one, so that
 * separate partial readings combine into a single record.
 */
package com.rennenia.altimeter.models;

import net.sf.marineapi.nmea.util.GpsFixQuality;
import net.sf.marineapi.nmea.util.GpsFixStatus;
import net.sf.marineapi.nmea.util.Position;

public class PositionData {

    private final static String TAG = "TestpositionAlt";

    /**
     * Boxed Double rather than double, so a missing altitude stays null instead of reading as
     * zero.
     */
    private Double altitude;
    private GpsFixQuality fixQuality;
    private Position position;
    /**
     * A primitive long that defaults to 0; only setTimestamp changes it, and update never copies
     * it.
     */
    private long timestamp;
    private Double horizontalDOP;
    private Double verticalDOP;
    private Double positionDOP;
    private GpsFixStatus fixStatus;
    private Integer satelliteCount;

    /**
     * @return the altitude
     */
    public Double getAltitude() {
        return altitude;
    }

    /**
     * @param altitude the altitude to set
     */
    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    /**
     * @return the fixQuality
     */
    public GpsFixQuality getFixQuality() {
        return fixQuality;
    }

    /**
     * @param fixQuality the fixQuality to set
     */
    public void setFixQuality(GpsFixQuality fixQuality) {
        this.fixQuality = fixQuality;
    }

    /**
     * @return the position
     */
    public Position getPosition() {
        return position;
    }

    /**
     * @param position the position to set
     */
    public void setPosition(Position position) {
        this.position = position;
    }


    /**
     * @return the timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @param timestamp the timestamp to set
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Double getHorizontalDOP() {
        return horizontalDOP;
    }

    public void setHorizontalDOP(Double hdop) {
        horizontalDOP = hdop;
    }

    public Double getVerticalDOP() {
        return verticalDOP;
    }

    public void setVerticalDOP(Double vdop) {
        verticalDOP = vdop;
    }

    public Double getPositionDOP() {
        return positionDOP;
    }

    public void setPositionDOP(Double pdop) {
        positionDOP = pdop;
    }

    public GpsFixStatus getFixStatus() {
        return fixStatus;
    }

    public void setFixStatus(GpsFixStatus status) {
        fixStatus = status;
    }

    public Integer getSatelliteCount() {
        return satelliteCount;
    }

    public void setSatelliteCount(Integer count) {
        satelliteCount = count;
    }

    /**
     * Update this GPS data with new information
     *
     * @param other PositionData to extract new data from
     */
    public void update(PositionData other) {
        // A field is copied only when the other object holds it non-null, so a sparse update never
        // erases a known value. For example, if this object holds altitude 120.0 and 7 satellites
        // and the other holds only altitude 125.0, the result has altitude 125.0 and still 7
        // satellites. A null argument throws NullPointerException here.
        Double otherAltitude = other.getAltitude();
        if (otherAltitude != null) {
            setAltitude(otherAltitude);
        }

        Position otherPos = other.getPosition();
        if (otherPos != null) {
            setPosition(otherPos);
        }

        GpsFixQuality otherQ = other.getFixQuality();
        if (otherQ != null) {
            setFixQuality(otherQ);
        }

        // The dilution values merge independently, so the horizontal value can be fresh while the
        // vertical one still comes from an earlier update.
        Double hdop = other.getHorizontalDOP();
        if (hdop != null) {
            setHorizontalDOP(hdop);
        }

        Double vdop = other.getVerticalDOP();
        if (vdop != null) {
            setVerticalDOP(vdop);
        }

        Double pdop = other.getPositionDOP();
        if (pdop != null) {
            setPositionDOP(pdop);
        }

        GpsFixStatus status = other.getFixStatus();
        if (status != null) {
            setFixStatus(status);
        }

        Integer count = other.getSatelliteCount();
        if (count != null) {
            setSatelliteCount(count);
        }
    }
}
