/*
 * Holds one line item of a sale as an ORMLite row: item name, quantity and prices, linked to its
 * Sale through sale_id and to a Category through cat_id. Values are stored as given, and no total
 * is derived from quantity and price here.
 */
package com.jalbevel.fruitvegonlinemobile1.model;

import com.j256.ormlite.field.DatabaseField;

public class SaleProduct extends BaseEntity {

    /**
     * Without foreignAutoRefresh, a SaleProduct read back gets a Sale holding only its id. Set
     * this before insert, or the row has a null sale_id and its sale's item collection will not
     * include it.
     */
    @DatabaseField(columnName = "sale_id", foreign = true)
    private Sale saleForeign;

    /**
     * foreignAutoRefresh makes ORMLite load the full Category each time this row is read, at the
     * cost of an extra query per item row.
     */
    @DatabaseField(columnName = "cat_id", foreign = true, foreignAutoRefresh = true)
    private Category catForeign;

    @DatabaseField(columnName = "itemName")
    private String itemName;

    @DatabaseField(columnName = "itemQty")
    private double itemQty;

    @DatabaseField(columnName = "itemPrice")
    private double itemPrice;

    @DatabaseField(columnName = "itemmainprice")
    private double itemmainprice;

    @DatabaseField(columnName = "itemTtlPrice")
    private double itemTtlPrice;

    @DatabaseField(columnName = "itemTaxTtl")
    private double itemTaxTtl;

    public SaleProduct() {
    }

    public void setSaleForeign(Sale saleForeign) {
        this.saleForeign = saleForeign;
    }

    public Category getCatForeign() {
        return catForeign;
    }

    public void setCatForeign(Category catForeign) {
        this.catForeign = catForeign;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public double getItemQty() {
        return itemQty;
    }

    public void setItemQty(double itemQty) {
        this.itemQty = itemQty;
    }

    public double getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(double itemPrice) {
        this.itemPrice = itemPrice;
    }

    public double getItemmainprice() {
        return itemmainprice;
    }

    public void setItemmainprice(double itemmainprice) {
        this.itemmainprice = itemmainprice;
    }

    public double getItemTtlPrice() {
        return itemTtlPrice;
    }

    public void setItemTtlPrice(double itemTtlPrice) {
        this.itemTtlPrice = itemTtlPrice;
    }

    public double getItemTaxTtl() {
        return itemTaxTtl;
    }

    public void setItemTaxTtl(double itemTaxTtl) {
        this.itemTaxTtl = itemTaxTtl;
    }
}
