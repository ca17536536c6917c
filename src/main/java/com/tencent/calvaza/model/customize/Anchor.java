/*
 * Holds one anchor entry (titles, level, text, position and whether it shows in a category) behind
 * plain getters and setters. Instances can be shallow-copied and sorted by position.
 */
package com.tencent.calvaza.model.customize;

import androidx.annotation.NonNull;

public class Anchor implements Cloneable, Comparable<Anchor>{
    private String anchor;
    private String title;
    private String translateTitle;
    private int level;
    private boolean showInCategory;
    private String text;
    private int pos;

    public String getAnchor() {
        return anchor;
    }

    public int getLevel() {
        return level;
    }

    public int getPos() {
        return pos;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getTranslateTitle() {
        return translateTitle;
    }

    public boolean isShowInCategory() {
        return showInCategory;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setShowInCategory(boolean showInCategory) {
        this.showInCategory = showInCategory;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTranslateTitle(String translateTitle) {
        this.translateTitle = translateTitle;
    }

    @Override
    public Anchor clone() {
        try {
            // Object.clone copies every field one by one, so the String fields are shared with the
            // original.
            return (Anchor) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return null;
    }

    @Override
    public int compareTo(@NonNull Anchor o) {
        int ret;
        // Sorts by ascending pos first: with pos 3 against pos 7 the result is negative, so the
        // anchor at 3 comes earlier.
        ret = pos - o.pos;
        if (ret == 0) {
            // Equal positions fall back to the natural order of the anchor strings, so anchor must
            // be non-null whenever two positions tie.
            ret = anchor.compareTo(o.anchor);
        }
        return ret;
    }
}
