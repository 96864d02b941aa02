/*
 * Robolectric tests that open PhotoEditorActivity on a 400 by 400 blue picture, edit it through
 * its buttons, sheets and synthetic touches, then save and check pixels of the decoded PNG. open
 * clicks a button and waits for the fragment with the given tag; touch and stroke send a down,
 * moves and an up across the picture; save clicks save, waits for the activity to finish, checks
 * RESULT_OK and reads bitmap.png back. Because save finishes the activity, every test calls it
 * last, then samples pixels near the centre with middle.
 */
package com.md.stickerkade.maker;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.md.stickerkade.AppTest;
import com.md.stickerkade.R;
import com.md.stickerkade.maker.editor.TextEditorDialogFragment;
import com.md.stickerkade.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorActivityTest extends AppTest {

    /**
     * An edit value of true makes the result carry the stickerfile extra back, as the last test
     * checks; with false the first test finds no such extra.
     */
    private PhotoEditorActivity start(boolean edit) throws Exception {
        Intent intent = new Intent(app, PhotoEditorActivity.class)
                .putExtra("image", CropActivityTest.picture(400, 400, Color.BLUE))
                .putExtra("edit", edit).putExtra("stickerfile", "03.webp");
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views have sizes before any touch is sent.
        return Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The sheet or dialog a button opened. */
    private static DialogFragment open(PhotoEditorActivity editor, int button, String tag) {
        editor.findViewById(button).performClick();
        // The fragment is added by a transaction after the click rather than during it, so the tag
        // lookup is repeated until it finds the fragment.
        await(() -> editor.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void touch(View view, float[][] points) {
        for (int i = 0; i < points.length; i++) {
            // The first point is a down, the last an up and the rest are moves; with two points,
            // as the colour touch uses, only a down and an up are sent.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, points[i][0], points[i][1], 0));
        }
        idle();
    }

    /** A stroke through the middle of the picture. */
    private static void stroke(PhotoEditorActivity editor) {
        View view = editor.findViewById(R.id.photo_editor_view);
        float w = view.getWidth();
        float y = view.getHeight() / 2f;
        // Moves left to right along the centre line from a quarter to three quarters of the width;
        // for a 400-wide view x runs 100, about 133, 200, about 267, 300 and 300, so the up lands
        // where the last move did.
        touch(view, new float[][]{{w / 4, y}, {w / 3, y}, {w / 2, y}, {w * 2 / 3, y}, {w * 3 / 4, y}, {w * 3 / 4, y}});
    }

    private Bitmap save(PhotoEditorActivity editor) {
        idle();
        editor.findViewById(R.id.btn_save).performClick();
        await(editor::isFinishing);
        assertEquals(RESULT_OK, shadowOf(editor).getResultCode());
        return BitmapFactory.decodeFile(FileUtils.getDirDefaultExternal(editor) + "bitmap.png");
    }

    private static int middle(Bitmap saved, int dy) {
        return saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2 + dy);
    }

    @Test
    public void brushTakesSizeAndColourFromTheSheet() throws Exception {
        PhotoEditorActivity editor = start(false);
        DialogFragment sheet = open(editor, R.id.btn_brush, "properties");
        ((SeekBar) sheet.getView().findViewById(R.id.sb_size)).setProgress(60);
        View colours = sheet.getView().findViewById(R.id.color_slider_brush);
        // In ColorSeekBar, y 1 falls on the hue bar in its top half and x 0 picks hue 0, so the
        // brush colour becomes opaque red.
        touch(colours, new float[][]{{0, 1}, {0, 1}});
        sheet.dismiss();
        stroke(editor);

        Bitmap saved = save(editor);
        assertEquals(Color.RED, middle(saved, 0));
        assertEquals(Color.RED, middle(saved, 25));
        // In the saved image the size 60 stroke reaches 25 px below the middle row but not 40 px.
        assertEquals(Color.BLUE, middle(saved, 40));
        assertFalse(shadowOf(editor).getResultIntent().hasExtra("stickerfile"));
    }

    @Test
    public void eraserWipesTheStroke() throws Exception {
        PhotoEditorActivity editor = start(false);
        open(editor, R.id.btn_brush, "properties").dismiss();
        stroke(editor);
        DialogFragment sheet = open(editor, R.id.btn_eraser, "properties");
        // The eraser opens the same properties sheet, but with the colour slider hidden.
        assertEquals(View.GONE, sheet.getView().findViewById(R.id.color_slider_brush).getVisibility());
        sheet.dismiss();
        stroke(editor);
        // Erasing along the same path leaves the blue picture showing at the centre.
        assertEquals(Color.BLUE, middle(save(editor), 0));
    }

    @Test
    public void undoTakesTheStrokeBack() throws Exception {
        PhotoEditorActivity editor = start(false);
        open(editor, R.id.btn_brush, "properties").dismiss();
        stroke(editor);
        editor.findViewById(R.id.btn_undo).performClick();
        assertEquals(Color.BLUE, middle(save(editor), 0));
    }

    @Test
    public void textIsWrittenInTheDefaultFontCopiedToTheFontsFolder() throws Exception {
        PhotoEditorActivity editor = start(false);
        View dialog = open(editor, R.id.btn_text, TextEditorDialogFragment.TAG).getView();
        TextView font = dialog.findViewById(R.id.fonts_radio);
        font.performClick();
        assertEquals("DejaVu Sans", font.getText().toString());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "StickerKade/Fonts/Nahid.ttf").isFile());
        ((EditText) dialog.findViewById(R.id.add_text_edit_text)).setText("Hello");
        dialog.findViewById(R.id.add_text_done_tv).performClick();

        Bitmap saved = save(editor);
        int white = 0;
        for (int x = 0; x < saved.getWidth(); x++) {
            // The background is pure blue with a red channel of 0, so any pixel on the middle row
            // with red above 200 must come from the text.
            white += Color.red(saved.getPixel(x, saved.getHeight() / 2)) > 200 ? 1 : 0;
        }
        assertTrue(white > 0);
    }

    @Test
    public void stickerTappedBeforeItLoadsAddsNothing() throws Exception {
        // With Glide's memory cache emptied, the first emoji has no image yet when it is tapped,
        // and the saved centre stays blue.
        Glide.get(app).clearMemory();
        PhotoEditorActivity editor = start(false);
        DialogFragment sheet = open(editor, R.id.btn_sticker, "stickers");
        RecyclerView emoji = sheet.getDialog().findViewById(R.id.rv_emoji);
        // Measuring at an exact width of 320 px with unbounded height and then laying out creates
        // the view holder for position 0, which is then clicked.
        emoji.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        emoji.layout(0, 0, 320, emoji.getMeasuredHeight());
        emoji.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Color.BLUE, middle(save(editor), 0));
    }

    @Test
    public void stickerFromTheEmojiSheetIsAddedAndEditHandsTheFileBack() throws Exception {
        PhotoEditorActivity editor = start(true);
        DialogFragment sheet = open(editor, R.id.btn_sticker, "stickers");
        RecyclerView emoji = sheet.getDialog().findViewById(R.id.rv_emoji);
        // Layout is redone on each check until the first item's image has a drawable, so the tap
        // comes only after the emoji has loaded.
        await(() -> {
            emoji.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            emoji.layout(0, 0, 320, emoji.getMeasuredHeight());
            RecyclerView.ViewHolder first = emoji.findViewHolderForAdapterPosition(0);
            return first != null && ((ImageView) first.itemView.findViewById(R.id.img_sticker)).getDrawable() != null;
        });
        emoji.findViewHolderForAdapterPosition(0).itemView.performClick();

        Bitmap saved = save(editor);
        assertNotEquals(Color.BLUE, middle(saved, 0));
        // With edit true, the stickerfile name passed in comes back unchanged in the result.
        assertEquals("03.webp", shadowOf(editor).getResultIntent().getStringExtra("stickerfile"));
    }
}
