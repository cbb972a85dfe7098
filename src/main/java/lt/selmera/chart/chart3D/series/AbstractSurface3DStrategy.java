/*
 * Builds and paints a 3D surface from a matrix data model. A subclass fills the points grid
 * through asemblePoints, and each grid cell is then split into two triangles. Each triangle is
 * colored by placing its mean height between the shared min and max onto the series color palette.
 * draw is the main entry; drawMarkers and drawSolid reuse the points, mappers, rows and columns
 * that draw left behind, so they rely on draw having run first. createLegendEntries fills min and
 * max through calculateMinMax, and draw reads them when choosing colors.
 */
package lt.selmera.chart.chart3D.series;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.legend.symbols.LegendBoxSymbol;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.AbstractStyles;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MatrixDataModel;
import lt.selmera.chart.models.MatrixDimensions;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.style.tags.SurfacePaintTags;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon3D;
import lt.selmera.util.ColorUtil;

public abstract class AbstractSurface3DStrategy implements Serializable
{
    private static final long serialVersionUID = 9195609389236018141L;

    /**
     * Matrix read by getMatrixData; set by both draw and calculateMinMax.
     */
    protected MatrixDataModel data;

    /**
     * Row and column counts of the matrix, taken from the model in draw; the points grid is
     * allocated with these sizes.
     */
    protected int rows;

    protected int columns;

    /**
     * Mappers stored by draw so that drawMarkers can later turn row and column indexes into
     * positions.
     */
    protected AxisMapper xMapper;

    protected AxisMapper yMapper;
    
    protected AxisMapper zMapper;

    /**
     * Grid indexed as points[row][column], filled by the subclass; a null entry means no surface
     * point, and both triangles of every cell touching it become null.
     */
    protected Point3D[][] points;

    /**
     * Two triangles per grid cell in row-major order, so cell k owns slots 2k and 2k+1.
     */
    protected Polygon3D[] triangles;

    /**
     * Parallel to triangles: the mean y of the cell's first triangle, shared by both triangles of
     * the cell; slots of null cells are not written.
     */
    protected double[] colorsValue;

    /**
     * Grid row that produced each triangle slot, used to look up per-point styles.
     */
    protected int[] rowList;

    /**
     * Grid column that produced each triangle slot, kept in step with rowList.
     */
    protected int[] columnList;

    // solid fill and outline

    protected ArrayList<Polygon3D> wall_fill_polygons;

    /**
     * Closed outline of the solid body followed by its four vertical corner edges.
     */
    protected ArrayList<Polygon3D> wall_outline_polygons;

    /**
     * Starts at the extreme opposite bound so that the first finite mapped value sets it.
     */
    protected double min = Double.MAX_VALUE;

    /**
     * Starts at the most negative double so that the first finite mapped value sets it.
     */
    protected double max = -Double.MAX_VALUE;

    /**
     * Holds one MinMaxValues per column type; initMinMaxValues puts fresh entries in at every
     * draw.
     */
    protected Hashtable<DataColumnType, MinMaxValues> minMaxValues = new Hashtable<DataColumnType, MinMaxValues>();

    /**
     * Fills the points grid, already allocated as rows by columns, using data and the stored
     * mappers.
     */
    protected abstract void asemblePoints();

    /**
     * Called by draw after the points are assembled; returning false stops draw before any
     * triangle is built or painted.
     */
    protected boolean preDraw()
    {
        return true;
    }
    
