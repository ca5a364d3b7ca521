/*
 * Builds an alert dialog that describes one altitude source (GPS, network location or the
 * barometric sensor) and lets the user switch it on or off with one or two checkboxes.
 * onCreateDialog reads a title, a message and a type index from the arguments, adds a units suffix
 * taken from the "units" preference, and sets the starting state of each box from ServicesManager
 * flags. A click on a box rechecks ServicesManager, updates the user-disabled flags, and tells the
 * hosting TabsActivity to start or stop that source. When a switch-off fails the code's checks on
 * the other sources, an ErrorDialog asks for confirmation, and its Yes answer finishes the
 * switch-off in onErrorDialogYesClicked. setData must be called before any switch-off path that
 * writes to Data runs.
 */
package com.rennenia.altimeter.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.activities.TabsActivity;
import com.rennenia.altimeter.interfaces.ErrorDialogCallbacks;
import com.rennenia.altimeter.interfaces.InfoDialogCallbacks;
import com.rennenia.altimeter.utils.LogUtils;
import com.rennenia.altimeter.utils.PermissionsHelper;
import com.dranotia.exalocation.managers.ServicesManager;
import com.dranotia.exalocation.utils.Data;

/**
 * Registers itself as the ErrorDialog callback target, so the Yes and No answers to a confirmation
 * come back here and either finish or drop a pending switch-off.
 */
public class InfoDialog extends DialogFragment implements ErrorDialogCallbacks {

    /**
     * The integer "type" argument values 0, 1 and 2 map to these constants in that order inside
     * onCreateDialog.
     */
    public enum InfoType {
        GPS, NETWORK, SENSOR;
    }

    /**
     * Called only when OK is pressed; it may stay null, and the OK handler checks for that.
     */
    private InfoDialogCallbacks callbacks;
    private TextView descriptionTv;
    private String title, message;
    /**
     * The first box toggles the source for this dialog's type. The second box is made visible and
     * acted on only for NETWORK, where it controls the Internet connection flag.
     */
    private CheckBox turnOnOffCbx, turnOnOffSecondCbx;
    private InfoType type;
    /**
     * Shared altitude holder supplied through setData. The switch-off paths write -9999.0f into
     * its matching altitude field, so it must be set before those paths run.
     */
    private Data data;
    /**
     * Set to false on creation and to true in onDismiss; callers read it through isDismissed.
     */
    private boolean dismissed;
    /**
     * Lets showErrorDialog keep only one confirmation open at a time. Either a Yes or a No answer
     * clears it.
     */
    private boolean errorVisible;
    /**
     * Records which NETWORK box asked for confirmation: true means the Internet box, false means
     * the location box. onErrorDialogYesClicked uses it to switch off the right one.
     */
    private boolean type1ErrorShowIsOnline;

    public void setCallbacks(InfoDialogCallbacks callbacks) {
        this.callbacks = callbacks;
    }


