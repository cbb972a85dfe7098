package com.jalbevel.fruitvegonlinemobile1.model;

import com.j256.ormlite.field.DatabaseField;

public class BaseUnit extends BaseEntity {

    @DatabaseField(columnName = "baseUnitName")
    private String baseUnitName;

    public BaseUnit() {
    }

    public String getBaseUnitName() {
        return baseUnitName;
    }

    public void setBaseUnitName(String baseUnitName) {
        this.baseUnitName = baseUnitName;
    }
}
