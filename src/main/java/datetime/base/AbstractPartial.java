/*
 * Gives ReadablePartial comparison, equality and hashing on top of a subclass's size(),
 * getValue(i), getChronology() and getField(index, chrono); field types are derived from getField.
 * compareTo needs both partials to hold the same field types in the same order. It then compares
 * values from index 0, so earlier fields decide before later ones. equals also requires equal
 * chronologies.
 */
package datetime.base;

import org.joda.time.DateTimeFieldType;
import org.joda.time.ReadablePartial;

/**
 * 部分的な時刻の抽象クラス
 */
public abstract class AbstractPartial implements ReadablePartial, Comparable<ReadablePartial> {
    protected AbstractPartial() {
        super();
    }

    public int compareTo(ReadablePartial partial) {
        int result;
        if (this == partial) {
            result = 0;
        } else if (this.size() != partial.size()) {
            // Partials with different field counts or types cannot be compared, and they throw
            // ClassCastException rather than being ordered.
            throw new ClassCastException("ReadablePartial objects must have matching field types");
        } else {
            int count = this.size();
            for (int i = 0; i < count; i++) {
                if (this.getFieldType(i) != partial.getFieldType(i)) {
                    throw new ClassCastException("ReadablePartial objects must have matching field types");
                }
            }

            count = this.size();
            for (int i = 0; i < count; i++) {
                // For example, values [10, 5] against [10, 7] tie at index 0 and return -1 at
                // index 1.
                if (this.getValue(i) > partial.getValue(i)) {
                    return 1;
                } else if (this.getValue(i) < partial.getValue(i)) {
                    return -1;
                }
            }

            result = 0;
        }

        return result;
    }

    @Override
    public boolean equals(Object partial) {
        if (this == partial) {
            return true;
        }
        if (partial instanceof ReadablePartial == false) {
            return false;
        }
        ReadablePartial other = (ReadablePartial) partial;
        if (this.size() != other.size()) {
            return false;
        }
        int count = this.size();
        for (int i = 0; i < count; i++) {
            if (this.getValue(i) != other.getValue(i) || this.getFieldType(i) != other.getFieldType(i)) {
                return false;
            }
        }
        return org.joda.time.field.FieldUtils.equals(getChronology(), other.getChronology());
    }

    @Override
    public int hashCode() {
        // Mixes each value and field type into a seed of 157 with multiplier 23, then adds the
        // chronology hash; int overflow just wraps.
        int total = 157;
        int count = this.size();
        for (int i = 0; i < count; i++) {
            total *= 23;
            total += this.getValue(i);
            total *= 23;
            total += this.getFieldType(i).hashCode();
        }
        total += this.getChronology().hashCode();
        return total;
    }

    @Override
    public DateTimeFieldType getFieldType(int index) {
        // Each call asks getField for the field in this partial's own chronology.
        return getField(index, getChronology()).getType();
    }

    // Abstract methods
    protected abstract org.joda.time.DateTimeField getField(int index, org.joda.time.Chronology chrono);
}
