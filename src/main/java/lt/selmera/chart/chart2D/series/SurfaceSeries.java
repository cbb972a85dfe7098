package lt.selmera.chart.chart2D.series;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.java.awt.image.BufferedImage;
import lt.selmera.chart.android.stubs.lt.monarch.chart.engine.JavaGraphics;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.legend.symbols.LegendBoxSymbol;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisMapperRange;
import lt.selmera.chart.mapper.NullAxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModelChangeEvent;
import lt.selmera.chart.models.MatrixDataModel;
import lt.selmera.chart.models.MatrixDataModelChangeEvent;
import lt.selmera.chart.models.MatrixDimensions;
import lt.selmera.chart.style.enums.ColorPalette;
import lt.selmera.chart.style.enums.SurfacePaintMode;
import lt.selmera.chart.style.tags.SurfacePaintTags;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.util.ColorUtil;

/**
 * A <code>SurfaceSeries</code> object represents surface diagram. The base
 * class used for all data models of this object is
 * <code>MatrixDataModel</code>.
 * 
 */
public class SurfaceSeries extends AbstractChartSeries<SurfacePaintTags, Projector2D> {

	private static final long serialVersionUID = -977016254395030991L;

	private SurfacePaintMode drawMode = SurfacePaintMode.DRAW_IMAGE_MAP;

	private boolean interpolationEnabled = false;

	private int entriesCount;

	public LegendEntry[] entries;

	private boolean isLegendDirty;

	/**
	 * The colour of a cell is derived from minValue and range, which are recomputed by
	 * refreshDataMatrix.
	 */
	private double minValue, maxValue, range;

	protected Color[] palette;

	protected final PlaneMapper mapper;

	protected MatrixDataModel model;

	// the flag indicates, if the color palette range is fixed
	private boolean fixedColorPalette = false;

	// the number format pattern to be used in legend labels
	private String labelFormatPattern = null;

	/**
	 * Creates a surface diagram with z-Axis invisible and default color palette
	 * range.
	 * 
	 * @param model
	 *            matrix data model
	 * @param mapper
	 *            plane mapper
	 */
	public SurfaceSeries(MatrixDataModel model, PlaneMapper mapper) {
		this(model, mapper, new NullAxisMapper(), false);
	}

	/**
	 * Creates a surface diagram with z-Axis and default color palette range.
	 * 
	 * @param model
	 *            matrix data model
	 * @param mapper
	 *            plane mapper
	 * @param zAxisMapper
	 *            z-Axis mapper
	 */
	public SurfaceSeries(MatrixDataModel model, PlaneMapper mapper, AxisMapper zAxisMapper) {
		this(model, mapper, zAxisMapper, false);
	}

	/**
	 * Creates a surface diagram with z-Axis.
	 * 
	 * @param model
	 *            matrix data model
	 * @param mapper
	 *            plane mapper
	 * @param zAxisMapper
	 *            z-Axis mapper
	 * @param fixedColorPalette
	 *            flag indicating, whether the color palette range is fixed
	 */
	public SurfaceSeries(MatrixDataModel model, PlaneMapper mapper, AxisMapper zAxisMapper, boolean fixedColorPalette) {
		super(model);
		style.setTag("surface");
		entries = null;
		isLegendDirty = false;

		this.fixedColorPalette = fixedColorPalette;
		this.model = model;
		this.mapper = mapper;
		zMapper = zAxisMapper;
		// This also sets isLegendDirty back to true, so the first draw recolours the legend.
		setColorPalette(ColorPalette.DEFAULT_SURFACE_PALETTE, 128);
		// Requires model to be assigned first, since the range is computed from it.
		refreshDataMatrix();
		labelFormatPattern = "##0.00";
	}

	/**
	 * Creates a surface diagram with z-Axis invisible.
	 * 
	 * @param model
	 *            matrix data model
	 * @param mapper
	 *            plane mapper
	 * @param fixedColorPalette
	 *            flag indicating, whether the color palette range is fixed
	 */
	public SurfaceSeries(MatrixDataModel model, PlaneMapper mapper, boolean fixedColorPalette) {
		this(model, mapper, new NullAxisMapper(), fixedColorPalette);
	}

