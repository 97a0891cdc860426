/*
 * Draws a thermometer. The bulb and tube are filled in a settable colour, red by default, up to a
 * height proportional to the temperature, and the value is written to the right. setTemperature
 * stores the value, sets the same text as the content description so accessibility services can
 * read it, and asks for a redraw. onMeasure requests room for the bulb plus a sample label and 64
 * dp of height.
 */
package pl.cysavo.pda.android.shared.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * Thermometer drawn on a canvas: a bulb and a tube filled in the thermometer colour up to the
 * temperature (scale -30 to 50 degrees), with the value written beside it.
 */
public class ThermometerView extends View {
    /**
     * These are the bounds of the scale. Values outside them are clamped for the fill only; the
     * text still shows the real value.
     */
    private static final float MIN_TEMPERATURE = -30f;
    private static final float MAX_TEMPERATURE = 50f;

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float temperature = 0f;

    public ThermometerView(Context context) {
        this(context, null);
    }

    public ThermometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and converted to pixels with the screen density.
        float density = getResources().getDisplayMetrics().density;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2 * density);
        outlinePaint.setColor(Color.GRAY);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.RED);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * density);
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
        setContentDescription(getText());
        invalidate();
    }

    public float getTemperature() {
        return temperature;
    }

    public void setThermometerColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    private String getText() {
        // One decimal, formatted in the default locale, so the decimal separator may be a comma.
        return String.format(Locale.getDefault(), "%.1f\u00b0C", temperature);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The label starts 22 dp past the left padding (2 dp stroke, 8 dp radius, 8 dp radius, 4
        // dp gap), so 24 dp plus the width of a sample label gives it room.
        int w = resolveSize((int) (24 * density + textPaint.measureText("-00.0\u00b0C")) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize((int) (64 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        // The drawing area is inset by the full stroke width so the outline is not clipped at the
        // top or bottom.
        float top = getPaddingTop() + outlinePaint.getStrokeWidth();
        float bottom = getHeight() - getPaddingBottom() - outlinePaint.getStrokeWidth();
        float bulbRadius = 8 * density;
        float tubeHalf = 4 * density;
        float cx = getPaddingLeft() + bulbRadius + outlinePaint.getStrokeWidth();
        float bulbCy = bottom - bulbRadius;
        // The tube ends inside the bulb, half a radius above its centre, so the two shapes overlap
        // with no seam.
        float tubeBottom = bulbCy - bulbRadius / 2;

        // This maps the clamped temperature to a level from 0 to 1. For example, 10 degrees gives
        // (10 + 30) / 80 = 0.5, -40 clamps to 0, and 60 clamps to 1.
        float level = (Math.max(MIN_TEMPERATURE, Math.min(MAX_TEMPERATURE, temperature)) - MIN_TEMPERATURE) / (MAX_TEMPERATURE - MIN_TEMPERATURE);
        // At level 0 the fill top is the tube bottom, and at level 1 it reaches the top of the
        // drawing area.
        float fillTop = tubeBottom - (tubeBottom - top) * level;
        // The fill runs down to the bulb centre so it joins the filled circle.
        rect.set(cx - tubeHalf, fillTop, cx + tubeHalf, bulbCy);
        canvas.drawRect(rect, fillPaint);
        canvas.drawCircle(cx, bulbCy, bulbRadius, fillPaint);

        // The outline is drawn after the fill so it stays on top of it.
        rect.set(cx - tubeHalf, top, cx + tubeHalf, tubeBottom);
        canvas.drawRoundRect(rect, tubeHalf, tubeHalf, outlinePaint);
        canvas.drawCircle(cx, bulbCy, bulbRadius, outlinePaint);

        // Subtracting half of ascent plus descent moves the baseline so the text is centred
        // vertically on the middle of the thermometer.
        canvas.drawText(getText(), cx + bulbRadius + 4 * density, (top + bottom) / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
