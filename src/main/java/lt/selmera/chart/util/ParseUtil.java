package lt.selmera.chart.util;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.StringTokenizer;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.style.enums.PaintMode;

/**
 * Utility class for parsing data
 */
public final class ParseUtil {

    private ParseUtil() {
    }

    /**
     * Returns given color as string
     *
     * @param color color
     * @return color as string
     */
    public static String getColor(Color color) {
        // Null gives the name "white" rather than a hex string.
        if (color == null) {
            return "white";
        }
        // Each channel is padded to two hex digits, so a channel of 10 gives "0a" and a channel of
        // 255 gives "ff".
        String r = Integer.toHexString(color.getRed());
        String g = Integer.toHexString(color.getGreen());
        String b = Integer.toHexString(color.getBlue());
        if (r.length() == 1) {
            r = "0" + r;
        }
        if (g.length() == 1) {
            g = "0" + g;
        }
        if (b.length() == 1) {
            b = "0" + b;
        }
        return "#" + r + g + b;
    }

    /**
     * Returns color specified by given string.<br/>
     *
     * @param name color name
     * @return color specified by given string
     */
    public static Color getColor(String name) {
        // Null is handled as "random". Other names are lowercased, so only the lowercase
        // java.awt.Color field names, such as "red", can match.
        if (name == null) {
            name = "random";
        } else {
            name = name.toLowerCase();
        }
        Color c;
        if (name.equals("random")) {
            // Each channel is (int)(Math.random() * 255), which falls in 0..254.
            c = new Color((int) (Math.random() * 255d), (int) (Math.random()
                    * 255d), (int) (Math.random() * 255d));
        } else if (name.equals("transparent")) {
            c = new Color(0, 0, 0, 0);
        } else {
            // Any failure here falls through to the hex and random handling below. That includes a
            // missing class, a missing field, or a failed cast.
            try {
                Class awtColorClass = Class.forName("java.awt.Color");
                Field colorField = awtColorClass.getField(name);
                Object awtColor = colorField.get(null);
                int rgb = ((Integer) awtColorClass.getMethod("getRGB").invoke(awtColor)).intValue();
                c = new Color(rgb & 0xFFFFFF);
            } catch (Exception ex) {
                // Only the "#rrggbb" form is parsed, e.g. "#ff8000" gives 0xFF8000. A
                // seven-character string with non-hex digits throws NumberFormatException from
                // this catch block. Any other shape gives a random color.
                if (name.length() > 0 && name.startsWith("#")
                        && name.length() == 7) {
                    c = new Color(Integer.parseInt(name.substring(1, 7), 16));
                } else {
                    c = new Color((int) (Math.random() * 255d), (int) (Math.random()
                            * 255d), (int) (Math.random() * 255d));
                }
            }
        }
        return c;
    }

    /**
     * Returns corresponding fill style name
     *
     * @param fillStyle fill style paint mode value
     * @return corresponding fill style name
     */
    public static String getFillStyle(PaintMode fillStyle) {
        // A null fillStyle throws NullPointerException at the switch. Paint modes that are not
        // listed map to "simple".
        switch (fillStyle) {
            case FILL_PAINT:
                return "simple";
            case GRADIENT_PAINT:
                return "gradient";
            case HATCH_PAINT:
                return "hatch";
        }
        return "simple";
    }

    /**
     * Returns interval from String presentation
     *
     * @param intervalString the String presentation of interval
     * @return interval from String presentation
     */
    public static Object[] getInterval(String intervalString) {
        // Delimiters come back as tokens. For "a:b" the tokens are "a", ":", "b" and count is 3.
        // The first loop takes "a", the separator is skipped, and the second loop takes "b",
        // giving {"a", "b"}. An empty string throws NoSuchElementException at the skip below.
        StringTokenizer st = new StringTokenizer(intervalString, ":", true);

        Object[] values = new Object[]{"", ""};
        int count = st.countTokens();
        for (int x = 0; x < count / 2; x++) {
            String token = (String) st.nextToken();
            values[0] = ((String) values[0]) + token;
        }
        st.nextToken();
        for (int x = count / 2; x < count - 1; x++) {
            String token = (String) st.nextToken();
            values[1] = ((String) values[1]) + token;
        }
        return values;

    }

