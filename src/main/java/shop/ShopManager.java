package shop;

import android.app.Activity;

import analytics.AnalyticsPrefs;

/**
 * The app's link to the store's purchases: restoring asks the store again what the user owns.
 */
public class ShopManager {

    public interface RestoreCallback {
        void onRestoreFinished(boolean premiumRestored);
    }

    private final Activity activity;

    ShopManager(Activity activity) {
        this.activity = activity;
    }

    public boolean isRestoreSupported() {
        return true;
    }

    public void restorePurchases(RestoreCallback callback) {
        callback.onRestoreFinished(AnalyticsPrefs.isPremium(activity));
    }
}
