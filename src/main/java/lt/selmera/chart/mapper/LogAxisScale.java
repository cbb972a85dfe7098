package lt.selmera.chart.mapper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

import lt.selmera.chart.style.enums.AxisNumberFormat;
import lt.selmera.chart.util.DoubleComparator;

/**
 * Implements logaritmic axis scale.
 */
public class LogAxisScale extends AnalogAxisScale {
	private static final long serialVersionUID = 5678505190781660536L;

	/** Formats powers of ten in exponential notation. */
	public static class ExponentFormat extends Format {
		private static final long serialVersionUID = 6031008730532392468L;

		/**
		 * Format.
		 * 
		 * @param d the value
		 * 
		 * @return the string
		 */
		public final String format(double d) {
			return format((long) d);
		}

		/**
		 * Format.
		 * 
		 * @param i the value
		 * 
		 * @return the string
		 */
		public final String format(int i) {
			return format((long) i);
		}

		/**
		 * Format.
		 * 
		 * @param l the value
		 * 
		 * @return the string
		 */
		public final String format(long l) {
			// Uses the truncated base-10 exponent: 1000 gives "1.0E3", 1 gives "1.0" and 500 gives
			// "1.0E2".
			long exp = (long) StrictMath.log10(l);
			if (exp == 0L)
				return "1.0";
			else
				return "1.0E" + exp;
		}

		@Override
		public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
			return null;
		}

