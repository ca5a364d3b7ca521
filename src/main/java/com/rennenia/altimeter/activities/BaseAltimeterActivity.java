/*
 * Base screen for the app's activities, built on the billing activity, which sets up a shared
 * toolbar shell and loads a subclass layout into it. setupContent stores the subclass's display
 * options and either binds the content at once or waits for the first window focus while a splash
 * banner animates; bindContent then configures the toolbar, theme and views and inflates the
 * layout into content_frame. The class also runs a photo flow from camera capture through
 * SaveImageTask to a share dialog, and a GPX import flow from a file chooser to
 * HistoryMapActivity. It builds and dispatches drawer items, applies the free-first-week premium
 * grant, dims the screen in battery-save mode, and registers two broadcast receivers that
 * onDestroy unregisters.
 */
package com.rennenia.altimeter.activities;

import analytics.AnalyticsPrefs;

import base.BaseBillingActivity;

import iap.BillingServiceImpl;

import com.rennenia.altimeter.helpers.AltitudesManager;
import com.rennenia.altimeter.helpers.ChartManager;

import altimeter.storage.AltimeterDatabase;

import dialogs.ActivityPagerDialog;
import dialogs.NoticeDialogFragment;
import dialogs.PowerSaverDialogBuilder;

import drawer.DrawerHeader;
import drawer.DrawerItem;

import track.TrackPoint;

import listeners.AltimeterCallbacks;
import com.rennenia.altimeter.interfaces.ActivityTypeDialogCallbacks;

import com.rennenia.altimeter.models.GpxImportModel;

import rating.RateUsReceiver;

import shop.ShopManager;
import shop.ShopManagerFactory;

