package com.jalbevel.fruitvegonlinemobile1;

// SHELL: to be written
public class CustomHttpClient {
    public static String executeHttpGet(String url) throws Exception { return ""; }
}
