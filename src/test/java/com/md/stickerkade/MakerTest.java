/*
 * Robolectric tests of making sticker packs, run with native graphics so that bitmaps are really
 * encoded and decoded. They cover creating a pack through the name dialog, picker, crop and
 * editor, listing made packs, sharing one as a zip, and adding, editing and deleting stickers on
 * the details screen. Tests seed storage by writing PNGs and pack JSON themselves. They play the
 * picker, crop and editor by feeding results back through ShadowActivity.receiveResult, then check
 * the files in the pack folder and both JSON stores. The editor's output is the picture the test
 * writes with editorPicture before it answers the editor intent.
 */
package com.md.stickerkade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.md.stickerkade.maker.CropActivity;
import com.md.stickerkade.maker.PhotoEditorActivity;
import com.md.stickerkade.maker.StickerPackDetailsActivity;
import com.md.stickerkade.utils.FileUtils;
import com.md.stickerkade.utils.StickersHelper;
import com.md.stickerkade.utils.Utils;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakerTest extends AppTest {
    /**
     * Pack id used by savedPack and details(), and the folder name under the download path.
     */
    private static final String ID = "STK_TEST";

    @Before
    public void grant() {
        // A fresh static list for each test, so packs loaded by an earlier test do not carry over.
        StickersHelper.allStickerPacks = new ArrayList<>();
        // Storage permission is granted before any activity starts, so the flows below run as with
        // the permission held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Opaque colours that differ in red, green and blue, so a centre check tells an edited sticker
     * from the original.
     */
    private static final int BLUE = 0xff3366cc;
    private static final int RED = 0xffcc3333;

    private Uri png(String path) throws Exception {
        return png(path, BLUE);
    }

    private Uri png(String path, int colour) throws Exception {
        // A 64 by 40 picture, not square, filled with one colour so that any crop of it keeps that
        // colour at its centre.
        Bitmap bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        // Pack folders may not exist yet, and the stream would fail without them.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless and ignores the quality argument.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(new File(path));
    }

    private Uri editorPicture(int colour) throws Exception {
        // The test writes the editor's output itself at this path, before answering the editor
        // intent.
        return png(FileUtils.getDirDefaultExternal(app) + "bitmap.png", colour);
    }

    /** The centre pixel of a written picture is the picked colour, give or take lossy WebP. */
    private static void assertCentreIs(int colour, String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Checks the four bytes one at a time (blue, green, red, then alpha), each within 4. For
        // BLUE 0xff3366cc, a pixel 0xff3467cb passes, since each byte is off by at most 1.
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(path, (colour >>> shift) & 0xff, (pixel >>> shift) & 0xff, 4);
        }
    }

    /** A made pack "Cats" with icon.png and 01.webp, saved in both stores. */
    private void savedPack() throws Exception {
        // Both files hold PNG bytes, 01.webp included, so a later check for a RIFF header proves
        // the file was rewritten.
        png(Utils.getDownloadPath(app) + ID + "/icon.png");
        png(Utils.getDownloadPath(app) + ID + "/01.webp");
        List<Sticker> stickers = new ArrayList<>(Collections.singletonList(new Sticker("01.webp", new ArrayList<>())));
        StickerPack pack = new StickerPack(ID, "Cats", "Me", "icon.png", "", "", "", "", "1", false, false, stickers);
        // Written through both helpers, so neither store starts without the pack.
        FileUtils.writeStickerBookJSON(Collections.singletonList(pack), app);
        StickersHelper.writeStickerBookJSON(new ArrayList<>(Collections.singletonList(pack)), app);
    }

    private void assertBothStoresHold(String... parts) throws Exception {
        // Raw substring checks on each JSON file; on failure the message names the store and shows
        // its text.
        for (String store : new String[]{Utils.getContentsPath(app), FileUtils.getStickerBookPath(app)}) {
            String json = FileUtils.readString(store);
            for (String part : parts) {
                assertTrue(store + ": " + json, json.contains(part));
            }
        }
    }

    private static View row(Activity activity, int recyclerId, int viewId) {
        RecyclerView list = activity.findViewById(recyclerId);
        // Laying out creates the holders; the named child of row 0 is returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(viewId);
    }

    /**
     * Depth-first, so EditTexts come in view order; in the new-pack dialog index 0 is the name and
     * index 1 the author.
     */
    private static List<EditText> boxes(View view, List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                boxes(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static AlertDialog dialog() {
        // Idles first so that a dialog shown by a posted step exists before the latest one is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private StickerPackDetailsActivity details() {
        // Opens details for ID alone, without the isNewlyCreated flag.
        Intent intent = new Intent(app, StickerPackDetailsActivity.class).putExtra("sticker_pack", ID);
        return Robolectric.buildActivity(StickerPackDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void emptyFieldsShowBothErrorsAndDialogStays() {
        MakerActivity maker = Robolectric.buildActivity(MakerActivity.class).setup().get();
        maker.findViewById(R.id.btn_create_sticker).performClick();
        AlertDialog dialog = dialog();
        // With both fields empty, each box gets its own error and the dialog is not dismissed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<EditText> boxes = boxes(dialog.getWindow().getDecorView(), new ArrayList<>());
        assertEquals(maker.getString(R.string.pack_name_required), boxes.get(0).getError().toString());
        assertEquals(maker.getString(R.string.author_required), boxes.get(1).getError().toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void newPackFlowOpensDetailsAndPackIsListedAfterRestart() throws Exception {
        ActivityController<MakerActivity> controller = Robolectric.buildActivity(MakerActivity.class).setup();
        MakerActivity maker = controller.get();
        ShadowActivity shadow = shadowOf(maker);
        maker.findViewById(R.id.btn_create_sticker).performClick();
        AlertDialog dialog = dialog();
        List<EditText> boxes = boxes(dialog.getWindow().getDecorView(), new ArrayList<>());
        boxes.get(0).setText("Cats");
        boxes.get(1).setText("Me");
        // First the name dialog, then a second dialog whose positive button goes on to the picker.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri image = png(app.getCacheDir() + "/picked.png");
        // Answers the picker with a picked PNG, and the maker goes on to crop.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        Intent crop = shadow.getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // This flow reads the crop under the extra "crop", whereas adding a sticker reads
        // CropImage's result.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("crop", image));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor's output is written before its result arrives, since the result intent itself
        // is empty.
        editorPicture(BLUE);
        shadow.receiveResult(editor, Activity.RESULT_OK, new Intent());

        Intent opened = shadow.getNextStartedActivity();
        assertTrue(opened.getBooleanExtra("isNewlyCreated", false));
        // The id comes from the maker, so the icon path is built from it rather than from ID.
        String id = opened.getStringExtra("sticker_pack");
        assertCentreIs(BLUE, Utils.getDownloadPath(app) + id + "/icon.png");
        StickerPackDetailsActivity details = Robolectric.buildActivity(StickerPackDetailsActivity.class, opened).setup().get();
        assertEquals("Cats", ((TextView) details.findViewById(R.id.tv_pack_name)).getText().toString());

        // Destroying and rebuilding the maker proves that the pack list comes from storage, not
        // from the old instance.
        controller.pause().stop().destroy();
        MakerActivity again = Robolectric.buildActivity(MakerActivity.class).setup().get();
        assertEquals("Cats", ((TextView) row(again, R.id.recycler_created_stickers, R.id.sticker_pack_title)).getText().toString());
    }

    @Test
    public void madePacksKeepTheirOrderOnEachVisit() throws Exception {
        List<StickerPack> packs = new ArrayList<>();
        for (String name : new String[]{"Cats", "Rain"}) {
            // Ids STK_TESTCats and STK_TESTRain, written only through FileUtils.
            packs.add(new StickerPack(ID + name, name, "Me", "icon.png", "", "", "", "", "1", false, false, new ArrayList<>()));
        }
        FileUtils.writeStickerBookJSON(packs, app);
        String shown = null;
        for (int visit = 0; visit < 3; visit++) {
            ActivityController<MakerActivity> controller = Robolectric.buildActivity(MakerActivity.class).setup();
            String first = ((TextView) row(controller.get(), R.id.recycler_created_stickers, R.id.sticker_pack_title)).getText().toString();
            // The first visit sets the reference title, and each later visit must show the same
            // first row.
            assertEquals(shown == null ? first : shown, first);
            shown = first;
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void shareButtonZipsPackFolder() throws Exception {
        savedPack();
        MakerActivity maker = Robolectric.buildActivity(MakerActivity.class).setup().get();
        row(maker, R.id.recycler_created_stickers, R.id.export_button_on_list).performClick();
        Intent chooser = shadowOf(maker).getNextStartedActivity();
        // The chooser wraps the send intent, whose EXTRA_STREAM Uri path is opened directly as a
        // zip.
        Uri zip = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        try (ZipFile file = new ZipFile(zip.getPath())) {
            assertNotNull(file.getEntry("icon.png"));
            assertNotNull(file.getEntry("01.webp"));
            // Exactly two entries at the root, the folder's files with no directory prefix.
            assertEquals(2, file.size());
        }
    }

    @Test
    public void detailsShowsPackAndAsksWhatsAppToAddIt() throws Exception {
        savedPack();
        StickerPackDetailsActivity details = details();
        assertEquals("Cats", ((TextView) details.findViewById(R.id.tv_pack_name)).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.tv_already_added).getVisibility());
        // The add button starts the enable-sticker-pack intent carrying the pack id, the provider
        // authority and the name.
        details.findViewById(R.id.btn_add_to_whatsapp).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", intent.getAction());
        assertEquals(ID, intent.getStringExtra("sticker_pack_id"));
        assertEquals(BuildConfig.CONTENT_PROVIDER_AUTHORITY, intent.getStringExtra("sticker_pack_authority"));
        assertEquals("Cats", intent.getStringExtra("sticker_pack_name"));
    }

    @Test
    public void addStickerWritesNextWebpInBothStores() throws Exception {
        savedPack();
        StickerPackDetailsActivity details = details();
        ShadowActivity shadow = shadowOf(details);
        details.findViewById(R.id.btn_add_sticker).performClick();
        Intent pick = shadow.getNextStartedActivity();
        Uri image = png(app.getCacheDir() + "/picked.png");
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        Intent crop = shadow.getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // Here the crop comes as CropImage's ActivityResult, whose uri the maker passes on to the
        // editor as "image".
        shadow.receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(image, null)));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(image, editor.getParcelableExtra("image"));
        editorPicture(BLUE);
        shadow.receiveResult(editor, Activity.RESULT_OK, new Intent());

        // The next file after 01.webp is 02.webp; a RIFF header shows it was encoded as WebP, not
        // copied.
        assertTrue(FileUtils.readString(Utils.getDownloadPath(app) + ID + "/02.webp").startsWith("RIFF"));
        assertCentreIs(BLUE, Utils.getDownloadPath(app) + ID + "/02.webp");
        // Both stores list the old file and the new one, and show image_data_version "2" after the
        // change.
        assertBothStoresHold("\"01.webp\"", "\"02.webp\"", "\"image_data_version\":\"2\"");
    }

    @Test
    public void editStickerReplacesItsFile() throws Exception {
        savedPack();
        StickerPackDetailsActivity details = details();
        row(details, R.id.recycler_stickers, R.id.sticker_preview).performClick();
        Intent editor = shadowOf(details).getNextStartedActivity();
        // Tapping the preview names the sticker's file in the editor intent, and the result echoes
        // it back.
        assertEquals("01.webp", editor.getStringExtra("stickerfile"));
        editorPicture(RED);
        shadowOf(details).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("stickerfile", "01.webp"));

        assertTrue(FileUtils.readString(Utils.getDownloadPath(app) + ID + "/01.webp").startsWith("RIFF"));
        // RED replaces the original BLUE, and the RIFF check shows that the PNG seeded by
        // savedPack was re-encoded.
        assertCentreIs(RED, Utils.getDownloadPath(app) + ID + "/01.webp");
        assertBothStoresHold("\"image_data_version\":\"2\"");
    }

    @Test
    public void deleteStickerRemovesFileAndEntry() throws Exception {
        savedPack();
        StickerPackDetailsActivity details = details();
        row(details, R.id.recycler_stickers, R.id.btn_remove_sticker).performClick();
        // Removing asks first, and confirming deletes the file.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(Utils.getDownloadPath(app) + ID + "/01.webp").exists());
        assertBothStoresHold("\"stickers\":[]", "\"image_data_version\":\"2\"");
        // The details screen finishes once its only sticker is deleted.
        assertTrue(details.isFinishing());
    }
}
