/*
 * Decides whether the app should prompt about battery restrictions and opens the matching system
 * screens: battery optimization settings, battery saver settings and two vendor system-manager
 * activities. needsBatteryOptimizationFix is the core test; the prompt and reminder checks add
 * separate dismissal flags read through AnalyticsPrefs. Each launcher first resolves its intent
 * through PackageManager, so a missing screen gives false or a no-op instead of a failed launch.
 */
package app.gpx.io;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import analytics.AnalyticsPrefs;
import dialogs.PowerSaverDialogBuilder;

public abstract class BatteryUtils {
    public static final Intent huaweiProtectIntent = new Intent().setComponent(
            new ComponentName("com.huawei.systemmanager", 
            "com.huawei.systemmanager.optimize.process.ProtectActivity"));

    /**
     * The activity class depends on the API level: 28 and above use one startup-manager screen,
     * older releases another.
     */
    public static final Intent huaweiStartupIntent = new Intent().setComponent(
            new ComponentName("com.huawei.systemmanager",
            Build.VERSION.SDK_INT >= 28
                    ? "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity" 
                    : "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"));

    /**
     * canOpenVendorStartupSettings checks these in order and stops at the first intent an
     * installed activity can handle.
     */
    private static final Intent[] startupIntents = {
        huaweiStartupIntent,
        huaweiProtectIntent
    };

    public static int requestCode = 6578;

    public static boolean isPowerSaveMode(Context context) {
        // "power" is the POWER_SERVICE name; a null service counts as not in power-save mode.
        PowerManager powerManager = (PowerManager) context.getSystemService("power");
        return powerManager != null && powerManager.isPowerSaveMode();
    }

    public static boolean canOpenPowerSaverSettings(Context context) {
        return context.getPackageManager().resolveActivity(
                new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS), PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    public static boolean openPowerSaverSettings(Context context) {
        if (canOpenPowerSaverSettings(context)) {
            context.startActivity(new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS));
            return true;
        }
        return false;
    }

    public static boolean canOpenVendorStartupSettings(Context context) {
        for (Intent intent : startupIntents) {
            if (canResolveIntent(context, intent)) {
                return true;
            }
        }
        return false;
    }

    public static boolean canOpenBatterySettings(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            return canResolveIntent(context, new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        }
        return false;
    }
    
    public static boolean requestIgnoreBatteryOptimization(Activity activity) {
        // Opens the list of apps exempt from optimization rather than a per-app request, and
        // returns true only if the screen was launched.
        if (Build.VERSION.SDK_INT >= 23) {
            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                activity.startActivity(intent);
                return true;
            }
        }
        return false;
    }



    public static boolean shouldShowBatteryPrompt(Context context) {
        // Prompt and reminder share needsBatteryOptimizationFix but read different dismissal keys,
        // so hiding one does not hide the other.
        return needsBatteryOptimizationFix(context)
                && !AnalyticsPrefs.getPreferences(context).getBoolean(PowerSaverDialogBuilder.DONT_SHOW_AGAIN_KEY, false);
    }

    public static boolean shouldShowBatteryReminder(Context context) {
        return needsBatteryOptimizationFix(context)
                && !AnalyticsPrefs.getPreferences(context).getBoolean(PowerSaverDialogBuilder.HIDE_WARNING_KEY, false);
    }

    public static boolean needsBatteryOptimizationFix(Context context) {
        // && binds tighter than ||, so on API 23+ a resolvable vendor startup screen alone is
        // enough, even when optimizations are already ignored. Below 23 the result is always
        // false.
        return Build.VERSION.SDK_INT >= 23
                && (canOpenBatterySettings(context) && !isIgnoringBatteryOptimizations(context)
                || canOpenVendorStartupSettings(context));
    }

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService("power");
        String packageName = context.getPackageName();
        // The SDK check precedes the call because isIgnoringBatteryOptimizations exists only from
        // API 23.
        return powerManager != null && Build.VERSION.SDK_INT >= 23
                && powerManager.isIgnoringBatteryOptimizations(packageName);
    }

    public static void startIfResolvable(Context context, Intent intent) {
        // startActivity would throw ActivityNotFoundException for an unhandled intent; this check
        // turns that case into a no-op.
        if (canResolveIntent(context, intent)) {
            context.startActivity(intent);
        }
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }
}
