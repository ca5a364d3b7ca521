/*
 * Wraps the app's default SharedPreferences store in static getters and setters, each tied to one
 * string key with a fixed default, plus a few derived checks. Some keys are shared:
 * temp_premium_version feeds both isTempPremiumVersion and hasPremiumVersion, and
 * customAutopauseType is read by three getters. Premium state gates autopause, and shouldAutopause
 * combines both autopause checks. Enums are saved as codes, not names, so each setter's codes must
 * match the parsing in its getter.
 */
package app.gpx.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import analytics.AnalyticsPrefs;

public abstract class AppPreferences {

    /**
     * setActivityType hard-codes each ordinal as a string under activity_preference, and
     * getActivityType maps those strings back to fixed constants, so reordering these values
     * breaks stored choices.
     */
    public enum ActivityType {
        HIKING,
        RUNNING,
        CYCLING
    }

    /**
     * Not stored by ordinal: setTheme and getTheme translate through their own integer codes, so
     * both ladders must follow any change to this order.
     */
    public enum ThemeMode {
        BLACK,
        LIGHT,
        BLACK_OLD,
        AMOLED
    }

    public static boolean hasActivityRecognitionPermission(Context context) {
        // Below API 29 this returns true. From 29 on, both the activity recognition permission and
        // the one named by ActivityPermission must report 0, the granted result.
        return Build.VERSION.SDK_INT < 29 || (ContextCompat.checkSelfPermission(context, "android.permission.ACTIVITY_RECOGNITION") == 0 && ContextCompat.checkSelfPermission(context, new ActivityPermission().getPermission()) == 0);
    }

    public static boolean hasPremiumAccess(Context context) {
        return AnalyticsPrefs.isPremium(context);
    }

    /**
     * Both checks it combines already require premium, so this is false for non-premium users.
     */
    public static boolean shouldAutopause(Context context) {
        return isAutopauseEnabled(context) || isCustomAutopauseEnabled(context);
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isNetworkEnabled(Context context) {
        // Network, internet, gps and sensor flags all default to true, so each counts as on until
        // its setter stores false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("network_enabled", true);
    }

    public static boolean isNetworkInternetEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("network_internet_enabled", true);
    }

