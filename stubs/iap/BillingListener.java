/*
 * Stand-in for the app store's in-app billing client (not served here): product callbacks.
 */
package iap;

public interface BillingListener {
    void onProductLoaded(BillingProduct product);
}
