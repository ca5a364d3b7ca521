/*
 * Stand-in for the app store's in-app billing client (not served here): a product and its price
 * as the store shows it (empty while the store gives none).
 */
package iap;

public class BillingProduct {
    public final String id;
    public String price = "";

    public BillingProduct(String id) {
        this.id = id;
    }
}
