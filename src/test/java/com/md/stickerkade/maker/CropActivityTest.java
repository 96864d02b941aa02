/*
 * Tests the crop chooser CropActivity on both of its paths: a rectangle crop done by the cropper
 * library's CropImageActivity, and a free-hand crop drawn with touch events. Each test builds the
 * child screen from the intent the chooser started and drives it. It then hands that screen's
 * result back through receiveResult, which matches the order of a real return, and checks what the
 * chooser itself finishes with. A picture the free-hand screen cannot decode must close it as
 * cancelled.
 */
package com.md.stickerkade.maker;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.md.stickerkade.AppTest;
import com.md.stickerkade.R;
import com.md.stickerkade.utils.FileUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Native graphics mode makes bitmaps, PNG files and getPixel reads carry real pixel data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest extends AppTest {

    /** A solid picture of the given size, as a file Uri. */
    static Uri picture(int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Each call reuses the same file name in the cache folder, overwriting any earlier
        // picture.
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Passes the picture's Uri under the "image" extra.
     */
    private CropActivity startCrop(Uri image) {
        return Robolectric.buildActivity(CropActivity.class,
                new Intent(app, CropActivity.class).putExtra("image", image)).setup().get();
    }

    @Test
    public void rectangleCropHandsBackCroppersResultOfTheSetSize() throws Exception {
        CropActivity crop = startCrop(picture(200, 100, Color.RED));
        crop.findViewById(R.id.btn_crop_rectangle).performClick();
        Intent request = shadowOf(crop).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
        // A crop from (10,20) to (90,70) is 90−10 = 80 wide and 70−20 = 50 high, which the checks
        // below expect.
        cropper.setCropRect(new Rect(10, 20, 90, 70));
        cropper.findViewById(CropImageActivity.CROP_BUTTON_ID).performClick();
        // Delivers the cropper's result to the chooser as its activity result.
        shadowOf(crop).receiveResult(request, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        assertTrue(crop.isFinishing());
        assertEquals(RESULT_OK, shadowOf(crop).getResultCode());
        // The chooser passes on the cropper's result intent, so the library's own reader finds the
        // cut picture's Uri in it.
        Bitmap cut = FileUtils.getBitmapFromUri(app, CropImage.getActivityResult(shadowOf(crop).getResultIntent()).getUri());
        assertEquals(80, cut.getWidth());
        assertEquals(50, cut.getHeight());
    }

    @Test
    public void freeHandCropOfAnUnreadableFileClosesTheScreen() throws Exception {
        // A text file cannot be decoded as a picture.
        File notes = new File(app.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "not a picture".getBytes());
        FreeHandCropActivity freeHand = Robolectric.buildActivity(FreeHandCropActivity.class,
                new Intent(app, FreeHandCropActivity.class).putExtra("image", Uri.fromFile(notes))).setup().get();
        // Idling lets the screen find that out; it must finish with RESULT_CANCELED.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(freeHand.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(freeHand).getResultCode());
    }

    /**
     * The first point is a down event, the last an up event and all others moves; each event's
     * time is its index.
     */
    private static void draw(View view, int[][] points) {
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, points[i][0], points[i][1], 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the given button of the latest dialog and runs what it posts.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void freeHandCutKeepsTheShapeAndClearsOutside() throws Exception {
        CropActivity crop = startCrop(picture(100, 100, Color.RED));
        crop.findViewById(R.id.btn_crop_free_hand).performClick();
        Intent request = shadowOf(crop).getNextStartedActivity();
        FreeHandCropActivity freeHand = Robolectric.buildActivity(FreeHandCropActivity.class, request).setup().get();
        // Idling gives the drawing view its size before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        View view = ((ViewGroup) freeHand.findViewById(R.id.view_freehand_container)).getChildAt(0);
        int s = view.getWidth();
        // A path from (0,0) along the top to (s,0), down to (0,s) and back closes the triangle
        // over the upper-left half of the view.
        int[][] triangle = {{0, 0}, {s, 0}, {0, s}, {0, 0}};

        // "No" keeps the screen open; "yes" saves the cut-out.
        draw(view, triangle);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(freeHand.isFinishing());
        // Drawing again brings the dialog back after the "no".
        draw(view, triangle);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(freeHand.isFinishing());
        shadowOf(crop).receiveResult(request, shadowOf(freeHand).getResultCode(), shadowOf(freeHand).getResultIntent());

        assertEquals(RESULT_OK, shadowOf(crop).getResultCode());
        // The free-hand screen returns the cut picture's Uri under the "crop" extra.
        Bitmap cut = FileUtils.getBitmapFromUri(app, shadowOf(crop).getResultIntent().getParcelableExtra("crop"));
        // The cut is as wide as the drawing view.
        assertEquals(s, cut.getWidth());
        // At (s/4, s/4), x + y = s/2, which is under s, so the point lies in the triangle and
        // keeps the red.
        assertEquals(Color.RED, cut.getPixel(s / 4, s / 4));
        // At (3s/4, 3s/4), x + y = 1.5s, which is over s, so the point lies outside and is fully
        // transparent.
        assertEquals(0, Color.alpha(cut.getPixel(s * 3 / 4, s * 3 / 4)));
    }
}
