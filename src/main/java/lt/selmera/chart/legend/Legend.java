/*
 * Collects label-and-symbol entries, measures them, arranges them in a table of cells and paints
 * that table as a chart legend, scrolling it vertically when it is taller than its box. Entries
 * come in through the addEntry variants, which can drop entries whose label repeats one already
 * present. layout() sorts the labels, measures one Dimension per entry in getEntryDimensions
 * (rewrapping text through calculateWrapingWidth) and stores a compact or grid TableLayouter.
 * paint() reads that layouter, so layout must run first; it paints the background, each cell
 * through paintLegendEntry and the scroll arrows, and records drawBounds, actualSize and margin.
 * MouseEvents, added in activate and removed in deactivate, reads those recorded fields and
 * changes scrollRange when the legend is dragged.
 */
package lt.selmera.chart.legend;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;

import lt.selmera.chart.AbstractView;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Component;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.chart2D.series.MarkerDecorableSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.AbstractLegend;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.LegendSymbol;
import lt.selmera.chart.legend.symbols.NullLegendSymbol;
import lt.selmera.chart.style.GradientStyle;
import lt.selmera.chart.style.HatchStyle;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.HatchFills;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.LegendPaintTags;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.FontUtil;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Default legend implementation for a chart. Legend uses mouse listener
 * and mouse motion listener to provide scroll if all table does not fit in
 * legend bounds. Scroll is enabled and disabled while legend is attached and
 * detached.
 */
public class Legend extends AbstractLegend {

	private static final long serialVersionUID = 4099823798787478850L;

	/**
	 * Created on first use by getEntryDimensions or paint, and used only to measure the width of a
	 * space character.
	 */
	private FontUtil fontUtil;

	/**
	 * Built in layout() and read in paint() with no null check, so paint depends on an earlier
	 * layout pass.
	 */
	private TableLayouter tableLayouter;

	/**
	 * The same instance serves as mouse and mouse-motion listener; activate adds it to the
	 * container and deactivate removes it.
	 */
	protected MouseEvents mouseEvents = new MouseEvents();

	/**
	 * Read by getLabel to join the start and end labels of range entries.
	 */
	private RangeRepresentation rangeRepresentation = new RangeRepresentation();

	/**
	 * Maximum number of columns for legend.
	 */
	private int maxColumns = 1;

	/**
	 * Defines where the symbol is placed vertically inside its cell.
	 * Default is Alignment.TOP.
	 */
	private Alignment textAlignment = Alignment.TOP;

	/**
	 * Creates an empty legend.
	 */
	public Legend() {
		// A null array makes the main constructor skip addEntries, so the legend starts empty.
		this((LegendEntry[]) null);
	}

	/**
	 * Creates a legend from the entries of the given chart and adds the
	 * legend style as a child of the chart style.
	 * 
	 * @param chart
	 *            - a chart which contains labels.
	 */
	public Legend(Chart<?> chart) {
		// A null chart gives an empty legend whose style is not linked to any chart style.
		this((chart == null ? null : chart.createLegendEntries()));

		if (chart != null)
			chart.getStyle().addChild(getStyle());
	}

	/**
	 * Creates a legend with the given entries.
	 * 
	 * @param array
	 *            - an array of legend entrys - label<->key pairs.
	 */
	public Legend(LegendEntry[] array) {
		// hatched child style of the legend style
		HatchStyle hatchStyle = new HatchStyle<>(((AbstractView) this).style, "");
		hatchStyle.setHatchFill(HatchFills.SUN_PAINT);
		hatchStyle.setColors(Color.WHITE,
				Color.WHITE);

		// Defaults are compact layout, label to the right of the symbol and vertically centred,
		// and cells filled row by row.
		this.layout = LegendLayout.COMPACT_LAYOUT;
		this.horizontalLabelAlignment = Alignment.RIGHT;
		this.verticalLabelAlignment = Alignment.CENTER;
		this.orientation = Orientation.HORIZONTAL;

		// With no text-painter margin, the spacing around labels comes from the padding that
		// getEntryDimensions and paint add.
		textPainter.setMargin(0);

		if (array != null)
			addEntries(array);

	}

