/*
 * Collects altitude from GPS, a barometric sensor and several network elevation sources, records
 * the route while a session is measuring, and saves points, checkpoints and summaries to
 * AltimeterDatabase. onCreate builds the managers in dependency order and passes this service to
 * them as listener, so their events return here. Each handler updates SessionData and the shared
 * singletons (AltimeterData, AltitudesManager, ChartManager, CalorieTracker), then forwards the
 * event to any listener a bound screen set through setCallbacks. NotificationHandler and a
 * single-thread executor rebuild the ongoing notification about once a second while tracking, and
 * home-screen widgets show the average altitude. onDestroy resets the singletons and releases the
 * managers.
 */
package com.rennenia.altimeter.services;

import callbacks.ActivityListener;
import com.rennenia.altimeter.interfaces.AverageAltitudeChangeCallbacks;
import com.rennenia.altimeter.interfaces.CheckpointReachedCallbacks;
import com.rennenia.altimeter.interfaces.MapCallbacks;
import com.rennenia.altimeter.interfaces.MapDbUpdateCallbacks;
import com.rennenia.altimeter.interfaces.OnUpdateDataToDbListener;
import com.rennenia.altimeter.interfaces.ServiceCallbacks;
import com.rennenia.altimeter.interfaces.TimeTickCallbacks;

import model.AltimeterPoint;
import model.AltitudeSample;
import com.rennenia.altimeter.models.CheckpointModel;
import com.rennenia.altimeter.models.GPSAltitudeModel;
import com.rennenia.altimeter.models.NetworkAltitudeModel;
import com.rennenia.altimeter.models.SensorAltitudeModel;
import model.TrackerPoint;
import com.rennenia.altimeter.models.TrackerDataInfoDbModel;

import app.gpx.io.AppPreferences;
import com.rennenia.altimeter.utils.AltimeterData;
import app.gpx.io.ElevationManager;
import com.rennenia.altimeter.utils.LogUtils;
import app.gpx.io.SessionData;
import com.rennenia.altimeter.utils.UnitsFormatter;

import altimeter.storage.AltimeterDatabase;

import location.tracking.IdleTimer;
import location.tracking.RouteRecorder;

import com.rennenia.altimeter.helpers.AltitudesManager;
import com.rennenia.altimeter.helpers.AudioCuesManager;
import com.rennenia.altimeter.helpers.AutopauseController;
import com.rennenia.altimeter.helpers.CheckpointsHelper;
import com.rennenia.altimeter.helpers.ChartManager;

import com.rennenia.altimeter.receivers.NetworkStateReceiver;

import sources.AltitudeResultCallback;
import sources.ElevationApiConfig;
import sources.LocationManagerNetworkSource;
import sources.LocationSourceLoadedListener;

import tasks.MarkerSaveTask;
import tasks.RouteSaveTask;
import tasks.TrackerPointSaveTask;

import analytics.Analytics;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.activities.CloseApplicationDialogActivity;
import com.rennenia.altimeter.activities.TabsActivity;
import com.rennenia.altimeter.receivers.AltimeterWidgetProvider;
import com.google.android.gms.location.DetectedActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import listeners.AddressListener;
import listeners.AltitudeListener;
import listeners.GpsInitListener;
import listeners.GpsLocationListener;
import listeners.GpsStateListener;
import listeners.PressureListener;
import listeners.SensorAltitudeListener;
import listeners.SpeedListener;
import listeners.TrackerDataListener;
import listeners.WeatherListener;

import location.ActivityRecognitionManager;
import calories.CalorieTracker;
import location.ElevationHandler;
import location.ElevationProvider;
import location.GpsManager;
import location.SensorManager;
import location.SensorRegistry;

import track.LocationEvent;
import model.MapMarker;
import model.NmeaLocation;
import model.SpeedReading;
import track.TrackPoint;
import model.WeatherConditions;

import geo.AltitudeReading;
import recognition.ActivityEvent;
import resolution.ResolutionRequest;
import elevation.ElevationRequestConfig;
import altitude.ContextAltitudeSource;
import config.AccuracyMode;
import config.PowerMode;
import config.PressureInfo;
import config.SamplingSpeed;
import config.UpdateInterval;
import policy.RefreshPolicy;

/**
 * Each listener interface is implemented so the managers built in onCreate can take this service
 * as their callback; many handlers update shared state and then forward the same event to the
 * matching listener field, which may be null.
 */