    /**
     * Builds walls that drop from the surface border to y = 0, and the line work that outlines
     * them, for drawSolid to project and paint.
     */
    private void calculateSolidPolygon()
    {
        wall_fill_polygons = new ArrayList<Polygon3D>();
        wall_outline_polygons = new ArrayList<Polygon3D>();

        // A single scratch point is reused and overwritten after each addPoint call.
        Point3D point = new Point3D();

        // base polygon under the first and last column
        Polygon3D bottom_wall = new Polygon3D();

        // along the first column: top line and wall
        Polygon3D left_wall1 = new Polygon3D();
        Polygon3D left_wall2 = new Polygon3D();
        
        // along the last column: top line and wall
        Polygon3D right_wall1 = new Polygon3D();
        Polygon3D right_wall2 = new Polygon3D();

        int last_column = columns - 1;
        // Here last_row is an exclusive bound over all rows; it is set to the last row index
        // further down.
        int last_row = rows;

        // For each row, bottom_wall takes the base points under column 0 and then under the last
        // column, alternating. The side walls take pairs of base then top points, giving strips
        // that zigzag between y = 0 and the surface.
        for (int x = 0; x < last_row; x++)
        {
            point.set(points[x][0]);
            point.setY(0);
            bottom_wall.addPoint(point);

            left_wall2.addPoint(point);
            left_wall2.addPoint(points[x][0]);

            left_wall1.addPoint(points[x][0]);

            point.set(points[x][last_column]);
            point.setY(0);
            bottom_wall.addPoint(point);

            right_wall2.addPoint(point);
            right_wall2.addPoint(points[x][last_column]);

            right_wall1.addPoint(points[x][last_column]);
        }

        // along the first row: wall and top line
        Polygon3D front_wall1 = new Polygon3D();
        Polygon3D front_wall2 = new Polygon3D();

        // along the last row: wall and top line
        Polygon3D back_wall1 = new Polygon3D();
        Polygon3D back_wall2 = new Polygon3D();

        last_row = rows - 1;
        // For each column, front and back walls take base and top pairs from the first and last
        // rows. The second polygon of each pair keeps only the top line.
        for (int z = 0; z < columns; z++)
        {
            point.set(points[0][z]);
            point.setY(0);
            front_wall1.addPoint(point);
            front_wall1.addPoint(points[0][z]);

            front_wall2.addPoint(points[0][z]);

            point.set(points[last_row][z]);
            point.setY(0);
            back_wall1.addPoint(point);
            back_wall1.addPoint(points[last_row][z]);

            back_wall2.addPoint(points[last_row][z]);
        }

        // ----------------------------------------------------------

        // bottom rectangle followed by the top border of the surface
        Polygon3D outline_points = new Polygon3D();

        // vertical corner edges
        Polygon3D top_edge1 = new Polygon3D();
        Polygon3D top_edge2 = new Polygon3D();
        Polygon3D top_edge3 = new Polygon3D();
        Polygon3D top_edge4 = new Polygon3D();

        // Each corner yields a vertical edge from its top point down to y = 0. Its base point also
        // joins the outline in the order (0,0), (last row,0), (last row,last column), (0,last
        // column), and the outline then returns to (0,0).
        point.set(points[0][0]);
        top_edge1.addPoint(point);

        point.setY(0);
        top_edge1.addPoint(point);

        outline_points.addPoint(point);

        point.set(points[last_row][0]);
        top_edge2.addPoint(point);

        point.setY(0);
        top_edge2.addPoint(point);

        outline_points.addPoint(point);

        point.set(points[last_row][last_column]);
        top_edge3.addPoint(point);

        point.setY(0);
        top_edge3.addPoint(point);

        outline_points.addPoint(point);

        point.set(points[0][last_column]);
        top_edge4.addPoint(point);

        point.setY(0);
        top_edge4.addPoint(point);

        outline_points.addPoint(point);

        point.set(points[0][0]);
        point.setY(0);
        outline_points.addPoint(point);

        // -------------------------------

        int size = left_wall1.size();

        double[] x_points = left_wall1.getXpoints();
        double[] y_points = left_wall1.getYpoints();
        double[] z_points = left_wall1.getZpoints();

        for (int i = 0; i < size; i++)
        {
            outline_points.addPoint(x_points[i], y_points[i], z_points[i]);
        }

        size = back_wall2.size();

        x_points = back_wall2.getXpoints();
        y_points = back_wall2.getYpoints();
        z_points = back_wall2.getZpoints();

        for (int i = 0; i < size; i++)
        {
            outline_points.addPoint(x_points[i], y_points[i], z_points[i]);
        }

        x_points = right_wall1.getXpoints();
        y_points = right_wall1.getYpoints();
        z_points = right_wall1.getZpoints();

        size = right_wall1.size();
        for (int i = size - 1; i >= 0; i--)
        {
            outline_points.addPoint(x_points[i], y_points[i], z_points[i]);
        }

        x_points = front_wall2.getXpoints();
        y_points = front_wall2.getYpoints();
        z_points = front_wall2.getZpoints();

        size = front_wall2.size();
        for (int i = size - 1; i >= 0; i--)
        {
            outline_points.addPoint(x_points[i], y_points[i], z_points[i]);
        }

        wall_outline_polygons.add(outline_points);

        wall_outline_polygons.add(top_edge1);
        wall_outline_polygons.add(top_edge2);
        wall_outline_polygons.add(top_edge3);
        wall_outline_polygons.add(top_edge4);

        // The fill order is bottom, front, left, right, back; drawSolid passes each list index to
        // paintFill.
        wall_fill_polygons.add(bottom_wall);
        wall_fill_polygons.add(front_wall1);

        wall_fill_polygons.add(left_wall2);
        wall_fill_polygons.add(right_wall2);
        wall_fill_polygons.add(back_wall1);
    }

