/*
 * Lays out and draws a block of plain text, given as one string or as lines, inside a rectangle
 * with margins, alignment and optional word wrapping. Setting the text splits a string at '\n',
 * drops '\r' and turns text starting with an "<html" tag into plain text through Android's Html
 * parser. Measuring (findBounds, getMinimumHeight, getMinimumSize) and paint all take the
 * graphics' FontMetrics, and wrap the lines the same way through wrapped when a width is given.
 * Margins are kept in units of 1/120 of the font height and are turned into pixels only when
 * measuring or painting.
 */
package lt.selmera.chart.text;

import android.text.Html;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.math.geom.Rectangle2D;

public class TextPainter implements Serializable, AbstractTextPainter {
	private static final long serialVersionUID = -6621425807230542711L;

	/**
	 * Shared rectangle that getBounds hands out and findBounds overwrites, so every call returns
	 * the same object.
	 */
	protected Rectangle2D boundingBox = new Rectangle2D();
	protected Alignment hAlignment = Alignment.LEFT;
	protected String[] text;
	protected Alignment vAlignment = Alignment.TOP;
	/**
	 * Margins are in 1/120ths of the font height, not pixels; see getMarginInPixels.
	 */
	protected int xMargin = 20;
	protected int yMargin = 20;
	private boolean wrappingEnabled = false;
	/**
	 * Scratch builder reused by getText through getStringBuilder; created on first use.
	 */
	private StringBuilder stringBuilder;

	public TextPainter() {
	}

	public TextPainter(String text) {
		setText(text);
	}

	public TextPainter(String text, Alignment hAlignment, Alignment vAlignment) {
		this(text);

		this.hAlignment = hAlignment;
		this.vAlignment = vAlignment;
	}

	public TextPainter(String[] text) {
		setText(text);
	}

	/**
	 * Grows a prefix one character at a time and returns the index of its last character while the
	 * prefix still fits totalWidth, or -1 when even the first character is too wide.
	 */
	private int getLastFitCharIndex(String word, int totalWidth,
			FontMetrics fontMetrics) {
		int result = -1;

		int l = word.length();
		for (int i = 0; i < l; i++) {
			if (fontMetrics.stringWidth(word.substring(0, i + 1)) <= totalWidth) {
				result = i;
			} else {
				break;
			}
		}

		return result;
	}

	/**
	 * Returns the single per-instance builder, emptied, so callers must not keep its contents
	 * across calls.
	 */
	private StringBuilder getStringBuilder() {
		if (stringBuilder == null) {
			stringBuilder = new StringBuilder();
		} else {
			stringBuilder.setLength(0);
		}

		return stringBuilder;
	}

	/**
	 * Only the first line decides: after trimming, it must start with "<html" in any letter case.
	 */
	private static boolean isHtmlText(String[] text) {
		boolean result = false;

		if (text != null && text.length > 0) {
			if (text[0] != null && text[0].length() > 0) {
				result = text[0].trim().regionMatches(true, 0, "<html", 0, 5);
			}
		}

		return result;
	}

	/**
	 * Greedy wrap: each line is cut into space-separated words, and words are added to the current
	 * line while the joined width fits; a full line is emitted and the word is retried on a fresh
	 * line. With wrapping off, the input array itself is returned.
	 */
	private String[] wrapped(String[] text, double availableWidth,
			FontMetrics fontMetrics) {
		String[] result = text;

		if (wrappingEnabled) {
			List<String> strings = new ArrayList<String>(result.length);
			for (String s : result) {
				String temp = "";

				while (s.length() != 0) {
					// A leading space is kept as part of the word, so the search skips position 0.
					int index = s.indexOf(' ');
					if (index == 0) {
						index = s.indexOf(' ', 1);
					}

					if (index == -1) {
						index = s.length();
					}

					String word = s.substring(0, index);
					if (fontMetrics
							.stringWidth(temp + (temp.length() == 0 ? "" : " ")
									+ word) <= availableWidth) {
						if (index == s.length()) {
							temp += (temp.length() == 0 ? "" : " ") + word;
							s = "";
						} else {
							temp += (temp.length() == 0 ? "" : " ") + word;
							s = s.substring(index + 1);
						}
					} else {
						if (temp.length() == 0) {
							// a single word wider than the line is split by characters
							index = getLastFitCharIndex(word,
									(int) availableWidth, fontMetrics);
							// Clamping to 0 takes at least one character even when none fits, so s
							// always shrinks and the loop ends.
							if (index < 0) {
								index = 0;
							}

							temp += word.substring(0, index + 1);
							s = s.substring(index + 1);
						} else {
							strings.add(temp);
							temp = "";
						}
					}
				}

				if (temp.length() != 0) {
					strings.add(temp);
				}
			}

			result = strings.toArray(new String[strings.size()]);
		}

		return result;
	}

