/*
 * Maps Date keys linearly onto axis positions in [0..1] across a visible date range and builds the
 * calendar-aligned tick marks and labels for that axis. The full range is fixed by the caller. The
 * visible range is cut from it using the min/max fractions held by an AxisMapperRange, and
 * RangeListener recomputes it whenever those fractions change. A DateScale rounds the visible
 * minimum down to its calendar unit and steps forward to collect mark dates. getSubScale then
 * chains finer scales, dividing the increment by ten first and then moving to the next finer unit,
 * until the finest configured unit is reached. Setters that change units, zone or range clear the
 * cached scale so the next getScale rebuilds it.
 */
package lt.selmera.chart.mapper;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DateAxisMapper extends AnalogAxisMapper<DateAxisRange> {
  private static final long serialVersionUID = 1921478998828095710L;

  public abstract class DateScale extends AnalogAxisScale implements Cloneable {

    private static final long serialVersionUID = -2476519921826263564L;

    protected Locale        locale           = Locale.getDefault();
    protected boolean       dateFormatSetByUser = false;
    protected AxisScale     subScale;
    protected final Date[]  dates;
    private final Date      firstDateAboveMax;
    private final Date      firstDateBelowMin;

    protected DateFormat    scaleDateFormat;
    private double[]        tempMarkTickArray;

    protected DateScale(int units, int increment) {
      // Accepts 1 or any nonzero multiple of 10. The increment also forms part of the
      // default-format key (units * 100 * increment).
      if (increment == 0 || (increment % 10 != 0 && increment != 1)) {
        throw new IllegalArgumentException("Wrong increment number. 1, 10, 100 is allowed");
      }

      // make minimum-time calendar + round minimum date
      calendar.setTime(visibleRange.getMinimum());

      Calendar scaleCal = Calendar.getInstance();
      scaleCal.clear();
      scaleCal.set(Calendar.MILLISECOND, 0);
      scaleCal.set(Calendar.SECOND, 0);
      scaleCal.set(Calendar.MINUTE, 0);
      scaleCal.set(Calendar.HOUR_OF_DAY, 0);
      scaleCal.set(Calendar.DAY_OF_MONTH, 1);
      scaleCal.set(Calendar.MONTH, 0);
      scaleCal.set(Calendar.YEAR, 2000);

      // keep user timezone
      scaleCal.setTimeZone(calendar.getTimeZone());

      // Cases fall through on purpose: the chosen unit and every coarser field are copied, and
      // finer fields keep the 2000-01-01 00:00:00.000 base. So the minimum is truncated to the
      // unit. For example, MONTH with minimum 2013-05-17 14:30 gives 2013-05-01 00:00.
      switch (units) {
      case Calendar.MILLISECOND: {
        scaleCal.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
      }
      case Calendar.SECOND: {
        scaleCal.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
      }
      case Calendar.MINUTE: {
        scaleCal.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
      }
      case Calendar.HOUR:
      case Calendar.HOUR_OF_DAY: {
        scaleCal.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
      }
      case Calendar.DAY_OF_MONTH: {
        scaleCal.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
      }
      case Calendar.MONTH: {
        scaleCal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
      }
      case Calendar.YEAR: {
        scaleCal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
      }
      default:
        break; // common for all
      }

      // correct DST for hour and finer units if it changed
      if (units >= Calendar.HOUR) {
        if (scaleCal.getTimeZone().inDaylightTime(visibleRange.getMinimum()) != scaleCal
            .getTimeZone().inDaylightTime(scaleCal.getTime())) {
          scaleCal.setTimeInMillis(scaleCal.getTimeInMillis()
              - scaleCal.getTimeZone().getDSTSavings());
        }
      }

      // add time to the start
      // every week scale should start from the first day of the week
      if (units == Calendar.WEEK_OF_MONTH) {
        // Moves back to the first day of the current week, then one whole week further, so the
        // first week mark starts at or before the minimum.
        addTime(scaleCal, Calendar.DAY_OF_MONTH, -7 - (scaleCal.get(Calendar.DAY_OF_WEEK) - scaleCal.getFirstDayOfWeek()));
      }
      // Unary minus binds before %, so this steps back to the previous multiple of the increment.
      // For example, with MINUTE, increment 10 and minute 37, -37 % 10 = -7 gives :30. With
      // increment 1 it adds 0.
      addTime(scaleCal, units, -(scaleCal.get(units)) % increment);

      // fill arrays for scale
      List<Date> dateList = new ArrayList<Date>();

      // Collects every step inside [min, max] and skips steps before min. Because the step is
      // added before the checks, after the break scaleCal sits one increment past the first date
      // above max.
      while (true) {
        Date markTime = scaleCal.getTime();

        addTime(scaleCal, units, increment);

        if (markTime.before(visibleRange.getMinimum())) {
          continue;
        }
        if (markTime.after(visibleRange.getMaximum())) {
          break;
        }
        dateList.add(markTime);
      }
      dates = dateList.toArray(new Date[dateList.size()]);

      int insetInPositive = -increment;

      // Steps back one increment so scaleCal lands on the first step above max, which becomes the
      // sentinel label and position for mark index dates.length.
      addTime(scaleCal, units, insetInPositive);
      firstDateAboveMax = scaleCal.getTime();

      // With no marks, the below-min sentinel is taken one increment before the above-max date
      // instead of before dates[0].
      if (dates.length != 0) {
        scaleCal.setTime(dates[0]);
      }

      scaleCal.add(units, insetInPositive);
      firstDateBelowMin = scaleCal.getTime();
    }

    /**
     * Positive amounts are applied one unit at a time through repeated add(units, 1). Zero or
     * negative amounts are applied with one add call.
     */
    private void addTime(final Calendar scaleCal, final int units, final int insetInPositive) {
      if (insetInPositive > 0) {
        for (int i = 0; i < insetInPositive; i++) {
          scaleCal.add(units, 1);
        }
      } else {
        scaleCal.add(units, insetInPositive);
      }
    }

    @Override
    public int findNearestMark(double position) {
      if (Double.isNaN(position) || Double.isInfinite(position) || position < 0 || position > 1) {
        throw new IllegalArgumentException("Argument should be from range [0..1]");
      }

      long miliseconds = visibleRange.getLongMinimum() + (long) (position * visibleRange.getRange());
      int index = findDate(dates, miliseconds);

      if (index > 0 && miliseconds - dates[index - 1].getTime() < dates[index].getTime() - miliseconds) {
        return index - 1;
      }
      return index;
    }

    @Override
    public String getLabelAt(int mark) {
      Date date = null;

      if (mark == -1) {
        date = firstDateBelowMin;
      } else if (mark == dates.length) {
        date = firstDateAboveMax;
      } else {
        date = dates[mark];
      }
      return getLabelFor(date);
    }

    @Override
    public String getLabelAt(int mark, Locale locale) {
      // The locale is stored, so it stays in effect for later getLabelAt(int) calls.
      this.locale = locale;
      return getLabelAt(mark);
    }

    protected String getLabelFor(Date date) {
      // A SimpleDateFormat is rebuilt from its pattern with the current locale on each call,
      // keeping its time zone. Other DateFormat types are used as is and ignore the locale.
      if (scaleDateFormat instanceof SimpleDateFormat) {
        TimeZone curTZ = scaleDateFormat.getTimeZone();

        scaleDateFormat = new SimpleDateFormat(((SimpleDateFormat) scaleDateFormat).toPattern(), locale);
        scaleDateFormat.setTimeZone(curTZ);
      }
      return scaleDateFormat.format(date);
    }

    public Locale getLocale() {
      return (locale);
    }

    @Override
    public int getMarkCount() {
      return dates.length;
    }

    @Override
    public AxisScale getSubScale() {
      return null;
    }

    @Override
    public double mapMark(int mark) {
      Date date;
      if (mark == -1) {
        date = firstDateBelowMin;
      } else if (mark == dates.length) {
        date = firstDateAboveMax;
      } else {
        date = dates[mark];
      }
      return (date.getTime() - visibleRange.getLongMinimum()) / (double) visibleRange.getRange();
    }

    @Override
    public double[] mapMarkTicks(int mark) {
      if (tempMarkTickArray == null) {
        tempMarkTickArray = new double[1];
      }
      tempMarkTickArray[0] = mapMark(mark);

      return tempMarkTickArray;
    }

    /**
     * Unlike setLabelFormat, this leaves dateFormatSetByUser false. Both set the time zone on the
     * passed instance itself, which may be one of the mapper's shared formats.
     */
    protected void setDefaultLabelFormat(DateFormat scaleDateFormat) {
      this.scaleDateFormat = scaleDateFormat;
      scaleDateFormat.setTimeZone(calendar.getTimeZone());
    }

    protected void setLabelFormat(DateFormat scaleDateFormat) {
      if (scaleDateFormat != null) {
        this.scaleDateFormat = scaleDateFormat;
        scaleDateFormat.setTimeZone(calendar.getTimeZone());
        dateFormatSetByUser = true;
      } else {
        this.scaleDateFormat = null;
        dateFormatSetByUser = false;
      }
    }

    public void setLocale(Locale locale) {
      if (locale == null) {
        throw new IllegalArgumentException("The locale can't be null");
      }
      this.locale = locale;
    }

  }

  protected class DefaultDateScale extends DateScale {
    private static final long serialVersionUID = -7167888126633544357L;
    private int               units;
    private int               increment;

    protected DefaultDateScale(int units) {
      this(units, 1);
    }

    /**
     * A user format registered for the unit wins. Otherwise the default is looked up by units *
     * 100 * increment, e.g. MINUTE (12) with increment 10 gives key 12000, the "HH:mm" entry.
     */
    protected DefaultDateScale(int units, int increment) {
      super(units, increment);
      this.units = units;
      this.increment = increment;
      if (dateFormatHash.get(units) != null) {
        setLabelFormat(dateFormatHash.get(units));
      } else {
        setDefaultLabelFormat(defaultDateFormat.get(units * 100 * increment));
      }
    }

    @Override
    protected Object clone() {
      // Produces the same unit with a tenth of the increment, e.g. MINUTE×10 becomes MINUTE×1.
      // getSubScale only calls it when increment / 10 > 0.
      if (increment < 10) {
        throw new IllegalArgumentException("Can't clone with increment <10. Used for to get finer scales.");
      }
      return new DefaultDateScale(units, increment / 10);
    }

    @Override
    protected String getLabelFor(Date date) {
      if (units == Calendar.WEEK_OF_MONTH) {
        // Uses the mapper's shared calendar to read the week number, which overwrites that
        // calendar's time.
        DateAxisMapper.this.calendar.setTime(date);
        return Integer.toString(DateAxisMapper.this.calendar.get(Calendar.WEEK_OF_MONTH));
      }
      return super.getLabelFor(date);
    }

    @Override
    public AxisScale getSubScale() {
      // Computed once and cached. It stays null when this unit is the finest, and HOUR_OF_DAY
      // counts as reaching a finest unit of HOUR. For example, with finest MINUTE the chain runs
      // DAY_OF_MONTH → HOUR_OF_DAY → MINUTE×10 → MINUTE×1.
      if (subScale == null) {
        if (finestScaleUnits != units
            && !(finestScaleUnits == Calendar.HOUR && units == Calendar.HOUR_OF_DAY)) {
          if (increment / 10 > 0) {
            subScale = (AxisScale) clone();
          } else {
            subScale = getSubscale(units);
          }
        }
      }
      return subScale;
    }
  }

  private class RangeListener implements AxisMapperRangeListener, Serializable {
    private static final long serialVersionUID = -1597770529414945137L;

    @Override
    public void rangeAdjusting(final lt.selmera.chart.mapper.AxisMapperRange range) {
      // Fires during adjustment without recomputing the visible range.
      fireMappingChanged();
    }

    @Override
    public void rangeChanged(final lt.selmera.chart.mapper.AxisMapperRange range) {
      // The visible range is recomputed on each change, but listeners are notified only once
      // adjustment has finished.
      adjustViewRange();
      if (!range.isAdjusting()) {
        fireMappingChanged();
      }
    }
    
    @Override
    public void rangeShifted(lt.selmera.chart.mapper.AxisMapperRange range) {
      rangeChanged(range);
    }

  }

  /**
   * Uses one fixed unit and step with no sub-scale. It is built anew on each getScale call while
   * step mode is on.
   */
  protected class StepScale extends DateScale {
    private static final long serialVersionUID = -6702126745356001761L;

    protected StepScale() {
      super(stepScaleUnits, stepScaleStep);
      // The default key ignores the step (units * 100), and setLabelFormat marks even the default
      // as user-set.
      setLabelFormat(dateFormatHash.get(stepScaleUnits) != null ? dateFormatHash.get(stepScaleUnits)
          : defaultDateFormat.get(stepScaleUnits * 100));
    }

    @Override
    public AxisScale getSubScale() {
      return null;
    }
  }

  private final AxisMapperRangeListener rangeListener     = new RangeListener();

  /**
   * Its time zone drives every scale and format. Its time is overwritten as scratch by scales.
   */
  private Calendar                      calendar;
  private boolean                       stepScale         = false;
  private int                           stepScaleUnits;
  private int                           stepScaleStep;
  private int                           startingScaleUnits = Calendar.YEAR;
  private int                           finestScaleUnits   = Calendar.DAY_OF_MONTH;
  /**
   * Used by formatKey; setDateFormat replaces it with the most recently registered non-null
   * format.
   */
  private DateFormat                    dateFormat;
  /**
   * User formats keyed by Calendar unit constant.
   */
  private Hashtable<Integer, DateFormat>  dateFormatHash     = new Hashtable<Integer, DateFormat>();
  /**
   * Built-in formats keyed by unit * 100 * increment, filled by initDefaultFormats.
   */
  private Hashtable<Integer, DateFormat>  defaultDateFormat  = new Hashtable<Integer, DateFormat>();

  private DateAxisRange                 fullRange;
  private DateAxisRange                 visibleRange;

  private AxisMapperRange               mapperRange;

  /**
   * Cached default scale. It is set to null whenever units, time zone or ranges change so getScale
   * rebuilds it.
   */
  private AxisScale                     scale;

  public DateAxisMapper() {
    // Defaults to a range of now through 24 hours later.
    this(new Date(), new Date(System.currentTimeMillis() + 1000 * 60 * 60 * 24), new SimpleAxisMapperRange());
  }

  public DateAxisMapper(Date start, Date end) {
    this(start, end, new SimpleAxisMapperRange());
  }

  public DateAxisMapper(Date start, Date end, AxisMapperRange axisMapperRange) {
    // Defaults must exist before any scale is built. adjustViewRange runs last because it needs
    // both ranges and the mapper range in place.
    initDefaultFormats();

    mapperRange = axisMapperRange;
    mapperRange.addListener(rangeListener);

    calendar = Calendar.getInstance();
    dateFormat = DateFormat.getInstance();

    fullRange = new DateAxisRange(start, end);
    visibleRange = new DateAxisRange(start, end);

    adjustViewRange();
  }

  /**
   * The mapper range holds fractions of the full range. For example, with a full range of 1000 ms
   * starting at T and fractions 0.25..0.75, the visible range becomes T+250..T+750. If the result
   * is not strictly increasing, the visible range is left as it was, but the scale cache is still
   * cleared.
   */
  private void adjustViewRange() {
    final double fullMin = mapperRange.getMinimum().doubleValue();
    final double fullMax = mapperRange.getMaximum().doubleValue();

    final double range = fullMax - fullMin;
    final long viewRangeMin = (long) (fullRange.getLongMinimum() + fullRange.getRange() * fullMin);
    final long viewRangeMax = viewRangeMin + (long) (fullRange.getRange() * range);

    if (viewRangeMin < viewRangeMax) {
      visibleRange.setRange(new Date(viewRangeMin), new Date(viewRangeMax));
    }
    scale = null;
  }

  /**
   * Binary search for the first date at or after time. A time past the last date returns the last
   * index, and an empty array returns 0.
   */
  private static int findDate(Date[] dates, long time) {
    int l = 0;
    int r = dates.length - 1;

    while (l < r) {
      int p = (l + r) / 2;
      if (time > dates[p].getTime()) {
        l = p + 1;
      } else {
        r = p;
      }
    }
    return l;
  }

  /**
   * Gives the next finer default scale for a unit. MONTH goes to weeks only when weeks are the
   * finest unit, and hours go to ten-minute steps.
   */
  private DateScale getSubscale(int unit) {

    switch (unit) {
    case Calendar.YEAR: {
      return new DefaultDateScale(Calendar.MONTH);
    }
    case Calendar.MONTH: {
      if (finestScaleUnits == Calendar.WEEK_OF_MONTH) {
        return new DefaultDateScale(Calendar.WEEK_OF_MONTH);
      }
      return new DefaultDateScale(Calendar.DAY_OF_MONTH);
    }
    case Calendar.WEEK_OF_MONTH: {
      return new DefaultDateScale(Calendar.DAY_OF_MONTH);
    }
    case Calendar.DAY_OF_MONTH: {
      return new DefaultDateScale(Calendar.HOUR_OF_DAY);
    }
    case Calendar.HOUR_OF_DAY:
    case Calendar.HOUR: {
      return new DefaultDateScale(Calendar.MINUTE, 10);
    }
    case Calendar.SECOND: {
      return new DefaultDateScale(Calendar.MILLISECOND, 100);
    }
    case Calendar.MINUTE: {
      return new DefaultDateScale(Calendar.SECOND, 10);
    }
    case Calendar.MILLISECOND: {
      return new DefaultDateScale(Calendar.MILLISECOND, 10);
    }
    default: {
      throw new IllegalArgumentException("Illegal date scale units");
    }
    }
  }

  /**
   * The increment-10 and increment-100 entries serve the scales produced by getSubscale and clone.
   * DefaultDateScale looks the key up directly, so a missing key yields a null format.
   */
  private void initDefaultFormats() {
    defaultDateFormat.put(Calendar.YEAR * 100, new SimpleDateFormat("yyyy"));
    defaultDateFormat.put(Calendar.MONTH * 100, new SimpleDateFormat("MMM"));
    defaultDateFormat.put(Calendar.DAY_OF_MONTH * 100, new SimpleDateFormat("dd"));
    defaultDateFormat.put(Calendar.WEEK_OF_MONTH * 100, new SimpleDateFormat("W"));
    defaultDateFormat.put(Calendar.HOUR * 100, new SimpleDateFormat("H':00'"));
    defaultDateFormat.put(Calendar.HOUR_OF_DAY * 100, new SimpleDateFormat("H':00'"));
    defaultDateFormat.put(Calendar.MINUTE * 100 * 10, new SimpleDateFormat("HH:mm"));
    defaultDateFormat.put(Calendar.SECOND * 100 * 10, new SimpleDateFormat("ss"));
    defaultDateFormat.put(Calendar.MINUTE * 100, new SimpleDateFormat("HH:mm"));
    defaultDateFormat.put(Calendar.SECOND * 100, new SimpleDateFormat("ss"));
    defaultDateFormat.put(Calendar.MILLISECOND * 100, new SimpleDateFormat("SSS"));
    defaultDateFormat.put(Calendar.MILLISECOND * 100 * 10, new SimpleDateFormat("SS"));
    defaultDateFormat.put(Calendar.MILLISECOND * 100 * 100, new SimpleDateFormat("S"));
  }

  /**
   * Accepts exactly the units that getSubscale and the formats understand.
   */
  private void validateScale(int calendarUnit) {
    switch (calendarUnit) {
    case Calendar.YEAR:
    case Calendar.MONTH:
    case Calendar.WEEK_OF_MONTH:
    case Calendar.DAY_OF_MONTH:
    case Calendar.HOUR:
    case Calendar.HOUR_OF_DAY:
    case Calendar.SECOND:
    case Calendar.MINUTE:
    case Calendar.MILLISECOND: {
      break;
    }
    default: {
      throw new IllegalArgumentException("Illegal date scale units");
    }
    }
  }

  @Override
  public String formatKey(Object key) {
    return dateFormat.format((Date) key);
  }

  public Calendar getCalendar() {
    return calendar;
  }

  public DateFormat getDateFormat(int calendarUnit) {
    validateScale(calendarUnit);
    return dateFormatHash.get(calendarUnit) != null ? dateFormatHash.get(calendarUnit)
        : defaultDateFormat.get(calendarUnit * 100);
  }

  public int getFinestScaleUnits() {
    return finestScaleUnits;
  }

  @Override
  protected Format[] getFormats() {
    List<Object> formatsArray = new ArrayList<Object>();

    DateFormat df = dateFormatHash.get(Calendar.YEAR);
    formatsArray.add(df != null ? df : defaultDateFormat.get(Calendar.YEAR * 100));

    df = dateFormatHash.get(Calendar.MONTH);
    formatsArray.add(df != null ? df : defaultDateFormat.get(Calendar.MONTH * 100));

    df = dateFormatHash.get(Calendar.DAY_OF_MONTH);
    formatsArray.add(df != null ? df : defaultDateFormat.get(Calendar.DAY_OF_MONTH * 100));

    df = dateFormatHash.get(Calendar.WEEK_OF_MONTH);
    formatsArray.add(df != null ? df : defaultDateFormat.get(Calendar.WEEK_OF_MONTH * 100));

    df = dateFormatHash.get(Calendar.HOUR);
    formatsArray.add(df != null ? df : defaultDateFormat.get(Calendar.HOUR * 100));

    df = dateFormatHash.get(Calendar.HOUR_OF_DAY);
    formatsArray.add(df != null ? df : defaultDateFormat.get(Calendar.HOUR_OF_DAY * 100));

    df = dateFormatHash.get(Calendar.MINUTE);
    formatsArray.add(df != null ? df : defaultDateFormat.get(Calendar.MINUTE * 100 * 10));

    df = dateFormatHash.get(Calendar.SECOND);
    formatsArray.add(df != null ? df : defaultDateFormat.get(Calendar.SECOND * 100 * 10));

    df = dateFormatHash.get(Calendar.MINUTE);
    formatsArray.add(df != null ? df : defaultDateFormat.get(Calendar.MINUTE * 100));

    df = dateFormatHash.get(Calendar.SECOND);
    formatsArray.add(df != null ? df : defaultDateFormat.get(Calendar.SECOND * 100));
    df = dateFormatHash.get(Calendar.MILLISECOND);

    if (df == null) {
      formatsArray.add(defaultDateFormat.get(Calendar.MILLISECOND * 100));
      formatsArray.add(defaultDateFormat.get(Calendar.MILLISECOND * 100 * 10));
      formatsArray.add(defaultDateFormat.get(Calendar.MILLISECOND * 100 * 100));
    } else {
      formatsArray.add(df);
    }

    Format[] result = formatsArray.toArray(new Format[formatsArray.size()]);

    return result;
  }

  @Override
  public DateAxisRange getRange() {
    return fullRange;
  }

  @Override
  public AxisScale getScale() {
    // The finest unit must be the same as or finer than the starting unit, which means a larger or
    // equal Calendar constant.
    if (finestScaleUnits < startingScaleUnits) {
      throw new IllegalArgumentException("Fine and start scales are chosen incorrectly.");
    }

    if (stepScale) {
      return new StepScale();
    }

    if (scale == null) {
      scale = new DefaultDateScale(startingScaleUnits);
    }
    return scale;
  }

  public int getStartingScaleUnits() {
    return startingScaleUnits;
  }

  @Override
  public AxisMapperRange getViewRange() {
    return mapperRange;
  }

  @Override
  public DateAxisRange getVisibleRange() {
    return visibleRange;
  }

  @Override
  public double map(Object key) {
    if (!(key instanceof Date)) {
      throw new IllegalArgumentException("The key must be Date object");
    }
    Date date = (Date) key;
    // Linear in milliseconds. Dates outside the visible range give values below 0 or above 1.
    return (date.getTime() - visibleRange.getLongMinimum()) / (double) visibleRange.getRange();
  }

  @Override
  public Object mapBack(double position) {
    // Any finite position is converted, including ones outside [0..1], which give dates outside
    // the visible range.
    if (Double.isNaN(position) || Double.isInfinite(position)) {
      throw new IllegalArgumentException("Position on the coordinate axis should be from range [0..1].");
    }
    long time = (long) (position * visibleRange.getRange()) + visibleRange.getLongMinimum();
    return new Date(time);
  }

  public void setCalendar(Calendar calendar) {
    this.calendar = calendar;
  }

  public void setDateFormat(DateFormat dateFormat, int calendarUnit) {
    validateScale(calendarUnit);
    // Besides registering the format per unit, a non-null format also becomes the one formatKey
    // uses. The scale cache is not cleared here, so a cached scale keeps its old format until
    // another setter clears it.
    if (dateFormat != null) {
      dateFormatHash.put(Integer.valueOf(calendarUnit), dateFormat);
      dateFormat.setTimeZone(calendar.getTimeZone());
      this.dateFormat = dateFormat;
    } else {
      dateFormatHash.remove(Integer.valueOf(calendarUnit));
    }
  }

  public void setDateRange(Date start, Date end) {
    // Equal start and end are allowed.
    if (end.getTime() < start.getTime()) {
      throw new IllegalArgumentException("The start date must be earlier than end date.");
    }
    fullRange.setRange(start, end);
    // Resets the view to the whole new range, which also sets the mapper range fractions to 0 and
    // 1.
    setVisibleRange(start, end);
    fireMappingChanged();
  }

  public void setFinestScaleUnits(int finestScaleUnits) {
    validateScale(finestScaleUnits);
    this.finestScaleUnits = finestScaleUnits;
    scale = null;
  }

  public void setStartingScaleUnits(int startingScaleUnits) {
    validateScale(startingScaleUnits);
    this.startingScaleUnits = startingScaleUnits;
    scale = null;
  }

  public void setStepScale(int calendarUnit, int step) {
    // A negative step becomes 0, which the DateScale constructor then rejects when getScale builds
    // a StepScale.
    step = step < 0 ? 0 : step;
    validateScale(calendarUnit);
    this.stepScale = true;
    this.stepScaleStep = step;
    this.stepScaleUnits = calendarUnit;
  }

  public void setTimeZone(TimeZone zone) {
    this.calendar.setTimeZone(zone);
    if (dateFormat != null) {
      dateFormat.setTimeZone(zone);
    }
    // Only user formats are updated. Default formats get the zone when a scale adopts them through
    // setDefaultLabelFormat or setLabelFormat.
    for (DateFormat date : dateFormatHash.values()) {
      date.setTimeZone(zone);
    }
    scale = null;
  }

  public void setVisibleRange(Date min, Date max) {
    this.visibleRange.setRange(min, max);
    // Stores the new bounds as fractions of the full range, e.g. a full range of 0..1000 with a
    // view of 250..750 gives 0.25 and 0.75.
    double zoomLevel = (min.getTime() - fullRange.getLongMinimum()) / (double) fullRange.getRange();
    double zoomMax = (max.getTime() - fullRange.getLongMinimum()) / (double) fullRange.getRange();
    this.mapperRange.setRange(zoomLevel, zoomMax);
    scale = null;
  }

}
