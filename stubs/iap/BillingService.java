/*
 * Stand-in for the app store's in-app billing client (not served here): the calls the shop makes.
 */
package iap;

import android.app.Activity;
import android.content.Intent;

public interface BillingService {
    void init(Activity activity);

    void connect(Activity activity);

    void loadProduct(BillingProduct product, BillingListener listener);

    void launchPurchase();

    void launchDiscountedPurchase();

    void handleActivityResult(int requestCode, int resultCode, Intent data);
}
