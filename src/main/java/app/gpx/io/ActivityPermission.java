package app.gpx.io;

/**
 * The Play-services permission that activity recognition asks for beside the platform one.
 */
public class ActivityPermission {
    public String getPermission() {
        return "com.google.android.gms.permission.ACTIVITY_RECOGNITION";
    }
}
