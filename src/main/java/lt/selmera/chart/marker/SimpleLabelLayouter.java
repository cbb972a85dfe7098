/*
 * Places each marker's label next to its marker by mutating the label rectangle that the marker's
 * constraints hold and writing it back. The entry point is layout. In AUTOMATIC mode, autoLayout
 * probes positions on square rings of growing size around each label's start spot, using
 * isOutOfBounds and intersectsLayoutedLabels. It keeps the first probe that lies inside the area
 * and overlaps no earlier label, and nulls the array slot of any label that finds no place. Every
 * other mode shifts each label by a fixed offset in one direction and clamps it into the chart
 * rectangle with ensureBounds. Array order matters, because earlier labels claim space first.
 */
package lt.selmera.chart.marker;

import java.io.Serializable;

import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.engine.Projector;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Simple label layouter.
 */
public class SimpleLabelLayouter implements LabelLayouter, Serializable {
    private static final long serialVersionUID = -8386766324155767035L;
    /**
     * Direction used by layout; AUTOMATIC switches to the ring search and every other value
     * applies a fixed offset.
     */
    private LabelLayouts layoutType = LabelLayouts.TOP;
    /**
     * Gap in pixels between marker and label, and also the distance between probes in the
     * automatic search.
     */
    private int step = 2;
    /**
     * Search radius limit for the automatic search; any negative value means no limit.
     */
    private int maxDistance = -1;

    /**
     * Auto-layouting: moves each label around its marker in a growing square
     * until a place inside the projection area that doesn't overlap already
     * layouted labels is found. Labels without such a place are dropped.
     * 
     * @param c the chart
     * @param allConstraints marker constraints grouped by marker group
     */

