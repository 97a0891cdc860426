/*
 * Derives size, field lookup, equality, hashing and ISO-8601 text for ReadablePeriod from a
 * subclass's getPeriodType() and getValue(index). equals compares field types and values position
 * by position, not the PeriodType objects themselves.
 */
package datetime.base;

import org.joda.convert.ToString;
import org.joda.time.DurationFieldType;
import org.joda.time.ReadablePeriod;

/**
 * 期間の抽象クラス
 */
public abstract class AbstractPeriod implements ReadablePeriod {

    protected AbstractPeriod() {
        super();
    }

    @Override
    public int get(DurationFieldType type) {
        // A field that the period type lacks reads as 0 rather than failing; for example, asking a
        // years-and-months period for days gives 0.
        int index = indexOf(type);
        return (index == -1 ? 0 : getValue(index));
    }

    @Override
    public boolean equals(Object period) {
        boolean result;

        if (this == period) {
            result = true;
        } else if (!(period instanceof ReadablePeriod)) {
            result = false;
        } else {
            ReadablePeriod other = (ReadablePeriod) period;

            // Field counts must match, so a one-day period with year, month and day fields (size
            // 3) differs from one with only days (size 1).
            if (this.size() != other.size()) {
                result = false;
            } else {
                int count = this.size();
                for (int i = 0; i < count; i++) {
                    if (this.getValue(i) != other.getValue(i) || this.getFieldType(i) != other.getFieldType(i)) {
                        return false;
                    }
                }

                result = true;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Seed 17 and multiplier 27 mix in each value and field type in order; int overflow just
        // wraps.
        int total = 17;
        int size = this.size();
        for (int i = 0; i < size; i++) {
            total *= 27;
            total += this.getValue(i);
            total *= 27;
            total += this.getFieldType(i).hashCode();
        }
        return total;
    }

    @Override
    public DurationFieldType getFieldType(int index) {
        return getPeriodType().getFieldType(index);
    }

    public int indexOf(DurationFieldType type) {
        return getPeriodType().indexOf(type);
    }

    @Override
    public int size() {
        return getPeriodType().size();
    }

    @Override
    @ToString
    public String toString() {
        return org.joda.time.format.ISOPeriodFormat.standard().print(this);
    }
}
