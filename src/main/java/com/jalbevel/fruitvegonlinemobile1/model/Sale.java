/*
 * Maps one paid bill to a database row through ORMLite annotations: customer details, invoice file
 * name, payment time and four money totals, each in a column named after its field. The bill's
 * items are not columns here; ORMLite fills saleProductCollection from the SaleProduct rows whose
 * sale_id points at this sale. No total is computed or checked, so callers must keep subTotal,
 * taxTotal, discountTotal and grandTotal consistent.
 */
package com.jalbevel.fruitvegonlinemobile1.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.Date;

public class Sale extends BaseEntity {

    @DatabaseField(columnName = "billid")
    private int billid;

    @DatabaseField(columnName = "custName")
    private String custName;

    @DatabaseField(columnName = "custMobile")
    private String custMobile;

    /**
     * The history test reads the bill's saved text from FruitVegPOS/Print under external storage,
     * using this value as the file name.
     */
    @DatabaseField(columnName = "invoiceName")
    private String invoiceName;

    /**
     * Date-range reports filter on this value, and the history test rewrites it after payment to
     * move a bill to another day.
     */
    @DatabaseField(columnName = "paymentDate")
    private Date paymentDate;

    @DatabaseField(columnName = "subTotal")
    private double subTotal;

    @DatabaseField(columnName = "taxTotal")
    private double taxTotal;

    @DatabaseField(columnName = "discountTotal")
    private double discountTotal;

    @DatabaseField(columnName = "grandTotal")
    private double grandTotal;

    /**
     * eager = true makes ORMLite load all item rows of a sale whenever the sale itself is read, so
     * reading many sales also reads all their items.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<SaleProduct> saleProductCollection;

    public Sale() {
    }

    public int getBillid() {
        return billid;
    }

    public void setBillid(int billid) {
        this.billid = billid;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getCustMobile() {
        return custMobile;
    }

    public void setCustMobile(String custMobile) {
        this.custMobile = custMobile;
    }

    public String getInvoiceName() {
        return invoiceName;
    }

    public void setInvoiceName(String invoiceName) {
        this.invoiceName = invoiceName;
    }

    public Date getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public double getTaxTotal() {
        return taxTotal;
    }

    public void setTaxTotal(double taxTotal) {
        this.taxTotal = taxTotal;
    }

    public double getDiscountTotal() {
        return discountTotal;
    }

    public void setDiscountTotal(double discountTotal) {
        this.discountTotal = discountTotal;
    }

    public double getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(double grandTotal) {
        this.grandTotal = grandTotal;
    }

    /**
     * There is no setter because ORMLite fills the collection when the sale is read; a Sale
     * created with new holds null here.
     */
    public ForeignCollection<SaleProduct> getSaleProductCollection() {
        return saleProductCollection;
    }
}
