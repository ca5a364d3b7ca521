/*
 * Refreshes every home-screen widget instance of this provider, but only while
 * AltitudeUpdateService is not running. In that case each widget gets the "no active" label on a
 * large line, a small blank second line, and a tap target that opens TabsActivity. Whether the
 * service is running is found by comparing class names in ActivityManager's running-services list.
 * While the service runs, onUpdate leaves the widgets unchanged.
 */
package com.rennenia.altimeter.receivers;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.widget.RemoteViews;

import com.rennenia.altimeter.activities.TabsActivity;
import com.rennenia.altimeter.services.AltitudeUpdateService;
import com.dranotia.altimeter.R;

public class AltimeterWidgetProvider extends AppWidgetProvider {

    /**
     * On Q and above the flags are mutable plus update-current, from M through P they are
     * immutable plus update-current, and below M they are update-current alone.
     */
    private int getPendingIntentFlags() {
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? (PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                : PendingIntent.FLAG_UPDATE_CURRENT);
        return flags;
    }


    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Perform this loop procedure for each App Widget that belongs to this provider
        if (!isServiceRunning(context, AltitudeUpdateService.class)) {
            // The IDs come from the manager for this provider, not from the appWidgetIds argument,
            // so every placed instance is refreshed.
            for (int appWidgetId : appWidgetManager.getAppWidgetIds( new ComponentName( context, AltimeterWidgetProvider.class) )){

                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
                // Text is the label followed by a newline and a space. For a 9-character label,
                // the first span covers 0–9 at 0.6 size and the second covers 9–11 at 0.3.
                String text = "" + context.getString(R.string.no_active) + "\n ";
                SpannableString spanText = new SpannableString(text);
                spanText.setSpan(new RelativeSizeSpan(0.6f),0,context.getString(R.string.no_active).length(),0);
                spanText.setSpan(new RelativeSizeSpan(0.3f),context.getString(R.string.no_active).length(),text.length(),0);
                views.setTextViewText(R.id.widget_alt_tv,spanText);


                Intent startIntent = new Intent(context, TabsActivity.class);
                // The same request code and intent are used for every widget, so all instances
                // share one PendingIntent.
                PendingIntent startPendingIntent = PendingIntent.getActivity(context, 1500, startIntent, getPendingIntentFlags());

                views.setOnClickPendingIntent(R.id.widget_layout, startPendingIntent);


                // Tell the AppWidgetManager to perform an update on the current app widget
                appWidgetManager.updateAppWidget(appWidgetId, views);

            }
        }

    }

    private boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // The match is on the fully qualified class name, so a service with the same simple
            // name in another package does not count.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }



}
