/*
 * Stores a vendor's name, mobile and address as three text columns of an ORMLite table, with plain
 * getters and setters and no checks on the values.
 */
package com.jalbevel.fruitvegonlinemobile1.model;

import com.j256.ormlite.field.DatabaseField;

public class Vendor extends BaseEntity {

    @DatabaseField(columnName = "vendNamenew")
    private String vendNamenew;

    @DatabaseField(columnName = "vendMobilenew")
    private String vendMobilenew;

    @DatabaseField(columnName = "vendaddressnew")
    private String vendaddressnew;

    /**
     * ORMLite uses this no-argument constructor to build each row it reads.
     */
    public Vendor() {
    }

    public String getVendNamenew() {
        return vendNamenew;
    }

    public void setVendNamenew(String vendNamenew) {
        this.vendNamenew = vendNamenew;
    }

    public String getVendMobilenew() {
        return vendMobilenew;
    }

    public void setVendMobilenew(String vendMobilenew) {
        this.vendMobilenew = vendMobilenew;
    }

    public String getVendaddressnew() {
        return vendaddressnew;
    }

    public void setVendaddressnew(String vendaddressnew) {
        this.vendaddressnew = vendaddressnew;
    }
}
