package lt.selmera.chart.view;

import java.util.Enumeration;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.style.tags.ChartPaintTags;
import lt.selmera.math.geom.Rectangle2D;

/**
 * This class is for grouping of multiple views.
 */
public class ViewGrid extends CompositeView<ChartPaintTags> {

    private static final long serialVersionUID = 5453532610144009611L;
    /**
     * Invariant: totalRowWeight and totalColumnWeight equal the sums of rowWeight and
     * columnWeight. The weight setters, increaseSize and setGridSize keep them in step.
     */
    protected int vGap = 5;
    protected int hGap = 5;
    protected int columns;
    protected int rows;
    protected int[] columnWeight;
    protected int[] rowWeight;
    protected int totalRowWeight;
    protected int totalColumnWeight;

    /**
     * Creates a grid view with default size 1x1.
     */
    public ViewGrid() {
        this(1, 1);
    }

    /**
     * Creates a grid view with the specified size.
     *
     * @param columns columns
     * @param rows rows
     */
    public ViewGrid(int columns, int rows) {
        // Capacity is columns * rows. Every weight starts at 1, so each total equals its count.
        super(columns * rows);
        style.setTag("viewGrid");

        this.columns = columns;
        this.rows = rows;

        columnWeight = new int[columns];
        for (int i = 0; i < columns; i++) {
            columnWeight[i] = 1;
        }

        rowWeight = new int[rows];
        for (int i = 0; i < rows; i++) {
            rowWeight[i] = 1;
        }

        totalRowWeight = rows;
        totalColumnWeight = columns;
    }

    /**
     * Out-of-range cells count as empty, so setGridSize can probe them without a bounds check.
     */
    private boolean isViewEmpty(int row, int column) {
        try {
            return getView(row, column) == null;
        } catch (IndexOutOfBoundsException e) {
            return true;
        }
    }

    @Override
    public void addView(View view) {
        // When every cell is taken, one row is added before the view goes in. Columns never grow
        // here, so a full 2x2 grid becomes 3 rows by 2 columns.
        int viewsCount = getViewCount();
        int columns = this.columns;
        int rows = this.rows;
        if (viewsCount >= columns * rows) {
            rows++;
            increaseSize(rows, columns);
        }
        super.addView(view);
    }

    /**
     * Check if row and column indexes are in correct bounds.
     *
     * @param row row
     * @param column column
     */
    protected void checkBounds(int row, int column) {
        checkRow(row);
        checkColumn(column);
    }

    /**
     * Checks column index is within column boundaries
     *
     * @param column column
     *
     * @throws IndexOutOfBoundsException in case if column index is outside column boundaries
     */
    protected void checkColumn(int column) {
        if (column < 0 || column >= columns) {
            throw new IndexOutOfBoundsException(
                    "Column index is out of bounds: " + column + " of"
                    + columns);
        }
    }

    /**
     * Checks row index is within row boundaries
     *
     * @param row row
     *
     * @throws IndexOutOfBoundsException in case if row index is outside row boundaries
     */
    protected void checkRow(int row) {
        if (row < 0 || row >= rows) {
            throw new IndexOutOfBoundsException("Row index is out of bounds: "
                    + row + " of" + rows);
        }
    }

    /**
     * Returns the horizontal gap between components
     *
     * @return horizontal gap between components
     */
    public int getHgap() {
        return hGap;
    }

    @Override
    public Dimension getPreferredSize(AbstractGraphics g) {
        // A non-zero size from the superclass wins. Otherwise every cell takes the largest child
        // size plus gaps, ignoring weights. For example, 2 columns with a widest child of 100 and
        // hGap 5 give 205.
        Dimension d = super.getPreferredSize(g);
        if (!d.equals(new Dimension(0, 0))) {
            return d;
        }
        Enumeration<View> viewEnumeration = getViews();
        int maxWidth = 0;
        int maxHeight = 0;
        Dimension tmp;
        while (viewEnumeration.hasMoreElements()) {
            tmp = viewEnumeration.nextElement().getPreferredSize(g);
            maxWidth = Math.max(maxWidth, tmp.width);
            maxHeight = Math.max(maxHeight, tmp.height);
        }
        return new Dimension(maxWidth * columns + (columns - 1) * hGap, maxHeight * rows + (rows - 1) * vGap);
    }

    /**
     * Returns vertical gap between components
     *
     * @return vertical gap between components
     */
    public int getVgap() {
        return vGap;
    }

    protected View getView(int row, int column) {
        return views.get(getViewIndex(row, column));
    }

    /**
     * Calculate view index
     *
     * @param row index of row
     * @param column index of column
     *
     * @return View index
     */
    protected int getViewIndex(int row, int column) {
        return row * columns + column;
    }

    /**
     * Increase number of columns and rows.
     *
     * @param newRowSize new rows amount
     * @param newColumnSize new columns amount
     */
    protected void increaseSize(int newRowSize, int newColumnSize) {
        // arraycopy copies the current count, so the new sizes must not be smaller than columns
        // and rows. Added entries get weight 1 and raise the totals.
        int[] tmp = new int[newColumnSize];
        System.arraycopy(columnWeight, 0, tmp, 0, columns);
        for (int i = columns; i < newColumnSize; i++) {
            tmp[i] = 1;
            totalColumnWeight++;
        }
        columnWeight = tmp;

        tmp = new int[newRowSize];
        System.arraycopy(rowWeight, 0, tmp, 0, rows);
        for (int i = rows; i < newRowSize; i++) {
            tmp[i] = 1;
            totalRowWeight++;
        }
        rowWeight = tmp;

        // Counts change only after both arrays are rebuilt, because the copies above read the old
        // columns and rows.
        columns = newColumnSize;
        rows = newRowSize;

        views.ensureCapacity(newRowSize * newColumnSize);
    }