    /**
     * Returns a new polygon whose vertices are the source vertices passed through the projector;
     * the source polygon itself is left as it was.
     */
    protected static Polygon3D projectPolygon(Projector projector, Polygon3D src_polygon)
    {
        Polygon3D polygon = new Polygon3D();

        int size = src_polygon.size();

        double[] x_points = src_polygon.getXpoints();
        double[] y_points = src_polygon.getYpoints();
        double[] z_points = src_polygon.getZpoints();

        Point3D point = new Point3D();
        for (int i = 0; i < size; i++)
        {
            point.set(x_points[i], y_points[i], z_points[i]);
            projector.project(point, point);
            polygon.addPoint(point);
        }

        return polygon;
    }

    /**
     * Maps pos linearly from [min, max] to 0..steps and rounds. For example, with min 0, max 10,
     * steps 4 and pos 6, it gives round(2.4) = 2. Equal bounds give 0. The result stays in
     * 0..steps only while pos lies in [min, max].
     */
    protected static int quantifyDepth(double pos, double min, double max, int steps)
    {
        if (DoubleComparator.equals(max, min))
        {
            return 0;
        }

        return (int) Math.round((pos - min) / (max - min) * steps);
    }
    
    protected void assemblePolygons()
    {
        // Each interior cell yields two triangles; a grid of 3 rows by 4 columns gives 2 * 3 * 2 =
        // 12 slots.
        int triangle_count = ((columns - 1) * (rows - 1)) * 2;

        // The arrays are reused across draws while their length still matches the triangle count.
        if (triangles == null || triangles.length != triangle_count)
        {
            triangles = new Polygon3D[triangle_count];
        }

        if (colorsValue == null || colorsValue.length != triangle_count)
        {
            colorsValue = new double[triangle_count];
        }

        if (columnList == null || columnList.length != triangle_count)
        {
            columnList = new int[triangle_count];
        }

        if (rowList == null || rowList.length != triangle_count)
        {
            rowList = new int[triangle_count];
        }

        int last_row = points.length - 1;

        // Starts at -1 because every slot is filled with a pre-increment.
        int tri_pos = -1;
        for (int r = 0; r < last_row; r++)
        {
            int last_column = points[r].length - 1;

            // The cell is split along the diagonal from (r,c) to (r+1,c+1). The first triangle
            // takes the top-right corner and the second takes the bottom-left.
            for (int c = 0; c < last_column; c++)
            {
                Point3D point1 = points[r][c];
                Point3D point2 = points[r][c + 1];
                Point3D point3 = points[r + 1][c + 1];
                Point3D point4 = points[r + 1][c];

                // Both slots still get a row and column so that the indexes stay aligned with the
                // cells; draw skips the null triangles.
                if (point1 == null || point2 == null || point3 == null || point4 == null)
                {
                    triangles[++tri_pos] = null;
                    rowList[tri_pos] = r;
                    columnList[tri_pos] = c;

                    triangles[++tri_pos] = null;
                    rowList[tri_pos] = r;
                    columnList[tri_pos] = c;

                    continue;
                }

                Polygon3D triangle1 = new Polygon3D();
                triangle1.addPoint(point1);
                triangle1.addPoint(point2);
                triangle1.addPoint(point3);

                triangles[++tri_pos] = triangle1;

                // The mean height of the first triangle, for example y values 1, 2 and 6 give 3;
                // the second triangle reuses it so the whole cell shares one color.
                double color_value = (point1.y + point2.y + point3.y) * (1.0 / 3);
                colorsValue[tri_pos] = color_value;
                rowList[tri_pos] = r;
                columnList[tri_pos] = c;

                Polygon3D triangle2 = new Polygon3D();
                triangle2.addPoint(point1);
                triangle2.addPoint(point4);
                triangle2.addPoint(point3);

                triangles[++tri_pos] = triangle2;
                colorsValue[tri_pos] = color_value;
                rowList[tri_pos] = r;
                columnList[tri_pos] = c;
            }
        }
    }
     
