/*
 * Builds arrays of Colors for chart palettes, where each enum constant picks a generator through
 * getPalette(size) and each generator returns a new array of exactly size entries. Some generators
 * blend colors in HSB space and one blends gray levels. The others start from a fixed color table
 * and either sample it or fill extra slots with blends of neighbouring entries. No state is shared
 * between calls.
 */
package lt.selmera.chart.style.enums;

import lt.selmera.chart.android.stubs.java.awt.Color;

/**
 * Color Palette
 */
public enum ColorPalette
  implements StyleObject {
  /**
   * A palette for use with SurfaceChart
   */
  DEFAULT_SURFACE_PALETTE, /**
   * Default palette of distinct colors
   */
  DEFAULT_PALETTE, /**
   * Gray-scale palette
   */
  GREY_PALETTE, /**
   * A palette for use with ContourChart
   */
  DEFAULT_CONTOUR_PALETTE, /**
   * A palette for use with DensityChart
   */
  DEFAULT_DENSITY_PALETTE;


  /**
   * Hue falls linearly from 0.8 toward 0 while brightness rises from 0.5 toward 1, with both ends
   * excluded at the top; for size 4, entry 2 gets hue 0.4 and brightness 0.75.
   */
  private static Color[] createContourPallete(int size) {
    Color[] c = new Color[size];
    for (int i = 0; i < size; i++) {
      c[i] = Color.getHSBColor(0.8F - (i * 0.8F) / size, 1, 0.5F + (i * 0.5F) / size);
    }
    return c;
  }

  public static Color[] createDefaultDensityPalette(int size) {
    Color[] result = new Color[size];
    float[] from = new float[]{0.46875f, 0.9765625f, 0.0390625f};
    float[] to = new float[]{0.17578125f, 0.9375f, 0.99609375f};
    float[] center = new float[3];

    for (int i = 0; i < size; i++) {
      // Position runs from 0 to 1 inclusive; a single-entry palette takes position 0, which avoids
      // dividing by zero.
      float cp = size > 1 ? (float) i / ((float) (size - 1)) : 0f;
      // hue runs past 1 and wraps around, saturation runs from 'to' back to 'from'
      center[0] = cp * (to[0] + 1 - from[0]) + from[0];
      center[1] = cp * (from[1] - to[1]) + to[1];
      center[2] = cp * (to[2] - from[2]) + from[2];
      // At position 1 the hue is to[0] + 1, which wraps here to to[0]. Saturation then ends at
      // from[1] and brightness at to[2].
      if (center[0] > 1) {
        center[0] = center[0] - 1;
      }
      result[i] = Color.getHSBColor(center[0], center[1], center[2]);
    }

    return result;
  }

  private static Color[] createDefaultPalette(int size) {
    final int palette_length = 8;
    Color[] colors = new Color[palette_length];
    colors[0] = Color.red;
    colors[1] = Color.green;
    colors[2] = Color.blue;
    colors[3] = Color.yellow;
    colors[4] = Color.cyan;
    colors[5] = Color.orange;
    colors[6] = Color.magenta;
    colors[7] = Color.pink;

    Color[] result = new Color[size];
    // The number of passes over the 8 base colors needed to cover size, which scales the blend
    // weight t below.
    double diff_cp_num = Math.ceil((double) size / (double) palette_length);

    for (int i = 0; i < size; i++) {
      if (i < palette_length) {
        result[i] = colors[i];
      } else {
        // Beyond the first 8 slots, each entry blends a base color with the next one, weighted by
        // its pass number. With size 16, slot 8 has diff_cp_num 2 and t = 1/2, so it lies halfway
        // between colors[0] and colors[1].
        Color c1 = colors[i % palette_length];
        Color c2 = colors[(i + 1) % palette_length];
        double t = (double) (i / palette_length) / diff_cp_num;
        result[i] = new Color(
            (int) (c1.getRed() + (c2.getRed() - c1.getRed()) * t),
            (int) (c1.getGreen() + (c2.getGreen() - c1.getGreen()) * t),
            (int) (c1.getBlue() + (c2.getBlue() - c1.getBlue()) * t));
      }
    }

    return result;
  }

  private static Color[] createDefaultSurfacePalette(int size) {
    final int palette_length = 20;
    Color[] palette = new Color[20];

    palette[0] = new Color(0, 0, 131);
    palette[1] = new Color(0, 0, 179);
    palette[2] = new Color(0, 0, 189);
    palette[3] = new Color(0, 19, 227);
    palette[4] = new Color(0, 67, 255);
    palette[5] = new Color(0, 115, 255);
    palette[6] = new Color(0, 163, 255);
    palette[7] = new Color(0, 211, 255);
    palette[8] = new Color(0, 255, 255);
    palette[9] = new Color(47, 255, 207);
    palette[10] = new Color(95, 255, 159);
    palette[11] = new Color(143, 255, 111);
    palette[12] = new Color(191, 255, 63);
    palette[13] = new Color(239, 255, 15);
    palette[14] = new Color(255, 223, 0);
    palette[15] = new Color(255, 175, 0);
    palette[16] = new Color(255, 127, 0);
    palette[17] = new Color(255, 75, 0);
    palette[18] = new Color(255, 31, 0);
    palette[19] = new Color(255, 0, 0);
    Color[] result = new Color[size];

    // Fewer than 20 entries are taken from the table at a fixed stride; size 5 gives stride 4 and
    // indices 0, 4, 8, 12 and 16, while size 11 to 19 gives stride 1 and copies the first entries.
    if (size < 20) {
      int interval = 20 / size;
      if (interval > 1) {
        for (int i = 0; i < size; i++) result[i] = palette[i * interval];
      } else {
        System.arraycopy(palette, 0, result, 0, size);
      }
      return result;
    } else {
      // Here n extra slots are interleaved from the end. Each table entry, from the last one down,
      // is followed (toward lower indexes) by up to diff_cp_num midpoints with the next lower
      // entry, until n runs out.
      int n = size - 20;
      double diff_cp_num = Math.ceil((double) n / (double) palette_length);

      int index = size - 1;
      int intermediate_index = palette_length - 1;
      while (index >= 0) {
        result[index] = palette[intermediate_index];
        index--;
        intermediate_index--;
        if (n != 0) {
          for (int j = 0; j < diff_cp_num && n > 0; j++) {
            int red, blue, green;
            int palette_index = intermediate_index + 1;
            // Once the table is exhausted below entry 0, the midpoint is taken with 0 in each
            // channel.
            if (intermediate_index >= 0) {
              red = nextInt(palette[palette_index].getRed(), palette[intermediate_index].getRed());
              blue = nextInt(palette[palette_index].getBlue(), palette[intermediate_index].getBlue());
              green = nextInt(palette[palette_index].getGreen(), palette[intermediate_index].getGreen());
            } else {
              red = nextInt(palette[palette_index].getRed(), 0);
              blue = nextInt(palette[palette_index].getBlue(), 0);
              green = nextInt(palette[palette_index].getGreen(), 0);
            }
            result[index] = new Color(red, green, blue);
            index--;
            n--;
          }
        }
      }
    }

    return result;
  }

  private static Color[] createGrayPalette(int size) {
    return createGrayPalette(size, 0.5f, 1f);
  }

  /**
   * Creates gray palette with values from lo to hi.
   *
   * @param size number of entries
   * @param lo   darkest value
   * @param hi   brightest value
   * @return gray palette
   */
  private static Color[] createGrayPalette(int size, float lo, float hi) {
    Color[] p = new Color[size];
    int v;
    for (int i = 0; i < size; i++) {
      // Levels spread evenly from lo to hi; for size 3 with the defaults, v is 127, 191 and 255,
      // and size 1 gives only lo (127).
      v = (int) ((lo + (size > 1 ? i * (hi - lo) / (size - 1) : 0)) * 255);
      p[i] = new Color(v, v, v);
    }
    return p;
  }

  /**
   * Returns the value halfway between the two parameters.
   *
   * @param min first parameter
   * @param max second parameter
   * @return middle value
   */
  public static int nextInt(int min, int max) {
    int mx = Math.max(min, max);
    int mn = Math.min(min, max);
    // Integer division rounds the midpoint down; nextInt(255, 239) is 247, and argument order does
    // not matter.
    return (mx - mn) / 2 + mn;
  }

  /**
   * Get an actual palette for this palette type.
   *
   * @param size number of colors in palette.
   * @return array of palette colors.
   */
  public Color[] getPalette(int size) {
    switch (this) {
      case DEFAULT_SURFACE_PALETTE:
        return createDefaultSurfacePalette(size);
      case DEFAULT_DENSITY_PALETTE:
        return createDefaultDensityPalette(size);
      case GREY_PALETTE:
        return createGrayPalette(size);
      case DEFAULT_CONTOUR_PALETTE:
        return createContourPallete(size);
      // The default label falls through to DEFAULT_PALETTE, so any constant without its own case
      // gets the distinct-color palette.
      default:
      case DEFAULT_PALETTE:
        return createDefaultPalette(size);
    }
  }

}
