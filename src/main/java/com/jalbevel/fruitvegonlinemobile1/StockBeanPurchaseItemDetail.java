/*
 * Holds one purchased stock item as plain fields: its id, short and long names, category, base
 * unit, quantity, unit price and total price. Each field is read and written only through its
 * getter and setter.
 */
package com.jalbevel.fruitvegonlinemobile1;

public class StockBeanPurchaseItemDetail {

    private int sbItemId;
    private String sbItemshortName;
    private String sbItemLongName;
    private String categoryName;
    private String sbbaseunit;
    /**
     * Until set, the numbers are 0 and the strings null, because the empty constructor leaves
     * every field at its Java default.
     */
    private double sbItemQty;
    private double sbItemPrice;
    /**
     * Stored exactly as passed to its setter; nothing here derives it from sbItemQty and
     * sbItemPrice. For example, 2.5 units at 4.0 hold a total of 10.0 only if a caller sets 10.0.
     */
    private double sbItemTotalPrice;

    public StockBeanPurchaseItemDetail() {
    }

    public int getSbItemId() {
        return sbItemId;
    }

    public void setSbItemId(int sbItemId) {
        this.sbItemId = sbItemId;
    }

    public String getSbItemshortName() {
        return sbItemshortName;
    }

    public void setSbItemshortName(String sbItemshortName) {
        this.sbItemshortName = sbItemshortName;
    }

    public String getSbItemLongName() {
        return sbItemLongName;
    }

    public void setSbItemLongName(String sbItemLongName) {
        this.sbItemLongName = sbItemLongName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getSbbaseunit() {
        return sbbaseunit;
    }

    public void setSbbaseunit(String sbbaseunit) {
        this.sbbaseunit = sbbaseunit;
    }

    public double getSbItemQty() {
        return sbItemQty;
    }

    public void setSbItemQty(double sbItemQty) {
        this.sbItemQty = sbItemQty;
    }

    public double getSbItemPrice() {
        return sbItemPrice;
    }

    public void setSbItemPrice(double sbItemPrice) {
        this.sbItemPrice = sbItemPrice;
    }

    public double getSbItemTotalPrice() {
        return sbItemTotalPrice;
    }

    public void setSbItemTotalPrice(double sbItemTotalPrice) {
        this.sbItemTotalPrice = sbItemTotalPrice;
    }
}
