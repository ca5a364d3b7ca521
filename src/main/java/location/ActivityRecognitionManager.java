/*
 * Delivers activity recognition results through a broadcast to this app, so start and stop must be
 * called in pairs. start registers the receiver and then asks Play services to send each result to
 * the PendingIntent; the receiver passes the most probable activity, with its type and confidence,
 * to the listener. stop undoes both steps.
 */
package location;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import callbacks.ActivityListener;
import recognition.ActivityEvent;

/**
 * Asks Play services' activity recognition for the user's activity every interval and hands each
 * most probable activity to the listener. Without Play services no activity arrives.
 */
public class ActivityRecognitionManager {

    /**
     * The action ties the PendingIntent to the receiver's filter, so both must use this same
     * string.
     */
    private static final String ACTION = "com.dranotia.altimeter.ACTIVITY_RECOGNITION";

    private final Context context;
    private final long intervalMillis;
    private final ActivityListener listener;
    private final PendingIntent pendingIntent;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a recognition result are ignored.
            if (ActivityRecognitionResult.hasResult(intent)) {
                DetectedActivity activity = ActivityRecognitionResult.extractResult(intent).getMostProbableActivity();
                listener.onUserActivityChanged(new ActivityEvent(activity.getType(), activity.getConfidence()));
            }
        }
    };

    public ActivityRecognitionManager(Context context, long intervalMillis, ActivityListener listener) {
        this.context = context;
        this.intervalMillis = intervalMillis;
        this.listener = listener;
        // The package makes the intent go only to this app. Request code 0 with
        // FLAG_UPDATE_CURRENT gives the same PendingIntent each time, and FLAG_MUTABLE lets Play
        // services add the result to it.
        pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION).setPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public void start() {
        // The receiver is registered before updates are requested, so the first result finds it in
        // place. It is not exported.
        ContextCompat.registerReceiver(context, receiver, new IntentFilter(ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
        try {
            // A failure here, for example without Play services, is only printed; the receiver
            // stays registered and no activity arrives.
            ActivityRecognition.getClient(context).requestActivityUpdates(intervalMillis, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            ActivityRecognition.getClient(context).removeActivityUpdates(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, as after a second stop or a stop without start; that case is only
            // printed.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
