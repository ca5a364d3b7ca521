/*
 * On device boot, resets each placed altimeter widget to a "no active" label and sets its tap to
 * open the tabbed activity. onReceive builds a two-size styled label, and updateWidgetText pushes
 * it to every widget id of the provider.
 */
package com.rennenia.altimeter.receivers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.widget.RemoteViews;

import com.rennenia.altimeter.activities.TabsActivity;
import com.dranotia.altimeter.R;

import java.util.Objects;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context,
                          Intent intent) {
        // Any other broadcast action leaves the widgets untouched.
        if (Objects.equals(intent.getAction(), "android.intent.action.BOOT_COMPLETED")) {
            // The trailing newline and space add a second line, which the smaller span below keeps
            // short.
            String noActive = context.getString(R.string.no_active) + "\n ";
            SpannableString widgetAlt = new SpannableString(noActive);

            // Spans split at the label length: for a 9-character label, 0–9 renders at 0.75 and
            // 9–11 (newline and space) at 0.4.
            widgetAlt.setSpan(new RelativeSizeSpan(0.75f), 0, context.getString(R.string.no_active).length(), 0); // set size
            widgetAlt.setSpan(new RelativeSizeSpan(0.4f), context.getString(R.string.no_active).length(), noActive.length(), 0); // set size
            // Show the "no active" text on every widget instance
            updateWidgetText(context, widgetAlt);
        }
    }

    // Flags for the widget's click PendingIntent, depending on the platform version
    private int getPendingIntentFlags() {
        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        return pendingIntentFlags;
    }

    private void updateWidgetText(Context context, SpannableString widgetAlt) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // With no widgets placed the array is empty and the loop does nothing.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, AltimeterWidgetProvider.class));

        for (int appWidgetId : appWidgetIds) {
            // Each widget gets a fresh RemoteViews, so updateAppWidget replaces its whole view
            // state with just this text and click.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            remoteViews.setTextViewText(R.id.widget_alt_tv, widgetAlt);
            // Every widget shares request code 1500 and the same intent, so FLAG_UPDATE_CURRENT
            // updates one shared PendingIntent.
            remoteViews.setOnClickPendingIntent(R.id.widget_layout, PendingIntent.getActivity(context, 1500, new Intent(context, TabsActivity.class), getPendingIntentFlags()));
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

}
