/*
 * The user's drawing is kept as a Path in bitmap pixels, because the bitmap is drawn unscaled at
 * the origin. Touch events extend the path. On lift, cropArea decides whether the shape encloses
 * any of the bitmap before the dialog appears. saveCrop reuses the same path and area: it paints
 * the shape into a bitmap the size of the area, then keeps the source pixels only inside it.
 */
package com.md.stickerkade.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.md.stickerkade.R;
import com.md.stickerkade.utils.FileUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows the bitmap at its own size. The finger's path, closed on lifting, marks a shape; a dialog
 * then asks to crop it. Yes saves the shape's pixels, trimmed to its bounds and transparent
 * outside it, as PNG to FileUtils.getDirDefaultExternal + CROP_FILE (where CropActivity reads
 * them); no clears the path.
 */
public class FreeHandCropView extends View {

    public static final String CROP_FILE = "crop.png";

    /**
     * It is drawn at (0, 0) unscaled, so touch x and y are bitmap pixel coordinates.
     */
    private final Bitmap bitmap;
    private final ImageCropListener listener;
    private final Path path = new Path();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface ImageCropListener {
        void onClickDialogPositiveButton();

        void onClickDialogNegativeButton();
    }

    public FreeHandCropView(Context context, Bitmap bitmap, ImageCropListener listener) {
        super(context);
        this.bitmap = bitmap;
        this.listener = listener;
        linePaint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp, for example 6 px at density 3.
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        linePaint.setColor(Color.CYAN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawPath(path, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch throws away the previous shape.
                path.reset();
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // Closing joins the last point back to the first.
                path.close();
                // A tap or a line encloses nothing, so there is nothing to ask about.
                if (cropArea().isEmpty()) {
                    path.reset();
                } else {
                    askToCrop();
                }
                break;
            default:
                // Other actions, such as cancel, are left unconsumed and do not redraw.
                return false;
        }
        invalidate();
        return true;
    }

    /** The shape's bounds within the bitmap, empty when it encloses none of it. */
    private Rect cropArea() {
        RectF bounds = new RectF();
        // true asks for exact bounds of the curve, not just its control points.
        path.computeBounds(bounds, true);
        Rect area = new Rect();
        // roundOut widens to whole pixels, so 10.2 to 20.7 becomes 10 to 21.
        bounds.roundOut(area);
        // Clamps the area to the bitmap; on a 200 px wide bitmap, x from 150 to 300 becomes 150 to
        // 200. With no overlap, intersect is false and the area is emptied.
        if (!area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            area.setEmpty();
        }
        return area;
    }

    private void askToCrop() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.crop_shape_question)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    try {
                        saveCrop();
                        // The listener hears only of a successful save; after an error the toast
                        // shows and the path stays.
                        listener.onClickDialogPositiveButton();
                    } catch (IOException e) {
                        Toast.makeText(getContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.no, (dialog, which) -> {
                    path.reset();
                    invalidate();
                    listener.onClickDialogNegativeButton();
                })
                .show();
    }

    private void saveCrop() throws IOException {
        Rect area = cropArea();
        // The output is only as big as the clamped bounds, not the whole bitmap.
        Bitmap cut = Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cut);
        // Shifts the canvas so the bitmap pixel (area.left, area.top) lands at (0, 0) of cut.
        canvas.translate(-area.left, -area.top);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The default FILL style paints the shape solid, giving the opaque mask that SRC_IN then
        // keeps.
        canvas.drawPath(path, paint);
        // Keeps the bitmap only where the shape was painted.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // Each save overwrites the previous crop file; the stream is closed even when the write
        // fails.
        try (OutputStream out = new FileOutputStream(FileUtils.getDirDefaultExternal(getContext()) + CROP_FILE)) {
            // PNG is lossless, so the quality of 100 has no effect.
            if (!cut.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Cannot write " + CROP_FILE);
            }
        }
    }
}
