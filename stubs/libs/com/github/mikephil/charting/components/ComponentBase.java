// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no Maven registry here serves.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/** What every chart part has: shown or not, text size and typeface. */
public abstract class ComponentBase {
    protected boolean enabled = true;
    protected float textSize = 10f;
    protected Typeface typeface;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
