/*
 * Implements comparison, equality, hashing and ISO-8601 text for ReadableDuration from getMillis()
 * alone, so durations of equal length compare as 0 and are equal whatever their class.
 */
package datetime.base;

import org.joda.convert.ToString;

/**
 * 継続時間の抽象クラス
 */
public abstract class AbstractDuration implements org.joda.time.ReadableDuration {
    protected AbstractDuration() {
        super();
    }

    @Override
    public int compareTo(org.joda.time.ReadableDuration duration) {
        int result;
        long otherMillis = duration.getMillis();
        long thisMillis = this.getMillis();

        if (thisMillis < otherMillis) {
            result = -1;
        } else if (thisMillis > otherMillis) {
            result = 1;
        } else {
            result = 0;
        }

        return result;
    }

    @Override
    public boolean equals(Object duration) {
        boolean result;

        if (this == duration) {
            result = true;
        } else if (!(duration instanceof org.joda.time.ReadableDuration)) {
            result = false;
        } else {
            org.joda.time.ReadableDuration other = (org.joda.time.ReadableDuration) duration;

            if (this.getMillis() != other.getMillis()) {
                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        long len = getMillis();

        // Folds the 64-bit length into 32 bits by XOR-ing its halves, so equal lengths hash alike.
        return (int) (len ^ (len >>> 32));
    }

    @Override
    @ToString
    public String toString() {
        long millis = getMillis();

        StringBuffer buf = new StringBuffer();

        buf.append("PT");

        // A minus sign sits at index 2, so padding inserts after it at index 3 and needs one more
        // character.
        boolean negative = (millis < 0L);
        org.joda.time.format.FormatUtils.appendUnpaddedInteger(buf, millis);

        // pad with zeros so that at least three digits follow the "PT" prefix and sign
        while (buf.length() < (negative ? 7 : 6))
        {
            buf.insert((negative ? 3 : 2), "0");
        }

        // Whole seconds drop the three millisecond digits, so 2000 ms goes from PT2000 to PT2S and
        // 0 goes from PT0000 to PT0S. Otherwise a point goes before the last three digits, so 1500
        // gives PT1.500S, and -5, padded to PT-0005, gives PT-0.005S.
        if ((millis / 1000L) * 1000L == millis) {
            buf.setLength(buf.length() - 3);

        } else {
            buf.insert(buf.length() - 3, ".");
        }

        buf.append('S');

        return buf.toString();
    }
}
