package com.jalbevel.fruitvegonlinemobile1.model;

import com.j256.ormlite.field.DatabaseField;

public class OpenStock extends BaseEntity {

    @DatabaseField(columnName = "osprid")
    private int osprid;

    @DatabaseField(columnName = "osprname")
    private String osprname;

    @DatabaseField(columnName = "osclosebal")
    private double osclosebal;

    @DatabaseField(columnName = "osproduct_id", foreign = true, foreignAutoRefresh = true)
    private Product osproductForeign;

    public OpenStock() {
    }

    public int getOsprid() {
        return osprid;
    }

    public void setOsprid(int osprid) {
        this.osprid = osprid;
    }

    public String getOsprname() {
        return osprname;
    }

    public void setOsprname(String osprname) {
        this.osprname = osprname;
    }

    public double getOsclosebal() {
        return osclosebal;
    }

    public void setOsclosebal(double osclosebal) {
        this.osclosebal = osclosebal;
    }

    public Product getOsproductForeign() {
        return osproductForeign;
    }

    public void setOsproductForeign(Product osproductForeign) {
        this.osproductForeign = osproductForeign;
    }
}
