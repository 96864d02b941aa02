/*
 * Keeps the app's sticker packs in one static in-memory list, loaded from the contents JSON file
 * under the stickers folder by init through Gson. Lookups call init again when the list is empty.
 * Lookups by id, without a Context, reuse the Context saved by the last init call. Add, replace
 * and delete change only the in-memory list. writeStickerBookJSON writes a given list back to the
 * same file, with the pack array under the key that init reads.
 */
package com.md.stickerkade.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.md.stickerkade.StickerPack;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StickersHelper {
    public static final String android_play_store_link ="https://play.google.com/store/apps/details?id=com.md.stickerkade";
    public static final String ios_app_store_link ="";
    static Context myContext;
    /**
     * Starts as an empty list. Add, delete and replace mutate this same object, but a successful
     * init swaps in a new list, so references from getAllStickerPacks taken earlier go stale.
     */
    public static ArrayList<StickerPack> allStickerPacks = checkIfPacksAreNull();

    /**
     * A read or parse failure gives an empty object, which lacks the key, so the current list
     * stays. Only a non-empty parsed list replaces it, so an empty array in the file also keeps
     * the old packs.
     */
    public static void init(Context context) {
        myContext = context;
        JSONObject json;
        try {
            json = new JSONObject(FileUtils.readString(Utils.getContentsPath(context)));
        } catch (JSONException | IOException e) {
            json = new JSONObject(); //to be handled by the next if
        }
        if (json.has("sticker_packs")) {
            ArrayList<StickerPack> stickerPacks = null;
            try {
                // getString returns the array's JSON text, which Gson then parses on its own.
                stickerPacks = getStickerPacks(json.getString("sticker_packs"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (stickerPacks != null && stickerPacks.size() != 0){
                allStickerPacks = stickerPacks;
            }
        }
    }

    private static ArrayList<StickerPack> getStickerPacks(String contentsString) {
        Type listType =
                new TypeToken<ArrayList<StickerPack>>() {
                }.getType();
       // Gson cannot build an abstract Uri by itself, so the registered adapter supplies one for
       // every Uri field of StickerPack.
       return  new GsonBuilder().registerTypeAdapter(Uri.class, new FileUtils.UriDeserializer()).create().fromJson(contentsString, listType);
    }

    // Runs during static initialization, while the field is still null
    private static ArrayList<StickerPack> checkIfPacksAreNull() {
        if (allStickerPacks == null)
            return new ArrayList<>();
        else return allStickerPacks;
    }

    public static void addStickerPackExisting(StickerPack stickerPack) {
        allStickerPacks.add(stickerPack);
    }

    public static ArrayList<StickerPack> getAllStickerPacks() {
        return allStickerPacks;
    }

    /**
     * Lazily reloads with the Context stored by the last init. It returns the first pack whose
     * identifier equals id, or null when none does.
     */
    public static StickerPack getStickerPackById(String id) {
        if (allStickerPacks.isEmpty()) {
            init(myContext);
        }
        Log.w("THIS IS THE ALL STICKER", allStickerPacks.toString());
        for (StickerPack stickerPack : allStickerPacks) {
            if (stickerPack.getIdentifier().equals(id)) {
                return stickerPack;
            }
        }
        return null;
    }

    public static StickerPack getStickerPackByIdWithContext(String id, Context context) {
        if (allStickerPacks.isEmpty()) {
            init(context);
        }
        Log.e("THIS IS THE ALL STICKER", allStickerPacks.toString());
        for (StickerPack stickerPack : allStickerPacks) {
            if (stickerPack.getIdentifier().equals(id)) {
                return stickerPack;
            }
        }
        return null;
    }

    /**
     * When no pack matches, remove receives null and leaves the list unchanged unless it holds a
     * null entry.
     */
    public static void deleteStickerPackById(String id) {
        StickerPack pack = getStickerPackById(id);
        allStickerPacks.remove(pack);
    }

    /**
     * Serializes the passed list, not allStickerPacks. Any exception, including a write failure,
     * yields false instead of propagating.
     */
    public static boolean writeStickerBookJSON(ArrayList<StickerPack> stickerPacks, Context context) {
        try {
            Gson gson = new Gson();
            JsonObject mainObject = new JsonObject();
            mainObject.addProperty("android_play_store_link", android_play_store_link);
            mainObject.addProperty("ios_app_store_link", ios_app_store_link);
            mainObject.add("sticker_packs", gson.toJsonTree(stickerPacks,
                    new TypeToken<List<StickerPack>>() {
                    }.getType()));
            FileUtils.writeToFile(Utils.getContentsPath(context), gson.toJson(mainObject).replace("\\u003d", "="));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * set is not a structural change, so the loop keeps iterating safely. Each match is swapped at
     * the index of its first equal element. A pack with no matching identifier is not added.
     */
    public static void replaceStickerPack(StickerPack stickerPack) {
        for (StickerPack existing : allStickerPacks) {
            if (existing.getIdentifier().equals(stickerPack.getIdentifier())) {
                allStickerPacks.set(allStickerPacks.indexOf(existing), stickerPack);
            }
        }
    }
}
