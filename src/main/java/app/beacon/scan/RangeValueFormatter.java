/*
 * Formats chart values as text with a DecimalFormat pattern, an optional unit suffix and a "----"
 * placeholder for values outside min to max. Subclasses change behaviour by overriding
 * getFormattedValue.
 */
package app.beacon.scan;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

public class RangeValueFormatter extends ValueFormatter {
    /**
     * No unit and at most one decimal; 1234.56 gives "1,234.6" in an English locale.
     */
    public static final RangeValueFormatter DEFAULT_FORMATTER = new RangeValueFormatter(null, "###,###,###,###.#");
    protected DecimalFormat format;
    protected String unit;
    /**
     * These defaults put every finite value in range.
     */
    protected float min = -Float.MAX_VALUE;
    protected float max = Float.MAX_VALUE;
    /**
     * When true, out-of-range values still get the unit, as in "---- %".
     */
    protected boolean unitAlways = true;

    public RangeValueFormatter(String unit) {

        this.unit = unit;

        this.format = new DecimalFormat("###,###,###,##0");
    }

    public RangeValueFormatter(String unit, String pattern) {

        this.unit = unit;

        this.format = new DecimalFormat(pattern);

    }

    public RangeValueFormatter(String unit, float min, float max, boolean unitAlways) {

        this.unit = unit;

        this.format = new DecimalFormat("###,###,###,##0");
        this.min = min;
        this.max = max;
        this.unitAlways = unitAlways;
    }

    protected String outOfRangeText = "----";

    @Override
    public String getFormattedValue(float value) {
        // NaN fails both comparisons, so it is shown as out of range. With min 0, max 100 and unit
        // "%", 150 gives "---- %" when unitAlways is true and "----" when false; 42.6 gives "43
        // %".
        boolean inRange = (value >= min && value <= max);
        return (inRange ? this.format.format(value) : outOfRangeText) + (unit != null && (inRange || unitAlways) ? " " + unit : "");
    }

}
