// Stand-in for CreditCardView (com.cooltechworks.creditcarddesign), which no Maven registry here serves.
package com.cooltechworks.creditcarddesign;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Draws a card face with its masked number, holder name and expiry date. */
public class CreditCardView extends View {
    private final Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private String cardHolderName = "";
    private String cardExpiry = "";
    private String cardNumber = "";

    public CreditCardView(Context context) {
        this(context, null);
    }

    public CreditCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The face always has this one colour; the library's card view picks its look from the
        // card type it finds in the number, which this stub never does.
        cardPaint.setColor(0xFF37474F);
        textPaint.setColor(0xFFFFFFFF);
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String name) {
        this.cardHolderName = name != null ? name : "";
        invalidate();
    }

    public String getCardExpiry() {
        return cardExpiry;
    }

    public void setCardExpiry(String expiry) {
        this.cardExpiry = expiry != null ? expiry : "";
        invalidate();
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String number) {
        this.cardNumber = number != null ? number : "";
        invalidate();
    }

    /** The number in groups of four, every digit but the last four shown as '*'. */
    protected String getDisplayNumber() {
        String digits = cardNumber.replaceAll("\\s", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0)
                sb.append(' ');
            char c = digits.charAt(i);
            sb.append(i < digits.length() - 4 && Character.isDigit(c) ? '*' : c);
        }
        return sb.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
            width = (int) (300 * getResources().getDisplayMetrics().density);
        // ISO card proportions
        int height = (int) (width / 1.586f);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        rect.set(0, 0, w, h);
        float corner = h / 16f;
        canvas.drawRoundRect(rect, corner, corner, cardPaint);
        textPaint.setTextSize(h / 9f);
        canvas.drawText(getDisplayNumber(), w * 0.08f, h * 0.55f, textPaint);
        textPaint.setTextSize(h / 13f);
        canvas.drawText(cardHolderName, w * 0.08f, h * 0.85f, textPaint);
        float expiryWidth = textPaint.measureText(cardExpiry);
        canvas.drawText(cardExpiry, w * 0.92f - expiryWidth, h * 0.85f, textPaint);
    }
}
