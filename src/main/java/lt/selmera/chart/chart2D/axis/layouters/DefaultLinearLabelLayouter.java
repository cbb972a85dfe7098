package lt.selmera.chart.chart2D.axis.layouters;

import lt.selmera.chart.text.AbstractAxisLabel;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Default label layouter for linear axis.
 * 
 */
public class DefaultLinearLabelLayouter extends SimpleLinearLabelLayouter {

	private static final long serialVersionUID = -2059415770212616066L;
	private int[] skipSteps;
	private int spacing = 1;

	public DefaultLinearLabelLayouter() {
		super();
		// This is a placeholder until prepareLayout counts the actual levels.
		levels = Integer.MAX_VALUE;
	}

	private void eliminateDetails(AbstractAxisLabel[] lbs) {
		// First try to show separators at second level. If not possible
		// Try to show at third level etc.
		int targetLevel = sparseMode ? 2 : 4;

		int level = 2;
		while (level <= levels) {
			// Walk down from level 2 until a level would need skipping at least targetLevel. That
			// level is kept and everything deeper is dropped. If no level qualifies, nothing is
			// removed.
			if (skipSteps[level] < targetLevel) {
				level++;
			} else {
				break;
			}
		}

		eliminateLevelsFrom(lbs, level);
	}

	private void eliminateOverlappingAtLevel(AbstractAxisLabel[] lbs, int level, int dir) {
		Rectangle2D b1 = new Rectangle2D();
		Rectangle2D b2 = new Rectangle2D();
		int len = lbs.length;

		for (int i = 0; i < len; i++) {
			AbstractAxisLabel layoutedLabel = lbs[i];
			if (null == layoutedLabel)
				continue;
			// Work label only at provided levels, for all else pass the check
			if (layoutedLabel.level() != level) {
				continue;
			}

			layoutedLabel.getLabelAreaBounds(b1);
			for (int j = 0; j < len; j++) {
				if (dir == 0 && i == j) {
					continue;
				}
				AbstractAxisLabel layoutedLabel2 = lbs[j];
				if (null == layoutedLabel2) {
					continue;
				}
				boolean doCheck = false;
				int nextLevel = layoutedLabel2.level();
				if (dir > 0) {
					doCheck = nextLevel > level;
				} else if (dir < 0) {
					doCheck = nextLevel < level;
				} else {
					doCheck = nextLevel == level;
				}

				// The outer label wins, so after sorting the earlier label at a level survives.
				if (doCheck) {
					layoutedLabel2.getLabelAreaBounds(b2);
					if (overlaps(b2, b1)) {
						// Remove the rejected label
						lbs[j] = null;
					}
				}
			}

		}

	}

	private void eliminateOverlappingTitle(AbstractAxisLabel[] lbs) {
		if (null == titleArea)
			return;

		Rectangle2D titleGuard = titleArea.getBounds2D();
		Rectangle2D labelBounds = new Rectangle2D();
		int len = lbs.length;

		for (int i = 0; i < len; i++) {
			AbstractAxisLabel label = lbs[i];
			if (null == label)
				continue;

			label.getLabelAreaBounds(labelBounds);
			if (labelBounds.intersects(titleGuard)) {
				lbs[i] = null;
			}
		}
	}

	private void eliminateRotatedLabelsOverlappings(AbstractAxisLabel[] lbs) {

		// Labels touching the title go first, before any label-to-label checks.
		eliminateOverlappingTitle(lbs);

		// Lower levels are processed first and so take precedence over higher ones.
		for (int level = 1; level <= levels; level++) {
			// First eliminate labels in the same level
			eliminateOverlappingAtLevel(lbs, level, 0);

			// Eliminate all overlapping labels with a higher level
			eliminateOverlappingAtLevel(lbs, level, 1);
		}
	}

	private int findSkipStep(AbstractAxisLabel[] lbs, int level) {
		int count = 0;
		double minStart = Double.MAX_VALUE;
		double maxEnd = Double.MIN_VALUE;
		double totalWidth = 0;
		for (AbstractAxisLabel al : lbs) {
			if (null == al)
				continue;
			if (al.level() != level)
				continue;
			double start = al.startPos();
			double end = al.endPos();
			// Positions are inclusive, hence the +1.
			double width = end - start + 1 + spacing;
			totalWidth += width;

			minStart = Math.min(start, minStart);
			maxEnd = Math.max(end, maxEnd);

			count++;
		}

		// A lone label never needs skipping.
		if (count == 1)
			return 1;

		// Correct the total width by subtracting spacing. We exclude spacing
		// after the last item.
		if (count > 0) {
			totalWidth = totalWidth - spacing;
		}

		// Returns how many times the labels' combined width exceeds the span they cover: a needed
		// 300 over a 100-wide span gives 3. An empty level gives 1.
		return Math.max(1, (int) Math.ceil(totalWidth / (maxEnd - minStart + 1)));
	}

