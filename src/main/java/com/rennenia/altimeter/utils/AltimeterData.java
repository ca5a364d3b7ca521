/*
 * Holds process-wide state for the current recording and the screens that show it in one lazily
 * created instance reached through getInstance. This covers session, pause and stop flags, start
 * time, displayed location and speed samples. The setters for measuring and pausing also change
 * related flags, so the order of these calls affects the result. Fields are plain and
 * unsynchronized.
 */
package com.rennenia.altimeter.utils;

import app.gpx.io.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class AltimeterData {
    private static AltimeterData altimeterData;

    private String sessionId;
    private boolean isMeasuringActivity;
    private boolean isActivityRunning;
    private boolean isPaused;
    private boolean isStopped;
    private AppPreferences.ActivityType activityType;
    private boolean isPausedByAutopause;
    private long startMeasuringTime;
    private boolean chartDrawn;
    private double[] displayedCoordinates;
    private String displayedAddress;
    private String title;
    private boolean wasFirstFragmentSetup;
    private int mainPagerScrollPosition;
    private boolean hasAnyDistance;
    private float maxSpeed;
    private List<Float> speedArray = new ArrayList<>();
    private int networkRequestCount;

    public static AltimeterData getInstance() {
        if (altimeterData == null) {
            altimeterData = new AltimeterData();
        }
        return altimeterData;
    }

    private AltimeterData() {
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Only the first switch-on while startMeasuringTime is 0 stamps the clock, so resuming keeps
     * the original start; setStartMeasuringTime(0) lets the next switch-on stamp again. Turning
     * measuring on also clears the autopause flag, while turning it off leaves the other fields as
     * they were.
     */
    public void setMeasuringActivity(boolean isMeasuringActivity) {
        this.isMeasuringActivity = isMeasuringActivity;
        if ( isMeasuringActivity && startMeasuringTime == 0) {
            startMeasuringTime = System.currentTimeMillis();
        }
        if (isMeasuringActivity) {
            isPausedByAutopause = false;
        }
    }

    public void setActivityType(AppPreferences.ActivityType type) {
        this.activityType = type;
    }

    public AppPreferences.ActivityType getActivityType() {
        return activityType;
    }

    public boolean isMeasuringActivity() {
        return isMeasuringActivity;
    }

    public void setActivityRunning(boolean isActivityRunning) {
        this.isActivityRunning = isActivityRunning;
    }

    public boolean isActivityRunning() {
        return isActivityRunning;
    }

    /**
     * Unpausing also clears isStopped, so a stopped session that is resumed reads as not stopped;
     * pausing leaves isStopped untouched.
     */
    public void setPaused(boolean isPaused) {
        this.isPaused = isPaused;
        if (!isPaused && isStopped) {
            isStopped = false;
        }
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void setPausedByAutopause(boolean isPausedByAutopause) {
        this.isPausedByAutopause = isPausedByAutopause;
    }

    public boolean isPausedByAutopause() {
        return isPausedByAutopause;
    }

    public void setHasAnyDistance(boolean hasAnyDistance) {
        this.hasAnyDistance = hasAnyDistance;
    }

    public boolean isHasAnyDistance() {
        return hasAnyDistance;
    }

    public void setStopped(boolean isStopped) {
        this.isStopped = isStopped;
    }

    public boolean isStopped() {
        return isStopped;
    }

    public void setStartMeasuringTime(long startMeasuringTime) {
        this.startMeasuringTime = startMeasuringTime;
    }

    public long getStartMeasuringTime() {
        return startMeasuringTime;
    }

    public void setChartDrawn (boolean isDrawn){
        this.chartDrawn=isDrawn;
    }

    public boolean isChartDrawn() {
        return chartDrawn;
    }

    /**
     * Stores the caller's array itself, so later changes to that array are seen here.
     */
    public void setDisplayedCoordinates(double[] displayedCoordinates) {
        this.displayedCoordinates = displayedCoordinates;
    }

    public double[] getDisplayedCoordinates() {
        return displayedCoordinates;
    }

    public void setDisplayedAddress(String displayedAddress) {
        this.displayedAddress = displayedAddress;
    }

    public String getDisplayedAddress() {
        return displayedAddress;
    }

    public String getTitle() {
        return title;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    /**
     * Returns the live list, so callers that change it change the stored samples.
     */
    public List<Float> getSpeedArray() {
        return speedArray;
    }

    /**
     * maxSpeed starts at 0, so only positive speeds raise it: adding 3.2, 5.1 and 4.0 leaves it at
     * 5.1.
     */
    public void addSpeed(float speed) {
        speedArray.add(speed);
        if (speed > maxSpeed) {
            maxSpeed = speed;
        }
    }

    /**
     * Only the samples are removed; maxSpeed keeps the highest value added so far.
     */
    public void clearSpeedArray() {
        if (speedArray != null) {
            speedArray.clear();
        }
    }

    public void setWasFirstFragmentSetup(boolean wasFirstFragmentSetup) {
        this.wasFirstFragmentSetup = wasFirstFragmentSetup;
    }

    public boolean wasFirstFragmentSetup() {
        return wasFirstFragmentSetup;
    }

    public void setMainPagerScrollPosition(int mainPagerScrollPosition) {
        this.mainPagerScrollPosition = mainPagerScrollPosition;
    }

    public int getMainPagerScrollPosition() {
        return mainPagerScrollPosition;
    }

    /**
     * Counts the network elevation requests of the current recording.
     */
    public void incrementNetworkRequestCount() {
        networkRequestCount++;
    }

    public int getNetworkRequestCount() {
        return networkRequestCount;
    }

    /**
     * The count changes only through this reset and incrementNetworkRequestCount, which adds one
     * per call.
     */
    public void resetRequestCount() {
        networkRequestCount = 0;
    }
}
