package com.md.stickerkade;

import java.util.List;

/**
 * One sticker of a pack, named as its entry in contents.json.
 */
public class Sticker {
    public String image_file;
    public List<String> emojis;

    public Sticker(String image_file, List<String> emojis) {
        this.image_file = image_file;
        this.emojis = emojis;
    }

    public String getImage_file() {
        return image_file;
    }
}