	/**
	 * Computes word wrapping if word wrapping is enabled.
	 * 
	 * @param components
	 */
	private void calculateWrapingWidth(AbstractGraphics g, Dimension[] components, int margin) {
		// Cell sizes are changed only when word wrapping is on and there is at least one cell;
		// otherwise they stay as measured.
		if (this.wordWrappingEnabled && (components.length > 0)) {
			int rows, columns;

			columns = this.maxColumns;
			// Rows are the ceiling of cells over columns, e.g. 7 cells in 3 columns give 3 rows.
			// The count uses maxColumns directly, not the count a layouter settles on.
			rows = (components.length + columns - 1) / columns;

			double[] columnWidths = new double[columns];

			for (int index = 0, counter = 0; index < components.length; index++) {
				// The column follows the fill order: vertical fills each column top to bottom
				// (index / rows), horizontal fills each row left to right (index % columns). For
				// index 5 with 3 rows and 3 columns, vertical gives column 1 and horizontal gives
				// column 2.
				if (this.orientation == Orientation.VERTICAL)
					counter = index / rows;
				else
					counter = index % columns;

				columnWidths[counter] = Math.max(columnWidths[counter],
						components[index].width);
			}

			double preferredWidth = 0;

			// set preferred size
			if (this.layout == LegendLayout.COMPACT_LAYOUT) {
				// Compact layout sizes each column to its own widest cell, so the table width is
				// the sum of the column widths.
				for (int index = 0; index < columns; index++)
					preferredWidth += columnWidths[index];
			}
			// use width of widest element
			else {
				// Other layouts make every column as wide as the widest one, e.g. widths 40 and 60
				// give 60 * 2 = 120.
				for (int index = 0; index < columns; index++)
					preferredWidth = Math.max(preferredWidth, columnWidths[index]);
				preferredWidth *= columns;
			}

			// Three margins are held back, matching the padding that paint adds around the table.
			double availableWidth = this.getWidth() - (3 * margin);
			double difference = preferredWidth - availableWidth;
			double columnWidth;

			// if the preferred width is greater than the available width
			if (difference > 0) {
				// Each compact column gives up a share of the excess in proportion to its width,
				// plus one pixel. With widths 40 and 60, preferred 100 and available 80, the
				// excess of 20 gives 40 - 8 - 1 = 31 and 60 - 12 - 1 = 47.
				if (this.layout == LegendLayout.COMPACT_LAYOUT) {
					for (int index = 0; index < columns; index++)
						columnWidths[index] -= ((columnWidths[index] / preferredWidth) * difference)
								+ 1;
				} else {
					// Non-compact layouts divide the available width evenly among the columns.
					columnWidth = availableWidth / columns;
					for (int index = 0; index < columns; index++)
						columnWidths[index] = columnWidth;
				}

				// Runs only when the table was too wide: every cell is measured again with its
				// text wrapped to fit its new column width.
				for (int index = 0, column = 0; index < components.length; index++) {
					if (this.orientation == Orientation.VERTICAL)
						column = index / rows;
					else
						column = index % columns;

					// Cell index equals entry index because getEntryDimensions builds the array in
					// entry order.
					LegendEntry currentEntry = this.entries.get(index);

					this.textPainter.setText(getLabel(currentEntry));

					// Separators and symbol-less entries use the NULL font, the same choice made
					// when the cell was first measured.
					LegendPaintTags t = LegendPaintTags.LABEL;
					if (currentEntry.getSymbol() == null
							|| currentEntry.getSymbol() instanceof NullLegendSymbol)
						t = LegendPaintTags.NULL;

					FontMetrics fm = g.getFontMetrics(
							this.textStyle.getFont(t));

					Dimension minimum = this.textPainter.getMinimumSize(fm);
					int relationWidth, relationHeight;
					Dimension d = components[index];

					// The measured cell minus the bare text size leaves the non-text part of the
					// cell, such as the symbol area and padding, which stays fixed while the text
					// wraps.
					relationWidth = d.width - minimum.width;
					relationHeight = d.height - minimum.height;

					// The text gets whatever is left of the column width after that fixed part.
					columnWidth = columnWidths[column] - relationWidth;

					double h = this.textPainter.getMinimumHeight(fm,
							(int) columnWidth)
							+ relationHeight;

					// The cell takes the full column width and the wrapped text height plus the
					// fixed part.
					components[index] = new Dimension((int) columnWidths[column],
							(int) h);
				}
			}
		}
	}

	/**
	 * @return <code>true</code> only if they are equal objects or both are
	 *         <code>null</code>. In other cases returns <code>false</code>
	 */
	private boolean equals(GradientStyle<? extends AbstractPaintTags> a,
			GradientStyle<? extends AbstractPaintTags> b) {
		if (a == null && b == null)
			return true;
		if (a == null || b == null)
			return false;
		return a.equals(b);
	}

	/**
	 * Builds the text of an entry, joining start and end labels of a range.
	 */
	private String getLabel(LegendEntry entry) {
		String ll = entry.getLabel();
		// Only entries with an end label are treated as ranges. For label "10", end label "20" and
		// separator "-", the text is "10-20"; with brackets it becomes "[10-20)" when inclusion is
		// set, otherwise "(10-20)".
		if (entry.getEndLabel() != null) {
			ll += this.rangeRepresentation.rangeSeparator + entry.getEndLabel();
			if (this.rangeRepresentation.showBrackets) {
				if (this.rangeRepresentation.bracketsWithInclusion)
					ll = '[' + ll + ')';
				else
					ll = '(' + ll + ')';
			}
		}
		return ll;
	}

	/**
	 * @return <code>true</code> if the height of all elements is greater than
	 *         the legend height and scroll is possible.
	 */
	private boolean isScrollable() {
		// Both actualSize and drawBounds are set by paint, so the answer reflects the most recent
		// paint.
		return actualSize.height > (drawBounds.height - this.margin);
	}

