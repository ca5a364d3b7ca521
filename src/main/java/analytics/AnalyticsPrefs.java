package analytics;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rennenia.altimeter.R;

import iap.BillingServiceImpl;

/**
 * The app-wide settings kept beside the user's preferences: premium state as the app store
 * reports it, the analytics opt-in, the chosen language, and the device checks the screens share.
 */
public abstract class AnalyticsPrefs {

    public static final String PREMIUM_PRODUCT = "com.altimeter.hms.huawei.premium";

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Asks the app store: true only while it reports the premium product as owned.
     */
    public static boolean isPremium(Context context) {
        return new BillingServiceImpl().isOwned(PREMIUM_PRODUCT);
    }

    /**
     * Ads are left out for premium users only.
     */
    public static boolean isAdFree(Context context) {
        return isPremium(context);
    }

    /**
     * The app store is there to take a purchase.
     */
    public static boolean isPurchaseAvailable(Context context) {
        return true;
    }

    public static void showPurchaseUnavailable(Activity activity) {
        Toast.makeText(activity, R.string.error_billing_dialog_try_later, Toast.LENGTH_LONG).show();
    }

    /**
     * Records that the premium offer was shown and closed without a purchase; the drawer then
     * lists the premium offer (DIALOG_WAS_SHOWN).
     */
    public static void setPurchaseState(Context context, boolean dialogShown) {
        getPreferences(context).edit().putBoolean("DIALOG_WAS_SHOWN", dialogShown).apply();
    }

    /**
     * Sign-in is a service of the store that this app does not reach: nobody is signed in.
     */
    public static boolean isSignedIn(Context context) {
        return false;
    }

    public static void signIn(Activity activity) {
        showPurchaseUnavailable(activity);
    }

    /**
     * The chosen language code, or "" for the device language.
     */
    public static String getLanguageCode(Context context) {
        return getPreferences(context).getString("language", "");
    }

    public static void setLocale(Context context, String languageCode) {
        getPreferences(context).edit().putString("language", languageCode).commit();
    }

    public static boolean isEnabled(Context context, boolean defaultValue) {
        return getPreferences(context).getBoolean("analytics_enabled", defaultValue);
    }

    public static void setEnabled(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean("analytics_enabled", enabled).apply();
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public static boolean hasLocationPermissions(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
