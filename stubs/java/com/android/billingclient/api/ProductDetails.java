// Stand-in for Google Play Billing (com.android.billingclient.api.ProductDetails): a product the
// store knows.
package com.android.billingclient.api;

/**
 * Unlike Play Billing, has no getProductType; only toString shows the type.
 */
public class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId=" + productId + ", productType=" + productType + "}";
    }
}
