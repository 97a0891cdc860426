/*
 * Formats values exactly like RangeValueFormatter: whole numbers, optional unit, over the full
 * float range.
 */
package app.beacon.scan;

public class PlainValueFormatter extends RangeValueFormatter {

    public PlainValueFormatter(String unit) {
        super(unit);
    }

    @Override
    public String getFormattedValue(float value) {
        return super.getFormattedValue(value);
    }
}
