/*
 * Inserts every fix passed to execute into the database singleton, in argument order, on the
 * AsyncTask background thread; nothing is reported back.
 */
package tasks;

import android.content.Context;
import android.os.AsyncTask;

import altimeter.storage.AltimeterDatabase;
import model.TrackerPoint;

/**
 * Saves each given location fix in the database, off the main thread.
 */
public class TrackerPointSaveTask extends AsyncTask<TrackerPoint, Void, Void> {

    private final Context context;

    public TrackerPointSaveTask(Context context) {
        // The application context outlives any activity that might start this task, so the pending
        // work cannot keep a finished screen alive.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(TrackerPoint... items) {
        for (TrackerPoint item : items) {
            AltimeterDatabase.getInstance(context).insertTrackerPoint(item);
        }
        return null;
    }
}
