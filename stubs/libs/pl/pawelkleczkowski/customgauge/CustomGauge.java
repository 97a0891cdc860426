// Stand-in for the CustomGauge library (pl.pawelkleczkowski.customgauge), which no Maven registry here serves.
package pl.pawelkleczkowski.customgauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An arc gauge: a track in the stroke colour and, over it, an arc for the value between the start
 * and end values, shaded from the point start colour to the point end colour.
 */
public class CustomGauge extends View {
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int startValue = 0;
    private int endValue = 100;
    private int value = 0;
    private int strokeColor = 0x1A000000;
    private int pointStartColor = 0xFF3F51B5;
    private int pointEndColor = 0xFF3F51B5;

    public CustomGauge(Context context) {
        this(context, null);
    }

    public CustomGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    public int getStartValue() {
        return startValue;
    }

    public void setStartValue(int startValue) {
        this.startValue = startValue;
        invalidate();
    }

    public int getEndValue() {
        return endValue;
    }

    public void setEndValue(int endValue) {
        this.endValue = endValue;
        invalidate();
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
        invalidate();
    }

    public void setPointStartColor(int color) {
        this.pointStartColor = color;
        invalidate();
    }

    public void setPointEndColor(int color) {
        this.pointEndColor = color;
        invalidate();
    }

    /** Sets both ends of the value arc's colour at once. */
    public void setPointColors(int startColor, int endColor) {
        this.pointStartColor = startColor;
        this.pointEndColor = endColor;
        invalidate();
    }

    /** The share of the range the value fills, clamped to 0..1. */
    protected float getFraction() {
        int range = endValue - startValue;
        if (range == 0)
            return 0f;
        float f = (value - startValue) / (float) range;
        return Math.max(0f, Math.min(1f, f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        float half = stroke / 2f;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        paint.setStrokeWidth(stroke);

        paint.setColor(strokeColor);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, paint);

        float fraction = getFraction();
        if (fraction > 0f) {
            paint.setColor(blend(pointStartColor, pointEndColor, fraction));
            canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * fraction, false, paint);
        }
    }

    private static int blend(int from, int to, float t) {
        int a = (int) (((from >>> 24) & 0xFF) + ((((to >>> 24) & 0xFF) - ((from >>> 24) & 0xFF)) * t));
        int r = (int) (((from >> 16) & 0xFF) + ((((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * t));
        int g = (int) (((from >> 8) & 0xFF) + ((((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * t));
        int b = (int) ((from & 0xFF) + (((to & 0xFF) - (from & 0xFF)) * t));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
