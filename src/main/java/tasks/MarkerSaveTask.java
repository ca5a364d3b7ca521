/*
 * Inserts every marker passed to execute into the database singleton, in argument order, on the
 * AsyncTask background thread; it returns nothing to the main thread.
 */
package tasks;

import android.content.Context;
import android.os.AsyncTask;

import altimeter.storage.AltimeterDatabase;
import track.LocationEvent;

/**
 * Saves each given route marker in the database, off the main thread.
 */
public class MarkerSaveTask extends AsyncTask<LocationEvent, Void, Void> {

    private final Context context;

    public MarkerSaveTask(Context context) {
        // Keeps the application context, so the task never holds on to an activity that may finish
        // before the background work runs.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(LocationEvent... items) {
        for (LocationEvent item : items) {
            AltimeterDatabase.getInstance(context).insertMarker(item);
        }
        return null;
    }
}
