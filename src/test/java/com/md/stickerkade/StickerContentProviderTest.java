package com.md.stickerkade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.md.stickerkade.utils.FileUtils;
import com.md.stickerkade.utils.StickersHelper;
import com.md.stickerkade.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StickerContentProviderTest {
    /**
     * Resolves against the Robolectric application, without the AppTest base the other tests use.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static Uri uri(String path) {
        return Uri.parse("content://" + BuildConfig.CONTENT_PROVIDER_AUTHORITY + "/" + path);
    }

    private Cursor query(String path) {
        return resolver.query(uri(path), null, null, null, null);
    }

    private void assertNoFile(String path) throws FileNotFoundException {
        // For a path the provider refuses, it is expected to return null rather than throw.
        assertEquals(null, resolver.openAssetFileDescriptor(uri(path), "r"));
    }

    @Test
    public void servesPacksOfContentsJsonAfterInsertReloadsThem() throws Exception {
        // The files hold plain text rather than images; the provider is expected to stream their
        // bytes unchanged.
        String dir = Utils.getDownloadPath(RuntimeEnvironment.getApplication()) + "7/";
        FileUtils.writeToFile(dir + "icon.png", "tray");
        FileUtils.writeToFile(dir + "01.webp", "sticker");
        // Declares pack 7 with image data version "2" and an animated flag, holding one sticker
        // with two emojis.
        FileUtils.writeToFile(Utils.getContentsPath(RuntimeEnvironment.getApplication()),
                "{\"sticker_packs\":[{\"identifier\":\"7\",\"name\":\"Seven\",\"publisher\":\"Me\","
                        + "\"tray_image_file\":\"icon.png\",\"image_data_version\":\"2\",\"animated_sticker_pack\":true,"
                        + "\"stickers\":[{\"image_file\":\"01.webp\",\"emojis\":[\"a\",\"b\"]}]}]}");
        // A pack already in memory stays until an insert on "metadata" reloads contents.json.
        StickersHelper.allStickerPacks = new ArrayList<>();
        // A pack placed straight into memory, which the first query must return instead of the
        // file's pack.
        StickersHelper.addStickerPackExisting(new StickerPack("old", "Old", "", "icon.png", "", "", "", "", "1",
                false, false, new ArrayList<>()));
        Cursor packs = query("metadata");
        assertTrue(packs.moveToFirst());
        assertEquals("old", packs.getString(packs.getColumnIndexOrThrow("sticker_pack_identifier")));
        // The insert carries no values; its only effect here is to reload the packs from
        // contents.json.
        resolver.insert(uri("metadata"), null);

        packs = query("metadata");
        // After the reload only pack 7 remains; the in-memory "old" pack is gone.
        assertEquals(1, packs.getCount());
        assertTrue(packs.moveToFirst());
        assertEquals("7", packs.getString(packs.getColumnIndexOrThrow("sticker_pack_identifier")));
        Cursor pack = query("metadata/7");
        assertTrue(pack.moveToFirst());
        assertEquals("Seven", pack.getString(pack.getColumnIndexOrThrow("sticker_pack_name")));
        assertEquals("icon.png", pack.getString(pack.getColumnIndexOrThrow("sticker_pack_icon")));
        assertEquals("2", pack.getString(pack.getColumnIndexOrThrow("image_data_version")));
        // The boolean animated flag comes back as 1 in an integer column.
        assertEquals(1, pack.getInt(pack.getColumnIndexOrThrow("animated_sticker_pack")));
        Cursor stickers = query("stickers/7");
        assertEquals(1, stickers.getCount());
        assertTrue(stickers.moveToFirst());
        assertEquals("01.webp", stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name")));
        // The emoji list is joined with commas: ["a","b"] becomes "a,b".
        assertEquals("a,b", stickers.getString(stickers.getColumnIndexOrThrow("sticker_emoji")));
        // Asset reads return the exact bytes written above.
        try (InputStream in = resolver.openAssetFileDescriptor(uri("stickers_asset/7/01.webp"), "r").createInputStream()) {
            assertEquals("sticker", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // Nothing for an unknown pack, nor for a file outside the pack.
        assertEquals(0, query("metadata/9").getCount());
        assertEquals(0, query("stickers/9").getCount());
        assertNoFile("stickers_asset/9/01.webp");
        // %2F is an encoded slash, so the name tries to reach contents.json through "../"; the
        // provider must refuse it.
        assertNoFile("stickers_asset/7/..%2Fcontents.json");
    }
}