    /**
     * Scans every cell, skipping NaN and infinite values (non-numeric cells arrive as NaN), maps
     * each through yMapper, and widens the shared min and max. The local rows and columns shadow
     * the fields and leave them unchanged.
     */
    protected void calculateMinMax(MatrixDataModel data, AxisMapper yMapper)
    {
        this.data = data;
        int rows = data.getPointCount(MatrixDimensions.ROWS);
        int columns = data.getPointCount(MatrixDimensions.COLUMNS);

        for (int r = 0; r < rows; r++)
        {
            for (int c = 0; c < columns; c++)
            {
                double value = getMatrixData(r, c);

                if (Double.isNaN(value) || Double.isInfinite(value))
                {
                    continue;
                }

                value = yMapper.map(value);

                if (value < min)
                {
                    min = value;
                }

                if (value > max)
                {
                    max = value;
                }
            }
        }
    }
     
    /**
     * Returns the series name entry in slot 0 and one range entry per palette color in slots 1 to
     * steps. Slot 0 stays null when the name is null or empty.
     */
    public LegendEntry[] createLegendEntries(Surface3DSeries series, String pattern)
    {
        calculateMinMax(series.getDataModel().castToMatrix(), series.getYMapper());

        // The locale's number format, overridden by pattern when one is given.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(series.getChart().getLocale());

        if (pattern != null)
        {
            formatter.applyPattern(pattern);
        }

        int steps = series.getColorPalette().length;
        LegendEntry[] entries = new LegendEntry[steps + 1];
        LegendEntry entry;

        if (series.getName() != null && !series.getName().equals(""))
        {
            entries[0] = new LegendEntry(series.getName(), null);
        }

        MathAxisMapper yMapper = (MathAxisMapper) series.getYMapper();
        // The span between min and max, mapped back into data units. When it is zero, the min
        // value itself is used as the span.
        double value_range = ((Number) yMapper.mapBack(max)).doubleValue() - ((Number) yMapper.mapBack(min)).doubleValue();

        if (value_range == 0)
        {
            value_range = ((Number) yMapper.mapBack(min)).doubleValue();
        }

        for (int i = 0; i < steps; i++)
        {
            Color color = null;
            
            // In wireframe mode the symbol color stays null; otherwise a series style at index i
            // takes precedence over the palette color.
            if (!series.isWireFrame())
            {
                AbstractStyles styles = (AbstractStyles) SeriesHelper.getMetaData(series.getMetaDataModel(), data, DataColumnType.STYLE, i);
                if (styles != null)
                {
                    color = styles.getStyle().getBackground();
                }
                else
                {
                    color = series.getColorPalette()[i];
                }
            }
            
            LegendBoxSymbol symbol = new LegendBoxSymbol(color);
            
            // The entry bounds are i * range / steps and (i + 1) * range / steps, rounded to two
            // decimals. With a range of 10 and 4 steps, entry 1 reads 2.5 to 5.0; the bounds
            // always start from 0 rather than from min.
            double value1 = (2 * i * value_range) / (steps * 2);
            // round to 2 decimal places
            value1 = Math.round(value1 * 100);
            value1 /= 100.0;
            
            double value2 = (2 * (i + 1) * value_range) / (steps * 2);
            // round to 2 decimal places
            value2 = Math.round(value2 * 100);
            value2 /= 100.0;
            
            String text1 = formatter.format(value1);
            String text2 = formatter.format(value2);            
            
            entry = new LegendEntry(text1, text2, symbol);
            entry.setReferencedEntity(new IndexedChartElementEntity(series, null, series.getDataModel(), i));
            entries[i + 1] = entry;
        }

        return entries;
    }

