/*
 * Holds altitude state shared across the app: three growing lists of GPS, network and sensor
 * readings, plus the values to display for each source, the average, the lowest and highest
 * altitudes and a few source flags. getInstance gives one lazily created shared instance. Callers
 * append readings with the add methods and set displayed values through setters. The clear methods
 * and endApplication reset them. Displayed fields can hold negative status constants instead of an
 * altitude, so readers have to check for these before showing a number.
 */
package com.rennenia.altimeter.helpers;

import android.util.Log;

import com.rennenia.altimeter.models.GPSAltitudeModel;
import com.rennenia.altimeter.models.NetworkAltitudeModel;
import com.rennenia.altimeter.models.SensorAltitudeModel;

import java.util.ArrayList;

public class AltitudesManager {

    public final int NETWORK_ALITUTUDE_AS_SATELLITES = -1000;

    /**
     * Status values stored in the displayed fields in place of a reading: acquiring is the
     * starting state, and no data is what clearing leaves. They are float constants widened into
     * double fields; -9997, -9998 and -9999 are exact in both types, so equality checks against
     * them hold.
     */
    public final float STATUS_ACQUIRING_DATA = -9997;
    public final float STATUS_LOST_CONNECTION = -9998;
    public final float STATUS_NO_DATA = -9999;

    /**
     * Created on the first getInstance call; the constructor is public, so an object built with
     * new is separate from this shared one.
     */
    private static AltitudesManager altitudesManager;

    private ArrayList<GPSAltitudeModel> gpsAltitudes;
    private ArrayList<NetworkAltitudeModel> networkAltitudes;
    private ArrayList<SensorAltitudeModel> sensorAltitudes;

    /**
     * Per-source display values start as STATUS_ACQUIRING_DATA and hold STATUS_NO_DATA after the
     * matching list is cleared.
     */
    private double displayedGpsAltitude;
    private int displayedSatellitesInUse;
    private double displayedNetworkAltitude;
    private double displayedSensorAltitude;

    private float displayedAverageAltitude;

    /**
     * Lowest and highest start as STATUS_NO_DATA, and no code in this class compares readings
     * against them; they change only through their setters.
     */
    private double displayedLowestAltitude;
    private double displayedHighestAltitude;

    /**
     * Starts and resets at 0 rather than at a status constant, and is kept apart from the float
     * displayedAverageAltitude.
     */
    private int calculatedAverageAltitude;

    /**
     * Changed only through its setter; endApplication leaves it and the two fields after it
     * untouched.
     */
    private long lastCoordinatesShowTime;

    private int altitudeSource;
    private boolean sensorInternetEnabled;


    public AltitudesManager() {
        gpsAltitudes = new ArrayList<>();
        networkAltitudes = new ArrayList<>();
        sensorAltitudes = new ArrayList<>();

        displayedGpsAltitude = STATUS_ACQUIRING_DATA;
        displayedNetworkAltitude = STATUS_ACQUIRING_DATA;
        displayedSensorAltitude = STATUS_ACQUIRING_DATA;

        displayedAverageAltitude = STATUS_ACQUIRING_DATA;

        displayedLowestAltitude = STATUS_NO_DATA;
        displayedHighestAltitude = STATUS_NO_DATA;

        calculatedAverageAltitude = 0;
    }

    public static AltitudesManager getInstance(){
        if(AltitudesManager.altitudesManager == null){
            AltitudesManager.altitudesManager = new AltitudesManager();
        }

        return AltitudesManager.altitudesManager;
    }

    /* * * * * * * * * * * * * * * * * *
	 *  SETTERS AND GETTERS            *
     * * * * * * * * * * * * * * * * * */

    public void setDisplayedGpsAltitude(double displayedGpsAltitude) {
        this.displayedGpsAltitude = displayedGpsAltitude;
    }

    public double getDisplayedGpsAltitude() {
        return displayedGpsAltitude;
    }

    public void setDisplayedSatellitesInUse(int displayedSatellitesInUse) {
        this.displayedSatellitesInUse = displayedSatellitesInUse;
    }

    public int getDisplayedSatellitesInUse() {
        return displayedSatellitesInUse;
    }

    public void setDisplayedNetworkAltitude(double displayedNetworkAltude) {
        this.displayedNetworkAltitude = displayedNetworkAltude;
    }

    public double getDisplayedNetworkAltitude() {
        return displayedNetworkAltitude;
    }

    public void setDisplayedSensorAltitude(double displayedSensorAltitude) {
        this.displayedSensorAltitude = displayedSensorAltitude;
    }

