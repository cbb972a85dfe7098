package com.jalbevel.fruitvegonlinemobile1.model;

public class Area extends BaseEntity {

    public Area() {
    }
}
