package com.jalbevel.fruitvegonlinemobile1.model;

import com.j256.ormlite.field.DatabaseField;

public class BaseEntity {

    @DatabaseField(generatedId = true, columnName = "id")
    private long id;

    public BaseEntity() {
    }

    public BaseEntity(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
