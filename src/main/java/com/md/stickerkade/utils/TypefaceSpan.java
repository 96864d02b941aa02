/*
 * Applies one typeface, a fake-bold flag and a text size to both the drawing and the measuring
 * paint. This way text is laid out with the same metrics it is drawn with. The constructor rejects
 * a null typeface, and the size goes to setTextSize, so it is in pixels.
 */
package com.md.stickerkade.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;
    private final boolean bold;
    private final float size;

    public TypefaceSpan(Typeface tf, boolean bold,float size) {
        if (tf == null) {
            throw new IllegalArgumentException("typeface is null");
        }
        typeface = tf;
        this.bold = bold;
        this.size = size;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        apply(ds);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        paint.setFakeBoldText(bold);
        paint.setTypeface(typeface);
        paint.setTextSize(size);
    }
}
