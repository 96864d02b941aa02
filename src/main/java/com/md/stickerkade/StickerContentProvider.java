/*
 * Each call is routed by the UriMatcher code of its URI, and any URI outside the four patterns
 * gets null. The packs live in StickersHelper, not here: the all-packs query loads them when the
 * list is empty, an insert on "metadata" reloads them, and single-pack lookups go through
 * getStickerPackByIdWithContext. Rows are built in memory with MatrixCursor. A file request opens
 * a file from the pack's download folder only after its name is checked against the pack's tray
 * icon and sticker names.
 */
package com.md.stickerkade;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.md.stickerkade.utils.StickersHelper;
import com.md.stickerkade.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Serves StickersHelper's packs to WhatsApp by its sticker provider contract: the metadata of all
 * packs or of one, the stickers of a pack, and each sticker file and tray icon from
 * Utils.getDownloadPath/<id>/. An insert on "metadata" reloads the packs from contents.json.
 */
public class StickerContentProvider extends ContentProvider {
    /**
     * Each of the four patterns is registered under this authority, so a URI with any other
     * authority matches nothing.
     */
    private static final String AUTHORITY = BuildConfig.CONTENT_PROVIDER_AUTHORITY;
    private static final int PACKS = 1;
    private static final int PACK = 2;
    private static final int STICKERS = 3;
    private static final int ASSET = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * MatrixCursor.addRow fills columns by position, so this order must match the values in
     * addPack.
     */
    private static final String[] PACK_COLUMNS = {"sticker_pack_identifier", "sticker_pack_name",
            "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link",
            "ios_app_download_link", "sticker_pack_publisher_email", "sticker_pack_publisher_website",
            "sticker_pack_privacy_policy", "sticker_pack_license_agreement", "image_data_version",
            "whatsapp_will_not_cache_stickers", "animated_sticker_pack"};
    /**
     * The sticker rows in query are written in this order: file name, then emojis.
     */
    private static final String[] STICKER_COLUMNS = {"sticker_file_name", "sticker_emoji"};

    static {
        MATCHER.addURI(AUTHORITY, "metadata", PACKS);
        // "*" matches exactly one segment, so "metadata/<id>" is PACK and a deeper path matches
        // nothing.
        MATCHER.addURI(AUTHORITY, "metadata/*", PACK);
        MATCHER.addURI(AUTHORITY, "stickers/*", STICKERS);
        // The two segments are the pack id and the file name, which openAssetFile reads as path
        // segments 1 and 2.
        MATCHER.addURI(AUTHORITY, "stickers_asset/*/*", ASSET);
    }

    @Override
    public boolean onCreate() {
        // Nothing is loaded here; the packs are loaded by the first all-packs query or by an
        // insert.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        MatrixCursor cursor;
        if (match == PACKS) {
            cursor = new MatrixCursor(PACK_COLUMNS);
            // Only the all-packs query starts loading when the list is empty.
            if (StickersHelper.getAllStickerPacks().isEmpty()) {
                StickersHelper.init(getContext());
            }
            for (StickerPack pack : StickersHelper.getAllStickerPacks()) {
                addPack(cursor, pack);
            }
        } else if (match == PACK || match == STICKERS) {
            // PACK and STICKERS share the lookup; only the columns differ.
            cursor = new MatrixCursor(match == PACK ? PACK_COLUMNS : STICKER_COLUMNS);
            // An unknown pack gives an empty cursor.
            StickerPack pack = findPack(uri.getLastPathSegment());
            if (pack != null && match == PACK) {
                addPack(cursor, pack);
            } else if (pack != null) {
                for (Sticker sticker : pack.getStickers()) {
                    // Emojis are joined with commas, so ["a", "b"] gives "a,b", and a null list
                    // gives "".
                    cursor.addRow(new Object[]{sticker.getImage_file(),
                            sticker.emojis == null ? "" : TextUtils.join(",", sticker.emojis)});
                }
            }
        } else {
            return null;
        }
        // Observers registered on this uri are notified when a change to it is reported.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    private StickerPack findPack(String id) {
        return StickersHelper.getStickerPackByIdWithContext(id, getContext());
    }

    private static void addPack(MatrixCursor cursor, StickerPack pack) {
        // The store links are static in StickersHelper, so every pack row carries the same two
        // links. The booleans go out as 1 or 0.
        cursor.addRow(new Object[]{pack.identifier, pack.name, pack.publisher, pack.tray_image_file,
                StickersHelper.android_play_store_link, StickersHelper.ios_app_store_link,
                pack.publisher_email, pack.publisher_website, pack.privacy_policy_website,
                pack.license_agreement_website, pack.image_data_version, pack.avoid_cache ? 1 : 0,
                pack.animated_sticker_pack ? 1 : 0});
    }

    /** Opens stickers_asset/<id>/<file> when the file is the pack's tray icon or one of its stickers. */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Every other URI, "metadata" included, gets null here.
        if (MATCHER.match(uri) != ASSET) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        // Segments are [stickers_asset, id, file]; the matcher ensures there are exactly three.
        String id = segments.get(1);
        String fileName = segments.get(2);
        StickerPack pack = findPack(id);
        // A name that the pack does not list gets null rather than a file.
        if (pack == null || !isPackFile(pack, fileName)) {
            return null;
        }
        // The id is appended straight to the download path string, so that path must end with a
        // separator.
        File file = new File(Utils.getDownloadPath(getContext()) + id, fileName);
        // A missing file makes open throw FileNotFoundException to the caller. Offset 0 with
        // unknown length hands out the whole file.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    /**
     * The match is exact and case-sensitive; the tray icon is checked before the stickers.
     */
    private static boolean isPackFile(StickerPack pack, String fileName) {
        if (fileName.equals(pack.tray_image_file)) {
            return true;
        }
        for (Sticker sticker : pack.getStickers()) {
            if (fileName.equals(sticker.getImage_file())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case PACKS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".metadata";
            case PACK:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + ".metadata";
            case STICKERS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".stickers";
            case ASSET:
                // Only a ".png" ending gives image/png; "a.webp" and "a.jpg" both report
                // image/webp.
                return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "image/webp";
            default:
                return null;
        }
    }

    /** An insert on "metadata" reloads the packs from contents.json. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The values are ignored; a reload returns the same uri.
        if (MATCHER.match(uri) != PACKS) {
            return null;
        }
        StickersHelper.init(getContext());
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing can be deleted through the provider, so 0 rows is always reported.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates are not supported either; 0 rows.
        return 0;
    }
}
