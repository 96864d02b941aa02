/*
 * An immutable category entry with a numeric id, an int icon and a display name, all set once in
 * the constructor.
 */
package com.md.stickerkade.models;

public class CategoryModel {
    private int id;
    private int icon;
    private String name;

    public CategoryModel(int id, int icon, String name) {
        this.id = id;
        this.icon = icon;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
