/*
 * Keeps the altitude chart and the activity clock for a session in one shared instance.
 * initChartTimer starts a once-per-second Handler tick that adds wall-clock time to activityTime
 * and notifies the time listeners and audio cues. At least once a minute the tick also averages
 * recent altitude samples from AltitudesManager into a new chart value, stored newest first. Each
 * new value goes to the database listener and the chart callback, and every divider position is
 * shifted so it stays on its sample. setChartPauseTime must be called before a resume so that the
 * start and chart times can be moved past the pause, and clear resets everything for a new
 * session.
 */
package com.rennenia.altimeter.helpers;

import android.os.Handler;

import com.rennenia.altimeter.interfaces.ActivityTimeTickCallback;
import com.rennenia.altimeter.interfaces.ChartCallbacks;
import com.rennenia.altimeter.interfaces.OnUpdateDataToDbListener;
import com.rennenia.altimeter.interfaces.TimeTickCallbacks;
import com.rennenia.altimeter.models.ChartDividerModel;
import com.rennenia.altimeter.models.GPSAltitudeModel;
import com.rennenia.altimeter.models.NetworkAltitudeModel;
import com.rennenia.altimeter.models.SensorAltitudeModel;
import com.rennenia.altimeter.utils.AltimeterData;
import com.rennenia.altimeter.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedList;

public class ChartManager {

    /**
     * Created lazily by getInstance. The constructor is public too, so an instance built directly
     * would not share this state.
     */
    private static ChartManager chartManager;
    private ChartCallbacks chartCallbacks;
    private OnUpdateDataToDbListener onUpdateDataToDbListener;
    private TimeTickCallbacks timeTickCallbacks;
    private ActivityTimeTickCallback activityTimeTickCallbacks;
    /**
     * Durations in milliseconds, used for the tick delay and the sample windows.
     */
    private final int MINUTE = 60 * 1000, SECOND = 1000;
    /**
     * 0 means no chart session has started. initChartTimer sets it on the first call and shifts it
     * on each resume.
     */
    private long chartStartTime; // check if timer started
    /**
     * Wall-clock time of the last pause, set from outside. initChartTimer subtracts it from the
     * resume time to get the pause length.
     */
    private long chartPauseTime;
    private Handler chartHandler;
    private Handler activityTimeHandler;
    /**
     * Time of the last chart point. The tick adds a new point once at least 60 s have passed since
     * it.
     */
    private long lastChartUpdateTime;
    /**
     * Each tick adds the gap since this time to activityTime. It is reset when a new tick handler
     * is created, so time spent stopped is not counted.
     */
    private long lastActivityTimeUpdateTime;
    private long lastDbSaveTime;
    private long activityTime;
    /**
     * When true, the next tick draws a chart point at once instead of waiting a minute, then sets
     * this back to false.
     */
    private boolean runInstantly;

    /**
     * Index 0 is the newest value, because new averages are added at the front.
     */
    private LinkedList<Integer> chartAltitudeValues; // altitude history on the chart
    private ArrayList<ChartDividerModel> chartDividerPositions; // list of positions where chart time dividers should be

    public static ChartManager getInstance() {
        if (chartManager == null) {
            chartManager = new ChartManager();
        }
        return chartManager;
    }

    public ChartManager() {
        chartAltitudeValues = new LinkedList<>();
        chartDividerPositions = new ArrayList<>();
    }

    /**
     * Sets the times to 0 and tells both time listeners the activity time is now 0. Replaces the
     * chart and divider lists with new empty ones, drops the chart callback and removes the
     * pending ticks from both handlers. The database listener and the time-tick listeners stay
     * set.
     */
    public void clear() {
        chartStartTime = 0;
        chartPauseTime = 0;
        lastChartUpdateTime = 0;
        lastDbSaveTime = 0;
        activityTime = 0;
        if (activityTimeTickCallbacks != null) activityTimeTickCallbacks.onTimeUpdated(activityTime);
        if (timeTickCallbacks != null) timeTickCallbacks.onActivityTimeChanged(activityTime);
        chartAltitudeValues = new LinkedList<>();
        chartDividerPositions = new ArrayList<>();
        chartCallbacks = null;
        if (chartHandler != null) {
            chartHandler.removeCallbacksAndMessages(null);
            chartHandler = null;
        }
        if (activityTimeHandler != null) {
            activityTimeHandler.removeCallbacksAndMessages(null);
            activityTimeHandler = null;
        }
    }

    public void setOnUpdateDataToDbListener(OnUpdateDataToDbListener onUpdateDataToDbListener) {
        this.onUpdateDataToDbListener = onUpdateDataToDbListener;
    }

    public void setChartCallback(ChartCallbacks callback) {
        chartCallbacks = callback;
    }

    public void setTimeTickCallbacks(TimeTickCallbacks timeTickCallbacks) {
        this.timeTickCallbacks = timeTickCallbacks;
    }

