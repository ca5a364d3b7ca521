/*
 * Reports whether fine location permission is granted; 0 is PermissionChecker's granted result.
 */
package app.gpx.io;

import android.content.Context;

import androidx.core.content.PermissionChecker;

public abstract class LocationPermissions {
    public static boolean hasFineLocationPermission(Context context) {
        return PermissionChecker.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0;
    }
}
