/*
 * Shows a single sticker pack and takes it from the server to WhatsApp in steps. onCreate first
 * looks for a downloaded pack with the intent's id in StickersHelper. If it finds one, showLocal
 * fills the header from the stored pack and offers the WhatsApp button. If not, showData requests
 * sticker.php, fills name, publisher, animated and urls, and offers Download. download fetches
 * urls one at a time into numbered files; savePack then records the pack in StickersHelper and
 * contents.json and switches to the local view. The bookmark menu item toggles DataManager's
 * favorite for the same id.
 */
package com.md.stickerkade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.md.stickerkade.adapters.PreviewAdapter;
import com.md.stickerkade.utils.DataManager;
import com.md.stickerkade.utils.Market;
import com.md.stickerkade.utils.StickersHelper;
import com.md.stickerkade.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One sticker pack (extra "id"): its details from sticker.php, or from contents.json once
 * downloaded. Download saves the tray icon as icon.png and the stickers as 01.webp, 02.webp, ...
 * under Utils.getDownloadPath/<id>/ and adds the pack to StickersHelper, whose packs
 * StickerContentProvider serves to WhatsApp.
 */
public class StickerActivity extends AppCompatActivity {
    /**
     * Request code sent with the WhatsApp intent.
     */
    private static final int ADD_PACK = 200;

    private Context mContext;
    private Toolbar toolbar;
    private RelativeLayout viewLoading;
    private LinearLayout viewResult;
    private AppCompatTextView tvResult;
    private AppCompatImageView ivResult;
    private AppCompatButton btnTryAgain;
    private LinearLayout viewSticker;
    private AppCompatImageView ivIcon;
    private AppCompatTextView tvName;
    private AppCompatTextView tvPublisher;
    private AppCompatTextView tvCount;
    private AppCompatButton btnDownload;
    private AppCompatButton btnAddWhatsApp;
    private RecyclerView recyclerView;
    private DataManager dataManager;

    /**
     * Read with getStringExtra, which gives null when the extra was put as an int, so callers must
     * pass the id as a String.
     */
    private String id;
    private String name;
    private String publisher;
    /**
     * Kept from the server answer for savePack, which stores it with the pack.
     */
    private boolean animated;
    /** The icon's URL, then each sticker's, as sticker.php lists them. */
    /** WhatsApp wants at least one emoji per sticker; neither the server nor the maker names any. */
    public static final List<String> EMOJIS = Collections.singletonList("\uD83D\uDE00");
    /**
     * Filled only by showData. A pack opened from local files leaves it empty, but then the
     * download button is hidden.
     */
    private final ArrayList<String> urls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        mContext = this;
        id = getIntent().getStringExtra("id");
        // Stores the bookmark state read by the options menu.
        dataManager = new DataManager(mContext);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        viewLoading = findViewById(R.id.view_loading);
        viewResult = findViewById(R.id.view_result);
        tvResult = findViewById(R.id.tv_result);
        ivResult = findViewById(R.id.iv_result);
        btnTryAgain = findViewById(R.id.btn_try_again);
        viewSticker = findViewById(R.id.view_sticker);
        ivIcon = findViewById(R.id.iv_icon);
        tvName = findViewById(R.id.tv_name);
        tvPublisher = findViewById(R.id.tv_publisher);
        tvCount = findViewById(R.id.tv_count);
        btnDownload = findViewById(R.id.btn_download);
        btnAddWhatsApp = findViewById(R.id.btn_add_whatsapp);
        recyclerView = findViewById(R.id.recycler_sticker_preview);
        // Four previews per row.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));

        btnTryAgain.setOnClickListener(v -> showData());
        // Starts from index 0, the tray icon, followed by the stickers in order.
        btnDownload.setOnClickListener(v -> download(0));
        btnAddWhatsApp.setOnClickListener(v -> addToWhatsApp(this, id, name));

