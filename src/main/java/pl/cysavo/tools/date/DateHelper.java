/*
 * Static helpers that shift, compare, truncate, parse and format java.util.Date and Joda DateTime
 * values, plus a Gson adapter for dates. Most methods build a fresh Calendar or SimpleDateFormat
 * in the device's default time zone and locale, so their results depend on the zone and locale in
 * effect at the call. Some set GMT or UTC explicitly, and others read Android's user date and time
 * patterns from a Context. Range and relative-time formatters use isSameDay and isToday for day
 * tests, and elapsed-time text builds on the millisecond difference helpers. The only shared state
 * is one reused HH:mm formatter.
 */
package pl.cysavo.tools.date;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import res.ArrayIds;
import app.res.StringIds;

import text.DurationFormat;

public class DateHelper {
	/**
	 * Pattern used by GetKsoap2DateStringInLocalTimeZone and GetUTCDateTimeStr: 24-hour HH with
	 * seconds, and no milliseconds or zone.
	 */
	static final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Just-now threshold for getTimeStringExtended: differences of up to and including 3 minutes
	 * read as just now.
	 */
	static final int REC_ACTUAL_MINUTES = 3;
	/**
	 * Built once at class load and reused by getSimpleTimeString(Date). SimpleDateFormat captures
	 * the default time zone when it is constructed, so later changes to the default zone do not
	 * reach this instance.
	 */
	private static java.text.SimpleDateFormat simpleTimeFormat = new SimpleDateFormat(
			"HH:mm");

	/**
	 * Calendar arithmetic in the default zone adds calendar days, not fixed 24-hour blocks. Across
	 * a daylight-saving change the wall-clock time stays the same while the elapsed time is 23 or
	 * 25 hours. Negative days move backwards.
	 */
	public static Date AddDays(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}

