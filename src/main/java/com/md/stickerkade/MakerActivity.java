/*
 * Lists the user's own sticker packs and walks the user through making a new one. Packs come from
 * StickerBook and fill a RecyclerView, or an empty-state view when there are none, and the book is
 * written back to JSON on pause and destroy. Creating a pack is a chain: storage permission, a
 * name-and-author dialog, an icon prompt, then the system picker, CropActivity and
 * PhotoEditorActivity, each result arriving in onActivityResult under its own request code. The
 * name and author cross that chain in the static newName and newCreator fields, and the edited
 * icon is read from a fixed file before the pack is saved and opened.
 */
package com.md.stickerkade;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.md.stickerkade.maker.CropActivity;
import com.md.stickerkade.maker.ImageManipulation;
import com.md.stickerkade.maker.PhotoEditorActivity;
import com.md.stickerkade.maker.StickerBook;
import com.md.stickerkade.maker.StickerPackDetailsActivity;
import com.md.stickerkade.maker.StickerPackListAdapter;
import com.md.stickerkade.maker.StickerPackListItemViewHolder;
import com.md.stickerkade.utils.FileUtils;
import com.md.stickerkade.utils.RandomString;
import com.md.stickerkade.utils.StickersHelper;
import com.md.stickerkade.utils.Utils;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakerActivity extends AppCompatActivity {
    /**
     * Request codes for the editor and picker steps. They must stay distinct from each other and
     * from CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, because onActivityResult tells the steps
     * apart only by this code.
     */
    public static final int PHOTO_EDITOR_REQUEST = 3;
    public static final int PICK_ICON_REQUEST = 2;

    private Context context;
    private AppCompatTextView btnCreateSticker;
    private LinearLayout viewNoStickers;
    RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    ArrayList<StickerPack> stickerPackList;
    /**
     * Set by openFileTray before the picker opens and read only when the editor returns, so the
     * typed name and author outlive the three activity round trips in between. Being static, they
     * keep the last values until the next pack is started.
     */
    public static String newName;
    public static String newCreator;
    /**
     * Upper bound on preview images per row, applied in recalculateColumnCount.
     */
    private static final int STICKER_PREVIEW_DISPLAY_LIMIT = 5;
    /**
     * Static so recalculateColumnCount reaches the adapter most recently built by
     * showStickerPackList; it is replaced on every non-empty refresh.
     */
    private static StickerPackListAdapter allStickerPacksListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maker);
        context = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The label in the app's language; the manifest's is resolved in the system's.
        getSupportActionBar().setTitle(R.string.action_my_packs);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(v -> finish());

        recyclerView = findViewById(R.id.recycler_created_stickers);
        btnCreateSticker = findViewById(R.id.btn_create_sticker);
        viewNoStickers = findViewById(R.id.view_maker_no_stickers);

        // StickerBook is loaded before getAllStickerPacks is read below, and Fresco is initialized
        // before the list adapter is created.
        StickerBook.init(context);
        Fresco.initialize(context);

        stickerPackList = StickerBook.getAllStickerPacks();
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        showStickerPackList(stickerPackList);

        btnCreateSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                String rationale = getString(R.string.read_storage_permission_grant_msg);

                // Storage write access is asked first because the create flow makes a directory on
                // external storage. On refusal only a toast is shown and no dialog opens.
                Permissions.check(context, permission, rationale, null, new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        addNewStickerPackInInterface();
                    }

                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        Toast.makeText(context, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloaded on every return to this screen, so packs changed while another screen was on
        // top appear here. On first launch this runs right after onCreate, so the list is built
        // twice.
        StickerBook.init(context);
        stickerPackList = StickerBook.getAllStickerPacks();
        showStickerPackList(stickerPackList);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists the in-memory book whenever the screen leaves the foreground, not only when it
        // is destroyed.
        FileUtils.writeStickerBookJSON(StickerBook.getAllStickerPacks(), context);
    }

    @Override
    public void onDestroy() {
        FileUtils.writeStickerBookJSON(StickerBook.getAllStickerPacks(), context);

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A null intent ends the flow here. Otherwise the chosen image's Uri from getData() is
        // passed to CropActivity, whose result comes back under the cropper's request code.
        if (requestCode == PICK_ICON_REQUEST) {

            if (data == null) {
                return;
            }

            Intent cropIntent = new Intent(context, CropActivity.class);
            cropIntent.putExtra("image", data.getData());
            startActivityForResult(cropIntent, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {


            if (data == null) {
                return;
            }

            // Two result shapes arrive under the crop code: the cropper library's own result
            // extra, checked against resultCode, or an intent whose "crop" extra holds the cropped
            // Uri. Either way the image goes on to PhotoEditorActivity with "edit" false.
            if (data.hasExtra(CropImage.CROP_IMAGE_EXTRA_RESULT)) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);

                if (resultCode == Activity.RESULT_OK) {
                    Uri resultUri = result.getUri();
                    Intent intent = new Intent(context, PhotoEditorActivity.class);
                    intent.putExtra("image", resultUri);
                    intent.putExtra("edit", false);
                    startActivityForResult(intent, PHOTO_EDITOR_REQUEST);
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // On a crop error nothing further is launched, so the flow ends without a
                    // pack; the error goes to the log.
                    Log.e("WS", "Crop failed", result.getError());
                }
            } else {
                if (resultCode == Activity.RESULT_OK) {
                    Uri resultUri = (Uri) data.getExtras().get("crop");
                    Intent intent = new Intent(context, PhotoEditorActivity.class);
                    intent.putExtra("image", resultUri);
                    intent.putExtra("edit", false);
                    intent.putExtra("isIcon", false);
                    startActivityForResult(intent, PHOTO_EDITOR_REQUEST);
                }
            }

        } else if (requestCode == PHOTO_EDITOR_REQUEST) {

            if (resultCode == Activity.RESULT_OK) {


                // The editor's output is taken from bitmap.png in the default external directory,
                // exposed through the app's FileProvider authority, not from its result intent.
                // The path is joined by plain concatenation, so that directory string has to end
                // with a separator.
                Uri iconUri = FileProvider.getUriForFile(context,
                        "com.md.stickerkade.provider",
                        new File(FileUtils.getDirDefaultExternal(context) + "bitmap.png"));
                createNewStickerPackAndOpenIt(newName, newCreator, iconUri);
            }
        }
    }

    /**
     * An empty list shows the empty-state view and leaves the old adapter in place. Otherwise a
     * fresh adapter is built, and a layout listener is added so the row width can be measured once
     * views exist.
     */
    public void showStickerPackList(List<StickerPack> stickerPackList) {
        if (stickerPackList.size() > 0) {
            viewNoStickers.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            allStickerPacksListAdapter = new StickerPackListAdapter(stickerPackList);
            recyclerView.setAdapter(allStickerPacksListAdapter);

            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this::recalculateColumnCount);

        } else {
            viewNoStickers.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
    /**
     * Sizes previews from the first visible row: columns = width / previewSize, held between 1 and
     * STICKER_PREVIEW_DISPLAY_LIMIT. A 300 px row with a 144 px preview gives 2; a 1000 px row
     * gives 6, capped to 5; an unmeasured 0 px row gives 1. Nothing happens while no row is bound,
     * and any exception falls back to 4.
     */
    private void recalculateColumnCount() {
        final int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        StickerPackListItemViewHolder viewHolder = (StickerPackListItemViewHolder) recyclerView.findViewHolderForAdapterPosition(firstVisibleItemPosition);
        if (viewHolder != null) {
            try {
                final int previewSize = getResources().getDimensionPixelSize(R.dimen.spacing_48dp);
                final int previewPadding = 0;
                int numColumns = Math.min(STICKER_PREVIEW_DISPLAY_LIMIT, Math.max(viewHolder.imageRowView.getMeasuredWidth() / (previewSize + previewPadding), 1));
                allStickerPacksListAdapter.setMaxNumberOfStickersInARow(numColumns);
            } catch (Exception e) {
                Log.e("WS", e.getLocalizedMessage(), e);
                allStickerPacksListAdapter.setMaxNumberOfStickersInARow(4);
            }
        }
    }
    private void addNewStickerPackInInterface() {
        // Makes sure this folder exists on shared external storage before the dialog opens; this
        // is the step that needs the storage permission.
        String directory = Environment.getExternalStorageDirectory().getPath() + "/StickerKade/Fonts";
        FileUtils.dirChecker(directory);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.create_new_sticker);
        builder.setMessage(getString(R.string.create_hint_message));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        final AppCompatEditText nameBox = new AppCompatEditText(context);
        nameBox.setLines(1);
        // One LayoutParams object serves both fields, so their 50 px side margins and 10 px bottom
        // margin always match.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(50, 0, 50, 10);
        nameBox.setLayoutParams(lp);
        nameBox.setHint(R.string.pack_name);
        nameBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        layout.addView(nameBox);

        final AppCompatEditText creatorBox = new AppCompatEditText(context);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            creatorBox.setAutofillHints("name");
        }
        creatorBox.setLines(1);
        creatorBox.setLayoutParams(lp);
        creatorBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        creatorBox.setHint(R.string.author);

        layout.addView(creatorBox);

        builder.setView(layout);

        // Set up the buttons
        builder.setPositiveButton(R.string.next, null);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog alertDialog = builder.create();
        // Forces right-to-left layout for the dialog whatever the device locale.
        ViewCompat.setLayoutDirection(alertDialog.getWindow().getDecorView(), ViewCompat.LAYOUT_DIRECTION_RTL);
        alertDialog.show();
        // The builder was given a null positive listener, and the real one is set here after
        // show(). This keeps the dialog open when validation fails, since a builder listener is
        // followed by automatic dismissal. getButton returns the button only once the dialog has
        // been shown.
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both checks run before the combined test so each empty field shows its own error
                // at once.
                if (TextUtils.isEmpty(nameBox.getText())) {
                    nameBox.setError(getString(R.string.pack_name_required));
                }

                if (TextUtils.isEmpty(creatorBox.getText())) {
                    creatorBox.setError(getString(R.string.author_required));
                }

                if (!TextUtils.isEmpty(nameBox.getText()) && !TextUtils.isEmpty(creatorBox.getText())) {

                    alertDialog.dismiss();
                    createDialogForPickingIconImage(nameBox, creatorBox);

                }
            }
        });

        // اضافه کردن کلید ok توسط کلید اینتر
        creatorBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key or the keyboard's Done action submits through the same
                // validation as tapping the button. Returning false still lets default handling
                // run.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    positiveButton.performClick();
                }
                return false;
            }
        });
    }
    private void updateContents(String identifier) throws IOException, JSONException {
        String path = Utils.getDownloadPath(context) + "/temp.txt";
        String contentsPath = Utils.getContentsPath(context);
        String data = FileUtils.readString(path);
        String json = FileUtils.readString(contentsPath);
        JSONObject jsonObject = new JSONObject(json);
        JSONArray jsonArray = jsonObject.getJSONArray("sticker_packs");
        JSONObject tempContent = new JSONObject(data);

        if (!tempContent.has("image_data_version")) {
            tempContent.put("image_data_version", 1);
        }
        if (!tempContent.has("avoid_cache")) {
            tempContent.put("avoid_cache", false);
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            if (jsonArray.getJSONObject(i).get("identifier").equals(tempContent.get("identifier"))) {
                Utils.removeFromJSONArray(jsonArray, i);
            }
        }
        jsonArray.put(tempContent);
        FileUtils.writeToFile(contentsPath, jsonObject.toString(4).replace("\\u003d", "=").replace("\\", ""));
        FileUtils.delete(path);
    }

    private void createDialogForPickingIconImage(EditText nameBox, EditText creatorBox) {

        // Not cancelable and with a single button, so the only way out is on to the picker. The
        // box texts are read at tap time.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.pick_icon_image)
                .setCancelable(false)
                .setPositiveButton(R.string.lets_go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openFileTray(nameBox.getText().toString(), creatorBox.getText().toString());
                    }
                })
                .create();
        ViewCompat.setLayoutDirection(alertDialog.getWindow().getDecorView(), ViewCompat.LAYOUT_DIRECTION_RTL);

        alertDialog.show();

    }
    /**
     * The identifier is "STK_" plus seven characters drawn by SecureRandom from a 29-symbol
     * alphabet, 11 characters in all. The icon is converted under that identifier, and the pack
     * starts with an empty sticker list.
     */
    private void createNewStickerPackAndOpenIt(String name, String publisher, Uri iconUri) {
        RandomString gen = new RandomString(7, new SecureRandom(), "0123456789ACEFGHJKLMNPQRUVWXY");
        String identifier = "STK_" + gen.nextString();
        ImageManipulation.convertIconTrayToWebP(iconUri, identifier, context);

        StickerPack stickerPack = new StickerPack(
                identifier,
                name,
                publisher,
                "icon.png",
                "info@publisher.example",
                "https://publisher.example",
                "",
                "",
                "1",
                false,
                false,
                new ArrayList<>());
        // The pack is registered in two stores, StickerBook and StickersHelper. Each is written to
        // JSON at once, before the details screen opens and looks the identifier up.
        StickerBook.addStickerPackExisting(stickerPack);
        FileUtils.writeStickerBookJSON(StickerBook.getAllStickerPacks(), context);

        StickersHelper.init(context);
        StickersHelper.addStickerPackExisting(stickerPack);
        StickersHelper.writeStickerBookJSON(StickersHelper.getAllStickerPacks(), context);

        Intent intent = new Intent(context, StickerPackDetailsActivity.class);
        intent.putExtra("show_up_button", true);
        intent.putExtra("sticker_pack", identifier);
        intent.putExtra("isNewlyCreated", true);
        startActivity(intent);
    }
    /**
     * Stores the typed values in the static fields before leaving, since the later result
     * callbacks receive them no other way.
     */
    private void openFileTray(String newName, String newCreator) {
        MakerActivity.newName = newName;
        MakerActivity.newCreator = newCreator;

        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, PICK_ICON_REQUEST);
    }
}
