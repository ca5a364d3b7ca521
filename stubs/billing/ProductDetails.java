/*
 * Stand-in for the app store's billing library (not served here): a product's details.
 */
package billing;

public class ProductDetails {
    private final String price;

    public ProductDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
