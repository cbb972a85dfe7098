package lt.selmera.chart.chart2D.axis.layouters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.text.AbstractAxisLabel;
import lt.selmera.chart.text.AxisLabel;
import lt.selmera.math.geom.Rectangle2D;

/**
 * <p>
 * Layouter for producing multi-level axis labels. Labels of the lower levels that are raised
 * onto other rows leave fake labels behind them on the rows they came from.
 * </p>
 * 
 * <p>
 * This layouter is best suited for hierarchical (subdivided) labels. The hierarchy is supposed to
 * be linear, e.g. a day is contained within one and only one month.
 * </p>
 * 
 * <p>
 * Multi-level labels are helpful in cases such as date axis, where complete information about the
 * date requires at least two levels of labels: the numbers could be placed on one row and the month
 * or year names - on the other.
 * </p>
 * 
 */
public class MultiLevelLabelLayouter extends DefaultLinearLabelLayouter
{
    /**
     * Used to help visual connection lines
     */
    private class FakeLabel extends AxisLabel
    {
        private static final long serialVersionUID = -1681773022587895074L;

		private AxisLabel oldLabel = null;
        
        /**
         * Sizes a fake label that will be used to transmit position of the
         * actual label to the render
         * 
         * @param label label to represent
         */
        FakeLabel(AxisLabel label)
        {
            super(
                label.level(),
                new Rectangle2D(label.getBounds()),
                null,
                null,
                null,
                null,
                label.getAxisOrientation(),
                -1,
                true);
            
            // Kept so updatePreferredDimensions can size rows from the original label when dynamic
            // labels are off.
            this.oldLabel = label;
            
            int minSpacing = MultiLevelLabelLayouter.this.getMinimumLabelSpacing() + 1;
            
            if (wrappedBounds != null)
            {
                double centerVal =
                    wrappedBounds.x + wrappedBounds.width / 2.0;
                double rightVal =
                    wrappedBounds.width / 2.0
                        * label.getPainter().getRelativePosition();
                
                // The marker starts at the label centre, moved by half the label width scaled by
                // the painter's relative position, then back by half the marker. With x 100, width
                // 40, relative position 0 and minSpacing 5, x becomes 120 - 0 - 2.5 = 117.5.
                // Relative position 1 gives 97.5.
                wrappedBounds.x = centerVal - rightVal - minSpacing / 2.0;
                // The width is always odd, because minSpacing / 2 is integer division: minSpacing
                // 4 and 5 both give 5.
                wrappedBounds.width = minSpacing / 2 * 2 + 1;
                
                this.area = new Area(bounds);
            }
            else
            {
                double centerVal =
                    bounds.x + bounds.width / 2.0;
                double rightVal =
                    bounds.width / 2.0
                        * label.getPainter().getRelativePosition();
                
                bounds.x = centerVal - rightVal - minSpacing / 2.0;
                // Same odd width as in the wrapped case.
                bounds.width = minSpacing / 2 * 2 + 1;
                
                this.area = new Area(bounds);
            }
        }
        
        @Override
        public Rectangle2D getLabelAreaBounds(Rectangle2D result)
        {
            // Reports the narrowed marker bounds as the label area.
            result.setFrame(getBounds());
            return result;
        }
        
        /**
         * @return the oldLabel
         */
        AxisLabel getOldLabel()
        {
            return oldLabel;
        }
    }
    
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1026941345477665159L;
    
    /**
     * General record of labels laid out in rows
     */
    private ArrayList<AxisLabel[]> rows;
    
    /**
     * Rows multi-level labels are distributed onto
     */
    private Hashtable<Integer, Integer> levelToRowMapping =
        new Hashtable<Integer, Integer>();
    
    /**
     * Rows tops
     */
    private Hashtable<Integer, Integer> rowTops =
        new Hashtable<Integer, Integer>();
    
    /**
     * Rows bottoms
     */
    private Hashtable<Integer, Integer> rowBottoms =
        new Hashtable<Integer, Integer>();
    
    /**
     * Preferred heights and widths of the axis rows
     */
    private Hashtable<Integer, Double> rowPreferredSizes =
        new Hashtable<Integer, Double>();
    
    /**
     * Dynamic labels mode: row sizes are taken from the laid out labels
     * instead of the preferred row sizes, and fake labels are ignored when
     * calculating the preferred dimensions
     */
    private boolean floating = true;
    