    private void autoLayout(Chart<Projector> c, MarkerConstraints[][] allConstraints) {
        // Labels must fit the projector's projection area when a projector exists, otherwise the
        // whole chart bounds.
        Rectangle2D bounds = null;
        Projector p = c.projector();

        if (p != null) {
            bounds = p.getProjectionAreaReference();
        } else {
            bounds = c.getBounds();
        }

        // Groups and markers are visited in array order, so a label is only tested against labels
        // that came before it.
        for (int mg = 0; mg < allConstraints.length; mg++) {
            for (int m = 0; m < allConstraints[mg].length; m++) {
                MarkerConstraints markerPointConstraint = allConstraints[mg][m];

                if (markerPointConstraint instanceof LabeledMarkerConstraints) {

                    LabeledMarkerConstraints labeledMarkerPointConstraints = (LabeledMarkerConstraints) markerPointConstraint;

                    Rectangle2D labelBounds = labeledMarkerPointConstraints
                            .getLabelBounds();

                    // no label, skip it
                    if (labelBounds.width == 0 || labelBounds.height == 0) {
                        continue;
                    }

                    // layout it above.
                    labelBounds.x -= (labelBounds.width / 2 + step);
                    labelBounds.y -= (labelBounds.height / 2 + step);

                    // size is the number of probes per ring side, growing by 2 each ring. undef
                    // counts probes that fall outside the area during the current ring.
                    int size = 0;
                    int undef = 0;
                    boolean allUndef = false;
                    boolean found = false;

                    // For size 2 and step s, a w-by-h label starts at (x0-w/2-s, y0-h/2-s). The
                    // top side then probes (x0, top) and (x0+w/2+s, top), and the right, bottom
                    // and left sides continue around the marker back to the start corner.
                    while (!allUndef && !found) {
                        size += 2;
                        // i and i+1 are the middle probes of a side; only there does the label
                        // also jump half its width or height, so each side spans size*step plus
                        // one full label size.
                        int i = (size / 2) - 1;

                        // With step 2 and maxDistance 5, rings of size 2 and 4 reach 2 and 4, but
                        // size 6 reaches 6, so the search stops and the label is dropped.
                        if (maxDistance >= 0 && (size / 2) * step > maxDistance) {
                            allUndef = true;
                            break;
                        }

                        undef = 0;
                        for (int u = 0; u < size; u++) {
                            labelBounds.x += step;

                            if (u == i) {
                                labelBounds.x += labelBounds.width / 2;
                            } else if (u == i + 1) {
                                labelBounds.x += labelBounds.width / 2;
                            }

                            // intersectsLayoutedLabels returns true when the probe is free of
                            // earlier labels, so a probe is accepted when it is inside the area
                            // and that call returns true.
                            if (!isOutOfBounds(bounds, labelBounds)) {
                                if (intersectsLayoutedLabels(allConstraints,
                                        labelBounds, mg, m)) {

                                    found = true;
                                    labeledMarkerPointConstraints
                                            .setLabelBounds(labelBounds);
                                    break;
                                } else {
                                    continue;
                                }
                            } else {
                                // Outside probes are counted so that a ring lying completely
                                // outside the area ends the search.
                                undef++;
                                continue;
                            }
                        }

                        if (!found) {
                            // Right side: moves down, adding half the height at the middle probes.
                            for (int v = 0; v < size; v++) {
                                if (v == i) {
                                    labelBounds.y += labelBounds.height / 2;
                                } else if (v == i + 1) {
                                    labelBounds.y += labelBounds.height / 2;
                                }

                                labelBounds.y += step;

                                if (!isOutOfBounds(bounds, labelBounds)) {
                                    if (intersectsLayoutedLabels(allConstraints,
                                            labelBounds, mg, m)) {

                                        found = true;
                                        labeledMarkerPointConstraints
                                                .setLabelBounds(labelBounds);
                                        break;
                                    } else {
                                        continue;
                                    }
                                } else {
                                    undef++;
                                    continue;
                                }
                            }
                        }

                        if (!found) {
                            // Bottom side: moves left back past the marker.
                            for (int h = 0; h < size; h++) {
                                labelBounds.x -= step;

                                if (h == i) {
                                    labelBounds.x -= labelBounds.width / 2;
                                } else if (h == i + 1) {
                                    labelBounds.x -= labelBounds.width / 2;
                                }

                                if (!isOutOfBounds(bounds, labelBounds)) {
                                    if (intersectsLayoutedLabels(allConstraints,
                                            labelBounds, mg, m)) {

                                        found = true;
                                        labeledMarkerPointConstraints
                                                .setLabelBounds(labelBounds);
                                        break;
                                    } else {
                                        continue;
                                    }
                                } else {
                                    undef++;
                                    continue;
                                }
                            }
                        }

                        if (!found) {
                            // Left side: moves up, ending at the corner the ring started from.
                            for (int f = 0; f < size; f++) {
                                labelBounds.y -= step;

                                if (f == i) {
                                    labelBounds.y -= labelBounds.height / 2;
                                } else if (f == i + 1) {
                                    labelBounds.y -= labelBounds.height / 2;
                                }

                                if (!isOutOfBounds(bounds, labelBounds)) {
                                    if (intersectsLayoutedLabels(allConstraints,
                                            labelBounds, mg, m)) {

                                        found = true;
                                        labeledMarkerPointConstraints
                                                .setLabelBounds(labelBounds);
                                        break;
                                    } else {
                                        continue;
                                    }
                                } else {
                                    undef++;
                                    continue;
                                }
                            }
                        }

                        if (!found) {
                            // Moves one step out diagonally so the next, larger ring surrounds the
                            // previous one.
                            labelBounds.x -= step;
                            labelBounds.y -= step;
                        }

                        // A ring has 4*size probes; if all of them were outside the area, larger
                        // rings cannot help, so the search ends.
                        allUndef = undef == size * 4;
                    }

                    if (allUndef || !found) {
                        // The slot is nulled, and later overlap checks skip it because null fails
                        // the instanceof test.
                        allConstraints[mg][m] = null;
                    }
                }
            }
        }
    }

    /**
     * Checks that label bounds don't intersect already layouted labels.
     * 
     * @param allConstraints marker constraints grouped by marker group
     * @param labelBounds the probed label bounds
     * @param mg index of the current marker group
     * @param m index of the current marker in its group
     * @return true if no already layouted label intersects the bounds
     */

