package com.jalbevel.fruitvegonlinemobile1.model;

import com.j256.ormlite.field.DatabaseField;

public class Pincode extends BaseEntity {

    @DatabaseField(columnName = "pincodeName")
    private String pincodeName;

    public Pincode() {
    }

    public String getPincodeName() {
        return pincodeName;
    }

    public void setPincodeName(String pincodeName) {
        this.pincodeName = pincodeName;
    }
}