    /**
     * Stores the mappers and data, sizes and allocates the grid, calls asemblePoints and preDraw,
     * then builds triangles. Each triangle is colored, projected and handed to ShapePainter. The
     * legend symbols are recolored first.
     */
    public void draw(AbstractGraphics graphics, MatrixDataModel data, Projector projector, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper, PlaneMapper planeMapper,
            HotSpotMap hotSpotMap, Style style, Surface3DSeries series)
    {
        ChartObjectsMap chartMap = series.getChart().container().getChartObjectsMap();
        int global_key = chartMap.generateNextId();
        
        boolean notify = true;
        
        // Hotspot tracking is turned off when both maps are the null implementations, and then no
        // area is allocated.
        if (hotSpotMap instanceof NullHotSpotMap && chartMap instanceof NullChartObjectsMap)
        {
            notify = false;
        }

        updateLegendStyle(series);
        
        initMinMaxValues();

        this.xMapper = xMapper;
        this.yMapper = yMapper;
        this.zMapper = zMapper;
        this.data = data;

        // A fresh grid is allocated on every draw, so the subclass always fills a grid that
        // matches the current matrix size.
        columns = data.getPointCount(MatrixDimensions.COLUMNS);
        rows = data.getPointCount(MatrixDimensions.ROWS);
        points = new Point3D[rows][columns];

        asemblePoints();

        if (!preDraw())
        {
            return;
        }

        assemblePolygons();

        Polygon3D[] triangles = this.triangles;

        // One less than the palette length, so that in-range heights map to valid palette indexes;
        // 5 colors give steps 4 and indexes 0 to 4.
        int steps = series.getColorPalette().length - 1;
        int count = triangles.length;
        boolean smooth_shading = series.getShadingMode() == SurfaceShadingMode.SMOOTH;
        
        Color[] color_palette = series.getColorPalette();
        
        // check if there are dynamic styles and mark them
        boolean is_dynamic_style = (SeriesHelper.getMetaData(data, DataColumnType.STYLE, rowList[0], columnList[0]) != null);
        
        // check if series has default color set, if so style is evaluated
        boolean is_series_dynamic_style = (SeriesHelper.getMetaData(series.getMetaDataModel(), data, DataColumnType.STYLE, 0) != null);
        
        int idx;
        
        // container for all polygons in a single data set        
        ArrayList<Polygon3D> surfacePoly = new ArrayList<Polygon3D>(count);
        ArrayList<Color> surfaceColor = new ArrayList<Color>(count);
        
        Area hotspotArea = null;
        
        if (notify)
        {
            hotspotArea = new Area();
        }
        
        for (int p = 0; p < count; p++)
        {
            Polygon3D triangle = triangles[p];
            
            // Null cells and NaN color values are skipped. The color and the projected polygon are
            // added together, so surfaceColor and surfacePoly stay parallel.
            if (triangle != null && !Double.isNaN(colorsValue[p]))
            {
                triangle.setSelectionId(global_key);
                
                int color_id = quantifyDepth(colorsValue[p], min, max, steps);

                // select dynamic style
                Color dynamicColor = null;
                
                if (is_dynamic_style)
                {
                    AbstractStyles chartStyle = (AbstractStyles)SeriesHelper.getMetaData(data, DataColumnType.STYLE, rowList[p], columnList[p]);
                    
                    if (chartStyle != null)
                    {
                        dynamicColor = chartStyle.getStyle().getBackground();
                    }
                    else
                    {
                        dynamicColor = color_palette[color_id];
                    }
                }
                else
                {
                    // check if data point are to be considered dynamic looking from color/style column
                    if (is_series_dynamic_style)
                    {
                        AbstractStyles chartStyle = (AbstractStyles)SeriesHelper.getMetaData(series.getMetaDataModel(), data, DataColumnType.STYLE, color_id);
                        
                        if (chartStyle != null)
                        {
                            dynamicColor = chartStyle.getStyle().getBackground();
                        }
                        else
                        {
                            dynamicColor = color_palette[color_id];
                        }
                    }
                    else
                    {
                        dynamicColor = color_palette[color_id];
                    }
                }
                
                surfaceColor.add(dynamicColor);
                
                Polygon3D projected = projectPolygon(projector, triangle);
                
                // With smooth shading, each vertex gets the palette color of its own height
                // bucket. The heights come from the unprojected triangle, and the colors are
                // stored as RGB ints on the projected polygon.
                if (smooth_shading)
                {
                    int size = triangle.size();
                    int[] texture = new int[size];

                    // vertex colors come from the unprojected heights
                    double[] z = triangle.getYpoints();

                    for (int i = 0; i < size; i++)
                    {
                        idx = quantifyDepth(z[i], min, max, steps);
                        Color dynamicColor2 = color_palette[idx];
                        
                        texture[i] = dynamicColor2.getRGB();
                    }

                    projected.colors = texture;
                }

                surfacePoly.add(projected);
            }
        }
        
        
        // Wireframe mode skips the fill, but the frame is painted in both modes.
        if (!series.isWireFrame())
        {
            ShapePainter.paintSurface(graphics, SeriesPaintTags.DEFAULT, surfacePoly, surfaceColor, series.getPaintStyle().getPaintMode(), style);
        }
        
        ShapePainter.paintSurfaceFrame(graphics, SeriesPaintTags.DEFAULT, surfacePoly, style);
        
        // final hotspots
        if (notify && !hotspotArea.isEmpty())
        {
            chartMap.mapChartObject(series, SeriesPaintTags.DEFAULT, hotspotArea, global_key);
            hotSpotMap.mapEntity(series, hotspotArea, global_key);
        }
    }
    