	private boolean overlaps(Rectangle2D b1, Rectangle2D b2) {

		// create a "safe" rectangle b1 -- this is b1 expanded with some spacing
		double b1sx = b1.x - spacing;
		// Both rectangles are widened by spacing, so a gap must exceed twice the spacing. With
		// spacing 1, a label over x 0..10 and one starting at x 12 give edges 11 and 11, which
		// counts as an overlap.
		double b1ex = b1.x + b1.width + spacing;
		double b1sy = b1.y - spacing;
		double b1ey = b1.y + b1.height + spacing;

		// b2 rectangle with the spacing included
		double b2sx = b2.x - spacing;
		double b2ex = b2.x + b2.width + spacing;
		double b2sy = b2.y - spacing;
		double b2ey = b2.y + b2.height + spacing;

		// return truth if rectangles overlap
		return !(b1sx < b2sx && b1ex < b2sx || b1sx > b2ex && b1ex > b2ex || b1sy < b2sy && b1ey < b2sy || b1sy > b2ey && b1ey > b2ey);
	}

	private void prepareDefault(AbstractAxisLabel[] lbs) {
		if (calculatePreferredDimensions) {

			for (AbstractAxisLabel l : lbs) {
				if (null == l)
					continue;

				Rectangle2D labelBounds = l.getBounds();
				prefferedHeight = Math.max(prefferedHeight, labelBounds.getHeight());
				prefferedWidth = Math.max(prefferedWidth, labelBounds.getWidth());
			}
		}

	}

	private void prepareLayout(AbstractAxisLabel[] lbs) {
		this.levels = findMaxLevel(lbs);

		if (skipSteps == null || skipSteps.length != levels + 1) {
			skipSteps = new int[levels + 1];
		}

		for (int l = 1; l <= levels; l++) {
			skipSteps[l] = findSkipStep(lbs, l);
		}

		eliminateDetails(lbs);

		// Recount so later loops stop at the deepest level still present.
		this.levels = findMaxLevel(lbs);

	}

	protected void eliminateLevelsFrom(AbstractAxisLabel[] lbs, int levelFrom) {
		for (int i = 0, len = lbs.length; i < len; i++) {
			AbstractAxisLabel l = lbs[i];
			if (null != l && l.level() > levelFrom) {
				lbs[i] = null;
			}
		}
	}

	@Override
	protected void eliminateOutbound(AbstractAxisLabel[] lbs) {
		int i = 0;
		int len = lbs.length;
		double lv = start - spacing;
		double uv = stop + spacing;
		for (; i < len; i++) {
			AbstractAxisLabel l = lbs[i];
			if (null == l)
				continue;

			// Labels partly inside the range, within spacing, are kept.
			if (l.endPos() < lv || l.startPos() > uv) {
				// Completely out of bounds, just remove
				lbs[i] = null;
			}
		}
	}

	/**
	 * Returns minimum space between consecutive labels.
	 * 
	 * @return the minimum space between consecutive labels.
	 */
	public int getMinimumLabelSpacing() {
		return spacing;
	}

	@Override
	public void layout(AbstractAxisLabel[] lbs) {

		// prepare label dimensions. We must always be sure that dimensions are
		// prepared
		prepareDefault(lbs);

		// Reset layouted level skip table
		skipSteps = null;

		// Sort the labels from position and then also by level.
		sort(lbs);

		// Remove out-of-bounds labels
		eliminateOutbound(lbs);

		// skipSteps was cleared above, so this runs on every layout.
		if (null == skipSteps) {
			prepareLayout(lbs);
		}

		eliminateRotatedLabelsOverlappings(lbs);
	}

	@Override
	public void prepare(AbstractAxisLabel[] lbs) {
		prepareDefault(lbs);
	}

	/**
	 * Sets the minimum space between consecutive labels.
	 * 
	 * @param spacing
	 *            the space.
	 */
	public void setMinimumLabelSpacing(int spacing) {
		this.spacing = spacing;
	}

}
