package com.md.stickerkade.models;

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
