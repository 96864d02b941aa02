/*
 * Holds one pack and its sticker list, with every field set by the constructor. getStickers
 * returns the list itself, so the provider's reads, deleteSticker's removals and any caller's
 * edits all work on one shared list. deleteSticker removes an entry and its image file together,
 * using the same folder layout the provider reads from.
 */
package com.md.stickerkade;

import android.content.Context;

import com.md.stickerkade.utils.Utils;

import java.io.File;
import java.util.List;

/**
 * A sticker pack; the fields are named as the keys of contents.json, which Gson reads and writes.
 */
public class StickerPack {
    public String identifier;
    public String name;
    public String publisher;
    public String tray_image_file;
    public String publisher_email;
    public String publisher_website;
    public String privacy_policy_website;
    public String license_agreement_website;
    public String image_data_version;
    public boolean avoid_cache;
    public boolean animated_sticker_pack;
    /**
     * The list is kept and returned as given, not copied.
     */
    public List<Sticker> stickers;

    public StickerPack(String identifier, String name, String publisher, String tray_image_file,
                       String publisher_email, String publisher_website, String privacy_policy_website,
                       String license_agreement_website, String image_data_version, boolean avoid_cache,
                       boolean animated_sticker_pack, List<Sticker> stickers) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.tray_image_file = tray_image_file;
        this.publisher_email = publisher_email;
        this.publisher_website = publisher_website;
        this.privacy_policy_website = privacy_policy_website;
        this.license_agreement_website = license_agreement_website;
        this.image_data_version = image_data_version;
        this.avoid_cache = avoid_cache;
        this.animated_sticker_pack = animated_sticker_pack;
        this.stickers = stickers;
    }

    public String getIdentifier() {
        return identifier;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public Sticker getSticker(int index) {
        // An index outside 0..size-1 throws IndexOutOfBoundsException.
        return stickers.get(index);
    }

    /**
     * Removes the sticker from the pack and its file from the pack's folder.
     */
    public void deleteSticker(Sticker sticker, Context context) {
        // List.remove drops the first element equal to sticker; if none is equal, the list is
        // unchanged but the file is still deleted.
        stickers.remove(sticker);
        // The result of delete is ignored, so a missing file goes unnoticed.
        new File(Utils.getDownloadPath(context) + identifier + File.separator + sticker.getImage_file()).delete();
    }

    /**
     * This is the value the provider sends as image_data_version.
     */
    public String getVersion() {
        return image_data_version;
    }

    public void setVersion(String version) {
        this.image_data_version = version;
    }
}
