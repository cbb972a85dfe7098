package lt.selmera.chart.mapper;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.text.AbstractTextPainter;
import lt.selmera.chart.util.DoubleComparator;

/**
 * This class provide functions for mapping list
 * of objects (not telling how many spaces each
 * object takes) into some range. Every object will
 * take the same space.
 * 
 */
public class DateListAxisMapper extends CountableAxisMapper {
	private final static long serialVersionUID = -2377926796506241874L;
	private double endMark;
	private int endViewI;
	private AxisScale scale;
	private double startMark;
	private int startViewI;
	private final AxisMapperRangeListener rangeListener = new RangeListener();
	/**
	 * index is used for example {@link Calendar#YEAR} and, of course,
	 * contains the date format for that particular unit
	 */
	private Hashtable<Integer, DateFormat> dateFormatHash;
	private Hashtable<Integer, SimpleDateFormat> defaultDateFormat;
	private Date dates[];
	private int finestScaleUnits;
	private int startingScaleUnits;
	private AxisMapperRange mapperRange;
	private boolean showAllTicks;
	/**
	 * holds a Calendar object instantiated in here do
	 * not continuously recreate a Calendar object
	 */
	private Calendar calendar;
	/**
	 * DateFormat.getInstance() until setDateFormat assigns this field. Inside the scale classes,
	 * dateFormat names the inherited DateScale field instead.
	 */
	private DateFormat dateFormat;

	class RangeListener implements AxisMapperRangeListener,
			Serializable {
		private static final long serialVersionUID = -5052370480838247519L;

		/**
		 * While the range is adjusting, only listeners are told; the view indices are recomputed
		 * in rangeChanged.
		 */
		@Override
		public void rangeAdjusting(AxisMapperRange range) {
			fireMappingChanged();
		}

		@Override
		public void rangeChanged(AxisMapperRange range) {
			adjustViewRange();
			// While adjusting, the view is still recomputed, but firing is left to rangeAdjusting.
			if (!range.isAdjusting()) {
				fireMappingChanged();
			}
		}

		@Override
		public void rangeShifted(AxisMapperRange range) {
			rangeChanged(range);
		}
	}

	/**
	 * Create instance of this class for a list of objects.
	 */
	public DateListAxisMapper(Date[] dates) {
		this(dates, new SimpleAxisMapperRange());
	}

	/**
	 * Create instance of this class for a list of objects.
	 */
	public DateListAxisMapper(Date[] dates, AxisMapperRange vPort) {
		startingScaleUnits = Calendar.YEAR;
		finestScaleUnits = Calendar.SECOND;
		dateFormatHash = new Hashtable<Integer, DateFormat>();
		defaultDateFormat = new Hashtable<Integer, SimpleDateFormat>();
		showAllTicks = false;
		// All nulls are rejected before any field is set.
		for (Date date : dates) {
			if (date == null)
				throw new IllegalArgumentException(
						"There are null values in the date array.");
		}
		initDefaultFormats();
		dateFormat = DateFormat.getInstance();
		// The caller's array is kept as given, not copied, and must be sorted by ascending time
		// for findDate.
		this.dates = dates;
		this.mapperRange = vPort;
		// Registered before adjustViewRange, so later range changes keep the view indices current.
		vPort.addListener(rangeListener);
		calendar = Calendar.getInstance();
		adjustViewRange();
	}

