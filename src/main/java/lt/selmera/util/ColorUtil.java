package lt.selmera.util;

import java.util.ArrayList;

import lt.selmera.chart.android.stubs.java.awt.Color;

public final class ColorUtil
{
    /**
     * This array runs parallel to pureColorNames: entry i of each describes the same color, so
     * both must keep the same order and length.
     */
    public static Color[] pureColors = {
            new Color(129, 0, 0),//Dark red
            new Color(255, 0, 0),//Red
            new Color(255, 192, 0),//Dark Yellow
            new Color(255, 255, 0),//Yellow
            new Color(146, 208, 80),//Liht green
            new Color(0, 173, 80),//Green
            new Color(0, 176, 240),//Cyan
            new Color(0, 112, 192),//Blue
            new Color(0, 32, 96),//Dark blue
            new Color(112, 48, 160)};//purple
    public static String[] pureColorNames = {
            "Dark red",//Dark Red
            "Red",//Red
            "Dark yellow",//Dark Yellow
            "Yellow",//Yellow
            "Liht green",//Liht green
            "Green",//Green
            "Cyan",//Cyan
            "Blue",//Blue;
            "Dark blue",//Dark Blue  #002060
            "Purple"};//#7030a0

    //alpha part of color
    public static int alpha(int color)
    {
        // The >> operator extends the sign bit, so the mask is needed: 0x80000000 >> 24 is
        // 0xFFFFFF80, and & 0xff gives 0x80.
        return (color >> 24) & 0xff;
    }