    /**
     * Returns the font modifier value as integer
     *
     * @param fontModifierValue the font modifier
     * @return the font modifier value as integer
     */
    public static int getStyle(String fontModifierValue) {
        // Codes match java.awt.Font: PLAIN 0, BOLD 1, ITALIC 2, and BOLD|ITALIC 3. Null or unknown
        // names give 0.
        if (fontModifierValue != null) {
            if (fontModifierValue.toLowerCase().equals("plain")) {
                return 0;
            } else if (fontModifierValue.toLowerCase().equals("italic")) {
                return 2;
            } else if (fontModifierValue.toLowerCase().equals("bold")) {
                return 1;
            } else if (fontModifierValue.toLowerCase().equals("bolditalic")) {
                return 3;
            }
        }
        return 0;
    }

    /**
     * Returns the font modifier value as String
     *
     * @param fontModifierValue the font modifier
     * @return the font modifier value as String
     */
    public static String getStyle(int fontModifierValue) {
        // This is the inverse of getStyle(String). Codes outside 0..3 give "plain".
        switch (fontModifierValue) {
            case 0:
                return "plain";
            case 1:
                return "bold";
            case 2:
                return "italic";
            case 3:
                return "bolditalic";
        }
        return "plain";
    }

    /**
     * Compares two Objects {@link Number}/{@link Date} presentations. If the
     * Objects are not both {@link Number} or both {@link Date} instances, the
     * first one counts as smaller when both are non-null and of different
     * classes.
     *
     * @param first  Object for comparison
     * @param second Object for comparison
     * @return true if first object is smaller than second
     */
    public static boolean isSmaller(Object first, Object second) {
        try {
            // Dates compare by millisecond time. A Date paired with a Number goes to the last
            // branch.
            if (first instanceof Date && second instanceof Date) {
                long firstDateValue = ((Date) first).getTime();
                long secondDateValue = ((Date) second).getTime();
                return firstDateValue < secondDateValue;
            } else if (first instanceof Number && second instanceof Number) {

                double firstDoubleValue = ((Number) first).doubleValue();
                double secondDoubleValue = ((Number) second).doubleValue();

                // Returns true only when DoubleComparator also sees the values as unequal, so
                // near-equal values give false.
                if (firstDoubleValue < secondDoubleValue && !DoubleComparator.equals(firstDoubleValue, secondDoubleValue)) {
                    return true;
                }
            } else {
                // Different class names count as smaller in either order, so isSmaller(a, b) and
                // isSmaller(b, a) can both be true. Same-class non-numbers, or any null, give
                // false.
                if (first != null && second != null) {
                    if (first.getClass().getName().compareTo(second.getClass().getName()) != 0) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Returns parsed boolean value.
     *
     * @param s string value to be parsed
     * @return parsed boolean value
     * @see java.lang.Boolean#parseBoolean(String)
     */
    public static boolean parseBoolean(String s) {
        // Null throws NullPointerException. Case is ignored, so "TRUE" gives true.
        return s.toLowerCase().equals("true") ? true : false;
    }

    /**
     * Returns parsed double value. In case of number format exception parsed
     * value is <code>0d</code>.
     *
     * @param s string value to be parsed
     * @return parsed double value
     * @see java.lang.Double#parseDouble(String)
     */
    public static double parseDouble(String s) {
        double result = 0d;
        try {
            // Double.parseDouble throws NullPointerException for null, and the catch below does
            // not cover it.
            result = Double.parseDouble(s);
        } catch (NumberFormatException e) {
        }

        return result;
    }

    /**
     * Returns parsed float value. In case of number format exception parsed
     * value is <code>0f</code>.
     *
     * @param s string value to be parsed
     * @return parsed float value
     * @see java.lang.Float#parseFloat(String)
     */
    public static float parseFloat(String s) {
        float result = 0f;
        try {
            // Float.parseFloat throws NullPointerException for null, and the catch below does not
            // cover it.
            result = Float.parseFloat(s);
        } catch (NumberFormatException e) {
        }

        return result;
    }

    /**
     * Returns parsed integer value. In case of number format exception
     * parsed value is <code>0</code>.
     *
     * @param s string value to be parsed
     * @return parsed integer value
     * @see java.lang.Integer#parseInt(String)
     */
    public static int parseInteger(String s) {
        return parseInteger(s, 0);
    }

    /**
     * Returns parsed integer value. In case of number format exception @param defaultNumber is returned.
     *
     * @param s             string value to be parsed
     * @param defaultNumber number to be used if parsing fails
     * @return parsed integer value
     * @see java.lang.Integer#parseInt(String)
     */
    public static int parseInteger(String s, int defaultNumber) {
        try {
            // Integer.parseInt throws NumberFormatException for null, so null also yields
            // defaultNumber.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
        }
        return defaultNumber;
    }
}
