/*
 * Builds a non-cancelable alert dialog listing shortcuts to battery and power-saving settings, and
 * shows each row only when BatteryUtils reports that its screen can be opened. Arguments must be
 * set through setArguments before createDialog reads them, and all three flags default to false.
 * An optional checkbox stores a boolean preference. Dismissal goes to the listener given to
 * setDismissListener.
 */
package dialogs;

import app.gpx.io.AppPreferences;
import app.gpx.io.BatteryUtils;
import app.gpx.io.ViewColorUtils;
import analytics.AnalyticsPrefs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.rennenia.altimeter.R;

import java.util.Locale;

public class PowerSaverDialogBuilder implements  DialogInterface.OnDismissListener {

    /**
     * Preference keys written by the checkbox; which one is used depends on the hide-warning
     * argument.
     */
    public static String DONT_SHOW_AGAIN_KEY = "PowerSaverDialog_DontShowAgain";
    public static String HIDE_WARNING_KEY = "PowerSaverDialog_HideWarning";

    /**
     * Bundle keys read from the arguments in createDialog.
     */
    public static String DONT_SHOW_CHECKBOX_ARG = "DontShowCheckbox";
    public static String HIDE_WARNING_ARG = "HideWarningChbx";
    public static String SHOW_TITLE_ARG = "ShowTitleChbx";
    private boolean dontShowAgain = false;
    private boolean hideWarning = false;
    private Bundle arguments = new Bundle();
    private boolean showTitle = false;
    private Activity activity;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Both accessors return the Activity passed to createDialog and are null before it is called.
     */
    private Activity getActivity() {
        return activity;
    }

    private Context getContext() {
        return activity;
    }

    public Dialog createDialog(Activity activity) {
        this.activity = activity;
        final AlertDialog.Builder builder = ViewColorUtils.themedDialogBuilder(getActivity());
        // Missing keys read as false, so an empty Bundle hides both the title and the checkbox.
        dontShowAgain = getArguments().getBoolean(DONT_SHOW_CHECKBOX_ARG, false);
        hideWarning = getArguments().getBoolean(HIDE_WARNING_ARG, false);
        showTitle = getArguments().getBoolean(SHOW_TITLE_ARG, false);
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_powersaver_warning, null);

        builder.setView(view).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // With cancel turned off, only the OK button closes the dialog.
        builder.setCancelable(false);
        builder.setOnDismissListener(this);
        TextView title = view.findViewById(R.id.alertTitle);
        title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        final LinearLayout ignoreBatteryLayout = view.findViewById(R.id.ignoreBatteryLayout);
        final LinearLayout powerSaverLayout = view.findViewById(R.id.powerSaverModeLayout);
        final LinearLayout protectLayout = view.findViewById(R.id.protectLayout);
        final LinearLayout huaweiLayout = view.findViewById(R.id.huaweiLayout);
        LinearLayout layout = view.findViewById(R.id.powerSaverModeLayout);
        // The power-saver row is shown only while the device is in power-save mode.
        if (BatteryUtils.isPowerSaveMode(activity)) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
        // When the BatteryUtils startup intent resolves, tapping starts it, and a
        // SecurityException falls back to a help page in the browser. If the intent does not
        // resolve, a matching Build.MANUFACTURER still gets the row, which then opens only the
        // help page.
        if (BatteryUtils.canResolveIntent(getContext(), BatteryUtils.huaweiStartupIntent)) {
            huaweiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Half alpha marks the row as already tapped.
                    huaweiLayout.setAlpha(0.5f);
                    try {
                        BatteryUtils.startIfResolvable(getContext(), BatteryUtils.huaweiStartupIntent);
                    } catch (SecurityException ex) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://vendor.example/help_huawei_1/")));
                    }
                }
            });
            huaweiLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.huaweiGroup).setVisibility(View.VISIBLE);
        } else if (Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains("huawei")) {
            huaweiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    huaweiLayout.setAlpha(0.5f);
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://vendor.example/help_huawei_1/")));
                }
            });
            huaweiLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.huaweiGroup).setVisibility(View.VISIBLE);
        }
        // The protect row is only wired up and shown when its intent resolves; otherwise its
        // visibility is left as inflated.
        if (BatteryUtils.canResolveIntent(getContext(), BatteryUtils.huaweiProtectIntent)) {
            protectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    protectLayout.setAlpha(0.5f);
                    BatteryUtils.startIfResolvable(getContext(), BatteryUtils.huaweiProtectIntent);
                }
            });
            protectLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.protectLayout).setVisibility(View.VISIBLE);
        }
        if (BatteryUtils.canOpenPowerSaverSettings(getContext())) {
            powerSaverLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    powerSaverLayout.setAlpha(0.5f);
                    BatteryUtils.openPowerSaverSettings(getContext());
                }
            });
            view.findViewById(R.id.powerSaverGroup).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.powerSaverGroup).setVisibility(View.GONE);
        }
        // The battery row appears only when battery settings can be opened, and is hidden again if
        // the app already ignores battery optimizations.
        if (BatteryUtils.canOpenBatterySettings(getContext())) {
            ignoreBatteryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ignoreBatteryLayout.setAlpha(0.5f);
                    BatteryUtils.requestIgnoreBatteryOptimization(getActivity());
                }
            });
            ignoreBatteryLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.batteryGroup).setVisibility(View.VISIBLE);
            if (BatteryUtils.isIgnoringBatteryOptimizations(getContext())) {
                view.findViewById(R.id.ignoreBatteryLayout).setVisibility(View.GONE);
            }
        }
        final CheckBox dontShowAgainCheck = view.findViewById(R.id.dontShowAgainCheck);
        // The checkbox shows only if one of the two arguments asks for it; when the hide-warning
        // argument is set, it decides both the label and the key.
        if (!dontShowAgain && !hideWarning) {
            dontShowAgainCheck.setVisibility(View.GONE);
        } else {
            if (hideWarning) {
                dontShowAgainCheck.setText(R.string.hide_warning);
            }
            dontShowAgainCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String key = hideWarning ? HIDE_WARNING_KEY : DONT_SHOW_AGAIN_KEY;
                    // commit writes synchronously, so the value is stored before the call returns.
                    AnalyticsPrefs.getPreferences(getActivity()).edit().putBoolean(key, isChecked).commit();
                }
            });
        }
        // In power-save mode the checkbox is hidden whatever the arguments said, and the
        // power-saver row is forced visible.
        if (BatteryUtils.isPowerSaveMode(activity)) {
            dontShowAgainCheck.setVisibility(View.GONE);
            view.findViewById(R.id.powerSaverModeLayout).setVisibility(View.VISIBLE);
        }
        // Replaces the listener set earlier, so the built dialog calls dismissListener directly;
        // setDismissListener must therefore run before createDialog to take effect.
        builder.setOnDismissListener(dismissListener);
        if (AppPreferences.getTheme(view.getContext()) == AppPreferences.ThemeMode.AMOLED) {
            ViewColorUtils.applyTextColor(view);
            CompoundButtonCompat.setButtonTintList(dontShowAgainCheck,
                    ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.amoled_dialog_text)));
        }
        return builder.create();
    }

    public Bundle getArguments() {
        return arguments;
    }

    /**
     * Replaces the whole Bundle; it has to be called before createDialog to change the flags.
     */
    public void setArguments(Bundle a) {
        arguments = a;
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) dismissListener.onDismiss(dialog);
    }
}