	/**
	 * calculate the currently visible timeframe given the current view range;
	 * an entire date point is not included when the first date and/or the last
	 * date is only partially in view
	 */
	private void adjustViewRange() {
		/*
		 * On a screen there is a capacity in number of labels
		 * that the it can contain, so those labels should contain
		 * beautiful and readable dates.
		 * startMark and endMark define filtering at both sides of the 
		 * displayed scene.
		 */
		double listRealStart = dates.length * mapperRange.getMinimum().doubleValue();
		double listRealEnd = dates.length * mapperRange.getMaximum().doubleValue();
		// Date i is centred at (i + 0.5) / n of the full range. So start is the first index whose
		// centre is not before the view minimum, and end is the last index whose centre is not
		// past the maximum. With 10 dates and range [0.12, 0.88], start = ceil(1.2 - 0.5) = 1 and
		// end = floor(8.8 - 0.5) = 8.
		int start = (int) Math.ceil(listRealStart - 0.5);
		int end = (int) Math.floor(listRealEnd - 0.5);
		// The cached scale holds mark indices for one visible span, so it is dropped only when
		// that span changes. A shift that stays inside one slot keeps it.
		if (startViewI != start || endViewI != end) {
			scale = null;
		}
		startViewI = start;
		endViewI = end;
		// Both marks are fractions of the visible list span: startMark is the gap from the view
		// start to the first kept index, and endMark is the gap from the last kept index to the
		// view end. With 10 dates and range [0, 1], start is 0, end is 9, startMark is 0 and
		// endMark is (10 - 9) / 10 = 0.1.
		startMark = (start - listRealStart) / (listRealEnd - listRealStart);
		endMark = (listRealEnd - end) / (listRealEnd - listRealStart);
	}

	/**
	 * inspects the array of dates and returns the searched time
	 * 
	 * @param dates
	 *            Date[] dates
	 * @param l
	 *            long time
	 * @returns the index of the date in the array
	 * @throws IllegalArgumentException
	 *             if the date is not in the array
	 */
	private static int findDate(Date[] dates, long l) {
		// Binary search for the first date not earlier than l, so it only works if dates is sorted
		// by ascending time. An empty array fails on dates[0] instead of with the message below.
		int i = 0;
		for (int j = dates.length - 1; i < j;) {
			int k = (i + j) / 2;
			if (l > dates[k].getTime()) {
				i = k + 1;
			} else {
				j = k;
			}
		}

		if (dates[i].getTime() != l)
			throw new IllegalArgumentException(
					"Can't find specified date. It is not in the mapper list.");
		else
			return i;
	}

	/**
	 * passes the unit and gets a proper date scale back. These are the
	 * currently supported units:
	 * 
	 * provided via {@link Calendar} YEAR = 1 MONTH = 2
	 * DAY_OF_MONTH = 5 HOUR = 10 HOUR_OF_DAY = 11
	 * MINUTE = 12 SECOND = 13 MILLISECOND = 14
	 * 
	 * @param i
	 *            {@link Calendar} field constant that defines unit of
	 *            time: year, month, day etc.
	 * @return subscale of the current one where each unit is subdivided. If no
	 *         subscale -> null
	 */
	private DateScale getSubscale(int i) {
		// Each unit steps to the next finer one: YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE,
		// SECOND, MILLISECOND. HOUR also steps to MINUTE.
		switch (i) {
		case Calendar.MILLISECOND:
			return null;

		case Calendar.SECOND:
			return new DefaultDateScale(Calendar.MILLISECOND);

		case Calendar.MINUTE:
			return new DefaultDateScale(Calendar.SECOND);

		case Calendar.HOUR:
		case Calendar.HOUR_OF_DAY:
			return new DefaultDateScale(Calendar.MINUTE);

		case Calendar.DAY_OF_MONTH:
			return new DefaultDateScale(Calendar.HOUR_OF_DAY);

		case Calendar.MONTH:
			return new DefaultDateScale(Calendar.DAY_OF_MONTH);

		case Calendar.YEAR:
			return new DefaultDateScale(Calendar.MONTH);

		default:
			throw new IllegalArgumentException("Illegal date scale units");
		}
	}

	/**
	 * sets some default date formats that may be used by this mapper
	 */
	private void initDefaultFormats() {
		defaultDateFormat.put(Calendar.YEAR, new SimpleDateFormat(
				"yyyy"));
		defaultDateFormat
				.put(Calendar.MONTH, new SimpleDateFormat("MMM"));
		// Calendar.DATE is the same field as DAY_OF_MONTH, so day scales find this format.
		defaultDateFormat.put(Calendar.DATE, new SimpleDateFormat("dd"));
		defaultDateFormat
				.put(Calendar.WEEK_OF_MONTH, new SimpleDateFormat("W"));
		defaultDateFormat.put(Calendar.HOUR, new SimpleDateFormat(
				"hh"));
		defaultDateFormat.put(Calendar.HOUR_OF_DAY,
				new SimpleDateFormat("HH"));
		defaultDateFormat.put(Calendar.MINUTE,
				new SimpleDateFormat("mm"));
		defaultDateFormat.put(Calendar.SECOND,
				new SimpleDateFormat("ss"));
		defaultDateFormat.put(Calendar.MILLISECOND,
				new SimpleDateFormat("SSS"));
	}