    /**
     * Builds a new view on each creation: reads the arguments, fills in the text, sets the
     * starting box states, wires up the click logic, and swaps in sensor-specific text when the
     * message calls for it.
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dismissed = false;
        // The arguments bundle must contain "title", "message" and "type".
        title = getArguments().getString("title");
        message = getArguments().getString("message");

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A units value of 0 appends the R.string.m label; any other value, such as 1, appends the
        // R.string.ft label. Both give the form "\n(<unit> <npm>).".
        int units = prefs.getInt("units", 0);
        if (units == 0) {
            message += "\n(" + getString(R.string.m) + " " + getString(R.string.npm) + ").";
        } else {
            message += "\n(" + getString(R.string.ft) + " " + getString(R.string.npm) + ").";
        }

        LogUtils.log("SHOW INFO DIALOG: " + message);
        // Only the values 0, 1 and 2 are mapped to a type.
        switch (getArguments().getInt("type")) {
            case 0:
                type = InfoType.GPS;
                break;
            case 1:
                type = InfoType.NETWORK;
                break;
            case 2:
                type = InfoType.SENSOR;
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_info, null);
        // OK first dismisses this dialog and then notifies the callbacks, if any are set.
        builder.setView(view)
                .setTitle(title)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InfoDialog.this.dismiss();
                        if(callbacks != null) {
                            callbacks.onInfoDialogOkClicked();
                        }
                    }
                });

        descriptionTv = (TextView) view.findViewById(R.id.dialog_info_description_tv);
        descriptionTv.setText(message);
        turnOnOffCbx = (CheckBox) view.findViewById(R.id.dialog_info_on_off_cbx);
        turnOnOffSecondCbx = (CheckBox) view.findViewById(R.id.dialog_info_on_off_second_cbx);
        final ServicesManager servicesManager = ServicesManager.getInstance();
        // Sets the starting state. A user-disabled flag always shows the box as off; otherwise the
        // box shows whether the source is actually available right now.
        switch (type) {
            case GPS:
                turnOnOffCbx.setText(getString(R.string.turn_on_off_gps_data));
                if (servicesManager.getLocationServicesManager().haveUserDisabledGpsData()) {
                    turnOnOffCbx.setChecked(false);
                } else {
                    boolean gpsOn = servicesManager.getLocationServicesManager().getGpsManager().isGpsEnabled();
                    turnOnOffCbx.setChecked(gpsOn);
                }
                break;
            case NETWORK:
                turnOnOffCbx.setText(getString(R.string.turn_on_off_location_data));
                // The second box is shown only for NETWORK; for the other types it keeps the
                // layout's own visibility.
                turnOnOffSecondCbx.setText(getString(R.string.require_internet_connection));
                turnOnOffSecondCbx.setVisibility(View.VISIBLE);
                if (servicesManager.getLocationServicesManager().haveUserDisabledLocationNetworkData()) {
                    turnOnOffCbx.setChecked(false);
                } else {
                    boolean gpsOn = servicesManager.getLocationServicesManager().isLocationServicesEnabled();
                    turnOnOffCbx.setChecked(gpsOn);
                }
                // The Internet box follows the same rule as the first box: the user-disabled flag
                // takes priority over the real network state.
                if (servicesManager.getNetworksManager().haveUserDisabledInternetConnection()) {
                    turnOnOffSecondCbx.setChecked(false);
                } else {
                    boolean isNetworkEnabled = servicesManager.getNetworksManager().isNetworkEnabled();
                    turnOnOffSecondCbx.setChecked(isNetworkEnabled);
                }
                break;
            case SENSOR:
                turnOnOffCbx.setText(getString(R.string.turn_on_off_barometer));
                if (servicesManager.getSensorManager().haveUserDisabled()) {
                    turnOnOffCbx.setChecked(false);
                } else {
                    boolean hasSensor = servicesManager.getSensorManager().hasSensor();
                    turnOnOffCbx.setChecked(hasSensor);
                }
                break;
        }

        // Each click reads the current state from ServicesManager instead of trusting the box,
        // then sets the box explicitly. This matters because Android has already toggled a
        // CheckBox by the time onClick runs.
        turnOnOffCbx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    switch (type) {
                        case GPS:
                            // The source counts as off when either the user flag is set or GPS is
                            // disabled, so this branch tries to turn it on.
                            if (servicesManager.getLocationServicesManager().haveUserDisabledGpsData() ||
                                    !servicesManager.getLocationServicesManager().getGpsManager().isGpsEnabled()) {
                                turnOnOffCbx.setChecked(false);
                                // GPS itself is off. With permission, the location settings screen
                                // opens with request code 8. Without permission, TabsActivity is
                                // asked to request it with code 109 and this dialog closes.
                                if (!servicesManager.getLocationServicesManager().getGpsManager().isGpsEnabled()) {
                                    if (PermissionsHelper.checkGPSPermission(getContext())) {
                                        try {
                                            Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            getActivity().startActivityForResult(i, 8);
                                        } catch (Exception exc) {
                                            exc.printStackTrace();
                                            Toast.makeText(getContext(), "Can't open Settings", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        ((TabsActivity) getActivity()).requestGpsPermission(109);

                                        InfoDialog.this.dismiss();
                                    }
                                } else {
                                    // GPS is on and only the user flag blocked it, so clearing the
                                    // flag and restarting GPS is enough.
                                    servicesManager.getLocationServicesManager().setUserDisabledGpsData(false);
                                    ((TabsActivity) getActivity()).switchGpsActive(true);
                                    turnOnOffCbx.setChecked(true);
                                }
                            } else {
                                // Because && binds tighter than ||, this reads as: barometer not
                                // disabled and present, OR network location, Internet and network
                                // all usable. Switching GPS off goes ahead only in that case.
                                if (!servicesManager.getSensorManager().haveUserDisabled() &&
                                        servicesManager.getSensorManager().hasSensor() ||
                                        (!servicesManager.getLocationServicesManager().haveUserDisabledLocationNetworkData() &&
                                                !servicesManager.getNetworksManager().haveUserDisabledInternetConnection() &&
                                                servicesManager.getNetworksManager().isNetworkEnabled())) {
                                    servicesManager.getLocationServicesManager().setUserDisabledGpsData(true);
                                    // Clears the stored GPS altitude with -9999.0f, the same value
                                    // the other switch-off paths write.
                                    data.setGpsAltitude(-9999.0f);
                                    ((TabsActivity) getActivity()).switchGpsActive(false);
                                    turnOnOffCbx.setChecked(false);
                                } else {
                                    // The switch-off is refused: the box goes back on and a
                                    // confirmation opens. A Yes answer completes the switch-off in
                                    // onErrorDialogYesClicked.
                                    turnOnOffCbx.setChecked(true);
                                    showErrorDialog();
                                }

                            }

                            break;
                        // location data and Internet connection, similar to GPS and Network provider
                        case NETWORK:
                            // The network-location source counts as off when the user flag is set
                            // or location services are disabled.
                            if (servicesManager.getLocationServicesManager().haveUserDisabledLocationNetworkData() ||
                                    !servicesManager.getLocationServicesManager().isLocationServicesEnabled()) {
                                turnOnOffCbx.setChecked(false);
                                // Handled the same way as GPS: open location settings with code 8
                                // if permission is granted; otherwise ask TabsActivity for
                                // permission with code 110 and dismiss.
                                if (!servicesManager.getLocationServicesManager().isLocationServicesEnabled()) {
                                    if (PermissionsHelper.checkGPSPermission(getContext())) {
                                        try {
                                            Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            getActivity().startActivityForResult(i, 8);
                                        } catch (Exception exc) {
                                            exc.printStackTrace();
                                            Toast.makeText(getContext(), "Can't open Settings", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        ((TabsActivity) getActivity()).requestGpsPermission(110);
                                        InfoDialog.this.dismiss();
                                    }
                                } else {
                                    // Clears the user flag. Network readings restart only if the
                                    // Internet is also allowed and up; otherwise only the box
                                    // turns on.
                                    servicesManager.getLocationServicesManager().setUserDisabledLocationNetworkData(false);
                                    if (!servicesManager.getNetworksManager().haveUserDisabledInternetConnection() &&
                                            servicesManager.getNetworksManager().isNetworkEnabled()) {
                                        ((TabsActivity) getActivity()).switchNetworkActive(true, "");
                                    }
                                    turnOnOffCbx.setChecked(true);
                                }
                            } else {
                                // Switch-off goes ahead when any one of these holds: the barometer
                                // is usable, GPS data is not user-disabled, or the Internet is
                                // user-disabled or down. Only when none holds is confirmation
                                // asked for.
                                if (!servicesManager.getSensorManager().haveUserDisabled() &&
                                        servicesManager.getSensorManager().hasSensor() ||
                                        !servicesManager.getLocationServicesManager().haveUserDisabledGpsData() ||
                                        servicesManager.getNetworksManager().haveUserDisabledInternetConnection() ||
                                        !servicesManager.getNetworksManager().isNetworkEnabled()) {
                                    servicesManager.getLocationServicesManager().setUserDisabledLocationNetworkData(true);
                                    // The activity gets the R.string.pause text along with the
                                    // stop request.
                                    data.setNetworkAltitude(-9999.0f);
                                    ((TabsActivity) getActivity()).switchNetworkActive(false, getString(R.string.pause));
                                    turnOnOffCbx.setChecked(false);
                                } else {
                                    turnOnOffCbx.setChecked(true);
                                    // Marks the location box as the one waiting for confirmation.
                                    type1ErrorShowIsOnline = false;
                                    showErrorDialog();
                                }
                            }
                            break;
                        case SENSOR:
                            // The sensor state is also stored in the "sensor_enabled" preference.
                            // commit() writes it synchronously before the activity is told.
                            SharedPreferences.Editor editor = prefs.edit();
                            // Turning the sensor on has no availability check: the flag is
                            // cleared, the preference is set to true, and the activity is told to
                            // start the sensor.
                            if (servicesManager.getSensorManager().haveUserDisabled() ||
                                    !servicesManager.getSensorManager().hasSensor()) {
                                editor.putBoolean("sensor_enabled", true);
                                editor.commit();
                                servicesManager.getSensorManager().setUserDisabled(false);
                                ((TabsActivity) getActivity()).switchSensorActive(true);
                                turnOnOffCbx.setChecked(true);
                            } else {
                                // The sensor may be switched off if GPS is usable, or if network
                                // location with the Internet is usable. Both options require
                                // isLocationServicesEnabled().
                                if (!servicesManager.getLocationServicesManager().haveUserDisabledGpsData() &&
                                        servicesManager.getLocationServicesManager().isLocationServicesEnabled() ||
                                        (!servicesManager.getLocationServicesManager().haveUserDisabledLocationNetworkData() &&
                                                servicesManager.getLocationServicesManager().isLocationServicesEnabled() &&
                                                !servicesManager.getNetworksManager().haveUserDisabledInternetConnection() &&
                                                servicesManager.getNetworksManager().isNetworkEnabled())) {
                                    servicesManager.getSensorManager().setUserDisabled(true);
                                    data.setSensorAltitude(-9999.0f);
                                    ((TabsActivity) getActivity()).switchSensorActive(false);
                                    turnOnOffCbx.setChecked(false);
                                    editor.putBoolean("sensor_enabled", false);
                                    editor.commit();
                                } else {
                                    turnOnOffCbx.setChecked(true);
                                    showErrorDialog();
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The Internet box acts only for NETWORK dialogs; for other types a click changes nothing
        // in ServicesManager.
        turnOnOffSecondCbx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (type == InfoType.NETWORK) {
                        if (servicesManager.getNetworksManager().haveUserDisabledInternetConnection() ||
                                !servicesManager.getNetworksManager().isNetworkEnabled()) {
                            // If the Internet is up but user-disabled, the flag is cleared and
                            // network readings resume when the location box is on. If the Internet
                            // is down, the Wi-Fi settings screen opens with request code 10
                            // instead.
                            if (servicesManager.getNetworksManager().isNetworkEnabled()) {
                                servicesManager.getNetworksManager().setUserDisabledInternetConnection(false);
                                turnOnOffSecondCbx.setChecked(true);
                                if (turnOnOffCbx.isChecked()) {
                                    ((TabsActivity) getActivity()).switchNetworkActive(true, "");
                                }
                            } else {
                                turnOnOffSecondCbx.setChecked(false);
                                try {
                                    Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                    getActivity().startActivityForResult(i, 10);
                                } catch (Exception exc) {
                                    exc.printStackTrace();
                                    Toast.makeText(getContext(), "Can't open Settings", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // These values are read once here, so the condition below works from a
                            // single snapshot of state.
                            boolean isLocationDataEnabled = servicesManager.getLocationServicesManager().isLocationServicesEnabled();
                            boolean sensorUserDisabled = servicesManager.getSensorManager().haveUserDisabled();
                            boolean sensorSupported = servicesManager.getSensorManager().hasSensor();
                            boolean gpsDataUserDisabled = servicesManager.getLocationServicesManager().haveUserDisabledGpsData();
                            // Turning the Internet off is allowed when the barometer is usable,
                            // when GPS data is usable, or when the location box is already
                            // unchecked.
                            if ((!sensorUserDisabled && sensorSupported) ||
                                    (!gpsDataUserDisabled && isLocationDataEnabled) ||
                                    !turnOnOffCbx.isChecked()) {
                                servicesManager.getNetworksManager().setUserDisabledInternetConnection(true);
                                turnOnOffSecondCbx.setChecked(false);
                                data.setNetworkAltitude(-9999.0f);
                                // The activity is told to pause only when the location box is on,
                                // matching the resume paths, which also require that box to be
                                // checked.
                                if (turnOnOffCbx.isChecked()) {
                                    ((TabsActivity) getActivity()).switchNetworkActive(false, getString(R.string.pause));
                                }
                            } else {
                                turnOnOffSecondCbx.setChecked(true);
                                // Marks the Internet box as the one waiting for confirmation.
                                type1ErrorShowIsOnline = true;
                                showErrorDialog();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // When the message contains the not-present text, the description is rebuilt from
        // R.string.info_sensor_description with the same units suffix. An extra notice is shown,
        // and the first box is hidden so it cannot be toggled.
        if (message.contains(getString(R.string.info_sensor_description_not_present))) {
            String message = getString(R.string.info_sensor_description);
            units = prefs.getInt("units", 0);
            if (units == 0) {
                message += "\n(" + getString(R.string.m) + " " + getString(R.string.npm) + ").";
            } else {
                message += "\n(" + getString(R.string.ft) + " " + getString(R.string.npm) + ").";
            }
            descriptionTv.setText(message);
            view.findViewById(R.id.dialog_info_description_not_present_tv).setVisibility(View.VISIBLE);
            turnOnOffCbx.setVisibility(View.GONE);
        }

        // The builder already holds the inflated view with its listeners, so the dialog is created
        // with all of this wiring in place.
        return builder.create();
    }

    /**
     * Runs on every dismissal, including the explicit dismiss() calls in the OK and permission
     * paths.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dismissed = true;
    }

    /**
     * Completes a switch-off that was refused earlier. The branch is chosen by type, and for
     * NETWORK also by type1ErrorShowIsOnline.
     */
    @Override
    public void onErrorDialogYesClicked() {
        errorVisible = false;
        ServicesManager servicesManager = ServicesManager.getInstance();
        switch (type) {
            case GPS:
                servicesManager.getLocationServicesManager().setUserDisabledGpsData(true);
                data.setGpsAltitude(-9999.0f);
                ((TabsActivity) getActivity()).switchGpsActive(false);
                turnOnOffCbx.setChecked(false);
                break;
            case NETWORK:
                // Internet box: sets the Internet flag and pauses network readings only if the
                // location box is still on.
                if (type1ErrorShowIsOnline) {
                    servicesManager.getNetworksManager().setUserDisabledInternetConnection(true);
                    turnOnOffSecondCbx.setChecked(false);
                    if (turnOnOffCbx.isChecked()) {
                        ((TabsActivity) getActivity()).switchNetworkActive(false, getString(R.string.pause));
                    }
                } else {
                    // Location box: sets the location flag and pauses network readings only if the
                    // Internet box is on.
                    servicesManager.getLocationServicesManager().setUserDisabledLocationNetworkData(true);
                    turnOnOffCbx.setChecked(false);
                    if (turnOnOffSecondCbx.isChecked()) {
                        ((TabsActivity) getActivity()).switchNetworkActive(false, getString(R.string.pause));
                    }
                }
                break;
            case SENSOR:
                // The flag is set outside the try, so it stays set even if the activity call or
                // the preference write throws and the exception is ignored.
                servicesManager.getSensorManager().setUserDisabled(true);
                try {
                    ((TabsActivity) getActivity()).switchSensorActive(false);
                    turnOnOffCbx.setChecked(false);

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("sensor_enabled", false);
                    editor.commit();
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * No only clears the guard flag. The box stays on, as it was set just before the confirmation
     * opened.
     */
    @Override
    public void onErrorDialogNoClicked() {
        errorVisible = false;
    }

    /**
     * Must be called before any switch-off path runs, because those paths write into this object.
     */
    public void setData(Data data) {
        this.data = data;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    /**
     * Returns the type mapped from the "type" argument in onCreateDialog.
     */
    public InfoType getInfoType() {
        return type;
    }

    /**
     * Sets the first box and, when active, clears the matching user flag and restarts the source.
     * For SENSOR only the box changes, and an inactive value leaves every flag untouched.
     */
    public void switchFirstCbx(boolean active) {
        turnOnOffCbx.setChecked(active);
        ServicesManager servicesManager = ServicesManager.getInstance();
        if (active) {
            switch (type) {
                case GPS:
                    servicesManager.getLocationServicesManager().setUserDisabledGpsData(false);
                    ((TabsActivity) getActivity()).switchGpsActive(true);
                    break;
                case NETWORK:
                    servicesManager.getLocationServicesManager().setUserDisabledLocationNetworkData(false);
                    // Network readings resume only if the Internet box is also checked.
                    if (turnOnOffSecondCbx.isChecked()) {
                        ((TabsActivity) getActivity()).switchNetworkActive(true, "");
                    }
                    break;
            }
        }
    }

    /**
     * When active for NETWORK, clears the Internet flag and resumes network readings if the
     * location box is checked. Otherwise only the box changes.
     */
    public void switchSecondCbx(boolean active) {
        turnOnOffSecondCbx.setChecked(active);
        ServicesManager servicesManager = ServicesManager.getInstance();
        if (active && type == InfoType.NETWORK) {
            servicesManager.getNetworksManager().setUserDisabledInternetConnection(false);
            if (turnOnOffCbx.isChecked()) {
                ((TabsActivity) getActivity()).switchNetworkActive(true, "");
            }
        }
    }

    /**
     * Shows an ErrorDialog with the measurements_will_be_stopped message. It is not cancelable, so
     * errorVisible is reset only through the Yes or No callbacks.
     */
    private void showErrorDialog() {
        if (!errorVisible) {
            Bundle errorBundle = new Bundle();
            errorBundle.putString("message", getString(R.string.measurements_will_be_stopped));
            ErrorDialog dialog = new ErrorDialog();
            dialog.setArguments(errorBundle);
            dialog.show(getFragmentManager(), "ErrorDialog");
            dialog.setCallbacks(this);
            dialog.setCancelable(false);
            errorVisible = true;
        }
    }

}
