/*
 * Shows a yes/no prompt over an empty layout, after first trying to collapse the status bar panels
 * through reflection. Yes finishes this activity, sends a broadcast with the close action limited
 * to one package, and stops AltitudeUpdateService. No only finishes. Once the dialog is on screen,
 * both buttons are recolored with the accent color.
 */
package com.rennenia.altimeter.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.rennenia.altimeter.services.AltitudeUpdateService;
import com.dranotia.altimeter.R;

import app.gpx.io.ViewColorUtils;

import java.lang.reflect.Method;

public class CloseApplicationDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        collapseStatusBar();
        showCloseDialog();
    }

    /**
     * Receivers must register for this exact action string, and the intent built from it is
     * limited to the package named in the Yes handler, so only components in that package receive
     * it.
     */
    private final String closeActivityAction = "com.rennenia.altimeter.CLOSE_ACTIVITY";

    // Method for collapsing the status bar.
    // This method calls StatusBarManager.collapsePanels using reflection.
    private void collapseStatusBar(){
        try {
            // Any failure here (class or method not found, missing permission, null service) is
            // caught and only printed, so the dialog is still shown.
            Object statusBarService = getSystemService("statusbar");
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method collapse = statusbarManager.getMethod("collapsePanels");
            collapse.invoke(statusBarService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Creating and displaying an application close dialog box.
    private void showCloseDialog() {

        // Dialog Creator setting and showing
        AlertDialog.Builder builder = ViewColorUtils.themedDialogBuilder(this);
        // The dialog can't be dismissed with Back or an outside tap, so this activity ends only
        // through one of the two buttons.
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.do_you_want_to_end_activity_and_close));
        builder.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // finish() only schedules the activity's end, so the broadcast and
                        // stopService below still run in this click handler.
                        finish();
                        Intent intent = new Intent(closeActivityAction);
                        intent.setPackage("com.dranotia.altimeter");
                        sendBroadcast(intent);
                        stopService(new Intent(CloseApplicationDialogActivity.this, AltitudeUpdateService.class));
                    }
                }).setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        final AlertDialog alertDialog = builder.create();
        // AlertDialog.getButton returns the buttons only once the dialog has been created and
        // shown, so the colors are applied in the show listener.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setTextColor(getResources().getColor(R.color.ColorAccent));
                Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setTextColor(getResources().getColor(R.color.ColorAccent));
            }
        });
        alertDialog.show();

    }

}