	/**
	 * Averages whichever of the eight surrounding cells exist and hold a non-NaN value, and
	 * returns null if none do. The side and corner checks bound only the
	 * coordinate that moves, so x and y must already lie inside the matrix.
	 */
	private Point3D calculateMatrixPoint(int x, int y) {
		int columnsCount = model.getPointCount(MatrixDimensions.COLUMNS);
		int rowsCount = model.getPointCount(MatrixDimensions.ROWS);
		double xValue = 0, yValue = 0, zValue = 0;
		int count = 0;
		Point3D p;
		int id_x, id_y;

		id_x = x - 1;
		id_y = y;
		if ((id_x >= 0) && (id_x < columnsCount)) {
			if ((p = getValueAt(id_x, id_y)) != null && !Double.isNaN(p.z)) {
				xValue += p.x;
				yValue += p.y;
				zValue += p.z;
				count++;
			}
		}

		id_x = x - 1;
		id_y = y + 1;
		if ((id_x >= 0) && (id_x < columnsCount)) {
			if ((id_y >= 0) && (id_y < rowsCount)) {
				if ((p = getValueAt(id_x, id_y)) != null && !Double.isNaN(p.z)) {
					xValue += p.x;
					yValue += p.y;
					zValue += p.z;
					count++;
				}
			}
		}

		id_x = x;
		id_y = y + 1;
		if ((id_y >= 0) && (id_y < rowsCount)) {
			if ((p = getValueAt(id_x, id_y)) != null && !Double.isNaN(p.z)) {
				xValue += p.x;
				yValue += p.y;
				zValue += p.z;
				count++;
			}
		}

		id_x = x + 1;
		id_y = y + 1;
		if ((id_x >= 0) && (id_x < columnsCount)) {
			if ((id_y >= 0) && (id_y < rowsCount)) {
				if ((p = getValueAt(id_x, id_y)) != null && !Double.isNaN(p.z)) {
					xValue += p.x;
					yValue += p.y;
					zValue += p.z;
					count++;
				}
			}
		}

		id_x = x + 1;
		id_y = y;
		if ((id_x >= 0) && (id_x < columnsCount)) {
			if ((p = getValueAt(id_x, id_y)) != null && !Double.isNaN(p.z)) {
				xValue += p.x;
				yValue += p.y;
				zValue += p.z;
				count++;
			}
		}

		id_x = x + 1;
		id_y = y - 1;
		if ((id_x >= 0) && (id_x < columnsCount)) {
			if ((id_y >= 0) && (id_y < rowsCount)) {
				if ((p = getValueAt(id_x, id_y)) != null && !Double.isNaN(p.z)) {
					xValue += p.x;
					yValue += p.y;
					zValue += p.z;
					count++;
				}
			}
		}

		id_x = x;
		id_y = y - 1;
		if ((id_y >= 0) && (id_y < rowsCount)) {
			if ((p = getValueAt(id_x, id_y)) != null && !Double.isNaN(p.z)) {
				xValue += p.x;
				yValue += p.y;
				zValue += p.z;
				count++;
			}
		}

		id_x = x - 1;
		id_y = y - 1;
		if ((id_x >= 0) && (id_x < columnsCount)) {
			if ((id_y >= 0) && (id_y < rowsCount)) {
				if ((p = getValueAt(id_x, id_y)) != null && !Double.isNaN(p.z)) {
					xValue += p.x;
					yValue += p.y;
					zValue += p.z;
					count++;
				}
			}
		}

		if (count > 0)
			return new Point3D(xValue / count, yValue / count, zValue / count);
		else
			return null;
	}

