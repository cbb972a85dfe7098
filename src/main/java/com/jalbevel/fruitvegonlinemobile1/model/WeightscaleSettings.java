/*
 * Holds weight-scale settings as one ORMLite row: two text columns, weightip and weightport, plus
 * three integer reading options. Nothing in the class validates or interprets the values.
 */
package com.jalbevel.fruitvegonlinemobile1.model;

import com.j256.ormlite.field.DatabaseField;

public class WeightscaleSettings extends BaseEntity {

    @DatabaseField(columnName = "weightip")
    private String weightip;

    /**
     * The port is kept as a String, so a caller that needs a number must parse it and handle text
     * that is not a number.
     */
    @DatabaseField(columnName = "weightport")
    private String weightport;

    /**
     * A new object holds 0 in all three int options until they are set.
     */
    @DatabaseField(columnName = "readingcount")
    private int readingcount;

    @DatabaseField(columnName = "readingdigit")
    private int readingdigit;

    @DatabaseField(columnName = "readingformat")
    private int readingformat;

    public WeightscaleSettings() {
    }

    public String getWeightip() {
        return weightip;
    }

    public void setWeightip(String weightip) {
        this.weightip = weightip;
    }

    public String getWeightport() {
        return weightport;
    }

    public void setWeightport(String weightport) {
        this.weightport = weightport;
    }

    public int getReadingcount() {
        return readingcount;
    }

    public void setReadingcount(int readingcount) {
        this.readingcount = readingcount;
    }

    public int getReadingdigit() {
        return readingdigit;
    }

    public void setReadingdigit(int readingdigit) {
        this.readingdigit = readingdigit;
    }

    public int getReadingformat() {
        return readingformat;
    }

    public void setReadingformat(int readingformat) {
        this.readingformat = readingformat;
    }
}