public class AltitudeUpdateService extends Service implements GpsLocationListener, AltitudeListener,
        GpsStateListener, GpsInitListener, SpeedListener, AddressListener, WeatherListener,
        PressureListener, OnUpdateDataToDbListener, TimeTickCallbacks,
        MapDbUpdateCallbacks, NetworkStateReceiver.NetworkStateReceiverListener, ActivityListener, SensorAltitudeListener, RouteRecorder.SignificantMotionListener {

    /**
     * Returned from onBind, so a client in the same process reaches this instance directly and can
     * call setCallbacks, setMapCallbacks and the other public methods.
     */
    public class LocalBinder extends Binder {
        public AltitudeUpdateService getService() {
            return AltitudeUpdateService.this;
        }
    }

    /**
     * Shared by startForeground and the plain notify in startForegroundTry, so the first
     * foreground start and every later refresh replace one notification instead of stacking
     * several.
     */
    private final int NOTIFICATION_ID = 177;

    /**
     * The sensor starts sampling every 1000 ms, and onSensorAltitudeChanged moves it to the
     * regular 30000 ms interval after the first reading. That switch compares against the literal
     * 1000L, so the two values must stay equal.
     */
    private static final long SENSOR_INITIAL_PRESSURE_UPDATE_INTERVAL = 1000L;
    private static final long SENSOR_REGULAR_PRESSURE_UPDATE_INTERVAL = 30000L;
    private static double SIGNIFICANT_ALTITUDE_DIFFERENCE = 150.0;
    /**
     * Posted to handler 30 s after the network drops; networkAvailable removes it, so the check
     * runs only if connectivity stays gone that long.
     */
    private static final int CHECK_NETWORK_AVALABILITY_MSG = 101;
    /**
     * UPDATE_NOTIFICATION asks NotificationHandler to build fresh text; UPDATE_NOTIFICATION_MSG
     * carries the built title and message back to the main thread.
     */
    private static final int UPDATE_NOTIFICATION = 102;
    private static final int UPDATE_NOTIFICATION_MSG = 103;
    /**
     * Route distance, compared with the last route marker's distance, that a session must reach
     * before checkForLastCheckpoint asks for a checkpoint when none has been recorded yet.
     */
    public static final int PAUSE_DISTANCE = 100;
    private static final long CHECK_NETWORK_DELAY_MILLIS = 30000;
    /**
     * Id of the notification shown when the service may not go foreground. The param is set on the
     * intent that this notification opens, so TabsActivity can tell where it came from.
     */
    public static final int NOTIFICATION_FOREGROUND_ERROR_ID = 388;
    public static final String NOTIFICATION_FOREGROUND_PARAM = "showDialog";
    /**
     * Minimum gap, 300000 ms or five minutes, between two analytics reports of the same kind of
     * foreground-start failure. Each kind keeps its own static timestamp, shared by all instances
     * in the process.
     */
    public static final int ANALYTICS_FOREGROUND_LOG_CHECK = 300000;
    private final String BROADCAST_STOP_SERVICE = "com.rennenia.altimeter.STOP_SERVICE";
    private SessionData data;
    /**
     * A network altitude belongs to the current position only when the last network location lies
     * within 50 m of it. The same value is the distance part of the network RefreshPolicy.
     */
    private final float NETWORK_ELEVATION_VALID_DISTANCE = 50;
    /**
     * While measuring, onNetworkAltitudeChanged drops a network altitude whose coordinates are
     * more than 100 m from the last recorded route point.
     */
    private float LOCATION_MAX_DISTANCE = 100;
    /**
     * Time part, 60000 ms, of the RefreshPolicy given to the network elevation provider.
     */
    private long NETWORK_DISTANCE_TIME = 60000;
    public static long lastForegroundLogSend = 0;

    private GpsManager gpsManager;
    private ElevationProvider networkManager;
    private LocationManagerNetworkSource locationManagerNetworkSource;
    private SensorManager sensorManager;
    private ElevationManager elevationManager;
    private RouteRecorder mapManager;
    private ElevationRequestConfig sources;
    private ElevationApiConfig exaApiNetworkSource;
    private NetworkStateReceiver networkStateReceiver;
    private MapCallbacks mapCallbacks;

    private AutopauseController autopauseController;
    private CheckpointReachedCallbacks checkpointReachedCallbacks;
    private GpsLocationListener onGpsLocationChangedListener;
    private AltitudeListener onAltitudeChangedListener;
    private GpsStateListener onGpsStateChangedListener;
    private GpsInitListener onGpsInitializedListener;
    private SpeedListener onSpeedChangedListener;
    private AddressListener onAddressChangedListener;
    private WeatherListener onWeatherConditionsChangedListener;
    private PressureListener onPressureChangedListener;
    private TrackerDataListener onTrackerDataChangedListener;
    private AverageAltitudeChangeCallbacks averageAltitudeChangeCallbacks;
    private long lastDbSaveTime = 0;
    /**
     * Starts as NaN. NaN compares unequal to every float, including NaN, so the first
     * onPressureChanged always counts as a new calibration.
     */
    private float seaLevelPressure = Float.NaN;
    /**
     * True from onBind or onRebind until onUnbind; route updates reach mapCallbacks only while it
     * is set.
     */
    private boolean isBound;
    private ServiceCallbacks serviceCallbacks;
    /**
     * Channel 01 carries the ongoing low-importance tracking notification. Channel 02 is high
     * importance and carries the GPS-off and foreground-blocked alerts.
     */
    public static String CHANNEL_ID = "altimeter_channel_01";
    public static String CHANNEL_ID_2 = "altimeter_channel_02";
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the service. It handles only the delayed network check: the displayed network altitude is
     * re-evaluated, then pushed to the screen with the current coordinates.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHECK_NETWORK_AVALABILITY_MSG) {
                checkIfNetworkElevationIsActual();
                // the screen hears that the network has no data as it hears a new value
                if (onAltitudeChangedListener != null) {
                    onAltitudeChangedListener.onNetworkAltitudeChanged(AltitudesManager.getInstance().getDisplayedNetworkAltitude(),
                            data.getLatitude(), data.getLongitude());
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Idle timer whose onIdle and onActive callbacks run autopause and autostart. Significant
     * motion from the route recorder feeds it, and the autopause settings receiver switches it on
     * and off.
     */
    private IdleTimer autopauseManager;
    /**
     * One worker thread builds notification text, so builds run in the order they were submitted.
     * onDestroy shuts it down first, and after that NotificationHandler ignores every message.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private CheckpointsHelper checkpointsHelper;
    private LocationSourceLoadedListener locationSourceLoadedListener;
    /**
     * Guards the start and stop of activity recognition, so repeated calls neither start it twice
     * nor stop it when it is not running.
     */
    boolean isActivityRecognitionActivated = false;
    private ActivityRecognitionManager activityRecognitionManager;
    private int activity, confidence;

    /**
     * Coordinates of the last location the route recorder accepted. It is null until the first
     * accepted point, and until then network altitudes get no distance check.
     */
    private AltitudeReading lastRegistredMapPoint = null;
    private final IBinder binder = new LocalBinder();

    /**
     * Throttle timestamps for foreground-start error reports, one per kind. They are static, so
     * they survive a service restart within the same process.
     */
    public static long lastOtherException = 0;
    public static long lastSecurityException = 0;
    public static long lastNoLocationPermission = 0;

    /**
     * Creation time. The three network callbacks ignore events that arrive within 1000 ms of it,
     * including any delivered as soon as the connectivity receiver is registered.
     */
    private long serviceStartTime = 0;

    /**
     * Rebuilds the notification so its formatted distance and altitude follow the new units
     * setting.
     */
    private BroadcastReceiver unitsSettingsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                updateNotification();
            }
        }
    };
    private BroadcastReceiver markersSettingsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing extra falls back to 1 with the premium version and 0 without, the same
                // defaults initMapManager uses for the stored preference.
                int mode = intent.getIntExtra("mode", AppPreferences.hasPremiumVersion(context) ? 1 : 0);
                if (getMapManager() != null) {
                    getMapManager().applyIntervalMode(context, mode);
                }
            }
        }
    };
    /**
     * Turning autopause on restarts activity recognition and the idle timer only when the
     * preference-backed flag is set and the session is not already autopaused. Turning it off
     * stops both. The idle timer's state is then re-synced with isAutopauseEnabled() in either
     * case.
     */
    private BroadcastReceiver autopauseSettingsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                LogUtils.log("AUTOPAUSE CHANGED");
                if (intent.getBooleanExtra("autopause", false)) {
                    LogUtils.log("BROADCAST AUTOPAUSE SETTINGS ON");
                    if (data != null && isAutopauseEnabled()) {
                        if (!AltimeterData.getInstance().isPausedByAutopause()) {
                            startActivityRecognition();
                            if (autopauseManager != null) {
                                autopauseManager.onResume(AltitudeUpdateService.this);
                            }
                        }
                    }
                } else {
                    LogUtils.log("BROADCAST AUTOPAUSE SETTINGS OFF");
                    stopActivityRecognition();
                    if (autopauseManager != null) {
                        autopauseManager.onPause(AltitudeUpdateService.this);
                    }
                }
                if (autopauseManager != null) {
                    autopauseManager.updateState(context, isAutopauseEnabled());
                }
            }
        }
    };

    /**
     * Checkpoint modes 1 to 4 map to distances of 500, 1000, 5000 and 10000 m, or 804, 1609, 8046
     * and 16093 m when units is not 0. Modes 5 to 7 switch to time checkpoints of 60000, 300000
     * and 600000 ms with the distance set to zero. An unknown mode keeps distance mode at 500 m.
     * initCheckpointsHelper holds the same table, so the two must change together.
     */
    private BroadcastReceiver checkpointsSettingsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing extra means mode 1 here, while initCheckpointsHelper defaults the
                // stored preference to 2.
                int checkpointsMode = intent.getIntExtra("mode", 1);
                long distanceBetweenCheckpoints = 500;
                long timeBetweenCheckpoints = 0;
                CheckpointsHelper.CheckpointMode mode = CheckpointsHelper.CheckpointMode.DISTANCE;
                switch (checkpointsMode) {
                    case 1:
                        mode = CheckpointsHelper.CheckpointMode.DISTANCE;
                        distanceBetweenCheckpoints = PreferenceManager.getDefaultSharedPreferences(AltitudeUpdateService.this).getInt("units", 0) == 0 ? 500 : 804;
                        break;
                    case 2:
                        mode = CheckpointsHelper.CheckpointMode.DISTANCE;
                        distanceBetweenCheckpoints = PreferenceManager.getDefaultSharedPreferences(AltitudeUpdateService.this).getInt("units", 0) == 0 ? 1000 : 1609;
                        break;
                    case 3:
                        mode = CheckpointsHelper.CheckpointMode.DISTANCE;
                        distanceBetweenCheckpoints = PreferenceManager.getDefaultSharedPreferences(AltitudeUpdateService.this).getInt("units", 0) == 0 ? 5000 : 8046;
                        break;
                    case 4:
                        mode = CheckpointsHelper.CheckpointMode.DISTANCE;
                        distanceBetweenCheckpoints = PreferenceManager.getDefaultSharedPreferences(AltitudeUpdateService.this).getInt("units", 0) == 0 ? 10000 : 16093;
                        break;
                    case 5:
                        mode = CheckpointsHelper.CheckpointMode.TIME;
                        timeBetweenCheckpoints = 60000;
                        distanceBetweenCheckpoints = 0;
                        break;
                    case 6:
                        mode = CheckpointsHelper.CheckpointMode.TIME;
                        timeBetweenCheckpoints = 300000;
                        distanceBetweenCheckpoints = 0;
                        break;
                    case 7:
                        mode = CheckpointsHelper.CheckpointMode.TIME;
                        timeBetweenCheckpoints = 600000;
                        distanceBetweenCheckpoints = 0;
                        break;
                }
                // The helper is null only before initCheckpointsHelper has run in onCreate. The
                // new limits are applied to the live helper without rebuilding it.
                if(checkpointsHelper != null) {
                    checkpointsHelper.setCheckpointMode(mode);
                    checkpointsHelper.setCheckpointModeDistanceLimit(distanceBetweenCheckpoints);
                    checkpointsHelper.setCheckpointModeTimeLimit(timeBetweenCheckpoints);
                }

            }
        }
    };

    private final NotificationHandler notificationHandler = new NotificationHandler();

    /**
     * Steps run in dependency order. data must exist before the managers that take it.
     * elevationManager comes before the GPS, sensor and network managers. GPS comes before the
     * sensor manager, which asks gpsManager whether GPS is available. The network sources come
     * before the network manager, whose source list includes them. initAudioCues runs before
     * initMapManager, so its route reset is skipped at this point.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        serviceStartTime = System.currentTimeMillis();
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(AltitudeUpdateService.this);
        SharedPreferences.Editor editor = sp.edit();
        // Writes false to the yes preference synchronously through commit; onDestroy writes the
        // same value.
        editor.putBoolean("yes", false);
        editor.commit();

        long now = serviceStartTime;
        // The session id comes from the start time: a start at 5000 ms gives session_id_5000.
        // initData stamps the same value on SessionData, so both ids match.
        AltimeterData.getInstance().setSessionId("session_id_" + now);
        AltimeterData.getInstance().setActivityType(AppPreferences.getActivityType(this));
        float currentWeight;
        // A missing weight uses 70, and a stored value that is not a number is logged and also
        // falls back to 70.0f. The same parse is repeated wherever a CalorieTracker is fetched.
        try {
            currentWeight = Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(this).getString("weight", "70"));
        } catch (Exception e) {
            e.printStackTrace();
            currentWeight = 70.0f;
        }
        CalorieTracker tracker = CalorieTracker.forWeight(currentWeight);
        // Only hiking and cycling set an activity kind; any other activity type leaves the
        // tracker's kind as it was.
        if (AltimeterData.getInstance().getActivityType() == AppPreferences.ActivityType.HIKING) {
            tracker.setActivityKind(CalorieTracker.ActivityKind.HIKING);
        } else if (AltimeterData.getInstance().getActivityType() == AppPreferences.ActivityType.CYCLING) {
            tracker.setActivityKind(CalorieTracker.ActivityKind.CYCLING);
        }
        initData(now);
        initAudioCues(sp);
        checkNetwork();
        initElevationManager();
        initGpsManager();
        initNetworkSources();
        initSensorManager();
        initNetworkManager();
        initMapManager();
        initCheckpointsHelper();
        initActivityRecognition();
        initAutopause();

        // Not exported, so these receivers get only broadcasts sent from within this app or by the
        // system. onDestroy unregisters all four.
        ContextCompat.registerReceiver(this, checkpointsSettingsChangedReceiver,
                new IntentFilter("com.dranotia.altimeter.broadcast.CHECKPOINTS_SETTINGS_CHANGED"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, autopauseSettingsChangedReceiver,
                new IntentFilter("com.dranotia.altimeter.broadcast.CHECKPOINTS_AUTOPAUSE_CHANGED"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, unitsSettingsChangedReceiver,
                new IntentFilter("com.dranotia.altimeter.broadcast.UNITS_SETTINGS_CHANGED"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, markersSettingsChangedReceiver,
                new IntentFilter("com.dranotia.altimeter.broadcast.MARKERS_SETTINGS_CHANGED"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // ChartManager calls back into onUpdateDataToDb and onActivityTimeChanged. onDestroy
        // clears both so the singleton stops calling a destroyed service.
        ChartManager.getInstance().setOnUpdateDataToDbListener(this);
        ChartManager.getInstance().setTimeTickCallbacks(this);

        // Runs last, once data and elevationManager both exist, to apply the saved source
        // preferences to them.
        updateElevationSources();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags,
                              final int startId) {
        // Every start request refreshes the notification, which is what calls startForeground.
        // START_STICKY asks the system to recreate the service if it is killed.
        updateNotification();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        isBound = true;
        return binder;
    }

    /**
     * Stops the service once no client is bound, unless a session is measuring, paused or
     * autopaused, or a home-screen widget still needs altitude updates. Returning true makes the
     * next bind go through onRebind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        isBound = false;

        AltimeterData state = AltimeterData.getInstance();
        if (!state.isMeasuringActivity() && !state.isPaused() && !state.isPausedByAutopause() && !hasWidgets()) {
            stopSelf();
        }
        return true;
    }

    /**
     * True when at least one AltimeterWidgetProvider widget is placed; a null manager or id array
     * counts as none.
     */
    private boolean hasWidgets() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        if (appWidgetManager != null) {
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(this, AltimeterWidgetProvider.class));
            return ids != null && ids.length > 0;
        }
        return false;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        isBound = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateNotification();
    }

    public void setCallbacks(ServiceCallbacks callbacks) {
    }

    public void setAverageAltitudeChangeCallbacks(
            AverageAltitudeChangeCallbacks callbacks) {
    }

    /**
     * Sets the elevation API interval to 60000 ms, as initNetworkSources does at start for premium
     * users. Before initNetworkSources has run, it does nothing.
     */
    public void setIsPremiumVersion() {
       if (exaApiNetworkSource != null) {
            exaApiNetworkSource.setIntervalMillis(60000);
        }
    }

    /**
     * Replaces all eleven listeners at once, so a detaching screen can pass nulls. Every
     * forwarding site checks its listener for null.
     */
    public void setCallbacks(GpsLocationListener onGpsLocationChangedListener,
                             AltitudeListener onAltitudeChangedListener,
                             GpsStateListener onGpsStateChangedListener,
                             GpsInitListener onGpsInitializedListener,
                             SpeedListener onSpeedChangedListener,
                             AddressListener onAddressChangedListener,
                             WeatherListener onWeatherConditionsChangedListener,
                             PressureListener onPressureChangedListener,
                             TrackerDataListener onTrackerDataChangedListener,
                             CheckpointReachedCallbacks checkpointReachedCallbacks,
                             LocationSourceLoadedListener locationSourceLoadedListener) {
        this.onGpsLocationChangedListener = onGpsLocationChangedListener;
        this.onAltitudeChangedListener = onAltitudeChangedListener;
        this.onGpsStateChangedListener = onGpsStateChangedListener;
        this.onGpsInitializedListener = onGpsInitializedListener;
        this.onSpeedChangedListener = onSpeedChangedListener;
        this.onAddressChangedListener = onAddressChangedListener;
        this.onWeatherConditionsChangedListener = onWeatherConditionsChangedListener;
        this.onPressureChangedListener = onPressureChangedListener;
        this.onTrackerDataChangedListener = onTrackerDataChangedListener;
        this.checkpointReachedCallbacks = checkpointReachedCallbacks;
        this.locationSourceLoadedListener = locationSourceLoadedListener;
    }

    /**
     * The network source is enabled only when both the network and the network-internet
     * preferences are on; GPS and sensor each follow their own preference. A target that is still
     * null is skipped.
     */
    public void updateElevationSources() {
        if (data != null) data.configureSources(AppPreferences.isNetworkEnabled(this) && AppPreferences.isNetworkInternetEnabled(this), AppPreferences.isGpsEnabled(this), AppPreferences.isSensorEnabled(this));
        if (elevationManager != null) {
            elevationManager.setSourcesEnabled(AppPreferences.isNetworkEnabled(this) && AppPreferences.isNetworkInternetEnabled(this), AppPreferences.isGpsEnabled(this), AppPreferences.isSensorEnabled(this));
        }
    }

    private void initGpsManager() {
        final SamplingSpeed samplingSpeed = SamplingSpeed.FAST;
        // Passes this service for each of the six listener roles, so GPS events land in the
        // handlers below.
        gpsManager = new GpsManager(this, data, elevationManager, samplingSpeed,
                AccuracyMode.NORMAL, PowerMode.NORMAL, UpdateInterval.EVERY_TEN_MINUTES,
                this, this, this, this, this, this);
    }

    private void initSensorManager() {
        // The barometer is used only when GPS is available too. Sampling starts at the fast
        // initial interval, and start runs only when the sensor manager reports itself available.
        boolean hasSensor = gpsManager.isGpsAvailable() && SensorRegistry.getInstance().hasBarometer();
        sensorManager = new SensorManager(this, data, elevationManager, this,
                    this, hasSensor);
        SensorManager.SamplingInterval samplingInterval = new SensorManager.SamplingInterval(
                SENSOR_INITIAL_PRESSURE_UPDATE_INTERVAL);
        sensorManager.setSamplingInterval(samplingInterval);
        if (sensorManager.isAvailable()) {
            sensorManager.start();
        }
    }

    private void initNetworkSources() {
        locationManagerNetworkSource = new LocationManagerNetworkSource(this);
        exaApiNetworkSource = new ElevationApiConfig(this);
        // Premium users get a 60000 ms elevation API interval from the start; others keep the
        // source's own default.
        if (AppPreferences.hasPremiumVersion(this)) {
            exaApiNetworkSource.setIntervalMillis(60000);
        }
    }

    /**
     * Network altitudes follow a 60000 ms / 50 m refresh policy. The barometer, when available,
     * gets its own policy of 30000 ms with no distance part. The connectivity receiver registered
     * here reports back through networkAvailable, networkDisconnected and networkUnavailable.
     */
    private void initNetworkManager() {
        networkManager = new ElevationProvider(this, sensorManager, data,
                elevationManager, this);
        networkManager.setSources(getNetworkElevationSources(this));
        RefreshPolicy networkPolicy = new RefreshPolicy(NETWORK_DISTANCE_TIME, NETWORK_ELEVATION_VALID_DISTANCE);
        networkManager.setNetworkPolicy(networkPolicy);

        if (sensorManager.isAvailable()) {
            RefreshPolicy sensorPolicy = new RefreshPolicy(SENSOR_REGULAR_PRESSURE_UPDATE_INTERVAL, 0);
            networkManager.setSensorPolicy(sensorPolicy);
        }
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);
        ContextCompat.registerReceiver(this, networkStateReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void initElevationManager() {
        elevationManager = new ElevationManager(this);
    }

    private void initMapManager() {
        mapManager = new RouteRecorder(this, this);
        String markersSettings;

        markersSettings = PreferenceManager
                .getDefaultSharedPreferences(this).getString(
                        "markers_preference", AppPreferences.hasPremiumVersion(this) ? "1" : "0");
        // The markers preference is stored as a string and must hold an integer, because
        // Integer.parseInt throws otherwise. The default is 1 with premium and 0 without.
        int intMode = Integer.parseInt(markersSettings);
        mapManager.applyIntervalMode(this, intMode);
    }

    private void initAutopause() {
        // An idle period pauses the session, and renewed activity resumes it.
        autopauseManager = new IdleTimer(this, new IdleTimer.IdleListener() {
            @Override
            public void onIdle() {
                    autopause();
            }

            @Override
            public void onActive() {
                    autostart();
            }
        });
    }

    /**
     * Uses the last network altitude only when its location lies within 50 m of the current
     * coordinates. In that case the value also becomes the session altitude and the elevation
     * manager is refreshed. Otherwise it returns -9999 and changes nothing; a network fix 80 m
     * away, for example, gives -9999.
     */
    public double getLastLocationBasedAltitude() {
        Location location = new Location("");
        location.setLatitude(data.getLatitude());
        location.setLongitude(data.getLongitude());
        if (this.networkManager != null && networkManager.getLastNetworkLocation() != null && networkManager.getLastNetworkLocation().distanceTo(location) < NETWORK_ELEVATION_VALID_DISTANCE) {
            data.setAltitude((float) networkManager.getLastNetworkAltitude());
            elevationManager.refresh(data);
            return networkManager.getLastNetworkAltitude();
        } else {
            return -9999;
        }
    }

    @Override
    public void onGpsEnabled() {
        SensorRegistry.getInstance().getLocationState().getGps().setEnabled(true);
        // Notification 800 is the GPS-off alert posted by
        // checkAndPostGPSDisabledNotificationForPremium. Turning GPS on removes it and restarts
        // the location-manager network source.
        cancelGpsDisabledNotification();
        if (onGpsStateChangedListener != null) {
            onGpsStateChangedListener.onGpsEnabled();
        }
        if (locationManagerNetworkSource != null) {
            locationManagerNetworkSource.start(this);
        }
    }

    @Override
    public void onGpsNeedsResolution(ResolutionRequest resolution) {
        if (onGpsInitializedListener != null) {
            onGpsInitializedListener.onGpsNeedsResolution(resolution);
        }
    }

    public void onGpsPermissionGranted() {
        if(gpsManager != null) {
            gpsManager.onPermissionGranted();
        }
        if (locationManagerNetworkSource != null) {
            locationManagerNetworkSource.start(this);
        }

    }

    @Override
    public void onGpsInitialized() {
        if (onGpsInitializedListener != null) {
            onGpsInitializedListener.onGpsInitialized();
        }
    }

    @Override
    public void onGpsFailedToInitialize() {
        if (onGpsInitializedListener != null) {
            onGpsInitializedListener.onGpsFailedToInitialize();
        }
    }

    @Override
    public void onGpsAltitudeChanged(float altitude) {
        // Ignored while GPS altitude is switched off in preferences.
        if (AppPreferences.isGpsEnabled(this)) {
            GPSAltitudeModel sample = new GPSAltitudeModel(altitude, System
                    .currentTimeMillis());
            AltitudesManager.getInstance().addGpsAltutde(sample);
            AltitudesManager.getInstance().setDisplayedGpsAltitude(altitude);
            if (onAltitudeChangedListener != null) {
                onAltitudeChangedListener.onGpsAltitudeChanged(altitude);
            }

            // When the sensor manager exists but reports no usable barometer, the GPS altitude
            // also goes to the elevation API source. A null sensorManager skips this step.
            if (sensorManager != null && !sensorManager.isAvailable()) {
                exaApiNetworkSource.updateGpsAltitude(altitude);
            }
        }
    }

    @Override
    public void onGpsLocationChanged(Location location) {
    }

    @Override
    public void onNmeaGoodSignal() {
        if (onGpsLocationChangedListener != null) {
            onGpsLocationChangedListener.onNmeaGoodSignal();
        }
    }

    /**
     * Order matters. First the displayed coordinates and the GPS last point are updated and the
     * screen is told. Then a network altitude may be requested for the new spot, and SessionData
     * takes the coordinates. Route points are recorded only while measuring or autopaused, using
     * the session's current altitude.
     */
    @Override
    public void onNmeaLocationChanged(NmeaLocation location) {
        AltimeterData.getInstance().setDisplayedCoordinates(new double[]{location.getLatitude(), location.getLongitude()});
        if(SensorRegistry.getInstance().getLocationState().getGps() != null) {
            SensorRegistry.getInstance().getLocationState().getGps().setLastPoint(new AltitudeReading(location.getLatitude(), location.getLongitude()));
        }
        if (onGpsLocationChangedListener != null) {
            onGpsLocationChangedListener.onNmeaLocationChanged(location);
        }
        Location loc = new Location("Altimeter:AltitudeUpdateService:onNmeaLocationChanged");
        loc.setLatitude(location.getLatitude());
        loc.setLongitude(location.getLongitude());
        checkForNetworkAltitude(loc);

        if(data != null) {
            data.setLatitude(location.getLatitude());
            data.setLongitude(location.getLongitude());
        }
        if (mapManager != null && (AltimeterData.getInstance().isMeasuringActivity() || AltimeterData.getInstance().isPausedByAutopause())) {
            long now = System.currentTimeMillis();
            boolean wasLastAdded;
            // recordLocation reports whether the point was kept. Only a kept point updates tracker
            // data, becomes lastRegistredMapPoint and notifies the map.
            if (wasLastAdded = mapManager.recordLocation(location, now, data.getAltitude())) {
                // Distance and altitude come from the newest route marker. updateTrackerData
                // ignores them while paused, so autopaused points are recorded without reaching
                // the tracker.
                updateTrackerData(mapManager.getRouteSegments().getLast().getDistance(),
                        ChartManager.getInstance().getActivityTime(), mapManager.getRouteSegments().getLast().getAltitude());
                lastRegistredMapPoint = new AltitudeReading(location.getLatitude(), location.getLongitude());
            }
            // Two or more markers mean real distance was covered, which switches GPS into route
            // tracking.
            if (wasLastAdded && mapManager.getRouteSegments().size() > 1) {
                AltimeterData.getInstance().setHasAnyDistance(true);
                gpsManager.setRouteTracking(true);
            }
            // The map is told only while a client is bound and has set map callbacks.
            if (isBound && mapCallbacks != null && wasLastAdded) {
                mapCallbacks.onRouteUpdated();
            }
        }
    }

    @Override
    public void onNmeaWeakSignal() {
        float currentWeight;
        try {
            currentWeight = Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(this).getString("weight", "70"));
        } catch (Exception e) {
            e.printStackTrace();
            currentWeight = 70.0f;
        }
        CalorieTracker tracker = CalorieTracker.forWeight(currentWeight);
        // Nothing changes and nothing is reported until the tracker has a current speed. The zero
        // reading keeps the old timestamp.
        if (tracker.getCurrentSpeed() != null) {
            // a weak signal means no movement: the current speed drops to zero
            tracker.setCurrentSpeed(new SpeedReading(0.0f, tracker.getCurrentSpeed().getTimestamp()));
            if (onTrackerDataChangedListener != null) {
                onTrackerDataChangedListener.onTrackerDataChanged(tracker.getCurrentSpeed().getSpeed(), tracker.getAverageSpeed().getSpeed(),
                        tracker.getCalories(), tracker.getElapsedTime(), (int) tracker.getSteps(), tracker.getDistance());
            }
        }
        if (onGpsLocationChangedListener != null) {
            onGpsLocationChangedListener.onNmeaWeakSignal();
        }
    }

    /**
     * Backs off after repeated failures: once two loads in a row have failed, any call within 60 s
     * of the latest failure returns at once. Failures at 0 s and 10 s, for example, block calls
     * until 70 s. A request is counted only when the provider wants altitude for this location and
     * the session is tracking.
     */
    private void checkForNetworkAltitude(Location loc) {
        if (networkAltitudeFailsInRow >= 2 && System.currentTimeMillis() - lastNetworkAltitudeLoadFail < 60000) {
            return;
        }
        if (networkManager != null && networkManager.needsAltitude(loc) && getData().isTracking()) {
            AltimeterData.getInstance().incrementNetworkRequestCount();
        }
    }

    /**
     * When no location provider is left enabled, both the current and GPS altitudes become -9999
     * (no altitude). When only GPS is off, just the GPS altitude is cleared. An exception is logged
     * and skips the remaining altitude steps; the listener call and disabling the sensor manager
     * still run.
     */
    @Override
    public void onNetworkLocationDisabled() {
        try{
            SensorRegistry.getInstance().getLocationState().getNetwork().setEnabled(false);
            if (!SensorRegistry.getInstance().getLocationState().isAnyEnabled()) {
                data.setGpsAltitude(-9999);
                data.setAltitude(-9999);
                AltitudesManager.getInstance().setDisplayedGpsAltitude(AltitudesManager.getInstance().STATUS_NO_DATA);
                AltitudesManager.getInstance().setDisplayedNetworkAltitude(AltitudesManager.getInstance().STATUS_NO_DATA);
            }
            if (!SensorRegistry.getInstance().getLocationState().getGps().isEnabled()) {
                data.setGpsAltitude(-9999);
                AltitudesManager.getInstance().setDisplayedGpsAltitude(AltitudesManager.getInstance().STATUS_NO_DATA);
            }
            elevationManager.refresh(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (onGpsStateChangedListener != null) {
            onGpsStateChangedListener.onNetworkLocationDisabled();
        }
        if (sensorManager != null) {
            sensorManager.setEnabled(false);
        }
    }

    /**
     * Marks the network location provider enabled again; the altitudes cleared when it was
     * disabled are not restored here.
     */
    @Override
    public void onNetworkLocationEnabled() {
        SensorRegistry.getInstance().getLocationState().getNetwork().setEnabled(true);
        if (onGpsStateChangedListener != null) {
            onGpsStateChangedListener.onNetworkLocationEnabled();
        }
    }

    @Override
    public void onGpsDisabled() {
        Log.d("Altimeter4", "onGpsDisabled");
        // The registry update and the alert have their own try, so a failure there still lets the
        // altitudes be cleared below. The sensor manager is disabled at the end in every case.
        try {
            SensorRegistry.getInstance().getLocationState().getGps().setEnabled(false);
            checkAndPostGPSDisabledNotificationForPremium();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (!SensorRegistry.getInstance().getLocationState().isAnyEnabled()) {
                data.setGpsAltitude(-9999);
                data.setAltitude(-9999);
                AltitudesManager.getInstance().setDisplayedGpsAltitude(AltitudesManager.getInstance().STATUS_NO_DATA);
                AltitudesManager.getInstance().setDisplayedNetworkAltitude(AltitudesManager.getInstance().STATUS_NO_DATA);
            }
            if (!SensorRegistry.getInstance().getLocationState().getGps().isEnabled()) {
                data.setGpsAltitude(-9999);
                AltitudesManager.getInstance().setDisplayedGpsAltitude(AltitudesManager.getInstance().STATUS_NO_DATA);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (elevationManager != null) {
            elevationManager.refresh(data);
        }
        if (onGpsStateChangedListener != null) {
            onGpsStateChangedListener.onGpsDisabled();
        }
        if (sensorManager != null) {
            sensorManager.setEnabled(false);
        }
    }

    private void cancelGpsDisabledNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(800);
    }

    /**
     * Alerts only while a session is measuring. The text is lowercased and its first letter
     * capitalised, so ABC def becomes Abc def. The channel is created on each call, and the alert
     * uses id 800, which onGpsEnabled cancels.
     */
    private void checkAndPostGPSDisabledNotificationForPremium() {
        if(AltimeterData.getInstance().isMeasuringActivity()) {
            Intent appIntent = new Intent(this, TabsActivity.class);
            appIntent.setAction(Intent.ACTION_MAIN);
            appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            int flags = getPendingIntentFlags();
                PendingIntent appPendingIntent = PendingIntent.getActivity(this, 1,
                        appIntent, flags);
                String text = getString(R.string.gps_not_working_tracking_off).toLowerCase();
                text = text.substring(0, 1).toUpperCase() + text.substring(1);
                final String NOTIFICATION_CHANNEL_ID = CHANNEL_ID_2;
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NotificationCompat.Builder notificationBuilder;
                if (notificationManager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String channelName = getString(R.string.bg_tracking_notification_blocked);
                        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName,
                                NotificationManager.IMPORTANCE_HIGH);
                        notificationManager.createNotificationChannel(notificationChannel);
                        notificationBuilder = new NotificationCompat.Builder(
                                getBaseContext(), NOTIFICATION_CHANNEL_ID);
                    } else {
                        notificationBuilder = new NotificationCompat.Builder(getBaseContext());
                    }
                    Notification notification = notificationBuilder.setPriority(1).setContentTitle(
                            getString(R.string.app_name))
                            .setTicker(getString(R.string.app_name))
                            .setContentText(text).setSmallIcon(R.drawable.ic_notification)
                            .setContentIntent(appPendingIntent).build();
                    // Adds the default vibration to whatever defaults the builder already set.
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                    notificationManager
                            .notify(800,
                                    notification);
                }
        }
    }

    @Override
    public void onLowestAltitudeChanged(float altitude) {
        AltitudesManager.getInstance().setDisplayedLowestAltitude(altitude);
        if (onAltitudeChangedListener != null) {
            onAltitudeChangedListener.onLowestAltitudeChanged(altitude);
        }
    }

    @Override
    public void onHighestAltitudeChanged(float altitude) {
        AltitudesManager.getInstance().setDisplayedHighestAltitude(altitude);
        if (onAltitudeChangedListener != null) {
            onAltitudeChangedListener.onHighestAltitudeChanged(altitude);
        }
    }

    /**
     * Count of network altitude loads that failed in a row, and the time of the latest failure.
     * The count goes back to 0 only when onNetworkAltitudeChanged accepts a value.
     */
    private int networkAltitudeFailsInRow = 0;
    private long lastNetworkAltitudeLoadFail = 0;

    @Override
    public void onFailedToLoadNetworkAltitude(Location location) {
        if (exaApiNetworkSource.isHeldBack()) {
            // the API's interval held the request back: nothing was asked, so nothing failed
            return;
        }
        // The second failure in a row re-evaluates the displayed network altitude. Each later
        // failure does so again, because the counter keeps rising until a value is accepted.
        networkAltitudeFailsInRow++;
        lastNetworkAltitudeLoadFail = System.currentTimeMillis();
        if (networkAltitudeFailsInRow >= 2) {
            checkIfNetworkElevationIsActual();
        }
    }

    /**
     * Ignored unless both network preferences are on. While measuring or autopaused, a result more
     * than 100 m from the last route point is dropped. A fix 120 m away, for example, returns
     * before display and storage and before the failure counter is reset. An accepted value
     * becomes the session altitude.
     */
    @Override
    public void onNetworkAltitudeChanged(double altitude, double latitude, double longitude) {
        if (AppPreferences.isNetworkInternetEnabled(this) && AppPreferences.isNetworkEnabled(this)) {
            NetworkAltitudeModel sample = new NetworkAltitudeModel(altitude,
                    System.currentTimeMillis());

            if (AltimeterData.getInstance().isMeasuringActivity() || AltimeterData.getInstance().isPausedByAutopause()) {
                if (lastRegistredMapPoint != null) {
                    float[] res = new float[1];
                    Location.distanceBetween(latitude, longitude, lastRegistredMapPoint.latitude, lastRegistredMapPoint.longitude, res);
                    if (res[0] > LOCATION_MAX_DISTANCE) {
                        return;
                    }
                }
            }
            AltitudesManager.getInstance().addNetworkAltitude(sample);
            AltitudesManager.getInstance().setDisplayedNetworkAltitude(altitude);
            if (onAltitudeChangedListener != null) {
                onAltitudeChangedListener.onNetworkAltitudeChanged(altitude, latitude, longitude);
            }
            data.setAltitude((float) altitude);
            networkAltitudeFailsInRow = 0;
        }
    }

    @Override
    public void onSensorAltitudeChanged(double altitude, boolean b) {
        // The internet flag passed on is true only when both the preference and the sensor report
        // it. The first reading at the initial 1000 ms interval moves sampling to 30000 ms, and
        // each reading goes to the elevation API source.
        if (AppPreferences.isSensorEnabled(this)) {
            SensorAltitudeModel sample = new SensorAltitudeModel((float) altitude, System.currentTimeMillis());
            AltitudesManager.getInstance().addSensorAltitude(sample);
            AltitudesManager.getInstance().setDisplayedSensorAltitude(altitude);
            b = AppPreferences.isSensorInternetEnabled(this) && b;
            AltitudesManager.getInstance().setSensorInternetEnabled(b);
            if (onAltitudeChangedListener != null) {
                onAltitudeChangedListener.onSensorAltitudeChanged(altitude, b);
            }
            if (sensorManager != null) {
                if (sensorManager.getSamplingInterval().getMillis() == 1000L) {
                    sensorManager.setSamplingInterval(new SensorManager.SamplingInterval(SENSOR_REGULAR_PRESSURE_UPDATE_INTERVAL));
                }
            }

            exaApiNetworkSource.updateSensorAltitude(altitude, true);
        }
    }

    @Override
    public void onSwitchedAltitudeSource(String sourceName) {
        CalorieTracker.onAltitudeStep();
        // Without a usable barometer, a change of source also asks the elevation API source for a
        // fresh value.
        if (sensorManager != null && !sensorManager.isAvailable()) {
            exaApiNetworkSource.requestUpdate();
        }

    }


    @Override
    public void onAverageAltitudeChanged(float averageAltitude) {
        // A no-data average leaves the displayed value, the notification and the widgets
        // untouched. It is still forwarded, so the screen learns that no data exists.
        if (averageAltitude != AltitudesManager.getInstance().STATUS_NO_DATA) {
            AltitudesManager.getInstance().setDisplayedAverageAltitude(averageAltitude);
            updateNotification();
            updateAppWidgets(averageAltitude);
        }
        if (onAltitudeChangedListener != null) {
            onAltitudeChangedListener.onAverageAltitudeChanged(averageAltitude);
        }
    }

    @Override
    public void onSpeedChanged(SpeedReading currentSpeed, SpeedReading minimalSpeed,
                               float averageSpeed) {
        // Negative speeds are dropped. The reading is passed on unconverted, and updateTrackerData
        // multiplies it by 3.6.
        if (currentSpeed.getSpeed() >= 0) {
            float speedKmh = currentSpeed.getSpeed();
            updateTrackerData(speedKmh);
            if (onSpeedChangedListener != null) {
                onSpeedChangedListener.onSpeedChanged(currentSpeed, minimalSpeed,
                        averageSpeed);
            }
        }
    }

    @Override
    public void onAddressChanged(String address) {
        AltimeterData.getInstance().setDisplayedAddress(address);
        if (onAddressChangedListener != null) {
            onAddressChangedListener.onAddressChanged(address);
        }
    }

    public void onWeatherConditionsChanged(WeatherConditions weatherConditions) {
    }

    @Override
    public void onPressureChanged(double pressure, PressureInfo info) {
        // a new sea-level pressure is a calibration, which moves every sensor altitude at once
        if (info.getSeaLevelPressure() != seaLevelPressure) {
            seaLevelPressure = info.getSeaLevelPressure();
            CalorieTracker.onAltitudeStep();
        }
    }

    /**
     * Pending notification messages are dropped and the executor is shut down first, so no build
     * started earlier can post a foreground notification after teardown. The shared singletons are
     * then reset to an idle state for the next session, the widgets get a fixed text, the
     * receivers are unregistered, and the managers are stopped and cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        notificationHandler.removeCallbacksAndMessages(null);
        executorService.shutdownNow();
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(AltitudeUpdateService.this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("yes", false);
        editor.commit();
        AltimeterData.getInstance().setSessionId(null);
        data.clear();
        data.setTracking(false);
        data.setPaused(false);
        AltimeterData.getInstance().resetRequestCount();
        AltimeterData.getInstance().setPausedByAutopause(false);
        AltimeterData.getInstance().setStartMeasuringTime(0);
        AltimeterData.getInstance().setMeasuringActivity(false);
        AltimeterData.getInstance().setActivityType(AppPreferences.getActivityType(this));
        AltitudesManager.getInstance().endApplication();
        SensorRegistry.getInstance().release();
        ChartManager.getInstance().setOnUpdateDataToDbListener(null);
        ChartManager.getInstance().setTimeTickCallbacks(null);
        ChartManager.getInstance().clear();
        if(mapManager != null) {
            mapManager.reset();
            AudioCuesManager.getInstance().reset(mapManager);
        }
        stopActivityRecognition();
        if(autopauseManager != null) autopauseManager.onPause(this);

        // The widget text is a fixed string resource followed by a newline and a space. The
        // resource part is drawn at 0.6 size and the trailing part at 0.3.
        String updateString  = getString(2131886715) + "\n ";
        SpannableString updateStringStyled = new SpannableString(updateString);
        updateStringStyled.setSpan(new RelativeSizeSpan(0.6f),0,getString(2131886715).length(),0);
        updateStringStyled.setSpan(new RelativeSizeSpan(0.3f),getString(2131886715).length(),updateString.length(),0);
        updateAppWidgets(updateStringStyled);

        // All five unregisters share one try: an exception is logged, and the unregisters after it
        // do not run.
        try {
            unregisterReceiver(networkStateReceiver);
            unregisterReceiver(checkpointsSettingsChangedReceiver);
            unregisterReceiver(autopauseSettingsChangedReceiver);
            unregisterReceiver(unitsSettingsChangedReceiver);
            unregisterReceiver(markersSettingsChangedReceiver);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        gpsManager.stop();
        gpsManager.release();
        locationManagerNetworkSource.stop();
        if(sensorManager != null) {
            sensorManager.release();
        }
        // Every manager field is nulled after the managers are stopped and released.
        gpsManager = null;
        networkManager = null;
        sensorManager = null;
        mapManager = null;
        elevationManager = null;
    }

    @Override
    public void onUpdateDataToDb(float gpsAltitude) {
        // Writes only while measuring and neither paused nor stopped. The GPS altitude is
        // truncated to an int, so 123.9 is stored as 123. The point, time and activity type are
        // saved first, and the tracker summary has its own try, so a failure there leaves those
        // saves in place.
        if (AltimeterData.getInstance().isMeasuringActivity() && !AltimeterData.getInstance().isPaused()
                && !AltimeterData.getInstance().isStopped()) {

            AltimeterPoint altimeterPoint = new AltimeterPoint(System.currentTimeMillis(),
                    AltimeterData.getInstance().getSessionId(), data.getLatitude(),
                    data.getLongitude(),
                    (int) gpsAltitude, false);

            getAltimeterDbHelper().insertAltimeterPoint(altimeterPoint);
            getAltimeterDbHelper().saveTime(altimeterPoint.getSessionId(),
                    ChartManager.getInstance().getActivityTime());
            getAltimeterDbHelper().saveActivityType(AltimeterData.getInstance().getSessionId(),
                    AltimeterData.getInstance().getActivityType());
            try {
               CalorieTracker tracker;
                float currentWeight;
                try {
                    currentWeight = Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(this).getString("weight", "70"));
                } catch (Exception e) {
                    e.printStackTrace();
                    currentWeight = 70.0f;
                }
                tracker = CalorieTracker.forWeight(currentWeight);
                float avgSpeed = 0;
                if(tracker.getAverageSpeed() != null){
                    avgSpeed = tracker.getAverageSpeed().getSpeed();
                }
                TrackerDataInfoDbModel summary = new TrackerDataInfoDbModel(AltimeterData.getInstance().getSessionId(), tracker.getMaxSpeed(),
                        avgSpeed, tracker.getPace(), (int) tracker.getCalories(), tracker.getElevationGain());
                getAltimeterDbHelper().saveTrackerData(summary);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void notifySessionStateChanged() {
        updateNotification();
    }

    /**
     * For example, 100 m gives 328.08 ft.
     */
    private double metersToFeet(double meters) {
        return meters * 3.2808;
    }

    /**
     * Android 10 and later get a mutable PendingIntent, Android 6 to 9 an immutable one, and older
     * versions only FLAG_UPDATE_CURRENT.
     */
    private int getPendingIntentFlags() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            return PendingIntent.FLAG_UPDATE_CURRENT;
        }
    }

    /**
     * Coalesces requests: while a build request is already queued, further calls add nothing, so a
     * burst of altitude updates causes a single rebuild.
     */
    private void updateNotification() {
        if (!notificationHandler.hasMessages(UPDATE_NOTIFICATION)) {
            notificationHandler.sendEmptyMessage(UPDATE_NOTIFICATION);
        }
    }

    /**
     * Called only from NotificationHandler, on the main thread. The text is built on the executor
     * and handed back as UPDATE_NOTIFICATION_MSG. Any older unhandled result is removed first, so
     * only the newest text is shown.
     */
    private void prepareNotificationContent() {
        // The last route point is read here on the main thread, where the route is recorded.
        LinkedList<MapMarker> routeSegments = mapManager != null ? mapManager.getRouteSegments() : null;
        final MapMarker lastRouteMarker = routeSegments != null && routeSegments.size() > 0 ? routeSegments.getLast() : null;
        executorService.submit(() -> {
            StringBuilder title = new StringBuilder();
            StringBuilder message = new StringBuilder();
            Message m = new Message();
            m.what = UPDATE_NOTIFICATION_MSG;
            Bundle bundle = new Bundle();
            // With no application context the task ends without posting, so the once-a-second
            // refresh stops until updateNotification is called again.
            if (getApplicationContext() == null) {
                return;
            }
            // A measuring or paused session shows distance, duration and altitude joined by | and
            // keeps the refresh loop going. Otherwise only the altitude is shown and the loop
            // ends.
            if (AltimeterData.getInstance().isMeasuringActivity()
                    || AltimeterData.getInstance().isPaused()) {
                title.append(getString(AltimeterData.getInstance().isPaused() ? R.string.tracking_paused : R.string.tracking_on));
                message.append(new UnitsFormatter(getApplicationContext()).getFormattedDistance((lastRouteMarker == null ? 0 : lastRouteMarker.getDistance())));
                message.append(" | ");
                message.append(UnitsFormatter.formatDuration(ChartManager.getInstance().getActivityTime()));
                message.append(" | ");
                message.append(new UnitsFormatter(getApplicationContext()).getFormattedAltitude(data.getAltitude()));
                bundle.putBoolean("CONTINUE", true);
            } else {
                title.append(getString(R.string.tracking_off));
                message.append(new UnitsFormatter(getApplicationContext()).getFormattedAltitude(data.getAltitude()));
                bundle.putBoolean("CONTINUE", false);
            }
            bundle.putString("TITLE", title.toString());
            bundle.putString("MESSAGE", message.toString());
            m.setData(bundle);
            notificationHandler.removeMessages(UPDATE_NOTIFICATION_MSG);
            notificationHandler.sendMessage(m);
        });
    }

    /**
     * Bound to the main looper, so content building starts there and setNotification runs on the
     * main thread.
     */
    private class NotificationHandler extends Handler {
        private NotificationHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Nothing is rebuilt or posted once the service has been destroyed.
            if (executorService.isShutdown()) {
                return;
            }
            if (msg.what == UPDATE_NOTIFICATION) {
                prepareNotificationContent();
            } else if (msg.what == UPDATE_NOTIFICATION_MSG) {
                if (msg.getData() != null) {
                    String title = msg.getData().getString("TITLE", "");
                    String message = msg.getData().getString("MESSAGE", "");
                    boolean isContinue = msg.getData().getBoolean("CONTINUE", false);
                    setNotification(title, message);
                    // While tracking, another rebuild is queued 1000 ms later unless one is
                    // already pending, which gives about one refresh per second. Otherwise any
                    // queued rebuild is removed.
                    if(isContinue) {
                        if (!hasMessages(UPDATE_NOTIFICATION)) {
                            sendEmptyMessageDelayed(UPDATE_NOTIFICATION, 1000);
                        }
                    } else {
                        removeMessages(UPDATE_NOTIFICATION);
                    }
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * The first argument fills the title slot and the second the description. The close button and
     * the action both open CloseApplicationDialogActivity, and a tap elsewhere opens TabsActivity.
     * Both PendingIntents use request code 1 but target different activities, so neither replaces
     * the other.
     */
    private void setNotification(String message, String longMessage) {
        Intent appIntent = new Intent(this, TabsActivity.class);
        appIntent.setAction(Intent.ACTION_MAIN);
        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent appPendingIntent = PendingIntent.getActivity(this, 1,
                appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent actionIntent = new Intent(this, CloseApplicationDialogActivity.class);
        PendingIntent actionPendingIntent = PendingIntent.getActivity(this, 1,
                actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        RemoteViews remoteViews = new RemoteViews(getPackageName(),
                R.layout.notification_custom_layout);
        remoteViews.setTextViewText(R.id.notification_title, message);
        remoteViews.setTextViewText(R.id.notification_description,
                longMessage);
        remoteViews.setOnClickPendingIntent(R.id.notification_action, actionPendingIntent);
        int levelBadge = android.os.Build.VERSION.SDK_INT;
        // Backgrounds are chosen from the night-mode bits of the current configuration.
        // onConfigurationChanged rebuilds the notification, so they follow a theme change.
        int nightMode = getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        if (Configuration.UI_MODE_NIGHT_YES == nightMode) {
            remoteViews.setInt(2131296934, "setBackgroundResource", R.drawable.card_notification_background);
            remoteViews.setInt(R.id.notification_action, "setBackgroundResource", R.drawable.notification_button_dark);
        } else {
            remoteViews.setInt(2131296934, "setBackgroundResource", R.drawable.card_notification_background_dark);
            remoteViews.setInt(R.id.notification_action, "setBackgroundResource", R.drawable.notification_button);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder;
        // On Android 8 and later, the low-importance channel is created or refreshed on each
        // update before building.
        if (notificationManager != null && levelBadge >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, channelName,
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder = new NotificationCompat.Builder(
                    getBaseContext(), CHANNEL_ID);
        } else {
            notificationBuilder = new NotificationCompat.Builder(getBaseContext());
        }
        int icon = R.drawable.ic_close;
        NotificationCompat.Action.Builder buttonNotification = new NotificationCompat.Action.Builder(
                IconCompat.createWithResource(getApplicationContext(), icon),
                getString(R.string.close).toUpperCase(), actionPendingIntent);
        buttonNotification.setSemanticAction(4);
        // Every refresh goes through startForegroundTry, so a refresh also makes a fresh
        // foreground attempt whenever the service is not yet in the foreground.
        startForegroundTry(NOTIFICATION_ID, notificationBuilder
                .setCustomContentView(remoteViews)
                .setPriority(1)
                .setContentTitle(getString(R.string.app_name))
                .setTicker(getString(R.string.app_name))
                .setContentText(longMessage + "\n" + message).setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(appPendingIntent).setOngoing(true)
                .addAction(buttonNotification.build()).build());
    }

    /**
     * When this service already runs in the foreground, the notification is just reposted under
     * the same id. Otherwise, from Android 12 on, startForeground is guarded. On API 34 and later
     * it is attempted only when both fine and coarse location are granted. Each kind of failure is
     * reported at most once per five minutes. Older versions call startForeground directly.
     */
    private void startForegroundTry(int notificationId, Notification notification) {
        if (!isRunning(this)) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                try {
                    if (Build.VERSION.SDK_INT >= 34) {
                        boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                        if (granted) {
                            startForeground(notificationId, notification);
                        } else {
                            if (System.currentTimeMillis() - lastNoLocationPermission > ANALYTICS_FOREGROUND_LOG_CHECK) {
                                lastNoLocationPermission = System.currentTimeMillis();
                                notifyForegroundServiceError("NoLocationPermission");
                            }
                        }
                    } else {
                        startForeground(notificationId, notification);
                    }
                } catch (ForegroundServiceStartNotAllowedException intentEx) {
                    if(System.currentTimeMillis() - lastForegroundLogSend > ANALYTICS_FOREGROUND_LOG_CHECK) {
                        lastForegroundLogSend = System.currentTimeMillis();
                        notifyForegroundServiceError(intentEx.getClass().getName());
                    }
                } catch (SecurityException sex) {
                    if (System.currentTimeMillis() - lastSecurityException > ANALYTICS_FOREGROUND_LOG_CHECK) {
                        lastSecurityException = System.currentTimeMillis();
                        notifyForegroundServiceError(sex.getClass().getName());
                    }
                } catch (Exception e) {
                    if (System.currentTimeMillis() - lastOtherException > ANALYTICS_FOREGROUND_LOG_CHECK) {
                        lastOtherException = System.currentTimeMillis();
                        notifyForegroundServiceError(e.getClass().getName());
                    }
                }
            } else {
                startForeground(notificationId, notification);
            }
        } else {
            NotificationManager m = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            m.notify(notificationId, notification);
        }
    }

    /**
     * Builds the analytics category by appending permission results. On API 34 with foreground
     * location granted but background location denied, for example, X becomes
     * X_FGL_Allowed_BGL_NotAllowed. The blocked-tracking notification is posted only while
     * tracking, but the event is logged in every case.
     */
    private void notifyForegroundServiceError(String intentEx) {
        String finalIntentEx = intentEx;
        if (android.os.Build.VERSION.SDK_INT >= 34) {
            boolean hasLocationServicePerm = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.FOREGROUND_SERVICE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            finalIntentEx += (hasLocationServicePerm ? "_FGL_Allowed" : "_FGL_NotAllowed");
        }
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            boolean hasLocationBackgroundPerm = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
            finalIntentEx += (hasLocationBackgroundPerm ? "_BGL_Allowed" : "_BGL_NotAllowed");
        }
        if(getData() != null && getData().isTracking()) {
            ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_FOREGROUND_ERROR_ID, createForegroundServiceStartNotAllowedNotification(this));
        }
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_ID, intentEx);
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, "startForeground_tracking_" + (getData() != null && getData().isTracking() ? "on" : "off"));
        b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, finalIntentEx);
        b.putLong(FirebaseAnalytics.Param.VALUE, 1);
        FirebaseAnalytics.getInstance(this).logEvent("foreground_service_exception", b);
        Log.e("ForegroundService", "Throwing: " + "ForegroundServiceStartNotAllowedException");
    }

    private Notification createForegroundServiceStartNotAllowedNotification(Context context) {
        Intent promptIntent = new Intent(context, TabsActivity.class);
        // Each intent gets the current time as its action, so with request code 1 and
        // FLAG_UPDATE_CURRENT a new PendingIntent is made instead of overwriting the extras of an
        // earlier one.
        promptIntent.setAction(String.valueOf(System.currentTimeMillis()));
        promptIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        promptIntent.putExtra(NOTIFICATION_FOREGROUND_PARAM, true);
        PendingIntent locationPendingIntent;
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        locationPendingIntent = PendingIntent.getActivity(context, 1, promptIntent,
                flags);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.bg_tracking_notification_blocked);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_2, channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder = new NotificationCompat.Builder(
                    context, CHANNEL_ID_2);
        } else {
            notificationBuilder = new NotificationCompat.Builder(context);
        }

        String text = context.getString(R.string.bg_tracking_desc_1) + "\n\n"
                + context.getString(R.string.bg_tracking_desc_2);
        notificationBuilder.setPriority(1).setContentTitle(context.getString(R.string.bg_tracking_notification_blocked))
                .setTicker(context.getString(R.string.bg_tracking_notification_blocked))
                .setContentText(text).setSmallIcon(R.drawable.ic_notification)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(locationPendingIntent);

        return notificationBuilder.build();
    }

    /**
     * Scans running services for this class with the foreground flag set; a null context or
     * activity manager gives false.
     */
    public boolean isRunning(Context context) {
        if (context != null) {
            ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                for (ActivityManager.RunningServiceInfo service : manager
                        .getRunningServices(Integer.MAX_VALUE)) {
                    if (service.service.getClassName()
                            .equals(AltitudeUpdateService.class.getName()) && service.foreground) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void saveLocationToDb(Location location, long timestamp, double latitude, double longitude, float altitude) {
        String sessionId = AltimeterData.getInstance().getSessionId();
        long time = location.getTime();
        float speed = location.getSpeed();
        float accuracy = location.getAccuracy();
        TrackerPoint point = new TrackerPoint(sessionId, timestamp, time, altitude, latitude, longitude, speed, accuracy);
        new TrackerPointSaveTask(this).execute(point);
    }

    /**
     * Every placed widget gets the same text and a tap that opens TabsActivity with request code
     * 1500.
     */
    private void updateAppWidgets(SpannableString text) {
        Context context = getApplicationContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName component = new ComponentName(this, AltimeterWidgetProvider.class);
        int[] ids = manager.getAppWidgetIds(component);
        for (int id : ids) {
            RemoteViews remoteViews = new RemoteViews(getPackageName(),
                    R.layout.widget_layout);
            remoteViews.setTextViewText(R.id.widget_alt_tv, text);
            Intent startActivityIntent = new Intent(this, TabsActivity.class);
            PendingIntent pendingintent = PendingIntent.getActivity(this, 1500,
                    startActivityIntent, getPendingIntentFlags());
            remoteViews.setOnClickPendingIntent(R.id.widget_layout, pendingintent);
            manager.updateAppWidget(id,
                    remoteViews);
        }
    }

    /**
     * Formats with US digits and a space as the grouping separator, so 12345 becomes 12 345.
     */
    private String formatNumber(long number) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

        symbols.setGroupingSeparator(' ');
        formatter.setDecimalFormatSymbols(symbols);

        return formatter.format(number);
    }

    /**
     * Metric shows whole metres and imperial shows whole feet: 1000 m in imperial units becomes
     * 3280.8, truncated to 3280 and shown as 3 280. The unit and the above-sea-level text after
     * the number are drawn at half size. Any exception is logged and leaves the widgets as they
     * were.
     */
    public void updateAppWidgets(float altitude) {
        try {
            String altitudeString;
            String updateString;
            String unitString;
            if (PreferenceManager
                    .getDefaultSharedPreferences(AltitudeUpdateService.this)
                    .getInt("units", 0) == 0) {
                altitudeString = formatNumber((int) altitude);
                unitString = getString(R.string.altitude_info_short_meters);
            } else {
                altitudeString = formatNumber((int) metersToFeet(altitude));
                unitString = getString(R.string.feet);
            }
            updateString = altitudeString + "\n" + unitString + " " + getString(R.string.above_sea_level);

            SpannableString updateStringStyled = new SpannableString(updateString);
            updateStringStyled.setSpan(new RelativeSizeSpan(0.5f), altitudeString.length(), updateString.length(), 0);
            Context context = getApplicationContext();
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            ComponentName component = new ComponentName(this, AltimeterWidgetProvider.class);
            int[] ids = manager.getAppWidgetIds(component);
            for (int id : ids) {
                RemoteViews remoteViews = new RemoteViews(getPackageName(),
                        R.layout.widget_layout);
                remoteViews.setTextViewText(R.id.widget_alt_tv, updateStringStyled);
                Intent startActivityIntent = new Intent(this, TabsActivity.class);
                PendingIntent pendingintent = PendingIntent.getActivity(this, 1500,
                        startActivityIntent, getPendingIntentFlags());
                remoteViews.setOnClickPendingIntent(R.id.widget_layout, pendingintent);
                manager.updateAppWidget(id,
                        remoteViews);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onMapSignificantMotionDetected() {
        if(autopauseManager != null) {
            // Reports significant map motion to the idle timer as user interaction.
            autopauseManager.onInteraction();
        }
    }

    /**
     * Saves only the first checkpoint passed, under the session id current when the task is made.
     */
    private class CheckpointSaveTask extends AsyncTask<CheckpointModel, Void, Void> {
        /**
         * Captured when the task is created, so a save files under the session that reached the
         * checkpoint even if the id changes before the task runs.
         */
        private final String sessionId = AltimeterData.getInstance().getSessionId();

        @Override
        protected Void doInBackground(CheckpointModel... params) {
            AltimeterDatabase dbHelper = getAltimeterDbHelper();
            dbHelper.insertCheckpoint(params[0], sessionId);
            return null;
        }
    }

    /**
     * Writes the tracker summary and the session duration, then reports the duration in seconds
     * and the network request count to analytics, resetting the count once read. 125500 ms, for
     * example, is reported as 125 s. The extra session event is sent only when the last route
     * marker is at 50 or more. Any exception is logged and skips the remaining steps.
     */
    public void saveTrackerData() {
        CalorieTracker tracker;
        try {
            float currentWeight;
            try {
                currentWeight = Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(this).getString("weight", "70"));
            } catch (Exception e) {
                e.printStackTrace();
                currentWeight = 70.0f;
            }
            tracker = CalorieTracker.forWeight(currentWeight);
            float avgSpeed = 0;
            if(tracker.getAverageSpeed() != null){
                avgSpeed = tracker.getAverageSpeed().getSpeed();
            }
            TrackerDataInfoDbModel summary = new TrackerDataInfoDbModel(AltimeterData.getInstance().getSessionId(), tracker.getMaxSpeed(),
                    avgSpeed, tracker.getPace(), (int) tracker.getCalories(), tracker.getElevationGain());
            getAltimeterDbHelper().saveTrackerData(summary);

            long duration = ChartManager.getInstance().getActivityTime();
            int requestCount = AltimeterData.getInstance().getNetworkRequestCount();
            AltimeterData.getInstance().resetRequestCount();
            getAltimeterDbHelper().saveTime(AltimeterData.getInstance().getSessionId(),
                    duration);
            Analytics.getInstance(getApplicationContext()).sendEvent("NetworkAltitude", "Stats",
                    "SesionDurationSeconds", duration / 1000);
            Analytics.getInstance(getApplicationContext()).sendEvent("NetworkAltitude", "Stats",
                    "TotalNetworkAltitudeRequests", requestCount);
            MapMarker lastMarker = null;
            if(mapManager != null && mapManager.getRouteSegments() != null && mapManager.getRouteSegments().size() > 0) {
                lastMarker = mapManager.getRouteSegments().getLast();
            }
            if(lastMarker != null && lastMarker.getDistance() >= 50) {
                Bundle b = new Bundle();
                b.putString(FirebaseAnalytics.Param.ITEM_ID, "session_duration_over_50m_length");
                b.putString(FirebaseAnalytics.Param.ITEM_NAME, "session_duration_seconds");
                b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Stats");
                b.putLong(FirebaseAnalytics.Param.VALUE, duration / 1000);
                FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("session_time_summary", b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMapCallbacks(MapCallbacks callbacks) {
        this.mapCallbacks = callbacks;
    }


    public IdleTimer getAutopauseManager() {
        return autopauseManager;
    }

    public AutopauseController getAutopauseController() {
        return null;
    }

    public CheckpointsHelper getCheckpointsHelper() {
        return checkpointsHelper;
    }

    /**
     * Built once and cached, so the context argument matters only on the first call. Sources are
     * added as the elevation API, then a context source, then the location-manager source. Each
     * result records its source. While tracking, a value above -9000 is saved as an altitude
     * sample, which keeps -9999 and any other value at or below -9000 out of the database.
     */
    public ElevationRequestConfig getNetworkElevationSources(Context context) {
        if (sources == null) {
            sources = new ElevationRequestConfig();
            sources.addSource(exaApiNetworkSource);
            sources.addSource(new ContextAltitudeSource(context));
            sources.addSource(locationManagerNetworkSource);
            sources.setCallback(new AltitudeResultCallback(context) {
                @Override
                public void onAltitudeResult(int source, String sourceName, double altitude, double latitude, double longitude) {
                    if (locationSourceLoadedListener != null) {
                        locationSourceLoadedListener.onSourceLoaded(source, sourceName, altitude);
                    }
                    AltitudesManager.getInstance().setAltitudeSource(source);
                    if(getData().isTracking() && altitude > -9000) {
                        AltitudeSample sample = new AltitudeSample(AltimeterData.getInstance().getSessionId(), System.currentTimeMillis(), AltitudesManager.getInstance().getDisplayedAverageAltitude(), altitude, source, AltitudesManager.getInstance().getDisplayedSensorAltitude(), latitude, longitude);
                        Log.d("SavingAltitudesData", sample.toString());
                        getAltimeterDbHelper().insertAltitudePoint(sample);
                    }
                    super.onAltitudeResult(source, sourceName, altitude, latitude, longitude);
                }
            });
        }
        return sources;
    }

    public GpsManager getGpsManager() {
        return gpsManager;
    }

    public ElevationHandler getElevationManager() {
        return elevationManager;
    }

    public RouteRecorder getMapManager() {
        return mapManager;
    }

    /**
     * Singleton database helper, fetched again on each call.
     */
    public AltimeterDatabase getAltimeterDbHelper() {
        return AltimeterDatabase.getInstance(AltitudeUpdateService.this);
    }

    public SessionData getData() {
        return data;
    }

    /**
     * Only -9999 counts as missing, so any other value, -9997 included, counts as available.
     */
    public boolean isAltitudeAvailable() {
        return getData().getAltitude() != -9999;
    }

    /**
     * A session that is not stopped restarts the chart timer, while a stopped one only stops the
     * activity timer. The manual-zoom flag is cleared, every pause flag is lifted and tracking
     * resumes. Screens learn of it through the package-restricted AUTOSTART broadcast.
     */
    public void autostart() {
        if (!AltimeterData.getInstance().isStopped()) {
            ChartManager.getInstance().initChartTimer(false);
        } else {
            ChartManager.getInstance().stopActivityTimeTimer();
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("map_zoom_manual", false);
        editor.commit();
        AltimeterData.getInstance().setPausedByAutopause(false);
        AltimeterData.getInstance().setMeasuringActivity(true);
        AltimeterData.getInstance().setPaused(false);
        getData().setTracking(true);
        getData().setPaused(false);
        Intent i = new Intent("com.rennenia.altimeter.AUTOSTART");
        i.setPackage("com.dranotia.altimeter");
        sendBroadcast(i);
    }

    /**
     * The timers stop, and a divider labelled autopaused marks the chart at the pause time. The
     * session then counts as paused instead of measuring. SessionData stops tracking, but its own
     * paused flag is left unchanged.
     */
    public void autopause() {
        AltimeterData.getInstance().setPausedByAutopause(true);
        ChartManager.getInstance().stopActivityTimeTimer();
        ChartManager.getInstance().stopChartTimer();
        ChartManager.getInstance().putDivider(getString(R.string.autopaused));
        ChartManager.getInstance().setChartPauseTime(System.currentTimeMillis());
        AltimeterData.getInstance().setMeasuringActivity(false);
        AltimeterData.getInstance().setPaused(true);
        getData().setTracking(false);

        Intent i = new Intent("com.rennenia.altimeter.AUTOPAUSE");
        i.setPackage("com.dranotia.altimeter");
        sendBroadcast(i);
    }

    /**
     * Uses the same session id format as AltimeterData, built from the same start time.
     */
    private void initData(long now) {
        data = new SessionData();
        data.setSessionId("session_id_" + now);
    }

    private void initCheckpointsHelper() {
        String checkpointsSettings = PreferenceManager
                .getDefaultSharedPreferences(AltitudeUpdateService.this).getString(
                        "checkpoints_preference", "2");
        // The stored mode string must parse as an integer. The default 2 gives 1000 m, or 1609 m
        // when units is not 0.
        int checkpointsMode = Integer.parseInt(checkpointsSettings);
        LogUtils.log("Checkpoint mode: " + checkpointsMode);
        long distanceBetweenCheckpoints = 500;
        long timeBetweenCheckpoints = 0;
        CheckpointsHelper.CheckpointMode mode = CheckpointsHelper.CheckpointMode.DISTANCE;
        switch (checkpointsMode) {
            case 1:
                mode = CheckpointsHelper.CheckpointMode.DISTANCE;
                distanceBetweenCheckpoints = PreferenceManager.getDefaultSharedPreferences(this).getInt("units", 0) == 0 ? 500 : 804;
                break;
            case 2:
                mode = CheckpointsHelper.CheckpointMode.DISTANCE;
                distanceBetweenCheckpoints = PreferenceManager.getDefaultSharedPreferences(this).getInt("units", 0) == 0 ? 1000 : 1609;
                break;
            case 3:
                mode = CheckpointsHelper.CheckpointMode.DISTANCE;
                distanceBetweenCheckpoints = PreferenceManager.getDefaultSharedPreferences(this).getInt("units", 0) == 0 ? 5000 : 8046;
                break;
            case 4:
                mode = CheckpointsHelper.CheckpointMode.DISTANCE;
                distanceBetweenCheckpoints = PreferenceManager.getDefaultSharedPreferences(this).getInt("units", 0) == 0 ? 10000 : 16093;
                break;
            case 5:
                mode = CheckpointsHelper.CheckpointMode.TIME;
                timeBetweenCheckpoints = 60000;
                distanceBetweenCheckpoints = 0;
                break;
            case 6:
                mode = CheckpointsHelper.CheckpointMode.TIME;
                timeBetweenCheckpoints = 300000;
                distanceBetweenCheckpoints = 0;
                break;
            case 7:
                mode = CheckpointsHelper.CheckpointMode.TIME;
                timeBetweenCheckpoints = 600000;
                distanceBetweenCheckpoints = 0;
                break;
        }
        checkpointsHelper = new CheckpointsHelper(AltimeterData.getInstance().getSessionId(),
                mode, timeBetweenCheckpoints, distanceBetweenCheckpoints);
    }

    @Override
    public void onUserActivityChanged(ActivityEvent event) {
        LogUtils.log("onUserActivityChanged: " + event.getType() + ", confidence: " + event.getConfidence());
        // Every event is stored first, whatever the autopause state.
        activity = event.getType();
        confidence = event.getConfidence();
        if (isAutopauseEnabled()) {
            // standing still may pause a running session, any movement resumes an autopaused one
            switch (event.getType()) {
                case DetectedActivity.STILL:
                    // Confidence must exceed 35, so 36 pauses and 35 does not. Only a session that
                    // is measuring, not paused and not stopped gets paused.
                    if (event.getConfidence() > 35 && isSessionRunning() && isAutopauseEnabled()) {
                        autopause();
                    }
                    break;
                case DetectedActivity.IN_VEHICLE:
                case DetectedActivity.ON_BICYCLE:
                case DetectedActivity.ON_FOOT:
                case DetectedActivity.WALKING:
                case DetectedActivity.RUNNING:
                    if (AltimeterData.getInstance().isPausedByAutopause() && isAutopauseEnabled()) {
                        autostart();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public boolean isAutopauseEnabled() {
        return AppPreferences.hasActivityRecognitionPermission(this) && AppPreferences.shouldAutopause(this);
    }

    /**
     * Returns true and rewrites altitudes only when the last network fix lies within 50 m of the
     * current position. With a barometer, an existing network altitude becomes -9997 in the
     * session and -9998 on display. Without one, both are cleared to no-data. A farther or missing
     * fix disables the sensor manager and returns false.
     */
    public boolean checkIfNetworkElevationIsActual() {
        Location l = new Location("");
        l.setLatitude(data.getLatitude());
        l.setLongitude(data.getLongitude());
        if (networkManager != null && networkManager.getLastNetworkLocation() != null && networkManager.getLastNetworkLocation().distanceTo(l) < NETWORK_ELEVATION_VALID_DISTANCE) {
            if (SensorRegistry.getInstance().hasBarometer()) {
                if (data.getNetworkAltitude() != -9999) {
                    data.setAltitude(-9997);
                }
                if (AltitudesManager.getInstance().getDisplayedNetworkAltitude() != -9999) {
                    AltitudesManager.getInstance().setDisplayedNetworkAltitude(-9998.0);
                }
            } else {
                AltitudesManager.getInstance().setDisplayedNetworkAltitude(AltitudesManager.getInstance().STATUS_NO_DATA);
                data.setAltitude(-9999);
            }
            elevationManager.refresh(data);
            return true;
        } else {
            if (sensorManager != null) {
                sensorManager.setEnabled(false);
            }
            return false;
        }
    }

    /**
     * Once some checkpoint exists, the last one is checked at any distance. With none yet, the
     * route must first reach PAUSE_DISTANCE, so a 99 m session gets no final checkpoint. A
     * checkpoint is saved only when a listener is set to hear of it.
     */
    public void checkForLastCheckpoint() {
        long distance = 0;
        if(mapManager != null && mapManager.getRouteSegments() != null && mapManager.getRouteSegments().size() > 0) {
            distance = (long) mapManager.getRouteSegments().getLast().getDistance();
        }
        CheckpointModel lastCheckpoint;
        if(checkpointsHelper.getCheckpointModels() != null && checkpointsHelper.getCheckpointModels().size() > 0) {
            lastCheckpoint = checkpointsHelper.checkForLastCheckpoint(ChartManager.getInstance().getActivityTime(),
                    distance);
            if (lastCheckpoint != null && checkpointReachedCallbacks != null) {
                new CheckpointSaveTask().execute(lastCheckpoint);
                checkpointReachedCallbacks.onCheckpointReached(lastCheckpoint);
            }
        } else if(distance >= PAUSE_DISTANCE) {
            lastCheckpoint = checkpointsHelper.checkForLastCheckpoint(ChartManager.getInstance().getActivityTime(),
                    distance);
            if (lastCheckpoint != null && checkpointReachedCallbacks != null) {
                new CheckpointSaveTask().execute(lastCheckpoint);
                checkpointReachedCallbacks.onCheckpointReached(lastCheckpoint);
            }
        }
    }

    @Override
    public void onActivityTimeChanged(long elapsedTime) {
        // Called on each activity-time tick. The route distance is truncated to a whole number
        // before the helper compares it, so 999.9 counts as 999.
        long distance = 0;
        if(mapManager != null && mapManager.getRouteSegments() != null && mapManager.getRouteSegments().size() > 0) {
            distance = (long) mapManager.getRouteSegments().getLast().getDistance();
        }
        CheckpointModel checkpoint = checkpointsHelper.checkForCheckpoint(elapsedTime, distance);
        if (checkpoint != null && checkpointReachedCallbacks != null) {
            new CheckpointSaveTask().execute(checkpoint);
            checkpointReachedCallbacks.onCheckpointReached(checkpoint);
        }
    }

    /**
     * The flag makes start and stop idempotent. Start does nothing at all while autopause is not
     * enabled; stop still ends recognition that is running.
     */
    public void startActivityRecognition() {
        if(isAutopauseEnabled()) {
            if (isActivityRecognitionActivated) {
                return;
            }
            activityRecognitionManager.start();
            isActivityRecognitionActivated = true;
        }
    }

    public void stopActivityRecognition() {
        if(isActivityRecognitionActivated) {
            activityRecognitionManager.stop();
            isActivityRecognitionActivated = false;
        }
    }

    /**
     * True only while measuring and neither paused nor stopped.
     */
    private boolean isSessionRunning() {
        return AltimeterData.getInstance().isMeasuringActivity() && !AltimeterData.getInstance().isPaused() && !AltimeterData.getInstance().isStopped();
    }

    private void initActivityRecognition() {
        activityRecognitionManager = new ActivityRecognitionManager(this, 1000, this);
    }

    /**
     * Audio cue mode 0 is off, mode 1 is distance and anything else is time. Distances step
     * through 500, 1000, 5000 and 10000, in metres, or in thousandths of a mile in imperial units;
     * for example, 1000 becomes 1609 m there. Time thresholds are in seconds; the default option 1
     * gives 600.
     */
    private void initAudioCues(SharedPreferences sp) {
        AudioCuesManager audioCueManager = AudioCuesManager.getInstance();
        int mode = sp.getInt("audio_cues", 0);
        if(mode == 0) {
            audioCueManager.setCuesOn(false);
        } else if(mode == 1) {
            audioCueManager.setCuesOn(true);
            audioCueManager.setMode(AudioCuesManager.Mode.DISTANCE);
            int distance;
            if(sp.getInt("audio_cues_distance", 1) == 0) {
                distance = 500;
            } else if(sp.getInt("audio_cues_distance", 1) == 1) {
                distance = 1000;
            } else if(sp.getInt("audio_cues_distance", 1) == 2) {
                distance = 5000;
            } else {
                distance = 10000;
            }
            if(sp.getInt("units", 0) == 1) {
                // Option 2, for example, gives 5000 × 1.609344 = 8046.72, truncated to 8046, the
                // same value the checkpoint table uses for imperial units.
                distance = (int)(distance * 1.609344);
            }
            audioCueManager.setDistanceInMetersToBeep(distance);
        } else {
            audioCueManager.setCuesOn(true);
            audioCueManager.setMode(AudioCuesManager.Mode.TIME);
            int time;
            if(sp.getInt("audio_cues_time", 1) == 0) {
                time = 5 * 60;
            } else if(sp.getInt("audio_cues_time", 1) == 1) {
                time = 10 * 60;
            } else if(sp.getInt("audio_cues_time", 1) == 2) {
                time = 15 * 60;
            } else if(sp.getInt("audio_cues_time", 1) == 3) {
                time = 30 * 60;
            } else {
                time = 60 * 60;
            }
            audioCueManager.setTimeInSecondsToBeep(time);
        }
        // In onCreate this runs before initMapManager, so the reset is skipped there.
        if(mapManager != null) {
            audioCueManager.reset(mapManager);
        }
    }

    /**
     * From Android 6 on, connection state comes from the active network's transports. Wi-Fi counts
     * Wi-Fi, VPN, Ethernet or Bluetooth; mobile counts cellular, VPN or Bluetooth, so a VPN can
     * mark both as connected. Older versions use each network's own isConnected.
     */
    private void checkNetwork() {
        SensorRegistry sensorRegistry = SensorRegistry.getInstance();
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo networkInfo : cm.getAllNetworkInfo()) {
            if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                boolean isWiFiEnabled = wm.isWifiEnabled();
                boolean wifiIsConnected;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network activeNetwork = cm.getActiveNetwork();

                    if (activeNetwork != null) {
                        NetworkCapabilities networkCapabilities =
                                cm.getNetworkCapabilities(activeNetwork);

                        wifiIsConnected = (networkCapabilities != null) &&
                                (networkCapabilities.hasTransport(
                                        NetworkCapabilities.TRANSPORT_WIFI) ||
                                        networkCapabilities.hasTransport(
                                                NetworkCapabilities.TRANSPORT_VPN) ||
                                        networkCapabilities.hasTransport(
                                                NetworkCapabilities.TRANSPORT_ETHERNET) ||
                                        networkCapabilities.hasTransport(
                                                NetworkCapabilities.TRANSPORT_BLUETOOTH));
                    } else
                        wifiIsConnected = false;
                } else
                    wifiIsConnected = networkInfo.isConnected();
                sensorRegistry.getNetworkState().getWifi().setEnabled(isWiFiEnabled);
                sensorRegistry.getNetworkState().getWifi().setConnected(wifiIsConnected);
            }
            if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                // Mobile data counts as enabled unless it is disconnected with no reason or with
                // dataDisabled; a disconnect with any other reason still counts as enabled.
                boolean connectionEnabled = (networkInfo.getState() != NetworkInfo.State.DISCONNECTED || networkInfo.getReason() != null && !networkInfo.getReason().equals("dataDisabled"));
                boolean mobileIsConnected;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network activeNetwork = cm.getActiveNetwork();
                    if (activeNetwork != null) {
                        NetworkCapabilities networkCapabilities =
                                cm.getNetworkCapabilities(activeNetwork);

                        mobileIsConnected = (networkCapabilities != null) &&
                                (networkCapabilities.hasTransport(
                                        NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                        networkCapabilities.hasTransport(
                                                NetworkCapabilities.TRANSPORT_VPN) ||
                                        networkCapabilities.hasTransport(
                                                NetworkCapabilities.TRANSPORT_BLUETOOTH));
                    } else
                        mobileIsConnected = false;
                } else
                    mobileIsConnected = networkInfo.isConnected();
                sensorRegistry.getNetworkState().getMobile().setEnabled(connectionEnabled);
                sensorRegistry.getNetworkState().getMobile().setConnected(mobileIsConnected);
            }
        }
    }

    @Override
    public void networkAvailable() {
        if (System.currentTimeMillis() - serviceStartTime > 1000) {
            // Cancels every pending delayed check, then tries a network altitude at the current
            // coordinates.
            handler.removeMessages(CHECK_NETWORK_AVALABILITY_MSG);
            Location l = new Location("Altimeter:AltitudeUpdateService:networkAvailable");
            l.setLatitude(data.getLatitude());
            l.setLongitude(data.getLongitude());
            checkForNetworkAltitude(l);
        }
    }

    @Override
    public void networkDisconnected() {
        if (System.currentTimeMillis() - serviceStartTime > 1000) {
            // Each call queues another check 30 s later, and networkAvailable removes all of them.
            handler.sendEmptyMessageDelayed(CHECK_NETWORK_AVALABILITY_MSG, CHECK_NETWORK_DELAY_MILLIS);
        }
    }

    @Override
    public void networkUnavailable() {
        if (System.currentTimeMillis() - serviceStartTime > 1000) {
            handler.sendEmptyMessageDelayed(CHECK_NETWORK_AVALABILITY_MSG, CHECK_NETWORK_DELAY_MILLIS);
        }
    }

    /**
     * The reading is converted to km/h by multiplying by 3.6, so 2.5 becomes 9.0. It reaches the
     * route recorder and the tracker only while measuring and not paused. The listener receives
     * the tracker's average speed as its second value.
     */
    private void updateTrackerData(float speed) {
        if (AltimeterData.getInstance().isMeasuringActivity() && !AltimeterData.getInstance().isPaused()) {
            float speedKmh = speed * 3.6f;
            SpeedReading currentSpeedReading = new SpeedReading(speedKmh, System.currentTimeMillis());
            if (mapManager != null) {
                mapManager.addSpeedReading(currentSpeedReading);
            }
            if (AltimeterData.getInstance().isMeasuringActivity()) {
                float currentWeight;
                try {
                    currentWeight = Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(this).getString("weight", "70"));
                } catch (Exception e) {
                    e.printStackTrace();
                    currentWeight = 70.0f;
                }
                CalorieTracker tracker = CalorieTracker.forWeight(currentWeight);
                tracker.addSpeed(currentSpeedReading);
                float minimalSpeed = tracker.getAverageSpeed().getSpeed();
                float calories = tracker.getCalories();
                long elapsedTime = tracker.getElapsedTime();
                float steps = tracker.getSteps();
                float distance = tracker.getDistance();
                if (onTrackerDataChangedListener != null) {
                    onTrackerDataChangedListener.onTrackerDataChanged(speedKmh, minimalSpeed, calories, elapsedTime, (int) steps, distance);
                }
            }
        }
    }

    private void updateTrackerData(float distance, long elapsedTime, float altitude) {
        if (AltimeterData.getInstance().isMeasuringActivity() && !AltimeterData.getInstance().isPaused()) {
            if (AltimeterData.getInstance().isMeasuringActivity()) {
                float currentWeight;
                try {
                    currentWeight = Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(this).getString("weight", "70"));
                } catch (Exception e) {
                    e.printStackTrace();
                    currentWeight = 70.0f;
                }
                CalorieTracker tracker = CalorieTracker.forWeight(currentWeight);
                // A point is added only after the tracker has a current speed, so positions before
                // the first speed reading are not counted.
                if (tracker.getCurrentSpeed() != null) {
                    tracker.addPoint(distance, elapsedTime, altitude);
                    float currentSpeed = tracker.getCurrentSpeed().getSpeed();
                    float averageSpeed = tracker.getAverageSpeed().getSpeed();
                    float calories = tracker.getCalories();
                    long allElapsedTime = tracker.getElapsedTime();
                    float steps = tracker.getSteps();
                    float allDistance = tracker.getDistance();
                    if (onTrackerDataChangedListener != null) {
                        onTrackerDataChangedListener.onTrackerDataChanged(currentSpeed, averageSpeed, calories, allElapsedTime, (int) steps, allDistance);
                    }
                }
            }
        }
    }

    @Override
    public void onRouteDistanceChanged(float distance) {
        // Distance checks run only when audio cues are on and in distance mode.
        if(AudioCuesManager.getInstance().areCuesOn() && AudioCuesManager.getInstance().getMode() == AudioCuesManager.Mode.DISTANCE) {
            AudioCuesManager.getInstance().checkDistance(distance);
        }
    }

    @Override
    public void onRouteUpdate(TrackPoint points) {
        // Each segment's average speed feeds the checkpoint helper; the segment is then stamped
        // with the current session id and saved in the background.
        checkpointsHelper.addSpeed(points.getAverageSpeed());
        points.setSessionId(AltimeterData.getInstance().getSessionId());
        new RouteSaveTask(AltitudeUpdateService.this).execute(points);
    }

    @Override
    public void onMarkerUpdate(LocationEvent locationEvents) {
        // Markers are stamped with the current session id before the background save.
        locationEvents.setSessionId(AltimeterData.getInstance().getSessionId());
        new MarkerSaveTask(AltitudeUpdateService.this).execute(locationEvents);
    }

}