	/**
	 * Paints symbol with his label inside the given rectangle.
	 * 
	 * @param g
	 *            Graphics in which legend will be painted.
	 * @param entry
	 *            value containing symbol and label pair used to paint one line
	 *            in legend.
	 * @param rect
	 *            rectangle in which symbol and label are painted.
	 * @param keyWidth
	 *            width of box in which symbol is painted.
	 * @param preferredHeight
	 *            preferred height of one line of legend.
	 * @param margin
	 *            horizontal space reserved for the symbol before the label.
	 */
	private void paintLegendEntry(AbstractGraphics g, LegendEntry entry,
			Rectangle2D rect, int keyWidth, int preferredHeight, int margin) {

		PaintMode paintMode;

		// Both maps belong to the container; this method adds the entry's hot spot and the label
		// and focus areas to them.
		HotSpotMap hsMap = getContainer().getHotSpotMap();
		ChartObjectsMap posMap = getContainer()
				.getChartObjectsMap();

		Rectangle2D symbolRect = new Rectangle2D(rect); // symbol rectangle
		Rectangle2D keyRect;

		// The symbol box starts at the left of the cell and is as wide as the widest symbol in the
		// legend, so symbols line up in every row.
		symbolRect.width = keyWidth;
		// textAlignment positions a line of height preferredHeight within the cell. For a cell at
		// y=0 with height 30 and preferredHeight 12, CENTER gives y = 0 + 15 - 6 = 9 and BOTTOM
		// gives 18; TOP leaves y at 0.
		if (this.textAlignment == Alignment.CENTER)
			symbolRect.y = symbolRect.y + (symbolRect.height / 2.0)
					- (preferredHeight / 2);
		else if (this.textAlignment == Alignment.BOTTOM)
			symbolRect.y = symbolRect.y + symbolRect.height
					- preferredHeight;

		// When the label sits above or below the symbol, the symbol gets half the cell height and
		// the label gets the other half.
		if (this.verticalLabelAlignment == Alignment.TOP
				|| this.verticalLabelAlignment == Alignment.BOTTOM)
			symbolRect.height /= 2.0;

		// With the label on top, the symbol moves to the last preferredHeight of the cell, below
		// the label.
		if (this.verticalLabelAlignment == Alignment.TOP)
			symbolRect.y = (rect.y + rect.height - preferredHeight);

		// With the label on the left, the symbol moves to the right edge of the cell.
		if (this.horizontalLabelAlignment == Alignment.LEFT)
			symbolRect.x = rect.x + rect.width - symbolRect.width;

		// For horizontally centred labels, the symbol spans the whole cell width when the label is
		// also vertically centred; otherwise it is centred horizontally.
		if (this.horizontalLabelAlignment == Alignment.CENTER) {
			if (this.verticalLabelAlignment == Alignment.CENTER)
				symbolRect.width = rect.width;
			else
				symbolRect.x += (rect.width - symbolRect.width) / 2.0;
		}

		// The composite is reset before the symbol is drawn; the label's own composite is applied
		// only after the symbol.
		Graphics2DFallback.strategy.setComposite(g, null);

		ChartEntity refEntity = entry.getReferencedEntity();
		// Fill painting is the default, and a marker-decorable series supplies its own paint mode.
		// The hot spot is mapped here, while rect still covers the whole cell.
		paintMode = PaintMode.FILL_PAINT;
		if (refEntity != null) {
			if (refEntity instanceof MarkerDecorableSeries)
				paintMode = ((MarkerDecorableSeries) refEntity).getPaintMode();
			hsMap.mapEntity(new LegendEntryEntity(refEntity, entry), rect);
		}

		// draw the symbol, if any
		if (entry.getSymbol() != null)
			entry.getSymbol().draw(g, this.style, symbolRect, paintMode);

		// draw legend text label
		this.textPainter.setText(getLabel(entry));

		double w;
		// With the label on the left, margin is held back for the symbol and the text is
		// right-aligned at its minimum width. For x=0, width 100, margin 20 and text width 50, the
		// label box becomes x=30, width 50, ending where the symbol area begins.
		if (this.horizontalLabelAlignment == Alignment.LEFT) {
			rect.width -= margin;
			w = this.textPainter.getMinimumSize(g).width;
			rect.x += rect.width - w;
			rect.width = w;
		} else if (this.horizontalLabelAlignment == Alignment.CENTER) {
			w = rect.width - this.textPainter.getMinimumSize(g).width;
			rect.x += w / 2.0;
			rect.width -= w;
		} else {
			rect.x += margin;
			rect.width -= margin;
		}

		// With the label at the bottom, it starts just below the half-height symbol box; with the
		// label on top, it keeps the cell top. In both cases its height shrinks to the text
		// height.
		if (this.verticalLabelAlignment == Alignment.BOTTOM) {
			rect.y += symbolRect.height;
			rect.height = this.textPainter.getMinimumSize(g).height;
		} else if (this.verticalLabelAlignment == Alignment.TOP) {
			rect.height = this.textPainter.getMinimumSize(g).height;
		}

		// The label background and focus outline reach 2 pixels to the left of the text.
		keyRect = new Rectangle2D(rect.x - 2, rect.y, rect.width + 2, rect.height);

		// Only the currently selected entry gets a focus outline and is mapped under the FOCUS
		// tag.
		if (entry == this.currentSelection) {
			ShapePainter.paintOutline(g, LegendPaintTags.FOCUS, keyRect, this.style,
					-1);
			posMap.mapChartObject(this, LegendPaintTags.FOCUS, keyRect);
		}

		LegendPaintTags t = LegendPaintTags.LABEL;
		if (entry.getSymbol() == null
				|| entry.getSymbol() instanceof NullLegendSymbol)
			t = LegendPaintTags.NULL;

		Graphics2DFallback.strategy.setComposite(g,
				this.paintStyle.getComposite(t));
		g.setColor(this.textStyle.getColor(t));
		g.setFont(this.textStyle.getFont(t));
		// When the label's gradient equals the legend's default gradient, only an outline is
		// drawn; otherwise the label background is painted in the tag's paint mode.
		if (this.paintStyle.getPaintMode(t) == PaintMode.GRADIENT_PAINT
				&& equals(this.paintStyle.getGradientStyle(t),
						this.paintStyle
								.getGradientStyle(LegendPaintTags.DEFAULT)))
			ShapePainter.paintOutline(g, t, keyRect, this.style, -1);
		else
			ShapePainter.paint(g, t, this.paintStyle.getPaintMode(t), keyRect,
					this.style, -1);

		// The label area is mapped under the LABEL tag before the text is painted into rect.
		posMap.mapChartObject(this, LegendPaintTags.LABEL, keyRect);
		this.textPainter.paint(g, rect);
	}

	@Override
	protected void activate() {
		// The base activation runs first, then the listeners are added and the cursor is prepared
		// for scrolling.
		super.activate();
		this.getContainer().addMouseListener(this.mouseEvents);
		this.getContainer().addMouseMotionListener(this.mouseEvents);
		initCursor();
	}

	@Override
	public void addEntries(LegendEntry[] array) {
		// Entries added through this overload are always checked for duplicate labels.
		addEntries(array, true);
	}

