/*
 * Formats values like RangeValueFormatter but shows zero as an empty string, unit included.
 */
package app.beacon.scan;

public class ZeroBlankValueFormatter extends RangeValueFormatter {

    public ZeroBlankValueFormatter(String unit) {
        super(unit);
    }

    @Override
    public String getFormattedValue(float value) {
        // Negative zero also equals 0F, so it is blanked too.
        return value == 0F ? "" : super.getFormattedValue(value);
    }
}
