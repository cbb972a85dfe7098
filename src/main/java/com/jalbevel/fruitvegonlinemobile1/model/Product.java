package com.jalbevel.fruitvegonlinemobile1.model;

import com.j256.ormlite.field.DatabaseField;

public class Product extends BaseEntity {

    @DatabaseField(columnName = "idprd")
    private int idprd;

    @DatabaseField(columnName = "seqid")
    private int prdseq;

    @DatabaseField(columnName = "prdShortName")
    private String prdShortName;

    @DatabaseField(columnName = "prdLongName")
    private String prdLongName;

    @DatabaseField(columnName = "prdImage")
    private String prdImage;

    @DatabaseField(columnName = "prdPriceEdit")
    private String prdPriceEdit;

    @DatabaseField(columnName = "weightAuto")
    private String weightAuto;

    @DatabaseField(columnName = "base")
    private String base;

    @DatabaseField(columnName = "prdRetailPrice")
    private Double prdRetailPrice;

    @DatabaseField(columnName = "prdTaxRate")
    private Double prdTaxRate;

    @DatabaseField(columnName = "categoryType_id", foreign = true, foreignAutoRefresh = true)
    private Category categoryType;

    @DatabaseField(columnName = "baseUnitType_id", foreign = true, foreignAutoRefresh = true)
    private BaseUnit baseUnitType;

    public Product() {
    }

    public int getIdprd() {
        return idprd;
    }

    public void setIdprd(int idprd) {
        this.idprd = idprd;
    }

    public int getPrdseq() {
        return prdseq;
    }

    public void setPrdseq(int prdseq) {
        this.prdseq = prdseq;
    }

    public String getPrdShortName() {
        return prdShortName;
    }

    public void setPrdShortName(String prdShortName) {
        this.prdShortName = prdShortName;
    }

    public String getPrdLongName() {
        return prdLongName;
    }

    public void setPrdLongName(String prdLongName) {
        this.prdLongName = prdLongName;
    }

    public String getPrdImage() {
        return prdImage;
    }

    public void setPrdImage(String prdImage) {
        this.prdImage = prdImage;
    }

    public String getPrdPriceEdit() {
        return prdPriceEdit;
    }

    public void setPrdPriceEdit(String prdPriceEdit) {
        this.prdPriceEdit = prdPriceEdit;
    }

    public String getWeightAuto() {
        return weightAuto;
    }

    public void setWeightAuto(String weightAuto) {
        this.weightAuto = weightAuto;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public Double getPrdRetailPrice() {
        return prdRetailPrice;
    }

    public void setPrdRetailPrice(Double prdRetailPrice) {
        this.prdRetailPrice = prdRetailPrice;
    }

    public Double getPrdTaxRate() {
        return prdTaxRate;
    }

    public void setPrdTaxRate(Double prdTaxRate) {
        this.prdTaxRate = prdTaxRate;
    }

    public Category getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(Category categoryType) {
        this.categoryType = categoryType;
    }

    public BaseUnit getBaseUnitType() {
        return baseUnitType;
    }

    public void setBaseUnitType(BaseUnit baseUnitType) {
        this.baseUnitType = baseUnitType;
    }
}
