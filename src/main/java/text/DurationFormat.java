package text;

/**
 * Polish plural endings for a count of minutes or hours written from its stem ("minut"):
 * 1 takes "a" (minuta), 2-4 take "y" (minuty) except 12-14, all others none (minut).
 */
public final class DurationFormat {

    private DurationFormat() {
    }

    public static String pluralSuffix(long count) {
        if (count == 1) {
            return "a";
        }
        long lastDigit = count % 10;
        long lastTwo = count % 100;
        if (lastDigit >= 2 && lastDigit <= 4 && (lastTwo < 12 || lastTwo > 14)) {
            return "y";
        }
        return "";
    }

    public static String getPluralSuffix(long count) {
        return pluralSuffix(count);
    }
}