    /**
     * Layout constrains for every level
     */
    private Hashtable<Integer, MultiLevelLabel> levelLayoutConstraints =
        new Hashtable<Integer, MultiLevelLabel>();
    
    /**
     * Highest level of labels
     */
    private int maxLevel = 0;
    
    /**
     * Space between the axis rows
     */
    private int rowSpacing = 0;
    
    /**
     * Position of the axis relative to the plot
     */
    private Alignment axisPosition = Alignment.BOTTOM;
    
    /**
     * Orientation of the linear axis containing the labels
     */
    private Orientation axisOrientation = Orientation.HORIZONTAL;
    
    /**
     * Size of the largest level labels
     */
    private double maxLevelsLabelSize = 0;
    
    /**
     * @see MultiLevelLabelLayouter#setEliminateOverlappingRowsLabels(boolean)
     */
    private boolean joinSubsequentLabels = true;
    
    /**
     * Word-wrapping indicator
     */
    private boolean wordWrap = false;
    
    /**
     * Calculates the position of the label along the axis relative to the label or axis range
     * next to it
     * 
     * @param label
     *            the label that is to be moved
     * @param behindLabel
     *            another label behind which the previous label is placed
     * @param layoutConstraint
     *            layout constraints of the label level
     */
    private void centerLabel(
        AxisLabel label, AxisLabel behindLabel, MultiLevelLabel layoutConstraint)
    {
        // Horizontal axes centre along X using label widths; vertical ones centre along Y using
        // heights.
        boolean horizontalCentering =
            axisOrientation == Orientation.HORIZONTAL;
        
        Double labelPos = label.position();
        
        Double behindLabelPos =
            behindLabel != null ? Double.valueOf(behindLabel.position()) : null;
        
        // With no next label the range is effectively infinite. The "range < labelSize" branch
        // below can therefore only be taken when a next label exists.
        double range =
            (behindLabelPos != null ? behindLabelPos.doubleValue() : Double.MAX_VALUE)
                - labelPos.doubleValue();
        // to fit the label on its range
        range++;
        
        Double centeringRangeStart = null;
        Double centeringRangeEnd = null;
        
        Rectangle2D bounds = label.getBounds();
        Double labelSize =
            horizontalCentering ? bounds.width : bounds.height;
        
        // Calculating proper positions **************************************
        
        if (layoutConstraint
                .equals(MultiLevelLabel.RAISE_AND_CENTER_FIXED_ON_RIGHT_RANGE))
        {
            // Fixing the labels on fixed unoccupied places
            if (behindLabel == null)
            {
                centeringRangeEnd = stop;
            }
        }
        else if (range < labelSize)
        {
            // Floating labels ahead of a very high neighbor
            if (behindLabel == null)
            {
                centeringRangeEnd = stop;
            }
        }
        else
        {
            // Normal floating
            if (start > labelPos)
            {
                // Only in the normal case is the range clipped to the axis interval [start, stop].
                // Fixed labels and labels wider than their range keep their own position as the
                // start.
                centeringRangeStart = start;
            }
            
            if (behindLabel == null || stop < behindLabelPos)
            {
                centeringRangeEnd = stop;
            }
        }
        
        if (centeringRangeStart == null)
        {
            centeringRangeStart = labelPos;
        }
        
        if (centeringRangeEnd == null)
        {
            centeringRangeEnd = behindLabelPos;
        }
        
        // newPos is treated as the label centre, since half of labelSize is added and subtracted
        // around it. It is the midpoint of the range in truncated int values: start 10 and end 55
        // give 10 + 45 / 2 = 32.
        double newPos =
            centeringRangeStart.intValue()
            + (centeringRangeEnd.intValue() - centeringRangeStart.intValue())
                / 2;
        
        if (behindLabelPos != null) // behindLabelPos = null ==> infinity
        {
            // Pulls the label back so its far edge, plus one pixel, stays before the next label.
            // With newPos 20, size 30 and the next label at 30, the shift is -(20 + 15 + 1 - 30) =
            // -6, giving 14.
            newPos +=
                -Math.max(
                    0,
                    newPos + labelSize / 2.0 + 1 - behindLabelPos.intValue());
        }
        
        if (labelPos != null)
        {
            // Applied after the pull-back, so the label never starts before its own position, even
            // if it then overlaps the next label. Continuing the example, 14 is pushed by 10 - (14
            // - 15 - 1) = 12 to 26.
            newPos +=
                Math.max(0, labelPos.intValue() - (newPos - labelSize / 2.0 - 1));
        }
        
        if (horizontalCentering)
        {
            label.moveToX(newPos);
        }
        else
        {
            label.moveToY(newPos);
        }
    }
    