    /**
     * Places one marker per data row. KEY gives the grid row, VALUE gives the grid column, and
     * EXTENT optionally gives a height. The method uses the mappers, sizes and points left by the
     * last draw.
     */
    public void drawMarkers(AbstractGraphics graphics, Projector projector, ArrayDataModel data, Style style, Surface3DSeries series)
    {
        if (data == null)
        {
            return;
        }
        
        // One Marker object from the style is moved and drawn again for each data point.
        Marker marker = (Marker) style.getObject("marker");
        
        int length = data.getPointCount();
        int x_row, z_column;
        
        Object value;
        double value1;
        Point3D loc = new Point3D();
        Point3D temp;
        
        // calculate all available data to start marker painting from bottom left corner
        double xdata = (Double)xMapper.mapBack(1.0) - (Double)xMapper.mapBack(0.0);
        double xstep = xdata / (rows - 1);
        
        double zdata = (Double)zMapper.mapBack(1.0) - (Double)zMapper.mapBack(0.0);
        double zstep = zdata / (columns - 1);
        
        // The mapped start of each projection range; it is subtracted so that positions are
        // measured from the start of that range.
        double xpos = xMapper.map(xMapper.getProjectionRange().getMinimum());
        double zpos = zMapper.map(zMapper.getProjectionRange().getMinimum());
        
        for (int i = 0; i < length; i++)
        {
            x_row = ((Number)data.getValueAt(DataColumnType.KEY, i)).intValue();
            z_column = ((Number)data.getValueAt(DataColumnType.VALUE, i)).intValue();
            
            if (x_row >= rows || z_column >= columns)
            {
                continue;
            }
            
            // get Y value if it is set in point
            value = data.getValueAt(DataColumnType.EXTENT, i);
            value1 = value != null ? ((Number)value).doubleValue() : Double.NaN;
            
            // check if Y value is present in point, if not, set value from data matrix
            if (Double.isNaN(value1))
            {
                temp = points[x_row][z_column];
                
                // no surface point at this location, so no marker
                if (temp == null)
                {
                    continue;
                }
                
                loc.set(temp);
            }
            else
            {
                // get real position, in range <0, xdata>/<0, zdata>
                double xtranslate = xMapper.map(x_row * xstep);
                xtranslate -= xpos;
                
                double ztranslate = zMapper.map(z_column * zstep);
                ztranslate -= zpos;
                
                // get y value as well
                value1 = yMapper.map(Double.valueOf(value1));
                
                loc.set(xtranslate, value1, ztranslate);
            }
            
            marker.setLocation(projector, loc);
            marker.draw(graphics, SeriesPaintTags.DEFAULT);
        }
    }

