package com.md.stickerkade.maker;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.md.stickerkade.StickerPack;
import com.md.stickerkade.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The packs made in the maker, kept in their own file (FileUtils.getStickerBookPath), apart from
 * the downloaded packs StickersHelper keeps in contents.json.
 */
public class StickerBook {
    private static ArrayList<StickerPack> allStickerPacks = new ArrayList<>();

    /**
     * Reloads the book from its file. A missing file gives an empty book; an unreadable one keeps
     * the packs already in memory, so the next write does not wipe them.
     */
    public static void init(Context context) {
        File file = new File(FileUtils.getStickerBookPath(context));
        if (!file.exists()) {
            allStickerPacks = new ArrayList<>();
            return;
        }
        try {
            ArrayList<StickerPack> stickerPacks = new GsonBuilder()
                    .registerTypeAdapter(Uri.class, new FileUtils.UriDeserializer()).create()
                    .fromJson(FileUtils.readString(file.getPath()),
                            new TypeToken<ArrayList<StickerPack>>() {
                            }.getType());
            allStickerPacks = stickerPacks != null ? stickerPacks : new ArrayList<>();
        } catch (IOException | JsonParseException e) {
            Log.e("StickerBook", "Could not read the sticker book", e);
        }
    }

    /** A copy of the book's list, so that callers who reorder it do not reorder the book. */
    public static ArrayList<StickerPack> getAllStickerPacks() {
        return new ArrayList<>(allStickerPacks);
    }

    public static void addStickerPackExisting(StickerPack stickerPack) {
        allStickerPacks.add(stickerPack);
    }
}