    /**
     * Eliminates the <code>null</code> values from the designated array
     * 
     * @param labels
     *            array to be processed
     * @return <code>null</code> - free array
     */
    static AxisLabel[] eliminateNulls(AxisLabel[] labels)
    {
        // Order is kept; an empty or all-null input gives an empty array.
        ArrayList<AxisLabel> buf = new ArrayList<AxisLabel>();
        
        for (AxisLabel label : labels)
        {
            if (label != null)
            {
                buf.add(label);
            }
        }
        
        return buf.toArray(new AxisLabel[buf.size()]);
    }
    
    /**
     * Calculates the mapping of levels onto axis rows and returns its in a
     * {@link Hashtable}
     * 
     * @param maxLevel
     *            highest level of the labels
     * 
     * @return {@link Hashtable} of level numbers mapped onto row numbers
     */
    private Hashtable<Integer, Integer> getLevelToRowMapping(
        int maxLevel)
    {
        // ** Mapping rows
        Hashtable<Integer, Integer> result =
            new Hashtable<Integer, Integer>();
        
        int currentRow = 1;
        // The highest level always takes row 0. Each lower level with the RAISE bit opens the next
        // row; any other level shares the row of the nearest raised level above it, or row 0.
        // Example with maxLevel 3, level 2 raised and level 1 not: 3→0, 2→1, 1→1.
        result.put(maxLevel, 0);
        
        for (int i = maxLevel - 1; i >= 1; i--)
        {
            MultiLevelLabel labelLayoutConstraint = getLayoutConstraints(i);
            // RAISE is tested as a bit, so any constraint whose value contains it opens a row. The
            // map has one entry per level, not per row.
            if ((labelLayoutConstraint.getValue() & MultiLevelLabel.RAISE
                .getValue()) != 0)
            {
                currentRow++;
            }
            
            result.put(i, currentRow - 1);
        }
        
        return result;
    }
    
    /**
     * Layout the row of labels around a virtual horizontal axis standing for
     * the row.
     * 
     * @param row
     *            array of labels to be positioned around the row
     * @param rowNumber
     *            number of row being processed
     * @param currentRowShift Position vertical shift of the to be laid out row (in axis-situated rows case)
     * 
     * @return vertical shift of the next row (for horizontal axis) or
     *         horizontal shift of the next row (for vertical axis)
     * 
     */
    private double layoutRow(
        AxisLabel[] row, int rowNumber, double currentRowShift)
    {
        double top = Integer.MAX_VALUE;
        double bottom = Integer.MIN_VALUE;
        
        boolean empty = true;
        
        // Shifting row
        for (int i = 0; i < row.length; i++)
        {
            AxisLabel currentLabel = row[i];
            
            if (currentLabel != null)
            {
                double currentLabelTop = currentLabel.startPosOtherAxis();
                double currentLabelBottom = currentLabel.endPosOtherAxis();
                
                if (currentLabel.getAxisOrientation() == Orientation.HORIZONTAL)
                {
                    top = Math.min(top, currentLabelBottom - currentRowShift);
                    bottom = Math.max(bottom, currentLabelTop - currentRowShift);
                }
                else
                {
                    top = Math.min(top, currentLabelTop + currentRowShift);
                    bottom = Math.max(bottom, currentLabelBottom + currentRowShift);
                }
                
                // Fake labels count toward the row extent but are then removed, so only real
                // labels are shifted and written back by layout.
                if (currentLabel instanceof FakeLabel)
                {
                    row[i] = null;
                }
                else
                {
                    if (currentRowShift != 0)
                    {
                        if (currentLabel.getAxisOrientation() == Orientation.HORIZONTAL)
                        {
                            currentLabel.moveToY(currentLabelBottom
                                - currentRowShift);
                        }
                        else
                        {
                            currentLabel.moveToX(currentLabelTop
                                + currentRowShift);
                        }
                    }
                    
                    empty = false;
                }
            }
        }
        
        double result = 0;
        
        if (!empty)
        {
            // Tops and bottoms are stored truncated to int, and only for rows holding at least one
            // real label. getTopPos and getBottomPos return -1 for the other rows.
            rowTops.put(Integer.valueOf(rowNumber), Integer.valueOf((int) top));
            
            rowBottoms.put(
                Integer.valueOf(rowNumber), Integer.valueOf((int) bottom));
        }
        
        if (isDynamicLabels())
        {
            if (!empty)
            {
                // In dynamic mode an empty row adds no shift.
                result = bottom - top + rowSpacing;
            }
        }
        else
        {
            // Outside dynamic mode this row needs an entry from updatePreferredDimensions;
            // unboxing a missing entry throws NullPointerException.
            result = rowPreferredSizes.get(rowNumber) + rowSpacing;
        }
        
        return result;
    }
    