    public void setActivityTimeTickCallbacks(ActivityTimeTickCallback activityTimeTickCallbacks) {
        this.activityTimeTickCallbacks = activityTimeTickCallbacks;
    }

    /**
     * Starts or resumes the per-second tick, and runInstantly asks for a chart point on the first
     * tick. Handler() binds to the calling thread's Looper, so this must be called on a thread
     * that has one.
     */
    public void initChartTimer(boolean runInstantly) {
        this.runInstantly = runInstantly;
        long currentTime = System.currentTimeMillis();
        // Start only if more than 300 ms passed since the chart start time;
        // when resuming, shift start and last update times by the paused duration
        if (currentTime - chartStartTime > 300) {
            // On the first start chartStartTime is 0, so the 300 ms check always passes and the
            // start is set to now.
            if (chartStartTime == 0) {
                chartStartTime = currentTime;
            }else if (currentTime - (chartStartTime + (currentTime - chartPauseTime)) > 0){
                chartStartTime += currentTime - chartPauseTime;
                lastChartUpdateTime += currentTime - chartPauseTime;
                LogUtils.log("Restart stattime: "+chartStartTime+", last up time: "+lastChartUpdateTime);
            }

            LogUtils.log("INIT CHART TIMER, INSTANT? " + (runInstantly? "yes":"no"));

            // Only one tick chain runs. A second call while the handler exists only updates
            // runInstantly and the start time.
            if (activityTimeHandler == null) {
                activityTimeHandler = new Handler();
                lastActivityTimeUpdateTime = currentTime;
                activityTimeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        long timeNow = System.currentTimeMillis();
                        // Adds the real elapsed time rather than a fixed second, so late ticks
                        // still count in full.
                        activityTime += timeNow - lastActivityTimeUpdateTime;
                        lastActivityTimeUpdateTime = timeNow;
                        LogUtils.log("ACTIVITY TIME: " + activityTime);
                        if (activityTimeTickCallbacks != null) activityTimeTickCallbacks.onTimeUpdated(activityTime);
                        if (timeTickCallbacks != null) timeTickCallbacks.onActivityTimeChanged(activityTime);

                        // Audio cues are checked against activity time only when they are on and
                        // in TIME mode.
                        if (AudioCuesManager.getInstance().areCuesOn() && AudioCuesManager.getInstance().getMode() == AudioCuesManager.Mode.TIME) {
                            AudioCuesManager.getInstance().checkTime(activityTime);
                        }

                        if (ChartManager.this.runInstantly) {
                            ChartManager.this.runInstantly = false;
                            lastChartUpdateTime = timeNow;
                            calculateAndUpdateChart(timeNow, true);
                        } else {
                            // Otherwise a chart point is drawn once 60 s have passed since the
                            // last one, and ticks in between only update the clock.
                            if (timeNow - lastChartUpdateTime >= 60 * 1000L) {
                                lastChartUpdateTime = timeNow;
                                calculateAndUpdateChart(timeNow, true);
                            }
                        }
                        // Reschedules itself. The chain ends only when stopActivityTimeTimer or
                        // clear removes the handler's callbacks.
                        activityTimeHandler.postDelayed(this, SECOND);
                    }
                }, SECOND);
            }
        }
    }

    public void stopChartTimer() {
        if (chartHandler != null) {
            chartHandler.removeCallbacksAndMessages(null);
            chartHandler = null;
        }
    }

    /**
     * Dropping the handler means the next initChartTimer creates a new one and measures the tick
     * gap from that moment, so time spent stopped is not added to activityTime.
     */
    public void stopActivityTimeTimer() {
        if (activityTimeHandler != null) {
            activityTimeHandler.removeCallbacksAndMessages(null);
            activityTimeHandler = null;
        }
    }

    /**
     * Averages each source's samples taken within the window, which is 10 minutes when useInterval
     * is true and 1 minute otherwise. It then averages the per-source averages, so every source
     * that has samples weighs the same. Example: sensor 100 and 102 give 101, GPS 110 gives 110,
     * and with no network data (101 + 110) / 2 = 105.5, stored as 105.
     */
    private void calculateAndUpdateChart(long time, boolean useInterval) {
        int altitudeValuesCounter = 0; // number of values from different sources
        double averangeDaltitude = 0.0; // sum of all sources values

        // add sensor altitudes
        double sumAltitudeSensor = 0.0;
        int howManySensorAltsSinceLastTimeCheck = 0;

        // add GPS altitudes
        double sumAltitudeGPS = 0.0;
        int howManyGPSAltsSinceLastTimeCheck = 0;

        // add NETWORK altitudes
        double sumAltitudeNetwork = 0.0;
        int howManyNetworkAltsSinceLastTimeCheck = 0;
        AltitudesManager altitudesManager = AltitudesManager.getInstance();
        // If reading any source list throws, the whole update is skipped and nothing is notified.
        try {
            for (SensorAltitudeModel altitudeModel : altitudesManager.getSensorAltitudes()) {
                if (time - altitudeModel.getMeasureTime() <= (useInterval ? 10 * MINUTE : MINUTE)) {
                    sumAltitudeSensor += (double) altitudeModel.getAltitude();
                    howManySensorAltsSinceLastTimeCheck++;
                }
            }

            for (GPSAltitudeModel altitudeModel : altitudesManager.getGpsAltitudes()) {
                if (time - altitudeModel.getMeasureTime() <= (useInterval ? 10 * MINUTE : MINUTE)) {
                    sumAltitudeGPS += altitudeModel.getAltitude();
                    howManyGPSAltsSinceLastTimeCheck++;
                }
            }

            for (NetworkAltitudeModel altitudeModel : altitudesManager.getNetworkAltitudes()) {
                if (time - altitudeModel.getMeasureTime() <= (useInterval ? 10 * MINUTE : MINUTE)) {
                    sumAltitudeNetwork += altitudeModel.getAltitude();
                    howManyNetworkAltsSinceLastTimeCheck++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // count sensors average altitude
        if (howManySensorAltsSinceLastTimeCheck != 0) {
            double sensorAverage = (sumAltitudeSensor / (howManySensorAltsSinceLastTimeCheck * 1.0f));
            averangeDaltitude += sensorAverage;
            altitudeValuesCounter++;
        }

        // count gps average altitude
        if (howManyGPSAltsSinceLastTimeCheck != 0) {
            double gpsAverage = (sumAltitudeGPS / (howManyGPSAltsSinceLastTimeCheck * 1.0f));
            averangeDaltitude += gpsAverage;
            altitudeValuesCounter++;
        }

        if (howManyNetworkAltsSinceLastTimeCheck != 0) {
            double networkAverage = (sumAltitudeNetwork / (howManyNetworkAltsSinceLastTimeCheck * 1.0f));
            averangeDaltitude += networkAverage;
            altitudeValuesCounter++;
        }

        if (altitudeValuesCounter != 0) {
            AltimeterData.getInstance().setChartDrawn(true);
        }
        // With no samples this is 0 / 0.0 = NaN, which the int cast turns into 0.
        int averageAltitude = (int) (averangeDaltitude / (altitudeValuesCounter * 1.0));

        // save all altitudes in data table list
        if (altitudeValuesCounter != 0) {
            // Added at the front so that index 0 is always the newest point.
            chartAltitudeValues.addFirst(averageAltitude);
        }

        // Called on every update, including when no source had samples, in which case it receives
        // 0.
        if (onUpdateDataToDbListener != null) {
            onUpdateDataToDbListener.onUpdateDataToDb(averageAltitude);
        }

        // Divider positions count from the newest value, so they are moved by one on each added
        // value to stay on the same sample.
        if (altitudeValuesCounter != 0 && !chartDividerPositions.isEmpty()) {
            // we have move each position +1 cause we added first altitude
            // cycle through modified by user chart dividers and move their positions +1,
            ChartDividerModel chartDividerModel;
            // Each ChartDividerModel is rebuilt with position + 1 rather than changed in place.
            for (int i = 0; i < chartDividerPositions.size(); i++) {
                chartDividerModel = new ChartDividerModel(chartDividerPositions.get(i).getPosition() + 1, chartDividerPositions.get(i).getText());
                chartDividerPositions.set(i, chartDividerModel);
            }
        }
        try {
            // The chart callback is skipped when the average is 0, which covers the case with no
            // samples. Exceptions thrown by the callback are only printed.
            if (averageAltitude != 0) {
                if (chartCallbacks != null)
                    chartCallbacks.onChartUpdate(chartAltitudeValues, chartDividerPositions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * put new chart divider, that draws between new and old trip values
     **/
    public void putDivider(String tripName) {
        // Position 0 is the newest value at this moment. The next added value moves the divider to
        // 1, so it sits between this value and the first one after it.
        ChartDividerModel chartDividerModel = new ChartDividerModel(0, tripName);
        chartDividerPositions.add(chartDividerModel);
    }

    public long getActivityTime() {
        return activityTime;
    }

    /**
     * Keeps the given list object itself and redraws the chart with it.
     */
    public void setChartAltitudeValues(LinkedList<Integer> chartAltitudeValues) {
        this.chartAltitudeValues = chartAltitudeValues;
        if (chartCallbacks != null)
            chartCallbacks.onChartUpdate(this.chartAltitudeValues, chartDividerPositions);
    }

    /**
     * Returns the live list, so changes the caller makes show on the chart.
     */
    public LinkedList<Integer> getChartAltitudeValues() {
        return chartAltitudeValues;
    }

    public ArrayList<ChartDividerModel> getChartDividerPositions() {
        return chartDividerPositions;
    }

    /**
     * Must be set before initChartTimer resumes, because it uses this value to compute the pause
     * length.
     */
    public void setChartPauseTime(long chartPauseTime) {
        this.chartPauseTime = chartPauseTime;
    }
}
