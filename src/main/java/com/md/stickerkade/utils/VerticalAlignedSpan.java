/*
 * Shifts text vertically by adding a fixed amount to baselineShift for both measuring and drawing,
 * so it stacks with shifts from other spans.
 */
package com.md.stickerkade.utils;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class VerticalAlignedSpan extends MetricAffectingSpan {

    int shift;

    public VerticalAlignedSpan(int shift) {
        this.shift = shift;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.baselineShift += shift;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.baselineShift += shift;
    }
}
