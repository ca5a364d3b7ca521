/*
 * Lets the user switch one altitude source on or off: GPS, network location or barometric sensor,
 * picked by the "type" argument. onCreateDialog sets each checkbox from an AppPreferences flag
 * combined with live system state from SensorRegistry and AnalyticsPrefs. Clicks then either send
 * the user to permission or system settings, or flip the preference and tell the host TabsActivity
 * to update. When a switch-off would leave no other altitude source, the box stays on and an
 * ErrorDialogFragment with this fragment as listener asks for confirmation. The host must be a
 * TabsActivity and must call setAltimeter before any switch-off. setGpsEnabled and
 * setNetworkEnabled need onCreateDialog to have run first, because they use the checkboxes and
 * mode.
 */
package dialogs;

import app.gpx.io.AppPreferences;
import app.gpx.io.LocationPermissions;
import app.gpx.io.ViewColorUtils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.activities.TabsActivity;

import com.rennenia.altimeter.interfaces.ErrorDialogCallbacks;
import com.rennenia.altimeter.interfaces.InfoDialogCallbacks;
import com.rennenia.altimeter.utils.LogUtils;

import location.SensorRegistry;
import app.gpx.io.SessionData;
import analytics.AnalyticsPrefs;

/**
 * Implementing ErrorDialogCallbacks lets this fragment be the listener of the error dialog it
 * opens itself.
 */
public class LocationSettingsDialogFragment extends DialogFragment implements ErrorDialogCallbacks {

    /**
     * Told after the OK button has dismissed the dialog; may be null.
     */
    private InfoDialogCallbacks callback;
    /**
     * Shared session data whose per-source altitude is written to -9999f whenever a source is
     * switched off here.
     */
    private SessionData altimeter;
    /**
     * Set only in onCreateDialog from the "type" argument; every click handler and setter branches
     * on it.
     */
    private LocationMode mode;
    private CheckBox primaryCheckBox;
    private CheckBox secondaryCheckBox;
    private TextView messageView;

    /**
     * Stops a second error dialog from stacking while one is open; only the two error-dialog
     * callbacks clear it.
     */
    private boolean errorShown;
    /**
     * False from onCreateDialog until onDismiss, so the host can poll isDismissed() to learn
     * whether this dialog closed.
     */
    private boolean dismissed;
    /**
     * Records which NETWORK box was refused, so that onErrorDialogYesClicked turns off the
     * matching preference: true for the internet box, false for the location box.
     */
    private boolean networkPreferred;

    private String title;
    private String message;

    /**
     * Opens the confirmation used when a switch-off was refused. Because it is not cancelable, it
     * closes only through Yes or Cancel, and each reaches this fragment and resets errorShown.
     * setListener and setCancelable follow show(), which only commits a fragment transaction, so
     * they take effect before the dialog is built.
     */
    private void showErrorDialog() {
        if (!errorShown) {
            Bundle bundle = new Bundle();
            bundle.putString("message", getString(R.string.gps_not_available));
            ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
            errorDialogFragment.setArguments(bundle);
            errorDialogFragment.show(getFragmentManager(), "ErrorDialog");
            errorDialogFragment.setListener(this);
            errorDialogFragment.setCancelable(false);
            errorShown = true;
        }
    }

    /**
     * Chosen by the "type" argument: 0 is GPS, 1 is NETWORK, 2 is SENSOR.
     */
    public enum LocationMode {
        GPS, NETWORK, SENSOR
    }