	/**
	 * Add entries to the legend. <code>array</code> elements wich labels equals
	 * to some entrys which exists in the legend will be omited if parameter
	 * <code>uniqueCheck</code> is <code>true</code>. <br>
	 * <b>Note</b>: If two entrys are added with the same label, only one of
	 * them will be shown.
	 * 
	 * @param array
	 *            an array of <code>LegendEntry</code>s to add
	 * @param uniqueCheck
	 *            if <code>true</code>, only unique entries will be added to the
	 *            legend
	 */
	public void addEntries(LegendEntry[] array, boolean uniqueCheck) {
		// The array itself must not be null; null elements inside it are skipped.
		for (LegendEntry entry : array) {
			if (entry != null)
				addEntry(entry, uniqueCheck);
		}
	}

	@Override
	public void addEntry(String label, LegendSymbol symbol) {
		addEntry(new LegendEntry(label, symbol), true);
	}

	@Override
	public void addEntry(LegendEntry basicKey) {
		addEntry(basicKey, true);
	}

	/**
	 * Add one entry to the <code>legend</code>. If parameter
	 * <code>checkUnique</code> is <code>true</code> such entry will be added
	 * only if there is no such (i.e. entries labels equals) entry in the
	 * legend. <br>
	 * If two entrys are added with the same label, only one of them will be
	 * shown.
	 */
	public void addEntry(LegendEntry entry, boolean checkUnique) {
		// An entry with a null label is never added, whatever the value of checkUnique.
		if (entry.getLabel() == null)
			return;

		if (checkUnique) {
			boolean exists = false;

			for (int i = 0, l = entries.size(); i < l; i++) {
				LegendEntry e = entries.get(i);

				// A match needs an exact string match with a non-empty new label, so empty labels,
				// such as those from addSeparator(), are added every time. When labels clash, the
				// entry added first is kept.
				if ((e.getLabel() != null) && (entry.getLabel().length() != 0)
						&& (e.getLabel().compareTo(entry.getLabel()) == 0)) {
					exists = true;
					break;
				}
			}

			if (exists)
				return;
		}

		this.entries.add(entry);
	}

	@Override
	public void addSeparator() {
		// An empty label with a NullLegendSymbol is styled with the NULL tag and passes the
		// duplicate check every time.
		addEntry("", new NullLegendSymbol());

	}

	@Override
	public void addSeparator(String title) {
		// Unlike the untitled form, a titled separator is skipped when an entry with the same
		// title already exists.
		addEntry(title, new NullLegendSymbol());

	}

	@Override
	protected void deactivate() {
		super.deactivate();
		// The same mouseEvents object added in activate is removed, which stops drag scrolling.
		this.getContainer().removeMouseListener(this.mouseEvents);
		this.getContainer().removeMouseMotionListener(this.mouseEvents);
	}

	protected Dimension[] getEntryDimensions(AbstractGraphics g) {
		int height, symbolAreaWidth, maxKeyWidth;

		Dimension minimum;
		FontMetrics fontMetrics;

		// One dimension per entry, in the same order as entries.
		Dimension[] d = new Dimension[this
				.entries.size()];

		for (int index = 0, length = this.entries.size(); index < length; index++) {
			LegendEntry entry = this.entries.get(index);

			this.textPainter.setText(getLabel(entry));

			LegendPaintTags t = LegendPaintTags.LABEL;
			if (entry.getSymbol() == null
					|| entry.getSymbol() instanceof NullLegendSymbol)
				t = LegendPaintTags.NULL;

			fontMetrics = g.getFontMetrics(this.textStyle.getFont(t));
			minimum = this.textPainter.getMinimumSize(fontMetrics);

			maxKeyWidth = getMaxKeyWidth(g);
			// A quarter of the font height is used as padding, e.g. 4 for a 16-pixel font.
			height = fontMetrics.getHeight() / 4;
			if (this.fontUtil == null)
				this.fontUtil = new FontUtil();
			// The symbol area is a space width, plus the widest symbol, plus the padding.
			symbolAreaWidth = this.fontUtil.getCharWidth(' ', fontMetrics)
					+ maxKeyWidth + height;
			// A label to the left or right sits beside the symbol, so the cell width includes the
			// symbol area; centred labels add only the padding.
			switch (this.horizontalLabelAlignment) {
			case LEFT:
			case RIGHT:
				d[index] = new Dimension(minimum.width + symbolAreaWidth,
						minimum.height + height);
				break;
			default:
				d[index] = new Dimension(minimum.width + height,
						minimum.height + height);
			}

			switch (this.verticalLabelAlignment) {
			case TOP:
			case BOTTOM:
				// Top and bottom labels stack the symbol and the text, so the height doubles minus
				// one padding. For text 16 high with padding 4, the height goes from 20 to 20 + 20
				// - 4 = 36.
				d[index].height = d[index].height + d[index].height - height;
				break;
			case CENTER:
			default:
				break;
			}
		}

		// word wrapping
		this.calculateWrapingWidth(g, d, this.margin);

		return d;
	}

	public int getMaxColumns() {
		return this.maxColumns;
	}

	/**
	 * Iterates through entries and finds maximum allowed width for symbol
	 * rectangle.
	 */
	protected int getMaxKeyWidth(AbstractGraphics g) {
		LegendEntry entry;
		int width;
		int maxWidth = 0;

		for (int index = 0, length = this.entries.size(); index < length; index++) {
			entry = this.entries.get(index);
			try {
				// The font is set for each entry before measuring, because the symbol measures
				// itself through g. This leaves g holding the font of the last measured entry.
				if (entry.getSymbol() != null) {
					if (entry.getSymbol() instanceof NullLegendSymbol)
						g.setFont(this.textStyle.getFont(LegendPaintTags.NULL));
					else
						g.setFont(this.textStyle.getFont(LegendPaintTags.LABEL));

					width = (entry.getSymbol()).getPreferredWidth(g);
					maxWidth = Math.max(maxWidth, width);
				}
			} catch (Exception exc) {
			}
		}

		// 0 when no entry has a symbol.
		return maxWidth;
	}

