/*
 * Robolectric tests of the downloads screen. With one pack written through StickersHelper, it
 * lists that pack and opens it; with none, it shows the empty text.
 */
package com.md.stickerkade;

import static com.md.stickerkade.CategoryActivityTest.laidOut;
import static com.md.stickerkade.SettingsActivityTest.moreRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.md.stickerkade.utils.StickersHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadsActivityTest extends AppTest {

    @Before
    public void noPacksInMemory() {
        // allStickerPacks is static and outlives each test, so packs left by another test would
        // otherwise appear here and break noDownloadsShowsText.
        StickersHelper.allStickerPacks.clear();
    }

    @Test
    public void listsDownloadedPacksAndOpensThem() {
        // Writes a single pack, id "104", before the activity is built, so its list holds exactly
        // that row.
        StickersHelper.writeStickerBookJSON(new ArrayList<>(List.of(new StickerPack("104", "Emoji Faces", "Kade Studio",
                "icon.png", "", "", "", "", "1", false, true, new ArrayList<>()))), app);
        DownloadsActivity a = Robolectric.buildActivity(DownloadsActivity.class, moreRow(1)).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.tv_no_downloads).getVisibility());
        RecyclerView rv = laidOut(a, R.id.recycler_downloads);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Emoji Faces", ((TextView) row.findViewById(R.id.tv_item_sticker_name)).getText().toString());
        row.performClick();
        Intent sticker = shadowOf(a).getNextStartedActivity();
        assertEquals(StickerActivity.class.getName(), sticker.getComponent().getClassName());
        // The row's tap passes the pack's id unchanged as the string extra "id".
        assertEquals("104", sticker.getStringExtra("id"));
    }

    @Test
    public void noDownloadsShowsText() {
        DownloadsActivity a = Robolectric.buildActivity(DownloadsActivity.class, moreRow(1)).setup().get();
        // With the in-memory list cleared and nothing written, the empty text is visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_downloads).getVisibility());
    }
}
