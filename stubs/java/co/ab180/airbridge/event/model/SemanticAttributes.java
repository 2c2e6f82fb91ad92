// Stand-in for the Airbridge SDK (co.ab180.airbridge.event.model.SemanticAttributes): the
// standard attributes of an event.
package co.ab180.airbridge.event.model;

import java.util.List;

public class SemanticAttributes {
    private String productListId;
    private List<Product> products;
    private double totalValue;
    private String currency;
    private int totalQuantity;

    public void setProductListId(String productListId) {
        this.productListId = productListId;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public void setTotalValue(double totalValue) {
        this.totalValue = totalValue;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setTotalQuantity(int totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    @Override
    public String toString() {
        return "{productListId=" + productListId + ", products=" + products + ", totalValue=" + totalValue
                + ", currency=" + currency + ", totalQuantity=" + totalQuantity + "}";
    }
}