	/**
	 * method used to validate the passed scale
	 */
	private void validateScale(int i) {
		// Accepts exactly the units getSubscale handles. WEEK_OF_MONTH has a default format but
		// cannot be set or used as a scale unit.
		switch (i) {
		case Calendar.YEAR:
		case Calendar.MONTH:
		case Calendar.DAY_OF_MONTH:
		case Calendar.HOUR:
		case Calendar.HOUR_OF_DAY:
		case Calendar.MINUTE:
		case Calendar.SECOND:
		case Calendar.MILLISECOND:
			return;

		default:
			throw new IllegalArgumentException("Illegal date scale units");

		}
	}

	/**
	 * Add one more date for this axis mapper. If any date before or after
	 * mapping was done the mapper will be reset.
	 * 
	 * @param date
	 *            the date to add
	 */
	public void addDate(Date date) {
		if (date == null)
			throw new IllegalArgumentException(
					"Null is not allowed for the dates.");

		// Duplicates are detected by time value, not by identity.
		for (Date existingDate : dates) {
			if (existingDate.getTime() == date.getTime())
				throw new IllegalArgumentException(
						"This date already was added to the date list.");
		}

		// A new array is made and sorted by time on each call, so adding n dates one at
		// a time copies O(n²) elements.
		Date[] newDateList = new Date[dates.length + 1];
		System.arraycopy(dates, 0, newDateList, 0, dates.length);
		newDateList[newDateList.length - 1] = date;
		Arrays.sort(newDateList);
		dates = newDateList;
		this.scale = null;
		adjustViewRange();
		fireMappingChanged();
	}

	/**
	 * This method must format specified key. For example TimeAxsisMapper format
	 * value over TimeFormat Date Format.
	 * 
	 * @see lt.selmera.chart.mapper.AxisMapper#formatKey
	 */
	public String formatKey(Object keyValue) {
		// Uses the format last passed non-null to setDateFormat, whatever unit it was set for,
		// or DateFormat.getInstance() before any. keyValue must be a Date.
		return dateFormat.format((Date) keyValue);
	}

	/**
	 * @returns a {@link Calendar} object for the current date time formatter
	 */
	public Calendar getCalendar() {
		return calendar;
	}

	/**
	 * @returns the {@link DateFormat} set for the given unit, or null
	 */
	public DateFormat getDateFormat(int i) {
		validateScale(i);
		return dateFormatHash.get(i);
	}

	/**
	 * @return the list of registered dates
	 */
	public Date[] getDates() {
		return dates;
	}

	/**
	 * @returns the number of elements contained in the dates (register dates
	 *          are not the view ones) array.
	 */
	public int getElementCount() {
		return dates.length;
	}