    public static void setNetworkEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("network_enabled", enabled);
        // commit writes synchronously on the calling thread, and its success flag is discarded
        // here. The apply-based setters below write in the background instead.
        editor.commit();
    }

    public static void setNetworkInternetEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("network_internet_enabled", enabled);
        editor.commit();
    }

    public static boolean isGpsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("gps_enabled", true);
    }

    public static void setGpsEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("gps_enabled", enabled);
        editor.commit();
    }

    public static void setLocationRationaleResolved(Context context, boolean resolved) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("LOCATION_RATIONALE_RESOLVED", resolved).commit();
    }

    public static void setShowNotificationPermissionRequest(Context context, boolean show) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ShowNotificationPermissionRequest", show).commit();
    }

    public static boolean shouldShowNotificationPermissionRequest(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ShowNotificationPermissionRequest", true);
    }

    public static boolean isLocationRationaleResolved(Context context) {
        // Defaults to false until setLocationRationaleResolved stores true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LOCATION_RATIONALE_RESOLVED", false);
    }

    public static long getLastAltitudeCheck(Context context) {
        return getPreferences(context).getLong("LastAltitudeCheck", 0L);
    }

    public static void setLastAltitudeCheck(Context context, long lastAltitudeCheck) {
        // apply updates the in-memory map at once, so a read straight after still sees the new
        // value even before it reaches disk.
        getPreferences(context).edit().putLong("LastAltitudeCheck", lastAltitudeCheck).apply();
    }

    public static long getPointCheckCount(Context context) {
        return getPreferences(context).getLong("PointCheckCount", 0L);
    }

    public static void setPointCheckCount(Context context, long pointCheckCount) {
        getPreferences(context).edit().putLong("PointCheckCount", pointCheckCount).apply();
    }

    public static float getMarkerAltitude(Context context) {
        // Returns -9999.0f when no altitude has been stored.
        return getPreferences(context).getFloat("MarkerAltitude", -9999.0f);
    }

    public static void setMarkerAltitude(Context context, float markerAltitude) {
        getPreferences(context).edit().putFloat("MarkerAltitude", markerAltitude).apply();
    }

    public static void setAdReplacementCount(Context context, int adReplacementCount) {
        getPreferences(context).edit().putInt("AdReplacementCount", adReplacementCount).apply();
    }

    public static void setShowDialogPointHelp(Context context, boolean showDialogPointHelp) {
        getPreferences(context).edit().putBoolean("ShowDialogPointHelp", showDialogPointHelp).apply();
    }

    public static boolean isShowDialogPointHelp(Context context) {
        return getPreferences(context).getBoolean("ShowDialogPointHelp", false);
    }

    public static int getAdReplacementCount(Context context) {
        return getPreferences(context).getInt("AdReplacementCount", 0);
    }

    public static boolean isTempPremiumVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("temp_premium_version", false);
    }

    public static void setTempPremiumVersion(Context context, boolean tempPremiumVersion) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("temp_premium_version", tempPremiumVersion);
        editor.commit();
    }

    public static GpxDocument.GpxVersion getGpxSchema(Context context) {
        // Only the stored string "11" selects GPX 1.1; the default "10" and any other value fall
        // back to 1.0.
        return "11".equals(PreferenceManager.getDefaultSharedPreferences(context).getString("gpx_schema", "10")) ? GpxDocument.GpxVersion.V_1_1 : GpxDocument.GpxVersion.V_1_0;
    }

    public static boolean isAutopauseEnabled(Context context) {
        // Premium is checked first, so a stored autopause=true has no effect once premium is lost.
        return isPremiumUnlocked(context) && getPreferences(context).getBoolean("autopause", false);
    }

    public static boolean isCustomAutopauseEnabled(Context context) {
        // Any positive type counts. Because getCustomAutopauseType defaults to 4, a premium user
        // with nothing stored has custom autopause on.
        return isPremiumUnlocked(context) && getCustomAutopauseType(context) > 0;
    }

    public static int getCustomAutopauseType(Context context) {
        return getPreferences(context).getInt("customAutopauseType", 4);
    }

    public static int getCustomAutopauseTypeOrDefault(Context context, int defaultValue) {
        // Same key as getCustomAutopauseType, but the caller chooses the value returned when
        // nothing is stored.
        return getPreferences(context).getInt("customAutopauseType", defaultValue);
    }

    public static String getCustomAutopauseName(Context context) {
        int customAutopauseType = getCustomAutopauseType(context);
        // The type is a direct index into the string array resource, so it must be positive and
        // below the array length. Type 4 with an array of length 5 yields element 4; with length
        // 4, or type 0 or less, the fallback string is returned.
        if (customAutopauseType > 0) {
            String[] stringArray = context.getResources().getStringArray(2130903061);
            if (stringArray.length > customAutopauseType) {
                return stringArray[customAutopauseType];
            }
        }
        return context.getString(2131886366);
    }

    public static void setActivityType(Context context, ActivityType activityType) {
        SharedPreferences sharedPreferences;
        SharedPreferences.Editor edit;
        String str;
        // Codes match getActivityType: HIKING 0, RUNNING 1, CYCLING 2. Any other ordinal returns
        // without writing.
        int ordinal = activityType.ordinal();
        if (ordinal == 0) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            edit = sharedPreferences.edit();
            str = "0";
        } else if (ordinal == 1) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            edit = sharedPreferences.edit();
            str = "1";
        } else if (ordinal != 2) {
            return;
        } else {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            edit = sharedPreferences.edit();
            str = "2";
        }
        edit.putString("activity_preference", str).commit();
    }

    public static ActivityType getActivityType(Context context) {
        String string = PreferenceManager.getDefaultSharedPreferences(context).getString("activity_preference", "0");
        // A missing value and any unrecognised string, including "0", map to HIKING.
        switch (string) {
            case "1":
                return ActivityType.RUNNING;
            case "2":
                return ActivityType.CYCLING;
            default:
                return ActivityType.HIKING;
        }
    }

    public static boolean hasPremiumVersion(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Checks the analytics flag, then hms_premium_version, then temp_premium_version, stopping
        // at the first that holds.
        if (AnalyticsPrefs.isPremium(context) || preferences.getBoolean("hms_premium_version", false)) {
            return true;
        }
        return preferences.getBoolean("temp_premium_version", false);
    }

    public static boolean isSensorEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sensor_enabled", true);
    }

    public static boolean isSensorInternetEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sensor_internet_enabled", true);
    }

    public static void setSensorEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("sensor_enabled", enabled);
        editor.commit();
    }

    public static void setSensorInternetEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("sensor_internet_enabled", enabled);
        editor.commit();
    }

    public static boolean isPremiumUnlocked(Context context) {
        // This is the gate used by both autopause checks.
        return hasPremiumVersion(context) || isTempPremiumVersion(context);
    }

    public static ThemeMode getTheme(Context context) {
        int themeValue = PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0);
        if (themeValue == 0) {
            return ThemeMode.LIGHT;
        }
        // Codes 1, 2 and 3 map to BLACK, BLACK_OLD and AMOLED; any other non-zero value, such as 7
        // or -1, also yields BLACK.
        return themeValue != 1 ? themeValue != 2 ? themeValue != 3 ? ThemeMode.BLACK : ThemeMode.AMOLED : ThemeMode.BLACK_OLD : ThemeMode.BLACK;
    }

    // Stored values: 0 = LIGHT, 1 = BLACK, 2 = BLACK_OLD, 3 = AMOLED
    public static void setTheme(Context context, ThemeMode theme) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // BLACK has ordinal 0 but is stored as 1, and LIGHT has ordinal 1 but is stored as 0, so
        // the pair round-trips through getTheme.
        int ordinal = theme.ordinal();
        if (ordinal == 0) {
            editor.putInt("theme", 1);
        } else if (ordinal == 1) {
            editor.putInt("theme", 0);
        } else if (ordinal == 2) {
            editor.putInt("theme", 2);
        } else if (ordinal != 3) {
            editor.putInt("theme", 0);
        } else {
            editor.putInt("theme", 3);
        }
        editor.commit();
    }

    public static void setCustomAutopauseType(Context context, int customAutopauseType) {
        // Written synchronously with commit; a value of 0 or below turns custom autopause off.
        getPreferences(context).edit().putInt("customAutopauseType", customAutopauseType).commit();
    }
}