    /**
     * Paints the side and bottom walls and their outline. This happens only for solid series whose
     * strategy is not Surface3DWithHolesStrategy, and it uses the points grid from the last draw.
     */
    public void drawSolid(AbstractGraphics graphics, Projector projector, HotSpotMap hotSpotMap, Style style, Surface3DSeries series)
    {
        // solid is drawn only when needed
        if (!series.isSolid() || series.getStrategy() instanceof Surface3DWithHolesStrategy)
        {
            return;
        }

        calculateSolidPolygon();

        Polygon3D polygon;
        // PANELS fill
        for (int i = 0, length = wall_fill_polygons.size(); i < length; i++)
        {
            polygon = projectPolygon(projector, wall_fill_polygons.get(i));
            // The wall index is passed along, so the fill order set in calculateSolidPolygon
            // decides which index each wall receives.
            ShapePainter.paintFill(graphics, SurfacePaintTags.SOLID, series.getPaintStyle().getPaintMode(), polygon, style, i);
        }

        // OUTER STRUCTURE
        for (int i = 0, length = wall_outline_polygons.size(); i < length; i++)
        {
            polygon = projectPolygon(projector, wall_outline_polygons.get(i));
            ShapePainter.paintOutline(graphics, SurfacePaintTags.SOLID, polygon, style, i);
        }
    }

    /**
     * Returns NaN for null or non-numeric cells, which calculateMinMax then skips.
     */
    protected double getMatrixData(int x, int z)
    {
        Object value = data.getValueAt(DataColumnType.KEY, x, z);

        return value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
    }
    
    protected Hashtable<DataColumnType, MinMaxValues> getMinMaxValues()
    {
        return minMaxValues;
    }
    
    /**
     * put overwrites any earlier entries, so each draw starts with fresh ranges for KEY, VALUE and
     * EXTENT.
     */
    protected void initMinMaxValues()
    {
        minMaxValues.put(DataColumnType.KEY, new MinMaxValues());
        minMaxValues.put(DataColumnType.VALUE, new MinMaxValues());
        minMaxValues.put(DataColumnType.EXTENT, new MinMaxValues());
    }
    
    /**
     * Recolors the existing legend symbols, skipping slot 0, which holds the name entry. Wireframe
     * clears the color, and a series style for index i - 1 wins over the palette.
     */
    protected void updateLegendStyle(Surface3DSeries series)
    {
        LegendEntry[] legend = series.getLegendEntries();
        Color[] color_palette = series.getColorPalette();
        Color t_bckg;
        
        if (legend == null || color_palette.length == 0)
        {
            return;
        }
        
        LegendBoxSymbol symbol; 
        int steps = legend.length;
        
        int idx1;
        double step = 1;
        
        // Spreads the palette over the legend.length - 1 color entries. With 5 colors and 4
        // entries, step is 4 / 3.
        if (steps > 2)
        {
            step = (double)(color_palette.length - 1) / (double)(steps - 2);
        }
        
        for (int i = 1; i < steps; i++)
        {
            if (legend[i] == null || legend[i].getSymbol() == null)
            {
                continue;
            }
            
            symbol = (LegendBoxSymbol)legend[i].getSymbol();
            
            Object t_style = SeriesHelper.getMetaData(series.getMetaDataModel(), data, DataColumnType.STYLE, i - 1);
            
            if (series.isWireFrame())
            {
                symbol.getStyle().setBackground(null);
                continue;
            }
            
            if (t_style != null)
            {
                symbol.getStyle().setBackground(((AbstractStyles)t_style).getStyle().getBackground());
                continue;
            }
            
            // With step 4 / 3, entry i = 2 gives interp 1.33, so idx1 is 1, idx2 is 2, and an HSB
            // blend is made 0.33 of the way from palette[1] to palette[2]. The last entry gives
            // interp 4, so both indexes are 4.
            double interp = step * (double)(i - 1);
            idx1 = (int)Math.round(interp);
            
            int idx2 = (idx1 < color_palette.length - 2) ? idx1 + 1 : idx1;
            double div = interp - (double)idx1;
            
            t_bckg = ColorUtil.interpolateHSB(color_palette[idx1], color_palette[idx2], div);
            symbol.getStyle().setBackground(t_bckg);
        }
    }
}
