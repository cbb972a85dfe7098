package com.jalbevel.fruitvegonlinemobile1.model;

import com.j256.ormlite.field.DatabaseField;

public class Customer extends BaseEntity {

    @DatabaseField(columnName = "custNamenew")
    private String custNamenew;

    @DatabaseField(columnName = "custMobilenew")
    private String custMobilenew;

    @DatabaseField(columnName = "areaNew")
    private String areaNew;

    @DatabaseField(columnName = "pincodeNew")
    private String pincodeNew;

    @DatabaseField(columnName = "cUSTOMERDiscountnew")
    private String cUSTOMERDiscountnew;

    @DatabaseField(columnName = "cUSTOMERIdnew")
    private String cUSTOMERIdnew;

    @DatabaseField(columnName = "custupldNew")
    private String custupldNew;

    public Customer() {
    }

    public String getCustNamenew() {
        return custNamenew;
    }

    public void setCustNamenew(String custNamenew) {
        this.custNamenew = custNamenew;
    }

    public String getCustMobilenew() {
        return custMobilenew;
    }

    public void setCustMobilenew(String custMobilenew) {
        this.custMobilenew = custMobilenew;
    }

    public String getAreaNew() {
        return areaNew;
    }

    public void setAreaNew(String areaNew) {
        this.areaNew = areaNew;
    }

    public String getPincodeNew() {
        return pincodeNew;
    }

    public void setPincodeNew(String pincodeNew) {
        this.pincodeNew = pincodeNew;
    }

    public String getCUSTOMERDiscountnew() {
        return cUSTOMERDiscountnew;
    }

    public void setCUSTOMERDiscountnew(String cUSTOMERDiscountnew) {
        this.cUSTOMERDiscountnew = cUSTOMERDiscountnew;
    }

    public String getCUSTOMERIdnew() {
        return cUSTOMERIdnew;
    }

    public void setCUSTOMERIdnew(String cUSTOMERIdnew) {
        this.cUSTOMERIdnew = cUSTOMERIdnew;
    }

    public String getCustupldNew() {
        return custupldNew;
    }

    public void setCustupldNew(String custupldNew) {
        this.custupldNew = custupldNew;
    }
}
