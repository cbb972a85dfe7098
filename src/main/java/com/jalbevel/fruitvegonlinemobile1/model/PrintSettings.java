package com.jalbevel.fruitvegonlinemobile1.model;

import com.j256.ormlite.field.DatabaseField;

public class PrintSettings extends BaseEntity {

    @DatabaseField(columnName = "printerIpAdress")
    private String printerIpAdress;

    @DatabaseField(columnName = "printMethod")
    private String printMethod;

    public PrintSettings() {
    }

    public String getPrinterIpAdress() {
        return printerIpAdress;
    }

    public void setPrinterIpAdress(String printerIpAdress) {
        this.printerIpAdress = printerIpAdress;
    }

    public String getPrintMethod() {
        return printMethod;
    }

    public void setPrintMethod(String printMethod) {
        this.printMethod = printMethod;
    }
}
