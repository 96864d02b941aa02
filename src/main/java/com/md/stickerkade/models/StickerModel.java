/*
 * An immutable pack row with an id, name, image and animated flag. fromJson builds one from a
 * server JSON object.
 */
package com.md.stickerkade.models;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerModel {
    private String id;
    private String name;
    private String image;
    private boolean animated;

    public StickerModel(String id, String name, String image, boolean animated) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.animated = animated;
    }

    /**
     * A pack row as home.php, category.php and search.php list it.
     */
    public static StickerModel fromJson(JSONObject json) throws JSONException {
        // Every key is required: getString and getBoolean throw a JSONException when one is
        // missing, so code that parses a list must deal with a bad row.
        return new StickerModel(json.getString("id"), json.getString("name"),
                json.getString("image"), json.getBoolean("animated"));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public boolean isAnimated() {
        return animated;
    }
}
