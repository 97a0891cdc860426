/*
 * Builds ReadableInstant behaviour on the two values a subclass supplies, getMillis() and
 * getChronology(). compareTo and the isBefore, isAfter and isEqual family look at millis only,
 * while equals and hashCode also take the chronology, so two instants can compare as 0 yet be
 * unequal. The conversion helpers wrap the same millis into a DateTime, MutableDateTime, Instant
 * or java.util.Date.
 */
package datetime.base;

import java.util.Date;

import org.joda.convert.ToString;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Instant;
import org.joda.time.MutableDateTime;
import org.joda.time.ReadableInstant;

/**
 * 瞬間の抽象クラス
 */
public abstract class AbstractInstant implements ReadableInstant {
    protected AbstractInstant() {
        super();
    }

    @Override
    public int compareTo(ReadableInstant instant) {
        int result;

        // The same object compares as 0 without reading millis; otherwise a null argument throws
        // NullPointerException at instant.getMillis().
        if (this == instant) {
            result = 0;
        } else {
            long thisMillis = this.getMillis();
            long otherMillis = instant.getMillis();

            if (thisMillis == otherMillis) {
                result = 0;
            } else if (thisMillis < otherMillis) {
                result = -1;
            } else {
                result = 1;
            }
        }

        return result;
    }

    public boolean isAfter(ReadableInstant instant) {
        // getInstantMillis treats a null instant as the current time, so isAfter(null) tests
        // against now.
        return isAfterMillis(org.joda.time.DateTimeUtils.getInstantMillis(instant));
    }

    @Override
    public boolean isBefore(ReadableInstant instant) {
        return isBeforeMillis(org.joda.time.DateTimeUtils.getInstantMillis(instant));
    }

    @Override
    public boolean equals(Object instant) {
        boolean result;
        if (this == instant) {
            result = true;
        } else if (!(instant instanceof ReadableInstant)) {
            result = false;
        } else {
            ReadableInstant other = (ReadableInstant) instant;
            if (this.getMillis() != other.getMillis()) {
                result = false;
            } else if (org.joda.time.field.FieldUtils.equals(getChronology(), other.getChronology()) == false) {
                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        return ((int) (this.getMillis() ^ (this.getMillis() >>> 32))) + this.getChronology().hashCode();
    }

    public boolean isEqual(ReadableInstant instant) {
        return isEqualMillis(org.joda.time.DateTimeUtils.getInstantMillis(instant));
    }

    public DateTimeZone getDateTimeZone() {
        return getChronology().getZone();
    }

    public DateTime toDateTimeWithOwnZone() {
        // The DateTime(long, DateTimeZone) constructor uses the ISO chronology in that zone, so a
        // non-ISO chronology is not carried over; toMutableDateTimeWithOwnZone works the same way.
        return new DateTime(getMillis(), getDateTimeZone());
    }

    public boolean isAfterMillis(long millis) {
        return this.getMillis() > millis;
    }

    public boolean isAfterNowMillis() {
        return this.isAfterMillis(org.joda.time.DateTimeUtils.currentTimeMillis());
    }

    public boolean isBeforeMillis(long millis) {
        return this.getMillis() < millis;
    }

    public boolean isBeforeNowMillis() {
        return this.isBeforeMillis(org.joda.time.DateTimeUtils.currentTimeMillis());
    }

    public boolean isEqualMillis(long millis) {
        return this.getMillis() == millis;
    }

    public DateTime toDateTimeInZone(DateTimeZone zone) {
        // A null chronology becomes ISO before the zone is swapped; the millis stay the same, so
        // only the field values change.
        org.joda.time.Chronology chrono = org.joda.time.DateTimeUtils.getChronology(getChronology()).withZone(zone);
        return new DateTime(this.getMillis(), chrono);
    }

    public Date toDate() {
        return new Date(getMillis());
    }

    public MutableDateTime toMutableDateTimeWithOwnZone() {
        return new MutableDateTime(getMillis(), getDateTimeZone());
    }

    @Override
    public Instant toInstant() {
        return new Instant(getMillis());
    }

    @Override
    @ToString
    public String toString() {
        // Prints the date, the time with milliseconds and the zone offset, reading the fields
        // through the instant's chronology.
        return org.joda.time.format.ISODateTimeFormat.dateTime().print(this);
    }
}