    private boolean intersectsLayoutedLabels(
            MarkerConstraints[][] allConstraints, Rectangle2D labelBounds,
            int mg, int m) {
        // Scans all markers of earlier groups and, in the current group, only markers before index
        // m, which have already been placed or dropped.
        for (int M_GROUP = 0; M_GROUP <= mg; M_GROUP++) {
            int size = M_GROUP < mg ? allConstraints[M_GROUP].length : m;
            for (int MARKER_POINT = 0; MARKER_POINT < size; MARKER_POINT++) {
                // Nulled slots and constraints without labels are ignored.
                LabeledMarkerConstraints constraints = allConstraints[M_GROUP][MARKER_POINT] instanceof LabeledMarkerConstraints
                        ? (LabeledMarkerConstraints) allConstraints[M_GROUP][MARKER_POINT] : null;
                if (constraints != null
                        && constraints.getLabelBounds()
                                .intersects(labelBounds)) {
                    // Any overlap makes the probe unusable; the caller reads false as occupied.
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isOutOfBounds(Rectangle2D areaBounds, Rectangle2D probe) {
        // Counts as inside only when the intersection equals the probe (probe fully within the
        // area) or equals the area; partial overlap or no overlap both return true.
        if (areaBounds.intersects(probe)) {
            Rectangle2D intersection = new Rectangle2D(
                    areaBounds.createIntersection(probe));

            if (intersection.equals(areaBounds) || intersection.equals(probe)) {
                return false;
            }
        }

        return true;
    }

    public LabelLayouts getLayoutType() {
        return layoutType;
    }

    public int getMaximumDistance() {
        return maxDistance;
    }

    public int getStep() {
        return step;
    }

    @Override
    public void layout(Chart c, MarkerConstraints[][] allConstraints) {
        // A null chart leaves all constraints untouched.
        if (c == null) {
            return;
        }

        // The raw Chart is passed to the generic autoLayout without a check; only its projector
        // and bounds are used.
        if (layoutType == LabelLayouts.AUTOMATIC) {
            autoLayout(c, allConstraints);
        } else {
            for (MarkerConstraints[] markerPointsConstraints : allConstraints) {
                for (MarkerConstraints markerPointConstraint : markerPointsConstraints) {

                    if (markerPointConstraint instanceof LabeledMarkerConstraints) {

                        LabeledMarkerConstraints labeledMarkerPointConstraints = (LabeledMarkerConstraints) markerPointConstraint;

                        Rectangle2D labelBounds = labeledMarkerPointConstraints
                                .getLabelBounds();

                        // The offset is step plus half the label size on each moved axis. For
                        // example, TOP with height 10 and step 2 moves y up by 7. Unlike the
                        // automatic mode, zero-size labels are not skipped, overlaps are not
                        // checked and no label is dropped.
                        switch (layoutType) {
                        case TOP_LEFT:
                            labelBounds.y -= (step + labelBounds.height / 2);
                            labelBounds.x -= (step + labelBounds.width / 2);
                            break;
                        case LEFT:
                            labelBounds.x -= (step + labelBounds.width / 2);
                            break;
                        case BOTTOM_LEFT:
                            labelBounds.y += (step + labelBounds.height / 2);
                            labelBounds.x -= (step + labelBounds.width / 2);
                            break;
                        case BOTTOM:
                            labelBounds.y += (step + labelBounds.height / 2);
                            break;
                        case BOTTOM_RIGHT:
                            labelBounds.y += (step + labelBounds.height / 2);
                            labelBounds.x += (step + labelBounds.width / 2);
                            break;
                        case RIGHT:
                            labelBounds.x += (step + labelBounds.width / 2);
                            break;
                        case TOP_RIGHT:
                            labelBounds.y -= (step + labelBounds.height / 2);
                            labelBounds.x += (step + labelBounds.width / 2);
                            break;
                        case TOP:
                            labelBounds.y -= (step + labelBounds.height / 2);
                            break;
                        default:
                            break;
                        }

                        // Clamped after the shift, so a label near an edge is pushed back inside
                        // the chart instead of being cut.
                        ensureBounds(c, labelBounds);

                        labeledMarkerPointConstraints
                                .setLabelBounds(labelBounds);
                    }
                }
            }
        }
    }

    private void ensureBounds(Chart c, Rectangle2D bounds) {
        // The right and bottom edges are clamped before the left and top edges, so a label larger
        // than the chart ends up aligned to the chart's left or top edge.
        if (bounds.x + bounds.width > c.getX() + c.getWidth()) {
            bounds.x = c.getX() + c.getWidth() - bounds.width;
        }

        if (bounds.x < c.getX()) {
            bounds.x = c.getX();
        }

        if (bounds.y + bounds.height > c.getY() + c.getHeight()) {
            bounds.y = c.getY() + c.getHeight() - bounds.height;
        }

        if (bounds.y < c.getY()) {
            bounds.y = c.getY();
        }
    }

    public void setLayoutType(LabelLayouts type) {
        layoutType = type;
    }

    public void setMaximumDistance(int maxDist) {
        // Any negative value turns the distance limit off.
        maxDistance = maxDist;
    }

    public void setStep(int s) {
        // Zero is ignored and the previous step is kept; negative values are accepted.
        if (s != 0) {
            step = s;
        }
    }
}
