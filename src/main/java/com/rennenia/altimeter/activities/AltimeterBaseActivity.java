/*
 * Base class for the app's screens. A subclass calls the long onCreate overload with feature
 * flags, and this class then builds a toolbar with elapsed-time and distance readouts, a side menu
 * whose items depend on full, ad-free or basic status, an optional splash with animated dots, and
 * an optional ad banner. While the screen is resumed, live activity time arrives from ChartManager
 * through onTimeUpdated, and subclasses push distance through updateDistance; history screens pass
 * fromHistory so that live values are ignored. Menu clicks and activity results fan out to
 * subclass hooks, the settings and shop screens, GPX import, and a camera flow that stamps
 * altitude and coordinates onto the photo in a background task and then offers to share it. In
 * battery-save mode the window dims 5 s after the last touch and is restored on interaction or
 * pause.
 */
package com.rennenia.altimeter.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.dialogs.ActivityTypePickerDialog;
import com.rennenia.altimeter.dialogs.NoAltitudeDialog;
import com.rennenia.altimeter.helpers.AltitudesManager;
import com.rennenia.altimeter.helpers.ChartManager;
import com.rennenia.altimeter.helpers.GetImageThumbnail;
import com.rennenia.altimeter.interfaces.ActivityTimeTickCallback;
import com.rennenia.altimeter.interfaces.ActivityTypeDialogCallbacks;
import com.rennenia.altimeter.models.GpxImportModel;
import com.rennenia.altimeter.receivers.AltimeterWidgetProvider;
import com.rennenia.altimeter.utils.AltimeterData;
import com.rennenia.altimeter.utils.BitmapUtils;
import com.rennenia.altimeter.utils.FileUtils;
import com.rennenia.altimeter.utils.GPXExporter;
import com.rennenia.altimeter.utils.LogUtils;
import com.rennenia.altimeter.utils.Settings;
import com.rennenia.altimeter.utils.UnitsFormatter;
import com.rennenia.applib.activity.BaseAppCompatActivity;
import com.rennenia.applib.sidemenu.ApplibSideMenuHeader;
import com.rennenia.applib.sidemenu.ApplibSideMenuItem;
import com.dranotia.exalocation.models.MapRouteDbModel;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses must enter through the long onCreate overload, because the flags it stores drive the
 * layout, the readouts, the theme and the menu. They fill in behaviour by overriding the empty
 * hooks: unit conversion, chart fragments, the main pager and the Alt, Map and History menu items.
 */
public class AltimeterBaseActivity extends BaseAppCompatActivity implements ActivityTimeTickCallback, View.OnClickListener{


    public DrawerLayout drawerLayout;

    private Toolbar toolbar;
    private TextView distanceTv;
    private TextView timeTv;
    private ImageView activityTypeImgView;