	/**
	 * Width is the widest line and height is line height times line count, without margins; text
	 * is wrapped only when checkBounds supplies a width.
	 */
	public Rectangle2D findBounds(AbstractGraphics g, Rectangle2D checkBounds) {
		FontMetrics fontMetrics = g.getFontMetrics();

		Rectangle2D bounds = getBounds();
		if (checkBounds != null) {
			bounds.setFrame(checkBounds);
		} else {
			bounds.setFrame(0.0, 0.0, 0.0, 0.0);
		}

		String[] text = this.text;
		if (text == null) {
			return bounds;
		}

		if (checkBounds != null) {
			text = wrapped(text, checkBounds.width, fontMetrics);
		}
		int w = 0;
		for (int i = 0; i < text.length; i++) {
			int stringWidth = fontMetrics.stringWidth(text[i]);
			w = Math.max(w, stringWidth);
		}

		bounds.setSize(w, fontMetrics.getHeight() * (text.length));

		return bounds;
	}

	public Rectangle2D getBounds() {
		if (boundingBox == null) {
			boundingBox = new Rectangle2D();
		}

		return boundingBox;
	}

	public Alignment getHorizontalAlignment() {
		return hAlignment;
	}

	public int getHorizontalMargin() {
		return xMargin;
	}

	/**
	 * Converts a margin in 1/120ths of the font height to pixels, e.g. height 24 and margin 20
	 * give 24 * 20 / 120 = 4.
	 */
	protected int getMarginInPixels(FontMetrics fontMetrics, int dimension) {
		return fontMetrics.getHeight() * dimension / 120;
	}

	/**
	 * Height of the wrapped text plus both vertical margins; leading is dropped once for the last
	 * line, e.g. height 20, leading 2, three lines give 58 before margins.
	 */
	public int getMinimumHeight(final FontMetrics fontMetrics, int checkWidth) {
		int result = 0;

		final int yMargin = getMarginInPixels(fontMetrics, this.yMargin);
		final String[] text = wrapped(this.text, checkWidth, fontMetrics);
		result = fontMetrics.getHeight() * text.length - fontMetrics.getLeading();
		result += yMargin * 2;
		result -= 0;

		return result;
	}

	/**
	 * Measures the lines unwrapped; the widest line plus both horizontal margins is the width.
	 */
	public Dimension getMinimumSize(FontMetrics fontMetrics) {
		if (text == null) {
			return new Dimension(0, 0);
		}
		int rw = 0;
		for (String s : text) {
			final int stringWidth = fontMetrics.stringWidth(s);
			rw = Math.max(rw, stringWidth);
		}

		final int xMargin = getMarginInPixels(fontMetrics, this.xMargin);
		final int yMargin = getMarginInPixels(fontMetrics, this.yMargin);
		int rh = fontMetrics.getHeight() * text.length
				- fontMetrics.getLeading();
		rw += xMargin * 2;
		rh += yMargin * 2;
		rh -= 0;
		final Dimension result = new Dimension(rw, rh);

		// When the text adds no height and no width beyond the margins, the size is zero rather
		// than margins alone.
		if (result.height == (yMargin * 2)) {
			if (result.width == (xMargin * 2)) {
				return new Dimension(0, 0);
			}
		}

		return result;
	}

	public final Dimension getMinimumSize(AbstractGraphics g) {
		return getMinimumSize(g.getFontMetrics());
	}

	/**
	 * Joins the lines with '\n', the inverse of the split in setText(String).
	 */
	public String getText() {
		if (text == null || text.length == 0)
			return "";
		if (text.length == 1)
			return text[0];

		final StringBuilder sb = getStringBuilder();
		final int l = text.length;
		for (int i = 0; i < l; i++) {
			sb.append(text[i]);
			if (i < l - 1) {
				sb.append('\n');
			}
		}

		final String result = sb.toString();
		// Empties the shared builder so it does not hold the joined text.
		sb.setLength(0);

		return result;
	}

	public Alignment getVerticalAlignment() {
		return vAlignment;
	}

	public int getVerticalMargin() {
		return yMargin;
	}

	public boolean getWrappingEnabled() {
		return wrappingEnabled;
	}

