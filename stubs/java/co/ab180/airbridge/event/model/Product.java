// Stand-in for the Airbridge SDK (co.ab180.airbridge.event.model.Product): a product in an event.
package co.ab180.airbridge.event.model;

public class Product {
    private String id;
    private String name;
    private int quantity;
    private String currency;
    private int position;
    private double price;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    @Override
    public String toString() {
        return "{id=" + id + ", name=" + name + ", quantity=" + quantity + ", currency=" + currency
                + ", position=" + position + ", price=" + price + "}";
    }
}
