/*
 * Shows one made pack and lets the user add to it. onCreate reloads the book from disk, finds the
 * pack by the "sticker_pack" identifier, then adds that object to StickersHelper or replaces it
 * there. A new sticker travels through a chain of activity results: image picker, then cropper,
 * then photo editor. New and edited stickers both end in writeEditedPicture, which turns the
 * editor's bitmap.png into WebP in the pack folder, and then in savePack, which raises the version
 * and rewrites both JSON stores. onResume switches between the add button and the already-added
 * label.
 */
package com.md.stickerkade.maker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.md.stickerkade.BuildConfig;
import com.md.stickerkade.R;
import com.md.stickerkade.Sticker;
import com.md.stickerkade.StickerActivity;
import com.md.stickerkade.StickerPack;
import com.md.stickerkade.WhitelistCheck;
import com.md.stickerkade.utils.FileUtils;
import com.md.stickerkade.utils.StickersHelper;
import com.md.stickerkade.utils.Utils;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.Locale;

/**
 * One made pack (extra "sticker_pack" = its identifier): its stickers in a grid, adding, editing
 * and deleting stickers, and adding the pack to WhatsApp. The pack is the same object in
 * StickerBook and StickersHelper, so a change written from either list is written to both stores.
 */
public class StickerPackDetailsActivity extends AppCompatActivity {
    /**
     * These request codes tell the adding steps apart in onActivityResult; the crop step uses the
     * cropper library's own code instead.
     */
    private static final int PICK_STICKER_REQUEST = 1;
    private static final int NEW_STICKER_EDITOR_REQUEST = 2;
    // StickerPreviewAdapter starts the editor on an existing sticker with this code.
    static final int EDIT_STICKER_REQUEST = 3;
    private static final int COLUMNS = 4;

    /**
     * Null until onCreate finds the pack, which is why onResume checks it.
     */
    private StickerPack stickerPack;
    private StickerPreviewAdapter adapter;
    private View btnAddToWhatsApp;
    private AppCompatTextView tvAlreadyAdded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow appears only when the caller asks for it.
        if (getIntent().getBooleanExtra("show_up_button", false)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(v -> finish());
        }

        String identifier = getIntent().getStringExtra("sticker_pack");
        // The book is read from disk again first, so the list includes what other screens wrote.
        // If several packs share the identifier, the loop keeps the last match.
        StickerBook.init(this);
        for (StickerPack pack : StickerBook.getAllStickerPacks()) {
            if (pack.getIdentifier().equals(identifier)) {
                stickerPack = pack;
            }
        }
        if (stickerPack == null) {
            finish();
            return;
        }
        // After this branch StickersHelper holds this very object, so stickers added below show
        // through both lists.
        if (StickersHelper.getStickerPackByIdWithContext(identifier, this) == null) {
            StickersHelper.addStickerPackExisting(stickerPack);
        } else {
            StickersHelper.replaceStickerPack(stickerPack);
        }

        ((AppCompatTextView) findViewById(R.id.tv_pack_name)).setText(stickerPack.name);
        ((AppCompatTextView) findViewById(R.id.tv_pack_publisher)).setText(getString(R.string.by) + " " + stickerPack.publisher);