    public static int changeBrightness(int color, double factor)
    {
        // Only red, green and blue are read, so the input's alpha does not reach the result.
        float[] hsb = new float[3];
        Color.RGBtoHSB(ColorUtil.red(color), ColorUtil.green(color), ColorUtil.blue(color), hsb);
        // Brightness is scaled and capped at 1, so 0.6 with factor 2 gives 1, not 1.2.
        hsb[2] *= factor;
        if (hsb[2] > 1)
            hsb[2] = 1;
        return Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);
    }

    public static Color changeBrightness(Color color, double factor)
    {
        float[] hsb = new float[3];
        Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
        // Scaled and capped at 1 as in the int overload.
        hsb[2] *= factor;
        if (hsb[2] > 1)
            hsb[2] = 1;
        return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
    }

    /**
     * Generate a list of colors based on the provided list and an expected
     * size.
     *
     * @param colors the list of colors to use as a base for the expanded palette
     * @param size   the number of expected colors in the palette
     */
    public static ArrayList<Color> extendPalette(ArrayList<Color> colors, int size)
    {
        int stepSize = colors.size();
        // The same list object is returned, not a copy, whenever no extension is needed. An empty
        // list with a positive size fails at colors.get(0).
        if (size <= stepSize)
            return colors;
        ArrayList<Color> r = new ArrayList<Color>(size);
        //	Simple linear interpolation between the defined steps.
        double inc = stepSize / (double) size;
        float[] hsb = new float[3];
        float[] hsb2 = new float[3];
        for (int idx = 0; idx < size; ++idx)
        {
            // Here inc is below 1, so fIdx stays under stepSize and i1 is a valid index, while i2
            // is clamped to the last one. With 3 base colors and size 6, inc is 0.5, and idx 5
            // gives fIdx 2.5 and i1 = i2 = 2.
            double fIdx = inc	*idx;
            int i1 = (int) Math.floor(fIdx);
            double fraction = fIdx	-i1;
            int i2 = Math.min(i1 + 1, stepSize - 1);
            Color c1 = colors.get(i1);
            Color c2 = colors.get(i2);
            //	Perform interpolation in HSV space
            Color.RGBtoHSB(c1.getRed(), c1.getGreen(), c1.getBlue(), hsb);
            Color.RGBtoHSB(c2.getRed(), c2.getGreen(), c2.getBlue(), hsb2);
            //	Does the short circuit trick to prevent the interpolation path
            //	from looping back right to left.
            if ((Math.abs(hsb[0] - hsb2[0])) > 0.5)
            {
                if (hsb[0] > hsb2[0])
                {
                    //	H -> 1+H.
                    hsb2[0] += 1;
                } else
                {
                    //	H1 -> 1+H1.
                    hsb[0] += 1;
                }
            }
            r.add(Color.getHSBColor((float) linearInterp(fraction, hsb[0], hsb2[0]),
                    (float) linearInterp(fraction, hsb[1], hsb2[1]),
                    (float) linearInterp(fraction, hsb[2], hsb2[2])));
        }
        return r;
    }

    public static ArrayList<Color> generateConvergingColors(int colorsCount, Color color1, Color color2)
    {
        float[][] hsb = new float[2][3];
        Color.RGBtoHSB(color1.getRed(), color1.getGreen(), color1.getBlue(), hsb[0]);
        Color.RGBtoHSB(color2.getRed(), color2.getGreen(), color2.getBlue(), hsb[1]);
        //	Does the short circuit trick to prevent the interpolation path
        //	from looping back right to left.
        if ((Math.abs(hsb[0][0] - hsb[1][0])) > 0.5)
        {
            if (hsb[0][0] > hsb[1][0]) //	H -> 1+H.
                hsb[1][0] = 1 + hsb[1][0];
            else //	H1 -> 1+H1.
                hsb[0][0] = 1 + hsb[0][0];
        }
        ArrayList<Color> colors = new ArrayList<Color>();
        for (int colorIdx = 0; colorIdx < colorsCount; ++colorIdx)
        {
            // The fraction never reaches 1, so color2 itself is never produced: 4 colors give
            // fractions 0, 0.25, 0.5 and 0.75. A count of zero or less yields an empty list.
            double fraction = colorIdx / (double) colorsCount;
            colors.add(Color.getHSBColor((float) linearInterp(fraction, hsb[0][0], hsb[1][0]),
                    (float) linearInterp(fraction, hsb[0][1], hsb[1][1]),
                    (float) linearInterp(fraction, hsb[0][2], hsb[1][2])));
        }
        return colors;
    }

    public static ArrayList<Color> generateDivergingColors(int colorsCount,
                                                           Color startColor1, Color endColor1,
                                                           Color startColor2, Color endColor2)
    {
        float[][] hsb = new float[4][3];
        Color.RGBtoHSB(startColor1.getRed(), startColor1.getGreen(), startColor1.getBlue(), hsb[0]);
        Color.RGBtoHSB(endColor1.getRed(), endColor1.getGreen(), endColor1.getBlue(), hsb[1]);
        //	Does the short circuit trick to prevent the interpolation path
        //	from looping back right to left.
        if ((Math.abs(hsb[0][0] - hsb[1][0])) > 0.5)
        {
            if (hsb[0][0] > hsb[1][0])
            {
                //	H -> 1+H.
                hsb[1][0] = 1 + hsb[1][0];
            } else
            {
                //	H1 -> 1+H1.
                hsb[0][0] = 1 + hsb[0][0];
            }
        }

        Color.RGBtoHSB(startColor2.getRed(), startColor2.getGreen(), startColor2.getBlue(), hsb[2]);
        Color.RGBtoHSB(endColor2.getRed(), endColor2.getGreen(), endColor2.getBlue(), hsb[3]);
        //	Does the short circuit trick to prevent the interpolation path
        //	from looping back right to left.
        if ((Math.abs(hsb[2][0] - hsb[3][0])) > 0.5)
        {
            if (hsb[2][0] > hsb[3][0])
            {
                //	H -> 1+H.
                hsb[3][0] = 1 + hsb[3][0];
            } else
            {
                //	H1 -> 1+H1.
                hsb[2][0] = 1 + hsb[2][0];
            }
        }

        ArrayList<Color> palette = new ArrayList<Color>();
        //	First half.
        int halfColors = colorsCount / 2;
        for (int colorIdx = 0; colorIdx < halfColors; ++colorIdx)
        {
            double fraction = colorIdx / (double) halfColors;
            palette.add(Color.getHSBColor((float) linearInterp(fraction, hsb[0][0], hsb[1][0]),
                    (float) linearInterp(fraction, hsb[0][1], hsb[1][1]),
                    (float) linearInterp(fraction, hsb[0][2], hsb[1][2])));
        }
        //	Second half.
        for (int colorIdx = halfColors; colorIdx < colorsCount; ++colorIdx)
        {
            double fraction = (colorIdx - halfColors) / (double) halfColors;
            palette.add(Color.getHSBColor((float) linearInterp(fraction, hsb[2][0], hsb[3][0]),
                    (float) linearInterp(fraction, hsb[2][1], hsb[3][1]),
                    (float) linearInterp(fraction, hsb[2][2], hsb[3][2])));
        }
        return palette;
    }

    public static ArrayList<Color> generateGenericColorVariations(
            Color[] startColors,
            final int samples, final int variations)
    {
        if (startColors == null)
            return null;
        ArrayList<Color> colors = new ArrayList<Color>();
        int i = 0;
        for (int length = startColors.length; i < length; ++i)
        {
            float[] hsb = new float[3];
            Color.RGBtoHSB(startColors[i].getRed(),	startColors[i].getGreen(), startColors[i].getBlue(), hsb);
            // Every start color is moved by the same fraction, samples / variations, toward
            // saturation 0.14 and brightness 1 while keeping its hue. A fraction of 1 or more
            // gives exactly those values.
            colors.add(Color.getHSBColor(
                    hsb[0],
                    (float) linearInterp(
                            samples / (double) variations,
                            hsb[1],
                            0.14),
                    (float) linearInterp(
                            samples / (double) variations,
                            hsb[2],
                            1.)));
        }
        return colors;
    }

    /**
     * Returns the input color followed by the colors 30 degrees either side of it in hue, with
     * saturation and brightness unchanged.
     */
    public static Color[] getAnalogousColors(Color color)
    {
        Color[] colors = {color, null, null};
        float[] hsb = new float[3];

        Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);

        float h = 0.0f;
        h = (float) (((hsb[0] * 360) + 30) % 360);
        colors[1] = Color.getHSBColor(h / 360, hsb[1], hsb[2]);

        // Java's % keeps the sign of the dividend, so a hue under 30 degrees leaves h negative
        // here.
        h = (float) (((hsb[0] * 360) - 30) % 360);
        if (h < 0)
        {
            h = 360 - Math.abs(h);
        }
        colors[2] = Color.getHSBColor(h / 360, hsb[1], hsb[2]);

        return colors;
    }

    public static Color getComplementaryColorFromHue(Color color)
    {
        float[] hsb = new float[3];
        Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
        // The hue is not wrapped, so it ranges up to 1.5; getComplementaryColorFromRGB wraps it
        // with % 1.
        return Color.getHSBColor(hsb[0] + 0.5f, hsb[1], hsb[2]);
    }

    public static Color getComplementaryColorFromRGB(Color color)
    {
        float[] hsb = new float[3];
        Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
        return Color.getHSBColor((hsb[0] + 0.5f)%1.0f, hsb[1], hsb[2]);
    }

    /**
     * This complements in the RYB wheel: each RYB channel is inverted about 255, and only the hue
     * of the result is kept, with the original saturation and brightness. Pure red, RYB (255, 0,
     * 0), inverts to (0, 255, 255), which converts back to RGB (0, 255, 0).
     */
    public static Color getComplementaryColorFromRYB(Color color)
    {
        float[] ryb = RGBtoRYB(color);

        ryb[0] = 255 - ryb[0];
        ryb[1] = 255 - ryb[1];
        ryb[2] = 255 - ryb[2];

        Color complementaryColor = RYBtoRGB(ryb[0], ryb[1], ryb[2]);

        float[] complHsb = new float[3];
        Color.RGBtoHSB(complementaryColor.getRed(), complementaryColor.getGreen(),
                complementaryColor.getBlue(), complHsb);

        float[] hsb = new float[3];
        Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);

        return Color.getHSBColor(complHsb[0], hsb[1], hsb[2]);
    }

    /**
     * Gets the complementary colors in the RYB space based on the input colors.
     * <p>
     * The generated colors are in the same order of the input ones.
     * </p>
     *
     * @param colors
     *            the input set of colors to consider
     * @return there complementary colors
     */
    public static ArrayList<Color> getComplementaryColorsFromRYB(ArrayList<Color> colors)
    {
        ArrayList<Color> compColors = new ArrayList<Color>();
        // Keeps the input order, with one complement per color.
        for (Color color : colors)
        {
            compColors.add(getComplementaryColorFromRYB(color));
        }
        return compColors;
    }


    public static Color getDarkerColor(Color color)
    {
        return getDarkerColor(color, 0.1f);
    }

    public static Color getDarkerColor(Color color, float delta)
    {
        float[] hsb = new float[3];
        Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
        // The delta is subtracted from brightness, not multiplied, and the result is floored at 0:
        // brightness 0.05 minus the default 0.1 gives 0.
        hsb[2] -= delta;
        if (hsb[2] < 0)
        {
            hsb[2] = 0;
        }
        return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
    }

    /**
     * Returns the input color followed by the colors 150 degrees either side of it in hue.
     */
    public static Color[] getSplitComplementsColors(Color color)
    {
        Color[] colors = {color, null, null};
        float[] hsb = new float[3];

        Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);

        float h = 0.0f;
        h = (float) (((hsb[0] * 360) + 150) % 360);
        colors[1] = Color.getHSBColor(h / 360, hsb[1], hsb[2]);

        // Same sign handling as in getAnalogousColors, here for hues under 150 degrees.
        h = (float) (((hsb[0] * 360) - 150) % 360);
        if (h < 0)
        {
            h = 360 - Math.abs(h);
        }
        colors[2] = Color.getHSBColor(h / 360, hsb[1], hsb[2]);

        return colors;
    }


    /**
     * Returns the input color followed by the colors 120 degrees either side of it in hue.
     */
    public static Color[] getTriadicColors(Color color)
    {
        Color[] colors = {color, null, null};
        float[] hsb = new float[3];

        Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);

        float h = 0.0f;
        h = (float) (((hsb[0] * 360) + 120) % 360);
        colors[1] = Color.getHSBColor(h / 360, hsb[1], hsb[2]);

        // Same sign handling, here for hues under 120 degrees.
        h = (float) (((hsb[0] * 360) - 120) % 360);
        if (h < 0)
        {
            h = 360 - Math.abs(h);
        }
        colors[2] = Color.getHSBColor(h / 360, hsb[1], hsb[2]);

        return colors;
    }

    /**
     * Get the greyscale value of a color.
     *
     * @param color source color
     * @return grey scale value
     */
    public static int gray(int color)
    {
        // A plain mean of blue, green and red with integer division, ignoring alpha, so 0xFFFF0000
        // gives 255 / 3 = 85.
        return ((color & 0xFF) + ((color >> 8) & 0xFF) + ((color >> 16) & 0xFF)) / 3;
    }

    public static int green(int color)
    {
        return (color >> 8) & 0xff;
    }

    public static Color interpolateHSB(Color colorStart, Color colorEnd, final double fraction)
    {
        float[][] f = new float[2][3];
        Color.RGBtoHSB(colorStart.getRed(), colorStart.getGreen(), colorStart.getBlue(), f[0]);
        Color.RGBtoHSB(colorEnd.getRed(), colorEnd.getGreen(), colorEnd.getBlue(), f[1]);

        //	Does the short circuit trick to prevent the interpolation path
        //	from looping back right to left.
        if ((Math.abs(f[0][0] - f[1][0])) > 0.5)
        {
            if (f[0][0] > f[1][0]) //	H -> 1+H.
                f[1][0] = 1 + f[1][0];
            else //	H1 -> 1+H1.
                f[0][0] = 1 + f[0][0];
        }

        return Color.getHSBColor((float) linearInterp(fraction, f[0][0], f[1][0]),
                (float) linearInterp(fraction, f[0][1], f[1][1]),
                (float) linearInterp(fraction, f[0][2], f[1][2]));
    }

    private static double linearInterp(double fraction, double startValue, double endValue)
    {
        // The fraction is clamped to 0..1, so the result always lies between the two values; a
        // fraction of 1.5 returns endValue.
        return startValue + (endValue - startValue) * Math.min(Math.max(fraction, 0), 1);
    }

    public static int red(int color)
    {
        return (color >> 16) & 0xff;
    }

    /**
     * Computes the red-yellow-blue colour space equivalent of a color defined in RGB.
     * <p>
     * RYB data
     * </p>
     *
     * @return a float array containing the transformed r,y,b values
     */
    private static float[] RGBtoRYB(Color color)
    {

        // Remove the white from the color
        float iWhite = Math.min(color.getRed(), Math.min(color.getGreen(), color.getBlue()));
        float iRed = color.getRed() - iWhite;
        float iGreen = color.getGreen() - iWhite;
        float iBlue = color.getBlue() - iWhite;

        // This is the largest channel after white removal, and the RYB result is rescaled so its
        // largest channel matches it. RGB (0, 255, 0) gives yellow 255 and blue 255, which already
        // peak at 255, so the RYB value is (0, 255, 255).
        float iMaxGreen = Math.max(iRed, Math.max(iGreen, iBlue));

        // Get the yellow out of the red & green
        float iYellow = Math.min(iRed, iGreen);
        iRed -= iYellow;
        iGreen -= iYellow;

        // If this unfortunate conversion combines blue and green, then cut each
        // in
        // half to preserve the value's
        // maximum range.
        if (iBlue > 0 && iGreen > 0)
        {
            iBlue /= 2.0;
            iGreen /= 2.0;
        }

        // Redistribute the remaining green.
        iYellow += iGreen;
        iBlue += iGreen;

        // Normalize to values.
        float iMaxYellow = Math.max(iRed, Math.max(iYellow, iBlue));
        // This is skipped for greys, where every channel is 0 after white removal, since 0 / 0
        // would give NaN.
        if (iMaxYellow > 0)
        {
            float iN = iMaxGreen / iMaxYellow;
            iRed *= iN;
            iYellow *= iN;
            iBlue *= iN;
        }

        // Add the white back in.
        iRed += iWhite;
        iYellow += iWhite;
        iBlue += iWhite;

        // And return back the ryb typed accumulator.
        return new float[]{iRed, iYellow, iBlue};
    }

    /**
     * Computes the RGB equivalent of a color defined by RYB components.
     *
     * @return it's color
     */
    private static Color RYBtoRGB(float iRed, float iYellow, float iBlue)
    {
        // Remove the whiteness from the color.
        float iWhite = Math.min(iRed, Math.min(iYellow, iBlue));
        iRed -= iWhite;
        iYellow -= iWhite;
        iBlue -= iWhite;

        float iMaxYellow = Math.max(iRed, Math.max(iYellow, iBlue));

        // Get the green out of the yellow & blue
        float iGreen = Math.min(iYellow, iBlue);
        iYellow -= iGreen;
        iBlue -= iGreen;

        if (iBlue > 0 && iGreen > 0)
        {
            // Reverses the halving RGBtoRYB applies when blue and green are mixed.
            iBlue *= 2.0;
            iGreen *= 2.0;
        }

        // Redistribute the remaining yellow.
        iRed += iYellow;
        iGreen += iYellow;

        // Normalize to values.
        float iMaxGreen = Math.max(iRed, Math.max(iGreen, iBlue));
        // Same zero guard as in RGBtoRYB.
        if (iMaxGreen > 0)
        {
            float iN = iMaxYellow / iMaxGreen;
            iRed *= iN;
            iGreen *= iN;
            iBlue *= iN;
        }

        // Add the white back in.
        iRed += iWhite;
        iGreen += iWhite;
        iBlue += iWhite;

        // Scale to the 0-1 range.
        iRed = Math.max((iRed / 255), 0);
        iGreen = Math.max((iGreen / 255), 0);
        iBlue = Math.max((iBlue / 255), 0);

        return new Color(iRed, iGreen, iBlue);
    }

    /**
     * Make an ARGB color with predefined values of Alpha Red Green and Blue channels by combining them into one 32 bit int
     *
     * @param alpha 0-255
     * @param red   0-255
     * @param green 0-255
     * @param blue  0-255
     * @return color
     */
    public static int argb(int alpha, int red, int green, int blue)
    {
        // Each channel is clamped to 0..255 before shifting so it cannot spill into its neighbour.
        // An alpha above 127 gives a negative int.
        if (alpha < 0)
            alpha = 0;
        else if (alpha > 255)
            alpha = 255;
        if (red < 0)
            red = 0;
        else if (red > 255)
            red = 255;
        if (green < 0)
            green = 0;
        else if (green > 255)
            green = 255;
        if (blue < 0)
            blue = 0;
        else if (blue > 255)
            blue = 255;
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Make an ARGB color with predefined values of Alpha Red Green and Blue channels by combining them into one 32 bit int
     *
     * @param alpha 0-255
     * @param red   0-255
     * @param green 0-255
     * @param blue  0-255
     * @return color
     */
    public static int argbv(int alpha, int red, int green, int blue)
    {
        // There is no clamping, so values must already be 0..255; red 256, for example, would set
        // the lowest alpha bit.
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Blue part of color
     *
     * @param color source color
     * @return blue part of color
     */
    public static int blue(int color)
    {
        return color & 0xff;
    }

    /**
     * Make an RGB color with predefined values of Red Green and Blue channels by combining them into one 32 bit int
     *
     * @param red   0-255
     * @param green 0-255
     * @param blue  0-255
     * @return color
     */
    public static int rgb(int red, int green, int blue)
    {
        if (red < 0)
            red = 0;
        else if (red > 255)
            red = 255;
        if (green < 0)
            green = 0;
        else if (green > 255)
            green = 255;
        if (blue < 0)
            blue = 0;
        else if (blue > 255)
            blue = 255;
        // Alpha is fixed at 255, so the result is opaque and negative as an int.
        return (255 << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Make an RGB color with predefined values of Red Green and Blue channels by combining them into one 32 bit int
     *
     * @param red   0-255
     * @param green 0-255
     * @param blue  0-255
     * @return color
     */
    public static int rgbv(int red, int green, int blue)
    {
        // Unclamped, like argbv.
        return (255 << 24) | (red << 16) | (green << 8) | blue;
    }
}