    public LocationMode getMode() {
        return mode;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public void setCallback(InfoDialogCallbacks callback) {
        this.callback = callback;
    }

    public void setAltimeter(SessionData altimeter) {
        this.altimeter = altimeter;
    }

    /**
     * Lets the host push a new GPS state into the open dialog. The box always follows the
     * argument. Only true also writes a preference: in GPS mode the GPS flag plus an activity
     * update, in NETWORK mode the network-location flag. In SENSOR mode it only moves the box.
     */
    public void setGpsEnabled(boolean gpsEnabled) {
        primaryCheckBox.setChecked(gpsEnabled);
        SensorRegistry.getInstance();
        if (gpsEnabled) {
            switch (mode) {
                case SENSOR:
                    break;
                case GPS:
                    AppPreferences.setGpsEnabled(this.getContext(), true);
                    ((TabsActivity) getActivity()).updateAltitudeFromGps(true);
                    break;
                case NETWORK:
                    AppPreferences.setNetworkEnabled(this.getContext(), true);
                    // The network source feeds the activity only when both its halves are on, so
                    // the update waits for the internet box. For example, a true argument with the
                    // internet box unchecked stores the flag and updates nothing.
                    if (secondaryCheckBox.isChecked()) {
                        ((TabsActivity) getActivity()).updateAltitudeFromNetwork(true, "");
                    }
                    break;
            }
        }
    }

    /**
     * Counterpart for the internet half. Only in NETWORK mode and only for true does it store the
     * flag, and it updates the activity just when the location box is also checked.
     */
    public void setNetworkEnabled(boolean networkEnabled) {
        secondaryCheckBox.setChecked(networkEnabled);
        SensorRegistry.getInstance();
        if (networkEnabled) {
            switch (mode) {
                case SENSOR:
                    break;
                case GPS:
                    break;
                case NETWORK:
                    AppPreferences.setNetworkInternetEnabled(this.getContext(), true);
                    if (primaryCheckBox.isChecked()) {
                        ((TabsActivity) getActivity()).updateAltitudeFromNetwork(true, "");
                    }
                    break;
            }
        }
    }

    @Override
    public void onErrorDialogNoClicked() {
        // Cancel leaves the box checked and the preference unchanged, so clearing the guard is all
        // that is needed for the next refusal to show the dialog again.
        errorShown = false;
    }

    /**
     * Builds the view and fills fields in a fixed order: mode and the message first, then the
     * checkboxes and their listeners, and last the overrides for the total-error and
     * outdated-altitude messages, which may hide or relabel what came before.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Reset on every creation, because onDismiss of an earlier dialog on this instance may
        // have left it true.
        dismissed = false;

        title = getArguments().getString("title");
        message = getArguments().getString("message");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A "units" value of 0 picks the metric label and any other value the imperial one. For
        // example, units 1 appends a new line, "(", the imperialMetrics text, a space, the
        // precisionSensor text and ").".
        int units = prefs.getInt("units", 0);
        if (units == 0) {
            message += "\n(" + getString(R.string.metrics) + " " + getString(R.string.precisionSensor) + ").";
        } else {
            message += "\n(" + getString(R.string.imperialMetrics) + " " + getString(R.string.precisionSensor) + ").";
        }

        LogUtils.log("SHOW INFO DIALOG: " + message);

        // Values other than 0, 1 and 2 leave mode unchanged.
        switch (getArguments().getInt("type")) {
            case 0:
                mode = LocationMode.GPS;
                break;
            case 1:
                mode = LocationMode.NETWORK;
                break;
            case 2:
                mode = LocationMode.SENSOR;
                break;
        }

        AlertDialog.Builder builder = ViewColorUtils.themedDialogBuilder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_location_settings, null);

        // A title-and-view dialog whose only button is OK; the checkboxes act at once on each
        // click, so OK has nothing to apply.
        builder.setView(view)
                .setTitle(title)
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismisses before telling the callback, so the callback already sees the
                        // dialog closing.
                        LocationSettingsDialogFragment.this.dismiss();
                        if (callback != null) {
                            callback.onInfoDialogOkClicked();
                        }
                    }
                });

        messageView = (TextView) view.findViewById(R.id.location_settings_message);
        messageView.setText(message);

        primaryCheckBox = (CheckBox) view.findViewById(R.id.primary_data_source);
        secondaryCheckBox = (CheckBox) view.findViewById(R.id.secondary_data_source);

        // Held as final so the click listeners below can read live location and sensor state at
        // click time.
        final SensorRegistry registry = SensorRegistry.getInstance();

        // Each box starts checked only when the app preference is on and the system side is ready
        // as well. For example, in GPS mode a stored GPS flag with GPS switched off in system
        // settings still shows the box unchecked. The second box is made visible only for SENSOR
        // and NETWORK.
        switch (mode) {
            case SENSOR:
                primaryCheckBox.setText(getString(R.string.dialog_sensor_primary_source));
                secondaryCheckBox.setText(getString(R.string.dialog_sensor_secondary_source));
                secondaryCheckBox.setVisibility(View.VISIBLE);
                if (!AppPreferences.isSensorEnabled(this.getContext())) {
                    primaryCheckBox.setChecked(false);
                } else {
                    // With the preference on, the box still reflects whether a barometer is
                    // present.
                    boolean sensorPresent = registry.hasBarometer();
                    primaryCheckBox.setChecked(sensorPresent);
                }
                if (!AppPreferences.isSensorInternetEnabled(this.getContext())) {
                    secondaryCheckBox.setChecked(false);
                } else {
                    // The internet half is shown as on only while Wi-Fi is enabled, whatever the
                    // stored flag says.
                    boolean wifiOK = AnalyticsPrefs.isWifiEnabled(this.getContext());
                    secondaryCheckBox.setChecked(wifiOK);
                }
                break;
            case GPS:
                primaryCheckBox.setText(getString(R.string.dialog_gps_source));
                if (!AppPreferences.isGpsEnabled(this.getContext())) {
                    primaryCheckBox.setChecked(false);
                } else {
                    boolean gpsPresent = registry.getLocationState().getGps().isEnabled();
                    primaryCheckBox.setChecked(gpsPresent);
                }
                break;
            case NETWORK:
                primaryCheckBox.setText(getString(R.string.dialog_location_source));
                secondaryCheckBox.setText(getString(R.string.dialog_sensor_secondary_source));
                secondaryCheckBox.setVisibility(View.VISIBLE);
                if (!AppPreferences.isNetworkEnabled(this.getContext())) {
                    primaryCheckBox.setChecked(false);
                } else {
                    // Network location counts as available when any location provider is enabled,
                    // not GPS alone.
                    boolean locationOK = registry.getLocationState().isAnyEnabled();
                    primaryCheckBox.setChecked(locationOK);
                }
                if (!AppPreferences.isNetworkInternetEnabled(this.getContext())) {
                    secondaryCheckBox.setChecked(false);
                } else {
                    boolean wifiOK = AnalyticsPrefs.isWifiEnabled(this.getContext());
                    secondaryCheckBox.setChecked(wifiOK);
                }
                break;
        }

        // A CheckBox has already toggled itself when onClick runs, so each branch sets the checked
        // state explicitly to confirm or undo that toggle. Every path that gets through its switch
        // then calls updateElevationSources on the activity, and an exception from any branch is
        // printed rather than thrown.
        primaryCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    switch (mode) {
                        case SENSOR:
                            // Sensor switching is allowed only while some location provider is
                            // enabled; otherwise the click goes to the permission request or the
                            // system location settings below.
                            boolean locationOK = registry.getLocationState().isAnyEnabled();
                            boolean sensorOK = AppPreferences.isSensorEnabled(LocationSettingsDialogFragment.this.getContext());
                            if (locationOK) {
                                // Turning on needs no check; the activity starts using the sensor
                                // only once the internet half is on too.
                                if (!sensorOK) {
                                    primaryCheckBox.setChecked(true);
                                    AppPreferences.setSensorEnabled(LocationSettingsDialogFragment.this.getContext(), true);
                                    if (AppPreferences.isSensorEnabled(LocationSettingsDialogFragment.this.getContext()) &&
                                            AppPreferences.isSensorInternetEnabled(LocationSettingsDialogFragment.this.getContext())) {
                                        ((TabsActivity) getActivity()).updateAltitudeFromSensor(true);
                                    }
                                } else {
                                    // Here "another source" means the GPS preference, or both
                                    // network flags together.
                                    boolean altOK = AppPreferences.isNetworkEnabled(LocationSettingsDialogFragment.this.getContext()) &&
                                            AppPreferences.isNetworkInternetEnabled(LocationSettingsDialogFragment.this.getContext());
                                    boolean gpsOK = AppPreferences.isGpsEnabled(LocationSettingsDialogFragment.this.getContext());
                                    // Switching off is refused when neither GPS nor the full
                                    // network source (location and internet) remains. The box goes
                                    // back to checked and the error dialog asks for confirmation.
                                    // Yes then disables the source through onErrorDialogYesClicked.
                                    if (!gpsOK && !altOK) {
                                        // no other altitude source left
                                        primaryCheckBox.setChecked(true);
                                        showErrorDialog();
                                    } else {
                                        AppPreferences.setSensorEnabled(LocationSettingsDialogFragment.this.getContext(), false);
                                        // The shared altitude for this source is overwritten
                                        // before the activity is told, so the activity reads the
                                        // new value.
                                        altimeter.setSensorAltitude(-9999f);
                                        ((TabsActivity) getActivity()).updateAltitudeFromSensor(false);
                                        primaryCheckBox.setChecked(false);
                                    }
                                }
                            } else {
                                // Without fine location permission the host asks for it with code
                                // 110 and this dialog closes. With permission, location itself
                                // must be off, so the system location settings open with request
                                // code 8 and the host's onActivityResult receives the result.
                                boolean hasLocationPermission = LocationPermissions.hasFineLocationPermission(LocationSettingsDialogFragment.this.getContext());
                                if (!hasLocationPermission) {
                                    ((TabsActivity) getActivity()).requestLocationPermission(110);
                                    LocationSettingsDialogFragment.this.dismiss();
                                } else {
                                    try {
                                        Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        getActivity().startActivityForResult(gpsIntent, 8);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(LocationSettingsDialogFragment.this.getContext(), "Can't open Settings", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            break;
                        case GPS:
                            // The box acts on the live GPS provider state; the stored flag only
                            // decides whether this click turns GPS on or off.
                            boolean gpsOK = registry.getLocationState().getGps().isEnabled();
                            boolean gpsEnabled = AppPreferences.isGpsEnabled(LocationSettingsDialogFragment.this.getContext());
                            if (gpsOK) {
                                if (!gpsEnabled) {
                                    primaryCheckBox.setChecked(true);
                                    AppPreferences.setGpsEnabled(LocationSettingsDialogFragment.this.getContext(), true);
                                    ((TabsActivity) getActivity()).updateAltitudeFromGps(true);
                                } else {
                                    // For GPS, another source means the sensor with its internet
                                    // half, or the network source with both halves. For example,
                                    // sensor on but sensor internet off, together with network
                                    // off, refuses the switch-off.
                                    boolean altOK = AppPreferences.isSensorEnabled(LocationSettingsDialogFragment.this.getContext()) &&
                                            AppPreferences.isSensorInternetEnabled(LocationSettingsDialogFragment.this.getContext());
                                    boolean altNETOK = AppPreferences.isNetworkEnabled(LocationSettingsDialogFragment.this.getContext()) &&
                                            AppPreferences.isNetworkInternetEnabled(LocationSettingsDialogFragment.this.getContext());
                                    if (!altOK && !altNETOK) {
                                        // no other altitude source left
                                        primaryCheckBox.setChecked(true);
                                        showErrorDialog();
                                    } else {
                                        AppPreferences.setGpsEnabled(LocationSettingsDialogFragment.this.getContext(), false);
                                        altimeter.setGpsAltitude(-9999f);
                                        ((TabsActivity) getActivity()).updateAltitudeFromGps(false);
                                        primaryCheckBox.setChecked(false);
                                    }
                                }
                            } else {
                                boolean hasLocationPermission = LocationPermissions.hasFineLocationPermission(LocationSettingsDialogFragment.this.getContext());
                                if (!hasLocationPermission) {
                                    ((TabsActivity) getActivity()).requestLocationPermission(110);
                                    LocationSettingsDialogFragment.this.dismiss();
                                } else {
                                    try {
                                        Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        getActivity().startActivityForResult(gpsIntent, 8);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(LocationSettingsDialogFragment.this.getContext(), "Can't open Settings", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            break;
                        case NETWORK:
                            // Checked in order: first location, then Wi-Fi, then the stored flag.
                            // A missing prerequisite sends the user to settings and leaves the
                            // preference untouched.
                            boolean locationOK2 = registry.getLocationState().isAnyEnabled();
                            boolean wifiOK2 = AnalyticsPrefs.isWifiEnabled(LocationSettingsDialogFragment.this.getContext());
                            boolean locAccessOK2 = AppPreferences.isNetworkEnabled(LocationSettingsDialogFragment.this.getContext());
                            if (!locationOK2) {
                                boolean hasLocationPermission = LocationPermissions.hasFineLocationPermission(LocationSettingsDialogFragment.this.getContext());
                                if (!hasLocationPermission) {
                                    ((TabsActivity) getActivity()).requestLocationPermission(110);
                                    LocationSettingsDialogFragment.this.dismiss();
                                } else {
                                    try {
                                        Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        getActivity().startActivityForResult(gpsIntent, 8);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(LocationSettingsDialogFragment.this.getContext(), "Can't open Settings", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else if (!wifiOK2) {
                                // Wi-Fi settings open with request code 10; the box keeps whatever
                                // state its own toggle gave it.
                                try {
                                    Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                    getActivity().startActivityForResult(wifiIntent, 10);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(LocationSettingsDialogFragment.this.getContext(), "Can't open Settings", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Turning on stores the location flag and updates the activity
                                // only when the internet flag is also on.
                                if (!locAccessOK2) {
                                    primaryCheckBox.setChecked(true);
                                    AppPreferences.setNetworkEnabled(LocationSettingsDialogFragment.this.getContext(), true);
                                    if (AppPreferences.isNetworkEnabled(LocationSettingsDialogFragment.this.getContext()) &&
                                            AppPreferences.isNetworkInternetEnabled(LocationSettingsDialogFragment.this.getContext())) {
                                        ((TabsActivity) getActivity()).updateAltitudeFromNetwork(true, "");
                                    }
                                } else {
                                    // Another source here is the GPS preference, or the sensor
                                    // with its internet half.
                                    boolean altOK = AppPreferences.isSensorEnabled(LocationSettingsDialogFragment.this.getContext()) &&
                                            AppPreferences.isSensorInternetEnabled(LocationSettingsDialogFragment.this.getContext());
                                    boolean gpsOK2 = AppPreferences.isGpsEnabled(LocationSettingsDialogFragment.this.getContext());
                                    if (!gpsOK2 && !altOK) {
                                        // no other altitude source left
                                        primaryCheckBox.setChecked(true);
                                        // Marks the location half as the refused one for
                                        // onErrorDialogYesClicked.
                                        networkPreferred = false;
                                        showErrorDialog();
                                    } else {
                                        AppPreferences.setNetworkEnabled(LocationSettingsDialogFragment.this.getContext(), false);
                                        altimeter.setNetworkAltitude(-9999f);
                                        ((TabsActivity) getActivity()).updateAltitudeFromNetwork(false, getString(R.string.app_no_value));
                                        primaryCheckBox.setChecked(false);
                                    }
                                }
                            }
                            break;
                    }
                    ((TabsActivity) getActivity()).updateElevationSources();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Handles the internet half. Each branch again sets the box explicitly, and each completed
        // path ends in updateElevationSources inside the same catch-all.
        secondaryCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    switch (mode) {
                        case SENSOR:
                            boolean wifiOK2 = AnalyticsPrefs.isWifiEnabled(LocationSettingsDialogFragment.this.getContext());
                            // The sensor's internet flag, kept separately from the network
                            // source's internet flag.
                            boolean locAccessOK2 = AppPreferences.isSensorInternetEnabled(LocationSettingsDialogFragment.this.getContext());
                            if (!wifiOK2) {
                                try {
                                    Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                    getActivity().startActivityForResult(wifiIntent, 10);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(LocationSettingsDialogFragment.this.getContext(), "Can't open Settings", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Turning on stores the flag and starts the sensor update only
                                // when the sensor itself is enabled too.
                                if (!locAccessOK2) {
                                    secondaryCheckBox.setChecked(true);
                                    AppPreferences.setSensorInternetEnabled(LocationSettingsDialogFragment.this.getContext(), true);
                                    if (AppPreferences.isSensorEnabled(LocationSettingsDialogFragment.this.getContext()) &&
                                            AppPreferences.isSensorInternetEnabled(LocationSettingsDialogFragment.this.getContext())) {
                                        ((TabsActivity) getActivity()).updateAltitudeFromSensor(true);
                                    }
                                } else {
                                    boolean altNETOK = AppPreferences.isNetworkEnabled(LocationSettingsDialogFragment.this.getContext()) &&
                                            AppPreferences.isNetworkInternetEnabled(LocationSettingsDialogFragment.this.getContext());
                                    boolean gpsOK = AppPreferences.isGpsEnabled(LocationSettingsDialogFragment.this.getContext());
                                    // Another source here is the GPS preference, or both network
                                    // flags together.
                                    if (!gpsOK && !altNETOK) {
                                        // no other altitude source left
                                        secondaryCheckBox.setChecked(true);
                                        showErrorDialog();
                                    } else {
                                        AppPreferences.setSensorInternetEnabled(LocationSettingsDialogFragment.this.getContext(), false);
                                        // With the internet half now off, a still-enabled sensor
                                        // is re-run through updateAltitudeFromSensor(true) rather
                                        // than stopped.
                                        if (AppPreferences.isSensorEnabled(LocationSettingsDialogFragment.this.getContext())) {
                                            ((TabsActivity) getActivity()).updateAltitudeFromSensor(true);
                                        }
                                        secondaryCheckBox.setChecked(false);
                                    }
                                }
                            }
                            break;
                        // GPS has no second source, so a click here changes nothing but still
                        // reaches updateElevationSources.
                        case GPS:
                            break;
                        case NETWORK:
                            boolean wifiOK = AnalyticsPrefs.isWifiEnabled(LocationSettingsDialogFragment.this.getContext());
                            // The network source's own internet flag, separate from the sensor's.
                            boolean locAccessOK = AppPreferences.isNetworkInternetEnabled(LocationSettingsDialogFragment.this.getContext());
                            if (!wifiOK) {
                                try {
                                    Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                    getActivity().startActivityForResult(wifiIntent, 10);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(LocationSettingsDialogFragment.this.getContext(), "Can't open Settings", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (!locAccessOK) {
                                    secondaryCheckBox.setChecked(true);
                                    AppPreferences.setNetworkInternetEnabled(LocationSettingsDialogFragment.this.getContext(), true);
                                    if (AppPreferences.isNetworkEnabled(LocationSettingsDialogFragment.this.getContext()) &&
                                            AppPreferences.isNetworkInternetEnabled(LocationSettingsDialogFragment.this.getContext())) {
                                        ((TabsActivity) getActivity()).updateAltitudeFromNetwork(true, "");
                                    }
                                } else {
                                    boolean altOK = AppPreferences.isSensorEnabled(LocationSettingsDialogFragment.this.getContext()) &&
                                            AppPreferences.isSensorInternetEnabled(LocationSettingsDialogFragment.this.getContext());
                                    boolean gpsOK = AppPreferences.isGpsEnabled(LocationSettingsDialogFragment.this.getContext());
                                    if (!gpsOK && !altOK) {
                                        // no other altitude source left
                                        secondaryCheckBox.setChecked(true);
                                        // Marks the internet half as the refused one, so Yes turns
                                        // off the internet flag and not location.
                                        networkPreferred = true;
                                        showErrorDialog();
                                    } else {
                                        AppPreferences.setNetworkInternetEnabled(LocationSettingsDialogFragment.this.getContext(), false);
                                        altimeter.setNetworkAltitude(-9999f);
                                        ((TabsActivity) getActivity()).updateAltitudeFromNetwork(false, getString(R.string.app_no_value));
                                        secondaryCheckBox.setChecked(false);
                                    }
                                }
                            }
                            break;
                    }
                    ((TabsActivity) getActivity()).updateElevationSources();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // When the given message contains the totalError string, the dialog turns into a notice:
        // the text is replaced by totalErrorMessage with the same unit suffix, the extra line is
        // shown and both checkboxes are hidden, so no source can be toggled.
        if (message.contains(getString(R.string.totalError))) {
            String newMessage = getString(R.string.totalErrorMessage);
            SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(getActivity());
            int units2 = prefs2.getInt("units", 0);
            if (units2 == 0) {
                newMessage += "\n(" + getString(R.string.metrics) + " " + getString(R.string.precisionSensor) + ").";
            } else {
                newMessage += "\n(" + getString(R.string.imperialMetrics) + " " + getString(R.string.precisionSensor) + ").";
            }
            messageView.setText(newMessage);
            // dialog_message_extra is also used by the outdated-altitude warning below; if both
            // apply, that warning's text and style replace whatever this view shows.
            view.findViewById(R.id.dialog_message_extra).setVisibility(View.VISIBLE);
            primaryCheckBox.setVisibility(View.GONE);
            secondaryCheckBox.setVisibility(View.GONE);
        }

        ViewColorUtils.applyButtonTint(view);

        // The optional "additionalMessage" argument only switches the warning on when it contains
        // the outdated_altitude text; the shown text is that string resource, not the argument.
        String extraMessage = getArguments().getString("additionalMessage");
        if (extraMessage != null && extraMessage.contains(getString(R.string.outdated_altitude))) {
            TextView warningMessage = (TextView) view.findViewById(R.id.dialog_message_extra);
            warningMessage.setText(R.string.outdated_altitude);
            // Orange text with a GPS-not-fixed icon at the start edge.
            warningMessage.setTextColor(Color.rgb(253, 133, 7));
            warningMessage.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_gps_not_fixed_black_24dp, 0, 0, 0);
            warningMessage.setVisibility(View.VISIBLE);
        }

        return builder.create();

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Set after super.onDismiss so isDismissed() turns true only once the framework has
        // handled the dismissal.
        dismissed = true;
    }

    /**
     * Called from the error dialog's Yes and carries out the switch-off that the click handler
     * refused, chosen by mode and, for NETWORK, by networkPreferred. Unlike the click handlers, it
     * does not call updateElevationSources.
     */
    @Override
    public void onErrorDialogYesClicked() {
        errorShown = false;
        SensorRegistry.getInstance();
        switch (mode) {
            case SENSOR:
                // The preference is written before the try, so it stays off even if the activity
                // update or the default-preferences write below fails; those failures are ignored
                // silently.
                AppPreferences.setSensorEnabled(this.getContext(), false);
                try {
                    ((TabsActivity) getActivity()).updateAltitudeFromSensor(false);
                    primaryCheckBox.setChecked(false);
                    SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = prefs2.edit();
                    // The default preferences keep the sensor off as well.
                    editor.putBoolean("sensor_enabled", false);
                    editor.commit();
                } catch (Exception e) {
                }
                break;
            case GPS:
                // Same steps as an allowed GPS switch-off in the click handler.
                AppPreferences.setGpsEnabled(getContext(), false);
                altimeter.setGpsAltitude(-9999f);
                ((TabsActivity) getActivity()).updateAltitudeFromGps(false);
                primaryCheckBox.setChecked(false);
                break;
            case NETWORK:
                // The activity is told only when the other half is still checked. For example, if
                // the internet half is refused while location stays checked, the network altitude
                // is cleared; if location was already unchecked, the source was not feeding the
                // activity and the flag change alone is enough.
                if (networkPreferred) {
                    AppPreferences.setNetworkInternetEnabled(this.getContext(), false);
                    secondaryCheckBox.setChecked(false);
                    if (primaryCheckBox.isChecked()) {
                        ((TabsActivity) getActivity()).updateAltitudeFromNetwork(false, getString(R.string.app_no_value));
                    }
                } else {
                    AppPreferences.setNetworkEnabled(this.getContext(), false);
                    primaryCheckBox.setChecked(false);
                    if (secondaryCheckBox.isChecked()) {
                        ((TabsActivity) getActivity()).updateAltitudeFromNetwork(false, getString(R.string.app_no_value));
                    }
                }
                break;
        }
    }
}
