/*
 * Loads the picture from the "image" extra into a PhotoEditorView and builds one PhotoEditor
 * around it, which every button handler and listener callback then shares. Brush and eraser open a
 * properties sheet, and its callbacks, which this class implements, set the editor's color,
 * opacity and sizes. Text opens a dialog whose result is added as text. Stickers come from a
 * server list that is fetched on first use and shown in a sheet whose clicks add bitmaps. Save
 * hands control back to the caller through the activity result.
 */
package com.md.stickerkade.maker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.md.stickerkade.R;
import com.md.stickerkade.maker.editor.PropertiesBSFragment;
import com.md.stickerkade.maker.editor.StickerBSFragment;
import com.md.stickerkade.maker.editor.TextEditorDialogFragment;
import com.md.stickerkade.utils.FileUtils;
import com.md.stickerkade.utils.Utils;

import cz.msebera.android.httpclient.Header;

import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the "image" Uri with brush, eraser, text, stickers and undo. Save writes the picture (the
 * editor's view, trimmed of its transparent margins) to FileUtils.getDirDefaultExternal +
 * "bitmap.png" and finishes with RESULT_OK, handing the "stickerfile" extra back when started
 * with "edit".
 */
public class PhotoEditorActivity extends AppCompatActivity implements PropertiesBSFragment.Properties,
        StickerBSFragment.StickerListener {
    /**
     * Assigned only after the source bitmap was set, so no handler is wired while it is still
     * null.
     */
    private PhotoEditor photoEditor;
    /** emoji.php's answer, fetched when the sticker sheet is first opened. */
    private String emojiResponse;
    /**
     * Last opacity chosen on the sheet's 0..255 scale, remembered so the next sheet opens at the
     * same value.
     */
    private int brushOpacity = 255;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.photo_editor);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        PhotoEditorView photoEditorView = findViewById(R.id.photo_editor_view);
        // Any IOException or RuntimeException from reading the extra or decoding the image closes
        // the screen with a toast; the return keeps the listeners below from being wired to a null
        // photoEditor.
        try {
            Uri imageUri = getIntent().getParcelableExtra("image");
            photoEditorView.getSource().setImageBitmap(FileUtils.getBitmapFromUri(this, imageUri));
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        photoEditor = new PhotoEditor.Builder(this, photoEditorView).build();

        findViewById(R.id.btn_brush).setOnClickListener(v -> {
            // Each tool sets brush mode itself; text and sticker switch it off so that touches
            // place items instead of drawing.
            photoEditor.setBrushDrawingMode(true);
            showProperties(false);
        });
        findViewById(R.id.btn_eraser).setOnClickListener(v -> {
            // The sheet is opened with eraser set to true; its changes come back through this
            // activity's listener methods.
            photoEditor.brushEraser();
            showProperties(true);
        });
        findViewById(R.id.btn_text).setOnClickListener(v -> {
            photoEditor.setBrushDrawingMode(false);
            TextEditorDialogFragment.show(this).setOnTextEditorListener(
                    (inputText, colorCode, fontTypeface, fontPath) -> photoEditor.addText(fontTypeface, inputText, colorCode));
        });
        findViewById(R.id.btn_sticker).setOnClickListener(v -> {
            photoEditor.setBrushDrawingMode(false);
            // The list is fetched once: the first tap requests it and opens the sheet when it
            // arrives, and later taps reuse the cached string. A failed fetch leaves it null, so
            // the next tap tries again.
            if (emojiResponse == null) {
                loadStickers();
            } else {
                showStickers();
            }
        });
        findViewById(R.id.btn_undo).setOnClickListener(v -> photoEditor.undo());
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
    }

    /**
     * A new sheet is made on every tap, seeded with the editor's current color and the remembered
     * opacity so the controls start where the user left them.
     */
    private void showProperties(boolean eraser) {
        PropertiesBSFragment properties = new PropertiesBSFragment();
        properties.setEraser(eraser);
        properties.setCurrentColor(photoEditor.getBrushColor());
        properties.setCurrentAlpha(brushOpacity);
        properties.setPropertiesChangeListener(this);
        properties.show(getSupportFragmentManager(), "properties");
    }

    private void loadStickers() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Asks the server and any cache on the way not to answer with a stale list.
        client.addHeader("Cache-Control", "no-cache");
        client.get(Utils.getBaseUrl(this) + "emoji.php", new AsyncHttpResponseHandler() {
            // Only a body whose "success" is true is cached. Malformed JSON falls through to the
            // same error toast as success=false.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s = new String(responseBody, StandardCharsets.UTF_8);
                try {
                    if (new JSONObject(s).getBoolean("success")) {
                        emojiResponse = s;
                        showStickers();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(PhotoEditorActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(PhotoEditorActivity.this, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showStickers() {
        StickerBSFragment stickers = new StickerBSFragment();
        Bundle args = new Bundle();
        // The raw response string travels in the sheet's arguments under "response", rather than
        // as parsed objects.
        args.putString("response", emojiResponse);
        stickers.setArguments(args);
        stickers.setStickerListener(this);
        stickers.show(getSupportFragmentManager(), "stickers");
    }

    private void save() {
        // The file name is fixed, so each save replaces the last one; StickerPackDetailsActivity
        // reads this same path back after a RESULT_OK.
        photoEditor.saveAsFile(FileUtils.getDirDefaultExternal(this) + "bitmap.png", new PhotoEditor.OnSaveListener() {
            @Override
            public void onSuccess(String imagePath) {
                Intent result = new Intent();
                // When an existing sticker is being edited, the caller's "stickerfile" is echoed
                // back so it knows which file to rewrite. A new sticker returns an intent with no
                // extras.
                if (getIntent().getBooleanExtra("edit", false)) {
                    result.putExtra("stickerfile", getIntent().getStringExtra("stickerfile"));
                }
                setResult(RESULT_OK, result);
                finish();
            }

            // The screen stays open on failure, so the user can press save again.
            @Override
            public void onFailure(Exception exception) {
                Toast.makeText(PhotoEditorActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onColorChanged(int colorCode) {
        photoEditor.setBrushColor(colorCode);
    }

    @Override
    public void onOpacityChanged(int opacity) {
        // Example: 128 from the sheet is kept here as 128, and the editor gets 128 * 100 / 255 =
        // 50 after integer division.
        brushOpacity = opacity;
        // The sheet reports 0..255; the editor takes a percentage.
        photoEditor.setOpacity(opacity * 100 / 255);
    }

    @Override
    public void onBrushSizeChanged(int brushSize) {
        photoEditor.setBrushSize(brushSize);
    }

    @Override
    public void onBrushEraserSizeChanged(int brushEraserSize) {
        photoEditor.setBrushEraserSize(brushEraserSize);
    }

    @Override
    public void onStickerClick(Bitmap bitmap) {
        // The picked sticker bitmap is placed on the picture through the shared editor.
        photoEditor.addImage(bitmap);
    }
}
