/*
 * A mutable holder for one pack in a list of further stickers, with a getter and a setter for each
 * of its nine fields and no logic or checks between them.
 */
package com.md.stickerkade.models;

public class MoreStickerModel {
    private String id;
    private String icon;
    private String name;
    /**
     * st1 to st4 are four separate strings that are checked against nothing, and any of them may
     * stay null.
     */
    private String st1;
    private String st2;
    private String st3;
    private String st4;
    /**
     * Nothing is filled in at construction, so count starts at zero, animated at false and every
     * string at null until a setter runs.
     */
    private int count;
    private boolean animated;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSt1() {
        return st1;
    }

    public void setSt1(String st1) {
        this.st1 = st1;
    }

    public String getSt2() {
        return st2;
    }

    public void setSt2(String st2) {
        this.st2 = st2;
    }

    public String getSt3() {
        return st3;
    }

    public void setSt3(String st3) {
        this.st3 = st3;
    }

    public String getSt4() {
        return st4;
    }

    public void setSt4(String st4) {
        this.st4 = st4;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }
}
