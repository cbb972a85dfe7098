package com.jalbevel.fruitvegonlinemobile1.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class Ladger extends BaseEntity {

    @DatabaseField(columnName = "ladgerDate")
    private Date ladgerDate;

    @DatabaseField(columnName = "ladgertype")
    private String ladgertype;

    @DatabaseField(columnName = "ladgerprid")
    private int ladgerprid;

    @DatabaseField(columnName = "ladgerprname")
    private String ladgerprname;

    @DatabaseField(columnName = "docautono")
    private String docautono;

    @DatabaseField(columnName = "docno")
    private String docno;

    @DatabaseField(columnName = "qtyplus")
    private double qtyplus;

    @DatabaseField(columnName = "qtyminus")
    private double qtyminus;

    @DatabaseField(columnName = "ldopenbal")
    private double ldopenbal;

    @DatabaseField(columnName = "ldclosebal")
    private double ldclosebal;

    @DatabaseField(columnName = "lbaseunit_id", foreign = true, foreignAutoRefresh = true)
    private BaseUnit lbaseunitForeign;

    public Ladger() {
    }

    public Date getLadgerDate() {
        return ladgerDate;
    }

    public void setLadgerDate(Date ladgerDate) {
        this.ladgerDate = ladgerDate;
    }

    public String getLadgertype() {
        return ladgertype;
    }

    public void setLadgertype(String ladgertype) {
        this.ladgertype = ladgertype;
    }

    public int getLadgerprid() {
        return ladgerprid;
    }

    public void setLadgerprid(int ladgerprid) {
        this.ladgerprid = ladgerprid;
    }

    public String getLadgerprname() {
        return ladgerprname;
    }

    public void setLadgerprname(String ladgerprname) {
        this.ladgerprname = ladgerprname;
    }

    public void setDocautono(String docautono) {
        this.docautono = docautono;
    }

    public String getDocno() {
        return docno;
    }

    public void setDocno(String docno) {
        this.docno = docno;
    }

    public double getQtyplus() {
        return qtyplus;
    }

    public void setQtyplus(double qtyplus) {
        this.qtyplus = qtyplus;
    }

    public double getQtyminus() {
        return qtyminus;
    }

    public void setQtyminus(double qtyminus) {
        this.qtyminus = qtyminus;
    }

    public double getLdopenbal() {
        return ldopenbal;
    }

    public void setLdopenbal(double ldopenbal) {
        this.ldopenbal = ldopenbal;
    }

    public double getLdclosebal() {
        return ldclosebal;
    }

    public void setLdclosebal(double ldclosebal) {
        this.ldclosebal = ldclosebal;
    }

    public BaseUnit getLbaseunitForeign() {
        return lbaseunitForeign;
    }

    public void setLbaseunitForeign(BaseUnit lbaseunitForeign) {
        this.lbaseunitForeign = lbaseunitForeign;
    }
}
