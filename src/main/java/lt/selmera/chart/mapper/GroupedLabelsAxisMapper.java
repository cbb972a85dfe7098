/*
 * Places category labels at evenly spaced slot centres along an axis whose visible window is the
 * range's minimum to maximum, so that window maps to 0..1 and rangeStep 1/(max-min) acts as a zoom
 * factor. The outer mapper turns single labels into positions and back, while the inner scale
 * places grouped marks at one grouping level, each group spanning as many base slots as its size.
 * Any change to the range or to the registered labels ends in fireMappingChanged, and registerKeys
 * rebuilds the scale for the new labels.
 */
package lt.selmera.chart.mapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.text.AbstractTextPainter;

/** A mapper for categorized data. Each category has a label. */
public class GroupedLabelsAxisMapper extends CountableAxisMapper {
	private static final long serialVersionUID = -8533976299424481321L;

	/**
	 * Mark indexes seen by callers start at the first group whose centre is inside the window, so
	 * every method below shifts by outOfRangeLowerBoundLabelCount before touching labels.
	 */
	class AxisScaleImpl implements AxisScale, Serializable {
		private static final long serialVersionUID = 3382507960966791645L;
		private int groupingLevel = 0;

		AxisScaleImpl(int groupingLevel) {
			this.groupingLevel = groupingLevel;
		}

		/**
		 * Counts leading groups whose centre is at or left of the window's start: from is
		 * min*rangeStep minus the group centre. With four base labels, groups [2,2] and range
		 * 0.5..1, baseStep is 0.5, group 0 has centre 0.5 and from 0.5, so it counts; group 1 has
		 * centre 1.5 and from -0.5, so the loop stops at 1.
		 */
		private int outOfRangeLowerBoundLabelCount() {
			double rangeStep = 1 / ((Double) range.getMaximum() - (Double) range.getMinimum());
			double baseStep = rangeStep / labels.size(1);

			int count = 0, total = 0;
			for (int i = 0; i < labels.size(groupingLevel); i++) {
				int size = labels.size(groupingLevel, i);
				total += size;
				// assume group is a 1*step wide
				double from = (Double) range.getMinimum() * rangeStep - total * baseStep + size * baseStep / 2;
				if (from < 0)
					break;
				count++;
			}
			return count;
		}

		/**
		 * Mirror of the lower count, walking groups from the right and measuring centres against
		 * the window's end, 1 - max.
		 */
		private int outOfRangeUpperBoundLabelCount() {
			double rangeStep = 1 / ((Double) range.getMaximum() - (Double) range.getMinimum());
			double baseStep = rangeStep / labels.size(1);

			int count = 0, total = 0;
			for (int i = labels.size(groupingLevel) - 1; i >= 0; i--) {
				int size = labels.size(groupingLevel, i);
				total += size;
				// assume group is a 1*step wide

				double from = (1 - (Double) range.getMaximum()) * rangeStep - total * baseStep + size * baseStep / 2;
				if (from < 0)
					break;
				count++;
			}
			return count;
		}

		/*
		 * (non-Javadoc)
		 * @see lt.selmera.chart.mapper.AxisScale#findNearestMark(double)
		 */
		public int findNearestMark(double mappedValue) {
			double rangeStep = 1 / ((Double) range.getMaximum() - (Double) range.getMinimum());
			// Unlike the other methods, this divides by the number of groups at this level, so
			// slots are treated as equal width here.
			double baseStep = rangeStep / labels.size(groupingLevel);

			double loc = (mappedValue + (Double) range.getMinimum() * rangeStep - baseStep / 2);
			// Rounds to the nearest slot centre, then subtracts hidden leading groups so the
			// result is a visible index.
			int index = (int) Math.round((loc / baseStep)) - outOfRangeLowerBoundLabelCount();
			return index;
		}

		/*
		 * (non-Javadoc)
		 * @see lt.selmera.chart.mapper.AxisScale#getLabelAt(int)
		 */
		public String getLabelAt(int index) {
			return getLabelAt(index, null);
		}

		/*
		 * (non-Javadoc)
		 * @see lt.selmera.chart.mapper.AxisScale#getLabelAt(int, java.util.Locale)
		 */
		public String getLabelAt(int index, Locale locale) {
			String text;
			index += outOfRangeLowerBoundLabelCount();
			text = labels.get(index, groupingLevel);

			// A missing label becomes an empty string rather than null.
			if (text == null)
				text = "";
			return text.toString();
		}