	/**
	 * User formats override defaults per unit, in the order year, month, day, week, hour, hour of
	 * day, minute, second, millisecond.
	 */
	protected Format[] getFormats() {
		ArrayList<Format> formats = new ArrayList<Format>();
		DateFormat format;

		/* year */
		format = dateFormatHash.get(Calendar.YEAR);
		formats.add(format != null ? format : defaultDateFormat
				.get(Calendar.YEAR));
		/* month */
		format = dateFormatHash.get(Calendar.MONTH);
		formats.add(format != null ? format : defaultDateFormat
				.get(Calendar.MONTH));
		/* day */
		format = dateFormatHash.get(Calendar.DATE);
		formats.add(format != null ? format : defaultDateFormat
				.get(Calendar.DATE));
		/* week */
		format = dateFormatHash.get(Calendar.WEEK_OF_MONTH);
		formats.add(format != null ? format : defaultDateFormat
				.get(Calendar.WEEK_OF_MONTH));
		/* hour */
		format = dateFormatHash.get(Calendar.HOUR);
		formats.add(format != null ? format : defaultDateFormat
				.get(Calendar.HOUR));
		/* hour */
		format = dateFormatHash.get(Calendar.HOUR_OF_DAY);
		formats.add(format != null ? format : defaultDateFormat
				.get(Calendar.HOUR_OF_DAY));
		/* minute */
		format = dateFormatHash.get(Calendar.MINUTE);
		formats.add(format != null ? format : defaultDateFormat
				.get(Calendar.MINUTE));
		/* second */
		format = dateFormatHash.get(Calendar.SECOND);
		formats.add(format != null ? format : defaultDateFormat
				.get(Calendar.SECOND));
		/* millisecond */
		format = dateFormatHash.get(Calendar.MILLISECOND);
		formats.add(format != null ? format : defaultDateFormat
				.get(Calendar.MILLISECOND));

		return formats.toArray(new Format[formats.size()]);
	}

	/**
	 * @return the number of labels available for the dates
	 */
	@Override
	public int getLabelCount() {
		return dates.length;
	}

	/**
	 * Returns the height of p small painter needed for this axis mapper.
	 * 
	 * @see lt.selmera.chart.mapper.AxisMapper#getPreferredHeight
	 */
	public double getPreferredHeight(AbstractGraphics device,
			AbstractTextPainter textPaintListener) {
		Object[] keys = getRegisteredKeys();

		double maxHeight = 0;
		double heigh;
		if (keys != null && keys.length > 0) {
			Object key = keys[0];
			// Every unit's format is measured against the first date only. With no dates the
			// preferred size is 0.
			Format[] formats = getFormats();
			for (Format format : formats) {
				heigh = getTextHeigh(device, textPaintListener, key, format);
				maxHeight = Math.max(heigh, maxHeight);
			}
		}

		return maxHeight;
	}

	/**
	 * Returns width of the widths widest painter needed for this axis mapper.
	 * 
	 * @see lt.selmera.chart.mapper.AxisMapper#getPreferredWidth
	 */
	public double getPreferredWidth(AbstractGraphics device,
			AbstractTextPainter textPaintListener) {
		Object[] keys = getRegisteredKeys();

		double maxWidth = 0;
		double width;
		if (keys != null && keys.length > 0) {
			Object key = keys[0];
			Format[] formats = getFormats();
			for (Format format : formats) {
				width = getTextWidth(device, textPaintListener, key, format);
				maxWidth = Math.max(width, maxWidth);
			}
		}

		return maxWidth;
	}

	/**
	 * @return returns array of the registered dates.
	 */
	@Override
	public Object[] getRegisteredKeys() {
		return dates;
	}

	/**
	 * get the current scale for this mapper
	 * 
	 * @see lt.selmera.chart.mapper.AxisMapper#getScale
	 */
	public AxisScale getScale() {
		// Built lazily from the current view indices. Every setter that changes what the marks
		// depend on sets scale to null.
		if (scale == null) {
			scale = new DefaultDateScale(startingScaleUnits);
		}
		return scale;
	}

	/**
	 * Get mapper view range.
	 * 
	 * @see lt.selmera.chart.mapper.AxisMapper#getViewRange
	 */
	public AxisMapperRange getViewRange() {
		return mapperRange;
	}

	/**
	 * Maps the date at the specified index to a position on the axis.
	 * 
	 * @param i
	 *            index of element in the date array to be mapped
	 * 
	 * @see lt.selmera.chart.mapper.AxisMapper#map
	 */
	protected double map(int i) {
		if (dates.length == 0)
			throw new IllegalArgumentException(
					"0 dates are register in the mapper. Can't perform mapping.");
		if (i < 0 || i >= dates.length)
			throw new IllegalArgumentException(
					"Index of the dates list element should be between 0 and max index of the list.");
		double p1 = 1 / (mapperRange.getMaximum().doubleValue() - mapperRange.getMinimum().doubleValue());
		double p2 = p1 / dates.length;
		// This equals ((i + 0.5) / n - min) / (max - min). With 4 dates on [0, 1], index 0 maps to
		// 0.125 and index 3 to 0.875. On [0.25, 0.75], index 1 maps to (0.375 - 0.25) * 2 = 0.25.
		return p2 / 2 + p2 * i - p1 * mapperRange.getMinimum().doubleValue();
	}