    public double getDisplayedSensorAltitude() {
        return displayedSensorAltitude;
    }

    public void setDisplayedAverageAltitude(float displayedAverageAltitude) {
        this.displayedAverageAltitude = displayedAverageAltitude;
    }

    public float getDisplayedAverageAltitude() {
        return displayedAverageAltitude;
    }

    public void setDisplayedLowestAltitude(double displayedLowestAltitude) {
        this.displayedLowestAltitude = displayedLowestAltitude;
    }

    public double getDisplayedLowestAltitude() {
        return displayedLowestAltitude;
    }

    public void setDisplayedHighestAltitude(double displayedHighestAltitude) {
        this.displayedHighestAltitude = displayedHighestAltitude;
    }

    public double getDisplayedHighestAltitude() {
        return displayedHighestAltitude;
    }

    /**
     * Returns the list object itself rather than a copy, so callers that add or remove entries
     * change the manager's data directly.
     */
    public ArrayList<GPSAltitudeModel> getGpsAltitudes() {
        return gpsAltitudes;
    }

    public ArrayList<NetworkAltitudeModel> getNetworkAltitudes() {
        return networkAltitudes;
    }

    public ArrayList<SensorAltitudeModel> getSensorAltitudes() {
        return sensorAltitudes;
    }

    public void setCalculatedAverageAltitude(int calculatedAverageAltitude) {
        this.calculatedAverageAltitude = calculatedAverageAltitude;
    }

    public int getCalculatedAverageAltitude() {
        return calculatedAverageAltitude;
    }

    public void setLastCoordinatesShowTime(long lastCoordinatesShowTime) {
        this.lastCoordinatesShowTime = lastCoordinatesShowTime;
    }

    public long getLastCoordinatesShowTime() {
        return lastCoordinatesShowTime;
    }

    /**
     * The network source that gave the last network altitude, by its position in the request
     * order.
     */
    public void setAltitudeSource(int altitudeSource) {
        this.altitudeSource = altitudeSource;
    }

    public int getAltitudeSource() {
        return altitudeSource;
    }

    /**
     * True while the sensor altitude is calibrated with a network elevation.
     */
    public void setSensorInternetEnabled(boolean sensorInternetEnabled) {
        this.sensorInternetEnabled = sensorInternetEnabled;
    }

    public boolean isSensorInternetEnabled() {
        return sensorInternetEnabled;
    }

    /* * * * * * * * * * * * * * * * * *
	 *  PUBLIC METHODS                 *
     * * * * * * * * * * * * * * * * * */

    public void addGpsAltutde(GPSAltitudeModel gpsAltitudeModel) {
        // Logs each GPS reading at debug level under the AltimeterMap tag before storing it.
        Log.d("AltimeterMap", "Add gps altitude: " + gpsAltitudeModel.getAltitude());
        gpsAltitudes.add(gpsAltitudeModel);
    }

    public void addNetworkAltitude(NetworkAltitudeModel networkAltitudeModel) {
        networkAltitudes.add(networkAltitudeModel);
    }

    public void addSensorAltitude(SensorAltitudeModel sensorAltitudeModel) {
        sensorAltitudes.add(sensorAltitudeModel);
    }

    /**
     * Clearing sets the display value to STATUS_NO_DATA, not back to acquiring, so a cleared
     * source reads as having no data until a new value is set.
     */
    public void clearGpsAltitudes(){
        displayedGpsAltitude = STATUS_NO_DATA;
        gpsAltitudes.clear();
    }

    public void clearNetworkAltitudes(){
        displayedNetworkAltitude = STATUS_NO_DATA;
        networkAltitudes.clear();
    }

    public void clearSensorAltitudes(){
        displayedSensorAltitude = STATUS_NO_DATA;
        sensorAltitudes.clear();
    }

    /**
     * Returns to the constructor state, except that the three per-source values end at
     * STATUS_NO_DATA instead of STATUS_ACQUIRING_DATA. Satellites in use, the last coordinates
     * time, the altitude source and the sensor internet flag keep their values.
     */
    public void endApplication(){
        clearGpsAltitudes();
        clearNetworkAltitudes();
        clearSensorAltitudes();

        displayedAverageAltitude = STATUS_ACQUIRING_DATA;

        displayedLowestAltitude = STATUS_NO_DATA;
        displayedHighestAltitude = STATUS_NO_DATA;

        calculatedAverageAltitude = 0;
    }

    public void clearData(){

    }
}
