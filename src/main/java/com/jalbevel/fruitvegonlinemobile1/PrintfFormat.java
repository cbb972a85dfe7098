package com.jalbevel.fruitvegonlinemobile1;

// SHELL: to be written
public class PrintfFormat {
    public PrintfFormat(String fmt) {}
    public String sprintf(Object[] args) { return ""; }
    public String sprintf(String arg) { return ""; }
}
