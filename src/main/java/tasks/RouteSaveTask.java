package tasks;

import android.content.Context;
import android.os.AsyncTask;

import altimeter.storage.AltimeterDatabase;
import track.TrackPoint;

/**
 * Saves each given route point in the database, off the main thread.
 */
public class RouteSaveTask extends AsyncTask<TrackPoint, Void, Void> {

    private final Context context;

    public RouteSaveTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(TrackPoint... items) {
        for (TrackPoint item : items) {
            AltimeterDatabase.getInstance(context).insertRoute(item);
        }
        return null;
    }
}
