package com.evsavio.multiapp.main.data.model;

/**
 * One offer on the pay screen; checked marks the offer the user will pay for.
 */
public class OrderItem {
    public String title;
    public String description;
    public double price;
    /**
     * buildOrderParamMap charges payable, not price. payable is sent with two decimals.
     */
    public double payable;
    public boolean checked;
    public boolean recommended;

    public OrderItem(String title, String description, double price, double payable,
                     boolean checked, boolean recommended) {
        this.title = title;
        this.description = description;
        this.price = price;
        this.payable = payable;
        this.checked = checked;
        this.recommended = recommended;
    }
}
