/*
 * An anchor with a title, level, position and a flag for showing it in a category list. compareTo
 * orders anchors by pos, then by the anchor string. clone gives a shallow copy that shares the
 * string fields.
 */
package com.tencent.calvaza.model.customizeDomain;

import androidx.annotation.NonNull;

public class Anchor implements Cloneable, Comparable<Anchor> {
    private String anchor;
    private int level;
    private int pos;
    private boolean showInCategory;
    private String title;

    public String getAnchor() {
        return this.anchor;
    }

    public int getLevel() {
        return this.level;
    }

    public int getPos() {
        return this.pos;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isShowInCategory() {
        return this.showInCategory;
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

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The class implements Cloneable, so super.clone copies every field; the catch only satisfies
     * the checked exception.
     */
    public Anchor clone() {
        try {
            return (Anchor) super.clone();
        } catch (CloneNotSupportedException unused) {
            return null;
        }
    }

    public int compareTo(@NonNull Anchor anchor) {
        // The position difference decides the order, e.g. pos 3 against pos 7 gives -4. Only equal
        // positions fall through to the anchor strings, which must both be non-null then.
        int i = this.pos - anchor.pos;
        return i == 0 ? this.anchor.compareTo(anchor.anchor) : i;
    }
}
