package com.jalbevel.fruitvegonlinemobile1.model;

import com.j256.ormlite.field.DatabaseField;

public class PurchaseProduct extends BaseEntity {

    @DatabaseField(columnName = "purchase_id", foreign = true)
    private Purchase purchaseForeign;

    @DatabaseField(columnName = "pvendor_id", foreign = true)
    private Vendor pvendorForeign;

    @DatabaseField(columnName = "pcat_id", foreign = true, foreignAutoRefresh = true)
    private Category pcatForeign;

    @DatabaseField(columnName = "ppitmidd")
    private int ppitmidd;

    @DatabaseField(columnName = "pitemName")
    private String pitemName;

    @DatabaseField(columnName = "pitemLongName")
    private String pitemLongName;

    @DatabaseField(columnName = "pitmbaseunt")
    private String pitmbaseunt;

    @DatabaseField(columnName = "pitemQty")
    private double pitemQty;

    @DatabaseField(columnName = "pitemPrice")
    private double pitemPrice;

    @DatabaseField(columnName = "pitemTtlPrice")
    private double pitemTtlPrice;

    public PurchaseProduct() {
    }

    public void setPurchaseForeign(Purchase purchaseForeign) {
        this.purchaseForeign = purchaseForeign;
    }

    public void setPvendorForeign(Vendor pvendorForeign) {
        this.pvendorForeign = pvendorForeign;
    }

    public Category getPcatForeign() {
        return pcatForeign;
    }

    public void setPcatForeign(Category pcatForeign) {
        this.pcatForeign = pcatForeign;
    }

    public int getPpitmidd() {
        return ppitmidd;
    }

    public void setPpitmidd(int ppitmidd) {
        this.ppitmidd = ppitmidd;
    }

    public String getPitemName() {
        return pitemName;
    }

    public void setPitemName(String pitemName) {
        this.pitemName = pitemName;
    }

    public void setPitemLongName(String pitemLongName) {
        this.pitemLongName = pitemLongName;
    }

    public String getPitmbaseunt() {
        return pitmbaseunt;
    }

    public void setPitmbaseunt(String pitmbaseunt) {
        this.pitmbaseunt = pitmbaseunt;
    }

    public double getPitemQty() {
        return pitemQty;
    }

    public void setPitemQty(double pitemQty) {
        this.pitemQty = pitemQty;
    }

    public double getPitemPrice() {
        return pitemPrice;
    }

    public void setPitemPrice(double pitemPrice) {
        this.pitemPrice = pitemPrice;
    }

    public double getPitemTtlPrice() {
        return pitemTtlPrice;
    }

    public void setPitemTtlPrice(double pitemTtlPrice) {
        this.pitemTtlPrice = pitemTtlPrice;
    }
}