	@Override
	public Dimension getPreferredSize(AbstractGraphics g) {

		Dimension d;

		// mh ends as the larger of a quarter of the LABEL and DEFAULT font heights, e.g. heights
		// 16 and 20 give max(4, 5) = 5.
		int mh = g.getFontMetrics(
				this.textStyle.getFont(LegendPaintTags.LABEL)).getHeight();
		mh = Math.max(mh / 4, g.getFontMetrics(
				this.textStyle.getFont(LegendPaintTags.LABEL)).getHeight() / 4);
		mh = Math.max(mh, g.getFontMetrics(
				this.textStyle.getFont(LegendPaintTags.DEFAULT)).getHeight() / 4);

		// A local layouter is used here, so asking for the preferred size leaves the tableLayouter
		// field from layout() untouched.
		TableLayouter tl;
		if (this.layout == LegendLayout.COMPACT_LAYOUT)
			tl = new CompactTableLayouter(this.maxColumns, this.orientation);
		else
			tl = new GridTableLayouter(this.maxColumns, this.orientation);

		tl.setAvailableSpace(this.getWidth(), this.getHeight());
		tl.setCells(getEntryDimensions(g));
		d = tl.getSize();

		// Padding of three quarter-heights is added only to a non-empty table; an empty legend
		// reports 0 by 0.
		if ((d.width != 0) && (d.height != 0)) {
			d.width += mh * 3;
			d.height += mh * 3;
		}

		// An explicitly set dimension replaces the computed size entirely.
		if (this.dimension != null) {
			d.width = this.dimension.width;
			d.height = this.dimension.height;
		}

		return d;
	}

	public RangeRepresentation getRangeRepresentation() {
		return this.rangeRepresentation;
	}

	@Override
	protected void layout(AbstractGraphics g) {
		// Labels are sorted before measuring; paint later draws cell i for entries.get(i).
		sortLabels();

		this.tableLayouter = (this.layout == LegendLayout.COMPACT_LAYOUT
				? new CompactTableLayouter(
						this.maxColumns, this.orientation)
				: new GridTableLayouter(
						this.maxColumns, this.orientation));

		// The legend's own width is what CompactTableLayouter compares column widths against when
		// choosing its column count.
		this.tableLayouter.setAvailableSpace(this.getWidth(), this.getHeight());
		this.tableLayouter.setCells(getEntryDimensions(g));
	}

