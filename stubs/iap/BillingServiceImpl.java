/*
 * Stand-in for the app store's in-app billing client (not served here). It answers unpaid: the
 * products load, no product is owned, and a purchase that is launched never completes.
 */
package iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import billing.ProductDetails;

import java.util.HashSet;
import java.util.Set;

public class BillingServiceImpl implements BillingService {

    /** The ids of the products the store reports as owned: none. */
    static final Set<String> ownedProducts = new HashSet<>();

    @Override
    public void init(Activity activity) {
    }

    @Override
    public void connect(Activity activity) {
    }

    @Override
    public void loadProduct(final BillingProduct product, final BillingListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onProductLoaded(product));
    }

    public ProductDetails queryProductDetails(String productId) {
        return new ProductDetails("");
    }

    public boolean isOwned(String productId) {
        return ownedProducts.contains(productId);
    }

    @Override
    public void launchPurchase() {
    }

    @Override
    public void launchDiscountedPurchase() {
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
