// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no Maven registry here serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * A chart on x/y axes: the left axis labels values, the x axis labels positions, and the data are
 * drawn as bars (BarData, stacked where an entry has several values) or as lines (others).
 */
public abstract class BarLineChartBase<T extends BarLineScatterCandleBubbleData<? extends IDataSet<? extends Entry>>> extends View {
    protected T data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    /**
     * The right axis is kept only so that its getter works; it is never drawn, whereas the library
     * draws it by default.
     */
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    private Description description = new Description();
    private int maxVisibleValueCount = 100;
    /**
     * The stub only stores this flag and handles no touch at all; the library's chart supports
     * dragging, zooming and tapping to highlight a value.
     */
    private boolean pinchZoom;
    /**
     * The grid background is on by default here; in the library it is off until
     * setDrawGridBackground(true) is called.
     */
    private boolean drawGridBackground = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    /** Value labels are drawn only while the data hold at most this many entries. */
    public void setMaxVisibleValueCount(int count) {
        this.maxVisibleValueCount = count;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    protected float dp(float v) {
        return v * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textPaint.setColor(0xFF000000);
        if (data == null || data.getEntryCount() == 0) {
            textPaint.setTextSize(dp(12));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        boolean bars = data instanceof BarData;
        float barWidth = bars ? ((BarData) data).getBarWidth() : 0f;

        // value range
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (bars) {
            xMin -= barWidth / 2f;
            xMax += barWidth / 2f;
            yMin = Math.min(yMin, 0f);
        }
        float range = Math.max(yMax - yMin, 1e-6f);
        yMax += range * axisLeft.getSpaceTop() / 100f;
        yMin = axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : yMin - range * axisLeft.getSpaceBottom() / 100f;
        if (bars && !axisLeft.isAxisMinCustom() && yMin < 0 && yMin + range * axisLeft.getSpaceBottom() / 100f >= 0)
            yMin = 0f;
        if (xMax <= xMin)
            xMax = xMin + 1f;
        if (yMax <= yMin)
            yMax = yMin + 1f;

        // content area
        textPaint.setTextSize(dp(axisLeft.getTextSize()));
        textPaint.setTypeface(axisLeft.getTypeface());
        ValueFormatter yFormatter = axisLeft.getValueFormatter();
        int labels = axisLeft.getLabelCount();
        float labelWidth = 0f;
        if (axisLeft.isEnabled())
            for (int i = 0; i < labels; i++)
                labelWidth = Math.max(labelWidth, textPaint.measureText(yFormatter.getFormattedValue(yMin + (yMax - yMin) * i / (labels - 1))));
        float left = getPaddingLeft() + dp(4) + labelWidth;
        float right = getWidth() - getPaddingRight() - dp(8);
        float top = getPaddingTop() + dp(8);
        float bottom = getHeight() - getPaddingBottom() - dp(4);
        if (legend.isEnabled())
            bottom -= dp(legend.getTextSize()) + dp(6);
        if (xAxis.isEnabled())
            bottom -= dp(xAxis.getTextSize()) + dp(4);
        if (right <= left || bottom <= top)
            return;
        rect.set(left, top, right, bottom);

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(rect, paint);
        }

        // left axis labels and grid
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.5f));
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < labels && axisLeft.isEnabled(); i++) {
            float v = yMin + (yMax - yMin) * i / (labels - 1);
            float y = toY(v, yMin, yMax);
            canvas.drawText(yFormatter.getFormattedValue(v), left - dp(2), y + textPaint.getTextSize() / 3f, textPaint);
            if (axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(0xFFD0D0D0);
                canvas.drawLine(left, y, right, y, paint);
            }
        }
        if (axisLeft.isDrawZeroLineEnabled() && yMin < 0 && yMax > 0) {
            paint.setColor(0xFF808080);
            canvas.drawLine(left, toY(0, yMin, yMax), right, toY(0, yMin, yMax), paint);
        }

        // data
        ValueFormatter valueFormatter = data.getValueFormatter() != null ? data.getValueFormatter() : yFormatter;
        boolean drawValues = data.isDrawValuesEnabled() && data.getEntryCount() <= maxVisibleValueCount;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(data.getValueTextSize()));
        textPaint.setTypeface(data.getValueTypeface());
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            if (bars) {
                paint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    float x0 = toX(e.getX() - barWidth / 2f, xMin, xMax), x1 = toX(e.getX() + barWidth / 2f, xMin, xMax);
                    float[] stack = e instanceof BarEntry && ((BarEntry) e).isStacked() ? ((BarEntry) e).getYVals() : new float[]{e.getY()};
                    float base = 0f;
                    for (int s = 0; s < stack.length; s++) {
                        paint.setColor(set.getColor(stack.length > 1 ? s : i));
                        canvas.drawRect(x0, toY(base + Math.max(stack[s], 0), yMin, yMax), x1, toY(base + Math.min(stack[s], 0), yMin, yMax), paint);
                        base += stack[s];
                    }
                    if (drawValues && set.isDrawValuesEnabled())
                        canvas.drawText(valueFormatter.getFormattedValue(e.getY()), (x0 + x1) / 2f, toY(e.getY(), yMin, yMax) - dp(2), textPaint);
                }
            } else {
                float lineWidth = set instanceof ILineDataSet ? ((ILineDataSet) set).getLineWidth() : 1f;
                boolean circles = set instanceof ILineDataSet && ((ILineDataSet) set).isDrawCirclesEnabled();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(lineWidth));
                paint.setColor(set.getColor(0));
                Path path = new Path();
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    float x = toX(e.getX(), xMin, xMax), y = toY(e.getY(), yMin, yMax);
                    if (i == 0)
                        path.moveTo(x, y);
                    else
                        path.lineTo(x, y);
                }
                canvas.drawPath(path, paint);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    float x = toX(e.getX(), xMin, xMax), y = toY(e.getY(), yMin, yMax);
                    if (circles) {
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(x, y, dp(3), paint);
                        paint.setStyle(Paint.Style.STROKE);
                    }
                    if (drawValues && set.isDrawValuesEnabled())
                        canvas.drawText(valueFormatter.getFormattedValue(e.getY()), x, y - dp(4), textPaint);
                }
            }
        }

        // x axis
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(0xFF808080);
        canvas.drawLine(left, bottom, right, bottom, paint);
        if (xAxis.isEnabled()) {
            textPaint.setTextSize(dp(xAxis.getTextSize()));
            textPaint.setTypeface(xAxis.getTypeface());
            ValueFormatter xFormatter = xAxis.getValueFormatter();
            int count = Math.max(2, xAxis.getLabelCount());
            float y = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? top - dp(2) : bottom + textPaint.getTextSize() + dp(2);
            for (int i = 0; i < count; i++) {
                float v = xMin + (xMax - xMin) * i / (count - 1);
                canvas.drawText(xFormatter.getFormattedValue(v), toX(v, xMin, xMax), y, textPaint);
            }
        }

        // legend
        if (legend.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(dp(legend.getTextSize()));
            textPaint.setTypeface(legend.getTypeface());
            float x = getPaddingLeft() + dp(4);
            float y = getHeight() - getPaddingBottom() - dp(4);
            float form = dp(legend.getFormSize());
            paint.setStyle(Paint.Style.FILL);
            for (IDataSet<? extends Entry> set : data.getDataSets()) {
                paint.setColor(set.getColor(0));
                canvas.drawRect(x, y - form, x + form, y, paint);
                x += form + dp(4);
                String label = set.getLabel() != null ? set.getLabel() : "";
                canvas.drawText(label, x, y, textPaint);
                x += textPaint.measureText(label) + dp(legend.getXEntrySpace());
            }
        }

        // description
        if (description.isEnabled() && description.getText() != null && !description.getText().isEmpty()) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setTextSize(dp(description.getTextSize()));
            canvas.drawText(description.getText(), right, bottom - dp(4), textPaint);
        }
    }

    private float toX(float x, float xMin, float xMax) {
        return rect.left + (x - xMin) / (xMax - xMin) * rect.width();
    }

    private float toY(float y, float yMin, float yMax) {
        return rect.bottom - (y - yMin) / (yMax - yMin) * rect.height();
    }
}
