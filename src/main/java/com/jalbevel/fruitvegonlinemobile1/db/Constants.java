package com.jalbevel.fruitvegonlinemobile1.db;

public class Constants {

    public static final String[] currency = {
            "Rs.", "$", "USD", "EUR", "GBP", "AED", "SAR", "RM", "Tk", "Rp"
    };

    public static final String[] COUNTRIES = {
            "India", "Australia", "Bangladesh", "Canada", "Indonesia", "Malaysia", "Nepal",
            "New Zealand", "Pakistan", "Saudi Arabia", "Singapore", "Sri Lanka",
            "United Arab Emirates", "United Kingdom", "United States"
    };

    private Constants() {
    }
}
