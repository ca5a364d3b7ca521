/*
 * Plays a short beep at regular intervals of distance or time while a route is recorded. One
 * shared instance from getInstance is given a mode and an interval. It is reset from the
 * RouteRecorder at the start, then polled through check, which adds up distance between successive
 * route positions or reads the activity time from ChartManager. checkDistance and checkTime work
 * the other way: they take a running total from the caller and beep when it passes the next whole
 * multiple of the interval.
 */
package com.rennenia.altimeter.helpers;

import android.media.AudioManager;
import android.media.ToneGenerator;

import geo.AltitudeReading;
import location.tracking.RouteRecorder;

public class AudioCuesManager {

    private static AudioCuesManager audioCuesManager;

    private ToneGenerator toneGenerator;
    /**
     * Only stored and returned here; check and the beep methods do not read it.
     */
    private boolean cuesOn;
    private int distanceInMetersToBeep;
    private int timeInSecondsToBeep;
    /**
     * Last interval multiple at which checkTime or checkDistance beeped: milliseconds for time,
     * metres for distance.
     */
    private long lastTimeBeep;
    private long lastDistanceBeep;
    private Mode mode;

    private long startTime;
    private double distanceTraveled;
    private AltitudeReading startPosition;
    private AltitudeReading lastPosition;

    public enum Mode{
        DISTANCE, TIME;
    }

    public static AudioCuesManager getInstance(){
        if(AudioCuesManager.audioCuesManager == null){
            AudioCuesManager.audioCuesManager = new AudioCuesManager();
        }

        return AudioCuesManager.audioCuesManager;
    }

    /* * * * * * * * * * * * * * * * * *
	 *  PUBLIC METHODS                 *
     * * * * * * * * * * * * * * * * * */

    public void reset(RouteRecorder mapManager){
        // Starts measuring from the newest route position, or leaves the start null so check takes
        // up the first position that appears.
        if(mapManager.getRouteSegments().size() > 0){
            startPosition = mapManager.getRouteSegments().getLast().getPosition();
        }else{
            startPosition = null;
        }

        // Time mode counts from the activity time at reset, not from zero.
        startTime = ChartManager.getInstance().getActivityTime();
        distanceTraveled = 0;
        lastDistanceBeep = 0;
        lastTimeBeep = 0;
    }

    public void checkDistance(float distanceTraveled) {
        // Rounds down to a whole multiple of the interval. With 100 m and 250 m travelled this
        // gives 200, which beeps once if lastDistanceBeep was 100 and then stays silent until 300
        // is reached.
        long distance = (int) (distanceTraveled / (distanceInMetersToBeep)) * distanceInMetersToBeep;
        if (distance > lastDistanceBeep) {
            lastDistanceBeep = distance;
            beep();
        }
    }

    public void checkTime(long timeElapsed) {
        // The interval is converted to milliseconds: with 30 s and 95000 ms elapsed, 95000 / 30000
        // = 3 gives 90000. The integer division needs timeInSecondsToBeep to be set to a positive
        // value first.
        long time = (int) (timeElapsed / (timeInSecondsToBeep * 1000)) * (timeInSecondsToBeep * 1000);
        if (time > lastTimeBeep) {
            lastTimeBeep = time;
            beep();
        }
    }

    public void check(RouteRecorder mapManager){
        if(mode == Mode.DISTANCE){
            if(startPosition == null){
                if(mapManager.getRouteSegments().size() > 0){
                    startPosition = mapManager.getRouteSegments().getLast().getPosition();
                }
            }else if(mapManager.getRouteSegments().size() > 0 && mapManager.getRouteSegments().getLast().getPosition() != lastPosition){
                    lastPosition = mapManager.getRouteSegments().getLast().getPosition();

                    distanceTraveled += mapManager.distanceBetween(startPosition.latitude, startPosition.longitude, lastPosition.latitude, lastPosition.longitude);

                    startPosition = lastPosition;

                    // The total resets to 0 rather than dropping by one interval, so the excess is
                    // lost: 130 m against a 100 m interval beeps and then counts again from 0.
                    if (distanceTraveled > distanceInMetersToBeep) {
                        distanceTraveled = 0;
                        beep();
                    }
                }
        }else if(mode == Mode.TIME){
            long timePassed = ChartManager.getInstance().getActivityTime();
            // Whole seconds since the last beep must exceed the interval. With 30 s, a gap of
            // 30999 ms gives 30 and waits, while 31000 ms gives 31 and beeps.
            if ((timePassed - startTime)/1000 > timeInSecondsToBeep) {
                startTime = timePassed;
                beep();
            }
        }
    }

    /* * * * * * * * * * * * * * * * * *
	 *  SETTERS AND GETTERS            *
     * * * * * * * * * * * * * * * * * */

    public void setLastTimeBeep(long lastTimeBeep) {
        this.lastTimeBeep = lastTimeBeep;
    }

    public long getLastTimeBeep() {
        return this.lastTimeBeep;
    }

    public void setLastDistanceBeep(long lastDistanceBeep) {
        this.lastDistanceBeep = lastDistanceBeep;
    }

    public float getLastDistanceBeep() {
        return this.lastDistanceBeep;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return this.mode;
    }

    public void setDistanceInMetersToBeep(int distanceInMetersToBeep) {
        this.distanceInMetersToBeep = distanceInMetersToBeep;
    }

    public void setTimeInSecondsToBeep(int timeInSecondsToBeep) {
        this.timeInSecondsToBeep = timeInSecondsToBeep;
    }

    public void setStartPosition(AltitudeReading startPosition) {
        this.startPosition = startPosition;
    }

    public AltitudeReading getStartPosition() {
        return this.startPosition;
    }

    public void setCuesOn(boolean cuesOn) {
        this.cuesOn = cuesOn;
    }

    public boolean areCuesOn() {
        return this.cuesOn;
    }

    /* * * * * * * * * * * * * * * * * *
	 *  PRIVATE METHODS                *
     * * * * * * * * * * * * * * * * * */

    private void beep() {
        // Releases the previous generator before creating one at volume 100 on the music stream;
        // the tone lasts 250 ms, and any failure is only logged.
        try {
            if (toneGenerator != null) {
                toneGenerator.release();
            }
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
            toneGenerator.startTone(92, 250);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