    @Override
    protected void layout(AbstractGraphics g) {
        // The width left after gaps is split into weight units. For example, width 210, 3 columns,
        // hGap 5 and total weight 4 give (210 - 10) / 4 = 50.
        double cellWidth = ((double) getWidth() - hGap * (columns - 1)) / (double) totalColumnWeight;
        double cellHeight = ((double) getHeight() - vGap * (rows - 1)) / (double) totalRowWeight;
        int gridX;
        int gridY;
        // offsets that center the grid inside this view
        double posX = (getWidth() - cellWidth * totalColumnWeight - hGap * (columns - 1)) / 2d + getX();
        // Both halved terms come to zero up to rounding, so the offsets are effectively getX() and
        // getY().
        double posY = (getHeight() - cellHeight * totalRowWeight - vGap * (rows - 1)) / 2d + getY();
        Enumeration<View> viewEnumeration = getViews();
        // Views fill row-major in insertion order: view 4 in a 3-column grid lands at column 1,
        // row 1.
        for (int count = 0; viewEnumeration.hasMoreElements(); count++) {
            gridX = count % columns;
            gridY = count / columns;
            int tmpics = 0;
            // The offset counts weight units of the earlier columns times cellWidth, plus one hGap
            // per earlier column. Weights {2,1,1} therefore put column 2 at 3 * cellWidth + 2 * hGap.
            for (int i = 0; i < gridX; i++) {
                tmpics += columnWeight[i];
            }
            int tmpicsY = 0;
            for (int i = 0; i < gridY; i++) {
                tmpicsY += rowWeight[i];
            }
            // Y and height are rounded; x and width are not.
            viewEnumeration.nextElement().setBounds(new Rectangle2D(tmpics * cellWidth + gridX * hGap + posX,
                    Math.round(tmpicsY * cellHeight + gridY * vGap + posY),
                    (double) cellWidth * columnWeight[gridX],
                    (double) Math.round(cellHeight * rowWeight[gridY])));

        }
    }

    /**
     * Sets the weight of given column. Weight should represent relative width in
     * comparison to widths of other columns in this grid. By default all columns
     * have width equal <code>1</code>.
     *
     * @param columnIndex the columnIndex to set weight for
     * @param weight the weigth
     */
    public void setColumnWeight(int columnIndex, int weight) {
        // The total is moved by the difference so it stays equal to the sum. Zero or negative
        // weights are stored as given.
        checkColumn(columnIndex);
        totalColumnWeight += weight - columnWeight[columnIndex];
        columnWeight[columnIndex] = weight;
    }

    /**
     * Sets the new grid size. If new size is greater than current size then new empty
     * space (with default weights equal <code>1</code>) will be added. If new size is
     * smaller then old grid layout may be changed completely!
     *
     * @param rowSize the new number of rows
     * @param columnSize the new number of columns
     *
     * @throws IllegalArgumentException if the grid is reduced over cells that hold a view
     */
    public void setGridSize(int rowSize, int columnSize)
            throws IllegalArgumentException {
        // Growing both dimensions keeps the existing weights. A shrink probes every cell in the
        // rows beyond the new row count before it cuts.
        if (rowSize != rows || columnSize != columns) {
            if (rowSize >= rows && columnSize >= columns) {
                increaseSize(rowSize, columnSize);
            } else {
                for (int i = rowSize; i < rows; i++) {
                    for (int j = 0; j < columns; j++) {
                        if (!isViewEmpty(i, j)) {
                            throw new IllegalArgumentException("You are trying to reduce grid size for non-empty cells. There is a view added to this grid at position: row="
                                    + i + " column=" + j);
                        }
                    }
                }
                // Totals are rebuilt from the kept weights. For example, column weights {2,1,3}
                // cut to two columns give a total of 3.
                int[] tmpColumnWeight = new int[columnSize];
                totalColumnWeight = 0;
                for (int i = 0; i < columnSize; i++) {
                    tmpColumnWeight[i] = i < columns ? columnWeight[i] : 1;
                    totalColumnWeight += tmpColumnWeight[i];
                }
                columnWeight = tmpColumnWeight;
                int[] tmpRowWeight = new int[rowSize];
                totalRowWeight = 0;
                for (int i = 0; i < rowSize; i++) {
                    tmpRowWeight[i] = i < rows ? rowWeight[i] : 1;
                    totalRowWeight += tmpRowWeight[i];
                }
                rowWeight = tmpRowWeight;
                rows = rowSize;
                columns = columnSize;

                views.trimToSize();
                views.ensureCapacity(rows * columns);

            }
            // Invalidation happens only when the size actually changed.
            invalidate();
        }
    }

    /**
     * Specifies the horizontal gap between components.
     *
     * @param hgap horizontal gap between components
     */
    public void setHgap(int hgap) {
        this.hGap = hgap;
    }

    /**
     * Sets the weight of given row. Weight should represent relative height in
     * comparison to heights of other rows in this grid. By default all rows have
     * height equal <code>1</code>.
     *
     * @param rowIndex the rowIndex to set weight for
     * @param weight the weigth
     */
    public void setRowWeight(int rowIndex, int weight) {
        checkRow(rowIndex);
        // The total is moved by the difference so it stays equal to the sum of the row weights.
        totalRowWeight += weight - rowWeight[rowIndex];
        rowWeight[rowIndex] = weight;
    }

    /**
     * Specifies the vertical gap between components.
     *
     * @param vgap vertical gap between components
     */
    public void setVgap(int vgap) {
        this.vGap = vgap;
    }

    /**
     * Child invalidations are ignored here.
     */
    @Override
    public void viewInvalidated(View view) {
    }

}