	@Override
	protected void paint(AbstractGraphics g) {
		int column = 0, counter, length;
		int fontHeight, maxKeyWidth, symbolAreaWidth;
		Rectangle2D rect;
		Enumeration<LegendEntry> enumeration;
		LegendEntry entry;
		ChartObjectsMap posMap = getContainer()
				.getChartObjectsMap();
		double xSpace = 0, ySpace = 0;

		// With no entries nothing is painted, not even the background, and drawBounds and
		// actualSize keep their earlier values.
		if (!this.entries.isEmpty()) {
			Graphics2DFallback.strategy.setHints(g, this.paintStyle.getRenderingHints());

			// set font and get metrics
			g.setFont(this.textStyle.getFont(LegendPaintTags.DEFAULT));
			FontMetrics fontMetrics = g.getFontMetrics();

			// margin is a quarter of the DEFAULT font height. It is stored in a field, so later
			// wrapping and scroll limits use it too.
			this.margin = (fontMetrics.getHeight() / 4);
			maxKeyWidth = getMaxKeyWidth(g);

			// This value is passed as preferredHeight to paintLegendEntry.
			fontHeight = fontMetrics.getHeight() - this.margin;

			if (this.fontUtil == null)
				this.fontUtil = new FontUtil();

			// The symbol area here has no padding; it is passed as the margin argument of
			// paintLegendEntry.
			symbolAreaWidth = this.fontUtil.getCharWidth(' ', fontMetrics)
					+ maxKeyWidth;
			Dimension d = this.tableLayouter.getSize();

			// save actual size, needed for scrolling
			this.actualSize = new Dimension(d.width, d.height);
			// Both layouters return a new Dimension from getSize, so padding d does not alter the
			// layouter.
			d.width += this.margin * 3;
			d.height += this.margin * 3;

			rect = getBounds();
			// Compact and grid legends are centred horizontally and shrunk to their content, e.g.
			// bounds 300 wide and content 200 wide give x += 50 and width 200. The expanded layout
			// keeps the full bounds.
			if ((this.layout == LegendLayout.COMPACT_LAYOUT)
					|| (this.layout == LegendLayout.GRID_LAYOUT)) {
				rect.x += Math.max(0, (rect.width - d.width) / 2.0);
				rect.width = Math.min(d.width, rect.width);
				rect.height = Math.min(d.height, rect.height);
			}

			// The first inset gives the box for the background and outline; a second inset below
			// gives the area for the cells.
			rect.grow(-this.margin, -this.margin);

			// when painting outline rectangle, maximum coordinates are one
			// before its bounds (scrollable area)
			rect.width++;
			rect.height++;

			this.drawBounds = new Rectangle2D(rect.x, rect.y,
					rect.width - 1, rect.height - 1);

			// keep clip
			Rectangle2D originalClip = g.getClipBounds();
			// Painting is limited to the legend box, and originalClip is restored at the end.
			g.setClip(originalClip.createIntersection(rect));

			// When the legend's own paint mode is FILL_PAINT, the paint style's mode decides; any
			// other legend mode is used as is.
			PaintMode fillMode = PaintMode.FILL_PAINT == this.getPaintMode()
					? this.getPaintStyle().getPaintMode()
							: this.getPaintMode();
			ShapePainter.paintFill(g, LegendPaintTags.DEFAULT, fillMode,
					this.drawBounds, this.style);
			ShapePainter.paintOutline(g, LegendPaintTags.DEFAULT, this.drawBounds,
					this.style, -1);

			posMap.mapChartObject(this, LegendPaintTags.DEFAULT,
					new Rectangle2D(rect));

			rect.grow(-this.margin, -this.margin);

			enumeration = Collections.enumeration(this.entries);

			// The expanded layout spreads the cells evenly. Leftover space is split into two gaps
			// per row, and row r is shifted by (2r + 1) * ySpace. For a content height of 100, 2
			// rows and an average cell height of 20: (100 - 40) / 4 = 15, so row 0 moves down 15
			// and row 1 moves down 45. Columns work the same way with xSpace.
			if (this.layout == LegendLayout.EXPANDED_LAYOUT) {
				int cellCount = 0;
				int averageWidth = 0, averageHeight = 0;

				while (enumeration.hasMoreElements()) {
					enumeration.nextElement();

					Rectangle2D cellBounds = this.tableLayouter.getCellBounds(cellCount);

					averageHeight += cellBounds.height;
					averageWidth += cellBounds.width;

					cellCount++;
				}

				int rows = this.tableLayouter.getRows();

				ySpace = Math.max(((rect.height - ((averageHeight * rows) / cellCount)) / (rows * 2.0)), 0);
				xSpace = Math.max(((rect.width - ((averageWidth * this.tableLayouter.getColumns()) / cellCount)) / (this.tableLayouter.getColumns() * 2.0)), 0);
			}

			counter = 0;
			// A fresh enumeration is needed because the first pass used up the earlier one;
			// counter is the cell index.
			enumeration = Collections.enumeration(this.entries);
			while (enumeration.hasMoreElements()) {
				entry = enumeration.nextElement();
				int row;

				Rectangle2D cellRect = this.tableLayouter.getCellBounds(counter);

				// get row and column
				if (this.orientation == Orientation.HORIZONTAL) {
					// Horizontal orientation fills row by row, matching how the layouters assign
					// getCellBounds.
					length = this.tableLayouter.getColumns();
					row = counter / length;
					column = counter % length;
				} else {
					length = this.tableLayouter.getRows();
					row = counter % length;
					column = counter / length;
				}

				// The scroll limit is content height minus visible height plus margin, e.g. 200 -
				// 120 + 4 = 84. A negative limit resets scrolling to 0, and a stored scrollRange
				// above the limit is cut back to it.
				double maxScroll = this.actualSize.height - this.drawBounds.height
						+ this.margin;
				if (maxScroll < 0)
					this.scrollRange = 0;
				else if (this.scrollRange > maxScroll)
					this.scrollRange = maxScroll;

				// translate current cell into the legend bounds
				cellRect.translate(rect.x + (((column * 2) + 1) * xSpace),
						rect.y - this.scrollRange + (((row * 2) + 1) * ySpace));
				// Trimming each cell by the margin leaves a gap between neighbouring cells.
				cellRect.height -= this.margin;
				cellRect.width -= this.margin;
				paintLegendEntry(g, entry, cellRect, maxKeyWidth, fontHeight,
						symbolAreaWidth);
				counter++;
			}

			// draw scroll shapes
			double maxScrollRange = this.actualSize.height - this.drawBounds.height
					+ this.margin;
			// Scroll strips and arrows appear only when the content is taller than the visible
			// area.
			if (maxScrollRange > 0) {
				// A strip is half the font height, e.g. 8 for a 16-pixel font.
				int scrollRectSize = (int) (fontMetrics.getHeight() / 2);

				Rectangle2D scrollRect;
				Polygon2D scrollShape;

				// if we are not at the topmost scroll position
				if (this.scrollRange != 0) {
					// The top strip and up arrow appear only when the view is scrolled away from
					// the top.
					scrollRect = new Rectangle2D(
							this.drawBounds.x,
							this.drawBounds.y,
							this.drawBounds.width + 1,
							scrollRectSize);

					ShapePainter.paintFill(g, LegendPaintTags.DEFAULT,
							PaintMode.FILL_PAINT, scrollRect, this.style);
					posMap.mapChartObject(this, LegendPaintTags.DEFAULT,
							scrollRect);
					// The up triangle has its apex centred a rounded quarter-strip below the top
					// edge, with a base half a strip lower and one strip wide.
					scrollShape = new Polygon2D();
					scrollShape.addPoint(
							this.drawBounds.x + (this.drawBounds.width / 2.0),
							this.drawBounds.y + (int) (scrollRectSize / 4.0 + .5));
					scrollShape.addPoint(this.drawBounds.x
							+ (this.drawBounds.width / 2.0) - scrollRectSize / 2,
							this.drawBounds.y + (int) (scrollRectSize / 4.0 + .5)
							+ scrollRectSize / 2);
					scrollShape.addPoint(this.drawBounds.x
							+ (this.drawBounds.width / 2.0) + scrollRectSize / 2,
							this.drawBounds.y + (int) (scrollRectSize / 4.0 + .5)
							+ scrollRectSize / 2);
					scrollShape.close();

					g.setColor(this.style.getForeground());
					posMap.mapChartObject(this, LegendPaintTags.DEFAULT,
							scrollShape);
					g.fill(scrollShape);
				}

				// if we are not at the lowermost scroll position
				if (!DoubleComparator.equals(this.scrollRange, maxScrollRange)) {
					// The bottom strip and down arrow appear only until scrollRange reaches the
					// scroll limit; DoubleComparator does that comparison.
					scrollRect = new Rectangle2D(
							this.drawBounds.x,
							this.drawBounds.y + this.drawBounds.height + 1
							- scrollRectSize,
							this.drawBounds.width + 1,
							scrollRectSize);

					ShapePainter.paintFill(g, LegendPaintTags.DEFAULT,
							PaintMode.FILL_PAINT, scrollRect, this.style);
					posMap.mapChartObject(this, LegendPaintTags.DEFAULT,
							scrollRect);
					// The down triangle mirrors the up arrow, pointing to the bottom edge of the
					// visible area.
					scrollShape = new Polygon2D();
					scrollShape.addPoint(
							this.drawBounds.x + (this.drawBounds.width / 2.0),
							this.drawBounds.y + this.drawBounds.height + 1
							- (int) (scrollRectSize / 4.0 + .5));
					scrollShape.addPoint(this.drawBounds.x
							+ (this.drawBounds.width / 2.0) - scrollRectSize / 2,
							this.drawBounds.y + this.drawBounds.height + 1
							- (int) (scrollRectSize / 4.0 + .5) - scrollRectSize
							/ 2);
					scrollShape.addPoint(this.drawBounds.x
							+ (this.drawBounds.width / 2.0) + scrollRectSize / 2,
							this.drawBounds.y + this.drawBounds.height + 1
							- (int) (scrollRectSize / 4.0 + .5) - scrollRectSize
							/ 2);
					scrollShape.close();

					Graphics2DFallback.strategy.setComposite(g, this.paintStyle.getComposite());
					g.setColor(this.style.getForeground());
					g.fill(scrollShape);
					posMap.mapChartObject(this, LegendPaintTags.DEFAULT,
							scrollShape);
				}
			}

			// restore clip
			g.setClip(originalClip);
		}
	}