        RecyclerView recyclerView = findViewById(R.id.recycler_stickers);
        recyclerView.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        int cellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        // Example: a screen 1080 px wide gives 1080 / 4 = 270 px cells, and 270 / 10 = 27 is
        // passed next to it.
        adapter = new StickerPreviewAdapter(getLayoutInflater(), android.R.drawable.ic_menu_report_image,
                cellSize, cellSize / 10, stickerPack);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.btn_add_sticker).setOnClickListener(v -> {
            // Any app that can supply an image may answer, and the Uri it returns starts the chain
            // in onActivityResult.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_STICKER_REQUEST);
        });

        btnAddToWhatsApp = findViewById(R.id.btn_add_to_whatsapp);
        tvAlreadyAdded = findViewById(R.id.tv_already_added);
        btnAddToWhatsApp.setOnClickListener(v -> StickerActivity.addToWhatsApp(this, stickerPack.identifier, stickerPack.name));

        // The hint is shown only for a pack that was just created and still has no stickers.
        if (getIntent().getBooleanExtra("isNewlyCreated", false) && stickerPack.getStickers().isEmpty()) {
            Toast.makeText(this, R.string.new_pack_hint, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume because the pack may have been added while another screen was in
        // front.
        if (stickerPack != null) {
            boolean added = WhitelistCheck.isWhitelisted(this, stickerPack.identifier, "com.whatsapp");
            btnAddToWhatsApp.setVisibility(added ? View.GONE : View.VISIBLE);
            tvAlreadyAdded.setVisibility(added ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Adding chains PICK_STICKER_REQUEST, CROP_IMAGE_ACTIVITY_REQUEST_CODE and
        // NEW_STICKER_EDITOR_REQUEST, as MakerActivity does for the icon.
        if (requestCode == PICK_STICKER_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The crop step needs the picked Uri, which is why the condition above requires
            // data.getData().
            Intent cropIntent = new Intent(this, CropActivity.class);
            cropIntent.putExtra("image", data.getData());
            startActivityForResult(cropIntent, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // The cropper's own result extra, or CropActivity's "crop" Uri.
            Uri cropped = data.hasExtra(CropImage.CROP_IMAGE_EXTRA_RESULT)
                    ? CropImage.getActivityResult(data).getUri() : (Uri) data.getParcelableExtra("crop");
            // With edit=false the editor returns no "stickerfile", and its result comes back under
            // NEW_STICKER_EDITOR_REQUEST.
            Intent intent = new Intent(this, PhotoEditorActivity.class);
            intent.putExtra("image", cropped);
            intent.putExtra("edit", false);
            intent.putExtra("isIcon", false);
            startActivityForResult(intent, NEW_STICKER_EDITOR_REQUEST);
        } else if (requestCode == NEW_STICKER_EDITOR_REQUEST && resultCode == RESULT_OK) {
            // The next two-digit name with no file in the pack folder.
            String folder = Utils.getDownloadPath(this) + stickerPack.identifier + File.separator;
            // Example: with 01.webp and 02.webp present, the loop stops at 3 and names the sticker
            // "03". Gaps are filled first, so if only 02.webp exists the new one is "01". Past 99
            // the format simply widens, giving "100".
            int number = 1;
            while (new File(folder + String.format(Locale.US, "%02d.webp", number)).exists()) {
                number++;
            }
            String name = String.format(Locale.US, "%02d", number);
            // The sticker joins the pack only after its file was written, so a failed conversion
            // leaves the pack unchanged.
            if (writeEditedPicture(name)) {
                stickerPack.getStickers().add(new Sticker(name + ".webp", StickerActivity.EMOJIS));
                savePack();
            }
        } else if (requestCode == EDIT_STICKER_REQUEST && resultCode == RESULT_OK && data != null
                && data.getStringExtra("stickerfile") != null) {
            // The name is reused without its extension, so "03.webp" becomes "03". The new picture
            // is written under the same file name, and the pack's sticker list needs no change.
            String file = data.getStringExtra("stickerfile");
            if (writeEditedPicture(file.substring(0, file.lastIndexOf('.')))) {
                savePack();
            }
        }
    }

    /**
     * Converts the photo editor's bitmap.png to fileName.webp in the pack folder.
     */
    private boolean writeEditedPicture(String fileName) {
        // This is the path that PhotoEditorActivity.save writes to.
        Uri picture = Uri.fromFile(new File(FileUtils.getDirDefaultExternal(this) + "bitmap.png"));
        // convertImageToWebP hands back its input when it fails.
        if (ImageManipulation.convertImageToWebP(picture, stickerPack.identifier, fileName, this).equals(picture)) {
            // Returning false keeps both callers from touching the pack or its stores.
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Raises the version so WhatsApp reloads the images, then writes both stores. The pack is put
     * back into StickersHelper first, as its list may have been reloaded since onCreate.
     */
    private void savePack() {
        // Example: version "4" becomes "5". The stored version must be a decimal integer string,
        // or parseInt throws.
        stickerPack.setVersion(Integer.toString(Integer.parseInt(stickerPack.getVersion()) + 1));
        StickersHelper.replaceStickerPack(stickerPack);
        // Each store is written in full from its list.
        StickersHelper.writeStickerBookJSON(StickersHelper.getAllStickerPacks(), this);
        FileUtils.writeStickerBookJSON(StickerBook.getAllStickerPacks(), this);
        // Runs only after both files are written, so this insert on the provider's metadata path
        // comes after the change is on disk.
        getContentResolver().insert(Uri.parse("content://" + BuildConfig.CONTENT_PROVIDER_AUTHORITY + "/metadata"), null);
        // The adapter holds this same stickerPack, so a redraw is enough to show the added
        // sticker.
        adapter.notifyDataSetChanged();
    }
}
