package com.jalbevel.fruitvegonlinemobile1.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.Date;

public class Purchase extends BaseEntity {

    @DatabaseField(columnName = "billidp")
    private int billidp;

    @DatabaseField(columnName = "grandTotalp")
    private double grandTotalp;

    @DatabaseField(columnName = "paymentDatep")
    private Date paymentDatep;

    @DatabaseField(columnName = "vendor_id", foreign = true, foreignAutoRefresh = true)
    private Vendor vendorForeignp;

    @ForeignCollectionField(eager = true)
    private ForeignCollection<PurchaseProduct> purchaseProductCollection;

    public Purchase() {
    }

    public int getBillidp() {
        return billidp;
    }

    public void setBillidp(int billidp) {
        this.billidp = billidp;
    }

    public double getGrandTotalp() {
        return grandTotalp;
    }

    public void setGrandTotalp(double grandTotalp) {
        this.grandTotalp = grandTotalp;
    }

    public Date getPaymentDatep() {
        return paymentDatep;
    }

    public void setPaymentDatep(Date paymentDatep) {
        this.paymentDatep = paymentDatep;
    }

    public Vendor getVendorForeignp() {
        return vendorForeignp;
    }

    public void setVendorForeignp(Vendor vendorForeignp) {
        this.vendorForeignp = vendorForeignp;
    }

    public ForeignCollection<PurchaseProduct> getPurchaseProductCollection() {
        return purchaseProductCollection;
    }
}
