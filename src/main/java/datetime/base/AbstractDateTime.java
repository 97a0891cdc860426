/*
 * Implements calendar-field getters of ReadableDateTime for subclasses that supply getMillis() and
 * getChronology(). Each getter asks the chronology for its field and reads it at the instant's
 * millis, so results follow that chronology's calendar and zone. toString(pattern) formats with a
 * Joda pattern.
 */
package datetime.base;

import org.joda.convert.ToString;

/**
 * DateTimeの抽象クラス
 */
public abstract class AbstractDateTime extends AbstractInstant implements org.joda.time.ReadableDateTime {
    protected AbstractDateTime() {
        super();
    }

    public int getEra() {
        return getChronology().era().get(getMillis());
    }

    public int getCenturyOfEra() {
        return getChronology().centuryOfEra().get(getMillis());
    }

    public int getYearOfCentury() {
        return getChronology().yearOfCentury().get(getMillis());
    }

    public String toString(String pattern) {
        String str;

        // A null pattern falls back to the ISO-8601 text from toString() instead of calling
        // forPattern.
        if (pattern == null) {
            str = this.toString();
        } else {
            str = org.joda.time.format.DateTimeFormat.forPattern(pattern).print(this);
        }

        return str;
    }

    @Override
    @ToString
    public String toString() {
        return super.toString();
    }

    public int getYear() {
        return getChronology().year().get(getMillis());
    }

    public int getMonthOfYear() {
        return getChronology().monthOfYear().get(getMillis());
    }

    public int getDayOfMonth() {
        return getChronology().dayOfMonth().get(getMillis());
    }

    public int getHourOfDay() {
        return getChronology().hourOfDay().get(getMillis());
    }

    public int getMinuteOfHour() {
        return getChronology().minuteOfHour().get(getMillis());
    }
}