import com.rennenia.altimeter.utils.AltimeterData;
import app.gpx.io.AppPreferences;
import app.gpx.io.BatteryUtils;
import app.gpx.io.GpxFiles;
import com.rennenia.altimeter.utils.LogUtils;
import com.rennenia.altimeter.utils.BitmapUtils;
import app.gpx.io.StatusBarHelper;
import com.rennenia.altimeter.utils.UnitsFormatter;
import app.gpx.io.UriFileResolver;
import app.gpx.io.ViewColorUtils;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import com.rennenia.altimeter.AltimeterApp;
import com.rennenia.altimeter.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VersionInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public abstract class BaseAltimeterActivity extends BaseBillingActivity implements AltimeterCallbacks, View.OnClickListener {
    /**
     * Broadcast action that closes this screen. onReceive compares against the same literal, so
     * the two must change together; bindContent registers the receiver as not exported, so only
     * this app's broadcasts reach it.
     */
    private final String closeAction = "com.rennenia.altimeter.CLOSE_ACTIVITY";
    /**
     * Request code shared by openFileChooser and the GPX branch of onActivityResult.
     */
    private final int importRequestCode = 234;
    /**
     * Converts the value in updateAltitudeText's imperial branch: 1609.344 m times this factor is
     * about 1.0.
     */
    private final double milesPerMeter = 0.000621371192;
    /**
     * Request code for the camera intent; onActivityResult starts SaveImageTask when it returns
     * RESULT_OK.
     */
    public final int photoRequestCode = 7;
    /**
     * Finishes this activity on the close broadcast. It is registered in bindContent and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.rennenia.altimeter.CLOSE_ACTIVITY")) {
                finish();
            }
        }
    };
    /**
     * Request codes matched in onActivityResult: settings results trigger the unit and preference
     * hooks, and shop results refresh the premium UI.
     */
    protected final int settingsRequestCode = 12;
    protected final int shopRequestCode = 14;
    /**
     * Milliseconds that scheduleBrightnessRestore waits before it dims the window to 0.05.
     */
    private final int brightnessRestoreDelay = 5000;
    /**
     * Used for the storage permission request; onRequestPermissionsResult calls takePhoto again
     * when this code comes back granted.
     */
    public final int cameraPermissionRequestCode = 103;
    /**
     * Window brightness captured by saveBrightness before dimming and written back by
     * restoreBrightness when the activity pauses.
     */
    private float savedBrightness;
    /**
     * Most of these flags are copies of setupContent arguments, read later by bindContent and the
     * premium refresh paths. batterySave comes from the "battery_save" preference, isPaused is
     * toggled by onPause and onResume and read by the dimming timer, and photoSaved is set by
     * SaveImageTask and cleared in onPause.
     */
    private boolean batterySave, premiumVersion, showTimer, useDrawer,
            showTitle, hideAltitudeWhenIdle, applyTheme,
            showBackButton, photoSaved, showBanner, isPaused,
            loadBanner, hasPhotoButton;
    /**
     * The last photo preview dialog. onPause dismisses it if it is still showing.
     */
    AlertDialog photoDialog;
    /**
     * Language code cached at setup; onResume restarts the activity when the stored code no longer
     * matches it.
     */
    private String languageCode;
    private ImageView activityIcon;
    /**
     * brightnessTimer runs the single delayed dimming task, and titleAnimTimer drives the splash
     * title colour cycle until inflateContent cancels it.
     */
    private Timer brightnessTimer, titleAnimTimer;
    private Dialog optionsDialog;
    private RelativeLayout bannerLayout;
    private RateUsReceiver rateUsReceiver;
    private Dialog loadingDialog;
    /**
     * Held while the picker is open and cleared by its dismiss callback.
     */
    private ActivityPagerDialog activityTypeDialog;

    /**
     * Assigned in bindContent only when the drawer is not used, so that it can be locked closed.
     */
    public DrawerLayout drawerLayout;
    /**
     * Cached "units" preference: 0 selects the metric branch of updateAltitudeText and any other
     * value selects imperial. checkUnitsChange keeps it in step with the stored value.
     */
    protected int unitsMode;
    /**
     * Debounce stamps: the activity type picker ignores taps within 1500 ms of the last accepted
     * one, and the settings item ignores taps within 1000 ms.
     */
    private long lastClickTime, lastSettingsOpenTime;
    private boolean premiumActive;

    /**
     * Position in the three-step title colour cycle, kept between 0 and 3 by the timer task.
     */
    int titleStep;
    private TextView altitudeText, timeText;
    private Toolbar toolbar;

    private View aboutView;
    /**
     * Logo taps counted in the about dialog; it is reset to 0 each time aboutView builds the
     * dialog.
     */
    private int devTapCount;
    /**
     * Layout and title saved by setupContent, so that a deferred bindContent can still use them.
     */
    private int contentLayoutRes;
    private String toolbarTitle;

    /**
     * Replaces whatever is in content_frame with the subclass layout, sizes the ad area and hides
     * the splash banner. With a banner, the title animation starts first and the inflation is
     * handed to the UI thread from a new thread, so it runs as a later UI message; that path
     * always loads ads. Without a banner, inflation runs inline and ads load only when loadBanner
     * is set.
     */
    private void inflateContent(final int contentLayoutRes, boolean showBanner) {
        if (showBanner) {
            startTitleAnimation();
            // The worker thread only posts back to the UI thread. All view work stays on the main
            // thread, but it runs after the current call returns.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup container = (ViewGroup) findViewById(R.id.content_frame);
                            // Clearing the container first keeps a repeated bind from stacking two
                            // copies of the layout.
                            container.removeAllViewsInLayout();
                            getLayoutInflater().inflate(contentLayoutRes, container, true);
                            adjustBannerHeight();
                            if (bannerLayout != null) {
                                // The title animation has to stop before the banner is hidden, or
                                // the timer keeps rewriting an invisible view every 200 ms.
                                if (titleAnimTimer != null) {
                                    titleAnimTimer.cancel();
                                }
                                bannerLayout.setVisibility(View.GONE);
                            }
                            // An ad failure is printed and ignored, so the content still appears.
                            try {
                                loadAds();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }).start();
        } else {
            ViewGroup container = (ViewGroup) findViewById(R.id.content_frame);
            container.removeAllViewsInLayout();
            getLayoutInflater().inflate(contentLayoutRes, container, true);
            adjustBannerHeight();
            if (bannerLayout != null) {
                bannerLayout.setVisibility(View.GONE);
            }
            if (loadBanner) {
                try {
                    loadAds();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Configures the toolbar-level views for bindContent, in this order: units and premium flags,
     * action bar, navigation mode, activity icon, title and photo-button visibility, timer, theme,
     * then the power-save button. Several parameters share names with fields; bindContent passes
     * the field values, so both hold the same data here.
     */
    private void setupToolbarAndViews(String title, boolean showBackButton,
                                      boolean applyTheme, boolean showBanner,
                                      boolean hasPhotoButton, boolean showTitle) {
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        unitsMode = prefs.getInt("units", 0);
        premiumActive = AnalyticsPrefs.isPremium(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

         // Drawer icon vs back button
         if (showBackButton) {
             toolbar.setNavigationIcon(R.drawable.ic_ui_previous_arrow_36);
             toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     onBackPressed();
                 }
             });
         } else if (useDrawer) {
             ActionBarDrawerToggle toggle =
                     new ActionBarDrawerToggle(this, getDrawerLayout(), toolbar, R.string.drawer_open, R.string.drawer_close);
             getDrawerLayout().addDrawerListener(toggle);
             toggle.syncState();
         }

         // Activity icon
         activityIcon = findViewById(R.id.activityIcon);
         // Only the three listed activity types set an icon; any other type keeps the icon defined
         // in the layout.
         if (AltimeterData.getInstance().getActivityType() == AppPreferences.ActivityType.HIKING) {
             activityIcon.setImageResource(R.drawable.icon_special_hiking_black);
         }
         else if (AltimeterData.getInstance().getActivityType() == AppPreferences.ActivityType.RUNNING) {
             activityIcon.setImageResource(R.drawable.icon_special_running_black);
         }
         else if (AltimeterData.getInstance().getActivityType() == AppPreferences.ActivityType.CYCLING) {
             activityIcon.setImageResource(R.drawable.icon_special_cycling_black);
         }

        // The click goes to onClick, which opens the activity type picker. It is registered even
        // when the layout is hidden below.
        findViewById(R.id.activity_type_layout).setOnClickListener(this);

         // altitudeText is assigned only on this branch or on the premium refresh paths, so
         // updateAltitudeText does nothing on screens without the photo button.
         if (hasPhotoButton) {
             findViewById(R.id.activity_type_layout).setVisibility(View.VISIBLE);
             findViewById(R.id.cameraButton).setVisibility(View.VISIBLE);
             altitudeText = findViewById(R.id.altitude_text);
             Typeface face = Typeface.createFromAsset(getAssets(), "RobotoCondensed_Regular.ttf");
             altitudeText.setTypeface(face);
             if (showTitle) {
                 getSupportActionBar().setDisplayShowTitleEnabled(true);
                 getSupportActionBar().setTitle(title);
             } else {
                 getSupportActionBar().setDisplayShowTitleEnabled(false);
             }
         } else {
             findViewById(R.id.activity_type_layout).setVisibility(View.GONE);
             findViewById(R.id.cameraButton).setVisibility(View.GONE);
             getSupportActionBar().setDisplayShowTitleEnabled(true);
             getSupportActionBar().setTitle(title);
         }

        timeText = findViewById(R.id.time_text);
        Typeface face1 = Typeface.createFromAsset(getAssets(), "RobotoCondensed_Regular.ttf");
        timeText.setTypeface(face1);
        // The whole time row is hidden; updateTimeText also returns early when showTimer is false.
        if (!showTimer) {
            findViewById(R.id.time_layout).setVisibility(View.GONE);
        }
        // AMOLED is drawn with the old black theme through applyAmoledTheme. Without applyTheme,
        // only the toolbar background is set, to black.
        if (applyTheme) {
            AppPreferences.ThemeMode theme;
            theme = AppPreferences.getTheme(BaseAltimeterActivity.this);
             switch (theme) {
                 case BLACK:
                     applyBlackTheme();
                     break;
                 case LIGHT:
                     applyLightTheme();
                     break;
                 case BLACK_OLD:
                     applyBlackOldTheme();
                     break;
                 case AMOLED:
                     applyAmoledTheme();
                     break;
             }
         } else {
            toolbar.setBackgroundColor(Color.BLACK);
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Initial value only; onResume reads the preference again on every resume.
        batterySave = sharedPreferences.getBoolean("battery_save", false);
        premiumVersion = AppPreferences.hasPremiumVersion(this);
        // This is the power-save button despite the local's name. It shows when a battery reminder
        // is due or power-save mode is on, and turns red in power-save mode. Its dialog gets a
        // dismiss listener that repeats this visibility check.
        ImageButton cameraButton = findViewById(R.id.power_save_button);
        cameraButton.setVisibility(BatteryUtils.shouldShowBatteryReminder(this) || BatteryUtils.isPowerSaveMode(this) ? View.VISIBLE : View.GONE);
        cameraButton.setImageResource(BatteryUtils.isPowerSaveMode(this) ? R.drawable.ic_battery_power_toggle_red : R.drawable.ic_battery_power_toggle);
        cameraButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsDialog(false);
            }
        });

    }

    /**
     * Does nothing while the activity is finishing. The field is cleared even when the dialog was
     * not showing, so the next showLoadingDialog builds a fresh dialog, and a failing dismiss is
     * ignored.
     */
    private void dismissLoadingDialog() {
        if (isFinishing()) {
            return;
        }

        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                }
            }
            loadingDialog = null;
        }
    }

    /**
     * Dismiss listener for the options dialog opened from the power-save button. It applies the
     * same visibility and icon rule as setupToolbarAndViews, because the user may have changed
     * power-save state in the dialog.
     */
    private void refreshCameraButton(DialogInterface dialog) {
        ImageButton cameraButton = findViewById(R.id.power_save_button);
        cameraButton.setVisibility(BatteryUtils.shouldShowBatteryReminder(this) || BatteryUtils.isPowerSaveMode(this) ? View.VISIBLE : View.GONE);
        cameraButton.setImageResource(BatteryUtils.isPowerSaveMode(this) ? R.drawable.ic_battery_power_toggle_red : R.drawable.ic_battery_power_toggle);
    }

    /**
     * Static helper used as the OK action of the restored-premium dialog.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Shows a full-screen, non-cancelable loading dialog styled after the current theme. It reuses
     * the current one when it is already showing, and does nothing while finishing. hideProgress
     * is the only way back out.
     */
    private void showLoadingDialog() {
        if (isFinishing()) {
            return;
        }

        if (loadingDialog == null || !loadingDialog.isShowing()) {

            if (AppPreferences.getTheme(this) == AppPreferences.ThemeMode.LIGHT) {
                loadingDialog = new Dialog(this, R.style.CustomAlertDialogTheme);
            } else {
                loadingDialog = new Dialog(this, R.style.PhotoDialogStyleDark);
            }

            if (loadingDialog.getWindow() != null) {
                loadingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            // Window features must be requested before setContentView, so this order cannot be
            // swapped.
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(R.layout.dialog_loading);

            // A RuntimeException from show is printed and the method returns with loadingDialog
            // still set, so dismissLoadingDialog can clear it later.
            try {
                loadingDialog.show();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes back the value captured by saveBrightness; if no override was captured, that value
     * hands brightness back to the system.
     */
    private void restoreBrightness() {
        setScreenBrightness(savedBrightness);
    }

    // Cycles the letter colours of the splash title every 200 ms
    private void startTitleAnimation() {
        // Builds three spannable copies of the app name that colour characters 0, 3 and 6,
        // rotating the three colours between them. The name must be at least 7 characters, or
        // setSpan throws. The text starts with s1 and each tick advances titleStep: 1 shows s2, 2
        // shows s3, and 3 shows s1 and resets to 0, so the display runs s1, s2, s3, s1 and so on.
        titleStep = 0;
        int redColor = getResources().getColor(R.color.color_low);
        int greenColor = getResources().getColor(R.color.color_high);
        int blueColor = getResources().getColor(R.color.color_medium);

        String title = getString(R.string.altimeter_app_name);
        final android.text.Spannable s1 = new android.text.SpannableString(title);
        s1.setSpan(new android.text.style.ForegroundColorSpan(redColor), 0, 1, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s1.setSpan(new android.text.style.ForegroundColorSpan(greenColor), 3, 4, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s1.setSpan(new android.text.style.ForegroundColorSpan(blueColor), 6, 7, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        final TextView view = findViewById(R.id.title_text);
        view.setText(s1);
        final android.text.Spannable s2 = new android.text.SpannableString(title);
        s2.setSpan(new android.text.style.ForegroundColorSpan(blueColor), 0, 1, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s2.setSpan(new android.text.style.ForegroundColorSpan(redColor), 3, 4, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s2.setSpan(new android.text.style.ForegroundColorSpan(greenColor), 6, 7, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        final android.text.Spannable s3 = new android.text.SpannableString(title);
        s3.setSpan(new android.text.style.ForegroundColorSpan(greenColor), 0, 1, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s3.setSpan(new android.text.style.ForegroundColorSpan(blueColor), 3, 4, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s3.setSpan(new android.text.style.ForegroundColorSpan(redColor), 6, 7, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        titleAnimTimer = new Timer();
        titleAnimTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's own thread, so the text change is posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        titleStep++;
                        if (titleStep == 1) {
                            view.setText(s2);
                        } else if (titleStep == 2) {
                            view.setText(s3);
                        } else if (titleStep == 3) {
                            view.setText(s1);
                            titleStep = 0;
                        }
                    }
                });
            }
        }, 200, 200);
    }

    /**
     * Background task that stamps the formatted altitude, coordinates and address onto a captured
     * photo, saves the result to a new file and returns a URI for sharing, or null on any failure.
     * onPreExecute shows a blocking progress dialog, and onSaved shows the preview or an error.
     */
    private class SaveImageTask extends AsyncTask<Uri, Void, Uri> {
        private ProgressDialog progressDialog;

        /**
         * Runs on the worker thread. The altitude is formatted in the user's units. If the
         * coordinates cannot be formatted, for example when the array is too short, latitude and
         * longitude become empty strings and the stamp still proceeds. On API 23 and above the
         * file goes into an images folder in the cache dir and is exposed through FileProvider;
         * below that it goes into the app's external pictures folder with a file URI.
         */
        private Uri savePhoto(Uri... args) {
            try {
                UnitsFormatter formatter = new UnitsFormatter(getApplicationContext());
                String altitude = formatter.getFormattedAltitude(AltitudesManager.getInstance().getDisplayedAverageAltitude()).toString();
                double[] coordinates = AltimeterData.getInstance().getDisplayedCoordinates();
                String lat;
                String lon;
                try {
                    String[] coords = UnitsFormatter.getFormattedLocationInDegree(coordinates[0], coordinates[1]);
                    lat = coords[0];
                    lon = coords[1];
                } catch (Exception e) {
                    lat = "";
                    lon = "";
                }
                android.graphics.Bitmap bitmap = BitmapUtils.drawAltitudeOnPhoto(BaseAltimeterActivity.this, (Uri) args[0], altitude, lat, lon, AltimeterData.getInstance().getDisplayedAddress());
                File file;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    file = createImageFileInCache();
                } else {
                    file = createImageFileInPictures();
                }
                if (file != null) {
                    Uri photoUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The authority has to match a provider declared in the manifest, or
                        // getUriForFile throws and the method returns null.
                        photoUri = FileProvider.getUriForFile(BaseAltimeterActivity.this, "com.dranotia.altimeter.altimeterprovider", file);
                    } else {
                        photoUri = Uri.fromFile(file);
                    }
                    // The bitmap is always written through the plain file URI; the returned
                    // photoUri is only for the scanner broadcast, the preview and sharing.
                    BitmapUtils.saveImage(BaseAltimeterActivity.this, bitmap, Uri.fromFile(file));
                    return photoUri;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread via onPostExecute. photoSaved is set even when saving failed, and
         * a failure is told to the user.
         */
        protected void onSaved(Uri uri) {
            // Asks the media scanner to index the saved image before the share preview opens, so
            // galleries can list it.
            super.onPostExecute(uri);
            photoSaved = true;
            if (uri != null) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                sendBroadcast(mediaScanIntent);
                showPhotoDialog(uri);
            } else {
                Toast.makeText(BaseAltimeterActivity.this, getString(R.string.photo_creation_error), Toast.LENGTH_LONG).show();
            }
            // The progress dialog closes 300 ms after the result is handled. The sleep runs on a
            // separate thread so the UI thread is not blocked, and an exception from dismiss, for
            // example when the activity is already gone, is only printed.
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

        @Override
        protected Uri doInBackground(Uri... args) {
            // AsyncTask passes the URI given to executeOnExecutor; only args[0] is used.
            return savePhoto(args);
        }

        @Override
        protected void onPostExecute(Uri uri) {
            onSaved(uri);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable both by back and by touching outside, so the user cannot leave the
            // dialog while the image is written.
            progressDialog = new ProgressDialog(BaseAltimeterActivity.this);
            progressDialog.setMessage(getString(R.string.saving_photo));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void aboutView() {
        // Builds and shows the about dialog. The version label is joined from the package
        // versionName, the revision integer, the build string, the ads SDK major.minor version and
        // a fixed suffix. For example, "3.2", 5, "b" and SDK 22.6 give "3.2.5.b_22.6_7.1.1". If
        // any lookup throws, the altimeter_version string is shown instead.
        aboutView = LayoutInflater.from(this).inflate(R.layout.dialog_about_v2_layout, getDrawerLayout(), false);
        String versionName = getString(R.string.altimeter_version);
        VersionInfo version = MobileAds.getVersion();
        try {
            String packageVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionName = packageVersionName + "." + getResources().getInteger(R.integer.revision) + "." + getString(R.string.build) + "_" + version.getMajorVersion() + "." + version.getMinorVersion() + "_7.1.1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView version_text = aboutView.findViewById(R.id.debug_version_text);
        version_text.setText(versionName);
        // Tapping the logo 5 and 10 times enables developer features
        aboutView.findViewById(R.id.app_logo_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter only grows until the dialog is rebuilt. The 5th tap stores the
                // current time in GpxFiles.lastTimestamp, the 10th connects a new
                // BillingServiceImpl, and later taps do nothing further.
                devTapCount++;
                if (devTapCount == 5) {
                    Toast.makeText(v.getContext(), "Altimeter Dev", Toast.LENGTH_LONG).show();
                    GpxFiles.lastTimestamp = System.currentTimeMillis();
                }
                if (devTapCount == 10) {
                    Toast.makeText(v.getContext(), "Altimeter Dev 2", Toast.LENGTH_LONG).show();
                    BillingServiceImpl billingService = new BillingServiceImpl();
                    billingService.connect(BaseAltimeterActivity.this);
                }
            }
        });
        TextView licenseView = aboutView.findViewById(R.id.license_text_view);
        licenseView.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        aboutView.findViewById(R.id.btn_contact_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The support mail body starts with blank lines and a separator, then the app name
                // and version, the OS release and the device model. The version falls back to the
                // altimeter_version string if the package lookup fails.
                String version = getString(R.string.altimeter_version);
                try {
                    version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent Email = new Intent(Intent.ACTION_SEND);
                Email.setType("message/rfc822");
                Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@support.example"});
                Email.putExtra(Intent.EXTRA_TEXT, "\n\n" + "--------------------------------------------------" + "\n" + "APP: " +
                        getString(R.string.app_name) + " v." + version + "\n" + "Version: " + Build.VERSION.RELEASE + "\n" + "Model: " + Build.MODEL);
                startActivity(Intent.createChooser(Email, ""));
            }
        });
        TextView privacyPolicyText = aboutView.findViewById(R.id.privacy_policy);
        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the privacy policy page in whatever app handles the URL.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/privacypolicy/?app=Altimeter&dev=Sample%20Dev")));
            }
        });
        privacyPolicyText.setPaintFlags(privacyPolicyText.getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG);

        TextView restoreBuyPremiumButton = aboutView.findViewById(R.id.premium_buy_restore);
        restoreBuyPremiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A signed-in user restores purchases, and the callback opens the restored-premium
                // dialog. Otherwise the sign-in flow starts, and the user has to tap again
                // afterwards to restore.
                if (AnalyticsPrefs.isSignedIn(BaseAltimeterActivity.this)) {
                    if (getShopManager() != null) {
                        getShopManager().restorePurchases(result -> showRateDialog());
                    }
                } else {
                    AnalyticsPrefs.signIn(BaseAltimeterActivity.this);
                }
            }
        });
        restoreBuyPremiumButton.setPaintFlags(restoreBuyPremiumButton.getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG);

        // The restore link is hidden when the shop manager does not support restoring.
        if (!getShopManager().isRestoreSupported()) {
            restoreBuyPremiumButton.setVisibility(View.GONE);
        }
        devTapCount = 0;
        // The Close button has no listener, so it only dismisses the dialog.
        ViewColorUtils.themedDialogBuilderFor(this, R.style.DialogThemeV2)
                .setView(aboutView)
                .setPositiveButton(R.string.dialog_close, null)
                .create()
                .show();
    }

    private void showActivityTypePicker() {
        // Debounced: a tap is taken only when more than 1500 ms have passed since the last
        // accepted tap. Taps at 10000 and 11600 ms both open the picker, but one at 11200 ms is
        // ignored because 1200 is not over 1500.
        long currentTime = java.lang.System.currentTimeMillis();
        if (currentTime - lastClickTime > 1500) {
            lastClickTime = currentTime;
            activityTypeDialog = new ActivityPagerDialog();
            activityTypeDialog.show(getSupportFragmentManager(), "ActivityTypePickerDialog");
            // The listener clears the field on dismiss and refreshes the toolbar icon when the
            // user picks another activity type.
            activityTypeDialog.setListener(new ActivityTypeDialogCallbacks() {
                @Override
                public void onActivityTypeDialogDismissed() {
                    activityTypeDialog = null;
                }

                @Override
                public void onActivityTypeChanged() {
                    refreshActivityIcon();
                }
            });
        }
    }

    private void showRateDialog() {
        // Tells the user that premium was restored. It cannot be cancelled, and OK closes it
        // through dismissDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.restored_premium));
        builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> dismissDialog(dialog, id));
        builder.create().show();
    }

    private void checkFreePremium() {
        // The database query runs on a new single-thread executor, never on the UI thread. A
        // negative first-route timestamp is treated as "no route yet", and nothing changes.
        // setupContent and onResume both call this, so it runs twice on first start.
        java.util.concurrent.Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AltimeterDatabase db = AltimeterDatabase.getInstance(BaseAltimeterActivity.this);
                long firstTimestamp = db.getFirstRouteTimestamp();
                if (firstTimestamp >= 0) {
                    handleFreePremium(firstTimestamp);
                }
            }
        });
    }

    private void openFileChooser() {
        // Any MIME type is allowed; importGpxFile rejects paths without ".gpx" after the choice is
        // made.
        final Intent chooseFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        chooseFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        chooseFileIntent.setType("*/*");
        startActivityForResult(Intent.createChooser(chooseFileIntent, "Choose a file"), importRequestCode);
    }

    // Premium is granted temporarily during the first week after the first recorded route
    private void handleFreePremium(long timestamp) {
        // The window is 7*24*3600*1000 = 604,800,000 ms, which still fits in an int. A first route
        // 3 days ago (259,200,000 ms) turns temporary premium on and refreshes the UI. One 8 days
        // ago, or a timestamp in the future (a negative difference), takes the else branch, which
        // records "free_premium_passed" and clears the temporary flag.
        long timePassed = System.currentTimeMillis() - timestamp;
        if (timePassed < 7*24*3600*1000 && timePassed >= 0) {
            AppPreferences.setTempPremiumVersion(BaseAltimeterActivity.this, true);
            // This method runs on the executor thread, so all view changes are posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPremiumStateChanged();
                    refreshDrawer();
                    loadAds();

                    // Same view refresh as in onActivityResult and onPremiumStateChanged: the
                    // activity-type and camera controls appear and the toolbar title is hidden, so
                    // the altitude text can use the space.
                    if (hasPhotoButton) {
                        try {
                            findViewById(R.id.activity_type_layout).setVisibility(View.VISIBLE);
                            findViewById(R.id.cameraButton).setVisibility(View.VISIBLE);
                            altitudeText = findViewById(R.id.altitude_text);
                            getSupportActionBar().setDisplayShowTitleEnabled(false);
                            Typeface face = Typeface.createFromAsset(getAssets(), "RobotoCondensed_Regular.ttf");
                            altitudeText.setTypeface(face);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseAltimeterActivity.this);
            android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("free_premium_passed", true);
            // commit writes synchronously, which does not block the UI here because this branch
            // runs on the executor thread.
            editor.commit();
            AppPreferences.setTempPremiumVersion(BaseAltimeterActivity.this, false);
        }
    }

    private void updateCameraButton() {
        // Repeats the power-save button rule on every resume, so the button follows power-save
        // changes made outside the app.
        ImageButton cameraButton = findViewById(R.id.power_save_button);
        cameraButton.setVisibility(BatteryUtils.shouldShowBatteryReminder(this) || BatteryUtils.isPowerSaveMode(this) ? View.VISIBLE : View.GONE);
        cameraButton.setImageResource(BatteryUtils.isPowerSaveMode(this) ? R.drawable.ic_battery_power_toggle_red : R.drawable.ic_battery_power_toggle);
    }

    /**
     * Shows a non-cancelable preview of the saved photo with Share and Cancel buttons, and returns
     * the dialog, or null if building it threw. If the bitmap fails to load, the preview stays
     * empty and the dialog still appears.
     */
    private Dialog showPhotoDialog(final Uri uri) {
        try {
            AlertDialog.Builder builder = ViewColorUtils.themedDialogBuilder(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.photo_dialog, null);
            final ImageView imageView = dialogLayout.findViewById(R.id.photo_image);
            if (AppPreferences.getTheme(this) == AppPreferences.ThemeMode.AMOLED) {
                TextView dialogTitle = dialogLayout.findViewById(R.id.share_dialog_title_text);

               if (dialogTitle != null) {
                   dialogTitle.setTextColor(Color.WHITE);
               }
            }
            Bitmap bitmapObject = null;
            try {
                bitmapObject = BitmapUtils.loadBitmap(uri, this);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmapObject != null) {
                imageView.setImageBitmap(bitmapObject);
            }
            builder.setView(dialogLayout)
                    .setPositiveButton(getString(R.string.share), null)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int id) {
                            d.dismiss();
                        }
                    });
            photoDialog = builder.create();

            // The Share listener is replaced once the dialog is shown. AlertDialog's own positive
            // handler would close the dialog on every click; with this listener, Share opens the
            // chooser and the preview stays open.
            photoDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface di) {
                    photoDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sharePhoto(uri);
                        }
                    });
                    photoDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_bottom_text));
                    photoDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_bottom_text));
                }
            });
            // Only Cancel closes the dialog; onPause also dismisses it one second after the
            // activity pauses.
            photoDialog.setCancelable(false);
            photoDialog.setCanceledOnTouchOutside(false);
            photoDialog.show();
            return photoDialog;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void checkUnitsChange() {
        // Only two modes exist here, so any mismatch flips the cached value. If the cache holds 0
        // and the preference holds 1, unitsMode becomes 1 and onImperialUnitsSelected runs. A
        // preference of 2 against a cached 0 would also become 1.
        android.content.SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (unitsMode != preferences.getInt("units", 0)) {
            if (unitsMode == 0) {
                unitsMode = 1;
                onImperialUnitsSelected();
            } else {
                unitsMode = 0;
                onMetricUnitsSelected();
            }
        }
    }

    private void openUrl(String url) {
        // startActivity throws when no app handles the URI; the video drawer item relies on that
        // exception to fall back to the web address.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    private File createImageFileInPictures() throws IOException {
        // Creates a temp JPEG in the app's external pictures folder. createTempFile adds its own
        // random digits to the timestamped prefix, so names do not collide. It returns null if the
        // folder cannot be created, and IO failures propagate to the caller.
        String timeStamp = new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.getDefault()).format(new java.util.Date());
        String imageFileName = "Altimeter_img_" + timeStamp;
        File storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "");
        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) {
                return null;
            }
        }
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        return image;
    }

    private File createImageFileInCache() {
        // Only builds the path in cache/images; the file itself is written later by the camera app
        // or by BitmapUtils.saveImage. The timestamp has one-second resolution, so two calls in
        // the same second give the same path. It returns null if the folder cannot be created.
        String timeStamp = new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.getDefault()).format(new java.util.Date());
        String imageFileName = "Altimeter_img_" + timeStamp + ".jpg";
        File cacheDir = new File(getCacheDir(), "images");
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                return null;
            }
        }
        File image = new File(cacheDir, imageFileName);
        return image;
    }


    private DrawerItem buildInfoDialog(boolean clickable) {
        // Builds a drawer item that is clickable or not as asked, with the AMOLED dialog
        // background when that theme is on.
        DrawerItem.Builder builder = DrawerItem.Builder.from(this);
        builder.setClickable(clickable);
        if (AppPreferences.getTheme(this) == AppPreferences.ThemeMode.AMOLED) {
            builder.setBackgroundColor(ContextCompat.getColor(this, R.color.dialog_background_amoled));
        }
        return builder.build();
    }


    protected void bindContent() {
        // The flag is set first, so that onWindowFocusChanged never binds a second time. The
        // toolbar must be set up before inflation, because inflateContent and the subclasses rely
        // on the shell views it configures. bindContent runs once, from setupContent or from the
        // first focus gain.
        contentBound = true;
        setupToolbarAndViews(toolbarTitle, showBackButton, applyTheme, showBanner, hasPhotoButton, showTitle);
        inflateContent(contentLayoutRes, showBanner);
        ContextCompat.registerReceiver(this, closeReceiver, new IntentFilter(closeAction), ContextCompat.RECEIVER_NOT_EXPORTED);
        if (!useDrawer) {
            drawerLayout = findViewById(R.id.drawer_layout);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    private int getBannerHeight() {
        // Returns 0 for premium or ad-free users; otherwise 90 dp in pixels, which gives 180 px at
        // density 2.0 and 236 px at 2.625 (236.25 rounded).
        if (AnalyticsPrefs.isPremium(this) ||
                AnalyticsPrefs.isAdFree(this)) {
            return 0;
        }
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                90,
                getResources().getDisplayMetrics()
        ));
    }

    private ImageButton findToolbarButton(Toolbar tb) {
        // Returns the first ImageButton child of the toolbar, or null if there is none; the tint
        // methods use it for the navigation button.
        if (tb != null) {
            for (int i = 0; i < tb.getChildCount(); i++) {
                if (tb.getChildAt(i) instanceof ImageButton) {
                    return (ImageButton) tb.getChildAt(i);
                }
            }
        }
        return null;
    }

    @Override
    public void onPurchasesUpdated() {
        // Rebuilds the item set and adds a clickable 988 entry only if the rebuilt set lacks one,
        // so repeated purchase updates do not add it twice.
        SparseArray items = createDrawerItems();
        if (items != null && items.get(988) == null) {
            addDrawerItem(988, buildInfoDialog(true));
        }
    }

    @Override
    public void onPremiumDialogRequested() {
        showDialogById(988);
    }

    @Override
    public void onTimeUpdated(final long millis) {
        runOnUiThread(new Runnable() {
            public void run() {
                updateTimeText(millis, false);
            }
        });
    }

    @Override
    public void hideProgress() {
            // Both progress methods post their work to the UI thread, so callers on any thread can
            // use them.
            runOnUiThread(new Runnable() {
                public void run() {
                    dismissLoadingDialog();
                }
            });
        }

    @Override
    public void showProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                showLoadingDialog();
            }
        });
    }

    private void importGpxFile(android.net.Uri uri) throws java.io.FileNotFoundException {
        // Resolves the picked URI to a file path, reads the GPX tracks and opens the map for the
        // first track's points. A path without ".gpx" gives a toast. A null path or a read error
        // throws, and the caller shows the problem_with_file toast.
        String path = UriFileResolver.getPathFromUri(this, uri);
        LogUtils.log("GPX Path: " + path);
        if (path.contains(".gpx")) {
            // The name runs from after the last "/" to the last ".gpx": "/sdcard/trips/peak.gpx"
            // gives "peak". With no "/", lastIndexOf returns -1 and the name starts at index 0.
            String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".gpx"));
            File file = new File(path);
            Iterator iterator = GpxFiles.readTracksFromFile(file).iterator();
            // only the first track of the file is shown
            if (iterator.hasNext()) {
                ArrayList trackPoints = ((GpxImportModel) iterator.next()).getMapRouteDbModels();
                if (!trackPoints.isEmpty()) {
                    Bundle bundle = new Bundle();
                    // Duration is set only when both end points carry a nonzero timestamp. It is
                    // the absolute difference, so 1,000,000 and 4,600,000 give 3,600,000 ms in
                    // either order.
                    if (((TrackPoint) trackPoints.get(0)).getTimestamp() != 0 &&
                            ((TrackPoint) trackPoints.get(trackPoints.size() - 1)).getTimestamp() != 0) {
                        long start = ((TrackPoint) trackPoints.get(0)).getTimestamp();
                        long finish = ((TrackPoint) trackPoints.get(trackPoints.size() - 1)).getTimestamp();
                        if (start > finish) {
                            bundle.putLong("duration", start - finish);
                        } else {
                            bundle.putLong("duration", finish - start);
                        }
                    }
                    // The point list goes through a static holder instead of the intent; the
                    // bundle carries only the flag, the name and the optional duration.
                    HistoryMapActivity.DataHolder.setMapRouteDbModels(trackPoints);
                    bundle.putBoolean("imported_gpx", true);
                    bundle.putString("name", name);
                    android.content.Intent mapIntent = new android.content.Intent(BaseAltimeterActivity.this, HistoryMapActivity.class);
                    mapIntent.putExtra("routes_bundle", bundle);
                    startActivity(mapIntent);
                    LogUtils.log("Should show map activity: " + trackPoints.size());
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.wrong_file_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void saveBrightness() {
        // A window without a brightness override reports -1 here, and writing that back later
        // returns control to the system setting.
        savedBrightness = getWindow().getAttributes().screenBrightness;
    }

    @Override
    protected DrawerItem createDrawerItem(int iconRes, int titleRes) {
        // Two-argument form that forwards with tintVector false, so both forms pick up the AMOLED
        // background below.
        return createDrawerItem(iconRes, titleRes, false);
    }

    @Override
    protected DrawerItem createDrawerItem(int iconRes, int titleRes, boolean tintVector) {
        // Wraps the parent's item and only adds the AMOLED background.
        DrawerItem item = super.createDrawerItem(iconRes, titleRes, tintVector);
        if (AppPreferences.getTheme(this) == AppPreferences.ThemeMode.AMOLED) {
            item.setBackgroundColor(ContextCompat.getColor(this, R.color.dialog_background_amoled));
        }
        return item;
    }

    @Override
    protected void openFullVersionShop() {
        // Started without a request code, so onActivityResult's shop branch does not run for this
        // path; drawer item 980 starts the same screen for a result.
        startActivity(new Intent(this, FullVersionShopActivity.class));
    }

    /**
     * Empty hooks for subclasses. Drawer items 990, 991 and 992 call the help, info and
     * settings-tab hooks, and the settings result calls onImageSaved, onPreferencesRefreshed and
     * the unit hooks.
     */
    protected void onHelpSelected() {
    }

    protected void onInfoSelected(){}
    protected void onImageSaved() {
    }

    protected void onSettingsTabChanged(boolean force) {
    }

    /**
     * Called by checkUnitsChange and after settings return, whenever units are metric or imperial;
     * subclasses override them to redraw their values.
     */
    public void onMetricUnitsSelected() {
    }

    public void onImperialUnitsSelected() {
    }

    protected void onPreferencesRefreshed() {
    }

    @Override
    protected DrawerHeader createDrawerHeader() {
        // The header width comes from the dialog_width dimension, truncated to an int.
        return new DrawerHeader.Builder(this, R.drawable.dev_releated_builder_icon, R.string.altimeter_dev, (int) getResources().getDimension(R.dimen.dialog_width)).build();
    }

    @Override
    protected SparseArray createDrawerItems() {
        // Starts from the parent's items. put replaces any parent entry with the same key, and
        // 1100 is removed if the parent added it. Entry 988 is added only when the premium menu
        // and purchases are available and the user is premium or the dialog was already shown;
        // append falls back to put if 988 is not the largest key.
        SparseArray items = super.createDrawerItems();
        if (isPremiumMenuEnabled() && AnalyticsPrefs.isPurchaseAvailable(this)
                && (AnalyticsPrefs.isPremium(this) || AnalyticsPrefs.getPreferences(this).getBoolean("DIALOG_WAS_SHOWN", false))) {
            items.append(988, buildInfoDialog(true));
        }
        // All three branches put the same entries; the only difference is that a permanent premium
        // version leaves out 980, while a temporary one keeps it.
        if (AppPreferences.hasPremiumVersion(getApplicationContext())) {
            if (AppPreferences.isTempPremiumVersion(getApplicationContext())) {
                items.put(980, createDrawerItem(2131231011, 2131886461, true));
            }
            items.put(990, createDrawerItem(2131230981, R.string.app_name));
            items.put(991, createDrawerItem(2131231033, 2131886579));
            items.put(992, createDrawerItem(2131231022, 2131886507, true));
            items.put(993, createDrawerItem(2131230996, 2131886869));
            items.put(994, createDrawerItem(2131231078, 2131886838, true));
            items.put(998, createDrawerItem(2131231072, 2131886708));
            items.put(1001, createDrawerItem(2131231021, 2131886492, true));
        } else if (AnalyticsPrefs.isPremium(getApplicationContext())) {
            items.put(980, createDrawerItem(2131231011, 2131886461, true));
            items.put(990, createDrawerItem(2131230981, R.string.app_name));
            items.put(991, createDrawerItem(2131231033, 2131886579));
            items.put(992, createDrawerItem(2131231022, 2131886507, true));
            items.put(993, createDrawerItem(2131230996, 2131886869));
            items.put(994, createDrawerItem(2131231078, 2131886838, true));
            items.put(998, createDrawerItem(2131231072, 2131886708));
            items.put(1001, createDrawerItem(2131231021, 2131886492, true));
        } else {
            items.put(980, createDrawerItem(2131231011, 2131886461, true));
            items.put(990, createDrawerItem(2131230981, R.string.app_name));
            items.put(991, createDrawerItem(2131231033, 2131886579));
            items.put(992, createDrawerItem(2131231022, 2131886507, true));
            items.put(993, createDrawerItem(2131230996, 2131886869));
            items.put(994, createDrawerItem(2131231078, 2131886838, true));
            items.put(998, createDrawerItem(2131231072, 2131886708));
            items.put(1001, createDrawerItem(2131231021, 2131886492, true));
        }
        items.put(1150, createDrawerItem(2131231100, 2131886479));
        items.delete(1100);
        return items;
    }

    // theme methods
    public void applyBlackTheme() {
        // Applies black-background, white-foreground colours to the toolbar, its title, the timer
        // text and icon, the altitude text if present, the navigation button and every menu icon.
        // Failures in the menu loop are ignored.
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_black));
        toolbar.setTitleTextColor(Color.WHITE);
        timeText.setTextColor(Color.WHITE);
        ImageView timeIcon = findViewById(R.id.time_icon);
        timeIcon.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
        if (altitudeText != null) {
            altitudeText.setTextColor(Color.WHITE);
        }
        ImageButton tbButton = findToolbarButton(toolbar);
        if (tbButton != null) {
            tbButton.getDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
            tbButton.invalidate();
        }
        try {
            for (int i = 0; i < toolbar.getMenu().size(); i++) {
                android.graphics.drawable.Drawable iconMenu = toolbar.getMenu().getItem(i).getIcon();
                if (iconMenu != null) {
                    // mutate gives this icon its own drawable state, so the colour filter does not
                    // spread to other users of the same resource.
                    iconMenu.mutate();
                    iconMenu.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_ATOP);
                }
            }
        } catch (Exception e) {
        }
    }

    public void applyLightTheme() {
        // Light variant of the same routine: white background with black title, timer, altitude
        // text and icons.
        int background = getResources().getColor(R.color.color_white);
        toolbar.setBackgroundColor(background);
        toolbar.setTitleTextColor(Color.BLACK);
        timeText.setTextColor(Color.BLACK);
        ImageView timeIcon = findViewById(R.id.time_icon);
        timeIcon.setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.MULTIPLY);
        if (altitudeText != null) {
            altitudeText.setTextColor(Color.BLACK);
        }
        ImageButton tbButton = findToolbarButton(toolbar);
        if (tbButton != null) {
            tbButton.getDrawable().setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.MULTIPLY);
            tbButton.invalidate();
        }
        try {
            for (int i = 0; i < toolbar.getMenu().size(); i++) {
                android.graphics.drawable.Drawable iconMenu = toolbar.getMenu().getItem(i).getIcon();
                if (iconMenu != null) {
                    iconMenu.mutate();
                    iconMenu.setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_ATOP);
                }
            }
        } catch (Exception e) {
        }
    }

    public void applyBlackOldTheme() {
        // Same as applyBlackTheme except the toolbar background uses the dark_toolbar colour.
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.dark_toolbar));
        toolbar.setTitleTextColor(Color.WHITE);
        timeText.setTextColor(Color.WHITE);
        ImageView timeIcon = findViewById(R.id.time_icon);
        timeIcon.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
        if (altitudeText != null) {
            altitudeText.setTextColor(Color.WHITE);
        }
        ImageButton tbButton = findToolbarButton(toolbar);
        if (tbButton != null) {
            tbButton.getDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
            tbButton.invalidate();
        }
        try {
            for (int i = 0; i < toolbar.getMenu().size(); i++) {
                android.graphics.drawable.Drawable iconMenu = toolbar.getMenu().getItem(i).getIcon();
                if (iconMenu != null) {
                    iconMenu.mutate();
                    iconMenu.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_ATOP);
                }
            }
        } catch (Exception e) {
        }
    }

    protected void tintToolbarButtonWhite() {
        // MULTIPLY with white leaves the drawable's own colours unchanged, while black turns it
        // black; resetToolbarButtonTint is the black counterpart.
        ImageButton btn = findToolbarButton(toolbar);
        if (btn != null) {
            btn.getDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
            btn.invalidate();
        }
    }

    protected void resetToolbarButtonTint() {
        ImageButton btn = findToolbarButton(toolbar);
        if (btn != null) {
            btn.getDrawable().setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.MULTIPLY);
            btn.invalidate();
        }
    }

    public void applyAmoledTheme() {
        // AMOLED reuses the old black colours; its darker backgrounds come from the dialog and
        // drawer code in other methods.
        applyBlackOldTheme();
    }

    @Override
    protected boolean hasDrawer() {
        // Always true, so the shell always has a drawer; bindContent locks it closed when the
        // screen was set up without one.
        return true;
    }

    @Override
    protected ShopManager createShopManager() {
        return ShopManagerFactory.create(this);
    }

    @Override
    protected int getAdContainerId() {
        // 0 means no ad container id is given to the parent.
        return 0;
    }

    @Override
    protected AdSize getBannerAdSize() {
        // The banner uses the full screen width in dp with a 90 dp maximum height. A 1080 px
        // screen at density 2.625 gives 411 dp.
        android.util.DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = (int) (dm.widthPixels / dm.density);
        return AdSize.getInlineAdaptiveBannerAdSize(width, 90);
    }

    public void keepScreenOn() {
        // keepScreenOn runs on resume when the "keep_screen_on" preference is set, and onPause
        // always clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void allowScreenOff() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void setupDrawerToggle() {
        // For subclasses that set up navigation themselves. Each call adds another drawer
        // listener.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
            this, getDrawerLayout(), toolbar, R.string.drawer_open, R.string.drawer_close);
        getDrawerLayout().addDrawerListener(toggle);
        toggle.syncState();
    }

    protected void showHiddenViews() {
        // Missing views only print a stack trace, so these are usable on layouts that lack some of
        // the ids.
        try {
            findViewById(R.id.time_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.activity_type_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.cameraButton).setVisibility(View.VISIBLE);
        } catch (Exception e) { e.printStackTrace(); }
    }

    protected void hideViews() {
        try {
            findViewById(R.id.time_layout).setVisibility(View.GONE);
            findViewById(R.id.activity_type_layout).setVisibility(View.GONE);
            findViewById(R.id.cameraButton).setVisibility(View.GONE);
        } catch (Exception e) { e.printStackTrace(); }
    }

    protected void hideAltitudeViews() {
        try {
            findViewById(R.id.time_layout).setVisibility(View.GONE);
        } catch (Exception e) { e.printStackTrace(); }
    }

    protected void refreshActivityIcon() {
        // Refreshes the icon after the picker changes the type. It does nothing until
        // setupToolbarAndViews has found the icon view, and like setup it leaves the icon
        // unchanged for types other than the three listed.
        if (activityIcon != null) {
            if (AltimeterData.getInstance().getActivityType() == AppPreferences.ActivityType.HIKING) {
                activityIcon.setImageResource(R.drawable.icon_special_hiking_black);
            } else if (AltimeterData.getInstance().getActivityType() == AppPreferences.ActivityType.RUNNING) {
                activityIcon.setImageResource(R.drawable.icon_special_running_black);
            } else if (AltimeterData.getInstance().getActivityType() == AppPreferences.ActivityType.CYCLING) {
                activityIcon.setImageResource(R.drawable.icon_special_cycling_black);
            }
            Log.d("AltimeterHistory", "Should set activity type");
        }
    }

    @Override
    protected boolean isMainScreen() {
        return false;
    }

    public void updateAltitudeText(float altitude, boolean force) {
        // Skipped when hidden-while-idle applies and force is false, or when the screen has no
        // altitude text.
        if (!force && hideAltitudeWhenIdle) return;
        if (altitudeText == null) return;
        if (unitsMode == 0) {
            // The value is divided by 1000 and truncated toward zero to one decimal: 12345 gives
            // "12.3" and -1250 gives "-1.2". format uses the default locale, which is why a comma
            // is also searched for as the separator. Everything from the separator to the end,
            // unit included, is drawn at half size.
            String text = String.format("%.1f", java.math.BigDecimal.valueOf(altitude / 1000f).setScale(1, RoundingMode.DOWN));
            final SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
            spanBuilder.append(text + " " + getString(R.string.unit_meter));
            final StyleSpan spanMeter = new StyleSpan(Typeface.NORMAL);
            final StyleSpan spanFraction = new StyleSpan(Typeface.NORMAL);
            int dotIndex = text.indexOf(".");
            if (dotIndex == -1) {
                dotIndex = text.indexOf(",");
            }
            if (dotIndex == -1) {
                dotIndex = text.length();
            }
            // Both style spans are NORMAL, so the visible difference comes only from the
            // RelativeSizeSpan.
            spanBuilder.setSpan(spanMeter, 0, dotIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.setSpan(spanFraction, dotIndex, spanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.setSpan(new RelativeSizeSpan(0.5f), dotIndex, spanBuilder.length(), 0);
            altitudeText.setText(spanBuilder);
        } else {
            // The value is converted with milesPerMeter and truncated the same way: 5000 gives
            // 3.106... and shows as "3.1".
            String text = String.format("%.1f", java.math.BigDecimal.valueOf(altitude * milesPerMeter).setScale(1, RoundingMode.DOWN));
            final SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
            spanBuilder.append(text + " " + getString(R.string.miles));
            final StyleSpan spanMiles = new StyleSpan(Typeface.NORMAL);
            final StyleSpan spanFraction = new StyleSpan(Typeface.NORMAL);
            int dotIndex = text.indexOf(".");
            if (dotIndex == -1) {
                dotIndex = text.indexOf(",");
            }
            if (dotIndex == -1) {
                dotIndex = text.length();
            }
            spanBuilder.setSpan(spanMiles, 0, dotIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.setSpan(spanFraction, dotIndex, spanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.setSpan(new RelativeSizeSpan(.5f), dotIndex, spanBuilder.length(), 0);
            altitudeText.setText(spanBuilder);
        }
    }

    protected void updateTimeText(long timestamp, boolean force) {
        // Nothing is shown when the timer is off, or when it is hidden while idle and force is
        // false.
        if (!showTimer) return;
        if (hideAltitudeWhenIdle && !force) return;
        String text;
        // Values from 3,600,000 ms up show as HH:MM:SS, where 3,725,000 gives "01:02:05"; hours do
        // not wrap, so 90,000,000 gives "25:00:00". Shorter values show as MM:SS, where 125,000
        // gives "02:05".
        if (timestamp >= 60 * 60 * 1000) {
            text = String.format("%02d:%02d:%02d",
                    java.util.concurrent.TimeUnit.MILLISECONDS.toHours(timestamp),
                    java.util.concurrent.TimeUnit.MILLISECONDS.toMinutes(timestamp) % TimeUnit.HOURS.toMinutes(1),
                    java.util.concurrent.TimeUnit.MILLISECONDS.toSeconds(timestamp) % TimeUnit.MINUTES.toSeconds(1));
            if (timeText != null) {
                timeText.setText(text);
            }
        } else {
            text = String.format("%02d:%02d",
                    java.util.concurrent.TimeUnit.MILLISECONDS.toMinutes(timestamp) % TimeUnit.HOURS.toMinutes(1),
                    java.util.concurrent.TimeUnit.MILLISECONDS.toSeconds(timestamp) % TimeUnit.MINUTES.toSeconds(1));
            if (timeText != null) {
                timeText.setText(text);
            }
        }
    }

    public void setBatterySave(boolean save) {
        // Takes effect only until the next resume, which reads "battery_save" again.
        this.batterySave = save;
    }

    public void showOptionsDialog(boolean showBatterySaveOption) {
        // With true, the dialog gets the "don't show" checkbox argument. With false, it hides the
        // warning and refreshes the power-save button on dismiss. Any failure is printed and no
        // dialog appears.
        try {
            PowerSaverDialogBuilder optionsBuilder = new PowerSaverDialogBuilder();
            Bundle powerBundle = new Bundle();
            if (showBatterySaveOption) {
                powerBundle.putBoolean(PowerSaverDialogBuilder.DONT_SHOW_CHECKBOX_ARG, true);
            } else {
                powerBundle.putBoolean(PowerSaverDialogBuilder.HIDE_WARNING_ARG, true);
                optionsBuilder.setDismissListener(dialog -> refreshCameraButton(dialog));
            }
            optionsBuilder.setArguments(powerBundle);

            optionsDialog = optionsBuilder.createDialog(BaseAltimeterActivity.this);
            optionsDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showPhotoPromptIfNeeded() {
        // Opens the power options dialog at most once per activity instance, and only while no
        // activity is being measured and a battery prompt is due or power-save mode is on.
        if (!AltimeterData.getInstance().isMeasuringActivity() && !photoPromptShown && (BatteryUtils.shouldShowBatteryPrompt(this)
                || BatteryUtils.isPowerSaveMode(this))) {
            photoPromptShown = true;
            showOptionsDialog(true);
        }
    }

    public boolean hasStoragePermission() {
        // Above API 28 the write permission is not checked; from 23 to 28 it is checked at
        // runtime; below 23 it was granted at install time.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) return true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public void requestStoragePermission(int requestCode) {
        // The caller picks the request code; takePhoto uses cameraPermissionRequestCode so the
        // result handler can retry it.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    public void takePhoto() {
        // Capture starts only when the displayed average altitude is none of the three checked
        // values; otherwise a notice dialog opens. Without permission, a request is made and
        // onRequestPermissionsResult calls this again once it is granted.
        if (AltitudesManager.getInstance().getDisplayedAverageAltitude() != -9997.0F
                && AltitudesManager.getInstance().getDisplayedAverageAltitude() != -9998.0F
                && AltitudesManager.getInstance().getDisplayedAverageAltitude() != -9999.0F) {
            if (!hasStoragePermission()) {
                requestStoragePermission(cameraPermissionRequestCode);
            } else {
                try {
                    Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        File photoFile = null;
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                photoFile = createImageFileInCache();
                            } else {
                                photoFile = createImageFileInPictures();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (photoFile != null) {
                            Uri photoURI;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                photoURI = FileProvider.getUriForFile(this, "com.dranotia.altimeter.altimeterprovider", photoFile);
                            } else {
                                photoURI = Uri.fromFile(photoFile);
                            }

                            // The path goes into preferences rather than a field, so
                            // onActivityResult can still read it if this activity was recreated
                            // while the camera app was in front.
                            android.content.SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                            android.content.SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("photo_uri", photoFile.getAbsolutePath());
                            editor.commit();
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            // The grant flags let the camera app write to the FileProvider URI
                            // given as the output.
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivityForResult(takePictureIntent, photoRequestCode);
                        } else {
                            Toast.makeText(this, getString(R.string.photo_creation_error), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.photo_creation_error), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(this, getString(R.string.photo_creation_error), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            NoticeDialogFragment noticeDialog = new NoticeDialogFragment();
            noticeDialog.show(getSupportFragmentManager(), "NoAltitudeDialog");
        }
    }

    public void sharePhoto(Uri uri) {
        // Shares the current altitude message, with the image when uri is given and as plain text
        // otherwise (drawer item 994 passes null). Coordinates appear in brackets only when both
        // are non-empty and not "-". The loading dialog shown here is removed by onPause one
        // second after the chooser covers the activity.
        if (AltitudesManager.getInstance().getDisplayedAverageAltitude() != -9997.0F
                && AltitudesManager.getInstance().getDisplayedAverageAltitude() != -9998.0F
                && AltitudesManager.getInstance().getDisplayedAverageAltitude() != -9999.0F) {
            showProgress();
            String altitude = new UnitsFormatter(this).getFormattedAltitude(AltitudesManager.getInstance().getDisplayedAverageAltitude()).toString();
            double[] coordinates = AltimeterData.getInstance().getDisplayedCoordinates();
            String lat;
            String lon;
            try {
                String[] coords = UnitsFormatter.getFormattedLocationInDegree(coordinates[0], coordinates[1]);
                lat = coords[0];
                lon = coords[1];
            } catch (Exception e) {
                lat = "";
                lon = "";
            }
            String text;
            if (!lat.isEmpty() && !lat.equalsIgnoreCase("-") && !lon.isEmpty() && !lon.equalsIgnoreCase("-")) {
                text = getString(R.string.share_msg_altitude) + " " + altitude + " (" + lat + ", " + lon + ")" + getString(R.string.share_msg_over_sea);
            } else {
                text = getString(R.string.share_msg_altitude) + " " + altitude + getString(R.string.share_msg_over_sea);
            }
            // Appends the download message, filled with the two store URLs from resources.
            text = text + getString(R.string.share_msg_downloads, getString(R.string.google_play_url), getString(R.string.ios_url));
            Intent share = new Intent(Intent.ACTION_SEND);
            if (uri != null) {
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                share.setType("text/plain");
            }
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(share, getString(R.string.share_picture)));
        } else {
            NoticeDialogFragment noticeDialog = new NoticeDialogFragment();
            noticeDialog.show(getSupportFragmentManager(), "NoAltitudeDialog");
        }
    }

    public void reloadApp() {
        ((AltimeterApp) getApplication()).updateLocale();
    }

    protected void setupContentBasic(Bundle savedInstanceState, int contentLayout, String title,
                                     boolean useDrawer, boolean showBackButton, boolean loadBanner,
                                     boolean applyTheme, boolean showTimer, boolean hasPhotoButton,
                                     boolean showAdSpace, boolean hideAltitudeWhenIdle,
                                     boolean showTitle) {
        // Shortcut that keeps the status bar and hides the top divider. Its showAdSpace argument
        // becomes setupContent's showBanner.
        setupContent(savedInstanceState, contentLayout, title,
                false, useDrawer, showBackButton, loadBanner,
                applyTheme, showTimer, hasPhotoButton, showAdSpace,
                hideAltitudeWhenIdle, showTitle, false);
    }

    protected void setupContent(
            Bundle savedInstanceState,
            int contentLayout,
            String title,
            boolean hideSystemStatusBar,
            boolean useDrawer,
            boolean showBackButton,
            boolean loadBanner,
            boolean applyTheme,
            boolean showTimer,
            boolean hasPhotoButton,
            boolean showBanner,
            boolean hideAltitudeWhenIdle,
            boolean showTitle,
            boolean showHintDivider) {
        // Replaces the VM policy with one that enables no checks.
        StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(policy);
        // The window flags are fixed values passed on to the parent. Without hideSystemStatusBar,
        // they depend on loadBanner and useDrawer; with both set, 16389 + 1024 = 17413.
        int flags;
        if (hideSystemStatusBar) {
            flags = 1909;
        } else {
            flags = loadBanner ? 16389 : 0;
            if (useDrawer) {
                flags += 1024;
            }
        }

        super.setupActivity(savedInstanceState, flags,
                0, 0);
        addSystemUiFlags(16384);
        StatusBarHelper.enableEdgeToEdge(this);
        // The shell layout must be set before any findViewById below and before bindContent.
        setContentView(2131492901);
        languageCode = AnalyticsPrefs.getLanguageCode(BaseAltimeterActivity.this);
        // The options are stored before bindContent, which reads them directly or later from
        // onWindowFocusChanged.
        this.useDrawer = useDrawer;
        this.showBackButton = showBackButton;
        this.showTimer = showTimer;
        this.hideAltitudeWhenIdle = hideAltitudeWhenIdle;
        this.applyTheme = applyTheme;
        this.showBanner = showBanner;
        this.hasPhotoButton = hasPhotoButton;
        contentLayoutRes = contentLayout;
        toolbarTitle = title;
        this.loadBanner = loadBanner;
        this.showTitle = showTitle;
        // With a banner the content is bound once the window gets focus
        if (showBanner) {
            // The splash banner stays visible until inflateContent hides it.
            bannerLayout = findViewById(R.id.banner_layout);
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bindContent();
        }
        if (!showHintDivider) {
            android.view.View divier = findViewById(R.id.top_divider_v);
            if (divier != null) {
                divier.setVisibility(android.view.View.GONE);
            }
        }
        // Hardware volume keys adjust the media stream while this screen is in front.
        setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
        checkFreePremium();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_rate_us_rated_clicked");
        intentFilter.addAction("broadcast_rate_us_cancel_clicked");
        intentFilter.addAction("broadcast_rate_us_low_rate_clicked");
        intentFilter.addAction("broadcast_rate_dismissed");
        // Listens for the four rate-us actions. It is not exported, so only this app's broadcasts
        // reach it, and onDestroy unregisters it.
        rateUsReceiver = new RateUsReceiver(this);
        ContextCompat.registerReceiver(this, rateUsReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    // Dims the screen after a period without interaction
    public void scheduleBrightnessRestore() {
        // Captures the current brightness, drops any pending timer, then schedules a single
        // dimming to 0.05 after brightnessRestoreDelay; the dimming is skipped if the activity is
        // paused by then. The value saved is whatever the window has at the call, so calling this
        // after dimming records the dimmed level.
        saveBrightness();
        cancelBrightnessRestore();
        if (brightnessTimer == null) {
            // cancelBrightnessRestore just cleared the field, so a new timer is always created
            // here.
            brightnessTimer = new Timer();
            brightnessTimer.schedule(new TimerTask() {
                public void run() {
                    if (!isPaused) {
                        setScreenBrightness(0.05f);
                    }
                }
            }, brightnessRestoreDelay);
        }
    }

    public void cancelBrightnessRestore() {
        // Cancels the pending dimming and clears the field so scheduleBrightnessRestore can start
        // a new timer.
        if (brightnessTimer != null) {
            brightnessTimer.cancel();
            brightnessTimer = null;
        }
    }

    @Override
    protected void onPurchaseRestored() {
        // A restored purchase takes the same refresh path as any other premium change.
        onPremiumStateChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed, so it never reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // premiumActive only moves from false to true here.
        if (!premiumActive && AnalyticsPrefs.isPremium(this)) {
            premiumActive = true;
        }
        // A successful shop result refreshes the drawer, the ads and the photo controls; other
        // results change nothing.
        if (requestCode == shopRequestCode) {
            if (resultCode == RESULT_OK) {
                onPremiumStateChanged();
                refreshDrawer();
                loadAds();

                if (hasPhotoButton) {
                    try {
                        findViewById(R.id.activity_type_layout).setVisibility(View.VISIBLE);
                        findViewById(R.id.cameraButton).setVisibility(View.VISIBLE);
                        altitudeText = findViewById(R.id.altitude_text);
                        getSupportActionBar().setDisplayShowTitleEnabled(false);
                        Typeface face = Typeface.createFromAsset(getAssets(), "RobotoCondensed_Regular.ttf");
                        altitudeText.setTypeface(face);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == settingsRequestCode) {
            // After settings, the unit hooks and onPreferencesRefreshed run whatever the result
            // code. RESULT_OK also calls onImageSaved, and 5403 calls onSettingsTabChanged(true)
            // 500 ms later through a handler on this UI thread's looper.
            android.content.SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            try {
                if (preferences.getInt("units", 0) == 0) {
                    onMetricUnitsSelected();
                } else {
                    onImperialUnitsSelected();
                }
                onPreferencesRefreshed();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (resultCode == RESULT_OK) {
                    onImageSaved();
                } else if (resultCode == 5403) {

                    android.os.Handler handler = new android.os.Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            onSettingsTabChanged(true);
                        }
                    }, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == importRequestCode && resultCode == RESULT_OK) {
            // The chosen URI goes to importGpxFile; any exception, including an unreadable path,
            // becomes the problem_with_file toast and a log line.
            Uri selectedUri = data.getData();
            try {
                importGpxFile(selectedUri);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.problem_with_file), Toast.LENGTH_LONG).show();
                LogUtils.log("Exc while import: " + e.toString());
            }
        } else if (requestCode == photoRequestCode) {
            if (resultCode == RESULT_OK) {
                // The stored absolute path is parsed into a URI and saved on the shared thread
                // pool; a cancelled capture does nothing.
                android.content.SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                Uri photoUri = Uri.parse(preferences.getString("photo_uri", ""));
                new SaveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, photoUri);
            }
        } else if (requestCode == BatteryUtils.requestCode) {
            // Returning from the battery settings screen closes the options dialog that sent the
            // user there.
            if (optionsDialog != null) {
                optionsDialog.dismiss();
            }
        }
    }

    public void setScreenBrightness(final float brightness) {
        // Posted to the UI thread, so the dimming timer can call it from its own thread.
        runOnUiThread(new Runnable() {
            public void run() {
                android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
                params.screenBrightness = brightness;
                getWindow().setAttributes(params);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each unregister has its own try. Unregistering a receiver that was never registered
        // throws IllegalArgumentException, for example when a banner screen is destroyed before
        // bindContent ran.
        try {
            if (closeReceiver != null) {
                unregisterReceiver(closeReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (rateUsReceiver != null) {
                unregisterReceiver(rateUsReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Marking the activity as paused stops a pending dimming task from changing brightness in
        // the background.
        isPaused = true;
        // In battery-save mode the original brightness comes back and the timer is dropped;
        // onResume schedules it again.
        if (batterySave) {
            restoreBrightness();
            cancelBrightnessRestore();
        }
        // Pairs with onResume, which registers this activity for time ticks again.
        ChartManager.getInstance().setActivityTimeTickCallbacks(null);
        allowScreenOff();

        // One second after pausing, the loading dialog and any photo preview are dismissed on the
        // UI thread. This closes the progress that sharePhoto left open once the chooser takes
        // over.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (photoDialog != null && photoDialog.isShowing()) {
                            photoDialog.dismiss();
                        }
                    }
                });
            }
        }).start();
        if (photoSaved) {
            photoSaved = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries the photo only for the camera code and only when the first result is granted.
        if (requestCode == cameraPermissionRequestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the language changed while the activity was away, the locale is reloaded, the
        // cached code updated, the "language_was_changed" flag committed, and the activity
        // restarted; none of the normal resume steps run.
        if (languageCode != AnalyticsPrefs.getLanguageCode(BaseAltimeterActivity.this)) {
            reloadApp();
            languageCode = AnalyticsPrefs.getLanguageCode(BaseAltimeterActivity.this);
            AnalyticsPrefs.getPreferences(BaseAltimeterActivity.this).edit().putBoolean("language_was_changed", true).commit();
            restartActivity();
        } else {
            // Normal resume: clear the paused flag, sync units, reschedule dimming if battery save
            // is on, show the current activity time, register for ticks, apply keep-screen-on,
            // recheck the free premium window and refresh the power-save button.
            isPaused = false;
            try {
                checkUnitsChange();
            } catch (Exception e) {
                e.printStackTrace();
            }
            android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            batterySave = sp.getBoolean("battery_save", false);
            if (batterySave) {
                scheduleBrightnessRestore();
            }
            updateTimeText(ChartManager.getInstance().getActivityTime(), false);
            ChartManager.getInstance().setActivityTimeTickCallbacks(this);
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keep_screen_on", false)) {
                keepScreenOn();
            }
            checkFreePremium();
            updateCameraButton();
        }
    }

    @Override
    protected void onDrawerItemSelected(int id) {
        // The parent handles the item first; the cases below only add this class's actions.
        super.onDrawerItemSelected(id);
        switch (id) {
            case 980:
                // A permanent premium version shows dialog 989; a temporary or missing one opens
                // the shop for a result, so onActivityResult can refresh the UI after a purchase.
                if (AppPreferences.hasPremiumVersion(this) && !AppPreferences.isTempPremiumVersion(getApplicationContext())) {
                    showDialogById(989);
                } else {
                    startActivityForResult(new Intent(getApplicationContext(), FullVersionShopActivity.class), shopRequestCode);
                }
                break;
            case 988:
                // The offer gets "MENU_PREMIUM" or "MENU_FREE" as its source label.
                String premiumStatus = "MENU_" + (AnalyticsPrefs.isPremium(this) ? "PREMIUM" : "FREE");
                openPremiumOffer(premiumStatus);
                break;
            case 998:
                startActivity(new Intent(getApplicationContext(), MyProfileActivity.class));
                break;
            case 1150:
                // Tries the video app URI first; if no app can open it, the web address is tried,
                // and a second failure is ignored.
                try {
                    openUrl("vnd.youtube:uVYs2I30hwY");
                } catch (Exception e) {
                    try {
                        openUrl("https://www.youtube.com/watch?v=uVYs2I30hwY");
                    } catch (Exception ex) {
                    }
                }
                break;
            case 1400:
                aboutView();
                break;
            // Items 990 to 994 map to the help, info and settings-tab hooks, taking a photo, and
            // sharing text without an image.
            case 990:
                onHelpSelected();
                break;
            case 991:
                onInfoSelected();
                break;
            case 992:
                onSettingsTabChanged(false);
                break;
            case 993:
                takePhoto();
                break;
            case 994:
                sharePhoto(null);
                break;
            case 1000:
                // Settings opens for a result at most once per 1000 ms, so a double tap cannot
                // start two settings screens.
                long now = java.lang.System.currentTimeMillis();
                if (now - lastSettingsOpenTime > 1000) {
                    lastSettingsOpenTime = now;
                    final Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                    startActivityForResult(intent, settingsRequestCode);
                }
                break;
            case 1001:
                startActivity(new Intent(getApplicationContext(), HelpActivity.class));
                break;
            case 1002:
                openFileChooser();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPremiumStateChanged() {
        super.onPremiumStateChanged();
        // Uses premiumVersion as cached during setup, not the current stored value. When it was
        // false, the drawer, ads and photo controls are refreshed; each refresh failure is printed
        // without stopping the widget update that follows.
        if (!premiumVersion) {
            try {
                refreshDrawer();
                loadAds();

                if (hasPhotoButton) {
                    try {
                        findViewById(R.id.activity_type_layout).setVisibility(View.VISIBLE);
                        findViewById(R.id.cameraButton).setVisibility(View.VISIBLE);
                        altitudeText = findViewById(R.id.altitude_text);
                        getSupportActionBar().setDisplayShowTitleEnabled(false);
                        Typeface face = Typeface.createFromAsset(getAssets(), "RobotoCondensed_Regular.ttf");
                        altitudeText.setTypeface(face);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The home screen widget is only available with the premium version
            if (AppPreferences.hasPremiumVersion(this)) {
                // DONT_KILL_APP keeps the process alive while the component state changes.
                getPackageManager().setComponentEnabledSetting(new android.content.ComponentName(this, com.rennenia.altimeter.receivers.AltimeterWidgetProvider.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            } else {
                getPackageManager().setComponentEnabledSetting(new android.content.ComponentName(this, com.rennenia.altimeter.receivers.AltimeterWidgetProvider.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Binds the content the first time the window gains focus on a banner screen; contentBound
        // keeps later focus changes from binding again.
        if (hasFocus && !contentBound && showBanner) {
            bindContent();
            super.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the activity type area is registered with this listener, in setupToolbarAndViews.
        if (view.getId() == R.id.activity_type_layout) {
            showActivityTypePicker();
        }
    }

    public Toolbar getToolbar() {
        // Null until bindContent has run setupToolbarAndViews.
        return toolbar;
    }

    /**
     * contentBound guards bindContent against a second run; photoPromptShown limits the power
     * options prompt to once per activity instance.
     */
    private boolean contentBound;
    private boolean photoPromptShown;

    protected void adjustBannerHeight() {
        // Uses the ad_layout view, not the banner_layout field that this local shadows. Its height
        // is set only for users with neither premium access nor the premium version;
        // getBannerHeight also returns 0 for premium or ad-free users.
        View bannerLayout = findViewById(R.id.ad_layout);
        if (bannerLayout != null && !AppPreferences.hasPremiumAccess(this)
                && !AppPreferences.hasPremiumVersion(this)) {
            bannerLayout.getLayoutParams().height = getBannerHeight();
        }
    }

}
