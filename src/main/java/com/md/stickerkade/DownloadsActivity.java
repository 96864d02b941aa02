/*
 * Lists the sticker packs saved on the device in a three-column grid, rebuilt on every onResume
 * from StickersHelper. Each stored pack becomes a StickerModel whose icon is a local file path.
 * That path joins the download folder, the pack identifier and the pack's tray image name. When no
 * pack is stored, a no-downloads text shows over the empty grid.
 */
package com.md.stickerkade;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.md.stickerkade.adapters.StickersAdapter;
import com.md.stickerkade.models.StickerModel;
import com.md.stickerkade.utils.StickersHelper;
import com.md.stickerkade.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the sticker packs downloaded through StickerActivity (StickersHelper's contents.json),
 * each with the tray icon saved in its folder.
 */
public class DownloadsActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private AppCompatTextView tvNoDownloads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.more_downloads);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        tvNoDownloads = findViewById(R.id.tv_no_downloads);
        recyclerView = findViewById(R.id.recycler_downloads);
        // Set once here; onResume only swaps the adapter.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded each time, so a pack downloaded from a page opened here shows on return.
        StickersHelper.init(this);
        ArrayList<StickerModel> stickers = new ArrayList<>();
        for (StickerPack pack : StickersHelper.getAllStickerPacks()) {
            // For identifier 7 with tray file icon.png, this is the download path followed by 7,
            // the separator and icon.png, the folder StickerActivity writes to.
            String icon = Utils.getDownloadPath(this) + pack.identifier + File.separator + pack.tray_image_file;
            stickers.add(new StickerModel(pack.identifier, pack.name, icon, pack.animated_sticker_pack));
        }
        // The text shows only when the list is empty, and hides again once a pack is stored.
        tvNoDownloads.setVisibility(stickers.isEmpty() ? View.VISIBLE : View.GONE);
        // A new adapter each time, so removed or added packs are reflected.
        recyclerView.setAdapter(new StickersAdapter(this, stickers));
    }
}