	private void drawImageMap(AbstractGraphics g) {
		int columnsCount = model.getPointCount(MatrixDimensions.COLUMNS);
		int rowsCount = model.getPointCount(MatrixDimensions.ROWS);
		AxisMapperRange visibleArea = xMapper.getViewRange();
		// View ranges are fractions of the matrix, so multiplying by the cell count gives cell
		// indices. For example, 0.25 to 0.75 of 8 columns gives columns 2 to 5.
		int startX = (int) (visibleArea.getMinimum().doubleValue() * columnsCount);
		int endX = (int) (visibleArea.getMaximum().doubleValue() * columnsCount);
		// A view narrower than one cell is widened to one cell, and the mapper's view range is
		// reset to match, so the image is never zero pixels wide.
		if (startX >= endX) {
			endX = startX + 1;
			visibleArea.setRange(visibleArea.getMinimum().doubleValue(), visibleArea.getMinimum().doubleValue()
					+ (1.0d / (double) columnsCount));
		}
		visibleArea = yMapper.getViewRange();
		int startY = (int) (visibleArea.getMinimum().doubleValue() * rowsCount);
		int endY = (int) (visibleArea.getMaximum().doubleValue() * rowsCount);
		if (startY >= endY) {
			endY = startY + 1;
			visibleArea.setRange(visibleArea.getMinimum().doubleValue(), visibleArea.getMinimum().doubleValue()
					+ (1.0d / (double) rowsCount));
		}
		int width = endX - startX;
		int height = endY - startY;
		int[] pixels = new int[width * height];
		int pos = 0;
		int color = 0;
		int paletteLength = palette.length - 1;
		Double zValue = null;
		Color bg;
		// Rows are written from the highest y down, so the top pixel row of the image shows the
		// last visible matrix row.
		for (int y = endY - 1; y >= startY; y--) {
			for (int x = startX; x < endX; x++) {
				if ((zValue = getZValueAt(x, y)) == null || Double.isNaN(zValue)) {
					bg = paintStyle.getBackground(SurfacePaintTags.NULL);
					if (bg == null)
						bg = Color.white;
					pixels[pos++] = bg.getRGB();
				} else {
					// The colour index is (z - minValue) / range * (palette.length - 1), clamped
					// to the palette. For example, with minValue 0, range 10 and the default
					// 128 colours, z = 5 gives index 63.
					color = palette[Math.max(0, Math.min(paletteLength, (int) ((zValue - minValue) / range * paletteLength)))].getRGB();
					pixels[pos++] = color;
				}
			}
		}
		BufferedImage image = new BufferedImage(width, height, 2);
		image.setRGB(0, 0, width, height, pixels, 0, width);
		Rectangle2D r = this.getProjector().getProjectionAreaReference();
		// The image holds one pixel per cell and is stretched into the projection area, inset by
		// one pixel.
		g.drawImage(image, r.x + 1, r.y + 1, r.width - 1, r.height - 1, null);
		image.flush();
	}

