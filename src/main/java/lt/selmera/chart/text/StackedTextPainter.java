/*
 * Draws text with each line turned into a vertical column of upright characters and the columns
 * placed side by side. getMinimumSize and paint use the same column width, based on the width of
 * 'X' plus the font leading, and a row height of one ascent per character. paint chooses the
 * horizontal offset of the whole group and the vertical start of each column, then
 * drawStackedString draws each column one character at a time.
 */
package lt.selmera.chart.text;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.Rectangle;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.util.FontUtil;

public class StackedTextPainter extends TextPainter {

	private static final long serialVersionUID = -8002118907265009049L;

	private FontUtil fontUtil;

	/**
	 * Default constructor creates new StackedTextPainter.
	 */
	public StackedTextPainter() {
		super();
	}

	/**
	 * Creates a painter for one line of text.
	 * 
	 * @param line
	 *            line text
	 */
	public StackedTextPainter(final String line) {
		super(line);
	}

	/**
	 * Creates a painter for one line of text with the given alignments.
	 * 
	 * @param line
	 *            line text
	 * @param horAlignment
	 *            horizontal alignment
	 * @param vertAlignment
	 *            vertical alignment
	 */
	public StackedTextPainter(final String line, final Alignment horAlignment,
			final Alignment vertAlignment) {
		super(line, horAlignment, vertAlignment);
	}

	/**
	 * Creates a painter for several lines of text.
	 * 
	 * @param text
	 *            text lines
	 */
	public StackedTextPainter(final String[] text) {
		super(text);
	}

	/**
	 * Centres each character on a vertical axis placed one 'x'-width right of x, and moves the
	 * baseline down by one ascent per character.
	 */
	private void drawStackedString(final AbstractGraphics g, final String text,
			final int x, final int y) {
		FontMetrics fm = g.getFontMetrics();
		if (fontUtil == null) {
			fontUtil = new FontUtil();
		}

		int dx = x + fontUtil.getCharWidth('x', fm);
		int dy = y + fm.getAscent();

		for (int i = 0; i < text.length(); i++) {
			g.drawString(text.substring(i, i + 1),
					dx - fontUtil.getCharWidth(text.charAt(i), fm) / 2, dy);
			dy += fm.getAscent();
		}

	}

	@Override
	public Dimension getMinimumSize(final FontMetrics fm) {

		// The tallest column decides the height: longest line length × ascent, padded by xMargin
		// above and below.
		String text[] = this.text;
		int requiredHeight = 0;
		for (String element : text) {
			if (element != null) {
				requiredHeight = Math.max(requiredHeight, element.length());
			}
		}

		if (fontUtil == null) {
			fontUtil = new FontUtil();
		}

		int requiredWidth = (fontUtil.getCharWidth('X', fm) + fm.getLeading() + 1);
		int xMarg = getMarginInPixels(fm, xMargin);
		int yMarg = getMarginInPixels(fm, yMargin);

		// Width is columns × (X width + leading + 1) plus yMargin on both sides and 2 pixels; for
		// example, 3 lines with a column width of 10 and a margin of 2 give 3·11 + 4 + 2 = 39.
		return new Dimension(this.text.length * requiredWidth + yMarg * 2 + 2,
				requiredHeight * fm.getAscent() + xMarg * 2);
	}

	public void paint(final AbstractGraphics g, final Rectangle area) {

		FontMetrics fm = g.getFontMetrics();
		int xMarg = getMarginInPixels(fm, xMargin);
		int yMarg = getMarginInPixels(fm, yMargin);

		if (fontUtil == null) {
			fontUtil = new FontUtil();
		}

		int requiredWidth = fontUtil.getCharWidth('X', fm) + fm.getLeading();
		// Free horizontal space; for example, an area 100 wide with 3 columns of 10 and a margin
		// of 2 leaves 100 − 34 = 66, so CENTER starts at area.x + 35.
		int spare = area.width - (this.text.length * requiredWidth + yMarg * 2);

		int dx = area.x;
		// vAlignment picks the horizontal position of the columns: BOTTOM or LEFT pushes them to
		// the right edge, and TOP or RIGHT keeps them at the left.
		switch (vAlignment) {

		case CENTER:
			dx += spare / 2 + yMarg;
			break;
		case BOTTOM:
		case LEFT:
			dx += spare - yMarg;
			break;
		case TOP:
		case RIGHT:
			dx += yMarg;
			break;
		default:
		}

		for (int i = 0; i < this.text.length; i++) {
			int x = i * requiredWidth + dx;

			// A null line leaves its column slot empty, so the columns after it keep their
			// positions.
			if (this.text[i] == null) {
				continue;
			}

			// hAlignment picks the vertical start of each column: BOTTOM or LEFT starts at the top
			// margin, TOP or RIGHT ends at the bottom margin, and CENTER centres by line length ×
			// ascent.
			switch (hAlignment) {
			case CENTER:
				drawStackedString(g, this.text[i], x, area.y + area.height / 2
						- this.text[i].length() * fm.getAscent() / 2);
				break;
			case BOTTOM:
			case LEFT:
				drawStackedString(g, this.text[i], x, area.y + xMarg);
				break;
			case TOP:
			case RIGHT:
				drawStackedString(g, this.text[i], x, area.y + area.height
						- this.text[i].length() * fm.getAscent()
						- xMarg);
				break;
			default:
			}
		}
	}
}