    /**
     * Lays out all the rows of labels
     * 
     * @param rows
     *            arrays of row labels
     * 
     * @param spaceOnly
     *            <code>true</code> for the rows to be only prepared,
     *            <code>false</code> - to be laid out
     */
    private void layoutRows(ArrayList<AxisLabel[]> rows, boolean spaceOnly)
    {
        // Shifting and centering labels
        boolean oldSparsity = sparseMode;
        // ensuring that all labels will be visible
        setSparseMode(false);
        // While the rows run through the single-row passes, sparse mode is off so no label is
        // dropped, and preferred-dimension calculation is off. The totals over all rows are
        // computed afterwards in updatePreferredDimensions.
        boolean oldPreferredSize = calculatePreferredDimensions;
        calculatePreferredDimensions = false;
        
        for (int i = 0; i < rows.size(); i++)
        {
            AxisLabel[] rowLabels = rows.get(i);
            // Alignment runs first, so the single-row prepare or layout sees the centred and
            // wrapped positions.
            processLabelAlignment(rowLabels, i);
            if (spaceOnly)
            {
                rowPrepare(rowLabels);
            }
            else 
            {
                rowLayout(rowLabels);
            }
        }
        
        // Restoring sparsity
        setSparseMode(oldSparsity);
        
        // Restoring preferred size calculation
        calculatePreferredDimensions = oldPreferredSize;
    }
    
    /**
     * Sorts the labels, separates them into rows and prepares or lays out
     * the rows.
     * 
     * @param labels
     *            array of labels to be processed
     * @param spaceOnly
     *            <code>true</code> for the rows to be only prepared,
     *            <code>false</code> - to be laid out
     * @return the recordset specifying how the labels are arranged into
     *         rows of axis, or <code>null</code> if there are no labels
     */
    private ArrayList<AxisLabel[]> prepareMulti(
        AbstractAxisLabel[] labels, boolean spaceOnly)
    {
        if (labels.length == 0)
        {
            return null;
        }
        
        // separateRows keeps this order, and processLabelAlignment treats the next label of the
        // same level as the neighbour.
        sort(labels);
        // Must be set before the mapping is built and before processLabelAlignment, which loops up
        // to it.
        maxLevel = findMaxLevel(labels);
        
        levelToRowMapping = getLevelToRowMapping(maxLevel);
        
        ArrayList<AxisLabel[]> rows =
            separateRows(labels, levelToRowMapping.size(), maxLevel);
        
        layoutRows(rows, spaceOnly);
        
        // Read after layoutRows restored the flag, so it reflects the caller's setting.
        if (calculatePreferredDimensions)
        {
            updatePreferredDimensions(rows);
        }
        
        return rows;
    }
    