	/**
	 * Maps the specified date to a position on the axis. The date must be one
	 * of the registered dates, otherwise an exception is thrown.
	 * 
	 * @see lt.selmera.chart.mapper.AxisMapper#map
	 */
	public double map(Object value) {
		// value must be a Date whose time equals a registered date, or findDate throws.
		long time = ((Date) value).getTime();
		int i = findDate(dates, time);
		if (dates[i].getTime() == time)
			return map(i);
		else
			throw new IllegalArgumentException("Can't map this time: " + value);
	}

	/**
	 * Get date register on the specified coordinate position. This position must
	 * be mapped with {@link #map(Object)} or this method will return incorrect
	 * results.
	 * 
	 * @see lt.selmera.chart.mapper.AxisMapper#mapBack
	 */
	public Object mapBack(double pos) {
		// Rejects NaN, infinities and anything outside [0, 1].
		if (Double.isNaN(pos) || Double.isInfinite(pos) || pos < 0.0D
				|| pos > 1.0D) {
			throw new IllegalArgumentException(
					"Position on the coordinate axis should be from range [0..1].");
		} else {
			double p1 = 1 / (mapperRange.getMaximum().doubleValue() - mapperRange.getMinimum().doubleValue());
			double p2 = p1 / (dates.length - 1);
			double r = pos + p1 * mapperRange.getMinimum().doubleValue();
			// With 5 dates on [0, 1], p2 is 0.25, and pos 0.5 gives ceil((0.5 - 0.125) / 0.25) =
			// ceil(1.5) = 2, so dates[2] is returned.
			int i = (int) Math.ceil((r - p2 / 2.0D) / p2);
			return dates[i];
		}
	}

	/**
	 * the {@link Calendar} object for the current date time formatter
	 */
	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	/**
	 * set the {@link DateFormat} used by the subscale for this mapper
	 * 
	 * @param format
	 *            to set
	 * @param index
	 *            {@link Calendar} field to be paired with
	 *            the {@link DateFormat}
	 * @throws IllegalArgumentException
	 *             if the field does not correspond to any supported fields.
	 */
	public void setDateFormat(DateFormat format, int index) {
		validateScale(index);
		if (format != null) {
			dateFormatHash.put(index, format);
			dateFormat = format;
		} else {
			dateFormatHash.remove(index);
		}
	}

	/**
	 * Set (add all)dates to this axis mapper. All old map registers will be
	 * removed. All old calibration information will be removed from current
	 * {@link AxisScale} implementation.
	 * 
	 * @param dates
	 *            array of all dates to set for this mapper
	 */
	public void setDates(Date[] dates) {
		for (Date date : dates) {
			if (date == null)
				throw new IllegalArgumentException(
						"There are null values in the date array.");
		}
		this.dates = dates;
		scale = null;
		double d1 = mapperRange.getMinimum().doubleValue();
		double d2 = mapperRange.getMaximum().doubleValue();
		// When the range is already [0, 1], the view is recomputed and the change is fired here.
		// Otherwise the work is left to rangeListener after the range is reset.
		if (DoubleComparator.equals(d1, 0.0D)
				&& DoubleComparator.equals(d2, 1.0D)) {
			adjustViewRange();
			fireMappingChanged();
		} else {
			mapperRange.setRange(0.0D, 1.0D);
		}
	}

	/**
	 * set the finest units to display on the scale for this mapper;
	 * default is Calendar.SECOND
	 * 
	 * @throws IllegalArgumentException
	 */
	public void setFinestScaleUnits(int finest) {
		validateScale(finest);
		finestScaleUnits = finest;
		scale = null;
	}

