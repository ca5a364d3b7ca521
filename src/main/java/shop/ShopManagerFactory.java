/*
 * Creates the ShopManager for an activity.
 */
package shop;

import android.app.Activity;

public abstract class ShopManagerFactory {
    public static ShopManager create(Activity activity) {
        return new ShopManager(activity);
    }
}