        // A downloaded pack opens on its local files, with no request.
        StickersHelper.init(mContext);
        // init first, so the lookup sees packs saved since the helper was last loaded.
        StickerPack pack = StickersHelper.getStickerPackById(id);
        if (pack != null) {
            showLocal(pack);
        } else {
            showData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from WhatsApp the pack may have been added.
        if (btnAddWhatsApp.getVisibility() == View.VISIBLE) {
            updateWhatsAppButton();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sticker, menu);
        // invalidateOptionsMenu after each toggle reruns this, so the star follows the stored
        // state.
        menu.findItem(R.id.action_bookmark).setIcon(dataManager.isFavorite(id)
                ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_bookmark) {
            if (dataManager.isFavorite(id)) {
                dataManager.removeFavorite(id);
            } else {
                dataManager.addFavorite(id);
            }
            invalidateOptionsMenu();
            return true;
        } else if (item.getItemId() == R.id.action_share) {
            // name stays null until a pack is shown, so an early tap shares nothing.
            if (name != null) {
                Utils.shareSticker(mContext, Market.valueOf(BuildConfig.MARKET), id, name);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showData() {
        viewLoading.setVisibility(View.VISIBLE);
        viewResult.setVisibility(View.GONE);
        viewSticker.setVisibility(View.GONE);

        // For id 42 this is the base URL followed by sticker.php?lang=, the build's language, and
        // &id=42.
        String url = Utils.getBaseUrl(this) + "sticker.php?lang=" + BuildConfig.LANGUAGE + "&id=" + id;

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Cache-Control", "no-cache");
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // A screen closed before the answer came has nothing left to fill.
                if (isDestroyed()) {
                    return;
                }
                try {
                    JSONObject response = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
                    // An unknown id answers with an empty list instead of an object.
                    JSONObject data = response.getBoolean("success") ? response.optJSONObject("data") : null;
                    // Covers both a failed flag and a missing object: not-found text with no image
                    // and no retry.
                    if (data == null) {
                        showResult(R.string.sticker_not_found, false);
                        return;
                    }
                    name = data.getString("name");
                    publisher = data.getString("publisher");
                    animated = data.getBoolean("animated");
                    JSONArray stickers = data.getJSONArray("stickers");
                    // Cleared so a retry does not append a second copy after the first.
                    urls.clear();
                    // The icon takes index 0, which fileName maps to icon.png; the stickers follow
                    // from 1.
                    urls.add(data.getString("icon"));
                    for (int i = 0; i < stickers.length(); i++) {
                        urls.add(stickers.getString(i));
                    }
                    // The count shown is the server's "count" field, not the number of sticker
                    // URLs.
                    showPack(data.getString("icon"), data.getInt("count"));
                    // Download is offered and the WhatsApp button stays hidden until the files are
                    // saved.
                    btnDownload.setVisibility(View.VISIBLE);
                    btnAddWhatsApp.setVisibility(View.GONE);
                } catch (JSONException e) {
                    showResult(R.string.no_internet_error, true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                showResult(R.string.no_internet_error, true);
            }
        });
    }

    /** A failed request shows the no-connection image and a retry; a missing pack neither. */
    private void showResult(int text, boolean retry) {
        viewLoading.setVisibility(View.GONE);
        viewSticker.setVisibility(View.GONE);
        viewResult.setVisibility(View.VISIBLE);
        ivResult.setVisibility(retry ? View.VISIBLE : View.GONE);
        tvResult.setText(text);
        btnTryAgain.setVisibility(retry ? View.VISIBLE : View.GONE);
    }

    /**
     * icon is a URL string for a server pack or a File for a local one; Glide loads either, with a
     * placeholder until it arrives.
     */
    private void showPack(Object icon, int count) {
        viewLoading.setVisibility(View.GONE);
        viewResult.setVisibility(View.GONE);
        viewSticker.setVisibility(View.VISIBLE);
        getSupportActionBar().setTitle(name);
        tvName.setText(name);
        tvPublisher.setText(publisher);
        tvCount.setText(getString(R.string.sticker_count, count));
        Glide.with(this).load(icon).placeholder(R.drawable.sticker_error).into(ivIcon);
    }

    /**
     * Fills the header from the stored pack; the preview count is the number of stickers it holds.
     */
    private void showLocal(StickerPack pack) {
        name = pack.name;
        publisher = pack.publisher;
        int count = pack.getStickers().size();
        // The same folder download writes to: the download path joined with the id, then the tray
        // file name.
        showPack(new File(Utils.getDownloadPath(mContext) + id, pack.tray_image_file), count);
        btnDownload.setVisibility(View.GONE);
        btnAddWhatsApp.setVisibility(View.VISIBLE);
        updateWhatsAppButton();
        recyclerView.setAdapter(new PreviewAdapter(mContext, id, count));
    }

    /** Index 0 is the tray icon; the stickers are numbered from 01, as PreviewAdapter reads them. */
    private static String fileName(int index) {
        // Locale.US keeps the digits ASCII even under the "fa" locale, so names match on every
        // device. Index 3 gives 03.webp, index 12 gives 12.webp.
        return index == 0 ? "icon.png" : String.format(Locale.US, "%02d.webp", index);
    }

    /** Saves urls[index] to its file, then the next one; once all are in, saves the pack. */
    private void download(int index) {
        // With an icon and 10 stickers, urls holds 11 entries. Indexes 0 to 10 are fetched, and
        // index 11 ends the chain in savePack.
        if (index == urls.size()) {
            savePack();
            return;
        }
        // Disabled for the whole chain so a second tap cannot start a parallel download.
        btnDownload.setEnabled(false);
        btnDownload.setText(getString(R.string.downloading, index + 1, urls.size()));
        // The next request starts only from this one's success, so files are fetched strictly in
        // order.
        new AsyncHttpClient().get(urls.get(index), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                File file = new File(Utils.getDownloadPath(mContext) + id, fileName(index));
                // Creates the pack folder on the first file; on later files it is already there.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(bytes);
                } catch (IOException e) {
                    // A write error stops the chain. The next tap starts again from index 0 and
                    // overwrites the files already saved.
                    downloadFailed();
                    return;
                }
                download(index + 1);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                downloadFailed();
            }
        });
    }

    /**
     * Restores the button so the user can start over, and reports the failure.
     */
    private void downloadFailed() {
        btnDownload.setEnabled(true);
        btnDownload.setText(R.string.download);
        Toast.makeText(mContext, R.string.no_internet_error, Toast.LENGTH_LONG).show();
    }

    private void savePack() {
        ArrayList<Sticker> stickers = new ArrayList<>();
        // Starts at 1 to skip the icon, so sticker i is stored as fileName(i), matching the files
        // written.
        for (int i = 1; i < urls.size(); i++) {
            stickers.add(new Sticker(fileName(i), EMOJIS));
        }
        // The tray image is fileName(0), the icon.png written first.
        StickerPack pack = new StickerPack(id, name, publisher, fileName(0), "", "", "", "", "1",
                false, animated, stickers);
        // Reloaded so the check below sees packs saved by other screens.
        StickersHelper.init(mContext);
        // A new pack is added and an existing one replaced, so a repeat download does not list the
        // pack twice.
        if (StickersHelper.getStickerPackById(id) == null) {
            StickersHelper.addStickerPackExisting(pack);
        } else {
            StickersHelper.replaceStickerPack(pack);
        }
        // Writes every pack, not just this one, so the stored file matches the helper's full list.
        StickersHelper.writeStickerBookJSON(StickersHelper.getAllStickerPacks(), mContext);
        // Switches to the local view, with the WhatsApp button and previews from the saved files.
        showLocal(pack);
    }

    private void updateWhatsAppButton() {
        // Asks whether WhatsApp already holds this pack id.
        boolean added = WhitelistCheck.isWhitelisted(mContext, id, "com.whatsapp");
        // Once added, the button stays disabled and shows the already-added text.
        btnAddWhatsApp.setEnabled(!added);
        btnAddWhatsApp.setText(added ? R.string.already_added : R.string.add_to_whatsapp);
    }

    /**
     * Asks WhatsApp to add the pack, which it reads from StickerContentProvider. The maker's pack
     * details screen asks the same way.
     */
    public static void addToWhatsApp(Activity activity, String id, String name) {
        // WhatsApp looks the pack up by id through the content provider authority from the build
        // configuration.
        Intent intent = new Intent("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", id);
        intent.putExtra("sticker_pack_authority", BuildConfig.CONTENT_PROVIDER_AUTHORITY);
        intent.putExtra("sticker_pack_name", name);
        try {
            // WhatsApp answers only a request for a result.
            activity.startActivityForResult(intent, ADD_PACK);
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app handles the WhatsApp action.
            Toast.makeText(activity, R.string.whatsapp_not_found, Toast.LENGTH_LONG).show();
        }
    }
}
