// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no Maven registry here serves.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/** Formats axis values with the given number of decimal digits. */
public class DefaultAxisValueFormatter extends ValueFormatter {
    protected final DecimalFormat format;
    protected final int digits;

    public DefaultAxisValueFormatter(int digits) {
        this.digits = digits;
        StringBuilder pattern = new StringBuilder("###,###,###,##0");
        for (int i = 0; i < digits; i++)
            pattern.append(i == 0 ? ".0" : "0");
        format = new DecimalFormat(pattern.toString());
    }

    @Override
    public String getFormattedValue(float value) {
        return format.format(value);
    }
}
