/*
 * Builds a palette of colors around a base color (red, green, blue) by varying one channel at a
 * time between its left and right limits. getPalette first places the limit colors for red, then
 * green, then blue, stopping once the last slot is filled, then spreads the remaining slots over
 * evenly spaced inner values for each channel in proportion to its range. The center lists are
 * shared fields that locateCenters fills and getPalette empties as it uses them, so they must
 * exist before the call.
 */
package lt.selmera.chart.themes;

import java.util.ArrayList;

import lt.selmera.chart.android.stubs.java.awt.Color;

public abstract class Abstract2ColorsThemes extends AbstractColorThemes {
	private static final long serialVersionUID = 6680379492950148625L;

	public int redRange;
	public int greenRange;
	public int blueRange;
	public int range;

	public int redLeftLimit;
	public int redRightLimit;
	public ArrayList<Integer> redCenters;
	public int greenLeftLimit;
	public int greenRightLimit;
	public ArrayList<Integer> greenCenters;
	public int blueLeftLimit;
	public int blueRightLimit;
	public ArrayList<Integer> blueCenters;
	public int red;
	public int green;
	public int blue;
	public Color parentColor;
	public Color gridBg;
	public Color gridFg;

	/**
	 * Appends rangeFactor evenly spaced values strictly between the limits, e.g. 0 to 255 with 4
	 * gives step 51 and values 51, 102, 153, 204.
	 */
	private void locateCenters(int leftLimit, int rightLimit, int rangeFactor, ArrayList<Integer> centers) {
		int step = (rightLimit - leftLimit) / (rangeFactor + 1);
		for (int i = 0; i < rangeFactor; i++) {
			leftLimit += step;
			centers.add(leftLimit);
		}
	}

	/**
	 * Returns an array of colors
	 * 
	 * @param size number of colors in the palette
	 * 
	 */
	public Color[] getPalette(int size) {
		Color[] colors = new Color[size];

		int colorIndex = 0;
		// colorIndex stays 0 here, so the first limit color written below goes into slot 0; size
		// must be at least 1 for the checks on the last slot.
		colors[colorIndex] = parentColor;
		if (colors[size - 1] == null) {
			// A channel already at one limit adds only the opposite limit; otherwise both limits
			// are added.
			if (red == redLeftLimit || red == redRightLimit) {
				if (red == redLeftLimit) {
					colors[colorIndex] = new Color(redRightLimit, green, blue);
				} else {
					colors[colorIndex] = new Color(redLeftLimit, green, blue);
				}
				colorIndex++;
			} else {
				colors[colorIndex] = new Color(redLeftLimit, green, blue);
				colorIndex++;

				if (colors[size - 1] == null) {
					colors[colorIndex] = new Color(redRightLimit, green, blue);
					colorIndex++;
				}
			}
		}

		if (colors[size - 1] == null) {
			if (green == greenLeftLimit || green == greenRightLimit) {
				if (green == greenLeftLimit) {
					colors[colorIndex] = new Color(red, greenRightLimit, blue);
					colorIndex++;
				} else {
					colors[colorIndex] = new Color(red, greenLeftLimit, blue);
					colorIndex++;
				}
			} else {
				colors[colorIndex] = new Color(red, greenLeftLimit, blue);
				colorIndex++;

				if (colors[size - 1] == null) {
					colors[colorIndex] = new Color(red, greenRightLimit, blue);
					colorIndex++;
				}
			}
		}

		if (colors[size - 1] == null) {
			if (blue == blueLeftLimit || blue == blueRightLimit) {
				if (blue == blueLeftLimit) {
					colors[colorIndex] = new Color(red, green, blueRightLimit);
					colorIndex++;
				} else {
					colors[colorIndex] = new Color(red, green, blueLeftLimit);
					colorIndex++;
				}
			} else {
				colors[colorIndex] = new Color(red, green, blueLeftLimit);
				colorIndex++;

				if (colors[size - 1] == null) {
					colors[colorIndex] = new Color(red, green, blueRightLimit);
					colorIndex++;
				}
			}
		}

		// Check how much null slots left in the palette
		int freeSlots = 0;
		for (int i = 0; i < size; i++) {
			if (colors[i] == null) {
				freeSlots++;
			}
		}

		// How much positions is avilable for red, how much for green and how
		// much for blue??
		int free = freeSlots - ((freeSlots * redRange / range) + (freeSlots * greenRange / range) + (freeSlots * blueRange / range));
		free = free + (freeSlots * redRange / range);

		// Generate red shades positions
		locateCenters(redLeftLimit, redRightLimit, free, redCenters);

		// Generate green shades positions
		locateCenters(greenLeftLimit, greenRightLimit, freeSlots * greenRange / range, greenCenters);

		// Generate blue shades positions
		locateCenters(blueLeftLimit, blueRightLimit, freeSlots * blueRange / range, blueCenters);

		boolean r = false, g = false, b = false;
		// Takes one value from each non-empty center list per pass, so channels interleave red,
		// green, blue until all three lists are empty.
		while (!(r && g && b)) {
			// Fill the remaining slots with the generated shades
			if (!redCenters.isEmpty()) {
				colors[colorIndex] = new Color(redCenters.get(0), green, blue);
				redCenters.remove(0);
				colorIndex++;
			} else {
				r = true;
			}
			if (!greenCenters.isEmpty()) {
				colors[colorIndex] = new Color(red, greenCenters.get(0), blue);
				greenCenters.remove(0);
				colorIndex++;
			} else {
				g = true;
			}
			if (!blueCenters.isEmpty()) {
				colors[colorIndex] = new Color(red, green, blueCenters.get(0));
				blueCenters.remove(0);
				colorIndex++;
			} else {
				b = true;
			}
		}

		return colors;

	}
}