    /**
     * Centers the labels placed on the row over the other/joined label ranges
     *
     * @param row
     *            row labels
     * @param axisRowNumber
     *            number of the row to be positioned (from top for horizontal
     *            axis and from left for vertical axis)
     */
    private void processLabelAlignment(AxisLabel[] row, int axisRowNumber)
    {
        // Every entry must be non-null, because level() is called on each.
        sort(row);
        
        for (int currentLevel = 1; currentLevel <= maxLevel; currentLevel++)
        {
            int row_number =
                levelToRowMapping.get(Integer.valueOf(currentLevel));
            
            if (row_number != axisRowNumber)
            {
                continue;
            }
            
            MultiLevelLabel lc = getLayoutConstraints(currentLevel);
            
            for (int i = 0; i < row.length; i++)
            {
                AxisLabel currentLabel = row[i];
                
                if (currentLabel.level() != currentLevel)
                {
                    continue;
                }
                
                AxisLabel nextLabel = null;
                
                // The neighbour is the next label of the same level in sorted order. It is null
                // for the last one, which is then bounded by the axis stop.
                for (int j = i + 1; j < row.length; j++)
                {
                    if (row[j].level() == currentLevel)
                    {
                        nextLabel = row[j];
                        break;
                    }
                }
                
                if (wordWrap)
                {
                    wrapLabel(currentLabel, nextLabel);
                }
                
                if (lc
                    .equals(
                        MultiLevelLabel.RAISE_AND_CENTER_FIXED_ON_RIGHT_RANGE)
                    || lc
                        .equals(
                            MultiLevelLabel.RAISE_AND_CENTER_FLOATING_ON_RIGHT_RANGE))
                {
                    centerLabel(currentLabel, nextLabel, lc);
                }
            }
        }
    }
    
