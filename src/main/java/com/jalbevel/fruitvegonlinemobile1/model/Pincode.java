package com.jalbevel.fruitvegonlinemobile1.model;

public class Pincode extends BaseEntity {

    public Pincode() {
    }
}