		/*
		 * (non-Javadoc)
		 * @see lt.selmera.chart.mapper.AxisScale#getMarkCount()
		 */
		public int getMarkCount() {
			// Visible marks are all groups at this level minus those hidden past either edge.
			return labels.size(groupingLevel) - outOfRangeLowerBoundLabelCount() - outOfRangeUpperBoundLabelCount();
		}

		/*
		 * (non-Javadoc)
		 * @see lt.selmera.chart.mapper.AxisScale#getSubScale()
		 */
		public AxisScale getSubScale() {
			// Each sub scale goes one grouping level down; level 1 has none.
			if (groupingLevel > 1) {
				return new AxisScaleImpl(groupingLevel - 1);
			} else
				return null;
		}

		/*
		 * (non-Javadoc)
		 * @see lt.selmera.chart.mapper.AxisScale#mapMark(int)
		 */
		public double mapMark(int index) {
			index += outOfRangeLowerBoundLabelCount();
			double rangeStep = 1D / ((Double) range.getMaximum() - (Double) range.getMinimum());
			double baseStep = rangeStep / labels.size(1);

			double location = 0;
			// Adds the widths of all groups before index, then half the group's own width below to
			// reach its centre. With groups [2,2], range 0..1 and baseStep 0.25, index 1 gives 0.5
			// + 0.25 = 0.75.
			for (int i = 0; i < index; i++) {
				int size = labels.size(groupingLevel, i);
				location += size * baseStep;
			}

			int size = labels.size(groupingLevel, index);
			// assume group is a 1*step wide
			location = location + baseStep * size / 2;

			location = location - (Double) range.getMinimum() * rangeStep;
			return location;
		}

		/*
		 * (non-Javadoc)
		 * @see lt.selmera.chart.mapper.AxisScale#mapMarkTicks(int)
		 */
		public double[] mapMarkTicks(int index) {
			index += outOfRangeLowerBoundLabelCount();
			double rangeStep = 1D / ((Double) range.getMaximum() - (Double) range.getMinimum());
			double baseStep = rangeStep / labels.size(1);

			double location = 0;
			for (int i = 0; i < index; i++) {
				int size = labels.size(groupingLevel, i);
				location += size * baseStep;
			}

			// Holds the group's start and end edges, e.g. [0.5, 1.0] for the second group in the
			// mapMark example.
			double[] ticks = new double[2];
			ticks[0] = location - (Double) range.getMinimum() * rangeStep;
			int size = labels.size(groupingLevel, index);

			ticks[1] = location + size * baseStep - (Double) range.getMinimum() * rangeStep;
			return ticks;
		}

	}

	class RangeListener implements AxisMapperRangeListener, Serializable {
		private static final long serialVersionUID = -8157171460181925242L;

		/**
		 * Fires on every adjusting step so the axis follows the range live.
		 */
		public void rangeAdjusting(AxisMapperRange range) {
			fireMappingChanged();
		}

		public void rangeChanged(AxisMapperRange range) {
			// Skipped while adjusting, so during an adjustment only rangeAdjusting notifications
			// reach listeners.
			if (!range.isAdjusting())
				fireMappingChanged();
		}

		public void rangeShifted(AxisMapperRange range) {
			if (!range.isAdjusting())
				fireMappingChanged();
		}
	}

	/**
	 * May be null, in which case the scale is built at level 1.
	 */
	private LabelsGroup labels;
	private final AxisMapperRangeListener rangeListener = new RangeListener();
	private final AxisMapperRange range;
	private AxisScale scale;

	public GroupedLabelsAxisMapper(LabelsGroup labels) {
		this(labels, new SimpleAxisMapperRange());
	}

	public GroupedLabelsAxisMapper(LabelsGroup labels, AxisMapperRange range) {
		super();
		this.range = range;
		// The grouping level is read here, in readObject and in registerKeys, which rebuilds the
		// scale for the new labels.
		this.scale = new AxisScaleImpl(labels == null ? 1 : labels.getLevel());
		// The listener is added before registerKeys, which fires the first mapping change.
		range.addListener(rangeListener);
		registerKeys(labels);
	}