	public static Date AddHours(Date date, int hours) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.HOUR, hours);
		return cal.getTime();
	}

	public static Date AddMinutes(Date date, int minutes) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.MINUTE, minutes);
		return cal.getTime();
	}

	public static Date AddSeconds(Date date, int seconds) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.SECOND, seconds);
		return cal.getTime();
	}

	/**
	 * Compares day-of-year and year in the default zone. Unlike isSameDay(Date, Date) it has no
	 * midnight exception, and unlike areSameDay it does not use the deprecated Date getters, so
	 * the three are not drop-in replacements for each other.
	 */
	public static Boolean AreSameDay(Date date1, Date date2) {
		Calendar calFirst = Calendar.getInstance();
		Calendar calSecond = Calendar.getInstance();
		calFirst.setTime(date1);
		calSecond.setTime(date2);

		return calFirst.get(Calendar.DAY_OF_YEAR) == calSecond
				.get(Calendar.DAY_OF_YEAR)
				&& calFirst.get(Calendar.YEAR) == calSecond.get(Calendar.YEAR);
	}

	/**
	 * Uses each DateTime's own zone, so two instances of the same moment in different zones can
	 * compare as different days.
	 */
	public static Boolean AreSameDay(DateTime date1, DateTime date2) {
		return date1.getYear() == date2.getYear() && date1.getDayOfYear() == date2.getDayOfYear();
	}

	public static Calendar DateToCalendar(Date dt) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		return cal;
	}

	public static TimeZone GetCurrentTimeZone() {
		return Calendar.getInstance().getTimeZone();
	}

	public static String GetCurrentTimeZoneId() {
		return GetCurrentTimeZone().getID();
	}

	/**
	 * A null date yields an empty string rather than an exception.
	 */
	public static String GetDateString(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return date != null ? sdf.format(date) : "";
	}

	/**
	 * Divides the millisecond difference by a fixed 86,400,000 and truncates toward zero: 36 hours
	 * gives 1, and minus 36 hours gives -1. The result is positive when date1 is later.
	 */
	public static int GetDaysDiff(Date date1, Date date2) {
		long diff = date1.getTime() - date2.getTime();
		return (int) (diff / (24 * 60 * 60 * 1000));
	}

	/**
	 * Same difference without truncation, so 36 hours gives 1.5.
	 */
	public static double GetDaysDiffExactly(Date date1, Date date2) {
		return ((date1.getTime() - date2.getTime()) / (24.0 * 60 * 60 * 1000));
	}
	
    public static String GetDayOfTheWeekString(Date date) {
        DateFormat formatter = new SimpleDateFormat("EEEE", Locale.getDefault());
        String dateFormatted = date != null ? formatter.format(date) : "";

        return dateFormatted;
    }

	/** Returns a Date object of a date/time string in Ksoap format, converting GMT to LocalTime */
	public static Date GetKsoap2DateStringInLocalTimeZone(String date)
	{
		// Takes characters 0-9 as the date and 11-18 as the time. This drops the separator at
		// index 10 and anything after index 18, such as fractions or a zone suffix. Input shorter
		// than 19 characters throws StringIndexOutOfBoundsException before the try block.
		String dateOnly = date.substring(0, 10);
		String timeOnly = date.substring(11, 19);
		DateFormat df = new SimpleDateFormat(DATEFORMAT);
		Date parseResult = null;
		
		try {
			// The text is read as GMT, so the returned instant shows local wall-clock time when
			// formatted in the default zone. A parse failure is logged and yields null.
			df.setTimeZone(TimeZone.getTimeZone("gmt"));
			parseResult = df.parse(dateOnly + " " + timeOnly);
		} catch (java.text.ParseException e1) {
			Log.d(DateHelper.class.getName(),e1.toString());
			parseResult = null;
		} 		

		return parseResult;
	}

	public static Date GetNextDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, 1);

		return cal.getTime();
	}

	/**
	 * Whole hours, truncated toward zero by integer division.
	 */
	public static long GetHoursDiff(Date date1, Date date2) {
		return ((date1.getTime() - date2.getTime()) / 1000 / 60 / 60);
	}

	/**
	 * Divides in float and then widens to double, so the result carries only float precision.
	 */
	public static double GetExactHoursDiff(Date date1, Date date2) {
		return ((((float) (date1.getTime() - date2.getTime()) / 1000) / 60) / 60);
	}

	/**
	 * Whole minutes, truncated toward zero: 90.5 minutes gives 90.
	 */
	public static long GetMinutesDiff(Date date1, Date date2) {
		return ((date1.getTime() - date2.getTime()) / 1000 / 60);
	}

	public static double GetExactMinutesDiff(Date date1, Date date2) {
		// whole seconds first, then fractional minutes
		return ((float) ((date1.getTime() - date2.getTime()) / 1000) / 60);
	}

	public static double GetExactSecondsDiff(Date date1, Date date2) {
		return (((float) (date1.getTime() - date2.getTime())) / 1000);
	}

	/**
	 * monthSelected indexes the month-name array directly, and is reduced by one when
	 * oneBasedMonth is set. So 1 with true and 0 with false both read element 0. Out-of-range
	 * values throw ArrayIndexOutOfBoundsException.
	 */
	public static String GetMonthName(Context c, int monthSelected,
			boolean oneBasedMonth) {
		return c.getResources().getStringArray(ArrayIds.monthNames)[monthSelected
				- (oneBasedMonth ? 1 : 0)];
	}

	public static Date Now() {
		Calendar calendar = Calendar.getInstance();
		return calendar.getTime();
	}

	public static int NowDayOfMonth() {
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public static int NowMonth() {
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.MONTH);
	}

	/**
	 * Truncates the epoch milliseconds to a whole minute by integer division followed by
	 * multiplication: 125,500 ms becomes 120,000 ms. The order matters, because multiplying before
	 * dividing would leave the value unchanged.
	 */
	public static Date NowWithoutSeconds() {
		Calendar calendar = Calendar.getInstance();
		long dt = calendar.getTime().getTime();
		dt /= 1000;
		dt /= 60;
		dt *= 60;
		dt *= 1000;
		return new Date(dt);
	}

	public static int NowYear() {
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.YEAR);
	}

	public static Date ParseSimpleDate(String value) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.parse(value);
	}

	/**
	 * Parses in the default zone; a parse failure prints the stack trace and returns null.
	 */
	public static Date StringDateToDate(String logDate) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = simpleDateFormat.parse(logDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Puts the date, in the user's Android date format, followed by a newline and indentation only
	 * when d is not today per isToday. Values from today show only the time.
	 */
	public static String ToMultiLineString(Context c, Date d) {
		java.text.DateFormat dateFormat = android.text.format.DateFormat
				.getDateFormat(c);
		java.text.DateFormat timeFormat = android.text.format.DateFormat
				.getTimeFormat(c);
		StringBuilder sb = new StringBuilder();
		if (!isToday(d)) {
			sb.append(dateFormat.format(d)).append("\n\t   ");
		}

		sb.append(timeFormat.format(d));
		return sb.toString();
	}
	
	/**
	 * Same as ToMultiLineString, but separates date and time with two spaces.
	 */
	public static String ToSingleLineString(Context c, Date d) {
		java.text.DateFormat dateFormat = android.text.format.DateFormat
				.getDateFormat(c);
		java.text.DateFormat timeFormat = android.text.format.DateFormat
				.getTimeFormat(c);
		StringBuilder sb = new StringBuilder();
		if (!isToday(d)) {
			sb.append(dateFormat.format(d)).append("  ");
		}

		sb.append(timeFormat.format(d));
		return sb.toString();
	}
	
	/**
	 * Creates a new formatter on each call, using the default locale and zone; a malformed pattern
	 * throws IllegalArgumentException.
	 */
	public static String ToString(Date date, String pattern) {
		@SuppressLint("SimpleDateFormat")
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(
				pattern);
		return format.format(date);
	}

	public static String ToTimeString(Date date) {
		return ToString(date, "H:mm");
	}

	/**
	 * Only millisecond-equal instants collapse to a single time. Two times that format alike but
	 * differ in seconds still print as a start - end range.
	 */
	public static String ToTimeStringHour(Date date, Date date2) {
		if (date.getTime() == date2.getTime())
			return ToString(date, "H:mm");
		return ToString(date, "H:mm") + " - " + ToString(date2, "H:mm");
	}

	/**
	 * Local midnight tomorrow, built from NowDate.
	 */
	public static Date TomorrowDate() {
		return AddDays(NowDate(), 1);
	}

	/**
	 * Setting the calendar's zone changes how fields are read but not the instant. The returned
	 * Date is therefore the current moment, the same instant Now() returns.
	 */
	public static Date UtcNow() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("GMT"));
		return cal.getTime();
	}

	/**
	 * Local midnight passed through toUTC, so the result's fields, read in the default zone, show
	 * the UTC time of local midnight.
	 */
	public static Date UtcNowDate() {
		return toUTC(NowDate());
	}

	public static Date addDays(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}

	/**
	 * Month addition clamps to the last valid day: day 31 plus one month, in a 30-day month, gives
	 * day 30.
	 */
	public static Date addMonths(Date date, int months) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.MONTH, months);
		return cal.getTime();
	}

	/**
	 * Compares the deprecated Date getters, which read fields in the default zone. Null arguments
	 * throw NullPointerException.
	 */
	public static boolean areSameDay(Date Date1, Date Date2) {
		return Date1.getDate() == Date2.getDate()
				&& Date1.getMonth() == Date2.getMonth()
				&& Date1.getYear() == Date2.getYear();
	}

	/**
	 * nMonth is zero-based, as in Calendar. The calendar is lenient by default, so out-of-range
	 * values roll over: month 0 with day 32 yields the first day of month 1. The time is cleared
	 * to midnight in the default zone.
	 */
	public static Date getDate(int nYear, int nMonth, int nDay) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, nYear);
		cal.set(Calendar.MONTH, nMonth);
		cal.set(Calendar.DAY_OF_MONTH, nDay);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal.getTime();
	}

	/**
	 * Reads the user's date pattern from Android settings and builds a new SimpleDateFormat from
	 * it. The cast throws ClassCastException if Android returns a different DateFormat subclass.
	 */
	public static String getDateInDefaultFormat(Context context, Date date) {
		java.text.DateFormat dateFormat = android.text.format.DateFormat
				.getDateFormat(context);
		String pattern = ((SimpleDateFormat) dateFormat).toLocalizedPattern();
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat dateFormat2 = new SimpleDateFormat(pattern);

		return dateFormat2.format(date);
	}

	/**
	 * Passes the same pattern to Joda, which reads it with Joda's own pattern letters and the
	 * DateTime's zone.
	 */
	public static String getDateInDefaultFormat(Context context, DateTime date) {
		java.text.DateFormat dateFormat = android.text.format.DateFormat
				.getDateFormat(context);
		return date.toString(((SimpleDateFormat) dateFormat).toLocalizedPattern());
	}

	/**
	 * A same-day pair, including isSameDay's midnight rule, prints one full date with the year.
	 * Otherwise it prints two day-and-month parts without years. The Calendar copies only
	 * round-trip the inputs.
	 */
	public static String getDateLongString(Date fromDate, Date toDate) {
		Calendar fromDateCal = Calendar.getInstance();
		fromDateCal.setTime(fromDate);

		Calendar toDateCal = Calendar.getInstance();
		toDateCal.setTime(toDate);

		if (isSameDay(fromDate, toDate)) {
			return (new SimpleDateFormat("d MMMM yyyy")).format(fromDateCal
					.getTime());
		} else {
			return (new SimpleDateFormat("d MMMM")).format(fromDateCal
					.getTime())
					+ " - "
					+ (new SimpleDateFormat("d MMMM")).format(toDateCal
							.getTime());
		}

	}

	/**
	 * Clears the time fields in the default zone and returns a new Date, leaving the argument
	 * untouched; getDayPart(Date) does the same.
	 */
	public static Date getDateOnly(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal.getTime();
	}

	public static String getDateOnlyWithDayOfWeek(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("d MMMM (EEEE)");
		return sdf.format(date);
	}
	
	public static String getDateOnlyWithDayOfWeek(DateTime date) {
		return date.toString("d MMMM (EEEE)");
	}
	
	public static String getDateString(Date date) {
		return getDateString(date, "d MMMM yyyy");
	}
	
	public static String getDateString(Date date, String dateFormat) {
  	  return new SimpleDateFormat(dateFormat).format(date);
	}
	
	public static String getDateTimeStringLong(Date date) {
		return new SimpleDateFormat("d MMMM HH:mm").format(date);
	}
	
	public static String getDateTimeStringLong(DateTime date) {
		return date.toString("d MMMM HH:mm");
	}
	
	public static String getDateTimeStringLong(DateTime from, DateTime to) {
		return from.toString("d MMMM HH:mm") + " - " + to.toString("d MMMM HH:mm");
	}

	/**
	 * Like getDateLongString, but uses abbreviated month names in the range case.
	 */
	public static String getDateString(Date fromDate, Date toDate) {
		Calendar fromDateCal = Calendar.getInstance();
		fromDateCal.setTime(fromDate);

		Calendar toDateCal = Calendar.getInstance();
		toDateCal.setTime(toDate);

		if (isSameDay(fromDate, toDate)) {
			return (new SimpleDateFormat("d MMMM yyyy")).format(fromDateCal
					.getTime());
		} else {
			return (new SimpleDateFormat("d MMM")).format(fromDateCal.getTime())
					+ " - "
					+ (new SimpleDateFormat("d MMM")).format(toDateCal.getTime());
		}
	}

	public static String getDateWithoutYear(Context context, Date date) {
		SimpleDateFormat dateFormat = (SimpleDateFormat) android.text.format.DateFormat
				.getDateFormat(context);
		// strip the year field together with its surrounding separators
		dateFormat.applyPattern(dateFormat.toPattern().replaceAll(
				"[^\\p{Alpha}]*y+[^\\p{Alpha}]*", ""));
		// The replacement turns dd.MM.yyyy into dd.MM and yyyy-MM-dd into MM-dd. applyPattern
		// changes the formatter obtained from Android, which is then used for this single format
		// call.
		return dateFormat.format(date);
	}

	public static String getDayOfWeekName(Date date, boolean shortName) {
		return new SimpleDateFormat(shortName ? "E" : "EEEE").format(date);
	}

	public static String getDayOfWeekName(DateTime date, boolean shortName) {
		return date.toString(shortName ? "E" : "EEEE");
	}

	/**
	 * Changes each Date in the list in place to its local midnight and returns the same list
	 * object. Callers holding those Dates see the change.
	 */
	public static ArrayList<Date> getDayPart(ArrayList<Date> datesList) {
		for (Date date : datesList) {
			date.setTime(getDayPart(date).getTime());
		}
		return datesList;
	}

	public static Date getDayPart(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal.getTime();
	}

	/**
	 * Splits whole minutes into hours and remaining minutes, dropping seconds. For example,
	 * 7,500,000 ms is 125 minutes and prints 2h 5 followed by the localized minute abbreviation.
	 * Under an hour, the hour part is omitted.
	 */
	public static String getDuration(Context c, long duration) {
		StringBuilder sb = new StringBuilder();
		long min = duration / (1000 * 60);
		if (min >= 60) {
			long h = min / 60;
			sb.append(h).append("h ");
		}
		sb.append(min % 60).append(" ").append(c.getString(StringIds.minutesAbbreviation));

		return sb.toString();
	}

	/**
	 * setDate(1) changes the caller's Date before getDateOnly returns a new midnight Date.
	 */
	public static Date getFirstDayOfMonth(Date date) {
		date.setDate(1);
		return getDateOnly(date);
	}

	public static String getFullDateTimeStr(Date date) {
		if (date == null)
			return "";

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}
	
	/**
	 * Builds an ISO-8601-style UTC string. It formats in GMT, replaces the space with T, then
	 * appends the milliseconds padded to three digits and a Z, so 45 ms ends in .045Z.
	 */
	public static String GetUTCDateTimeStr2(Date value) {
		if (value == null)
			return "";

		long time = value.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(value).replace(' ', 'T') + "." + String.format(Locale.US, "%03d", time % 1000) + "Z";
	}
	
	/**
	 * Converts to the UTC zone and uses Joda's default ISO string; null yields an empty string.
	 */
	public static String GetUTCDateTimeStr2(DateTime value) { 
		if (value == null)
			return "";
		
		return value.withZone(DateTimeZone.UTC).toString();
	}

	public static String getFullTimeStr(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		return sdf.format(date);
	}

	/**
	 * A same-day pair prints the day and month once, with start and end times. Otherwise it prints
	 * only the two day-and-month parts, without times.
	 */
	public static String getLongDateTimeString(Date fromDate, Date toDate) {
		Calendar fromDateCal = Calendar.getInstance();
		fromDateCal.setTime(fromDate);

		Calendar toDateCal = Calendar.getInstance();
		toDateCal.setTime(toDate);

		if (isSameDay(fromDate, toDate)) {
			return (new SimpleDateFormat("d MMMM")).format(fromDateCal
					.getTime())
					+ " "
					+ (new SimpleDateFormat("HH:mm")).format(fromDateCal
							.getTime())
					+ " - "
					+ (new SimpleDateFormat("HH:mm")).format(toDateCal
							.getTime());
		} else {
			return (new SimpleDateFormat("d MMMM")).format(fromDateCal
					.getTime())
					+ " - "
					+ (new SimpleDateFormat("d MMMM")).format(toDateCal
							.getTime());
		}

	}

	/**
	 * Uses isSameDay(DateTime, DateTime), which has no midnight rule. A pair exactly one day apart
	 * from midnight to midnight prints as two days here, but as one day in the Date overload.
	 */
	public static String getLongDateTimeString(DateTime from, DateTime to) {
		if (isSameDay(from, to))
			return from.toString("d MMMM")
					+ " " + from.toString("HH:mm") + " - " + to.toString("HH:mm");
		else
			return from.toString("d MMMM") + " - " + to.toString("d MMMM");
	}

	public static int getMonth(Date dateNow) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateNow);
		return cal.get(Calendar.MONTH);
	}

	/**
	 * Moves to 23:59:59.000 on the same local day.
	 */
	public static Date getSecondBeforeNoonWithSameDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 0);

		return cal.getTime();
	}

	public static String getSimpleTimeString(Date date) {
		return simpleTimeFormat.format(date);
	}
	
	public static String getSimpleTimeString(DateTime date) {
		return date.toString("HH:mm");
	}

	/**
	 * Returns a new list of epoch milliseconds in input order, leaving the Dates unchanged.
	 */
	public static ArrayList<Long> getTime(ArrayList<Date> dates) {
		ArrayList<Long> longs = new ArrayList<Long>();
		for (Date date : dates) {
			longs.add(date.getTime());
		}
		return longs;
	}

	/**
	 * Time counterpart of getDateInDefaultFormat, with the same cast requirement.
	 */
	public static String getTimeInDefaultFormat(Context context, Date date) {
		java.text.DateFormat timeFormat = android.text.format.DateFormat
				.getTimeFormat(context);
		String pattern = ((SimpleDateFormat) timeFormat)
				.toLocalizedPattern();
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		return df.format(date);
	}

	public static String getTimeInDefaultFormat(Context context, DateTime date) {
		java.text.DateFormat timeFormat = android.text.format.DateFormat
				.getTimeFormat(context);
		return date.toString(((SimpleDateFormat) timeFormat).toLocalizedPattern());
	}

	/**
	 * Milliseconds since local midnight, computed from the fields: 01:02:03.004 gives 3,723,004.
	 * On a daylight-saving change day this field sum can differ from the real time elapsed since
	 * midnight.
	 */
	public static long getTimeOnly(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		return cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000
				+ cal.get(Calendar.MINUTE) * 60 * 1000
				+ cal.get(Calendar.SECOND) * 1000
				+ cal.get(Calendar.MILLISECOND);
	}

	/**
	 * Returns an empty string when endDate is null or earlier than startDate. A null startDate
	 * with a non-null endDate throws NullPointerException.
	 */
	public static String getTimeSpanStr(Date startDate, Date endDate) {
		String lengthStr = "";

		if ((endDate != null) && !startDate.after(endDate)) {
			long durationMSec = endDate.getTime() - startDate.getTime();

			// Splits the duration into days, hours, minutes and seconds. Zero days, hours and
			// minutes are omitted, but seconds always print. So 90,061,000 ms gives 1d 1h 1m 1s,
			// and 3,600,000 ms gives 1h 0s.
			long second = (durationMSec / 1000) % 60;
			long minute = (durationMSec / (1000 * 60)) % 60;
			long hour = (durationMSec / (1000 * 60 * 60)) % 24;
			long day = (durationMSec / (1000 * 60 * 60 * 24));

			if (day > 0) {
				lengthStr += day + "d ";
			}

			if (hour > 0) {
				lengthStr += hour + "h ";
			}

			if (minute > 0) {
				lengthStr += minute + "m ";
			}

			lengthStr += second + "s";
		}
		return lengthStr;
	}
	
	/**
	 * Same breakdown for a TimeSpan's TotalMilliseconds, truncated to long. Unlike the Date
	 * overload, there is no ordering check, only the null check.
	 */
	public static String getTimeSpanStr(TimeSpan timeSpan) {
		String lengthStr = "";
		
		if (timeSpan == null)
			return "";
		
		long durationMSec = (long)timeSpan.TotalMilliseconds;
		
		long second = (durationMSec / 1000) % 60;
		long minute = (durationMSec / (1000 * 60)) % 60;
		long hour = (durationMSec / (1000 * 60 * 60)) % 24;
		long day = (durationMSec / (1000 * 60 * 60 * 24));

		if (day > 0)
			lengthStr += day + "d ";
		
		if (hour > 0)
			lengthStr += hour + "h ";
		
		if (minute > 0)
			lengthStr += minute + "m ";
		
		lengthStr += second + "s";
		
		return lengthStr;
	}

	public static String getTimeSpanString(Date fDate, Date lDate,
			boolean roundToExactMinutesOrUp) {

		long minutesDiff;
		// With the flag set, minutes are truncated; otherwise the exact minute difference (whole
		// seconds) is rounded up. For 5,430,000 ms, or 90.5 minutes, true gives 01:30 and false
		// gives 01:31. Hours are not capped at 24, so 1,500 minutes gives 25:00.
		if (roundToExactMinutesOrUp) {
			minutesDiff = GetMinutesDiff(lDate, fDate);
		} else {
			minutesDiff = (long) Math
					.ceil(GetExactMinutesDiff(lDate, fDate));
		}

		long minutes = minutesDiff % 60;
		long hours = (minutesDiff - minutes) / 60;

		String lengthStr = String.format("%02d", hours) + ":"
				+ String.format("%02d", minutes);
		return lengthStr;
	}
	
	public static String getTimeString(Date beginDate, Date endDate) {
		return (new SimpleDateFormat("HH:mm")).format(beginDate) + " - "
				+ (new SimpleDateFormat("HH:mm")).format(endDate);

	}
	
	public static String getTimeString(Date date) {
		return (new SimpleDateFormat("HH:mm")).format(date);
	}

	/**
	 * Works on the whole-minute difference from now. Up to 2 minutes reads as just now, and up to
	 * 60 as a minute count with a plural suffix. Beyond that, dates from today show HH:mm and
	 * older ones show day and month, plus the time when showDate is set. A future date gives a
	 * negative difference and so falls into the just-now branch.
	 */
	public static String getTimeString(Context c, Date date, boolean showDate) {
		long now = Now().getTime();
		long diff = now - date.getTime();
		String result;

		long min = diff / (1000 * 60);
		if (min <= 2) {
			result = c.getString(StringIds.justNow);
		} else if (min <= 60) {
			result = Long.toString(min) + " "
					+ c.getString(StringIds.minute)
					+ DurationFormat.pluralSuffix(min);
		} else {
			if (AreSameDay(new Date(), date))
				result = new SimpleDateFormat("HH:mm").format(date);
			else {
				result = new SimpleDateFormat(showDate ? "d MMM HH:mm"
						: "d MMM").format(date);
			}
		}
		return result;
	}

	/**
	 * Same thresholds as getTimeString(Context, Date, boolean), but anything older than an hour
	 * shows only HH:mm, whatever its day.
	 */
	public static String getTimeString2(Context c, Date date) {
		long now = Now().getTime();
		long diff = now - date.getTime();
		String result;

		long min = diff / (1000 * 60);
		if (min <= 2) {
			result = c.getString(StringIds.justNow);
		} else if (min <= 60) {
			result = Long.toString(min) + " "
					+ c.getString(StringIds.minute)
					+ DurationFormat.pluralSuffix(min);
		} else {
			result = new SimpleDateFormat("HH:mm").format(date);
		}
		return result;
	}

	/**
	 * Uses REC_ACTUAL_MINUTES as the just-now threshold and adds the localized ago word to minute
	 * counts. The h:mm pattern prints 12-hour clock hours without an AM/PM marker.
	 */
	public static String getTimeStringExtended(Context c, Date date) {
		long now = Now().getTime();
		long diff = now - date.getTime();
		String result;

		long min = diff / (1000 * 60);
		if (min <= REC_ACTUAL_MINUTES) {
			result = c.getString(StringIds.justNow);
		} else if (min <= 60) {
			result = Long.toString(min)
					+ " "
					+ c.getString(StringIds.minute)
					+ DurationFormat.pluralSuffix(min)
					+ " "
					+ c.getString(StringIds.ago);
		} else {
			if (AreSameDay(new Date(), date))
				result = c.getString(StringIds.today)
						+ " " + new SimpleDateFormat("h:mm").format(date);
			else {
				result = new SimpleDateFormat("d MMMM").format(date);
			}
		}
		return result;
	}

	/**
	 * Saturday moves forward two days and Sunday one, both landing on Monday. Any other day
	 * returns the argument object itself, not a copy.
	 */
	public static Date getWorkingDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
			return AddDays(date, 2);
		else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			return AddDays(date, 1);

		return date;
	}

	public static int getYear(Date dateNow) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateNow);
		return cal.get(Calendar.YEAR);
	}
	
	/**
	 * The current moment in the default zone, with seconds and milliseconds set to zero.
	 */
	public static DateTime DateTimeNowWithoutSeconds() {
		return (new DateTime()).withSecondOfMinute(0).withMillisOfSecond(0);
	}
	
	/**
	 * Compares year, month and day in each DateTime's own zone, with no midnight exception.
	 */
	public static boolean isSameDay(DateTime date1, DateTime date2) {
		return date2.getYear() == date1.getYear()
				&&
				date2.getMonthOfYear() == date1.getMonthOfYear()
				&& date2.getDayOfMonth() == date1.getDayOfMonth();
	}
	
	/**
	 * Besides matching year and day-of-year in the default zone, a date2 exactly 86,400,000 ms
	 * after date1 and at hour 0 also counts as a match. This makes the range formatters treat
	 * midnight-to-midnight as a single day. The rule works in one direction only; swapping the
	 * arguments does not trigger it.
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTime(date1);

		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(date2);

		// midnight exactly one day later also counts as the same day
		return (calendar2.get(Calendar.DAY_OF_YEAR) == calendar1.get(Calendar.DAY_OF_YEAR)
				&& calendar2.get(Calendar.YEAR) == calendar1.get(Calendar.YEAR)) ||
				((calendar2.getTime().getTime() - calendar1.getTime().getTime() == 1000 * 60 * 60 * 24 && calendar2.get(Calendar.HOUR_OF_DAY) == 0));

	}

	/**
	 * Parses with the user's Android date pattern; on failure it prints the stack trace and
	 * returns null.
	 */
	public static Date parseDateInDefaultFormat(Context context, String value) {
		java.text.DateFormat dateFormat = android.text.format.DateFormat
				.getDateFormat(context);
		String pattern = ((SimpleDateFormat) dateFormat).toLocalizedPattern();
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat dateFormat2 = new SimpleDateFormat(pattern);

		try {
			return dateFormat2.parse(value);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Time counterpart of parseDateInDefaultFormat; text that cannot be parsed yields null.
	 */
	public static Date parseTimeInDefaultFormat(Context context, String value) {
		java.text.DateFormat timeFormat = android.text.format.DateFormat
				.getTimeFormat(context);
		String pattern = ((SimpleDateFormat) timeFormat)
				.toLocalizedPattern();
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		Date result = null;
		try {
			result = df.parse(value);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Changes the given Calendar in place and keeps its zone.
	 */
	public static void removeTime(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Converts a local date to a UTC date.
	 */
	public static Date toUTC(Date localDate) {
		// Formats the instant as UTC wall-clock text, then parses that text as default-zone time,
		// shifting the instant by the zone offset. In a UTC+2 zone, local 12:00 (10:00 UTC)
		// becomes a Date whose local fields read 10:00. Milliseconds carry through via the SSS
		// field.
		java.text.SimpleDateFormat utcFormat = new java.text.SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss.SSS");
		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String dateStringUTC = utcFormat.format(localDate);

		utcFormat.setTimeZone(TimeZone.getDefault());
		try {
			return utcFormat.parse(dateStringUTC);
		} catch (ParseException e) {
			throw new RuntimeException("to UTC conversion error: "
					+ e.toString());
		}
	}

	public static String getDateTimeString(Date date) {
		return new SimpleDateFormat("d MMM HH:mm").format(date);
	}

	public static String getDateTimeString(DateTime date) {
		return date.toString("d MMM HH:mm");
	}

	/**
	 * A same-day pair, by isSameDay with its midnight rule, prints d MMM once with both times.
	 * Otherwise it prints two abbreviated dates without times.
	 */
	public static String getDateTimeString(Date fromDate, Date toDate) {
		Calendar fromDateCal = Calendar.getInstance();
		fromDateCal.setTime(fromDate);

		Calendar toDateCal = Calendar.getInstance();
		toDateCal.setTime(toDate);

		if (isSameDay(fromDate, toDate)) {
			return (new SimpleDateFormat("d MMM")).format(fromDateCal
					.getTime())
					+ " "
					+ (new SimpleDateFormat("HH:mm")).format(fromDateCal
							.getTime())
					+ " - "
					+ (new SimpleDateFormat("HH:mm")).format(toDateCal
							.getTime());
		} else {
			return (new SimpleDateFormat("d MMM")).format(fromDateCal
					.getTime())
					+ " - "
					+ (new SimpleDateFormat("d MMM")).format(toDateCal
							.getTime());
		}
	}
	
	public static String getDateTimeString(DateTime from, DateTime to) {
		if (isSameDay(from, to))
			return from.toString("d MMM")
					+ " " + from.toString("HH:mm") + " - " + to.toString("HH:mm");
		else
			return from.toString("d MMM") + " - " + to.toString("d MMM");
	}
	
	/**
	 * DateFormat.parse(String) needs only a match at the start of the text, and the formatter is
	 * lenient by default. So any text beginning with a yyyy-MM-dd-shaped prefix returns true,
	 * including out-of-range values that roll over.
	 */
	public static boolean IsDateString(String value) {
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		try {
			d = format.parse(value);
		} catch (ParseException e) {
		}
		
		return !(d == null);
	}

  /**
   * True when date falls before the lower bound or after the upper one. Calendar months are
   * zero-based, so month 1 is February. Both bounds keep the current time of day, because set
   * replaces only year, month and day.
   */
  public static Boolean IsNull(Date date) {
    Calendar cal = Calendar.getInstance();
    Calendar calLower = Calendar.getInstance();
    Calendar calUpper = Calendar.getInstance();
    cal.setTime(date);
    calLower.set(2010, 1, 1);
    calUpper.set(3000, 1,1);

    return cal.before(calLower) || cal.after(calUpper);
  }

  public static Date NowDate() {
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTime();
  }

  /**
   * Rebuilds today at 00:00 in the default zone from the current year, month and day.
   */
  public static DateTime NowJodaDate () {
    DateTime date = DateTime.now();
    return new DateTime(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth(), 0, 0);
  }

  /**
   * The UTC calendar only supplies the current instant; getDateZoneStr formats with the default
   * zone, so the offset shown is the device's. h takes the sign and hours, and min takes the next
   * two digits. So +0530 gives (UTC+05:30), and +0300 gives (UTC+03).
   */
  public static String GetTimeZoneString() {
    TimeZone tz = TimeZone.getTimeZone("UTC");
    Calendar c = Calendar.getInstance(tz, Locale.getDefault());
    String ctz = getDateZoneStr(c.getTime());  // "-1100"

    String h = "";
    if (ctz.length() > 2)
      h = ctz.substring(0, 3);
    String min = "00";
    if (ctz.length() > 4)
      min = ctz.substring(3, 5);

    String timeZoneNameIdFormat2 = "(" + "UTC" + h + (!min.equals("00") ? ":" + ctz.substring(3, 5) : "") + ")"; // +03:00
    return timeZoneNameIdFormat2;
  }

  public static String getDateZoneStr(Date date) {
    SimpleDateFormat sdf = new SimpleDateFormat("Z");
    return sdf.format(date);
  }

  /**
   * The raw and daylight-saving offsets summed in minutes and negated: UTC+2 gives -120, and UTC-5
   * gives 300.
   */
  public static int GetTimeZoneOffset() {
    Calendar c = Calendar.getInstance();
    return -(c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 60000;
  }

  /**
   * Both bounds are inclusive, compared by epoch milliseconds.
   */
  public static boolean isBetweenInclusive(Date date, Date startDate, Date endDate) {
    return date.getTime() >= startDate.getTime() &&  date.getTime() <= endDate.getTime();
  }

  /**
   * Midnight on day 1 of the current month; NowMonth is zero-based, which matches getDate.
   */
  public static Date getFirstDayOfCurrentMonth() {
    return getDate(NowYear(), NowMonth(), 1);
  }

  /**
   * The given zone decides where day boundaries and daylight-saving shifts fall for the addition.
   */
  public static Date AddDays(Date date, int days, TimeZone tz) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeZone(tz);
    cal.setTime(date);
    cal.add(Calendar.DATE, days);
    return cal.getTime();
  }

  /**
   * Calls isSameDay(date, Now()), so the midnight rule applies with date as the earlier argument.
   */
  public static boolean isToday(Date date) {
    return isSameDay(date, Now());
  }

  /**
   * GMT time in DATEFORMAT with the space replaced by a plus sign; null gives an empty string.
   */
  public static String GetUTCDateTimeStr(Date value) {
    if (value == null)
      return "";

    SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
    return sdf.format(value).replace(' ', '+');
  }

  public static long getTimeDiffInMsec(Date date1, Date date2) {
    return date1.getTime() - date2.getTime();
  }

  /**
   * True when the local time of day is exactly 00:00:00, ignoring milliseconds.
   */
  public static boolean isNoon(Date date) {
    return getFullTimeStr(date).contentEquals("00:00:00");
  }

  public static String ToDateString(Date date) {
    return ToString(date, "yyyy-MM-dd");
  }

  public static boolean isFirstDayOfMonth(Date date2) {
    return date2.getDate() == 1;
  }

  /**
   * Null gives false; milliseconds are ignored.
   */
  public static boolean isMidnight(Date startDate) {
    if (startDate == null)
      return false;

    return startDate.getHours() == 0 && startDate.getMinutes() == 0 && startDate.getSeconds() == 0;
  }

  /**
   * Formats the epoch milliseconds in the default zone.
   */
  public static String getBuildDate(long buildTimeMillis) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    return sdf.format(new Date(buildTimeMillis));
  }

  /**
   * Gson adapter for dates written as /Date(milliseconds)/ text; serialize produces exactly the
   * form that deserialize reads.
   */
  public static class DateDeserializer implements JsonDeserializer<Date>, JsonSerializer<Date>
  {
    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
      try
      {
        String jsonString = json.getAsString();
        // Takes the text between the first ( and the last ): /Date(1234)/ yields 1234. A missing
        // closing parenthesis, an offset such as +0100 inside the parentheses, or non-numeric text
        // all throw, and the exception is rethrown as JsonParseException.
        jsonString = jsonString.substring(jsonString.indexOf('(')+1, jsonString.lastIndexOf(')'));
        Long timeInMillis = Long.parseLong(jsonString);
        Date date = new Date(timeInMillis);
        return date;
      }
      catch(Exception e)
      {
        throw new JsonParseException(e.getMessage(), e);
      }
    }

    @Override
    public JsonElement serialize(Date date, Type typeOfSrc, JsonSerializationContext context) {
      // Wraps the epoch milliseconds as /Date(...)/, the form deserialize expects.
      JsonElement jsonElem = new JsonPrimitive("/Date(" + date.getTime() + ")/");
      return jsonElem;
    }
  }
}