    /**
     * Separates the processed array of labels into rows and returns them
     * via ArrayList
     * 
     * @param allLabels
     *            array of labels to be separated
     *            
     * @param rowsCount
     *            the number of rows
     * 
     * @param maxLevel
     *            highest level of the labels
     *            
     * @return ArrayList containing the label arrays of the separated rows
     * 
     */
    @SuppressWarnings("null")
    private ArrayList<AxisLabel[]> separateRows(
        AbstractAxisLabel[] allLabels, int rowsCount, int maxLevel)
    {
        ArrayList<AxisLabel[]> rows = new ArrayList<AxisLabel[]>();
        
        // Filling the array from very beginning
        AxisLabel[] buf = new AxisLabel[allLabels.length];
        // Rows are built from a copy, so the slots nulled or replaced below are not slots of the
        // caller's array.
        System.arraycopy(allLabels, 0, buf, 0, allLabels.length);
        rows.add(0, buf);
        AxisLabel[] currentMasterRow, currentSlaveRow = null;
        
        // Preparation
        boolean[] justified = new boolean[maxLevel + 1];
        justified[0] = false;
        
        for (int i = 1; i <= maxLevel; i++)
        {
            MultiLevelLabel layoutConstraints = getLayoutConstraints(i);
            justified[i] =
                layoutConstraints
                    .equals(MultiLevelLabel.RAISE_AND_CENTER_FIXED_ON_RIGHT_RANGE)
                    || layoutConstraints
                        .equals(MultiLevelLabel.RAISE_AND_CENTER_FLOATING_ON_RIGHT_RANGE);
        }
        
        int currentMasterRowNumber = 0;
        
        // Filling the rows
        for (int i = maxLevel - 1; i >= 1; i--)
        {
            MultiLevelLabel labelCondstraint = getLayoutConstraints(i);
            
            if ((labelCondstraint.getValue() & MultiLevelLabel.RAISE.getValue()) == 0)
            {
                continue;
            }
            
            // Each raised level takes its labels from the row made by the previous raise, so lower
            // levels cascade onto successive rows. Example with maxLevel 3 and levels 2 and 1 both
            // raised: row 0 keeps level 3, row 1 gets level 2 and row 2 gets level 1. Rows are
            // created in the same descending order as getLevelToRowMapping, so row indices match
            // that mapping.
            currentMasterRow = rows.get(currentMasterRowNumber);
            
            // Preparing the new row
            int labelsToTransfer = 0;
            
            // This count and the filling loop below must use the same test (level <= i); otherwise
            // currentSlaveRow overflows or is left with unused slots.
            for (int j = 0; j < currentMasterRow.length; j++)
            {
                if (currentMasterRow[j].level() <= i)
                {
                    labelsToTransfer++;
                }
            }
            
            currentSlaveRow = new AxisLabel[labelsToTransfer];
            currentMasterRowNumber++;
            rows.add(currentMasterRowNumber, currentSlaveRow);
            
            // Filling the new row
            int index = -1;
            
            for (int j = 0; j < currentMasterRow.length; j++)
            {
                if (currentMasterRow[j].level() > i)
                {
                    continue;
                }
                
                index++;
                currentSlaveRow[index] = currentMasterRow[j];
                
                if (isEliminateOverlappingRowsLabels())
                {
                    // A label of level L leaves a marker only when level L + 1, the level just
                    // above it, is not centred over its ranges; when it is, the slot is simply
                    // cleared. L is at most maxLevel - 1 here, so L + 1 always indexes inside
                    // justified.
                    currentMasterRow[j] =
                        justified[currentMasterRow[j].level() + 1]
                            ? null
                            : new FakeLabel(currentMasterRow[j]);
                }
                else
                {
                    currentMasterRow[j] = null;
                }
            }
        }
        
        // Eliminating nulls
        for (int i = 0; i < rows.size(); i++)
        {
            // Raised slots are null until here. processLabelAlignment calls level() on every
            // entry, so no row may keep a null.
            rows.set(i, eliminateNulls(rows.get(i)));
        }
        
        return rows;
    }
    
    
    /**
     * Updates preferred heights and widths for all the plot-situated rows
     */
    private void updatePreferredDimensions(ArrayList<AxisLabel[]> rows)
    {
        prefferedHeight = 0;
        prefferedWidth = 0;
        
        maxLevelsLabelSize = 0;
        
        rowPreferredSizes.clear();
        
        for (int i = 0; i < rows.size(); i++)
        {
            AxisLabel[] row = rows.get(i);
            
            // Evaluating maximum dimensions of the row
            double maxHeightInRow = 0;
            double maxWidthInRow = 0;
            
            for (AxisLabel label : row)
            {
                if (label == null)
                {
                    continue;
                }
                
                // In dynamic mode fake labels take no space. Otherwise a row is sized by the
                // original label that a fake label stands for.
                if (label instanceof FakeLabel)
                {
                    if (isDynamicLabels())
                    {
                        continue;
                    }
                    else
                    {
                        label = ((FakeLabel) label).getOldLabel();
                    }
                }
                
                Rectangle2D currentLabelBounds = label.getBounds();
                maxHeightInRow = Math.max(maxHeightInRow, currentLabelBounds.getHeight());
                maxWidthInRow = Math.max(maxWidthInRow, currentLabelBounds.getWidth());
            }
            
            if (axisOrientation == Orientation.HORIZONTAL)
            {
                prefferedHeight += rowSpacing + maxHeightInRow;
                prefferedWidth = Math.max(prefferedWidth, maxWidthInRow);
                
                // The highest level always maps to row 0, so this records the size of row 0.
                if (i == levelToRowMapping.get(maxLevel))
                {
                    maxLevelsLabelSize = maxHeightInRow;
                }
                
                rowPreferredSizes.put(Integer.valueOf(i),
                    Double.valueOf(maxHeightInRow));
            }
            else
            {
                prefferedHeight = Math.max(prefferedHeight, maxHeightInRow);
                prefferedWidth += rowSpacing + maxWidthInRow;
                
                if (i == levelToRowMapping.get(maxLevel))
                {
                    maxLevelsLabelSize = maxWidthInRow;
                }
                
                rowPreferredSizes.put(Integer.valueOf(i),
                    Double.valueOf(maxWidthInRow));
            }
        }
        
        if (axisOrientation == Orientation.HORIZONTAL)
        {
            // Spacing was added before every row, so one spacing is taken back. Heights 12 and 15
            // with spacing 4 give (4 + 12) + (4 + 15) - 4 = 31.
            prefferedHeight -= rowSpacing;
        }
        else
        {
            prefferedWidth -= rowSpacing;
        }
    }
    
    private void wrapLabel(AxisLabel label, AxisLabel nextLabel)
    {
        Double leftSeparatorVal = label.position();
        
        // The space runs from this label's position to the next same-level label's position, or to
        // the axis stop. Positions 40 and 100 give 60.
        double availSpace =
            (nextLabel != null
                ? nextLabel.position()
                : stop) - leftSeparatorVal.doubleValue();
        
        label.wrap(availSpace);
    }
    
    /**
     * Overriding the DefaultLinearLabelLayouter method so that the fake
     * labels are never eliminated
     * 
     * @param labels
     *            labels to be eliminated
     */
    @Override
    protected void eliminateOutbound(AbstractAxisLabel[] labels)
    {
        for (int i = 0; i < labels.length; i++)
        {
            AbstractAxisLabel currentLabel = labels[i];
            
            if (currentLabel == null || currentLabel instanceof FakeLabel)
            {
                continue;
            }
            
            // A label touching the edge counts as outside: with start 0, a label ending exactly at
            // 0 is dropped. Fake and null entries are always kept.
            if (currentLabel.startPos() >= stop
                || labels[i].endPos() <= start)
            {
                labels[i] = null;
            }
        }
    }
    