		@Override
		public Object parseObject(String source, ParsePosition pos) {
			return null;
		}
	}

	public class SubScale extends LogAxisScale {
		private static final long serialVersionUID = 2167386361605288933L;
		private LogAxisScale parentScale;

		public SubScale(LogMathRange range, LogAxisScale parentScale) {
			// The sub scale holds its own range built from min and max at creation. The base is
			// copied explicitly because only min and max are passed.
			super(new LogMathRange(range.getMinimum().doubleValue(), range.getMaximum().doubleValue()));
			this.parentScale = parentScale;
			// use base from parent scale
			this.range.setBase(this.parentScale.range.getBase());
		}

		/*
		 * (non-Javadoc)
		 * @see lt.selmera.chart.mapper.LogAxisScale#findNearestMark(double)
		 */
		@Override
		public int findNearestMark(double mappedValue) {
			// Sub marks are located from the parent mark at or below the value, then walked
			// forward to the closest one.
			int nearestParentMark = parentScale.findNearestMark(mappedValue);

			int firstParentMark = parentScale.findNearestMark(1D);
			int lastParentMark = parentScale.findNearestMark(0D);

			// At the top parent mark there is no interval above, so step down to the interval that
			// ends there.
			if (nearestParentMark >= firstParentMark && nearestParentMark > lastParentMark) {
				nearestParentMark--;
			}

			// Make sure the parent mark lies at or below the value.
			if (parentScale.mapMark(nearestParentMark) > mappedValue) {
				nearestParentMark--;
			}

			// Each parent interval holds base - 1 sub marks, so with base 10 parent mark 2 becomes
			// sub mark 18.
			nearestParentMark = nearestParentMark * (int) (parentScale.range.getBase() - 1D);

			double d = mappedValue - mapMark(nearestParentMark);
			// Advance while the next sub mark is no farther from the value than the current one.
			while (d > 0) {
				int next = nearestParentMark + 1;
				// if we can go no further, then stop
				if (Math.abs(mappedValue - mapMark(next)) > d)
					return nearestParentMark;

				d = mappedValue - mapMark(next);
				nearestParentMark = next;
			}

			return nearestParentMark;
		}

		/*
		 * (non-Javadoc)
		 * @see lt.selmera.chart.mapper.LogAxisScale#getLabelAt(int)
		 */
		@Override
		public String getLabelAt(int index) {
			// Sub marks are ticks only and carry no labels.
			return null;
		}

		/*
		 * (non-Javadoc)
		 * @see lt.selmera.chart.mapper.LogAxisScale#getLabelAt(int,
		 * java.util.Locale)
		 */
		@Override
		public String getLabelAt(int index, Locale locale) {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * @see lt.selmera.chart.mapper.LogAxisScale#getMarkCount()
		 */
		@Override
		public int getMarkCount() {
			// There are base - 1 sub marks per gap between parent marks, so 4 parent marks at base
			// 10 give 27.
			return (int) ((range.getStepCount() - 1) * (parentScale.range.getBase() - 1));
		}

		/*
		 * (non-Javadoc)
		 * @see lt.selmera.chart.mapper.LogAxisScale#getSubScale()
		 */
		@Override
		public AxisScale getSubScale() {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * @see lt.selmera.chart.mapper.LogAxisScale#mapMark(int)
		 */
		@Override
		public double mapMark(int index) {
			// The sub mark index picks the interval (index / (base - 1)) and the slot inside it
			// (index % (base - 1)). With base 10, first mark 1 and index 3: from is 0, dist is
			// 0.9, distMul is 4, giving 4.6 before mapping.
			double base = parentScale.range.getBase();
			// find the level of upper parent mark
			double exp = StrictMath.floor(LogAxisScale.this.lg(range.getFirstMark()));
			int from = (int) Math.floor(exp + index / (base - 1D));
			// parent distance between lower and upper marks
			double dist = StrictMath.pow(base, from + 1) - StrictMath.pow(base, from);
			// estimate this distance
			dist = dist / base; // estimate

			double distMul = (int) (index % (base - 1));
			distMul++;
			return parentScale.range.map(dist * distMul + StrictMath.pow(base, from));
		}
	}

	private AxisScale subScale;

	/** Reused array holding the tick position of a mark. */
	private double[] tempMarkTickArray;
	/** Stores the numeric data format. */
	private NumberFormat defaultNumberFormat = NumberFormat.getInstance();
	/** The numeric format. */
	private AxisNumberFormat numberFormat = AxisNumberFormat.EXPONENTIAL;
	/** Stores the custom number format. */
	private NumberFormat customNumberFormat = null;
	private NumberFormat usNumberFormat = NumberFormat.getInstance(Locale.US);

	/** Format for exponent. */
	private ExponentFormat expFormat = new ExponentFormat();

	private boolean drawSubScale = true;

	protected LogMathRange range;

	/**
	 * Creates a new instance for the given logarithmic range.
	 * 
	 * @param range the logarithmic math range.
	 */
	public LogAxisScale(LogMathRange range) {
		defaultNumberFormat.setMinimumFractionDigits(1);
		defaultNumberFormat.setMaximumFractionDigits(3);

		if (range == null) {
			throw new IllegalArgumentException("LogMathRange mustn't be null.");
		}
		this.range = range;
	}

	/**
	 * Logarithm of the value in the base of the range.
	 * 
	 * @param a the value
	 * 
	 * @return the double
	 */
	private double lg(double a) {
		return range.lg(a);
	}

	/*
	 * (non-Javadoc)
	 * @see lt.selmera.chart.mapper.AnalogAxisScale#createSubScale()
	 */
	protected AxisScale createSubScale() {
		// Sub marks are produced only for whole-number bases, where base - 1 slots fit between
		// parent marks.
		if (DoubleComparator.equals(Math.round(range.getBase()), range.getBase()) && drawSubScale)
			return new SubScale(range, this);
		else
			return null;
	}

	/*
	 * (non-Javadoc)
	 * @see lt.selmera.chart.mapper.AnalogAxisScale#findNearestMark(double)
	 */
	public int findNearestMark(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value))
			throw new IllegalArgumentException("The position of the mark must be a number");
		else {
			// value is the position along the axis in [0..1]. It is turned into log units past the
			// first mark and divided by the step. With range 1..1000, base 10, first mark 1 and
			// step 1, value 0.5 gives 1.5, rounded to mark 2.
			double min = value * (lg(range.getMaximum().doubleValue()) - lg(range.getMinimum().doubleValue()))
					- (lg(range.getFirstMark()) - lg(range.getMinimum().doubleValue()));
			int index = (int) Math.round((min / range.getStep()));

			// Positions outside the axis clamp to the first or last mark instead of failing.
			if (index < 0)
				index = 0;
			if (index >= range.getStepCount())
				index = range.getStepCount() - 1;
			return index;
		}
	}

	/**
	 * Gets the custom number format.
	 * 
	 * @return the custom number format
	 */
	public NumberFormat getCustomNumberFormat() {
		return customNumberFormat;
	}

	/*
	 * (non-Javadoc)
	 * @see lt.selmera.chart.painter.axis.CountableAxisScale#getFormats()
	 */
	public Format[] getFormats() {
		// The custom format entry is null when none has been set.
		return new Format[] { expFormat, defaultNumberFormat, customNumberFormat, usNumberFormat, range.getLastNumberFormat() };
	}

	/*
	 * (non-Javadoc)
	 * @see lt.selmera.chart.mapper.AxisScale#getLabelAt(int)
	 */
	public String getLabelAt(int i) {
		double markValue;
		// The label is base raised to the mark's truncated exponent. Exponential notation is used
		// only for base 10, since ExponentFormat always writes a base-10 exponent.
		markValue = StrictMath.floor(lg(range.getFirstMark())) + range.getStep() * i;
		long exponent = (long) markValue;

		if (numberFormat == AxisNumberFormat.EXPONENTIAL && DoubleComparator.equals(range.getBase(), 10)) {
			return expFormat.format(StrictMath.pow(range.getBase(), exponent));
		} else {
			if (customNumberFormat != null) {
				return customNumberFormat.format(StrictMath.pow(range.getBase(), exponent));
			}
			return range.format(StrictMath.pow(range.getBase(), exponent));
		}
	}

	/*
	 * (non-Javadoc)
	 * @see lt.selmera.chart.mapper.AxisScale#getLabelAt(int,
	 * java.util.Locale)
	 */
	public String getLabelAt(int i, Locale locale) {
		double markValue;
		NumberFormat format;
		Locale formatLocale = locale != null ? locale : Locale.US;
		if (customNumberFormat == null) {
			// This replaces the default format field with the locale's instance, which getFormats
			// and later calls then use.
			defaultNumberFormat = NumberFormat.getInstance(formatLocale);
			defaultNumberFormat.setMinimumFractionDigits(1);
			defaultNumberFormat.setMaximumFractionDigits(3);
			format = defaultNumberFormat;
		} else {
			// A fresh locale instance takes the custom pattern, so digits follow the custom format
			// while separators follow the locale.
			format = NumberFormat.getInstance(formatLocale);
			if (customNumberFormat instanceof DecimalFormat) {
				String pattern = ((DecimalFormat) customNumberFormat).toPattern();
				((DecimalFormat) format).applyPattern(pattern);
			}
		}

		markValue = StrictMath.floor(lg(range.getFirstMark())) + range.getStep() * i;
		long exponent = (long) markValue;
		if (numberFormat == AxisNumberFormat.EXPONENTIAL && DoubleComparator.equals(range.getBase(), 10)
				&& customNumberFormat == null) {
			char decimalSeparator = new DecimalFormatSymbols(formatLocale).getDecimalSeparator();
			// ExponentFormat always writes '.', so it is swapped for the locale's separator.
			return expFormat.format(StrictMath.pow(range.getBase(), exponent)).replace('.', decimalSeparator);
		} else {
			if (customNumberFormat != null)
				return format.format(StrictMath.pow(range.getBase(), exponent));
			double d = StrictMath.pow(range.getBase(), exponent);
			String val = String.valueOf(d);
			try {
				if (locale != null) {
					// respect the localized number format
					return format.format(Double.parseDouble(val));
				} else {
					// String.valueOf always writes '.', so without a locale the string is parsed
					// with the US format.
					return format.format(usNumberFormat.parse(val).doubleValue());
				}
			} catch (ParseException e) {
			}
			// If parsing fails, the plain string form is returned.
			return val;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see lt.selmera.chart.mapper.AxisScale#getMarkCount()
	 */
	public int getMarkCount() {
		return range.getStepCount();
	}

	/**
	 * Gets the number format.
	 * 
	 * @return the number format
	 */
	public AxisNumberFormat getNumberFormat() {
		return numberFormat;
	}

	/**
	 * Return the scale for marks between the marks of this scale.
	 * 
	 * @return the sub scale.
	 */
	public AxisScale getSubScale() {
		// The sub scale is built once and cached; turning it off hides it without discarding the
		// cache.
		if (subScale == null && drawSubScale)
			subScale = createSubScale();
		if (drawSubScale)
			return subScale;
		else
			return null;
	}

	/**
	 * Checks if is draw sub scale.
	 * 
	 * @return true, if is draw sub scale
	 */
	public boolean isDrawSubScale() {
		return drawSubScale;
	}

	/*
	 * (non-Javadoc)
	 * @see lt.selmera.chart.mapper.AxisScale#mapMark(int)
	 */
	public double mapMark(int index) {
		double mark;
		mark = index * range.getStep() + StrictMath.floor(lg(range.getFirstMark()));
		return range.map(StrictMath.pow(range.getBase(), mark));
	}

	/*
	 * (non-Javadoc)
	 * @see lt.selmera.chart.mapper.AxisScale#mapMarkTicks(int)
	 */
	public double[] mapMarkTicks(int index) {
		// One array is reused for every call, so callers must copy the result before the next
		// call.
		if (tempMarkTickArray == null) {
			tempMarkTickArray = new double[1];
		}
		tempMarkTickArray[0] = mapMark(index);

		return tempMarkTickArray;
	}

	/**
	 * Sets the custom number format used for the labels.
	 * 
	 * @param numberFormat the number format, or null to use the default formatting.
	 */
	protected void setCustomNumberFormat(NumberFormat numberFormat) {
		this.customNumberFormat = numberFormat;
	}

	/**
	 * Sets the draw sub scale.
	 * 
	 * @param drawSubScale the new draw sub scale
	 */
	protected void setDrawSubScale(boolean drawSubScale) {
		this.drawSubScale = drawSubScale;
	}

	/**
	 * Sets the number format. Default value is {@link AxisNumberFormat#EXPONENTIAL}.
	 * 
	 * @param numberFormat the new number format
	 */
	protected void setNumberFormat(AxisNumberFormat numberFormat) {
		if (numberFormat == null) {
			throw new IllegalArgumentException("You must use enumeration, can't be null.");
		}
		this.numberFormat = numberFormat;
	}

	public void setPrecisionPlaces(int places) {
		if (this.range != null)
			this.range.setPrecisionPlaces(places);
	}
}