	private void readObject(ObjectInputStream in) throws IOException {
		try {
			in.defaultReadObject();
			// Rebuilds the scale from the level of the restored labels; ClassNotFoundException is
			// rethrown wrapped in an IOException.
			scale = new AxisScaleImpl(labels == null ? 1 : labels.getLevel());
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see 
	 * lt.selmera.chart.mapper.CountableAxisMapper#formatKey(java.lang.Object)
	 */
	public String formatKey(final Object key) {
		return key.toString();
	}

	/*
	 * (non-Javadoc)
	 * @see lt.selmera.chart.mapper.CountableAxisMapper#getLabelCount()
	 */
	public int getLabelCount() {
		return labels.size();
	}

	public double getPreferredHeight(AbstractGraphics g, AbstractTextPainter textPainter) {
		// Largest text height over all registered keys, or 0 when none are registered.
		double max = 0;
		for (final Object key : getRegisteredKeys())
			max = Math.max(getTextHeigh(g, textPainter, key, null), max);
		return max;
	}

	public double getPreferredWidth(AbstractGraphics g, AbstractTextPainter textPainter) {
		double max = 0;
		for (final Object key : getRegisteredKeys())
			max = Math.max(getTextWidth(g, textPainter, key, null), max);
		return max;
	}

	/*
	 * (non-Javadoc)
	 * @see lt.selmera.chart.mapper.AxisMapper#getRegisteredKeys()
	 */
	public Object[] getRegisteredKeys() {
		// Returns a fresh String array built from the list that dumpLabels gives.
		List<String> l = labels.dumpLabels();
		return l.toArray(new String[l.size()]);
	}

	/*
	 * (non-Javadoc)
	 * @see lt.selmera.chart.mapper.AxisMapper#getScale()
	 */
	public AxisScale getScale() {
		return scale;
	}

	/*
	 * (non-Javadoc)
	 * @see lt.selmera.chart.mapper.AxisMapper#getViewRange()
	 */
	public AxisMapperRange getViewRange() {
		return range;
	}

	/*
	 * (non-Javadoc)
	 * @see lt.selmera.chart.mapper.AxisMapper#map(java.lang.Object)
	 */
	public double map(Object key) {
		// A key that is not a String throws ClassCastException; an unknown label throws
		// IllegalArgumentException.
		final int idx = labels.indexOf((String) key);
		if (idx < 0)
			throw new IllegalArgumentException("The label " + key + " is not registered in LabelAxisMapper.");

		double rangeWidth = 1 / (range.getMaximum().doubleValue() - range.getMinimum().doubleValue());
		double min = range.getMinimum().doubleValue();
		double step = rangeWidth / labels.size();

		// With four labels and range 0.5..1, rangeWidth is 2 and step 0.5, so index 2 maps to 1.0
		// + 0.25 - 1.0 = 0.25.
		return step * idx + step / 2 - min * rangeWidth;
	}

	/*
	 * (non-Javadoc)
	 * @see lt.selmera.chart.mapper.AxisMapper#mapBack(double)
	 */
	public Object mapBack(double value) {
		if (value < 0 || value > 1 || Double.isNaN(value))
			throw new IllegalArgumentException("The value to map back must be in range [0..1]");

		double rangeStep = 1 / (range.getMaximum().doubleValue() - range.getMinimum().doubleValue());
		double baseStep = rangeStep / labels.size();

		// Rounds to the nearest slot and caps at the last label; a position left of the first slot
		// yields a negative index and therefore null.
		int index = (int) Math.min(Math.round((value + range.getMinimum().doubleValue() * rangeStep - baseStep / 2) / baseStep),
				labels.size() - 1);

		if (index >= 0 && index < labels.size())
			return labels.get(index);
		else
			return null;
	}

	/**
	 * Register the values on the axis. The values on the axis by default are equally spaced.
	 * 
	 * @param dataKeys the labels group registered on the axis.
	 */
	public void registerKeys(LabelsGroup dataKeys) {
		// The scale is replaced along with the labels, so callers holding the old scale keep the
		// previous grouping level.
		labels = dataKeys;
		scale = new AxisScaleImpl(dataKeys == null ? 1 : dataKeys.getLevel());
		fireMappingChanged();
	}

	public void unregisterAll() {
		// Clears the registered LabelsGroup in place instead of dropping it, and keeps the current
		// scale.
		labels.clear();
		fireMappingChanged();
	}

}