	private void drawPolygonMap(AbstractGraphics g) {
		int columnsCount = model.getPointCount(MatrixDimensions.COLUMNS);
		int rowsCount = model.getPointCount(MatrixDimensions.ROWS);
		int startX = (int) Math.floor(columnsCount * xMapper.getViewRange().getMinimum().doubleValue());
		int endX = (int) Math.ceil(columnsCount * xMapper.getViewRange().getMaximum().doubleValue());
		int startY = (int) Math.floor(rowsCount * yMapper.getViewRange().getMinimum().doubleValue());
		int endY = (int) Math.ceil(rowsCount * yMapper.getViewRange().getMaximum().doubleValue());
		int paletteLength = palette.length - 1;
		Rectangle2D squares = getProjector().getProjectionAreaReference();
		double xDelta = squares.width / (double) (endX - startX);
		double yDelta = squares.height / (double) (endY - startY);
		// The x origin is shifted left by startX cells, so the first visible column lands at the
		// left edge of the projection area.
		double startXShift = squares.x + -startX / (double) (endX - startX) * squares.width;
		// y is flipped. Rows start from the bottom of the area and move up by one cell height
		// each, because yDelta2 is negative.
		double startYShift = startY * squares.height / (double) (endY - startY) + squares.height + squares.y;
		double yDelta2 = -squares.height / (double) (endY - startY);
		BufferedImage image;
		JavaGraphics g2;
		try {
			// Cells are painted into an off-screen image the size of the whole chart, which is
			// then drawn at the origin. If the image cannot be created, nothing is drawn.
			image = new BufferedImage((int) getChart().getWidth(), (int) getChart().getHeight(), 2);
			Graphics2D img = image.createGraphics();
			g2 = new JavaGraphics(img);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			for (int y = startY; y < endY; y++) {
				for (int x = startX; x < endX; x++) {
					// Missing or NaN cells are skipped entirely when no NULL background is styled,
					// so they get neither fill nor hot spot.
					if (getZValueAt(x, y) == null || Double.isNaN(getZValueAt(x, y))) {
						Color bg = paintStyle.getBackground(SurfacePaintTags.NULL);
						if (bg == null)
							continue;
						g2.setColor(bg);
					} else {
						g2.setColor(palette[(int) ((getZValueAt(x, y) - minValue) / range * paletteLength)]);
					}
					Rectangle2D rect = new Rectangle2D((double) x * xDelta + startXShift, (double) y * yDelta2 + startYShift, xDelta,
							yDelta);
					g2.fill(rect);
					// Every drawn numeric cell is registered as a hot spot that carries its
					// palette index.
					if (getZValueAt(x, y) != null && !Double.isNaN(getZValueAt(x, y))) {
						int palettePos = (int) ((getZValueAt(x, y) - minValue) / range * paletteLength);
						HotSpotMap hotSpotMap = getChart().container().getHotSpotMap();
						hotSpotMap.mapEntity(new IndexedChartElementEntity(this, null, model, palettePos), rect);
					}
				}
			}
			g2.dispose();
			g.drawImage(image, 0, 0, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The model is indexed row first, so x is the column and y the row. The returned point carries
	 * the cell indices as its x and y.
	 */
	private Point3D getValueAt(int x, int y) {
		Number n = (Number) model.getValueAt(DataColumnType.KEY, y, x);
		if (n == null) {
			return null;
		} else {
			return new Point3D(x, y, n.doubleValue());
		}
	}

	private Double getZValueAt(int x, int y) {
		Number n = (Number) model.getValueAt(DataColumnType.KEY, y, x);
		return (n == null) ? null : n.doubleValue();
	}

	/**
	 * Only cells whose value is NaN are listed. Each pass overwrites a listed cell with the
	 * average of its neighbours. A cell leaves the list when it has no usable neighbour, or
	 * when its value is no longer NaN and already equals that average, and the scan then
	 * restarts. The loop runs until the list is
	 * empty, and the results are written into the model itself.
	 */
	private void interpolateMatrix() {
		int columnsCount = model.getPointCount(MatrixDimensions.COLUMNS);
		int rowsCount = model.getPointCount(MatrixDimensions.ROWS);

		Point3D p, interp;

		ArrayList xs = new ArrayList();
		ArrayList ys = new ArrayList();

		// list matrix empty cels
		for (int x = 0; x < columnsCount; x++) {
			for (int y = 0; y < rowsCount; y++) {
				if (getValueAt(x, y) != null) {
					if (Double.isNaN(getValueAt(x, y).z)) {
						xs.add(x);
						ys.add(y);
					}
				}
			}
		}

		while (!xs.isEmpty()) {
			for (int i = 0; i < xs.size(); i++) {
				int x = ((Integer) xs.get(i)).intValue();
				int y = ((Integer) ys.get(i)).intValue();

				interp = calculateMatrixPoint(x, y);
				p = getValueAt(x, y);

				if (interp == null || (!(Double.isNaN(p.z)) && DoubleComparator.equals(p.z, interp.z))) {
					xs.remove(i);
					ys.remove(i);
					break;
				} else {
					model.setValueAt(DataColumnType.KEY, y, x, interp.z);
				}
			}
		}
	}

	private void refreshDataMatrix() {
		int columnsCount = model.getPointCount(MatrixDimensions.COLUMNS);
		int rowsCount = model.getPointCount(MatrixDimensions.ROWS);

		if ((columnsCount > 0) && (rowsCount > 0)) {
			double min_value = Double.MAX_VALUE;
			double max_value = -Double.MAX_VALUE;
			for (int x = 0; x < columnsCount; x++) {
				for (int y = 0; y < rowsCount; y++) {
					if (getValueAt(x, y) != null) {
						if (!(Double.isNaN(getValueAt(x, y).z))) {
							// Minimum and maximum are taken before interpolation, so interpolated
							// cells never widen the colour range. If no cell holds a number,
							// max_value - min_value evaluates to negative infinity.
							min_value = Math.min(min_value, getZValueAt(x, y).doubleValue());
							max_value = Math.max(max_value, getZValueAt(x, y).doubleValue());
						}
					}
				}
			}
			if (interpolationEnabled)
				interpolateMatrix();
			// Scale color by palette...
			if (fixedColorPalette) {
				range = 1;
				minValue = 0;
			} else {
				range = max_value - min_value;
				minValue = min_value;
			}
		} else {
			range = 1.0d;
			minValue = 0.0d;
		}
		maxValue = minValue + range;
	}

	/**
	 * Creates and returns the legend entries for the series.
	 * 
	 * @return legend entries
	 */
	@Override
	public LegendEntry[] createLegendEntries() {
		double step;
		LegendEntry le;

		double value, colorScaleFactor, rangeTillPoint;

		DecimalFormat nf = (DecimalFormat) NumberFormat.getNumberInstance(getChart().getLocale());
		if (labelFormatPattern != null) {
			nf.applyPattern(labelFormatPattern);
		}

		// The entry count is capped at the palette size. Slot 0 is reserved for the series name
		// and stays null when the name is empty.
		if (palette.length < entriesCount)
			entriesCount = palette.length;
		entries = new LegendEntry[entriesCount + 1];

		// Spreads the entries across the whole palette. For example, 5 entries over 128 colours
		// give step 31.75 and colour indices 0, 32, 64, 95 and 127.
		if (entriesCount > 1)
			step = (double) (palette.length - 1) / (double) (entriesCount - 1);
		else
			step = 1.0d;

		if (getName() != null && getName().length() != 0)
			entries[0] = new LegendEntry(getName(), null);

		// Legend labels run from minValue up to minValue plus the range. When all values are equal
		// the range is 0, so labels run from 0 with minValue as the upper bound instead.
		rangeTillPoint = range;
		if (range == 0)
			rangeTillPoint = minValue;

		for (int i = 0; i < entriesCount; i++) {
			colorScaleFactor = i * step;
			Color c = palette[(int) Math.round(colorScaleFactor)];
			symbol = new LegendBoxSymbol(c);

			// Entry i covers i/entriesCount to (i+1)/entriesCount of that span. For example, with
			// minValue 0, range 10 and 5 entries, entry 1 reads 2.00 to 4.00.
			value = (range == 0 ? 0 : minValue) + ((i * 2) * rangeTillPoint) / (double) (entriesCount * 2);
			String text1 = nf.format((Math.round((value) * 100.0)) / 100.0);
			value = (range == 0 ? 0 : minValue) + (((i + 1) * 2) * rangeTillPoint) / (double) (entriesCount * 2);
			String text2 = nf.format((Math.round((value) * 100.0)) / 100.0);
			le = new LegendEntry(text1, text2, symbol);
			le.setReferencedEntity(new IndexedChartElementEntity(this, null, model, (int) Math.round(colorScaleFactor)));
			entries[i + 1] = le;
		}
		return entries;
	}

	/**
	 * Creates and returns the legend entries for the series by given number of
	 * entries.
	 * 
	 * @param entriesCount
	 *            number of entries
	 * 
	 * @return legend entries
	 */
	public LegendEntry[] createLegendEntries(int entriesCount) {
		this.entriesCount = entriesCount;
		return createLegendEntries();
	}

	/**
	 * Creates and returns the legend entries for the series by given number of
	 * entries and number format pattern.
	 * 
	 * @param entriesCount
	 *            number of entries
	 * @param labelPattern
	 *            number format pattern
	 * 
	 * @return legend entries
	 */
	public LegendEntry[] createLegendEntries(int entriesCount, String labelPattern) {
		this.labelFormatPattern = labelPattern;
		return createLegendEntries(entriesCount);
	}

	/**
	 * Creates and returns the legend entries for the series by the given number
	 * format pattern.
	 * 
	 * @param labelPattern
	 *            number format pattern
	 * 
	 * @return legend entries
	 */
	public LegendEntry[] createLegendEntries(String labelPattern) {
		this.labelFormatPattern = labelPattern;
		return createLegendEntries();
	}

	/**
	 * Draws the chart series.
	 * 
	 * @param g
	 *            graphics
	 */
	@Override
	public void draw(AbstractGraphics g) {
		// The caller's clip is saved here and restored after drawing, because the projector clip
		// replaces it.
		Rectangle2D clip = g.getClipBounds();
		updateClippingToProjector(g);
		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
		// Legend boxes are recoloured lazily on the next draw after the palette changes.
		if (isLegendDirty)
			updateLegendStyle();
		// The pixel-image path needs a 2D plane mapper and an on-screen component. Otherwise
		// polygons are used, except in draft mode, where nothing is drawn. An explicit polygon
		// mode always draws polygons.
		if (drawMode != SurfacePaintMode.DRAW_POLYGON_MAP) {
			if ((mapper instanceof PlaneMapper2D) && (getChart().container().getComponent() != null)) {
				drawImageMap(g);
			} else {
				if (!getChart().isDraftMode()) {
					drawPolygonMap(g);
				}
			}
		} else {
			drawPolygonMap(g);
		}
		g.setClip(clip);
	}

	/**
	 * Returns array of predefined colours.
	 * 
	 * @return color palette
	 */
	public Color[] getColorPalette() {
		// This returns the live array, so changing its elements changes the colours used for
		// drawing.
		return palette;
	}

	/**
	 * Always returns <code>null</code>.
	 * 
	 * @param type
	 * @return max value
	 */
	@Override
	public Object getMaxValue(DataColumnType type) {
		return null;
	}

	/**
	 * Always returns <code>null</code>.
	 * 
	 * @param type
	 * @return min value
	 */
	@Override
	public Object getMinValue(DataColumnType type) {
		return null;
	}

	/**
	 * Returns copy of array of predefined colours.
	 * 
	 * @return color palette
	 */
	public Color[] getPaletteCopy() {
		return palette.clone();
	}

	/**
	 * Returns the surface paint mode of the series.
	 * 
	 * @return surface paint mode
	 */
	public SurfacePaintMode getSurfacePaintMode() {
		return drawMode;
	}

	/**
	 * Handles the data model change events
	 * 
	 * @param event
	 *            data model change event
	 * @see DataModelChangeEvent
	 */
	@Override
	protected void handleDataModelChangeEvent(DataModelChangeEvent event) {
		try {
			if (event instanceof MatrixDataModelChangeEvent) {
				MatrixDataModelChangeEvent ncue = (MatrixDataModelChangeEvent ) event;
				Number oldval, n;
				int i = 0;
				// Without old values, the stored extremes are only pushed outward by the new
				// values.
				if (ncue.getOldValues() == null) {
					for (i = ncue.getFirstRow(); i <= ncue.getLastRow(); i++) {
						n = (Number) ((MatrixDataModel) event.getSource()).getValueAt(DataColumnType.KEY, i, ncue.getColumn());
						if (n != null) {
							if (n.doubleValue() >= maxValue)
								maxValue = n.doubleValue();
							else if (!fixedColorPalette && n.doubleValue() <= minValue)
								minValue = n.doubleValue();
						}
					}
				} else {

					i = 0;
					for (int j = ncue.getFirstRow(); j <= ncue.getLastRow(); j++) {
						n = (Number) ((MatrixDataModel) event.getSource()).getValueAt(DataColumnType.KEY, j, ncue.getColumn());
						oldval = (Number) ncue.getOldValues()[i++];
						if (n != null) {
							if (n.doubleValue() >= maxValue) {
								maxValue = n.doubleValue();
							} else if (!fixedColorPalette && n.doubleValue() <= minValue) {
								minValue = n.doubleValue();
							} else {
								// A changed cell that held a stored extreme may have shrunk the
								// range, so everything is recomputed.
								if (oldval != null && (DoubleComparator.equals(oldval.doubleValue(), maxValue)
										|| DoubleComparator.equals(oldval.doubleValue(), minValue))) {
									refreshDataMatrix();
									break;
								}
							}
						} else if (oldval != null && (DoubleComparator.equals(oldval.doubleValue(), maxValue)
								|| DoubleComparator.equals(oldval.doubleValue(), minValue))) {
							refreshDataMatrix();
							break;
						}
					}
				}
				if (!fixedColorPalette)
					range = maxValue - minValue;
			}
		} catch (Exception dmce) {
			refreshDataMatrix();
		}
		super.handleDataModelChangeEvent(event);
	}

	/**
	 * Checks, if the color palette range is fixed.
	 * 
	 * @return <code>true</code>, if the color palette range is fixed, <code>false</code>
	 *         otherwise
	 */
	public boolean isFixedColorPalette() {
		return fixedColorPalette;
	}

	/**
	 * Checks, if interpolation is enabled for the series
	 * 
	 * @return <code>true</code>, if interpolation is enabled, <code>false</code>
	 *         otherwise
	 */
	public boolean isInterpolationEnabled() {
		return interpolationEnabled;
	}

	/**
	 * Sets the series axis.
	 * 
	 * @param xAxis
	 * @param yAxis
	 */
	public void setAxis(Axis xAxis, Axis yAxis) {
		setAxis(xAxis.getMapper(), yAxis.getMapper());
	}

	/**
	 * Sets the series axis mappers.
	 * 
	 * @param xAxis
	 * @param yAxis
	 */
	public void setAxis(AxisMapper xAxis, AxisMapper yAxis) {
		xMapper = xAxis;
		yMapper = yAxis;
	}

	/**
	 * Sets the color palette to be used for the surface.
	 * 
	 * @param palette
	 *            color palette
	 * @param count
	 *            palette values count
	 */
	public void setColorPalette(ColorPalette palette, int count) {
		setColorPalette(palette.getPalette(count));
	}

	/**
	 * Sets the colors to be used for the surface.
	 * 
	 * @param colorPalette
	 *            colors array
	 */
	public void setColorPalette(Color[] colorPalette) {
		palette = colorPalette;
		// Resets the legend entry count to the palette size, discarding a count given earlier to
		// createLegendEntries(int).
		entriesCount = palette.length;
		isLegendDirty = true;
	}

	/**
	 * Enables or disables interpolation. If interpolation is enabled,
	 * then the matrix cells with NaN value are interpolated from it's
	 * neighbourhood values
	 * 
	 * @param interpolation
	 */
	public void setInterpolationEnabled(boolean interpolation) {
		interpolationEnabled = interpolation;
		// Turning interpolation off does not restore cells that were already interpolated into the
		// model.
		refreshDataMatrix();
		repaint();
	}

	/**
	 * Sets the surface paint mode of the series.
	 * 
	 * @param mode
	 *            surface paint mode
	 * @see SurfacePaintMode
	 */
	public void setSurfacePaintMode(SurfacePaintMode mode) {
		drawMode = mode;
	}

	protected void updateLegendStyle() {
		double step;
		if ((entries == null) || (palette.length == 0))
			return;
		// entries.length - 2 equals entriesCount - 1, which gives the same step used when the
		// entries were built.
		if (entries.length > 2)
			step = (double) (palette.length - 1) / (double) (entries.length - 2);
		else
			step = 1.0d;
		for (int i = 1; i < entries.length; i++) {
			if ((entries[i] != null) && (((entries[i]).getSymbol()) != null)) {
				LegendBoxSymbol symbol = (LegendBoxSymbol) ((entries[i]).getSymbol());
				int palettePos = (int) Math.round((i - 1) * step);
				// The last two palette positions blend with themselves.
				int palettePos2 = palettePos < palette.length - 2 ? palettePos + 1 : palettePos;
				// This is the offset from the rounded index, between -0.5 and 0.5, used to blend
				// each legend box towards the neighbouring colour.
				double subPalettePos = (double) ((i - 1) * step) - palettePos;
				symbol.getStyle().setBackground(ColorUtil.interpolateHSB(palette[palettePos], palette[palettePos2], subPalettePos));
			}
		}
		isLegendDirty = false;
	}
}
