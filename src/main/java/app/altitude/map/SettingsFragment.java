/*
 * Drives the app's preference screen and its database export and import. onCreatePreferences loads
 * one of two preference XMLs according to the premium check, and setupPreferences, run from
 * onCreateView, ties each preference to SharedPreferences keys, summaries and broadcasts. Export
 * and import show a progress dialog, check storage permission, then either start a document picker
 * answered in onActivityResult or call DatabaseTransfer, whose callback hands the result to
 * ExportResultRunnable or ImportResultRunnable on the UI thread. The progressDialog field is
 * shared by these paths. Request codes tie each picker or permission request to its branch in the
 * result handlers.
 */
package app.altitude.map;

import com.rennenia.altimeter.helpers.AudioCuesManager;
import com.rennenia.altimeter.helpers.ChartManager;
import com.rennenia.altimeter.utils.LogUtils;

import app.gpx.io.UriFileResolver;
import app.gpx.io.AppPreferences;
import app.gpx.io.ViewColorUtils;
import app.gpx.io.DatabaseTransfer;

import analytics.AnalyticsPrefs;

import altimeter.storage.AltimeterDatabase;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.activities.SettingsActivity;
import com.rennenia.altimeter.views.IconCheckBoxPreference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Kept as a field so onViewCreated can click it when a refresh is pending; it is set in
     * setupPreferences, so it stays null until onCreateView has run.
     */
    private ListPreference themePreference;
    /**
     * Set through setRefreshPending and read in onViewCreated, where true posts a click on the
     * theme preference.
     */
    private boolean pendingRefresh;
    /**
     * The one progress dialog opened by showProgressDialog; dismissProgressDialog closes it and
     * sets this back to null, so null means none is held.
     */
    private Dialog progressDialog;
    private DatabaseTransfer transferHandler;
    /**
     * Assigned only on the premium path of setupPreferences; each method that reads it checks it
     * for null first.
     */
    private IconCheckBoxPreference autopausePreference;

    private void refreshAutopauseState() {
        if (autopausePreference != null && isAdded()) {
        }
    }

    /**
     * Shows result information dialog
     * @param result export result
     */
    private void showExportResult(DatabaseTransfer.DbExportResult result) {
        // With no host activity there is no UI thread to post to and no window for a dialog, so
        // the result is dropped.
        if (!isAdded() || getActivity() == null) {
            return;
        }

        // runOnUiThread runs the runnable at once when the caller is already on the main thread
        // and queues it otherwise, so the export callback may come from any thread.
        getActivity().runOnUiThread(new ExportResultRunnable(this, result));
    }

    /**
     * Builds a support email about a failed export or import. The operation is part of the
     * subject, so EXPORT gives "Altimeter: EXPORT db file error", and sourcePath, which the
     * listeners fill with the result's details, becomes the body text.
     */
    final void emailDatabaseFile(String sourcePath, String operation) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The message/rfc822 type narrows the share targets to apps that handle email messages.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"help@altimeter.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Altimeter: " + operation + " db file error");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, sourcePath);

        try {
            // If starting the chooser throws for any reason, such as no app handling the intent, a
            // short toast is shown instead of letting the exception escape.
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        }
        catch (Exception e) {
            Toast.makeText(getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reached when the request with code 436 is denied: it explains that access must be granted
     * from the system settings page, and shows nothing when the fragment has no activity. The host
     * must be a SettingsActivity for the cast to succeed.
     */
    private void showExportPermissionSettings() {
        SettingsActivity activity = (SettingsActivity)getActivity();
        if (activity != null) {
            ViewColorUtils.themedDialogBuilder(getActivity())
                    .setMessage(R.string.permission_storage_settings_explanation)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog can outlive the fragment's attachment, so the cancel path
                            // checks for a context and isAdded before touching autopause state.
                            if (getContext() != null && isAdded()) {
                                hideAutopauseState();
                            }
                        }
                    })
                    .setPositiveButton(R.string.go_to_settings, (dialog1, which) -> {
                        Intent intent = new Intent();
                        // This action opens the system details page for the package named in the
                        // data Uri, here "package:" followed by this app's own package name.
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                        // NEW_TASK starts settings in its own task, NO_HISTORY drops it once the
                        // user leaves, and EXCLUDE_FROM_RECENTS keeps it out of the recent apps
                        // list.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);

                        // The captured activity is used, not getActivity(), so the flag goes to
                        // the same activity that was present when the dialog was built.
                        activity.openedActivityRecognitionSettings = true;
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * Shown from onRequestPermissionsResult after the export storage request (code 5234) is denied
     * and the progress dialog is closed. The positive button opens the app's system settings page
     * and records openedExportPermissionSettings on the SettingsActivity, and the dialog cannot be
     * dismissed without a button.
     */
    private void showExportPermissionDialog() {
        ViewColorUtils.themedDialogBuilder(getContext())
                .setMessage(R.string.permission_storage_import_export)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // The empty handler still gives the dialog a Cancel button; an AlertDialog
                    // closes itself after any of its buttons is clicked.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.go_to_settings, (dialog1, which) -> {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);

                    // getActivity() may be null by the time the button is tapped, so the flag is
                    // set only when an activity is still there.
                    if (getActivity() != null) {
                        ((SettingsActivity)getActivity()).openedExportPermissionSettings = true;
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * The import counterpart of showExportPermissionDialog, shown after the request with code 5235
     * is denied; it sets openedImportPermissionSettings instead.
     */
    private void showImportPermissionDialog() {
        // Building a themed dialog needs a context, so nothing is shown once the fragment is
        // detached.
        if (!isAdded() || getContext() == null) {
            return;
        }

        ViewColorUtils.themedDialogBuilder(getContext())
                .setMessage(R.string.permission_storage_import_export)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.go_to_settings, (dialog1, which) -> {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);

                    if (getActivity() != null) {
                        ((SettingsActivity)getActivity()).openedImportPermissionSettings = true;
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Offers a FileProvider content Uri of the database copy to any app through a chooser, with
     * read and write grants for the receiving app.
     */
    private void shareDatabaseFile(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType( "*/*");
        intent.setFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
        intent.putExtra( Intent.EXTRA_STREAM, uri );
        startActivity( Intent.createChooser(intent, getString(R.string.db_share_file)) );
        // This method is called only from the export success dialog's Share button, so that flow's
        // progress dialog is closed here.
        dismissProgressDialog();
    }

    /**
     * Used by ExportShareListener after a DatabaseTransfer export: it sends the file as a file Uri
     * with ACTION_SEND and no chooser, and does nothing once the fragment is detached.
     */
    final void shareFile(File file) {
        if (!isAdded() || getContext() == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startActivity(intent);
    }

    private boolean hasStoragePermission() {
        // Above API 28 both flows work through system document pickers, so no runtime permission
        // is asked; on older versions WRITE_EXTERNAL_STORAGE must already be granted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // Scoped Storage
            return true;
        }

        // getActivity() is not null here because both callers, onExportClicked and
        // onImportClicked, return early when there is no activity.
        return ContextCompat.checkSelfPermission(
                getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * One SensorPreferenceFragment shared by every SettingsFragment instance and reused each time
     * the autopause screen opens; it is created lazily and nothing here clears it.
     */
    private static SensorPreferenceFragment autopauseFragment;
    /**
     * Creates the shared fragment on first use and returns the same instance on every later call.
     */
    public static SensorPreferenceFragment getAutopauseFragment() {
        if (autopauseFragment == null) {
            autopauseFragment = new SensorPreferenceFragment();
        }

        return autopauseFragment;
    }

    /**
     * Rebuilds the markers preference's summary and entry labels from the stored units and marker
     * value. Premium builds store "0" to "6" for 1, 2, 5, 10, 25, 50 and 100 m or ft, with default
     * "1" meaning 2. Basic builds map "1" to 50, "2" to 100 and anything else to 2, with default
     * "0". It runs at setup and after a unit change, because the labels carry the unit.
     */
    private void updateMarkersSummary() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        ListPreference markersPreference = (ListPreference) findPreference("markers_preference");

        if(AppPreferences.hasPremiumVersion(getContext()) ) {
            // units is 0 for metric; any other stored number takes the feet branch.
            if(prefs.getInt("units", 0) == 0) {
                // A stored value outside "0" to "6" matches no case and leaves the summary
                // unchanged, but the entry labels below are still replaced.
                switch(prefs.getString("markers_preference", "1")) {
                    case "0":
                        markersPreference.setSummary(getString(R.string.settings_markers_1_m));
                        break;

                    case "1":
                        markersPreference.setSummary(getString(R.string.settings_markers_2_m));
                        break;

                    case "2":
                        markersPreference.setSummary(getString(R.string.settings_markers_5_m));
                        break;

                    case "3":
                        markersPreference.setSummary(getString(R.string.settings_markers_10_m));
                        break;

                    case "4":
                        markersPreference.setSummary(getString(R.string.settings_markers_25_m));
                        break;

                    case "5":
                        markersPreference.setSummary(getString(R.string.settings_markers_50_m));
                        break;

                    case "6":
                        markersPreference.setSummary(getString(R.string.settings_markers_100_m));
                        break;
                }

                // Only the displayed labels change; the entry values stay the same strings, so
                // switching units keeps the chosen step.
                markersPreference.setEntries(getResources().getStringArray(R.array.settings_markers_modes_simple_m_values));
            } else {
                switch(prefs.getString("markers_preference", "1")) {
                    case "0":
                        markersPreference.setSummary(getString(R.string.settings_markers_1_ft));
                        break;

                    case "1":
                        markersPreference.setSummary(getString(R.string.settings_markers_2_ft));
                        break;

                    case "2":
                        markersPreference.setSummary(getString(R.string.settings_markers_5_ft));
                        break;

                    case "3":
                        markersPreference.setSummary(getString(R.string.settings_markers_10_ft));
                        break;

                    case "4":
                        markersPreference.setSummary(getString(R.string.settings_markers_25_ft));
                        break;

                    case "5":
                        markersPreference.setSummary(getString(R.string.settings_markers_50_ft));
                        break;

                    case "6":
                        markersPreference.setSummary(getString(R.string.settings_markers_100_ft));
                        break;
                }

                markersPreference.setEntries(getResources().getStringArray(R.array.settings_markers_modes_simple_ft_values));
            }
        } else {
            if(prefs.getInt("units", 0) == 0) {
                // With nothing stored, the default "0" falls to the default case and the summary
                // reads 2 m.
                switch(prefs.getString("markers_preference", "0")) {
                    case "1":
                        markersPreference.setSummary(getString(R.string.settings_markers_50_m));
                        break;

                    case "2":
                        markersPreference.setSummary(getString(R.string.settings_markers_100_m));
                        break;

                    default:
                        markersPreference.setSummary(getString(R.string.settings_markers_2_m));
                        break;
                }

                markersPreference.setEntries(getResources().getStringArray(R.array.settings_markers_modes_simple_basic_m_values));
            } else {
                switch(prefs.getString("markers_preference", "0")) {
                    case "1":
                        markersPreference.setSummary(getString(R.string.settings_markers_50_ft));
                        break;

                    case "2":
                        markersPreference.setSummary(getString(R.string.settings_markers_100_ft));
                        break;

                    default:
                        markersPreference.setSummary(getString(R.string.settings_markers_2_ft));
                        break;
                }

                markersPreference.setEntries(getResources().getStringArray(R.array.settings_markers_modes_simple_basic_feets_values));
            }
        }
    }

    /**
     * Runs from onCreateView once the preference tree exists. It sets each summary from the
     * default SharedPreferences and then installs the change listeners. Several settings are kept
     * twice: once under the preference's own key and once in a separate key such as units,
     * chart_scale, coordinates or audio_cues, which the listeners write with commit and from which
     * the summaries here are built. Premium-only preferences are looked up only when
     * hasPremiumVersion is true, the same check that chose the XML in onCreatePreferences.
     */
    private void setupPreferences() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // The audio category holds the distance and time cue preferences, which are added to or
        // removed from it so that only the one used by the cue mode is shown.
        PreferenceCategory category = (PreferenceCategory)findPreference("audio_category");

        final ListPreference audioCuesPreference = (ListPreference)findPreference("audio_cues_preference");
        final ListPreference distancePreference = (ListPreference)findPreference("audio_cues_distance_frequency_preference");
        final ListPreference timePreference = (ListPreference)findPreference("audio_cues_time_frequency_preference");

        final ListPreference unitPreference = (ListPreference)findPreference("unit_preference");
        final ListPreference markersPreference = (ListPreference)findPreference("markers_preference");
        final ListPreference bottomViewPreference;

        transferHandler = new DatabaseTransfer();

        if(prefs.getInt("units", 0) == 0) {
            unitPreference.setSummary(getString(R.string.kilometers));
        } else {
            unitPreference.setSummary(getString(R.string.miles));
        }

        // The stored units int is used directly as the list index, so 0 selects the list's first
        // entry and 1 its second.
        unitPreference.setValueIndex(prefs.getInt("units", 0));

        // Returning false reports the click as unhandled, so any default handling of the
        // preference still runs; the export work starts in onExportClicked.
        findPreference("export_data").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                onExportClicked();
                return false;
            }
        });

        findPreference("import_data").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                onImportClicked();
                return false;
            }
        });

        // The chosen entry arrives as text and is compared with the kilometres string to pick
        // units 0 or 1; any other text counts as miles. The listener then relabels the distance
        // cue preference and, on premium, the checkpoints preference in the new unit before
        // broadcasting the change.
        unitPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                unitPreference.setSummary(newValue.toString());

                SharedPreferences.Editor editor = prefs.edit();
                if(newValue.toString().equals(getString(R.string.kilometers))) {
                    editor.putInt("units", 0);

                    // audio_cues_distance indexes 0 to 3 mean 0.5, 1, 5 and 10 of the current
                    // unit; a value outside that range leaves the old summary in place.
                    switch(prefs.getInt("audio_cues_distance", 1)) {
                        case 0:
                            distancePreference.setSummary("0.5 km");
                            break;

                        case 1:
                            distancePreference.setSummary("1 km");
                            break;

                        case 2:
                            distancePreference.setSummary("5 km");
                            break;

                        case 3:
                            distancePreference.setSummary("10 km");
                            break;
                    }

                    distancePreference.setEntries(getResources().getStringArray(R.array.settings_audio_frequency_distance_values_m));

                    if (AppPreferences.hasPremiumVersion(getContext())) {
                        // Notify that checkpoints settings have changed
                        ListPreference markersPrefListener = (ListPreference) findPreference("checkpoints_preference");
                        // checkpoints_preference is stored as the list's value string "1" to "7"
                        // (1, 2, 5, 10, 25, 50 and 100), default "2", not as an index.
                        switch (prefs.getString("checkpoints_preference", "2")) {
                            case "1":
                                markersPrefListener.setSummary(getString(R.string.settings_checkpoints_1_m));
                                break;

                            case "2":
                                markersPrefListener.setSummary(getString(R.string.settings_checkpoints_2_m));
                                break;

                            case "3":
                                markersPrefListener.setSummary(getString(R.string.settings_checkpoints_5_m));
                                break;

                            case "4":
                                markersPrefListener.setSummary(getString(R.string.settings_checkpoints_10_m));
                                break;

                            case "5":
                                markersPrefListener.setSummary(getString(R.string.settings_checkpoints_25_m));
                                break;

                            case "6":
                                markersPrefListener.setSummary(getString(R.string.settings_checkpoints_50_m));
                                break;

                            case "7":
                                markersPrefListener.setSummary(getString(R.string.settings_checkpoints_100_m));
                                break;
                        }

                        markersPrefListener.setEntries(getResources().getStringArray(R.array.settings_markers_modes_m_values));

                        // The broadcast carries the current checkpoint mode as an int and
                        // setPackage limits it to one app package; a malformed stored value makes
                        // parseInt throw, and that, like any send failure, is only logged.
                        try {
                            Intent intent = new Intent();
                            intent.setAction("com.dranotia.altimeter.broadcast.CHECKPOINTS_SETTINGS_CHANGED");
                            intent.putExtra("mode", Integer.parseInt(prefs.getString("checkpoints_preference", "2")));
                            intent.setPackage("com.dranotia.altimeter");
                            getContext().sendBroadcast(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    editor.putInt("units", 1);

                    switch(prefs.getInt("audio_cues_distance", 1)) {
                        case 0:
                            distancePreference.setSummary("0.5 mi");
                            break;

                        case 1:
                            distancePreference.setSummary("1 mi");
                            break;

                        case 2:
                            distancePreference.setSummary("5 mi");
                            break;

                        case 3:
                            distancePreference.setSummary("10 mi");
                            break;
                    }

                    distancePreference.setEntries(getResources().getStringArray(R.array.settings_audio_frequency_distance_values_ft));

                    if (AppPreferences.hasPremiumVersion(getContext())) {
                        // Notify that checkpoints settings have changed
                        ListPreference markersPrefListener = (ListPreference) findPreference("checkpoints_preference");
                        switch (prefs.getString("checkpoints_preference", "2")) {
                            case "1":
                                markersPrefListener.setSummary(getString(R.string.settings_checkpoints_1_ft));
                                break;

                            case "2":
                                markersPrefListener.setSummary(getString(R.string.settings_checkpoints_2_ft));
                                break;

                            case "3":
                                markersPrefListener.setSummary(getString(R.string.settings_checkpoints_5_ft));
                                break;

                            case "4":
                                markersPrefListener.setSummary(getString(R.string.settings_checkpoints_10_ft));
                                break;

                            case "5":
                                markersPrefListener.setSummary(getString(R.string.settings_checkpoints_25_ft));
                                break;

                            case "6":
                                markersPrefListener.setSummary(getString(R.string.settings_checkpoints_50_ft));
                                break;

                            case "7":
                                markersPrefListener.setSummary(getString(R.string.settings_checkpoints_100_ft));
                                break;
                        }

                        markersPrefListener.setEntries(getResources().getStringArray(R.array.settings_markers_modes_ft_values));

                        try {
                            Intent intent = new Intent();
                            intent.setAction("com.dranotia.altimeter.broadcast.CHECKPOINTS_SETTINGS_CHANGED");
                            intent.putExtra("mode", Integer.parseInt(prefs.getString("checkpoints_preference", "2")));
                            intent.setPackage("com.dranotia.altimeter");
                            getContext().sendBroadcast(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The new units value must be committed before the next lines, because the
                // distance listener and updateMarkersSummary read units back from prefs to choose
                // km or mi, and changes still held in the editor are not visible to those reads.
                editor.commit();
                // The cue's distance is set again in the new unit, as picking it again does.
                distancePreference.getOnPreferenceChangeListener().onPreferenceChange(distancePreference,
                        distancePreference.getEntryValues()[prefs.getInt("audio_cues_distance", 1)]);

                // A second broadcast with no extras tells the same package that the units changed.
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.dranotia.altimeter.broadcast.UNITS_SETTINGS_CHANGED");
                    intent.setPackage("com.dranotia.altimeter");
                    getContext().sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d("Prefs", "New val: "+newValue.toString());
                // Relabels the markers list in the new unit; returning true also lets the list
                // store the chosen entry under unit_preference.
                updateMarkersSummary();
                return true;
            }
        });

        // Looked up for both builds because the chart scale setting is handled outside the premium
        // block.
        final ListPreference chartScalePreference = (ListPreference)this.findPreference("chart_scale_preference");
        // The autopause and bottom-view preferences are wired only on the premium path; elsewhere
        // autopausePreference stays null.
        if(AppPreferences.hasPremiumVersion(getContext())) {
            // Autopause
            autopausePreference = (IconCheckBoxPreference) this.findPreference("autopause_prefs");
            // A tap opens the autopause screen instead of toggling the box, and the change
            // listener rejects every change, so the checkbox shows only what
            // updateAutopauseSummary sets.
            autopausePreference.setOnPreferenceClickListener(this::onAutopauseClicked);
            autopausePreference.setOnPreferenceChangeListener(SettingsFragment::ignoreAutopauseChange);
            updateAutopauseSummary();

            bottomViewPreference = (ListPreference)this.findPreference("bottom_view_preference");

            // coordinates 0 shows altitude at the bottom of the screen and any other value shows
            // latitude and longitude.
            if(prefs.getInt("coordinates",0) == 0) {
                bottomViewPreference.setSummary(getString(R.string.settings_bottom_view_altitude));
            } else {
                bottomViewPreference.setSummary(getString(R.string.settings_bottom_view_latitude_longitude));
            }

            // The chosen entry text is compared with the altitude string; any other text stores 1.
            bottomViewPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    bottomViewPreference.setSummary(newValue.toString());

                    SharedPreferences.Editor editor = prefs.edit();
                    if(newValue.toString().equals(getString(R.string.settings_bottom_view_altitude))) {
                        editor.putInt("coordinates", 0);
                    } else {
                        editor.putInt("coordinates", 1);
                    }
                    editor.commit();

                    Log.d("Prefs", "New val: "+newValue.toString());
                    return true;
                }
            });
        }

        // chart_scale stores the hours themselves (1, 3, 6 or 12), not an index; any other stored
        // number leaves the summary unset here.
        switch(prefs.getInt("chart_scale", 1)) {
            case 1:
                chartScalePreference.setSummary(getString(R.string.settings_chart_scale_1_h));
                break;

            case 3:
                chartScalePreference.setSummary(getString(R.string.settings_chart_scale_3_h));
                break;

            case 6:
                chartScalePreference.setSummary(getString(R.string.settings_chart_scale_6_h));
                break;

            case 12:
                chartScalePreference.setSummary(getString(R.string.settings_chart_scale_12_h));
                break;
        }

        // The entry text is matched against the four hour strings; text that matches none still
        // becomes the summary but leaves chart_scale unchanged.
        chartScalePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                chartScalePreference.setSummary(newValue.toString());

                SharedPreferences.Editor editor = prefs.edit();
                if(newValue.toString().equals(getString(R.string.settings_chart_scale_1_h))) {
                    editor.putInt("chart_scale", 1);
                }
                else if(newValue.toString().equals(getString(R.string.settings_chart_scale_3_h))) {
                    editor.putInt("chart_scale", 3);
                } else if(newValue.toString().equals(getString(R.string.settings_chart_scale_6_h))) {
                    editor.putInt("chart_scale", 6);
                } else if(newValue.toString().equals(getString(R.string.settings_chart_scale_12_h))) {
                    editor.putInt("chart_scale", 12);
                }
                editor.commit();

                Log.d("Prefs", "New val: "+newValue.toString());
                return true;
            }
        });

        themePreference = (ListPreference) findPreference("theme_preference");
        // The stored theme picks the summary; any mode other than LIGHT, BLACK_OLD and BLACK shows
        // the AMOLED text.
        switch (AppPreferences.getTheme(getContext())) {
            case LIGHT:
                themePreference.setSummary(getString(R.string.settings_theme_light));
                break;
            case BLACK_OLD:
                themePreference.setSummary(getString(R.string.settings_theme_black_old));
                break;
            case BLACK:
                themePreference.setSummary(getString(R.string.settings_theme_black));
                break;
            default:
                themePreference.setSummary(getString(R.string.settings_theme_amoled));
                break;
        }

        // Entry values "0", "1" and "2" select LIGHT, BLACK and BLACK_OLD; every other value
        // selects AMOLED. Each branch saves the mode, updates the summary and asks the
        // SettingsActivity to apply it, and a failed cast or apply is swallowed, so the saved mode
        // stands either way.
        themePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue.toString().equals("0")) {
                    AppPreferences.setTheme(getContext(), AppPreferences.ThemeMode.LIGHT);
                    themePreference.setSummary(getString(R.string.settings_theme_light));
                    try {
                        ((SettingsActivity)getActivity()).applyLightTheme();
                    } catch (Exception e) {

                    }
                } else if (newValue.toString().equals("1")) {
                    AppPreferences.setTheme(getContext(), AppPreferences.ThemeMode.BLACK);
                    themePreference.setSummary(getString(R.string.settings_theme_black));
                    try {
                        ((SettingsActivity)getActivity()).applyBlackTheme();
                    } catch (Exception e) {

                    }
                } else if (newValue.toString().equals("2")) {
                    AppPreferences.setTheme(getContext(), AppPreferences.ThemeMode.BLACK_OLD);
                    themePreference.setSummary(getString(R.string.settings_theme_black_old));
                    try {
                        ((SettingsActivity)getActivity()).applyBlackOldTheme();
                    } catch (Exception e) {

                    }
                } else {
                    AppPreferences.setTheme(getContext(), AppPreferences.ThemeMode.AMOLED);
                    themePreference.setSummary(getString(R.string.settings_theme_amoled));
                    try {
                        ((SettingsActivity)getActivity()).applyAmoledTheme();
                    } catch (Exception e) {

                    }
                }

                // Sets result code 4654 on the activity and refreshes its appearance, but only
                // while the fragment still has an activity.
                if(getActivity() != null) {
                    getActivity().setResult(4654);
                    ((SettingsActivity) getActivity()).refreshAppearance();
                }
                return true;
            }
        });

        // Uses the same value-to-label mapping as updateMarkersSummary, but reads the newly chosen
        // value, because a change listener runs before the list saves that value.
        markersPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if(AppPreferences.hasPremiumVersion(getContext())) {
                    if(prefs.getInt("units", 0) == 0) {
                        switch(newValue.toString()) {
                            case "0":
                                markersPreference.setSummary(getString(R.string.settings_markers_1_m));
                                break;

                            case "1":
                                markersPreference.setSummary(getString(R.string.settings_markers_2_m));
                                break;

                            case "2":
                                markersPreference.setSummary(getString(R.string.settings_markers_5_m));
                                break;

                            case "3":
                                markersPreference.setSummary(getString(R.string.settings_markers_10_m));
                                break;

                            case "4":
                                markersPreference.setSummary(getString(R.string.settings_markers_25_m));
                                break;

                            case "5":
                                markersPreference.setSummary(getString(R.string.settings_markers_50_m));
                                break;

                            case "6":
                                markersPreference.setSummary(getString(R.string.settings_markers_100_m));
                                break;
                        }
                    } else {
                        switch(newValue.toString()) {
                            case "0":
                                markersPreference.setSummary(getString(R.string.settings_markers_1_ft));
                                break;

                            case "1":
                                markersPreference.setSummary(getString(R.string.settings_markers_2_ft));
                                break;

                            case "2":
                                markersPreference.setSummary(getString(R.string.settings_markers_5_ft));
                                break;

                            case "3":
                                markersPreference.setSummary(getString(R.string.settings_markers_10_ft));
                                break;

                            case "4":
                                markersPreference.setSummary(getString(R.string.settings_markers_25_ft));
                                break;

                            case "5":
                                markersPreference.setSummary(getString(R.string.settings_markers_50_ft));
                                break;

                            case "6":
                                markersPreference.setSummary(getString(R.string.settings_markers_100_ft));
                                break;
                        }
                    }
                } else {
                    if(prefs.getInt("units", 0) == 0) {
                        switch(newValue.toString()) {
                            case "1":
                                markersPreference.setSummary(getString(R.string.settings_markers_50_m));
                                break;

                            case "2":
                                markersPreference.setSummary(getString(R.string.settings_markers_100_m));
                                break;

                            default:
                                markersPreference.setSummary(getString(R.string.settings_markers_2_m));
                                break;
                        }
                    } else {
                        switch(newValue.toString()) {
                            case "1":
                                markersPreference.setSummary(getString(R.string.settings_markers_50_ft));
                                break;

                            case "2":
                                markersPreference.setSummary(getString(R.string.settings_markers_100_ft));
                                break;

                            default:
                                markersPreference.setSummary(getString(R.string.settings_markers_2_ft));
                                break;
                        }
                    }
                }

                // The new marker value is broadcast as an int mode whether or not any summary case
                // matched; parse and send failures are only logged.
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.dranotia.altimeter.broadcast.MARKERS_SETTINGS_CHANGED");
                    intent.putExtra("mode", Integer.parseInt(newValue.toString()));
                    intent.setPackage("com.dranotia.altimeter");
                    getContext().sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        // Sets the initial markers summary and labels for the stored units and value.
        updateMarkersSummary();

        if(AppPreferences.hasPremiumVersion(getContext())) {
            final ListPreference checkpointsPreference;
            checkpointsPreference = (ListPreference)this.findPreference("checkpoints_preference");
            CheckBoxPreference addAltitudePreference, addGPSCoordinatesPreference, addLocationPreference, addDateAndTimePreference;

            // The checkpoint summary and labels follow the stored units, using the same
            // seven-value mapping as the units listener.
            if(prefs.getInt("units", 0) == 0) {
                switch(prefs.getString("checkpoints_preference", "2")) {
                    case "1":
                        checkpointsPreference.setSummary(getString(R.string.settings_checkpoints_1_m));
                        break;

                    case "2":
                        checkpointsPreference.setSummary(getString(R.string.settings_checkpoints_2_m));
                        break;

                    case "3":
                        checkpointsPreference.setSummary(getString(R.string.settings_checkpoints_5_m));
                        break;

                    case "4":
                        checkpointsPreference.setSummary(getString(R.string.settings_checkpoints_10_m));
                        break;

                    case "5":
                        checkpointsPreference.setSummary(getString(R.string.settings_checkpoints_25_m));
                        break;

                    case "6":
                        checkpointsPreference.setSummary(getString(R.string.settings_checkpoints_50_m));
                        break;

                    case "7":
                        checkpointsPreference.setSummary(getString(R.string.settings_checkpoints_100_m));
                        break;
                }

                checkpointsPreference.setEntries(getResources().getStringArray(R.array.settings_markers_modes_m_values));
            } else {
                switch(prefs.getString("checkpoints_preference", "2")) {
                    case "1":
                        checkpointsPreference.setSummary(getString(R.string.settings_checkpoints_1_ft));
                        break;

                    case "2":
                        checkpointsPreference.setSummary(getString(R.string.settings_checkpoints_2_ft));
                        break;

                    case "3":
                        checkpointsPreference.setSummary(getString(R.string.settings_checkpoints_5_ft));
                        break;

                    case "4":
                        checkpointsPreference.setSummary(getString(R.string.settings_checkpoints_10_ft));
                        break;

                    case "5":
                        checkpointsPreference.setSummary(getString(R.string.settings_checkpoints_25_ft));
                        break;

                    case "6":
                        checkpointsPreference.setSummary(getString(R.string.settings_checkpoints_50_ft));
                        break;

                    case "7":
                        checkpointsPreference.setSummary(getString(R.string.settings_checkpoints_100_ft));
                        break;
                }

                checkpointsPreference.setEntries(getResources().getStringArray(R.array.settings_markers_modes_ft_values));
            }

            checkpointsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    LogUtils.log("new val: " + newValue.toString());
                    // For "3" with metric units this gives the 5 m text; in imperial units the
                    // next block replaces it.
                    switch(newValue.toString()) {
                        case "1":
                            checkpointsPreference.setSummary(getString(R.string.settings_checkpoints_1_m));
                            break;

                        case "2":
                            checkpointsPreference.setSummary(getString(R.string.settings_checkpoints_2_m));
                            break;

                        case "3":
                            checkpointsPreference.setSummary(getString(R.string.settings_checkpoints_5_m));
                            break;

                        case "4":
                            checkpointsPreference.setSummary(getString(R.string.settings_checkpoints_10_m));
                            break;

                        case "5":
                            checkpointsPreference.setSummary(getString(R.string.settings_checkpoints_25_m));
                            break;

                        case "6":
                            checkpointsPreference.setSummary(getString(R.string.settings_checkpoints_50_m));
                            break;

                        case "7":
                            checkpointsPreference.setSummary(getString(R.string.settings_checkpoints_100_m));
                            break;
                    }
                    // findIndexOfValue returns -1 for a value not in the list, so the array read
                    // relies on newValue being one of the list's own entry values.
                    if (prefs.getInt("units", 0) != 0) {
                        // in imperial units the summary reads in miles, as the entries do
                        checkpointsPreference.setSummary(checkpointsPreference.getEntries()[checkpointsPreference.findIndexOfValue(newValue.toString())]);
                    }

                    try {
                        Intent intent = new Intent();
                        intent.setAction("com.dranotia.altimeter.broadcast.CHECKPOINTS_SETTINGS_CHANGED");
                        intent.putExtra("mode", Integer.parseInt(newValue.toString()));
                        intent.setPackage("com.dranotia.altimeter");
                        getContext().sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });

            // These four checkboxes are only set from prefs, with altitude, coordinates and
            // location on by default and date and time off; their listeners accept every change,
            // so the framework saves each under its own key.
            addAltitudePreference = (CheckBoxPreference) findPreference("add_altitude");
            addAltitudePreference.setChecked(prefs.getBoolean("add_altitude", true));
            addAltitudePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return true;
                }
            });

            addGPSCoordinatesPreference = (CheckBoxPreference) findPreference("add_gps_coordinates");
            addGPSCoordinatesPreference.setChecked(prefs.getBoolean("add_gps_coordinates", true));
            addGPSCoordinatesPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return true;
                }
            });

            addLocationPreference = (CheckBoxPreference) findPreference("add_location");
            addLocationPreference.setChecked(prefs.getBoolean("add_location", true));
            addLocationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return true;
                }
            });

            addDateAndTimePreference = (CheckBoxPreference) findPreference("add_date_and_time");
            addDateAndTimePreference.setChecked(prefs.getBoolean("add_date_and_time", false));
            addDateAndTimePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return true;
                }
            });
        }

        // The initial distance cue summary uses the same index mapping and unit suffix as the
        // units listener.
        if(prefs.getInt("units", 0) == 0) {
            switch(prefs.getInt("audio_cues_distance", 1)) {
                case 0:
                    distancePreference.setSummary("0.5 km");
                    break;

                case 1:
                    distancePreference.setSummary("1 km");
                    break;

                case 2:
                    distancePreference.setSummary("5 km");
                    break;

                case 3:
                    distancePreference.setSummary("10 km");
                    break;
            }

        } else {
            switch(prefs.getInt("audio_cues_distance", 1)) {
                case 0:
                    distancePreference.setSummary("0.5 mi");
                    break;

                case 1:
                    distancePreference.setSummary("1 mi");
                    break;

                case 2:
                    distancePreference.setSummary("5 mi");
                    break;

                case 3:
                    distancePreference.setSummary("10 mi");
                    break;
            }
        }

        // audio_cues_time indexes 0 to 4 mean 5, 10, 15, 30 and 60 minutes, with 1 (10 min) as the
        // default.
        switch(prefs.getInt("audio_cues_time", 1)) {
            case 0:
                timePreference.setSummary("5 min");
                break;

            case 1:
                timePreference.setSummary("10 min");
                break;

            case 2:
                timePreference.setSummary("15 min");
                break;

            case 3:
                timePreference.setSummary("30 min");
                break;

            case 4:
                timePreference.setSummary("60 min");
                break;
        }

        // The distance labels follow the stored unit; the entry values stay the same number
        // strings that the distance listener parses.
        if(prefs.getInt("units", 0) == 0) {
            distancePreference.setEntries(getResources().getStringArray(R.array.settings_audio_frequency_distance_values_m));
        } else {
            distancePreference.setEntries(getResources().getStringArray(R.array.settings_audio_frequency_distance_values_ft));
        }

        // audio_cues is 0 for off, 1 for distance cues and anything else for time cues; only the
        // matching frequency preference is kept in the category.
        if(prefs.getInt("audio_cues", 0) == 0) {
            audioCuesPreference.setSummary(getString(R.string.settings_audio_cues_off));

            category.removePreference(distancePreference);
            category.removePreference(timePreference);
        } else if(prefs.getInt("audio_cues", 0) == 1) {
            audioCuesPreference.setSummary(getString(R.string.settings_audio_cues_distance));

            category.addPreference((Preference)distancePreference);
            category.removePreference(timePreference);
        } else {
            audioCuesPreference.setSummary(getString(R.string.settings_audio_cues_time));

            category.addPreference((Preference)timePreference);
            category.removePreference(distancePreference);
        }

        // newValue is the entry value "0.5", "1", "5" or "10". It becomes the summary with the
        // current unit appended and is saved as index 0 to 3, while unknown text keeps the old
        // index, which the interval below then uses.
        distancePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences.Editor editor = prefs.edit();
                distancePreference.setSummary(newValue.toString() + (prefs.getInt("units", 0) == 0 ? " km" : " mi"));
                switch(newValue.toString()) {
                    case "0.5":
                        editor.putInt("audio_cues_distance", 0);
                        break;

                    case "1":
                        editor.putInt("audio_cues_distance", 1);
                        break;

                    case "5":
                        editor.putInt("audio_cues_distance", 2);
                        break;

                    case "10":
                        editor.putInt("audio_cues_distance", 3);
                        break;
                }
                editor.commit();

                // Reads the just-committed index back and turns it into metres: 0 gives 500, 1
                // gives 1000, 2 gives 5000 and anything else 10000.
                int interval = 0;
                if(prefs.getInt("audio_cues_distance", 1) == 0) {
                    interval = 500;
                } else if(prefs.getInt("audio_cues_distance", 1) == 1) {
                    interval = 1000;
                } else if(prefs.getInt("audio_cues_distance", 1) == 2) {
                    interval = 5000;
                } else {
                    interval = 10000;
                }
                // Only units == 1 is scaled, to metres per mile step; for example 1000 becomes 1609.
                if(prefs.getInt("units", 0) == 1) {
                    // For 5 mi, index 2 gives 5000 × 1.609344 = 8046.72, which the int cast
                    // truncates to 8046 metres.
                    interval = (int) (interval * 1.609344);
                }
                // The new step goes straight to the shared AudioCuesManager, so it takes effect
                // without re-enabling cues.
                AudioCuesManager.getInstance().setDistanceInMetersToBeep(interval);
                return true;
            }
        });

        // The full entry text is matched, so "15 min" stores index 2; the index is then read back
        // and turned into seconds.
        timePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences.Editor editor = prefs.edit();
                timePreference.setSummary(newValue.toString());
                switch(newValue.toString()) {
                    case "5 min":
                        editor.putInt("audio_cues_time", 0);
                        break;

                    case "10 min":
                        editor.putInt("audio_cues_time", 1);
                        break;

                    case "15 min":
                        editor.putInt("audio_cues_time", 2);
                        break;

                    case "30 min":
                        editor.putInt("audio_cues_time", 3);
                        break;

                    case "60 min":
                        editor.putInt("audio_cues_time", 4);
                        break;
                }
                editor.commit();

                // Index 0 gives 300 s, 1 gives 600, 2 gives 900, 3 gives 1800 and anything else
                // 3600; for example 30 min is index 3, or 1800 s.
                int interval = prefs.getInt("audio_cues_time", 1) == 0 ? 300 :
                        prefs.getInt("audio_cues_time", 1) == 1 ? 600 :
                                prefs.getInt("audio_cues_time", 1) == 2 ? 900 :
                                        prefs.getInt("audio_cues_time", 1) == 3 ? 1800 : 3600;
                AudioCuesManager.getInstance().setTimeInSecondsToBeep(interval);
                return true;
            }
        });

        // Compares the entry text with the off and distance strings, and anything else means time
        // cues. Each branch stores the mode, keeps only the matching frequency preference in the
        // category and configures the AudioCuesManager singleton, computing the interval the same
        // way as the distance and time listeners.
        audioCuesPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                AudioCuesManager audioCueManager = AudioCuesManager.getInstance();
                audioCuesPreference.setSummary(newValue.toString());
                SharedPreferences.Editor editor = prefs.edit();
                if(newValue.toString().equals(getString(R.string.settings_audio_cues_off))) {
                    editor.putInt("audio_cues",0);
                    category.removePreference(distancePreference);
                    category.removePreference(timePreference);

                    audioCueManager.setCuesOn(false);
                }
                else if(newValue.toString().equals(getString(R.string.settings_audio_cues_distance))) {
                    editor.putInt("audio_cues", 1);
                    category.addPreference((Preference)distancePreference);
                    category.removePreference(timePreference);

                    audioCueManager.setCuesOn(true);
                    audioCueManager.setMode(AudioCuesManager.Mode.DISTANCE);

                    int interval = 0;
                    if(prefs.getInt("audio_cues_distance", 1) == 0) {
                        interval = 500;
                    } else if(prefs.getInt("audio_cues_distance", 1) == 1) {
                        interval = 1000;
                    } else if(prefs.getInt("audio_cues_distance", 1) == 2) {
                        interval = 5000;
                    } else {
                        interval = 10000;
                    }
                    if(prefs.getInt("units", 0) == 1) {
                        interval = (int) (interval * 1.609344);
                    }
                    audioCueManager.setDistanceInMetersToBeep(interval);
                } else {
                    editor.putInt("audio_cues", 2);
                    category.addPreference((Preference)timePreference);
                    category.removePreference(distancePreference);

                    audioCueManager.setCuesOn(true);
                    audioCueManager.setMode(AudioCuesManager.Mode.TIME);

                    int interval = prefs.getInt("audio_cues_time", 1) == 0 ? 300 :
                            prefs.getInt("audio_cues_time", 1) == 1 ? 600 :
                                    prefs.getInt("audio_cues_time", 1) == 2 ? 900 :
                                            prefs.getInt("audio_cues_time", 1) == 3 ? 1800 : 3600;
                    // Aligns the last beep to the latest whole interval of activity time: the
                    // quotient is cast to int, dropping any remainder, and then scaled back. With
                    // interval 600 and an activity time of 1,500,000, 1,500,000 / 600,000 gives 2,
                    // so the last beep is set to 1,200,000.
                    audioCueManager.setLastTimeBeep((int) (ChartManager.getInstance().getActivityTime() / (interval * 1000)) * (interval * 1000));
                    audioCueManager.setTimeInSecondsToBeep(interval);
                }

                // The interval reads above use the stored frequency indexes, not audio_cues, so
                // committing the mode last does not change them.
                editor.commit();


                Log.d("Prefs", "New val: "+newValue.toString());
                return true;
            }
        });

        // The key is committed before the activity hears of the change; enabling also asks the
        // activity for a screen brightness of 0.05, while disabling only calls disableBatterySave.
        CheckBoxPreference batterySavePreference = (CheckBoxPreference) this.findPreference("battery_save");
        batterySavePreference.setChecked(prefs.getBoolean("battery_save", false));

        batterySavePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("battery_save", (Boolean)newValue);
                editor.commit();

                ((SettingsActivity)getActivity()).setBatterySave((Boolean)newValue);
                if((Boolean)newValue) {
                    ((SettingsActivity)getActivity()).enableBatterySave();
                    ((SettingsActivity)getActivity()).setScreenBrightness(0.05f);
                } else {
                    ((SettingsActivity)getActivity()).disableBatterySave();
                }
                return true;
            }
        });

        // Commits the key before telling the SettingsActivity to turn keep-screen-on on or off.
        CheckBoxPreference keepScreenOnPreference = (CheckBoxPreference) this.findPreference("keep_screen_on");
        keepScreenOnPreference.setChecked(prefs.getBoolean("keep_screen_on", false));

        keepScreenOnPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("keep_screen_on", (Boolean)newValue);
                editor.commit();

                if ((Boolean) newValue) {
                    ((SettingsActivity)getActivity()).enableKeepScreenOn();
                } else {
                    ((SettingsActivity)getActivity()).disableKeepScreenOn();
                }
                return true;
            }
        });

        // The analytics checkbox is read from and written to AnalyticsPrefs, not the default
        // SharedPreferences used elsewhere in this method.
        CheckBoxPreference googleAnalyticsPreference = (CheckBoxPreference) this.findPreference("googleanalytics");
        googleAnalyticsPreference.setChecked(AnalyticsPrefs.isEnabled(getContext(), true));

        googleAnalyticsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                AnalyticsPrefs.setEnabled(getContext(), (Boolean)newValue);
                return true;
            }
        });

        // coordinate_types_prefs is a string: "0" picks the first coordinate mode, and any other
        // stored value shows the second.
        final ListPreference coordinatePreference = (ListPreference)findPreference("coordinate_types_prefs");
        if(prefs.getString("coordinate_types_prefs", "0").equals("0")) {
            coordinatePreference.setSummary(getString(R.string.settings_coordinates_mode_value_1));
        } else {
            coordinatePreference.setSummary(getString(R.string.settings_coordinates_mode_value_2));
        }

        coordinatePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences.Editor editor = prefs.edit();
                if(newValue.toString().equals("0")) {
                    editor.putString("coordinate_types_prefs", "0");
                    coordinatePreference.setSummary(getString(R.string.settings_coordinates_mode_value_1));
                } else {
                    editor.putString("coordinate_types_prefs", "1");
                    coordinatePreference.setSummary(getString(R.string.settings_coordinates_mode_value_2));
                }
                editor.commit();
                return true;
            }
        });

        // Returning false tells the preference not to store the chosen value itself; the locale is
        // saved through AnalyticsPrefs.setLocale and the activity applies it and redraws instead.
        findPreference("locale").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                AnalyticsPrefs.setLocale(getContext(), newValue.toString());
                ((SettingsActivity)getActivity()).applyLocale();
                ((SettingsActivity)getActivity()).refreshAppearance();
                if(getActivity() != null) {
                    getActivity().setResult(4654);
                }
                return false;
            }
        });

        Log.d("AltimeterHistory", ":OOOOOOOOOOOOOOO");
    }

    private boolean isAutopauseAvailable() {
        // Autopause by activity recognition counts as available only while a context exists and
        // that permission is granted.
        return getContext() != null && AppPreferences.hasActivityRecognitionPermission(getContext());
    }

    /**
     * Pushes the shared autopause fragment over R.id.main_layout with a back-stack entry, so Back
     * returns here, and sets the toolbar title. Returning true marks the click as handled, even
     * when the fragment is detached and nothing is opened.
     */
    private boolean onAutopauseClicked(Preference preference) {
        if (!isAdded() || getActivity() == null) {
            return true;
        }

        // add rather than replace keeps this fragment in place underneath the autopause screen.
        getFragmentManager()
                .beginTransaction()
                .add(
                        R.id.main_layout,
                        SettingsFragment.getAutopauseFragment(),
                        "AutopauseSettings")
                .addToBackStack("AutopauseSettings")
                .commit();

        SpannableStringBuilder sb = new SpannableStringBuilder();
        String autoPause = getString(R.string.autopause);
        sb.append(autoPause);

        SettingsActivity.setToolbarTitle((SettingsActivity) getActivity(), sb);

        return true;
    }

    /**
     * Rejecting every change stops a tap from toggling the checkbox; its state comes only from
     * updateAutopauseSummary.
     */
    private static boolean ignoreAutopauseChange(Preference preference, Object newValue) {
        return false;
    }

    /**
     * Runs whenever the import dialog closes, including after either of its buttons, so the
     * progress dialog from onImportClicked is closed at that point.
     */
    private void onSettingsDialogDismissed(DialogInterface di) {
        if((SettingsActivity)getActivity() != null) {
            dismissProgressDialog();
        }
    }

    public static SettingsFragment newInstance(String rootKey) {

        Bundle args = new Bundle();
        // PreferenceFragmentCompat reads this argument key, so rootKey reaches onCreatePreferences
        // and selects the preference sub-screen to show.
        args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", rootKey);

        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void hideAutopauseState() {
        if (autopausePreference != null && isAdded()) {
        }
    }

    public void showImportResult(DatabaseTransfer.DbImportResult result) {
        // Without an activity there is no UI thread to post to, so the import result is dropped.
        if (!isAdded() || getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new ImportResultRunnable(this, result));
    }

    /**
     * Only stores the flag; it acts only if set before onViewCreated runs.
     */
    public void setRefreshPending(boolean pending) {
        this.pendingRefresh = pending;
    }

    /**
     * Asks the system document picker to create a file with a suggested name built from the short
     * date, with slashes turned into underscores, plus a zero-padded hour and minute. The picked
     * Uri comes back to onActivityResult with code 8978, where the database is written.
     */
    public void exportDatabase() {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        Date date = new Date();

        // Values above 9 are used as they are, and 0 to 9 get a leading zero, so hour 7 and minute
        // 5 end the name with _07_05.db.
        String hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 9 ? (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "") : ("0" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        String minutes = Calendar.getInstance().get(Calendar.MINUTE) > 9 ? (Calendar.getInstance().get(Calendar.MINUTE) + "") : ("0" + Calendar.getInstance().get(Calendar.MINUTE));

        Intent createFileIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        createFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        createFileIntent.setType("*/*");
        createFileIntent.putExtra(Intent.EXTRA_TITLE, "altimeter_db_"+ dateFormat.format(date).replace("/", "_") + "_" + hour + "_" + minutes + ".db");

        startActivityForResult(createFileIntent, 8978);
    }

    /**
     * Shows an explanation dialog whose Open file button starts a picker: the document picker with
     * result code 8979 from API 23 on, and a content chooser with code 8974 below that. An
     * exception while building the dialog is only logged.
     */
    public void importDatabase() {
        try {
            AlertDialog.Builder builder = ViewColorUtils.themedDialogBuilder(getContext());

            builder.setTitle(R.string.import_database);
            builder
                    .setMessage(getString(R.string.import_database_desc) + "\n\n" + getString(R.string.settings_message));
            builder.setOnDismissListener(settingsDialog -> this.onSettingsDialogDismissed(settingsDialog));
            builder.setPositiveButton(R.string.open_file, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // From API 23 on, ACTION_OPEN_DOCUMENT is used, and onActivityResult copies
                    // the returned document into the cache before importing it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("*/*");
                        startActivityForResult(intent, 8979);
                    } else {
                        // Below API 23, ACTION_GET_CONTENT goes through a chooser, and
                        // onActivityResult resolves a file path from the returned Uri.
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");

                        try {
                            Intent chooser = Intent.createChooser(intent, getString(R.string.prefs_results_filename));

                            // Offer the Samsung My Files picker as well when it is installed
                            Intent samsungIntent =
                                    new Intent("com.sec.android.app.myfiles.PICK_DATA");
                            // The extra picker is added only when some activity resolves its
                            // intent, so the chooser never lists an entry that cannot open.
                            if (getContext().getPackageManager().resolveActivity(samsungIntent, 0) != null) {
                                Intent[] intentArray = { samsungIntent };
                                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                            }

                            startActivityForResult(chooser, 8974);
                        }
                        catch (ActivityNotFoundException ex){
                            // If no activity can take the chooser, a toast reports the import
                            // error instead of the picker opening.
                            Toast.makeText(getActivity(), getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            builder
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel closes the progress dialog only while the fragment still has
                            // an activity.
                            if((SettingsActivity)getActivity() != null) {
                                dismissProgressDialog();
                            }
                        }
                    });

            builder.create().show();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Opens a non-cancelable, untitled dialog that shows the progress layout; it stays up until
     * dismissProgressDialog is called by the export or import path that opened it.
     */
    public void showProgressDialog() {
        progressDialog = new Dialog(getContext());

        // ColorDrawable(0) is fully transparent, so only the layout's own content shows over the
        // screen.
        ColorDrawable cd = new ColorDrawable(0);
        progressDialog.getWindow().setBackgroundDrawable(cd);

        // requestWindowFeature has to be called before setContentView, or the platform throws.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);

        progressDialog.setContentView(R.layout.progress_preference);

        progressDialog.show();
    }

    /**
     * Lists the active autopause sources in the summary, each followed by ",\n", and strips the
     * last two characters. With both sources on, the summary is the activity-recognition label, a
     * line break, then the speed label and the custom name; with neither it is empty. When
     * shouldAutopause is false the summary is cleared, and whenever the preference exists the
     * checkbox is set to match shouldAutopause.
     */
    public void updateAutopauseSummary() {
        if (autopausePreference != null && getContext() != null) {
            if (AppPreferences.shouldAutopause(autopausePreference.getContext())) {
                StringBuilder sb = new StringBuilder();

                // The activity-recognition source is listed only when it is enabled and its
                // permission is currently granted.
                if (AppPreferences.isAutopauseEnabled(autopausePreference.getContext()) && isAutopauseAvailable()) {
                    sb.append(getString(R.string.activity_recognition));
                    sb.append(",\n");
                }

                // A custom autopause type of 0 or less counts as no custom autopause.
                if (AppPreferences.isCustomAutopauseEnabled(autopausePreference.getContext()) && AppPreferences.getCustomAutopauseType(autopausePreference.getContext()) > 0) {
                    sb.append(getString(R.string.speed));
                    sb.append(": ");
                    sb.append(AppPreferences.getCustomAutopauseName(autopausePreference.getContext()));
                    sb.append(",\n");
                }

                // The length check guards the substring: only when something was appended is there
                // a trailing ",\n" to remove.
                autopausePreference.setSummary(sb.length() > 0 ? sb.substring(0, sb.length() - 2) : "");
            } else {
                autopausePreference.setSummary(null);
            }

            autopausePreference.setChecked(AppPreferences.shouldAutopause(autopausePreference.getContext()));
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Premium builds load the full settings XML and others the basic one; rootKey, when set
        // through newInstance, selects a sub-screen.
        if (AppPreferences.hasPremiumVersion(getContext())) {
            setPreferencesFromResource(R.xml.settings, rootKey);
        } else {
            setPreferencesFromResource(R.xml.settings_basic, rootKey);
        }
    }

    public void updateAutopauseState() {
        // Chooses between the two autopause state helpers by whether activity recognition is
        // currently available.
        if (isAutopauseAvailable()) {
            refreshAutopauseState();
        } else {
            hideAutopauseState();
        }
    }

    /**
     * Starts an export. The progress dialog is shown first, so each branch must lead to a place
     * that closes it: the picker result in onActivityResult, ExportResultRunnable after a
     * DatabaseTransfer export, or the denial branch of onRequestPermissionsResult.
     */
    public void onExportClicked() {
        SettingsActivity activity = (SettingsActivity)getActivity();
        if (activity == null) {
            return;
        }

        showProgressDialog();
        if (hasStoragePermission()) {
            // With storage allowed, API 23 and newer export through the document picker, while
            // older versions have DatabaseTransfer write the file and report back through the
            // callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                exportDatabase();
            } else {
                DatabaseTransfer databaseTransfer = new DatabaseTransfer();
                databaseTransfer.export(getContext(), new DatabaseTransfer.ExportCallback() {
                    @Override
                    public void onExportFinished(DatabaseTransfer.DbExportResult result) {
                        showExportResult(result);
                    }
                });
            }
        } else {
            // The request goes through the activity with code 5234; its outcome is handled in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    5234);
        }
    }

    /**
     * Routes picker results by request code: 8978 writes the export, and 8979 and 8974 import from
     * the chosen document. Any other code, a cancelled picker, missing data or, for the import
     * codes, a detached fragment falls to the last branch, which only closes the progress dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 8978 && resultCode == android.app.Activity.RESULT_OK && data != null) {
            // The write runs on a single-thread executor made for this one task so the UI thread
            // is not blocked; shutdown right after execute still lets the queued task finish and
            // then ends the thread.
            ExecutorService exportExecutor = Executors.newSingleThreadExecutor();
            exportExecutor.execute(new Runnable() {
                public void run() {
                    try {
                        // The output stream for the picked document comes from the content
                        // resolver, and the database singleton writes its contents into it.
                        OutputStream os = getActivity().getContentResolver().openOutputStream(data.getData());
                        AltimeterDatabase.getInstance(getContext()).exportDatabase(os, getContext());

                        // Dialogs must be built on the UI thread, so the success dialog is posted
                        // back there from the worker.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ViewColorUtils.themedDialogBuilder(getActivity())
                                        .setMessage(getString(R.string.db_export_success))
                                        .setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Sharing does not reuse the picked document: it
                                                // copies the live database file into a db folder in
                                                // the app cache under a fresh timestamped name and
                                                // shares that copy through FileProvider.
                                                DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
                                                Date date = new Date();
                                                String hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 9 ? (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "") : ("0" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                                                String minutes = Calendar.getInstance().get(Calendar.MINUTE) > 9 ? (Calendar.getInstance().get(Calendar.MINUTE) + "") : ("0" + Calendar.getInstance().get(Calendar.MINUTE));
                                                // Both slashes and dots in the date become
                                                // underscores, so dates formatted with either
                                                // separator still give a name with a single .db
                                                // extension.
                                                String filename = "altimeter_db_" + dateFormat.format(date).replace("/", "_").replace(".", "_") + "_" + hour + "_" + minutes + ".db";
                                                String dbName = getContext().getDatabasePath("Altimeter.db").getPath();
                                                File shareDir = new File(getActivity().getCacheDir(), "db");
                                                // A failed mkdirs is only logged; the copy below
                                                // then fails, and that error is caught and logged
                                                // too.
                                                if (!shareDir.exists()) {
                                                    if (!shareDir.mkdirs()) {
                                                        Log.d("ScopedStorage", "Error while creating folder");
                                                    }
                                                }

                                                File dbFile = new File(dbName);
                                                FileInputStream fis = null;
                                                FileOutputStream fileOutputStream = null;
                                                try {
                                                    fis = new FileInputStream(dbFile);
                                                    File file = new File(shareDir, filename);
                                                    fileOutputStream = new FileOutputStream(file, false);
                                                    byte[] buf = new byte[1024];
                                                    int len;
                                                    // Copies in 1024-byte chunks until read returns -1
                                                    // at end of file.
                                                    while ((len = fis.read(buf)) > 0) {
                                                        fileOutputStream.write(buf, 0, len);
                                                    }

                                                    fis.close();
                                                    fileOutputStream.close();

                                                    // The authority must match a FileProvider declared
                                                    // by the app whose shared paths cover the cache db
                                                    // folder; otherwise getUriForFile throws and the
                                                    // error is only logged.
                                                    Uri shareUri = FileProvider.getUriForFile(getActivity(), "com.dranotia.altimeter.altimeterprovider", file);
                                                    shareDatabaseFile(shareUri);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    // The finally block closes the streams again in case
                                                    // the copy failed midway; a second close on a stream
                                                    // already closed above does nothing.
                                                    try {
                                                        if (fis != null) {
                                                            fis.close();
                                                        }
                                                    } catch (Exception ignored) {}
                                                    try {
                                                        if (fileOutputStream != null) {
                                                            fileOutputStream.close();
                                                        }
                                                    } catch (Exception ignored) {}
                                                }
                                            }
                                        })
                                        .setNegativeButton(R.string.finish, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Click handlers run on the UI thread, so
                                                // runOnUiThread here runs the runnable at once.
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissProgressDialog();
                                                    }
                                                });
                                            }
                                        })
                                        .create()
                                        .show();
                            }
                        });
                    } catch (Exception e) {
                        // Any failure opening or writing the document lands here; the progress
                        // dialog is closed and a toast shown only if the fragment still has an
                        // activity.
                        e.printStackTrace();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    Toast.makeText(getContext(), R.string.db_export_file_error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            });
            exportExecutor.shutdown();
        } else if (requestCode == 8979 && resultCode == android.app.Activity.RESULT_OK && data != null
                && isAdded() && getContext() != null) {
            // filePath starts as the raw Uri path and is kept only if copying the document into
            // the cache fails.
            Uri uri = data.getData();
            String filePath = uri.getPath();

            // Creating proper filename for extraction
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
            Date date = new Date();
            String hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 9 ? (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "") : ("0" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
            String minutes = Calendar.getInstance().get(Calendar.MINUTE) > 9 ? (Calendar.getInstance().get(Calendar.MINUTE) + "") : ("0" + Calendar.getInstance().get(Calendar.MINUTE));
            String filename = "altimeter_db_" + dateFormat.format(date).replace("/", "_").replace(".", "_") + "_" + hour + "_" + minutes + ".db";

            try {
                // Copies the picked document into a cache file with a timestamped name, so the
                // importer receives a real file path.
                File extractedFile = UriFileResolver.copyToCacheFile(getContext(), filename, getContext().getContentResolver().openInputStream(uri));
                filePath = extractedFile.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }

            DatabaseTransfer databaseTransfer = new DatabaseTransfer();
            // The callback shows the result through ImportResultRunnable, which also closes the
            // progress dialog.
            databaseTransfer.importDatabase(getContext(), filePath, new DatabaseTransfer.ImportCallback() {
                @Override
                public void onImportFinished(DatabaseTransfer.DbImportResult result) {
                    showImportResult(result);
                }
            });
        } else if (requestCode == 8974 && resultCode == android.app.Activity.RESULT_OK && data != null
                && isAdded() && getContext() != null) {
            Uri uri = data.getData();
            // The path is first resolved from the Uri; if no file exists there, UriFileResolver is
            // asked again directly.
            String filePath = getFilePathFromUri(uri);

            try {
                File file = new File(filePath);
                // new File(null) throws, and that or any resolver error is caught and logged,
                // keeping the path found so far.
                if (!file.exists()) {
                    filePath = UriFileResolver.getPathFromUri(getContext(), uri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            DatabaseTransfer databaseTransfer = new DatabaseTransfer();
            databaseTransfer.importDatabase(getContext(), filePath, new DatabaseTransfer.ImportCallback() {
                @Override
                public void onImportFinished(DatabaseTransfer.DbImportResult result) {
                    showImportResult(result);
                }
            });
        } else {
            // Cancelled pickers and unmatched or unusable results end here, so the progress dialog
            // never stays up after the picker closes.
            dismissProgressDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // By the time this runs, onCreatePreferences has already loaded the preference XML, so the
        // findPreference calls in setupPreferences can find their preferences.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setupPreferences();

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refreshes the autopause summary on any menu item selection before the superclass handles
        // it.
        updateAutopauseSummary();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles three request codes: 5234 from export, 5235 from import and 436, whose grant
        // runs the shared autopause fragment's check. For the first two, an empty grant array, as
        // after an interrupted request, counts as a denial; for 436 it leads to nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 5234) {
            // A granted export permission skips the picker and writes through DatabaseTransfer,
            // whose callback shows the result; a denial, or a detached fragment, closes the
            // progress dialog and explains how to grant access.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && isAdded() && getContext() != null) {
                DatabaseTransfer databaseTransfer = new DatabaseTransfer();
                databaseTransfer.export(getContext(), new DatabaseTransfer.ExportCallback() {
                    @Override
                    public void onExportFinished(DatabaseTransfer.DbExportResult result) {
                        showExportResult(result);
                    }
                });
            } else {
                dismissProgressDialog();
                showExportPermissionDialog();
            }
        } else if (requestCode == 5235) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // importDatabase runs only while the fragment is attached; when its dialog closes,
                // the progress dialog is closed as well.
                if (isAdded()) {
                    importDatabase();
                }
            } else {
                dismissProgressDialog();
                showImportPermissionDialog();
            }
        } else if (requestCode == 436) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (getContext() != null && isAdded()) {
                    autopauseFragment.checkAutoPause();
                }
            } else {
                // Only a real denial, with a non-empty grant array, leads to the settings
                // explanation dialog.
                if (grantResults.length > 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showExportPermissionSettings();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View v = getListView();

        // The AMOLED theme gets a black list with white text throughout, and every other theme a
        // light grey background.
        if(AppPreferences.getTheme(v.getContext()) == AppPreferences.ThemeMode.AMOLED) {
            v.setBackgroundColor(Color.BLACK);
            ViewColorUtils.setTextColorRecursive(v, Color.WHITE);

        } else {
            v.setBackgroundColor(Color.parseColor("#f2f2f2"));
        }

        // Resets the activity result to 0, the value of RESULT_CANCELED, each time the view is
        // created; the theme and locale listeners later set 4654.
        getActivity().setResult(0);

        // When a refresh is pending, a click on the theme preference is posted to this thread's
        // Handler, so it runs after view creation has finished and opens the theme list.
        if (pendingRefresh && themePreference != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    themePreference.performClick();
                }
            });
        }
    }

    /**
     * Resolves a file path for the given Uri, falling back to the Uri's own path.
     */
    public String getFilePathFromUri(Uri exportUri) {
        // A non-null answer from UriFileResolver is returned as it is.
        String filePath = UriFileResolver.getPathFromUri(getContext(), exportUri);
        if (filePath != null) {
            return filePath;
        }

        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};

        // Otherwise the provider is queried for the _data column; a query that throws leaves
        // cursor null and the path falls back to the Uri's own.
        try {
            cursor = getContext().getContentResolver()
                    .query(exportUri, projection, null, null,
                            null);
        } catch (Exception ex) {
        }

        if (cursor == null) {
            filePath = exportUri.getPath();
        }

        else {
            // With no rows, moveToFirst returns false and getString throws
            // CursorIndexOutOfBoundsException, which is caught like a missing column and leaves
            // filePath null.
            cursor.moveToFirst();

            int column_index = 0;
            try {
                column_index = cursor.getColumnIndexOrThrow(projection[0]);
                filePath = cursor.getString(column_index);
            } catch (IllegalArgumentException | CursorIndexOutOfBoundsException iae) {
            }

            cursor.close();
        }

        // A null or empty path from the query also falls back to exportUri.getPath(), which may
        // itself be null.
        return filePath == null || filePath.isEmpty() ? exportUri.getPath() : filePath;
    }

    /**
     * Can be called any number of times: it does nothing when no dialog is held, closes a showing
     * one while ignoring any error from dismiss, and sets the field back to null.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ignored) {}
            }
            progressDialog = null;
        }
    }

    /**
     * Follows the same order as onExportClicked: it shows the progress dialog, then opens the
     * import dialog if storage is allowed, or otherwise requests it with code 5235 and continues
     * in onRequestPermissionsResult.
     */
    public void onImportClicked() {
        SettingsActivity activity = (SettingsActivity) getActivity();
        if (activity == null) {
            return;
        }
        showProgressDialog();
        if (hasStoragePermission()) {
            importDatabase();
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    5235);
        }
    }
}