    /**
     * Returns bottom position of the row that contains the labels of the level
     * specified
     * 
     * @param level
     *            number of level to be processed
     * @return <code>-1</code> if row was not found, or it might not yet been
     *         positioned (the {@link #layout(AbstractAxisLabel[])} was not
     *         invoked yet)
     */
    public int getBottomPos(int level)
    {
        // Returns -1 for a level with no row, or for a row with no recorded position.
        Integer row = levelToRowMapping.get(Integer.valueOf(level));
        
        if (row != null)
        {
            Integer result = rowBottoms.get(row);
            
            if (result != null)
            {
                return result.intValue();
            }
            else
            {
                return -1;
            }
        }
        else
        {
            return -1;
        }
    }
    
    /**
     * Gets the layout constraints of the specified multi-level.<br>
     * If the level was not specified yet {@link MultiLevelLabel#NULL} is returned
     * 
     * @param level
     * 
     * @return the layout constraints
     * 
     * @throws IllegalArgumentException
     *             if level ain't valid
     * 
     * @see #setLayoutConstraints(int, MultiLevelLabel)
     */
    public MultiLevelLabel getLayoutConstraints(int level)
    {
        if (level < 1)
        {
            throw new IllegalArgumentException("\nIllegal label level number: "
                + level + ".\n"
                + "Label level numbering starts at 1.");
        }
        
        // An unset level yields MultiLevelLabel.NULL, never null.
        MultiLevelLabel result = levelLayoutConstraints.get(level);
        
        if (result != null)
        {
            return result;
        }
        else
        {
            return MultiLevelLabel.NULL;
        }
    }
    
    /**
     * @return height of the row holding the highest-level labels in case the
     *         axis is horizontal, its width in case the axis is vertical
     */
    public double getMaxLevelLabelSize()
    {
        return maxLevelsLabelSize;
    }
    
    /**
     * @return space in pixels between the rows.
     */
    public double getRowSpacing()
    {
        return rowSpacing;
    }
    
    /**
     * Returns top position of the row that contains the labels of the level
     * specified
     * 
     * @param level
     *            number of level to be processed
     * @return <code>-1</code> if row was not found, or it might not yet been
     *         positioned (the {@link #layout(AbstractAxisLabel[])} was not
     *         invoked yet)
     */
    public int getTopPos(int level)
    {
        Integer row = levelToRowMapping.get(Integer.valueOf(level));
        
        if (row != null)
        {
            Integer result = rowTops.get(row);
            
            if (result != null)
            {
                return result.intValue();
            }
            else
            {
                return -1;
            }
        }
        else
        {
            return -1;
        }
    }
    
    /**
     * @return <code>true</code> if row sizes are taken from the laid out labels,
     *         <code>false</code> if the preferred row sizes are used
     */
    public boolean isDynamicLabels()
    {
        return floating;
    }
    
    /**
     * @see MultiLevelLabelLayouter#setEliminateOverlappingRowsLabels(boolean)
     */
    public boolean isEliminateOverlappingRowsLabels()
    {
        return joinSubsequentLabels;
    }
    
    /**
     * Transforms the array used
     */
    @Override
    public void layout(AbstractAxisLabel[] labels)
    {
        // rows is null when labels is empty.
        rows = prepareMulti(labels, false);
        
        // With no labels these stay cleared, so getTopPos and getBottomPos return -1.
        rowTops.clear();
        rowBottoms.clear();
        
        if (rows == null)
        {
            return;
        }
        
        // Processing rows
        double currentRowShift = 0;
        
        for (int i = 0; i < rows.size(); i++)
        {
            double newShift = layoutRow(rows.get(i), i, currentRowShift);
            
            // The shift grows for TOP and RIGHT axes and shrinks for BOTTOM and LEFT. Any other
            // alignment keeps every row at shift 0.
            if (axisPosition == Alignment.TOP || axisPosition == Alignment.RIGHT)
            {
                currentRowShift += newShift;
            }
            else if (axisPosition == Alignment.BOTTOM || axisPosition == Alignment.LEFT)
            {
                currentRowShift -= newShift;
            }
        }
        
        // Writing the laid out labels back into the input array
        Arrays.fill(labels, null);
        
        // The input array is refilled row by row with real labels only; slots past the last label
        // stay null.
        int currentIndex = 0;
        
        for (int i = 0, rows_size = rows.size(); i < rows_size; i++)
        {
            AxisLabel[] row = rows.get(i);
            
            for (AxisLabel label : row)
            {
                if (label == null)
                {
                    continue;
                }
                
                labels[currentIndex] = label;
                currentIndex++;
            }
        }
    }
    