	/**
	 * set the first scaling units for the date range available currently YEAR is
	 * the highest level that is supported and MILLISECOND is the lowest (unit of
	 * time) {@link java.util.Calendar}
	 * 
	 * @param startingUnit
	 *            of time to start scaling from
	 * @throws {@link IllegalArgumentException} if the units passed to not map to
	 *         any of the Calendar units
	 */
	public void setStartingScaleUnits(int startingUnit) {
		validateScale(startingUnit);
		startingScaleUnits = startingUnit;
		scale = null;
	}

	/**
	 * set the range of time to display on the given axsis this range is
	 * simply an enhancement to the view range
	 * 
	 * @param start
	 *            Date to inspect
	 * @param end
	 *            Date to inspect
	 * @throws IllegalArgumentException
	 *             if the range given is not inside the settings for the mapper
	 */
	public void setVisibleRange(Date start, Date end) {
		long minDate = dates[0].getTime();
		long maxDate = dates[dates.length - 1].getTime();
		// Both ends are clamped into [first date, last date], which needs a sorted, non-empty
		// array. Each clamped time must still be a registered date, or findDate throws.
		long startDate = Math.max(Math.min(start.getTime(), maxDate), minDate);
		long endDate = Math.min(Math.max(end.getTime(), minDate), maxDate);
		if (startDate == endDate)
			throw new IllegalArgumentException(
					"Visible range must be greater than 0 miliseconds");
		startViewI = findDate(dates, startDate);
		endViewI = Math.max(0, findDate(dates, endDate));
		startMark = 0;
		endMark = 0;
		// The range is set in index units over n slots, each date taking a whole slot: with 10
		// dates, indices 2 and 7 give [0.2, 0.8]. If the range notifies its listeners,
		// adjustViewRange then recomputes the view indices and marks from this range.
		mapperRange.setRange(startViewI / ((double) dates.length),
				(endViewI + 1) / ((double) dates.length));
		scale = null;
	}

	/**
	 * indicates whether or not to show all the ticks on the axis it basically
	 * negates all of the finest scale units and shows all days for a year
	 * shows;
	 */
	public void showAllTicks(boolean showAll) {
		showAllTicks = showAll;
		scale = null;
	}

	class DefaultDateScale extends DateScale {
		private static final long serialVersionUID = 7614893251968217491L;
		private int unit;

		public DefaultDateScale(int unit) {
			this.unit = unit;
			if (dateFormatHash.get(unit) != null) {
				dateFormatSetByUser = true;
				dateFormat = dateFormatHash.get(unit);
			} else {
				dateFormat = defaultDateFormat.get(unit);
			}

			/* if we are showing all ticks no need to continue any further; values 
			 * stay null to mark that all ticks will be shown */
			if (showAllTicks && finestScaleUnits == unit)
				return;

			// Marks go only where the unit field changes between neighbouring dates. The date just
			// before the view seeds last, so the first visible date is marked only if its field
			// differs from its predecessor; with startViewI 0 it is always marked. For example,
			// Jan 30, Jan 31 and Feb 1 with unit MONTH give marks at indices 0 and 2.
			ArrayList<Integer> datesList = new ArrayList<Integer>();
			int last = -1;
			if (startViewI > 0) {
				// Uses the mapper's shared calendar, so its time zone decides which field value
				// each date has.
				calendar.setTime(dates[startViewI - 1]);
				last = calendar.get(unit);
			}
			for (int i = startViewI; i <= endViewI; i++) {
				calendar.setTime(dates[i]);
				int curr = calendar.get(unit);
				if (curr != last) {
					datesList.add(i);
					last = curr;
				}
			}
			// Values hold indices into dates, not offsets from startViewI.
			super.setValues(datesList.toArray(new Integer[datesList.size()]));
		}