	public void paint(AbstractGraphics g, Rectangle2D bounds) {
		FontMetrics fontMetrics = g.getFontMetrics();

		int xMargin = getMarginInPixels(fontMetrics, this.xMargin);
		int yMargin = getMarginInPixels(fontMetrics, this.yMargin);

		// Wraps to the target width first, so line count and vertical placement use the wrapped
		// lines.
		String[] text = wrapped(this.text, bounds.width, fontMetrics);

		int rh = fontMetrics.getHeight() * text.length
				- fontMetrics.getLeading();
		rh += yMargin * 2;
		rh -= 0;
		// Spare vertical space after the text block and margins; it can be negative when the text
		// is taller than bounds.
		double f = bounds.height - rh;
		double y = bounds.y;
		switch (vAlignment) {
		case TOP:
		case RIGHT:
			y += (double) yMargin;
			break;
		// CENTER halves the spare space and then falls through, so it adds half as BOTTOM adds all
		// of it; e.g. height 100, block 60, margin 4 puts the top 20 + 4 below bounds.y.
		case CENTER:
			f /= 2;
		case BOTTOM:
		case LEFT:
			y += f + yMargin;
			break;
		}

		for (int i = 0; i < text.length; i++) {
			// Baseline of line i: whole line heights above it plus the ascent, measured from the
			// aligned top y.
			double stringY = fontMetrics.getHeight() * i
					+ fontMetrics.getAscent() + y - 0;
			String s = text[i];
			if (s == null || s.length() <= 0) {
				continue;
			}

			switch (hAlignment) {
			case TOP:
			case RIGHT:
				g.drawString(text[i], (int) (bounds.x + bounds.width
						- fontMetrics.stringWidth(text[i]) - xMargin),
						(int) stringY);
				break;

			// Centering uses the middle of bounds and ignores the horizontal margin.
			case CENTER:
				g.drawString(text[i], (int) (bounds.x + bounds.width / 2 - fontMetrics
						.stringWidth(text[i]) / 2.0), (int) stringY);
				break;

			case BOTTOM:
			case LEFT:
				g.drawString(text[i], (int) (bounds.x + xMargin), (int) stringY);
				break;
			}

		}
	}

	public void setHorizontalAlignment(Alignment hAlignment) {
		this.hAlignment = hAlignment;
	}

	public void setHorizontalMargin(int xMargin) {
		this.xMargin = xMargin;
	}

	public void setMargin(int m) {
		xMargin = m;
		yMargin = m;
	}

	/**
	 * A null string gives an empty line array; an existing array of the needed length is reused
	 * rather than reallocated.
	 */
	public void setText(String text) {
		if (text == null) {
			if (this.text == null || this.text.length != 0) {
				this.text = new String[0];
			}
			return;
		}

		if (this.text == null || this.text.length != 1) {
			this.text = new String[1];
		}

		this.text[0] = text;
		if (isHtmlText(this.text)) {
			text = Html.fromHtml(this.text[0]).toString();
			this.text[0] = text;
		}

		// Line count is one more than the number of '\n'; e.g. "a\r\nb" gives 2 lines, "a" and
		// "b", with '\r' dropped.
		int l = text.length();
		int newLines = 1;
		for (int i = 0; i < l; i++) {
			if (text.charAt(i) == '\n') {
				newLines += 1;
			}
		}

		if (newLines == 1) {
			return;
		}

		if (this.text == null || this.text.length != newLines) {
			this.text = new String[newLines];
		}

		for (int i = 0; i < newLines; i++) {
			this.text[i] = "";
		}

		StringBuilder builder = new StringBuilder(l);
		// start tracks roughly how many characters remain, to size each new builder.
		int t = 0, start = l;
		for (int i = 0; i < l; i++) {
			switch (text.charAt(i)) {
			case '\r':
				continue;

			case '\n':
				this.text[t] = builder.toString();
				start -= this.text[t].length();
				builder = new StringBuilder(start);
				t++;
				break;

			default:
				builder.append(text.charAt(i));
				break;
			}
		}

		this.text[t] = builder.toString();
	}

	/**
	 * Stores the caller's array as is; only if its first line looks like HTML is a new array
	 * built, with every line converted.
	 */
	public void setText(String[] text) {
		this.text = text;
		if (isHtmlText(this.text)) {
			int l = text.length;
			this.text = new String[l];
			for (int i = 0; i < l; i++) {
				this.text[i] = Html.fromHtml(text[i]).toString();
			}
		}
	}

	public void setVerticalAlignment(Alignment vAlignment) {
		this.vAlignment = vAlignment;
	}

	public void setVerticalMargin(int yMargin) {
		this.yMargin = yMargin;
	}

	public void setWrappingEnabled(boolean enabled) {
		wrappingEnabled = enabled;
	}

}
