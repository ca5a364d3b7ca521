/*
 * Keeps one process-wide instance built on the application context, so the singleton does not hold
 * on to the activity that first asked for it. Each sendEvent reads the analytics setting again,
 * treating a never-set value as on, and only then builds a Bundle and logs it through Firebase.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the app's UI and usage events to Firebase Analytics, only while the user's analytics
 * setting is on.
 */
public class Analytics {

    private static Analytics instance;
    private final Context context;

    private Analytics(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads asking at once cannot build two instances; the context passed on
     * later calls is ignored.
     */
    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics(context);
        }
        return instance;
    }

    /**
     * The action becomes the Firebase event name, while category, label and value go in as item
     * category, item name and value.
     */
    public void sendEvent(String category, String action, String label, long value) {
        if (!AnalyticsPrefs.isEnabled(context, true)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, label);
        bundle.putLong(FirebaseAnalytics.Param.VALUE, value);
        FirebaseAnalytics.getInstance(context).logEvent(action, bundle);
    }
}
