/*
 * Reports whether the app holds location permission, counting either fine or coarse access as
 * enough.
 */
package com.rennenia.altimeter.utils;

import android.Manifest;
import android.content.Context;
import android.support.v4.content.PermissionChecker;

public class PermissionsHelper {
    public static boolean checkGPSPermission(Context context) {
        boolean gpsGranted = false;

        int fineLocPermission = PermissionChecker.checkSelfPermission(context, Manifest.permission
                .ACCESS_FINE_LOCATION);

        int coarseLocPermission = PermissionChecker.checkSelfPermission(context, Manifest.permission
                .ACCESS_COARSE_LOCATION);

        // Coarse access alone is accepted, so true does not promise precise positions; any other
        // checker result leaves false.
        if (fineLocPermission == PermissionChecker.PERMISSION_GRANTED || coarseLocPermission == PermissionChecker
                .PERMISSION_GRANTED) {
            gpsGranted = true;
        }

        return gpsGranted;
    }
}