    private final String BROADCAST_CLOSE_ACTIVITY = "com.rennenia.altimeter.CLOSE_ACTIVITY";
    /**
     * Finishes this activity when a broadcast with BROADCAST_CLOSE_ACTIVITY arrives. Every live
     * instance that has registered this receiver reacts to a single broadcast, so one send closes
     * all of them together. The receiver is registered in initLayouts, not in onCreate.
     */
    private BroadcastReceiver closeActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BROADCAST_CLOSE_ACTIVITY)) {
                finish();
            }
        }
    };

    /**
     * Time of the last accepted tap on the distance area, in System.currentTimeMillis
     * milliseconds. It starts at 0, so the first tap always passes the 1500 ms check in
     * showActivityPickerDialog.
     */
    private long lastActivityTypeDialogShow;
    /**
     * The picker currently shown, or null once its dismiss callback has run. Each accepted tap
     * replaces it with a new instance.
     */
    private ActivityTypePickerDialog activityTypePickerDialog;

    /**
     * onActivityResult compares requestCode against this value and the other request codes one by
     * one and returns on the first match, so all of these codes must stay distinct (234, 7, 12 and
     * 14 today).
     */
    private final int REQUEST_CHOOSE_GPX_FILE_TO_IMPORT = 234;
    public final int TAKE_PHOTO_REQUEST_CODE = 7;

    /**
     * Miles per meter. For example, 1609 m times this factor gives about 0.9998 mi, which
     * updateDistance truncates and shows as 0.9.
     */
    private final double METERS_TO_MILES = 0.000621371192;

    /**
     * When true, updateTime and updateDistance drop calls whose fromHistory is false, so live
     * ChartManager ticks cannot overwrite the values of a recorded activity.
     */
    private boolean isHistory;
    /**
     * Loaded from the "battery_save" preference in initWidgets and again in onResume, and settable
     * through setBatterySave. onPause and onUserInteraction read it to decide whether to restore
     * brightness and restart the dim timer.
     */
    private boolean batterySave;


    private AlertDialog sharePhotoDialog;

    private boolean showLeftMenu;
    private boolean showBackIndicator;
    private boolean isPremium;
    private boolean applyTheme;
    private boolean showSplashScreen;
    private boolean showTime;
    private boolean showDistance;

    private RelativeLayout splashScreenContainer;
    /**
     * Phase of the splash dots animation, cycling 1, 2, 3 and back to 0. It is read and written
     * only inside runOnUiThread.
     */
    private int splashDotsCounter;
    private Timer splashDotsTimer;

    /**
     * One-shot dim timer, or null when no dim is pending. cancelScreenDimTimer sets it back to
     * null so that initScreenDimTimer can schedule a fresh one.
     */
    private Timer screenDimTimer;
    /**
     * Window brightness saved before dimming and restored afterwards. A value of -1
     * (BRIGHTNESS_OVERRIDE_NONE) means the window follows the system brightness.
     */
    private float originalBrightness;
    /**
     * Set in onResume and onPause. The dim timer task checks it so that a task firing after pause
     * does not dim the window.
     */
    private boolean paused;
    private boolean adBannerPresent;

    /**
     * Unit system currently shown: 0 means metric and any other value is treated as imperial by
     * updateDistance. checkUnits compares it with the "units" preference to detect a change made
     * elsewhere.
     */
    protected int currentUnit;
    protected final int PREFERENCES_REQUEST = 12;
    protected final int FULL_VERSION_REQUEST = 14;
    /**
     * Delay in milliseconds between the last user interaction and dimming the screen to 5%
     * brightness.
     */
    private final int SCREEN_DIM_TIME = 5000;

    private int layoutResIdToInflate;
    private String activityTitle;
    private Dialog progressDialog;
    public final int PERMISSION_REQUEST_EXTERNAL_STORAGE_FOR_PHOTO = 103;
    public static final int PERMISSION_REQUEST_EXTERNAL_STORAGE_FOR_EXPORT_GPX = 104;

    private boolean showTitle;
    /**
     * Set by SavePhotoAsyncTask. The next onPause consumes it, and only on API levels below 19
     * does that produce a media-mounted broadcast for external storage.
     */
    private boolean shouldSendImageBroadcast;
    /**
     * Set inside initLayouts. It stops onWindowFocusChanged from building the layout a second time
     * on later focus gains.
     */
    private boolean animationStarted = false;
    /**
     * Time of the last settings click that was acted on. Clicks within 1000 ms of it are ignored
     * so that the settings screen is not started twice.
     */
    private long lastSettingsClickTime;
    protected Uri photoUri;
    /**
     * Initialised from the shared ad-blocked setting in initWidgets. onActivityResult raises it to
     * true once that setting reports ad-blocked, and nothing in this class sets it back to false.
     */
    private boolean wasAdBlocked;


    @Override
    protected boolean hideBannerOffline() {
        return true;
    }

    @Override
    protected int getBannerResID() {
        return 0;
    }

    /**
     * Replaces onCreate(Bundle) for subclasses. Every flag is copied into a field before
     * initLayouts can run, because initWidgets, initLayout, updateTime and updateDistance read
     * those fields rather than the parameters.
     */
    protected void onCreate(Bundle savedInstanceState, int layoutResIdToInflate, String activityTitle, boolean showLeftMenu, boolean showBackIndicator, boolean adBannerPresent, boolean applyTheme, boolean showTime, boolean showDistance, boolean showSplashScreen, boolean isHistory, boolean showTitle) {
        StrictMode.VmPolicy.Builder vmbuilder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(vmbuilder.build());
        // Feature flags passed to the base activity
        int xmlLayout;
        // The integer for super depends on both flags. For example, a banner with the left menu
        // gives 1911 - 0 - 2 = 1909, and no banner without the menu gives 1910 - 1024 - 2 = 884.
        if (adBannerPresent) {
            xmlLayout = 1911 - (showLeftMenu ? 0 : 1024);
        } else {
            xmlLayout = 1910 - (showLeftMenu ? 0 : 1024);
        }
        xmlLayout = xmlLayout -2;
        super.onCreate(savedInstanceState, xmlLayout, 0, 0);
        try {
            // The later findViewById calls for the toolbar, the splash container and
            // activity_layout_container search this content. A failure here is only printed, and
            // those calls would then fail.
            setContentView(R.layout.activity_parent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.showLeftMenu = showLeftMenu;
        this.showBackIndicator = showBackIndicator;
        this.showTime = showTime;
        this.isHistory = isHistory;
        this.applyTheme = applyTheme;
        this.showSplashScreen = showSplashScreen;
        this.showDistance = showDistance;
        this.layoutResIdToInflate = layoutResIdToInflate;
        this.activityTitle = activityTitle;
        this.adBannerPresent = adBannerPresent;
        this.showTitle = showTitle;

        // With a splash screen, only the splash is shown now, and initLayouts waits for the first
        // window focus in onWindowFocusChanged. Without a splash screen, the full layout is built
        // immediately.
        if (showSplashScreen) {
            splashScreenContainer = (RelativeLayout) findViewById(R.id.splash_screen_container);
            splashScreenContainer.setVisibility(View.VISIBLE);
        } else initLayouts();

       // Makes the hardware volume keys adjust the music stream while this activity is in front.
       setVolumeControlStream(AudioManager.STREAM_MUSIC);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Builds the real layout on the first focus gain of a splash-screen activity.
        // animationStarted is set inside initLayouts, so later focus gains skip this block.
        if (hasFocus && !animationStarted && showSplashScreen) {
            initLayouts();
            super.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * The listener is registered on distance_container in initWidgets, so a tap on the distance
     * readout opens the activity type picker.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.distance_container:
                showActivityPickerDialog();
                break;
        }
    }

    /**
     * Returning true marks the hardware menu key as handled, so the base class never receives it.
     * Every other key goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Builds the toolbar widgets, inflates the subclass content, then registers the close
     * receiver. drawerLayout is assigned only on the locked path, so the field stays null whenever
     * showLeftMenu is true.
     */
    private void initLayouts() {
        animationStarted = true;
        initWidgets(activityTitle, showBackIndicator, applyTheme, showSplashScreen, showDistance, showTitle);
        initLayout(layoutResIdToInflate, showSplashScreen);

        // The receiver is registered here rather than in onCreate, so a splash-screen activity
        // destroyed before its first focus never registered it. The try block in onDestroy absorbs
        // the exception that unregisterReceiver throws in that case.
        registerReceiver(closeActivityReceiver, new IntentFilter(BROADCAST_CLOSE_ACTIVITY));
        if (!showLeftMenu) {
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Called right after the subclass layout is inflated, in both branches of initLayout(int,
     * boolean). It sizes main_advert_layout only for users who have neither the ad-blocked nor the
     * full version, and a subclass override that skips super loses this sizing.
     */
    protected void initLayout() {
        View ads = findViewById(R.id.main_advert_layout);
        if (ads != null && !Settings.isAdBlocked(this) && !Settings.isFullVersion(this)) {
            ads.getLayoutParams().height = getBannerHeight();
        }
    }

    @Override
    protected AdRequest createAdMobBannerRequest() {
        return super.createAdMobBannerRequest();
    }


    /**
     * Picks the banner height from the screen height in dp. For example, 1920 px at density 3.0 is
     * 640 dp, which falls in the 50 dp band and returns 150 px; above 720 dp it uses 90 dp, and
     * below 400 dp it uses 32 dp.
     */
    private int getBannerHeight() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenHeight = Math.round(displayMetrics.heightPixels / displayMetrics.density);
        int heightInDP = 50;
        if (screenHeight > 720) {
            heightInDP = 90;
        } else if (screenHeight < 400) {
            heightInDP = 32;
        }
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightInDP, displayMetrics));
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        try {
            // Catches a unit change made while this screen was paused, before any readout is
            // refreshed.
            checkUnits();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Re-read on every resume, because the preference may have changed in the settings screen
        // while this activity was in the background.
        batterySave = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("battery_save", false);
        if (batterySave) {
            initScreenDimTimer();
        }

        // Shows the current elapsed time at once instead of waiting for the next tick. Registering
        // the callback afterwards means ticks reach this screen only while it is resumed.
        updateTime(ChartManager.getInstance().getActivityTime(), false);
        ChartManager.getInstance().setActivityTimeTickCallbacks(this);
        // The keep-screen-on flag is added only when the preference is set, but onPause clears it
        // unconditionally. The window therefore never keeps the screen on while the activity is
        // paused.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keep_screen_on", false)) {
            keepScreenOn();
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Ordered before cancelling the timer, so that a dim task already running sees paused and
        // skips dimming.
        paused = true;
        if (batterySave) {
            returnToNormalBrightness();
            cancelScreenDimTimer();
        }
        // Unregisters the time callback so that ChartManager stops invoking this paused activity.
        // The matching registration happens in onResume.
        ChartManager.getInstance().setActivityTimeTickCallbacks(null);
        removeKeepScreenOn();

        // Waits 1 s on a plain thread and then, on the UI thread, hides the loader and dismisses
        // the share-photo dialog. shareAltitude shows the loader just before opening the share
        // chooser, which pauses this activity, so the loader disappears shortly after the chooser
        // appears.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoader();
                        if (!(sharePhotoDialog == null) && sharePhotoDialog.isShowing()) {
                            sharePhotoDialog.dismiss();
                        }
                    }
                });
            }
        }).start();

        // The flag is cleared on every API level, but the media-mounted broadcast is sent only
        // below API 19. From KitKat on, SavePhotoAsyncTask and GalleryUpdater send a scan
        // broadcast for the file instead.
        if (shouldSendImageBroadcast) {
            if (Build.VERSION.SDK_INT < 19)
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            shouldSendImageBroadcast = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws when the receiver was never registered, which happens if a
        // splash-screen activity is destroyed before its first focus. The catch prints that case
        // and continues.
        try {
            if (closeActivityReceiver != null)
                unregisterReceiver(closeActivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Latches the ad-blocked state as soon as any result returns while the shared setting
        // reports it.
        if (!wasAdBlocked && com.rennenia.applib.logic.Settings.isAdBlocked(this)) {
            wasAdBlocked = true;
        }

        // After a purchase in the shop screen, rebuilds the menu and the banner and re-shows the
        // distance readout with its typeface and without a title. premiumVersionBought does the
        // same.
        if (requestCode == FULL_VERSION_REQUEST) { // FullVersionShopActivity
            if (resultCode == RESULT_OK) {
                initSideMenu();
                initAdBanner();
                if (showDistance) {
                    try {
                        findViewById(R.id.distance_container).setVisibility(View.VISIBLE);
                        distanceTv = (TextView) findViewById(R.id.activity_distance_tv);
                        getSupportActionBar().setDisplayShowTitleEnabled(false);
                        Typeface typeface = Typeface.createFromAsset(getAssets(), "RobotoCondensed_Regular.ttf");
                        distanceTv.setTypeface(typeface);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return;
        }

        // The unit conversion runs whatever the result code is, based only on the stored "units"
        // preference (0 means metric). checkMainPager runs only when the settings screen reported
        // RESULT_OK.
        if (requestCode == PREFERENCES_REQUEST) { //Preferences request
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            try {
                // Each conversion method is an empty hook here, so a subclass supplies the real
                // conversion. currentUnit itself is not updated in this branch; checkUnits handles
                // that on the following onResume.
                if (prefs.getInt("units", 0) == 0) {
                    convertAllToMetricUnits();
                } else {
                    convertAllToImperialUnits();
                }
                setChartNumberOfFragments();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (resultCode == RESULT_OK) {
                try {
                    checkMainPager();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        // Any exception from importFromGpx, including a null path from the picked URI, is caught
        // here and reported with the error_parsing_gpx toast and a log line.
        if (requestCode == REQUEST_CHOOSE_GPX_FILE_TO_IMPORT) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                try {
                    importFromGpx(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.error_parsing_gpx), Toast.LENGTH_LONG).show();
                    LogUtils.log("Exc while import: " + e.toString());
                }
            }
            return;
        }
        // The camera writes to a file whose absolute path cameraAction stored in the "photo_uri"
        // preference with commit(). Reading it back from preferences works even if this instance
        // was recreated while the camera was open.
        if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                Uri fullPhotoUri = Uri.parse(PreferenceManager.getDefaultSharedPreferences(this).getString("photo_uri", ""));
                // Runs on the thread-pool executor, so the save does not wait behind other
                // AsyncTasks that use the serial default executor.
                new SavePhotoAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fullPhotoUri);
            }
        }
    }

    /**
     * In battery-save mode, every touch restores the saved brightness and restarts the 5 s
     * countdown. runOnUiThread runs immediately on the UI thread, so the brightness is restored
     * before initScreenDimTimer reads it again.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (batterySave) {
            returnToNormalBrightness();
            initScreenDimTimer();
        }
    }

    /**
     * ChartManager may call this from a non-UI thread, so the text update is posted to the UI
     * thread.
     */
    @Override
    public void onTimeUpdated(final long activityTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateTime(activityTime, false);
            }
        });
    }

    /**
     * Exceptions from findViewById results that are absent in the current layout are only printed.
     * The paired hide method and hideTimeLayout follow the same pattern.
     */
    protected void showActivityStatsToolbarView() {
        try {
            findViewById(R.id.time_container).setVisibility(View.VISIBLE);
            findViewById(R.id.distance_container).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void hideActivityStatsToolbarView() {
        try {
            findViewById(R.id.time_container).setVisibility(View.GONE);
            findViewById(R.id.distance_container).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void removeKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * Formats milliseconds as HH:MM:SS from one hour upward and as MM:SS below that. For example,
     * 3,725,000 ms shows 01:02:05 and 125,000 ms shows 02:05. Nothing happens when the time
     * readout is off, or when this is a history screen and the value came from a live tick.
     */
    protected void updateTime(long activityTime, boolean fromHistory) {
        if (!showTime || (isHistory && !fromHistory)) {
            return;
        }
        // The hours field is not wrapped at 24, so 90,000,000 ms prints 25:00:00.
        if (activityTime >= 3600000) {
            String hms = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(activityTime),
                    TimeUnit.MILLISECONDS.toMinutes(activityTime) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(activityTime) % TimeUnit.MINUTES.toSeconds(1));
            if (timeTv != null)
                timeTv.setText(hms);
        } else {
            String ms = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(activityTime) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(activityTime) % TimeUnit.MINUTES.toSeconds(1));
            if (timeTv != null)
                timeTv.setText(ms);
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Empty hooks that onActivityResult and checkUnits call; subclasses override them to redraw
     * their values in the new units.
     */
    public void convertAllToMetricUnits() {

    }

    public void convertAllToImperialUnits() {

    }

    /**
     * Empty hooks run after returning from the settings screen; setChartNumberOfFragments runs on
     * every return, checkMainPager only on RESULT_OK.
     */
    protected void setChartNumberOfFragments() {

    }

    protected void checkMainPager() {

    }

    /**
     * UPDATES DISTANCE TEXTVIEW
     *
     * @param distanceInMeters
     */
    protected void updateDistance(float distanceInMeters, boolean fromHistory) {
        // Live values (fromHistory false) are applied only on non-history screens, and history
        // values are always applied. Nothing happens while distanceTv is null, that is, until the
        // distance readout has been set up.
        if (fromHistory || !isHistory) {
            if (distanceTv != null) {
                if (currentUnit == 0) {
                    // The value is truncated to one decimal, not rounded. For example, 1549 m
                    // becomes 1.549 km, which setScale(1, DOWN) cuts to 1.5, shown as "1.5 km" or
                    // "1,5 km" depending on the locale.
                    float distKm = distanceInMeters / 1000;
                    BigDecimal big = BigDecimal.valueOf(distKm);
                    big = big.setScale(1, RoundingMode.DOWN);
                    // String.format uses the default locale, so the decimal separator can be a
                    // comma. The searches below look for either character.
                    String distanceKm = String.format("%.1f", big);

                    SpannableStringBuilder builder = new SpannableStringBuilder();

                    builder.append(distanceKm + " " + getString(R.string.km));
                    StyleSpan boldSpan = new StyleSpan(Typeface.NORMAL);
                    StyleSpan normalSpan = new StyleSpan(Typeface.NORMAL);

                    // postDot marks where the integer part ends. With no separator at all, it
                    // falls back to the end of the number, so only the unit suffix is shrunk.
                    int postDot = distanceKm.indexOf(".");
                    if (postDot == -1) {
                        postDot = distanceKm.indexOf(","); // LOCALIZATION SEPARATOR: ","
                    }
                    if (postDot == -1) {
                        postDot = distanceKm.length();
                    }
                    builder.setSpan(boldSpan, 0, postDot, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(normalSpan, postDot, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Draws the decimal part and the unit at half size. For "1.5 km" with postDot
                    // 1, the text ".5 km" is rendered smaller than the "1".
                    RelativeSizeSpan smallerSpan = new RelativeSizeSpan(0.5f);
                    builder.setSpan(smallerSpan, postDot, builder.length(), 0);
                    distanceTv.setText(builder);
                } else {
                    // Same truncation in miles. For example, 1609 m is about 0.9998 mi, which is
                    // cut to 0.9 and shown as "0.9 mi".
                    double distanceMiles = distanceInMeters * METERS_TO_MILES;

                    BigDecimal big = BigDecimal.valueOf(distanceMiles);
                    big = big.setScale(1, RoundingMode.DOWN);
                    String distanceKm = String.format("%.1f", big);


                    SpannableStringBuilder builder = new SpannableStringBuilder();

                    builder.append(distanceKm + " " + getString(R.string.mi));
                    StyleSpan boldSpan = new StyleSpan(Typeface.NORMAL);
                    StyleSpan normalSpan = new StyleSpan(Typeface.NORMAL);

                    int postDot = distanceKm.indexOf(".");
                    if (postDot == -1) {
                        postDot = distanceKm.indexOf(","); // LOCALIZATION SEPARATOR: ","
                    }
                    if (postDot == -1) {
                        postDot = distanceKm.length();
                    }
                    builder.setSpan(boldSpan, 0, postDot, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(normalSpan, postDot, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    RelativeSizeSpan smallerSpan = new RelativeSizeSpan(0.5f);
                    builder.setSpan(smallerSpan, postDot, builder.length(), 0);
                    distanceTv.setText(builder);
                }
            }
        }
    }

    public void setBatterySave(boolean batterySave) {
        this.batterySave = batterySave;
    }

    /**
     * Dark theme for the toolbar: the background, the title, the time text and icon, the distance
     * text, the navigation button and the menu icons are all tinted white. It requires toolbar and
     * timeTv to be set, which initWidgets guarantees by finding them before it applies a theme.
     */
    protected void setBlackTheme() {
        toolbar.setBackgroundColor(getResources().getColor(R.color.ColorDarkThemeBarsBackground));
        toolbar.setTitleTextColor(Color.WHITE);
        timeTv.setTextColor(Color.WHITE);
        ((ImageView) findViewById(R.id.activity_time_img_view)).setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
        if (distanceTv != null)
            distanceTv.setTextColor(Color.WHITE);
        // getNavButtonView returns the toolbar's first ImageButton child, which is the navigation
        // icon when one has been set; it returns null when there is none.
        ImageButton toggleButton = getNavButtonView(toolbar);
        if (toggleButton != null) {
            toggleButton.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            toggleButton.invalidate();
        }

        // Errors while tinting menu icons are swallowed, so a menu that is not yet built leaves
        // its icons untinted instead of aborting the theme.
        try {
            for (int i = 0; i < toolbar.getMenu().size(); i++) {
                Drawable drawable = toolbar.getMenu().getItem(i).getIcon();
                if (drawable != null) {
                    // mutate() gives this icon its own drawable state, so the white filter does
                    // not spread to other users of the same drawable resource.
                    drawable.mutate();
                    drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Tints only the navigation button, leaving the rest of the toolbar as the current theme set
     * it. setWhiteToggleButton is the white counterpart.
     */
    protected void setBlackToggleButton() {
        ImageButton toggleButton = getNavButtonView(toolbar);
        if (toggleButton != null) {
            toggleButton.getDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
            toggleButton.invalidate();
        }

    }

    protected void setWhiteToggleButton() {
        ImageButton toggleButton = getNavButtonView(toolbar);
        if (toggleButton != null) {
            toggleButton.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            toggleButton.invalidate();
        }
    }

    /**
     * Same tinting as setBlackTheme, on the ColorToolbarDark background colour.
     */
    protected void setBlackOldTheme() {
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ColorToolbarDark));
        toolbar.setTitleTextColor(Color.WHITE);
        timeTv.setTextColor(Color.WHITE);
        ((ImageView) findViewById(R.id.activity_time_img_view)).setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
        if (distanceTv != null)
            distanceTv.setTextColor(Color.WHITE);
        ImageButton toggleButton = getNavButtonView(toolbar);
        if (toggleButton != null) {
            toggleButton.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            toggleButton.invalidate();
        }

        try {
            for (int i = 0; i < toolbar.getMenu().size(); i++) {
                Drawable drawable = toolbar.getMenu().getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Light theme for the toolbar: black text and icons on the light_theme_bars_color background,
     * with the same null checks and swallowed menu-icon errors as the dark variants.
     */
    protected void setLightTheme() {
        int greenDark = getResources().getColor(R.color.light_theme_bars_color);
        toolbar.setBackgroundColor(greenDark);
        toolbar.setTitleTextColor(Color.BLACK);
        timeTv.setTextColor(Color.BLACK);
        ((ImageView) findViewById(R.id.activity_time_img_view)).setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.MULTIPLY);
        if (distanceTv != null)
            distanceTv.setTextColor(Color.BLACK);
        ImageButton toggleButton = getNavButtonView(toolbar);
        if (toggleButton != null) {
            toggleButton.getDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
            toggleButton.invalidate();
        }

        try {
            for (int i = 0; i < toolbar.getMenu().size(); i++) {
                Drawable drawable = toolbar.getMenu().getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the banner and the side menu, for example after the purchase or ad-blocked state
     * has changed.
     */
    protected void updateLeftMenu() {
        initAdBanner();
        initSideMenu();
    }

    /**
     * Maps the shared activity type to its toolbar icon. A type other than hiking, running or
     * cycling leaves the current image unchanged.
     */
    protected void checkActivityType() {
        if (activityTypeImgView != null) {
            if (AltimeterData.getInstance().getActivityType() == Settings.ActivityType.HIKING) {
                activityTypeImgView.setImageResource(R.drawable.ic_activity_hiking);
            } else if (AltimeterData.getInstance().getActivityType() == Settings.ActivityType.RUNNING) {
                activityTypeImgView.setImageResource(R.drawable.ic_activity_running);
            } else if (AltimeterData.getInstance().getActivityType() == Settings.ActivityType.CYCLING) {
                activityTypeImgView.setImageResource(R.drawable.ic_activity_cycling);
            }
            Log.d("AltimeterHistory", "Should set activity type");
        }
    }

    /**
     * Turns the navigation icon into a back arrow with the given listener; it does nothing before
     * initWidgets has found the toolbar.
     */
    protected void showBackIndicator(View.OnClickListener clickListener) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            toolbar.setNavigationOnClickListener(clickListener);
        }
    }

    /**
     * Attaches a drawer toggle to the base side-menu drawer and the toolbar, which turns the
     * navigation icon into the menu indicator. initWidgets does the same when the left menu is
     * shown and no back indicator was requested.
     */
    protected void showMenuIndicator() {
        ActionBarDrawerToggle activityMenutoggle = new ActionBarDrawerToggle(this, getSideMenuDrawer(), toolbar, R.string.open_drawer, R.string.close_drawer);
        getSideMenuDrawer().addDrawerListener(activityMenutoggle);
        activityMenutoggle.syncState();
    }

    /**
     * Saves the current brightness, cancels any pending dim and schedules a single dim to 0.05
     * after SCREEN_DIM_TIME. Because the old timer is always cancelled first, the null check below
     * always passes.
     */
    public void initScreenDimTimer() {
        getScreenBrightness();
        cancelScreenDimTimer();
        if (screenDimTimer == null) {
            screenDimTimer = new Timer();
            // The task runs on the Timer's own thread. dimScreen posts the window change to the UI
            // thread, and the paused check skips dimming after onPause.
            screenDimTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!paused) {
                        dimScreen(0.05f);
                    }
                }
            }, SCREEN_DIM_TIME);
        }
    }

    public void cancelScreenDimTimer() {
        if (screenDimTimer != null) {
            screenDimTimer.cancel();
            screenDimTimer = null;
        }
    }

    /**
     * Sets the window's brightness override, where 0.05 means 5% and -1 means follow the system.
     * The change runs through runOnUiThread because it can be called from the timer thread.
     */
    public void dimScreen(final float brightness) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = brightness;
                getWindow().setAttributes(lp);
            }
        });
    }

    private void returnToNormalBrightness() {
        dimScreen(originalBrightness);
    }

    private void getScreenBrightness() {
        originalBrightness = getWindow().getAttributes().screenBrightness;
    }

    /**
     * Replaces whatever sits in activity_layout_container with the subclass layout, runs the
     * initLayout hook, hides the splash and sets up the banner. The splash path also starts the
     * dots animation and stops it once the content is in place.
     */
    private void initLayout(final int layoutResIdToInflate, boolean runInBackground) {
        if (runInBackground) {
            animateSplashDots();
            // The thread immediately posts back to the UI thread, so inflation still happens on
            // the UI thread, queued after the current focus callback has returned.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup activityContainerLayout = (ViewGroup) findViewById(R.id.activity_layout_container);
                            activityContainerLayout.removeAllViewsInLayout();
                            getLayoutInflater().inflate(layoutResIdToInflate, activityContainerLayout, true);
                            initLayout();
                            // Cancels the dots timer before hiding the splash, so no further text
                            // updates are posted for a hidden view.
                            if (splashScreenContainer != null) {
                                if (splashDotsTimer != null)
                                    splashDotsTimer.cancel();
                                splashScreenContainer.setVisibility(View.GONE);
                            }
                            try {
                                // On the splash path, initAdBanner is called regardless of
                                // adBannerPresent. On the direct path below, it is called only
                                // when that flag is set.
                                initAdBanner();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }).start();
        } else {
            ViewGroup activityContainerLayout = (ViewGroup) findViewById(R.id.activity_layout_container);
            activityContainerLayout.removeAllViewsInLayout();
            getLayoutInflater().inflate(layoutResIdToInflate, activityContainerLayout, true);
            initLayout();
            if (splashScreenContainer != null)
                splashScreenContainer.setVisibility(View.GONE);
            if (adBannerPresent) {
                try {
                    initAdBanner();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Cycles three colours over the dots every 200 ms. Each prebuilt Spannable shifts the colours
     * one place along the dots at positions 0, 3 and 6.
     */
    private void animateSplashDots() {
        splashDotsCounter = 0;
        final TextView splashDotsTv = (TextView) findViewById(R.id.splash_dots_tv);

        int color1 = getResources().getColor(R.color.SplashDotsColor);
        int color2 = getResources().getColor(R.color.SplashDots1Color);
        int color3 = getResources().getColor(R.color.SplashDots2Color);

        final String dotsString = getString(R.string.splash_dots);

        // The spans cover the characters at indices 0, 3 and 6 of splash_dots. A string shorter
        // than 7 characters makes setSpan throw.
        final Spannable word1 = new SpannableString(dotsString);
        word1.setSpan(new ForegroundColorSpan(color1), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        word1.setSpan(new ForegroundColorSpan(color2), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        word1.setSpan(new ForegroundColorSpan(color3), 6, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        splashDotsTv.setText(word1);

        final Spannable word2 = new SpannableString(dotsString);
        word2.setSpan(new ForegroundColorSpan(color3), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        word2.setSpan(new ForegroundColorSpan(color1), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        word2.setSpan(new ForegroundColorSpan(color2), 6, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        final Spannable word3 = new SpannableString(dotsString);
        word3.setSpan(new ForegroundColorSpan(color2), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        word3.setSpan(new ForegroundColorSpan(color3), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        word3.setSpan(new ForegroundColorSpan(color1), 6, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The first tick fires after 200 ms and then every 200 ms, so a full colour cycle through
        // word2, word3 and word1 takes 600 ms. The timer is cancelled in initLayout once the
        // content has been inflated.
        splashDotsTimer = new Timer();
        splashDotsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        splashDotsCounter++;
                        if (splashDotsCounter == 1) {
                            splashDotsTv.setText(word2);
                        } else if (splashDotsCounter == 2) {
                            splashDotsTv.setText(word3);
                        } else if (splashDotsCounter == 3) {
                            splashDotsTv.setText(word1);
                            splashDotsCounter = 0;
                        }
                    }
                });
            }
        }, 200, 200);
    }

    private void showActivityPickerDialog() {
        // Ignore repeated taps within 1.5 s
        long currentTime = System.currentTimeMillis();
        // Compares against the last accepted tap. For example, taps at 10,000 and 11,000 ms open
        // the picker only once, and a third tap at 11,600 ms opens it again.
        if (currentTime - lastActivityTypeDialogShow > 1500) {
            lastActivityTypeDialogShow = currentTime;
            activityTypePickerDialog = new ActivityTypePickerDialog();
            activityTypePickerDialog.show(getSupportFragmentManager(), "ActivityTypePickerDialog");
            // Callbacks are attached right after show(). A type change refreshes the toolbar icon
            // through checkActivityType, and dismissal clears the field.
            activityTypePickerDialog.setCallbacks(new ActivityTypeDialogCallbacks() {
                @Override
                public void onActivityTypeChanged() {
                    checkActivityType();
                }

                @Override
                public void onActivityTypeDialogDismissed() {
                    activityTypePickerDialog = null;
                }
            });
        }
    }

    /**
     * Offers every MIME type through the system chooser. Whether the picked file is GPX is decided
     * afterwards in importFromGpx by looking for ".gpx" in its path.
     */
    private void showImportFromGpxFile() {
        Intent glIntent = new Intent(Intent.ACTION_GET_CONTENT);
        glIntent.addCategory(Intent.CATEGORY_OPENABLE);
        glIntent.setType("*/*");
        Intent intent2 = Intent.createChooser(glIntent, "Choose a file");
        startActivityForResult(intent2, REQUEST_CHOOSE_GPX_FILE_TO_IMPORT);
    }

    /**
     * Resolves the picked URI to a file path, parses it with GPXExporter and opens
     * HistoryMapActivity for the first parsed model that has route points. A model with an empty
     * route list opens nothing.
     */
    private void importFromGpx(Uri uri) throws Exception {

        String path = FileUtils.getPath(this, uri);
        LogUtils.log("GPX Path: " + path);
        // A path without ".gpx" anywhere in it only shows the wrong_file_type toast.
        if (!path.contains(".gpx")) {
            Toast.makeText(this, getString(R.string.wrong_file_type), Toast.LENGTH_SHORT).show();
        } else {
            // The route name is the file name without its extension; for example,
            // "/storage/Download/trail.gpx" gives "trail".
            String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".gpx"));
            ArrayList<GpxImportModel> fileModels = GPXExporter.importFromGpx(new File(path));

            // Only the first imported model is shown
            Iterator<GpxImportModel> iterator = fileModels.iterator();
            if (iterator.hasNext()) {
                GpxImportModel fileModel = iterator.next();
                ArrayList<MapRouteDbModel> routes = fileModel.getMapRouteDbModels();
                if (!routes.isEmpty()) {
                    Bundle bundle = new Bundle();
                    // A duration is stored only when both the first and last points have nonzero
                    // timestamps. It is the absolute difference, so a file with points in reverse
                    // time order still gets a positive value.
                    if (routes.get(0).getTimestamp() != 0 && routes.get(routes.size() - 1).getTimestamp() != 0) {
                        long startTime = routes.get(0).getTimestamp();
                        long endTime = routes.get(routes.size() - 1).getTimestamp();
                        long routeDuration;
                        if (startTime > endTime)
                            routeDuration = startTime - endTime;
                        else routeDuration = endTime - startTime;
                        bundle.putLong("duration", routeDuration);
                    }
                    // The route list travels through HistoryMapActivity's static DataHolder, not
                    // through the intent. The bundle carries only the import flag, the name and
                    // the optional duration.
                    HistoryMapActivity.DataHolder.setMapRouteDbModels(routes);
                    bundle.putBoolean("imported_gpx", true);
                    bundle.putString("name", name);

                    Intent mapIntent = new Intent(this, HistoryMapActivity.class);
                    mapIntent.putExtra("routes_bundle", bundle);
                    startActivity(mapIntent);
                    LogUtils.log("Should show map activity: " + routes.size());
                }

            }

        }
    }

    @Override
    protected void premiumVersionPromoBought() {
        premiumVersionBought();
    }

    /**
     * The rebuild runs only if the full version was not owned when initWidgets read isPremium.
     * That field is not updated here, so a second call repeats the rebuild.
     */
    @Override
    protected void premiumVersionBought() {
        super.premiumVersionBought();
        if (!isPremium) {
            try {
                initSideMenu();
                initAdBanner();
                if (showDistance) {
                    try {
                        findViewById(R.id.distance_container).setVisibility(View.VISIBLE);
                        distanceTv = (TextView) findViewById(R.id.activity_distance_tv);
                        getSupportActionBar().setDisplayShowTitleEnabled(false);
                        Typeface typeface = Typeface.createFromAsset(getAssets(), "RobotoCondensed_Regular.ttf");
                        distanceTv.setTypeface(typeface);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Enables the home-screen widget provider for the full version and disables it
            // otherwise. DONT_KILL_APP keeps the app process alive through the component change.
            if (Settings.isFullVersion(this)) {
                PackageManager packageManager = getPackageManager();
                packageManager.setComponentEnabledSetting(new ComponentName(this, AltimeterWidgetProvider.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            } else {
                PackageManager packageManager = getPackageManager();
                packageManager.setComponentEnabledSetting(new ComponentName(this, AltimeterWidgetProvider.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }
    }

    @Override
    protected ApplibSideMenuHeader onCreateSideMenuHeader() {
        return new ApplibSideMenuHeader.Builder(
                this,
                R.drawable.logo,
                R.string.header_title,
                (int) getResources().getDimension(R.dimen.menu_header_title_text_size)
        )
                .build();
    }

    /**
     * Rebuilds the menu so that the rate-us conditions checked in onCreateSideMenuList are
     * evaluated again after the user has answered.
     */
    @Override
    protected void onRateUsClicked() {
        super.onRateUsClicked();
        initSideMenu();
    }

    /**
     * Builds on the base list and adds items by numeric id. onSideMenuItemClicked dispatches on
     * the same ids. SparseArray keeps its keys sorted, so index order follows the ids, not the
     * order of the put calls.
     */
    @Override
    protected SparseArray<ApplibSideMenuItem> onCreateSideMenuList() {
        SparseArray<ApplibSideMenuItem> list = super.onCreateSideMenuList();

        // A rate-us item with id 988 is appended only when the premium version is bought and the
        // rate-us prompt is enabled and still unanswered. append is used here because the list may
        // already hold higher keys, and SparseArray then inserts it in key order.
        if (com.rennenia.applib.logic.Settings.isPremiumVersionBought(this)
                && isRateUsAlertEnabled()
                && com.rennenia.applib.logic.Settings.isRateUsUnanswered(this)) {
            list.append(988, ApplibSideMenuItem.Builder.createRateUsItem(this).build());
        }

        // Full version: history, map, altimeter, photo, share, profile and help. There is no
        // full-version shop item (989) in this branch.
        if (Settings.isFullVersion(getApplicationContext())) { // FULL VERSION
            ApplibSideMenuItem.Builder itemBuilder = new ApplibSideMenuItem.Builder(this, R.drawable.ic_history, R.string.history);
            itemBuilder.setHasSeparatorBelow(true);
            list.put(992, itemBuilder.build());

            itemBuilder = new ApplibSideMenuItem.Builder(this, R.drawable.ic_map, R.string.map);
            itemBuilder.setHasSeparatorBelow(false);
            list.put(991, itemBuilder.build());

            itemBuilder = new ApplibSideMenuItem.Builder(this, R.drawable.ic_alt, R.string.app_name);
            itemBuilder.setHasSeparatorBelow(false);
            list.put(990, itemBuilder.build());

            itemBuilder = new ApplibSideMenuItem.Builder(this, R.drawable.ic_camera_menu, R.string.take_photo);
            itemBuilder.setHasSeparatorBelow(false);
            list.put(993, itemBuilder.build());

            itemBuilder = new ApplibSideMenuItem.Builder(this, R.drawable.ic_share_menu, R.string.share_data);
            itemBuilder.setHasSeparatorBelow(true);
            list.put(994, itemBuilder.build());

            itemBuilder = new ApplibSideMenuItem.Builder(this, R.drawable.ic_profile, R.string.my_profile);
            itemBuilder.setHasSeparatorBelow(false);
            list.put(998, itemBuilder.build());
            itemBuilder = new ApplibSideMenuItem.Builder(this, R.drawable.ic_help, R.string.help);
            itemBuilder.setHasSeparatorBelow(true);
            list.put(1001, itemBuilder.build());
        } else if (com.rennenia.applib.logic.Settings.isAdBlocked(getApplicationContext()))  {  // PREMIUM VERSION
            ApplibSideMenuItem.Builder itemBuilder;
            itemBuilder = new ApplibSideMenuItem.Builder(this, R.drawable.ic_full_version, R.string.full_version);
            itemBuilder.setHasSeparatorBelow(true);
            list.put(989, itemBuilder.build());
            itemBuilder = new ApplibSideMenuItem.Builder(this, R.drawable.ic_alt, R.string.tab_alt);
            itemBuilder.setHasSeparatorBelow(false);
            list.put(990,itemBuilder.build());
            itemBuilder = new ApplibSideMenuItem.Builder(this, R.drawable.ic_map, R.string.map);
            itemBuilder.setHasSeparatorBelow(false);
            list.put(991,itemBuilder.build());
            itemBuilder = new ApplibSideMenuItem.Builder(this, R.drawable.ic_history, R.string.history);
            itemBuilder.setHasSeparatorBelow(true);
            list.put(992,itemBuilder.build());
            itemBuilder = new ApplibSideMenuItem.Builder(this, R.drawable.ic_camera_menu, R.string.take_photo);
            itemBuilder.setHasSeparatorBelow(false);
            list.put(993, itemBuilder.build());
            itemBuilder = new ApplibSideMenuItem.Builder(this, R.drawable.ic_share_menu, R.string.share_data);
            itemBuilder.setHasSeparatorBelow(true);
            list.put(994,itemBuilder.build());
            itemBuilder = new ApplibSideMenuItem.Builder(this, R.drawable.ic_profile, R.string.my_profile);
            itemBuilder.setHasSeparatorBelow(false);
            list.put(998,itemBuilder.build());

            itemBuilder = new ApplibSideMenuItem.Builder(this, R.drawable.ic_help, R.string.help);
            itemBuilder.setHasSeparatorBelow(true);
            list.put(1001,itemBuilder.build());

            // Adds the rate-us item 1500 only when the prompt is enabled, unanswered and the
            // dialog was already shown once. It also sets a separator under item 1400, which must
            // already exist in the list returned by super.
            if (isRateUsAlertEnabled()
                    && com.rennenia.applib.logic.Settings.isRateUsUnanswered(this)
                    && com.rennenia.applib.logic.Settings.getPrefs(this).getBoolean("DIALOG_WAS_SHOWN", false)) {
                list.get(1400).setItemHasSeparatorBelow(true);
                list.put(1500, ApplibSideMenuItem.Builder.createRateUsItem(this).setHasSeparatorBelow(false).build());
            }
        }
        else { // BASIC VERSION
            // Basic version: the same set of items and the same rate-us rule as the ad-blocked
            // branch.
            ApplibSideMenuItem.Builder itemBuilder;

            itemBuilder = new ApplibSideMenuItem.Builder(this, R.drawable.ic_full_version, R.string.full_version);
            itemBuilder.setHasSeparatorBelow(true);
            list.put(989, itemBuilder.build());

            itemBuilder = new ApplibSideMenuItem.Builder(this, R.drawable.ic_alt, R.string.tab_alt);
            itemBuilder.setHasSeparatorBelow(false);
            list.put(990,itemBuilder.build());

            itemBuilder = new ApplibSideMenuItem.Builder(this, R.drawable.ic_map, R.string.map);
            itemBuilder.setHasSeparatorBelow(false);
            list.put(991,itemBuilder.build());

            itemBuilder = new ApplibSideMenuItem.Builder(this, R.drawable.ic_history, R.string.history);
            itemBuilder.setHasSeparatorBelow(true);
            list.put(992,itemBuilder.build());

            itemBuilder = new ApplibSideMenuItem.Builder(this, R.drawable.ic_camera_menu, R.string.take_photo);
            itemBuilder.setHasSeparatorBelow(false);
            list.put(993, itemBuilder.build());

            itemBuilder = new ApplibSideMenuItem.Builder(this, R.drawable.ic_share_menu, R.string.share_data);
            itemBuilder.setHasSeparatorBelow(true);
            list.put(994,itemBuilder.build());

            itemBuilder = new ApplibSideMenuItem.Builder(this, R.drawable.ic_profile, R.string.my_profile);
            itemBuilder.setHasSeparatorBelow(false);
            list.put(998,itemBuilder.build());

            itemBuilder = new ApplibSideMenuItem.Builder(this, R.drawable.ic_help, R.string.help);
            itemBuilder.setHasSeparatorBelow(true);
            list.put(1001,itemBuilder.build());

            if (isRateUsAlertEnabled()
                    && com.rennenia.applib.logic.Settings.isRateUsUnanswered(this)
                    && com.rennenia.applib.logic.Settings.getPrefs(this).getBoolean("DIALOG_WAS_SHOWN", false)) {
                list.get(1400).setItemHasSeparatorBelow(true);
                list.put(1500, ApplibSideMenuItem.Builder.createRateUsItem(this).setHasSeparatorBelow(false).build());
            }
        }
        // Removes the base list's item with id 1100, if it is present, in every version.
        list.delete(1100);
        return list;
    }

    /**
     * Dispatches menu ids to their screens and actions. Ids 1000 (settings), 1002 (GPX import) and
     * 1400 (about) are handled here but not added by onCreateSideMenuList in this class.
     */
    @Override
    protected void onSideMenuItemClicked(int id) {
        super.onSideMenuItemClicked(id);
        switch (id) {
            case 988:
            case 1500:
                rateUs();
                break;
            case 989:
                // Started for result, so a purchase in the shop screen comes back through the
                // FULL_VERSION_REQUEST branch of onActivityResult.
                startActivityForResult(new Intent(getApplicationContext(), FullVersionShopActivity.class), FULL_VERSION_REQUEST);
                break;
            case 990: //Alt
                onAltItemSelected();
                break;
            case 991: //Map
                onMapItemSelected();
                break;
            case 992: //History
                onHistoryItemSelected();
                break;
            case 993:
                cameraAction();
                break;
            case 994:
                // Passing null shares text only. The photo variant is reached through the
                // share-photo dialog.
                shareAltitude(null);
                break;
            case 998:
                startActivity(new Intent(getApplicationContext(), MyProfileActivity.class));
                break;
            case 1000:
                long currentTime = System.currentTimeMillis();
                // Ignores a second settings click within 1000 ms, so only one SettingsActivity is
                // started and one PREFERENCES_REQUEST is pending.
                if (currentTime - lastSettingsClickTime > 1000) {
                    lastSettingsClickTime = currentTime;
                    Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                    startActivityForResult(settingsIntent, PREFERENCES_REQUEST);
                }
                break;
            case 1001:
                startActivity(new Intent(getApplicationContext(), HelpActivity.class));
                break;
            case 1002:
                showImportFromGpxFile();
                break;
            case 1400:
                showAboutUsDialog();
                break;
        }
    }

    protected void hideTimeLayout() {
        try {
            findViewById(R.id.time_container).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hooks for the History, Map and Alt menu items. Subclasses override them to navigate.
     */
    protected void onHistoryItemSelected() {

    }

    protected void onMapItemSelected() {

    }

    protected void onAltItemSelected() {

    }

    /**
     * Sets up the toolbar, the navigation icon, the activity type icon, the distance and time
     * readouts, the title and the theme, in that order. It also reads the unit, battery-save,
     * ad-blocked and full-version state that the rest of the class uses.
     */
    private void initWidgets(String activityTitle, boolean showBackIndicator, boolean applyTheme, boolean showSplashScreen, boolean showDistance, boolean showTitle) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Takes the unit system from the "units" preference (0 means metric). checkUnits later
        // compares against this value to notice a change.
        currentUnit = prefs.getInt("units", 0);
        wasAdBlocked = com.rennenia.applib.logic.Settings.isAdBlocked(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A back arrow takes precedence: the drawer toggle is added only when no back indicator
        // was requested and the left menu is shown.
        if (showBackIndicator) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            if (showLeftMenu) {
                ActionBarDrawerToggle activityMenutoggle = new ActionBarDrawerToggle(this, getSideMenuDrawer(), toolbar, R.string.open_drawer, R.string.close_drawer);
                getSideMenuDrawer().addDrawerListener(activityMenutoggle);
                activityMenutoggle.syncState();
            }
        }
        activityTypeImgView = (ImageView) findViewById(R.id.activity_distance_img_view);
        if (AltimeterData.getInstance().getActivityType() == Settings.ActivityType.HIKING) {
            activityTypeImgView.setImageResource(R.drawable.ic_activity_hiking);
        } else if (AltimeterData.getInstance().getActivityType() == Settings.ActivityType.RUNNING) {
            activityTypeImgView.setImageResource(R.drawable.ic_activity_running);
        } else if (AltimeterData.getInstance().getActivityType() == Settings.ActivityType.CYCLING) {
            activityTypeImgView.setImageResource(R.drawable.ic_activity_cycling);
        }
        // The click listener is attached even when the container is hidden below. It only matters
        // once the container becomes visible, for example after a purchase.
        findViewById(R.id.distance_container).setOnClickListener(this);
        if (showDistance) {
            findViewById(R.id.distance_container).setVisibility(View.VISIBLE);
            distanceTv = (TextView) findViewById(R.id.activity_distance_tv);
            Typeface typeface = Typeface.createFromAsset(getAssets(), "RobotoCondensed_Regular.ttf");
            distanceTv.setTypeface(typeface);
            // When the distance readout is shown, the title appears only if showTitle is set.
            // Without the readout, the title is always shown.
            if (showTitle) {
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setTitle(activityTitle);
            } else {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        } else {
            findViewById(R.id.distance_container).setVisibility(View.GONE);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(activityTitle);
        }
        // timeTv has to be assigned before the theme switch, because each theme method writes its
        // text colour directly.
        timeTv = (TextView) findViewById(R.id.activity_time_tv);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "RobotoCondensed_Regular.ttf");
        timeTv.setTypeface(typeface);
        if (!showTime) {
            findViewById(R.id.time_container).setVisibility(View.GONE);
        }
        // Theme values other than the three handled cases fall through without any tinting,
        // leaving the layout's default colours.
        if (applyTheme) {
            switch (Settings.getTheme(this)) {
                case BLACK:
                    setBlackTheme();
                    break;
                case LIGHT:
                    setLightTheme();
                    break;
                case BLACK_OLD:
                    setBlackOldTheme();
            }
        } else {
            // Without theming, only the toolbar background is set to black, and the text and icon
            // colours are left as they are.
            toolbar.setBackgroundColor(Color.BLACK);
        }
        batterySave = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("battery_save", false);
        // Full-version state captured once. premiumVersionBought compares against it to decide
        // whether to rebuild.
        isPremium = Settings.isFullVersion(this);
    }

    /**
     * Requires a usable altitude and the storage permission. It creates an empty JPEG in the app's
     * own pictures folder, records its path in preferences and starts the camera app to write into
     * it. The result continues in the TAKE_PHOTO branch of onActivityResult.
     */
    private void cameraAction() {
        // If the displayed average altitude equals any of these three values, NoAltitudeDialog is
        // shown instead of taking a photo.
        if (AltitudesManager.getInstance().getDisplayedAverageAltitude() != -9997.0f
                && AltitudesManager.getInstance().getDisplayedAverageAltitude() != -9998.0f
                && AltitudesManager.getInstance().getDisplayedAverageAltitude() != -9999.0f) {
                // If the permission is missing, it is requested first. A grant brings the user
                // back here through onRequestPermissionsResult, while a denial ends the flow
                // silently.
                if (!(hasStoragePermission())) {
                    requestWriteStoragePermission(PERMISSION_REQUEST_EXTERNAL_STORAGE_FOR_PHOTO);
                } else {
                    try {
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Ensure that there's a camera activity to handle the intent
                        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                            // Create the File where the photo should go
                            File photoFile = null;
                            try {
                                photoFile = createImageFile(getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (photoFile == null) {
                                Toast.makeText(this, getString(R.string.cannot_create_photo_folder), Toast.LENGTH_LONG).show();
                            } else {
                                Uri photoURI;
                                // From Android N on, the camera receives a content URI from the
                                // FileProvider authority. Earlier versions receive a plain file
                                // URI.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    photoURI = FileProvider.getUriForFile(this, "com.rennenia.altimeter.imageprovider", photoFile);
                                } else {
                                    photoURI = Uri.fromFile(photoFile);
                                }
                                // commit() writes synchronously, so the path is stored before the
                                // camera activity starts.
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                                SharedPreferences.Editor ed = prefs.edit();
                                ed.putString("photo_uri", photoFile.getAbsolutePath());
                                ed.commit();
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                // The flags let the camera app read and write the target URI;
                                // without them, a FileProvider URI would be inaccessible to it.
                                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                startActivityForResult(takePictureIntent, TAKE_PHOTO_REQUEST_CODE);
                            }
                        } else {
                            // The same cannot_create_photo_folder message is used when no camera
                            // app can handle the intent and when any step throws.
                            Toast.makeText(this, getString(R.string.cannot_create_photo_folder), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, getString(R.string.cannot_create_photo_folder), Toast.LENGTH_LONG).show();
                    }
                }
        } else {
            NoAltitudeDialog dialog = new NoAltitudeDialog();
            dialog.show(getSupportFragmentManager(), "NoAltitudeDialog");
        }
    }

    /**
     * Creates an empty uniquely named JPEG inside an app_name subfolder of dir. It returns null
     * only when the folder is missing and cannot be created. File.createTempFile adds a generated
     * number between the prefix and ".jpg", so two calls in the same millisecond still produce
     * different files.
     */
    private File createImageFile(File dir) throws IOException {
        // Create an image file name
        String timeStamp = System.currentTimeMillis() + "";
        String imageFileName = getString(R.string.app_name) + "_img_" + timeStamp;
        File folder = new File(dir, getString(R.string.app_name));

        if (!(folder.exists()) && !folder.mkdirs()) {
            return null;
        } else
            return File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    folder      /* directory */
            );
    }

    private Uri getOutputMediaFileUri() {
        return Uri.fromFile(getOutputMediaFile());
    }

    private File getOutputMediaFile() {


        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        File mediaFile;
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null;
        } else {
            // Create a media file name
            String timeStamp = System.currentTimeMillis() + "";

            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + getString(R.string.app_name) + "_img_" + timeStamp + ".jpg");
        }

        return mediaFile;
    }

    /**
     * Flips between 0 and 1 when the stored preference differs from the shown unit. For example,
     * with currentUnit 0 and the preference set to 1, the unit becomes 1 and
     * convertAllToImperialUnits runs.
     */
    private void checkUnits() {
        if (currentUnit != PreferenceManager.getDefaultSharedPreferences(this).getInt("units", 0)) {
            //Units changed.
            if (currentUnit == 0) {
                currentUnit = 1;
                convertAllToImperialUnits();
            } else {
                currentUnit = 0;
                convertAllToMetricUnits();
            }
        }
    }

    /**
     * Scans the toolbar's direct children in order and returns the first ImageButton, or null when
     * there is no toolbar or no such child.
     */
    private ImageButton getNavButtonView(Toolbar toolbar) {
        if (toolbar != null) {
            for (int i = 0; i < toolbar.getChildCount(); ++i) {
                if (toolbar.getChildAt(i) instanceof ImageButton) {
                    return (ImageButton) toolbar.getChildAt(i);
                }
            }
        }
        return null;
    }

    /**
     * Shows the about dialog with a version line and a link text. Tapping the email text opens an
     * email composer.
     */
    private void showAboutUsDialog() {
        View dialog = LayoutInflater.from(this).inflate(R.layout.dialog_about_us, getSideMenuDrawer(), false);
        String version = getString(R.string.version_about);
        try {
            // The version reads as versionName, a dot and the shared library's applib_version
            // integer. If the lookup fails, the version_about string is kept.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "." + getResources().getInteger(R.integer.applib_version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView versionTv = (TextView) dialog.findViewById(R.id.about_version);
        versionTv.setText(version);

        TextView wwwExa = (TextView) dialog.findViewById(R.id.about_www_exa);
        wwwExa.setMovementMethod(LinkMovementMethod.getInstance());

        // The message/rfc822 type restricts the chooser to email apps. The recipient is fixed in
        // the intent.
        TextView emailExa = (TextView) dialog.findViewById(R.id.about_email_exa);
        emailExa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String versionName = getString(R.string.version_about);
                try {
                    versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                // The body starts with blank lines and a divider, followed by the app name and
                // version, the Android release and the device model.
                String body = "\n\n--------------------------------------------------\n" +
                        "APP: " + getString(R.string.app_name) + " v." + versionName +
                "\nVersion: " + Build.VERSION.RELEASE +
                "\nModel: " + Build.MODEL;
                i.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(i, ""));
            }
        });
        new AlertDialog.Builder(this, R.style.AboutAlertDialogTheme)
                .setView(dialog)
                .setNegativeButton(R.string.close, null)
                .create()
                .show();

    }

    /**
     * Takes the camera file, draws the altitude, coordinates and address on it, saves the result
     * as a new JPEG in the public Pictures/app_name folder and offers to share it. A blocking
     * progress dialog is shown while the work runs.
     */
    private class SavePhotoAsyncTask extends AsyncTask<Uri, Uri, Uri>{

        /**
         * Separate from the activity's progressDialog field, which it shadows, so showLoader and
         * hideLoader never touch this dialog.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AltimeterBaseActivity.this);
            progressDialog.setMessage(getString(R.string.saving_photo));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Uri doInBackground(Uri... params) {
            try {
                // Altitude and coordinates are read from the shared singletons at save time, not
                // at the time the photo was taken.
                final String altitude = new UnitsFormatter(getApplicationContext()).getFormattedAltitude(AltitudesManager.getInstance().getDisplayedAverageAltitude()).toString();
                final double[] coordinates = AltimeterData.getInstance().getDisplayedCoordinates();
                String[] formattedCoordinates;
                // Missing or unformattable coordinates become two empty strings, and the photo is
                // still stamped with the altitude and address.
                try {
                    formattedCoordinates = UnitsFormatter.getFormattedLocationInDegree(coordinates[0], coordinates[1]);
                } catch (Exception e) {
                    formattedCoordinates = new String[] {"", ""};
                }
                Bitmap bitmap = BitmapUtils.drawAltitudeOnPhoto(AltimeterBaseActivity.this, params[0], altitude,
                        formattedCoordinates[0], formattedCoordinates[1], AltimeterData.getInstance().getDisplayedAddress());

                // The stamped copy goes into the public Pictures directory, while the camera's own
                // file stays in the app-specific folder that cameraAction created.
                File photoFile = createImageFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
                if (photoFile != null) {
                    Uri fileUri = Uri.fromFile(photoFile);
                    BitmapUtils.saveImage(AltimeterBaseActivity.this, bitmap, fileUri);
                    // Registers the new file with the media scanner and MediaStore. GalleryUpdater
                    // is posted to the UI thread, so the insert runs there.
                    runOnUiThread(new GalleryUpdater(AltimeterBaseActivity.this, photoFile.getParent(), photoFile.getAbsolutePath()));
                    return fileUri;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * A null result means any step failed and shows the error toast. Otherwise the file is
         * scanned from KitKat on and the share dialog opens. In both cases the progress dialog is
         * dismissed 300 ms later from a helper thread.
         */
        @Override
        protected void onPostExecute(final Uri uri) {
            super.onPostExecute(uri);

            // Set before the branch on every completion, so the next onPause clears it. A
            // broadcast is actually sent there only below API 19.
            shouldSendImageBroadcast = true;
            if (uri != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                } else {
                    shouldSendImageBroadcast = true;
                }
                showSharePhotoDialog(uri);
            } else {
                Toast.makeText(AltimeterBaseActivity.this, getString(R.string.cannot_create_photo_folder), Toast.LENGTH_LONG).show();
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }).start();

        }
    }


    /**
     * Shows a preview of the saved photo with Yes and No buttons and returns the dialog, or null
     * if building it throws. Yes shares the photo, and No only closes the dialog.
     */
    private Dialog showSharePhotoDialog(final Uri photoUri) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            View view = getLayoutInflater().inflate(R.layout.dialog_share_photo, null);
            ImageView previewImg = (ImageView) view.findViewById(R.id.share_img_preview);

            Bitmap bitmap = null;
            // A failed thumbnail load is printed and the dialog still opens without a preview
            // image.
            try {
                GetImageThumbnail getImageThumpnail = new GetImageThumbnail();
                bitmap = getImageThumpnail.getThumbnail(photoUri, this);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                previewImg.setImageBitmap(bitmap);
            }
            builder.setView(view)
                    .setPositiveButton(getString(R.string.yes), null)
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();

                        }
                    });
            sharePhotoDialog = builder.create();

            // The Yes listener is replaced after the dialog is shown, so tapping Yes no longer
            // auto-dismisses it. The dialog stays open behind the share chooser until onPause
            // dismisses it 1 s later.
            sharePhotoDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    Button b = sharePhotoDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareAltitude(photoUri);
                        }
                    });
                    sharePhotoDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                            .setTextColor(getResources().getColor(R.color.ColorAccent));
                    sharePhotoDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                            .setTextColor(getResources().getColor(R.color.ColorAccent));
                }
            });
            // The dialog cannot be cancelled with back or an outside tap, so it closes only
            // through No or onPause.
            sharePhotoDialog.setCancelable(false);
            sharePhotoDialog.setCanceledOnTouchOutside(false);
            sharePhotoDialog.show();

            return sharePhotoDialog;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a share message with the formatted altitude, plus coordinates when both parts are
     * usable, and opens the system share chooser. The altitude rule is the same as in
     * cameraAction.
     */
    public void shareAltitude(Uri photoUri) {
        if (AltitudesManager.getInstance().getDisplayedAverageAltitude() != -9997.0f
                && AltitudesManager.getInstance().getDisplayedAverageAltitude() != -9998.0f
                && AltitudesManager.getInstance().getDisplayedAverageAltitude() != -9999.0f) {

            // The loader stays up until onPause hides it about 1 s after the chooser covers this
            // activity.
            showLoader();
            String altitudeStr = new UnitsFormatter(this).getFormattedAltitude(AltitudesManager.getInstance().getDisplayedAverageAltitude()).toString();
            double[] coordinates = AltimeterData.getInstance().getDisplayedCoordinates();
            String[] formattedCoordinates;
            try {
                formattedCoordinates = UnitsFormatter.getFormattedLocationInDegree(coordinates[0], coordinates[1]);
            } catch (Exception e) {
                formattedCoordinates = new String[] {"", ""};
            }

            String shareMessage;
            // If either coordinate part is empty or a single "-", the message omits coordinates.
            // Otherwise it reads share_photo_message_1, the altitude, the two parts in parentheses
            // separated by a comma, then share_photo_message_2.
            if (formattedCoordinates[0].isEmpty()
                    || formattedCoordinates[0].equalsIgnoreCase("-")
                    || formattedCoordinates[1].isEmpty()
                    || formattedCoordinates[1].equalsIgnoreCase("-")) {
                shareMessage = getString(R.string.share_photo_message_1) + " " + altitudeStr + getString(R.string.share_photo_message_2);
            } else {
                shareMessage = getString(R.string.share_photo_message_1) + " " + altitudeStr + " (" + formattedCoordinates[0] + ", " + formattedCoordinates[1] + ")" + getString(R.string.share_photo_message_2);
            }
            // Appends the closing text, formatted with the two store link strings.
            shareMessage += getString(R.string.share_message_end, getString(R.string.applib_google_play_link), getString(R.string.applib_appstore_link));

            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            if (photoUri != null) {
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, photoUri);
            } else {
                share.setType("text/plain");
            }
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(share, getString(R.string.how_to_share)));
        } else {
            NoAltitudeDialog dialog = new NoAltitudeDialog();
            dialog.show(getSupportFragmentManager(), "NoAltitudeDialog");
        }
    }

    /**
     * Makes a saved JPEG visible to gallery apps through a scan broadcast and a MediaStore row.
     * The Context it holds is the activity that created it.
     */
    private class GalleryUpdater implements Runnable {
        String folderPath = "";
        String filePath = "";
        private Context context;

        GalleryUpdater(Context context, String folderPath, String filePath) {
            this.context = context;
            this.folderPath = folderPath;
            this.filePath = filePath;
        }

        @Override
        public void run() {
            // From KitKat on, the file itself is scanned. Earlier versions instead receive a
            // media-mounted broadcast for the folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File f = new File(filePath); //image path to scan
                Uri contentUri = Uri.fromFile(f);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + folderPath)));
            }
            addImageToGallery(filePath, context);
        }

        /**
         * Inserts a MediaStore images row with the current time, the JPEG MIME type and the file
         * path as its data column.
         */
        void addImageToGallery(String filePath, Context context) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.MediaColumns.DATA, filePath);
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * requestType becomes the request code. onRequestPermissionsResult in this class acts only on
     * PERMISSION_REQUEST_EXTERNAL_STORAGE_FOR_PHOTO.
     */
    public void requestWriteStoragePermission(int requestType) {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                requestType);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_EXTERNAL_STORAGE_FOR_PHOTO:
                // Retries the camera flow only when the first result is a grant. An empty result
                // array, which occurs when the request is interrupted, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cameraAction();
                }
                break;
        }
    }

    /**
     * Shows a title-less, non-cancelable dialog with a transparent background and the loader
     * layout. It replaces the field without dismissing a loader that is already showing.
     */
    @Override
    public void showLoader() {

        progressDialog = new Dialog(AltimeterBaseActivity.this);
        progressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // requestWindowFeature must come before setContentView, because Android rejects window
        // features requested after content has been added.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        progressDialog.setContentView(R.layout.loader_layout);
        progressDialog.show();
    }

    /**
     * Safe to call repeatedly: it dismisses the loader only if it is showing, ignores dismiss
     * errors and clears the field, so later calls do nothing.
     */
    @Override
    public void hideLoader() {

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {

                }
            }
            progressDialog = null;
        }
    }
}
