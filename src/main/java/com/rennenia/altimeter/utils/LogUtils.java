/*
 * Sends debug messages to Android's log under one fixed tag.
 */
package com.rennenia.altimeter.utils;

import android.util.Log;

public class LogUtils {
    public static void log(String text){
        Log.d("AltimeterV5", text);
    }
}
