/*
 * File helpers for the maker: whole-file UTF-8 reading and writing, the app's storage paths, the
 * JSON store of made packs, decoding a content Uri into a Bitmap, and zipping a pack folder for
 * sharing. All stream copying goes through the private copy loop. writeToFile creates missing
 * parent folders, and getDirDefaultExternal creates its folder on each call, so callers can append
 * a file name to either and write at once.
 */
package com.md.stickerkade.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.md.stickerkade.R;
import com.md.stickerkade.StickerPack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /** Reads the whole file as UTF-8 text. */
    public static String readString(String path) throws IOException {
        // try-with-resources closes the stream even if copy throws part way.
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Replaces the file's content with data (UTF-8), creating missing parent folders first. */
    public static void writeToFile(String path, String data) throws IOException {
        // If the folder cannot be made, the FileOutputStream below throws instead.
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // FileOutputStream truncates an existing file, so the old content is replaced and not
        // appended to.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Returns false when the file is missing or could not be removed; a folder that still holds
     * files is not removed.
     */
    public static boolean delete(String path) {
        return new File(path).delete();
    }

    /**
     * mkdirs also creates any missing parents, and an existing folder is left as it is.
     */
    public static void dirChecker(String dir) {
        File f = new File(dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * The app's external files folder (internal files folder when no external storage is
     * mounted), ending with a separator. Both are covered by the FileProvider's paths.
     */
    public static String getDirDefaultExternal(Context context) {
        String dir = Utils.getSafeDirDefaultExternal(context, "");
        dirChecker(dir);
        // The trailing separator lets callers append a name directly, as in
        // getDirDefaultExternal(this) + "bitmap.png".
        return dir + File.separator;
    }

    /** The maker's own book of packs, kept apart from StickersHelper's contents.json. */
    public static String getStickerBookPath(Context context) {
        return Utils.getFilesPath(context) + "sticker_book.json";
    }

    /**
     * Errors are only logged, so the caller gets no sign that the book was not saved.
     */
    public static void writeStickerBookJSON(List<StickerPack> stickerPacks, Context context) {
        try {
            writeToFile(getStickerBookPath(context), new Gson().toJson(stickerPacks));
        } catch (IOException e) {
            Log.e(TAG, "Could not write the sticker book", e);
        }
    }

    public static class UriDeserializer implements JsonDeserializer<Uri> {
        @Override
        public Uri deserialize(JsonElement src, Type srcType, JsonDeserializationContext context) throws JsonParseException {
            // Turns the stored string form back into a Uri. StickerBook registers this when it
            // reads the book, and an element that is not a string makes getAsString throw.
            return Uri.parse(src.getAsString());
        }
    }

    public static Bitmap getBitmapFromUri(Context context, Uri uri) throws IOException {
        // openInputStream can return null, so that case becomes a FileNotFoundException and
        // callers handle one kind of exception.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new FileNotFoundException("Cannot open " + uri);
            }
            // decodeStream returns null for data it cannot decode rather than throwing, hence the
            // check.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Not a decodable image: " + uri);
            }
            return bitmap;
        }
    }

    /**
     * Zips every file of the pack's folder into <default external dir>/<identifier>.zip and
     * offers it to the share chooser.
     */
    public static void createStickerPackZip(Context context, StickerPack stickerPack) {
        String identifier = stickerPack.getIdentifier();
        // listFiles gives null when the folder is missing or cannot be read. An empty folder still
        // produces an empty zip, which is then shared.
        File[] files = new File(Utils.getDownloadPath(context) + identifier + "/").listFiles();
        if (files == null) {
            Log.e(TAG, "No folder for pack " + identifier);
            return;
        }
        String zipPath = getDirDefaultExternal(context) + identifier + ".zip";
        // The zip has a fixed name per pack, so each call replaces the previous zip.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (File file : files) {
                // Subfolders are skipped, so only top-level files go in, each under its bare name.
                if (!file.isFile()) {
                    continue;
                }
                zip.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, zip);
                }
                zip.closeEntry();
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not zip pack " + identifier, e);
            // Nothing is shared after a failed zip.
            return;
        }
        Utils.shareFile(context, "application/zip", zipPath, context.getString(R.string.share_using));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Example: a 20000-byte file is written as 8192, 8192 and then 3616 bytes, and read
        // returns -1 after that.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
