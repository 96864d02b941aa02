// Stand-in for the rtugeek ColorSeekBar library: ColorSeekBar (called members only). A view with a
// hue bar on its top half and an alpha bar on its bottom half; a touch on a bar picks from it and
// reports (hue position 0..255, alpha-bar position 0..255, opaque colour) to the listener.
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hue and colour move together: setColor forces the colour opaque and takes its hue, and a touch
 * on the top bar turns the x fraction into a hue and a full-saturation colour, while a touch on
 * the bottom bar only moves alphaBarPosition. For example, a touch at half the width on the hue
 * bar gives hue 180, colour 0xFF00FFFF and reported position round(127.5) = 128.
 */
public class ColorSeekBar extends View {
    private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
            0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.RED;
    private float hue = 0f;
    private int alphaBarPosition = 0;
    private boolean touchingAlphaBar;
    private OnColorChangeListener colorChangeListener;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        thumbPaint.setColor(Color.DKGRAY);
    }

    /** This stand-in needs no set-up, so the listener is told at once. */
    public void setOnInitDoneListener(OnInitDoneListener listener) {
        if (listener != null) {
            listener.done();
        }
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.colorChangeListener = listener;
    }

    public void setColor(int color) {
        this.color = color | 0xFF000000;
        float[] hsv = new float[3];
        Color.colorToHSV(this.color, hsv);
        hue = hsv[0];
        invalidate();
    }

    /** 0 is opaque, 255 fully transparent. */
    public void setAlphaBarPosition(int position) {
        alphaBarPosition = Math.max(0, Math.min(255, position));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float half = getHeight() / 2f;
        paint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, half, paint);
        paint.setShader(new LinearGradient(0, 0, w, 0, color, color & 0x00FFFFFF, Shader.TileMode.CLAMP));
        canvas.drawRect(0, half, w, 2 * half, paint);
        float hueX = hue / 360f * w;
        float alphaX = alphaBarPosition / 255f * w;
        canvas.drawLine(hueX, 0, hueX, half, thumbPaint);
        canvas.drawLine(alphaX, half, alphaX, 2 * half, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() <= 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchingAlphaBar = event.getY() >= getHeight() / 2f;
        }
        float fraction = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        if (touchingAlphaBar) {
            alphaBarPosition = Math.round(fraction * 255);
        } else {
            hue = Math.min(fraction * 360f, 359.99f);
            color = Color.HSVToColor(new float[]{hue, 1f, 1f});
        }
        invalidate();
        if (colorChangeListener != null) {
            colorChangeListener.onColorChangeListener(Math.round(hue / 360f * 255), alphaBarPosition, color);
        }
        return true;
    }

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    public interface OnInitDoneListener {
        void done();
    }
}
