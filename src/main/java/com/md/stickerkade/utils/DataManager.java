/*
 * Keeps bookmarks as one comma-joined string in preferences. Each change reads that string, splits
 * it into a new list, edits the list and writes the whole string back with apply. Ids keep the
 * order in which they were added, and addFavorite skips an id that is already present.
 */
package com.md.stickerkade.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bookmarked pack ids, kept in the "Settings" preferences as one comma-separated string.
 */
public class DataManager {
    /**
     * The preferences key that holds the joined string.
     */
    private static final String FAVORITES = "favorites";
    private final SharedPreferences preferences;

    public DataManager(Context context) {
        preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    /**
     * The ids as fav.php takes them: "a,b,c", or "" when nothing is bookmarked.
     */
    public String getFavorites() {
        return preferences.getString(FAVORITES, "");
    }

    public boolean isFavorite(String id) {
        return getFavoriteList().contains(id);
    }

    public void addFavorite(String id) {
        List<String> ids = getFavoriteList();
        if (!ids.contains(id)) {
            ids.add(id);
            // Writes only when the list changed. removeFavorite, by contrast, rewrites even when
            // the id was absent.
            preferences.edit().putString(FAVORITES, TextUtils.join(",", ids)).apply();
        }
    }

    public void removeFavorite(String id) {
        List<String> ids = getFavoriteList();
        // List.remove(Object) drops only the first match.
        ids.remove(id);
        preferences.edit().putString(FAVORITES, TextUtils.join(",", ids)).apply();
    }

    private List<String> getFavoriteList() {
        String favorites = getFavorites();
        // The empty check matters because "".split(",") gives [""], which would count as one
        // bookmark. Example: "a,b" becomes [a, b], and the ArrayList wrapper lets add grow it.
        return favorites.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(favorites.split(",")));
    }
}
