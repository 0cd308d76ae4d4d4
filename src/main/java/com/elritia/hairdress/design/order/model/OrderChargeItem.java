/*
 * Describes one chargeable line of an order with an id, a display name, a price held as text and
 * an int selection flag. It has only plain accessors and does no checks.
 */
package com.elritia.hairdress.design.order.model;

public class OrderChargeItem {
    String id;
    String name;
    /**
     * The price stays a String, so any sum or comparison must parse it first.
     */
    String price;
    int checked;//0未选 1选中

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }
}
