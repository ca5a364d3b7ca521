/*
 * Shows a picked point's coordinates, its distance from a reference point and, once fetched, its
 * elevation and the difference from a base altitude. restoreState runs on every onStart and
 * chooses one of three paths: ask ElevationProvider for the elevation, show a stored result, or
 * show a countdown until another request is allowed. Results come back through the
 * AltitudeListener callbacks into handleAltitude, which posts the display to the main thread. A
 * preference timestamp of the last check drives a five-minute limit that a Timer counts down once
 * per second, and premium users skip that limit. Buttons and the context menu hand the outcome to
 * an AltitudeDialogListener.
 */
package dialogs;

import listeners.AltitudeListener;
import sources.ElevationApiConfig;
import app.gpx.io.AppPreferences;
import com.rennenia.altimeter.R;
import com.rennenia.altimeter.utils.UnitsFormatter;
import location.ElevationProvider;
import geo.AltitudeReading;
import analytics.AnalyticsPrefs;
import elevation.ElevationRequestConfig;

import android.animation.LayoutTransition;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class AltitudeDialog extends Dialog implements View.OnClickListener, AltitudeListener {
    /**
     * Five minutes, 300000 ms, between elevation checks for non-premium users; it is both the gate
     * in restoreState and the starting value of the countdown.
     */
    private static long TIMEOUT_MS = 5 * 60 * 1000;
    private TextView latText, lngText, elevationText, differenceText, distanceText, dismissText, saveText, cancelText,
            timerText, hintText;
    private ProgressBar progressBar;
    private Button confirmButton, openButton, fetchButton;
    private RelativeLayout rootLayout;
    /**
     * point is the location whose elevation is looked up; referencePoint only supplies the other
     * end of the distance shown.
     */
    private AltitudeReading point, referencePoint;
    /**
     * Subtracted from each received elevation to give the difference text.
     */
    private double baseAltitude;
    /**
     * Timestamp of the last elevation check, read from preferences; the countdown measures from
     * it, so the remaining time survives closing and reopening the dialog.
     */
    private long startTime;
    /**
     * Non-null only while a countdown runs; cancelCountdown clears it so startCountdown can create
     * a fresh Timer later.
     */
    private Timer countdownTimer;
    /**
     * Sentinel meaning no elevation received yet. Saving without a result stores this value, and
     * restoreState treats any stored value below -200 as no altitude.
     */
    private double lastAltitude = -9999;
    private ElevationProvider elevationProvider;
    private AltitudeDialogListener listener;
    private ImageView menuIcon;
    private LinearLayout resultLayout;
    private TextView baseAltitudeText;
    /**
     * When true the received altitude is kept in preferences as the marker altitude and shown
     * again instead of a new request, and the Save text is swapped for Cancel.
     */
    private boolean persistResults;
    private Context context;

    /**
     * Views are bound here, but the request or countdown only starts in onStart, so layout and
     * listeners are ready before any provider callback can arrive.
     */
    public AltitudeDialog(final Context context, AltitudeReading referencePoint, double baseAltitude,
            AltitudeReading point, boolean persistResults, AltitudeDialogListener listener) {
        super(context, R.style.Theme_App_Dialog_NoTitle);
        setContentView(R.layout.dialog_point_altitude);
        setCancelable(true);
        this.context = context;
        this.point = point;
        this.referencePoint = referencePoint;
        this.baseAltitude = baseAltitude;
        this.listener = listener;
        this.persistResults = persistResults;
        initElevationProvider();
        initViews();
    }

    private void initElevationProvider() {
        // The dialog passes itself as the AltitudeListener, so each result or failure from this
        // provider comes back through the override methods below.
        elevationProvider = new ElevationProvider(context, null, null, null, this);
        ElevationRequestConfig providerRequestConfig = new ElevationRequestConfig();
        // Only one elevation source is configured for these point lookups.
        providerRequestConfig.addSource(new ElevationApiConfig(context, "api_alt_points_a"));
        elevationProvider.setSources(providerRequestConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every show, so the choice between fetching, reusing and waiting is made again
        // each time the dialog appears.
        restoreState();
    }

    private void startCountdown() {
        // The guard keeps a second Timer from starting while one is already running.
        if (countdownTimer == null) {
            countdownTimer = new Timer();
            TimerTask countdownTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread, so views are only touched in the task
                    // posted to the main looper. Example: a last check 120000 ms ago gives 300000
                    // - 120000 = 180000, shown as 03:00.
                    final long timerDelta = System.currentTimeMillis() - startTime;
                    final long countdown = TIMEOUT_MS - timerDelta;
                    new Handler(Looper.getMainLooper()).post(() -> updateCountdown(countdown));
                }

                private void updateCountdown(final long countdown) {
                    // Once the five minutes have passed, the waiting controls are replaced by the
                    // fetch button and the Timer cancels itself.
                    if (countdown < 0) {
                        timerText.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.GONE);
                        openButton.setVisibility(View.GONE);
                        timerText.setVisibility(View.GONE);
                        hintText.setVisibility(View.GONE);
                        fetchButton.setVisibility(View.VISIBLE);
                        cancelCountdown();
                    } else {
                        timerText.setText(formatTime(countdown));
                    }
                }
            };
            // The first tick runs at once and then every 1000 ms, so the label is filled without a
            // one-second blank.
            countdownTimer.schedule(countdownTask, 0, 1000);
        }
    }

    private void initViews() {
        rootLayout = findViewById(R.id.root);
        latText = findViewById(R.id.latTxt);
        lngText = findViewById(R.id.lngTxt);
        elevationText = findViewById(R.id.heightTxt);
        distanceText = findViewById(R.id.distanceTxt);
        differenceText = findViewById(R.id.heightDiffTxt);
        dismissText = findViewById(R.id.closeTxt);
        saveText = findViewById(R.id.saveTxt);
        cancelText = findViewById(R.id.cancelTxt);
        progressBar = findViewById(R.id.progress);
        timerText = findViewById(R.id.timerTxt);
        confirmButton = findViewById(R.id.confirmBtn);
        openButton = findViewById(R.id.openBtn);
        menuIcon = findViewById(R.id.menuIcon);
        hintText = findViewById(R.id.hintTxt);
        fetchButton = findViewById(R.id.fetchBtn);
        resultLayout = findViewById(R.id.resultLayout);
        baseAltitudeText = findViewById(R.id.baseAltitudeTxt);
        dismissText.setOnClickListener(this);
        saveText.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        fetchButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        rootLayout.setLayoutTransition(createLayoutTransition());
        if (persistResults) {
            saveText.setVisibility(View.GONE);
            cancelText.setVisibility(View.VISIBLE);
        }
        applyAmoledTheme();
        // Preference value "0" selects UnitsFormatter's coordinate format. Any other value prints
        // seven decimal places.
        if (AnalyticsPrefs.getPreferences(getContext()).getString("coordinate_types_prefs", "0").equals("0")) {
            String[] coords = UnitsFormatter.getFormattedLocationInDegree(point.latitude, point.longitude);
            latText.setText(coords[0]);
            lngText.setText(coords[1]);
        } else {
            DecimalFormat df = new DecimalFormat("#.0000000");
            if ((point.latitude + "").contains(",")) df = new DecimalFormat("#,0000000");
            latText.setText(df.format(point.latitude));
            lngText.setText(df.format(point.longitude));
        }
        // Location.distanceBetween writes the distance in meters into element 0 of the array.
        float[] distance = new float[1];
        Location.distanceBetween(referencePoint.latitude, referencePoint.longitude, point.latitude, point.longitude,
                distance);
        distanceText.setText(new UnitsFormatter(context).getFormattedDistance(distance[0]));
        // Uses the same getFormattedAltitudeWithoutAmsl formatter as the difference text.
        baseAltitudeText.setText(new UnitsFormatter(context).getFormattedAltitudeWithoutAmsl((float) baseAltitude));
        // The touch listener opens the menu itself; the create listener fills it each time it is
        // shown.
        menuIcon.setOnTouchListener((v, event) -> showContextMenuOnTouch(v, event));
        menuIcon.setOnCreateContextMenuListener((menu, v, menuInfo) -> buildContextMenu(menu, v, menuInfo));
    }

    private boolean showContextMenuOnTouch(View v, MotionEvent event) {
        // Opens on ACTION_DOWN. From API 24 the menu is anchored at the touch point, and older
        // versions use the plain overload. Returning true consumes every touch event, so the
        // view's own click handling does not run.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (Build.VERSION.SDK_INT >= 24) {
                menuIcon.showContextMenu(event.getX(), event.getY());
            } else {
                menuIcon.showContextMenu();
            }
        }
        return true;
    }

    /**
     * Item ids 1000 to 1002 only label the entries; each item gets its own click listener, so
     * selection is handled without onContextItemSelected.
     */
    private void buildContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuItem barItem1 = menu.add(0, 1000, 0, v.getContext().getString(R.string.copy));
        MenuItem barItem2 = menu.add(0, 1001, 0, v.getContext().getString(R.string.share));
        MenuItem barItem3 = menu.add(0, 1002, 0, v.getContext().getString(R.string.open_in_maps));
        // For THEME_TYPE above 0 the titles are set again as spans coloured black; theme 0 keeps
        // the plain titles added above.
        if (AnalyticsPrefs.getPreferences(getContext()).getInt("THEME_TYPE", 1) > 0) {
            SpannableString spanString = new SpannableString(v.getContext().getString(R.string.copy));
            spanString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spanString.length(), 0);
            barItem1.setTitle(spanString);
            spanString = new SpannableString(v.getContext().getString(R.string.share));
            spanString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spanString.length(), 0);
            barItem2.setTitle(spanString);
            spanString = new SpannableString(v.getContext().getString(R.string.open_in_maps));
            spanString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spanString.length(), 0);
            barItem3.setTitle(spanString);
        }
        barItem1.setOnMenuItemClickListener((item) -> copyCoordinates(item));
        barItem2.setOnMenuItemClickListener((item) -> shareCoordinates(item));
        barItem3.setOnMenuItemClickListener((item) -> shareMapsLink(item));
    }

    /**
     * Copies the displayed text rather than the raw doubles, so the clipboard holds whichever
     * coordinate format the preference selected. Returns false, with no toast, when the clipboard
     * service is unavailable.
     */
    private boolean copyCoordinates(MenuItem item) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip =
                ClipData.newPlainText("LatLon", latText.getText() + "\n" + lngText.getText());
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, context.getString(R.string.copied), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Shares the same displayed latitude and longitude lines through the system chooser.
     */
    private boolean shareCoordinates(MenuItem item) {
        String todayAsString = latText.getText() + "\n" + lngText.getText();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_TEXT, todayAsString);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_with)));
        return true;
    }

    /**
     * Unlike the other two actions, this builds a map search link from the raw double values, for
     * example 46.5,7.9, ignoring the display format.
     */
    private boolean shareMapsLink(MenuItem item) {
        String todayAsString = "https://www.google.com/maps/search/?api=1&query=" + point.latitude + "," + point.longitude;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_TEXT, todayAsString);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_with)));
        return true;
    }

    /**
     * Must run on the main thread; handleAltitude posts it there.
     */
    private void showAltitude(double height, double difference) {
        progressBar.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        elevationText.setText(
                new UnitsFormatter(context).getFormattedAltitude((float) height));
        differenceText.setText(new UnitsFormatter(context).getFormattedAltitudeWithoutAmsl((float) difference));
    }

    /**
     * Leaves the fetch button visible so the user can try again.
     */
    private void showElevationError() {
        progressBar.setVisibility(View.GONE);
        fetchButton.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        Toast.makeText(context, context.getString(R.string.failed_to_fetch_elevation),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * The request is asynchronous and its answer arrives through the AltitudeListener callbacks.
     * The stored request counter goes up on every call, whether or not the request later succeeds.
     */
    private void requestElevation() {
        Location l = new Location("EXAAPI_PointProvider");
        l.setLatitude(point.latitude);
        l.setLongitude(point.longitude);
        elevationProvider.requestAltitude(l);
        long pointsChecked = AppPreferences.getPointCheckCount(context);
        pointsChecked++;
        AppPreferences.setPointCheckCount(context, pointsChecked);
        // Analytics fires only at exactly the 100th and 1000th request, so a count of 101 logs
        // nothing.
        if (pointsChecked == 100) {
            logAnalyticsEvent("elevation_api_request_nr_" + pointsChecked);
        } else if (pointsChecked == 1000) {
            logAnalyticsEvent("elevation_api_request_nr_" + pointsChecked);
        }
    }

    /**
     * Every milestone is logged under one fixed event name, with the milestone string carried in
     * the item id, name and category parameters and a value of 1.
     */
    private void logAnalyticsEvent(String event_name) {
        FirebaseAnalytics mFirebaseAnalytics;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, event_name);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, event_name);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, event_name);
        bundle.putLong(FirebaseAnalytics.Param.VALUE, 1);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent("elevation_api_alt_points_requests", bundle);
    }

    /**
     * Recurses through every child. CompoundButton is tested before TextView because it is a
     * TextView subclass that also needs its button drawable tinted.
     */
    private void applyTint(View v, int col) {
        if (v == null) return;
        if (v instanceof ViewGroup) {
            int childCount = ((ViewGroup) v).getChildCount();
            for (int i = 0; i < childCount; i++) {
                applyTint(((ViewGroup) v).getChildAt(i), col);
            }
        } else if (v instanceof CompoundButton) {
            ColorStateList colorStateList = ColorStateList.valueOf(col);
            CompoundButtonCompat.setButtonTintList((CompoundButton) v, colorStateList);
            ((CompoundButton) v).setTextColor(col);
        } else if (v instanceof TextView) {
            ((TextView) v).setTextColor(col);
        }
    }

    /**
     * Only the AMOLED theme changes anything; other themes keep the layout's own colours.
     */
    private void applyAmoledTheme() {
        if (AppPreferences.getTheme(context) == AppPreferences.ThemeMode.AMOLED) {
            RelativeLayout rl = findViewById(R.id.root);
            rl.setBackgroundResource(R.drawable.dialog_background_gradient_amoled);
            applyTint(rl.findViewById(R.id.btnsLayout), ContextCompat.getColor(getContext(), R.color.amoled_dialog_text));
            rl.findViewById(R.id.topGradient).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.amoled_panel_highlight));
            rl.findViewById(R.id.botGradient).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.amoled_panel_highlight));
            findViewById(R.id.bg).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.amoled_background));
            timerText.setTextColor(ContextCompat.getColor(context, R.color.amoled_panel_accent));
        }
    }

    /**
     * Animates views shown or hidden inside the root, such as the swap between the progress bar,
     * the result and the countdown controls: one second for appearing and disappearing, half a
     * second for changes.
     */
    private LayoutTransition createLayoutTransition() {
        LayoutTransition lt = new LayoutTransition();
        lt.setDuration(LayoutTransition.APPEARING, 1000);
        lt.setDuration(LayoutTransition.DISAPPEARING, 1000);
        lt.setDuration(LayoutTransition.CHANGING, 500);
        lt.enableTransitionType(LayoutTransition.APPEARING);
        lt.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
        lt.enableTransitionType(LayoutTransition.CHANGING);
        lt.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        lt.enableTransitionType(LayoutTransition.DISAPPEARING);
        return lt;
    }

    /**
     * The null check makes repeated calls do nothing, and clearing the field lets startCountdown
     * create a new Timer later.
     */
    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.purge();
            countdownTimer = null;
        }
    }

    /**
     * Ends any wait at once and sets the last-check time to 0, so the next restoreState sees more
     * than five minutes elapsed and requests again.
     */
    public void expireCountdown() {
        timerText.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        openButton.setVisibility(View.GONE);
        timerText.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        fetchButton.setVisibility(View.VISIBLE);
        cancelCountdown();
        AppPreferences.setLastAltitudeCheck(context, 0);
    }

    /**
     * Called from provider callbacks, which may run off the main thread, so the view update is
     * posted. Example: a height of 350 with a base of 300 gives a difference of 50. The timestamp
     * written last starts the next five-minute wait.
     */
    private void handleAltitude(double height) {
        double diff = height - baseAltitude;
        lastAltitude = height;
        if (persistResults) {
            AppPreferences.setMarkerAltitude(context, (float) height);
        }
        new Handler(Looper.getMainLooper()).post(() -> showAltitude(height, diff));
        AppPreferences.setLastAltitudeCheck(context, System.currentTimeMillis());
    }

    /**
     * When results persist, a saved altitude below -200 means nothing is stored, so the dialog
     * either waits out the timer or offers fetch; any other value is shown without a request.
     * Otherwise premium users always trigger a request, and others only after five minutes since
     * the last check.
     */
    private void restoreState() {
        if (persistResults) {
            float savedAlt = AppPreferences.getMarkerAltitude(context);
            if (savedAlt < -200) {
                long timeDiff = System.currentTimeMillis() - AppPreferences.getLastAltitudeCheck(context);
                if (timeDiff < TIMEOUT_MS) {
                    progressBar.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.GONE);
                    timerText.setVisibility(View.VISIBLE);
                    confirmButton.setVisibility(View.VISIBLE);
                    openButton.setVisibility(View.VISIBLE);
                    hintText.setVisibility(View.VISIBLE);
                    // The countdown is measured from the stored check time, not from now.
                    startTime = AppPreferences.getLastAltitudeCheck(context);
                    startCountdown();
                } else {
                    progressBar.setVisibility(View.GONE);
                    fetchButton.setVisibility(View.VISIBLE);
                }
            } else {
                double height = savedAlt;
                double diff = height - baseAltitude;
                lastAltitude = height;
                progressBar.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
                elevationText.setText(
                        new UnitsFormatter(context).getFormattedAltitude((float) height));
                differenceText.setText(new UnitsFormatter(context).getFormattedAltitudeWithoutAmsl((float) diff));
            }
        } else {
            // Premium returns early, skipping the rate limit and the countdown.
            if (AppPreferences.hasPremiumVersion(getContext())) {
                progressBar.setVisibility(View.VISIBLE);
                requestElevation();
                return;
            }
            // Strictly more than TIMEOUT_MS must have passed; a last-check value of 0 always
            // passes.
            if (System.currentTimeMillis() - AppPreferences.getLastAltitudeCheck(context) > TIMEOUT_MS) {
                progressBar.setVisibility(View.VISIBLE);
                requestElevation();
            } else {
                progressBar.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                timerText.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
                openButton.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.VISIBLE);
                startTime = AppPreferences.getLastAltitudeCheck(context);
                startCountdown();
            }
        }
    }

    /**
     * Treats the remaining milliseconds as a UTC time of day and prints minutes and seconds, so
     * 180000 becomes 03:00. The hour is dropped, and the five-minute limit keeps the value below
     * one hour.
     */
    private String formatTime(long millis) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.ENGLISH);
        calendar.setTimeInMillis(millis);
        return DateFormat.format("mm:ss", calendar).toString();
    }

    @Override
    public void onClick(View v) {
        // closeTxt only dismisses, while cancelTxt also notifies the listener.
        if (v.getId() == R.id.cancelTxt) {
            if (listener != null) listener.onCancelled();
            dismiss();
        } else if (v.getId() == R.id.closeTxt) {
            dismiss();
        } else if (v.getId() == R.id.openBtn) {
            if (listener != null) listener.onSettingsRequested(this);
        } else if (v.getId() == R.id.saveTxt) {
            // Dismisses first, then passes the point on and stores lastAltitude, which is still
            // -9999 if no elevation arrived.
            dismiss();
            if (listener != null) {
                listener.onPointSelected(point);
                AppPreferences.setMarkerAltitude(context, (float) lastAltitude);
            }
        } else if (v.getId() == R.id.confirmBtn) {
            // Location permission is checked before the dialog is handed to the listener; without
            // it only a toast appears.
            if (AnalyticsPrefs.hasLocationPermissions(context)) {
                if (listener != null) listener.onLocationRequested(this);
            } else {
                Toast.makeText(context, context.getString(R.string.no_location_permission),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.fetchBtn) {
            if (AnalyticsPrefs.hasLocationPermissions(context)) {
                progressBar.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the button's space, so the layout does not jump while the
                // progress bar shows.
                fetchButton.setVisibility(View.INVISIBLE);
                requestElevation();
            } else {
                Toast.makeText(context, context.getString(R.string.no_location_permission),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void refreshLocation() {
        // Only premium users can end the wait early; for others this does nothing.
        if (AppPreferences.hasPremiumVersion(getContext())) {
            expireCountdown();
        }
    }

    /**
     * GPS, lowest, highest and sensor updates are ignored; only network and average altitudes
     * reach handleAltitude.
     */
    @Override
    public void onGpsAltitudeChanged(float altitude) {
    }

    @Override
    public void onLowestAltitudeChanged(float lowest) {
    }

    @Override
    public void onHighestAltitudeChanged(float highest) {
    }

    @Override
    public void onNetworkAltitudeChanged(double altitude, double accuracy1, double accuracy2) {
        handleAltitude(altitude);
    }

    @Override
    public void onAverageAltitudeChanged(float averageAltitude) {
        handleAltitude(averageAltitude);
    }

    @Override
    public void onFailedToLoadNetworkAltitude(Location location) {
        // With permission the error view is posted to the main thread; without it only a toast is
        // shown and the progress bar stays visible.
        if (AnalyticsPrefs.hasLocationPermissions(context)) {
            new Handler(Looper.getMainLooper()).post(() -> showElevationError());
        } else {
            Toast.makeText(context, context.getString(R.string.no_location_permission),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSensorAltitudeChanged(double altitude, boolean isCdaCalibrated) {
    }

    @Override
    public void dismiss() {
        // Also stops the countdown Timer, so no more ticks are posted after the dialog closes.
        super.dismiss();
        cancelCountdown();
    }

    /**
     * Save calls onPointSelected, confirm calls onLocationRequested, open calls
     * onSettingsRequested and cancel calls onCancelled; close calls none of them.
     */
    public interface AltitudeDialogListener {
        void onPointSelected(AltitudeReading reading);

        void onLocationRequested(AltitudeDialog dialog);

        void onSettingsRequested(AltitudeDialog dialog);

        void onCancelled();
    }
}