	public void setMaxColumns(int maxColumns) {
		// Both layouters and calculateWrapingWidth use this value as the column limit; it takes
		// effect on the next layout.
		this.maxColumns = maxColumns;
	}

	/**
	 * Callers set the available space, then the cells, before asking for sizes or bounds. Cell
	 * bounds are given relative to the table's top-left corner, and paint translates them into
	 * place.
	 */
	private interface TableLayouter {

		Rectangle2D getCellBounds(int index);

		int getColumns();

		int getRows();

		Dimension getSize();

		void setAvailableSpace(double width, double height);

		void setCells(Dimension[] cellSizes);
	}

	/**
	 * Shares the legend's scroll state (mouseClick, lastPt, scrollRange, cursor fields). A press
	 * starts a drag, each drag event moves scrollRange, and a release ends the drag.
	 */
	private class MouseEvents implements MouseListener, MouseMotionListener,
			Serializable {

		private static final long serialVersionUID = -4744146452352438860L;

		MouseEvents() {
		}

		@Override
		public void mouseClicked(MouseEvent e) {
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			Point p = e.getPoint();
			// A drag counts only after a press that started a scroll, and only while the pointer
			// stays inside the legend box.
			if ((mouseClick != null)
					&& drawBounds.contains(new Point2D(p.x, p.y))) {
				// Moving the pointer up scrolls the content up: last y 100 and new y 90 add 10.
				// The result is clamped between 0 and the same limit paint uses.
				scrollRange += (lastPt.y - e.getPoint().y);
				if (scrollRange < 0)
					scrollRange = 0;

				double maxScroll = actualSize.height - drawBounds.height
						+ margin;
				if (scrollRange > maxScroll)
					scrollRange = maxScroll;

				// lastPt is updated so that each event adds only the movement since the previous
				// one.
				lastPt = e.getPoint();
				repaint();
				e.consume();
			}
		}

		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseExited(MouseEvent e) {
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			// The move cursor is shown on entering a scrollable legend, and the previous cursor is
			// saved and put back on leaving. A NullPointerException, such as when drawBounds is
			// still null, is ignored.
			try {
				Point p = e.getPoint();
				if (drawBounds.contains(new Point2D(p.x, p.y))) {
					if ((getContainer() instanceof Component)
							&& !cursorChanged && isScrollable()) {
						Component component = (Component) getContainer();
						tempCursor = component.getCursor();
						component.setCursor(moveCursor);
						cursorChanged = true;
					}
				} else if (cursorChanged) {
					((Component) getContainer()).setCursor(tempCursor);
					cursorChanged = false;
				}
			} catch (NullPointerException ex) {
			}
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// drawBounds stays null until the first paint, so presses are ignored before then.
			if (drawBounds == null)
				return;

			Point p = e.getPoint();
			// The press point is recorded only when it is inside the legend and the content can
			// scroll; this is what turns on mouseDragged.
			if ((drawBounds.contains(new Point2D(p.x, p.y)) && isScrollable())) {
				mouseClick = e.getPoint();
				lastPt = mouseClick;
				e.consume();
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			// Releasing ends the drag; the event is consumed only if a drag had started.
			if (mouseClick != null) {
				lastPt = null;
				mouseClick = null;
				e.consume();
			}
		}
	}

	/**
	 * Each column is as wide as its widest cell and each row as tall as its tallest, so cells have
	 * different sizes.
	 */
	private static class CompactTableLayouter implements TableLayouter,
			Serializable {

		private static final long serialVersionUID = -7104334897088035550L;
		int columns, rows, widths[], heights[];
		Orientation orientation;
		int maxColumns;
		double  width;
		double height;

		public CompactTableLayouter(int maxColumns, Orientation orientation) {
			super();
			this.maxColumns = maxColumns;
			this.orientation = orientation;
		}

		@Override
		public Rectangle2D getCellBounds(int index) {
			int row, column;
			if (this.orientation == Orientation.VERTICAL) {
				row = index % this.rows;
				column = index / this.rows;
			} else {
				row = index / this.columns;
				column = index % this.columns;
			}

			int x = 0;
			// x is the sum of the earlier column widths, e.g. widths {30, 50} put column 1 at
			// x=30; y works the same way with row heights.
			for (int i = 0; i < column; i++)
				x += this.widths[i];

			int y = 0;
			for (int i = 0; i < row; i++)
				y += this.heights[i];

			return new Rectangle2D(x, y,
					this.widths[column], this.heights[row]);
		}

		@Override
		public int getColumns() {
			return this.columns;
		}

		@Override
		public int getRows() {
			return this.rows;
		}

		@Override
		public Dimension getSize() {
			int w = 0, h = 0;

			for (int i : this.widths)
				w += i;

			for (int i : this.heights)
				h += i;

			return new Dimension(w, h);
		}

		@Override
		public void setAvailableSpace(double width, double height) {
			this.width = width;
			this.height = height;
		}

		@Override
		public void setCells(Dimension[] cellSize) {
			// No cells give a 0 by 0 table with empty width and height arrays.
			if (cellSize.length == 0) {
				this.columns = 0;
				this.rows = 0;
				this.widths = new int[0];
				this.heights = new int[0];

				return;
			}

			// The count starts one above the limit because the loop takes one away before each
			// try.
			this.columns = Math.min(this.maxColumns, cellSize.length) + 1;

			// reduce the column count until the columns fit the available width
			int w;
			do {
				// The loop stops at one column even if that column is still wider than the
				// available space.
				if (this.columns == 1)
					break;
				this.columns--;

				this.columns = Math.max(1, this.columns);
				this.rows = (cellSize.length + this.columns - 1)
						/ this.columns;
				// Columns are recomputed from the rows so that no trailing column is empty, e.g. 5
				// cells in 4 columns need 2 rows, which fill only 3 columns.
				this.widths = new int[(this.columns = Math.min(
						(cellSize.length + this.rows - 1) / this.rows,
						this.columns))];
				this.heights = new int[this.rows];

				// Widths and heights are the maximum over the cells that fall in each column and
				// row, in the orientation's fill order.
				if (this.orientation == Orientation.VERTICAL) {
					for (int index = 0; index < cellSize.length; index++) {
						this.widths[index / this.rows] = Math.max(
								this.widths[index / this.rows],
								cellSize[index].width);

						this.heights[index % this.rows] = Math.max(
								this.heights[index % this.rows],
								cellSize[index].height);
					}
				} else {
					for (int index = 0; index < cellSize.length; index++) {
						this.widths[index % this.columns] = Math.max(
								this.widths[index % this.columns],
								cellSize[index].width);

						this.heights[index / this.columns] = Math.max(
								this.heights[index / this.columns],
								cellSize[index].height);
					}
				}

				// The loop repeats until the total width is below the available width. For a limit
				// of 3, five cells 40 wide and width 100: 3 columns give 120, so it drops to 2
				// columns (3 rows), which give 80 and stop.
				w = 0;
				for (int i : this.widths)
					w += i;
			} while (!(w < this.width));
		}
	}

	/**
	 * Every cell has the size of the largest cell, so positions are simple multiples of that size.
	 */
	private static class GridTableLayouter implements TableLayouter,
			Serializable {

		private static final long serialVersionUID = -5775452361008211481L;

		int columns, rows, cellWidth, cellHeight;

		Orientation orientation;

		int maxColumns;

		double width, height;

		public GridTableLayouter(int maxColumns, Orientation orientation) {
			super();
			this.maxColumns = maxColumns;
			this.orientation = orientation;
		}

		@Override
		public Rectangle2D getCellBounds(int index) {
			int row, column;
			if (this.orientation == Orientation.VERTICAL) {
				row = index % this.rows;
				column = index / this.rows;
			} else {
				row = index / this.columns;
				column = index % this.columns;
			}

			return new Rectangle2D(
					column * this.cellWidth, row * this.cellHeight,
					this.cellWidth,
					this.cellHeight);
		}

		@Override
		public int getColumns() {
			return this.columns;
		}

		@Override
		public int getRows() {
			return this.rows;
		}

		@Override
		public Dimension getSize() {
			return new Dimension(this.cellWidth * this.columns,
					this.cellHeight * this.rows);
		}

		@Override
		public void setAvailableSpace(double width, double height) {
			this.width = width;
			this.height = height;
		}

		@Override
		public void setCells(Dimension[] cellSize) {
			// No cells give zero columns, zero rows and a zero cell size.
			if (cellSize.length == 0) {
				this.columns = 0;
				this.rows = 0;
				this.cellWidth = this.cellHeight = 0;

				return;
			}
			this.cellHeight = this.cellWidth = 0;

			for (Dimension element : cellSize) {
				this.cellWidth = Math.max(this.cellWidth, element.width);
				this.cellHeight = Math.max(this.cellHeight, element.height);
			}

			// Columns are how many of the largest cells fit in the width, capped at maxColumns and
			// at least 1. For width 250 and cell width 60, that is 4 when maxColumns is 4 or more;
			// the column count is then cut to what the row count needs.
			this.columns = (int) Math.min(this.maxColumns, this.width
					/ this.cellWidth);
			this.columns = Math.max(1, this.columns);

			this.rows = (cellSize.length + this.columns - 1)
					/ this.columns;
			this.columns = Math.min(
					(cellSize.length + this.rows - 1) / this.rows, this.columns);
		}
	}

	/**
	 * Read by getLabel. The defaults are a "-" separator with no brackets.
	 */
	public static class RangeRepresentation implements Serializable {
		private static final long serialVersionUID = 4543154688796864025L;

		private String rangeSeparator = "-";
		private boolean showBrackets = false;
		private boolean bracketsWithInclusion = false;

		public String getRangeSeparator() {
			return this.rangeSeparator;
		}

		public boolean isBracketsWithInclusion() {
			return this.bracketsWithInclusion;
		}

		public boolean isShowBrackets() {
			return this.showBrackets;
		}

		public void setBracketsWithInclusion(boolean bracketsWithInclusion) {
			this.bracketsWithInclusion = bracketsWithInclusion;
		}

		public void setRangeSeparator(String rangeSeparator) {
			this.rangeSeparator = rangeSeparator;
		}

		public void setShowBrackets(boolean showBrackets) {
			this.showBrackets = showBrackets;
		}
	}
}
