/*
 * Stores user preferences in the default shared preferences and forwards the ad-blocking and
 * premium-version flags to a shared library settings class. Theme and activity type are saved as
 * codes under fixed keys and mapped back to enums when read, so each setter's codes must match its
 * getter's switch.
 */
package com.rennenia.altimeter.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Settings {

    public enum Theme {
        BLACK, LIGHT, BLACK_OLD
    }

    public enum ActivityType {
        HIKING, RUNNING, CYCLING
    }

    /**
     * Private constructor: only static members are used, so no instance is needed.
     */
    private Settings(){

    }

    public static boolean isAdBlocked(Context context){
        return com.rennenia.applib.logic.Settings.isAdBlocked(context);
    }

    public static boolean isFullVersion(Context context){
        return com.rennenia.applib.logic.Settings.isPremiumVersion(context);
    }

    public static void setFullVersion(Context context, boolean fullVersion){
        com.rennenia.applib.logic.Settings.setPremiumVersion(context, fullVersion);
    }

    /**
     * Saves LIGHT as 0, BLACK as 1 and BLACK_OLD as 2; a null theme throws when the switch runs.
     * commit writes synchronously before returning.
     */
    public static void setTheme(Context context, Theme theme){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        switch (theme){
            case LIGHT:
                editor.putInt("theme", 0);
                break;
            case BLACK:
                editor.putInt("theme", 1);
                break;
            case BLACK_OLD:
                editor.putInt("theme", 2);
                break;
            default:
                editor.putInt("theme", 0);
                break;
        }

        editor.commit();
    }

    public static Theme getTheme(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // An absent key yields 0 and so LIGHT.
        int themeCode = sharedPreferences.getInt("theme", 0);

        Theme theme;

        switch (themeCode){
            case 0:
                theme = Theme.LIGHT;
                break;
            case 1:
                theme = Theme.BLACK;
                break;
            case 2:
                theme = Theme.BLACK_OLD;
                break;
            // Unknown stored codes fall back to BLACK, whereas an absent key gives LIGHT.
            default:
                theme = Theme.BLACK;
        }

        return theme;
    }

    /**
     * Activity codes are saved as the strings "0", "1" and "2", not as ints, and getActivityType
     * compares them as strings, so both methods must keep that form; a null argument throws when
     * the switch runs.
     */
    public static void setActivityType(Context context, ActivityType activityType){
        switch (activityType){
            case HIKING:
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("activity_preference", "0").commit();
                break;
            case RUNNING:
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("activity_preference", "1").commit();
                break;
            case CYCLING:
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("activity_preference", "2").commit();
                break;
        }
    }

    public static ActivityType getActivityType(Context context){
        String activityPreferenceStr = PreferenceManager.getDefaultSharedPreferences(context).getString("activity_preference", "0");

        ActivityType activityType;

        switch (activityPreferenceStr) {
            case "0":
                activityType = ActivityType.HIKING;
                break;
            case "1":
                activityType = ActivityType.RUNNING;
                break;
            case "2":
                activityType = ActivityType.CYCLING;
                break;
            // Both an absent key and an unrecognised string yield HIKING.
            default:
                activityType = ActivityType.HIKING;
                break;
        }

        return activityType;
    }


}
