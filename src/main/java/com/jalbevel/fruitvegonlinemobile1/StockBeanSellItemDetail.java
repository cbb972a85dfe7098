/*
 * Plain mutable holder for one item line: an int id, five string fields and six double figures,
 * each with a getter and setter that store the value as given, with no checks.
 */
package com.jalbevel.fruitvegonlinemobile1;

public class StockBeanSellItemDetail {

    private int sbItemprid;
    private String sbItemshortName;
    private String sbItemLongName;
    private String itemcode;
    /**
     * Strings stay null until set, so a reader of any name field must allow for null.
     */
    private String categoryName;
    private String baseunitName;
    private double sbItemQty;
    private double sbItemPrice;
    private double pricemain;
    /**
     * Stored, not derived: setting quantity or price leaves this unchanged, so a caller changing
     * either must set the total too, e.g. 2 × 3.50 needs setSbItemTotalPrice(7.0).
     */
    private double sbItemTotalPrice;
    private double sbItemTax;
    /**
     * Likewise kept apart from sbItemTax and the quantity; nothing here recomputes it.
     */
    private double sbItemTaxTotal;

    /**
     * Leaves every number at 0 and every string null.
     */
    public StockBeanSellItemDetail() {
    }

    public int getSbItemprid() {
        return sbItemprid;
    }

    public void setSbItemprid(int sbItemprid) {
        this.sbItemprid = sbItemprid;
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

    public String getItemcode() {
        return itemcode;
    }

    public void setItemcode(String itemcode) {
        this.itemcode = itemcode;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getBaseunitName() {
        return baseunitName;
    }

    public void setBaseunitName(String baseunitName) {
        this.baseunitName = baseunitName;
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

    public double getPricemain() {
        return pricemain;
    }

    public void setPricemain(double pricemain) {
        this.pricemain = pricemain;
    }

    public double getSbItemTotalPrice() {
        return sbItemTotalPrice;
    }

    public void setSbItemTotalPrice(double sbItemTotalPrice) {
        this.sbItemTotalPrice = sbItemTotalPrice;
    }

    public double getSbItemTax() {
        return sbItemTax;
    }

    public void setSbItemTax(double sbItemTax) {
        this.sbItemTax = sbItemTax;
    }

    public double getSbItemTaxTotal() {
        return sbItemTaxTotal;
    }

    public void setSbItemTaxTotal(double sbItemTaxTotal) {
        this.sbItemTaxTotal = sbItemTaxTotal;
    }
}
