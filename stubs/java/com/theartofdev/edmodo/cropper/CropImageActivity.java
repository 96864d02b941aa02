// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper): its crop screen,
// CropImageActivity, built in code. It shows the CROP_IMAGE_EXTRA_SOURCE image; dragging on it
// sets a rectangle (touch down is one corner, the last move or lift the other); "Crop" cuts that
// rectangle (the whole image when none is set) from the decoded bitmap, writes it as PNG to
// getCacheDir()/cropped_<time>.png and returns it as CropImage.ActivityResult under
// CROP_IMAGE_EXTRA_RESULT with RESULT_OK, or the error with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    /** Id of the "Crop" button. */
    public static final int CROP_BUTTON_ID = 0x7e0c0001;

    private Bitmap bitmap;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        try {
            bitmap = decode(source);
        } catch (Exception e) {
            finishWithError(e);
            return;
        }
        // Without a density the drawable's size is the bitmap's, so view points map to pixels.
        bitmap.setDensity(Bitmap.DENSITY_NONE);
        cropView = new CropView(this);
        cropView.setImageBitmap(bitmap);

        Button cropButton = new Button(this);
        cropButton.setId(CROP_BUTTON_ID);
        cropButton.setText("Crop");
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(cropButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    /** Sets the crop rectangle, in bitmap pixels; null means the whole image. */
    public void setCropRect(Rect rect) {
        cropView.setRect(rect);
    }

    private Bitmap decode(Uri source) throws IOException {
        if (source == null) {
            throw new IOException("No image to crop");
        }
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("Cannot open " + source);
        }
        try {
            Bitmap decoded = BitmapFactory.decodeStream(in);
            if (decoded == null) {
                throw new IOException("Cannot decode " + source);
            }
            return decoded;
        } finally {
            in.close();
        }
    }

    private void crop() {
        try {
            Rect area = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // An empty or outside selection leaves the whole image.
            if (cropView.rect != null) {
                area.intersect(cropView.rect);
            }
            Bitmap cropped = Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height());
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                if (!cropped.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("Cannot write " + file);
                }
            }
            Intent data = new Intent();
            data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(Uri.fromFile(file), null));
            setResult(RESULT_OK, data);
            finish();
        } catch (Exception e) {
            finishWithError(e);
        }
    }

    private void finishWithError(Exception error) {
        Intent data = new Intent();
        data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(null, error));
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, data);
        finish();
    }

    /** The image, fit to the view, with the selection drawn over it. */
    static class CropView extends ImageView {
        private final Paint paint = new Paint();
        private int startX;
        private int startY;
        Rect rect;

        CropView(Context context) {
            super(context);
            setScaleType(ScaleType.FIT_CENTER);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            paint.setColor(Color.CYAN);
        }

        void setRect(Rect newRect) {
            rect = newRect == null ? null : new Rect(newRect);
            if (rect != null) {
                rect.sort();
            }
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // View point to bitmap pixel: undo the padding and the fit-centre matrix.
            float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
            Matrix inverse = new Matrix();
            getImageMatrix().invert(inverse);
            inverse.mapPoints(point);
            int x = Math.round(point[0]);
            int y = Math.round(point[1]);
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                startX = x;
                startY = y;
            }
            setRect(new Rect(startX, startY, x, y));
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (rect != null) {
                RectF shown = new RectF(rect);
                getImageMatrix().mapRect(shown);
                shown.offset(getPaddingLeft(), getPaddingTop());
                canvas.drawRect(shown, paint);
            }
        }
    }
}
