package com.jalbevel.fruitvegonlinemobile1;

import java.util.Locale;

/**
 * printf-style formatter for the bill lines. "%-W.Ps" pads each argument to W columns (left
 * justified with "-") and cuts it to P characters, as PrintUtil's column patterns expect.
 */
public class PrintfFormat {

    private final String fmt;

    public PrintfFormat(String fmt) {
        this.fmt = fmt;
    }

    public String sprintf(Object[] args) {
        return String.format(Locale.US, fmt, args);
    }

    public String sprintf(String arg) {
        return sprintf(new Object[] { arg });
    }
}
