package com.rennenia.altimeter;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import analytics.AnalyticsPrefs;
import app.gpx.io.AppPreferences;
import com.rennenia.altimeter.utils.AltimeterData;

/**
 * The application: it applies the language chosen in the settings and starts from the activity
 * type in the preferences.
 */
public class AltimeterApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AltimeterData.getInstance().setActivityType(AppPreferences.getActivityType(this));
        updateLocale();
    }

    /**
     * Applies the chosen language to the application's resources; screens take it when they are
     * (re)created, through localized.
     */
    public void updateLocale() {
        Locale locale = chosenLocale(this);
        Locale.setDefault(locale);
        Configuration config = new Configuration(getResources().getConfiguration());
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    public static Context localized(Context base) {
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(chosenLocale(base));
        return base.createConfigurationContext(config);
    }

    private static Locale chosenLocale(Context context) {
        String code = AnalyticsPrefs.getLanguageCode(context);
        return code.isEmpty() ? Resources.getSystem().getConfiguration().locale : Locale.forLanguageTag(code);
    }
}