		@Override
		public String getLabelAt(int i, Locale locale) {
			/*
			 * at this point we will get the subscale from the user we will need
			 * to convert the dateFormat to the one set by the user need to keep
			 * the time zone information the way that it is and create a new one
			 * with the given Locale
			 */
			this.locale = locale;
			if (dateFormatSetByUser && dateFormat != null) {
				return getLabelAt(i);
			}

			// A default format is rebuilt once for the given locale and then flagged as set by the
			// user, so later calls go straight to getLabelAt(int).
			dateFormat = new SimpleDateFormat(
					((SimpleDateFormat) defaultDateFormat.get(unit))
							.toPattern(), locale);
			dateFormatSetByUser = true;
			return getLabelAt(i);
		}

		@Override
		public AxisScale getSubScale() {
			// The subscale is built once from the view indices current at that moment and then
			// cached. None is made at finestScaleUnits, and MILLISECOND gets none from
			// getSubscale.
			if (subScale == null && finestScaleUnits != unit) {
				subScale = getSubscale(unit);
			}
			return subScale;
		}
	}

	abstract class DateScale implements AxisScale, Serializable {
		private static final long serialVersionUID = 9173967829715156092L;
		protected DateFormat dateFormat;
		protected boolean dateFormatSetByUser;
		protected Locale locale;
		protected AxisScale subScale;
		private Integer[] values;

		public DateScale() {
			dateFormatSetByUser = false;
			locale = Locale.getDefault();
			values = null;
		}

		@Override
		public int findNearestMark(double i) {
			if (values != null && values.length > 0) {
				double maxMark = mapMark(values.length - 1);
				double minMark = mapMark(0);
				// Positions are interpolated linearly between the first and last mark, and 0.5 /
				// mcount shifts the result before truncation. With 5 marks at 0.1 and 0.9, i = 0.5
				// gives (0.5 + 0.1) * 4 = 2.4, so mark 2.
				double mcount = values.length;
				return Math.min(values.length - 1,
						Math.max(
								0,
								(int) (((i - minMark) / (maxMark - minMark) + 0.5 / mcount) * (values.length - 1))));
			} else {
				// Without values, every visible date is a mark, and i is measured inside the part
				// of the axis left after startMark and endMark. With startMark 0, endMark 0.1 and
				// 9 intervals, i = 0.5 gives (0.5 / 0.9 + 0.5 / 9) * 9 = 5.5, so mark 5.
				int mcount = (endViewI - startViewI);
				return Math.min(mcount,
						Math.max(0,
								(int) (((i - startMark) / (1 - startMark - endMark) + 0.5 / mcount) * mcount)));
			}
		}

		@Override
		public String getLabelAt(int i) {
			if (dateFormat instanceof SimpleDateFormat) {

				/*
				 * At this point we will get the subscale from the user we will
				 * need to convert the dateFormat to the one set by the user
				 * need to keep the time zone information the way that it is and
				 * create a new one with the given Locale
				 */
				TimeZone dateTimeZone = dateFormat.getTimeZone();
				// The format is rebuilt on every call so it follows the current locale. The time
				// zone is carried over because a new SimpleDateFormat starts in the default zone.
				dateFormat = new SimpleDateFormat(
						((SimpleDateFormat) dateFormat).toPattern(), locale);
				dateFormat.setTimeZone(dateTimeZone);
			}
			if (values != null && values[i] != null)
				return dateFormat.format(dates[values[i]]);
			else {
				calendar.setTime(dates[startViewI + i]);
				return dateFormat.format(dates[i + startViewI]);
			}
		}

		public Locale getLocale() {
			return locale;
		}

		@Override
		public int getMarkCount() {
			return values != null ? values.length
					: endViewI - startViewI + 1;
		}

		public boolean isDateFormatSetByUser() {
			return dateFormatSetByUser;
		}

		@Override
		public double mapMark(int i) {
			// Without values, i counts from startViewI.
			if (values != null && values.length > i) {
				return map(values[i].intValue());
			}
			return map(dates[i + startViewI]);
		}

		@Override
		public double[] mapMarkTicks(int i) {
			return new double[] { mapMark(i) };
		}

		public void setLocale(Locale loc) {
			locale = loc;
		}

		protected void setValues(Integer[] values) {
			this.values = values;
		}
	}
}