    /**
     * Prepares the labels without laying them out
     */
    @Override
    public void prepare(AbstractAxisLabel[] labels)
    {
        // Builds and sizes the rows without shifting them. The rows field and the row tops and
        // bottoms are not updated.
        prepareMulti(labels, true);
    }
    
    protected void rowLayout(AxisLabel[] row)
    {
        // Runs the single-row layout of DefaultLinearLabelLayouter on one row.
        super.layout(row);
    }

    protected void rowPrepare(AxisLabel[] rowLabels)
    {
        super.prepare(rowLabels);
    }
    
    /**
     * Sets the position of the axis relative to the plot
     */
    public void setAxisParams(Alignment axisPosition, double border)
    {
        this.axisPosition = axisPosition;
    }
    
    /**
     * 
     * @param orientation
     * @param axisPosition
     */
    public void setAxisParams(Orientation orientation, Alignment axisPosition)
    {
        // The orientation decides whether labels are centred along X or Y, and whether rows add up
        // by height or by width.
        this.axisOrientation = orientation;
        this.axisPosition = axisPosition;
    }
    
    /**
     * @param top
     *            <code>true</code> if the axis is positioned on the top of the
     *            plot. <code>false</code> - on the bottom.
     */
    public void setAxisParams(boolean top, double border)
    {
        // Only TOP or BOTTOM can be set here; the orientation is left as it was.
        this.axisPosition = top ? Alignment.TOP : Alignment.BOTTOM;
    }
    
    /**
     * Switches dynamic labels mode. In this mode row sizes are taken from the
     * laid out labels, otherwise the preferred row sizes are used.
     * 
     * @param floating
     */
    public void setDynamicLabels(boolean floating)
    {
        this.floating = floating;
    }
    
    /**
     * @param joinSubsequentLabels
     *            <code>true</code> to leave fake labels in place of the labels
     *            raised onto other rows, <code>false</code> to remove them
     */
    public void setEliminateOverlappingRowsLabels(boolean joinSubsequentLabels)
    {
        this.joinSubsequentLabels = joinSubsequentLabels;
    }
    
    /**
     * Sets layout constraints to a label level with the specified level.<br>
     * <p>
     * Levels that correspond to {@link MultiLevelLabel#RAISE} are automatically put to a new row.<br>
     * </p>
     * <p>
     * If this method is not invoked constraints are set to {@link MultiLevelLabel#NULL}.<br>
     * </p>
     * 
     * @param level
     *            level of the labels the layout constrains are to be applied
     *            to
     * @param constraints
     *            layout constrains themselves
     * 
     * @see MultiLevelLabelLayouter#getLayoutConstraints(int)
     */
    public void setLayoutConstraints(int level, MultiLevelLabel constraints)
    {
        if (level < 1)
        {
            throw new IllegalArgumentException(
                "\nIllegal label level number: " + level + ".\n"
                    + "Label level numbering starts at 1.");
        }
        
        // A null constraint is reported on System.err and ignored, and the previous constraint for
        // the level stays.
        if (constraints == null)
        {
            System.err.println("MultiLevelLabel constraint can not be null");
            return;
        }
        
        // Takes effect on the next layout or prepare, which rebuild the level-to-row mapping.
        levelLayoutConstraints.put(level, constraints);
    }
    
    /**
     * Sets space between rows of ticks and labels for the axis
     * positioned on the border of the plot.
     * 
     * @param spacing
     *            space between the rows.
     */
    public void setRowSpacing(int spacing)
    {
        rowSpacing = spacing;
    }
    
    /**
     * @param wrap
     */
    public void setDoWordWrap(boolean wrap)
    {
        this.wordWrap = wrap;
    }
    
    /**
     * @return the wordWrap
     */
    public boolean getDoWordWrap()
    {
        return wordWrap;
    }
    
}
