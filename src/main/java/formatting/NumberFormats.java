package formatting;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number formats of the app, with Polish separators (decimal comma, space between thousands).
 * Money is shown in złoty: "12,50 zł", rates as "0,50 zł/min".
 */
public final class NumberFormats {

    private static final DecimalFormatSymbols SYMBOLS = DecimalFormatSymbols.getInstance(new Locale("pl", "PL"));
    private static final String CURRENCY = "zł";

    private NumberFormats() {
    }

    private static DecimalFormat pattern(String pattern) {
        return new DecimalFormat(pattern, SYMBOLS);
    }

    /** Up to two decimals: distances, fuel, costs with their unit appended by the caller. */
    public static final DecimalFormat numberFormat = pattern("#,##0.##");
    /** Whole numbers (odometer). */
    public static final DecimalFormat NUMBER_FORMAT = pattern("#,##0");
    /** Whole numbers (counts). */
    public static final DecimalFormat DEFAULT_FORMAT = pattern("#,##0");
    /** Whole numbers. */
    public static final DecimalFormat INTEGER_FORMAT = pattern("#,##0");
    /** Up to two decimals. */
    public static final DecimalFormat decimalFormat = pattern("#,##0.##");
    /** Two decimals (prices). */
    public static final DecimalFormat decimal = pattern("#,##0.00");
    /** Two decimals (prices). */
    public static final DecimalFormat priceFormat = pattern("#,##0.00");
    /** Two decimals (amounts). */
    public static final DecimalFormat amountFormat = pattern("#,##0.00");
    /** Up to two decimals, the "%" appended by the caller. */
    public static final DecimalFormat percentFormat = pattern("#,##0.##");
    /** One decimal (average notes). */
    public static final DecimalFormat ratingFormat = pattern("0.0");
    /** One decimal (driving style note). */
    public static final DecimalFormat noteFormat = pattern("0.0");
    /** Whole metres. */
    public static final DecimalFormat distanceFormat = pattern("#,##0");
    /** Whole metres. */
    public static final DecimalFormat metersFormat = pattern("#,##0");
    /** Kilometres with one decimal. */
    public static final DecimalFormat kilometersFormat = pattern("#,##0.#");
    /** Fuel use with one decimal. */
    public static final DecimalFormat fuelFormat = pattern("#,##0.0");
    /** Screen diagonal in inches with one decimal. */
    public static final DecimalFormat diagonalFormat = pattern("0.0");

    private static String money(double value) {
        return priceFormat.format(value) + " " + CURRENCY;
    }

    private static String rate(double value, String unit) {
        return money(value) + (unit == null || unit.isEmpty() ? "" : "/" + unit);
    }

    private static String unit(Context context, int unitId) {
        return unitId != 0 ? context.getString(unitId) : null;
    }

    /** An amount of money, e.g. "19,99 zł". */
    public static String format(double value) {
        return money(value);
    }

    public static String formatAmount(double value) {
        return money(value);
    }

    public static String formatCost(double value) {
        return money(value);
    }

    public static String formatPrice(double value) {
        return money(value);
    }

    /** A fraction as percent: 0.15 gives "15%". */
    public static String formatPercent(double fraction) {
        return percentFormat.format(fraction * 100) + "%";
    }

    /** A price per unit, e.g. "1,20 zł/km"; unit id 0 gives the price alone. */
    public static String formatRate(Context context, double value, int unitId) {
        return rate(value, unit(context, unitId));
    }

    public static String formatCostPerUnit(Context context, double value, int unitId) {
        return rate(value, unit(context, unitId));
    }

    public static String formatHourlyRate(Context context, double value, int unitId) {
        return rate(value, unit(context, unitId));
    }

    public static String formatCurrency(Context context, double value, int unitId) {
        return rate(value, unit(context, unitId));
    }

    public static String formatRateLabel(Context context, double value, String unit) {
        return rate(value, unit);
    }

    public static String formatCostWithUnit(double value, String unit) {
        return rate(value, unit);
    }

    public static String formatAmountWithUnit(double value, String unit) {
        return rate(value, unit);
    }

    /** A number followed by its unit, e.g. "0,5 km". */
    public static String formatWithUnit(double value, String unit) {
        return numberFormat.format(value) + " " + unit;
    }

    public static String formatWithUnit(Context context, double value, int unitId) {
        return formatWithUnit(value, context.getString(unitId));
    }

    /** Below 1000 m whole metres ("850 m"), otherwise km with the given decimals ("1,2 km"). */
    public static String formatDistance(Context context, double meters, int decimals) {
        if (meters < 1000) {
            return metersFormat.format(meters) + " m";
        }
        DecimalFormat km = pattern("#,##0");
        km.setMaximumFractionDigits(decimals);
        return km.format(meters / 1000.0) + " km";
    }

    /** Minutes with the given decimals, e.g. "5 min". */
    public static String formatTime(Context context, double minutes, int decimals) {
        DecimalFormat min = pattern("#,##0");
        min.setMaximumFractionDigits(decimals);
        return min.format(minutes) + " min";
    }
}
