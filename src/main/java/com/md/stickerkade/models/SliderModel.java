/*
 * An immutable slider entry that holds three strings, type, action and photo, set once by the
 * constructor and read through getters.
 */
package com.md.stickerkade.models;

public class SliderModel {
    private String type;
    private String action;
    private String photo;

    public SliderModel(String type, String action, String photo) {
        this.type = type;
        this.action = action;
        this.photo = photo;
    }

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public String getPhoto() {
        return photo;
    }
}
