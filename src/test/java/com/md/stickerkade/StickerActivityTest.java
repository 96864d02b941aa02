/*
 * Tests StickerActivity against the test base's server. One test downloads a pack into app files,
 * registers it in contents.json, previews it and builds the WhatsApp add intent, then reopens it
 * without a server to show it loads from local files. Others check the not-found state for an
 * unknown id and that the bookmark menu item toggles an entry that BookmarkActivity lists.
 */
package com.md.stickerkade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.md.stickerkade.adapters.PreviewAdapter;
import com.md.stickerkade.utils.DataManager;
import com.md.stickerkade.utils.FileUtils;
import com.md.stickerkade.utils.StickersHelper;
import com.md.stickerkade.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StickerActivityTest extends AppTest {

    /**
     * Runs before every test, so no test sees a pack recorded in memory by an earlier one.
     */
    @Before
    public void clearPacks() {
        // The packs are static and outlive each test's files folder.
        StickersHelper.allStickerPacks = new ArrayList<>();
    }

    /**
     * Passes the id as a String extra and runs the screen through create, start and resume.
     */
    private StickerActivity open(String id) {
        return Robolectric.buildActivity(StickerActivity.class,
                new Intent(app, StickerActivity.class).putExtra("id", id)).setup().get();
    }

    private static String text(StickerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadSavesPackThenPreviewsAndAddsIt() throws Exception {
        StickerActivity a = open("101");
        // The details load asynchronously; the sticker view shows only once they have arrived.
        await(() -> a.findViewById(R.id.view_sticker).getVisibility() == View.VISIBLE);
        assertEquals("Name Art", text(a, R.id.tv_name));
        assertEquals("Letter Lab", text(a, R.id.tv_publisher));

        a.findViewById(R.id.btn_download).performClick();
        // The add button appears only after the download has finished, so every check below can
        // read the files.
        await(() -> a.findViewById(R.id.btn_add_whatsapp).getVisibility() == View.VISIBLE);
        // Files go under the download path in a folder named by the pack id; the icon and the
        // first and last stickers must be non-empty.
        String dir = Utils.getDownloadPath(app) + "101/";
        for (String name : new String[]{"icon.png", "01.webp", "06.webp"}) {
            assertTrue(name, new File(dir + name).length() > 0);
        }
        // contents.json holds a "sticker_packs" array; this pack is its first entry, with six
        // stickers named 01.webp to 06.webp.
        JSONObject pack = new JSONObject(FileUtils.readString(Utils.getContentsPath(app)))
                .getJSONArray("sticker_packs").getJSONObject(0);
        assertEquals("101", pack.getString("identifier"));
        assertEquals("icon.png", pack.getString("tray_image_file"));
        JSONArray stickers = pack.getJSONArray("stickers");
        assertEquals(6, stickers.length());
        assertEquals("06.webp", stickers.getJSONObject(5).getString("image_file"));
        // Only the first sticker's emojis are checked, and the list must not be empty.
        assertTrue(stickers.getJSONObject(0).getJSONArray("emojis").length() > 0);
        RecyclerView preview = a.findViewById(R.id.recycler_sticker_preview);
        assertTrue(preview.getAdapter() instanceof PreviewAdapter);
        assertEquals(6, preview.getAdapter().getItemCount());
        // Once downloaded, the download button is hidden and the preview adapter replaces the
        // earlier list.
        assertEquals(View.GONE, a.findViewById(R.id.btn_download).getVisibility());

        // WhatsApp is not installed here, so the pack is not whitelisted: the "add" state.
        assertEquals(app.getString(R.string.add_to_whatsapp), text(a, R.id.btn_add_whatsapp));
        a.findViewById(R.id.btn_add_whatsapp).performClick();
        // The add request is started for a result, so it is read from the for-result queue.
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", intent.getAction());
        assertEquals("101", intent.getStringExtra("sticker_pack_id"));
        // The authority comes from the build config and must match the app's provider.
        assertEquals(BuildConfig.CONTENT_PROVIDER_AUTHORITY, intent.getStringExtra("sticker_pack_authority"));
        assertEquals("Name Art", intent.getStringExtra("sticker_pack_name"));

        // Opened again with no server, it shows its local files.
        settings().edit().putString("base_url", "http://127.0.0.1:9/").commit();
        // No await here: with the files present, the sticker view is visible right after setup.
        StickerActivity again = open("101");
        assertEquals(View.VISIBLE, again.findViewById(R.id.view_sticker).getVisibility());
        assertEquals("Name Art", text(again, R.id.tv_name));
        RecyclerView local = again.findViewById(R.id.recycler_sticker_preview);
        assertEquals(6, local.getAdapter().getItemCount());
    }

    @Test
    public void unknownIdShowsNotFound() {
        // An id the server does not know shows the not-found text, hides the sticker view and
        // offers no retry.
        StickerActivity a = open("999");
        await(() -> a.findViewById(R.id.view_result).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.sticker_not_found), text(a, R.id.tv_result));
        assertEquals(View.GONE, a.findViewById(R.id.view_sticker).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_try_again).getVisibility());
    }

    @Test
    public void bookmarkIsListedByBookmarkActivityAndToggles() {
        StickerActivity a = open("102");
        // The first click adds pack 102 to the favorites.
        shadowOf(a).clickMenuItem(R.id.action_bookmark);

        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        RecyclerView list = bookmarks.findViewById(R.id.recycler_bookmark_activity);
        await(() -> list.getVisibility() == View.VISIBLE);
        // Bookmarks holds only pack 102, so its list has one row.
        assertEquals(1, list.getAdapter().getItemCount());

        shadowOf(a).clickMenuItem(R.id.action_bookmark);
        // The second click removes it, leaving the favorites string empty.
        assertEquals("", new DataManager(app).getFavorites());
    }
}
