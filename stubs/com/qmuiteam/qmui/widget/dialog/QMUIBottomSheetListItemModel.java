// Stand-in for QMUI's QMUIBottomSheetListItemModel (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.dialog;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/** One row of a list sheet: its text, the tag handed back on click, and optional icon / red point / disabled state. */
public class QMUIBottomSheetListItemModel {
    CharSequence text;
    String tag = "";
    Drawable image;
    int imageRes;
    boolean hasRedPoint;
    boolean disabled;
    Typeface typeface;

    public QMUIBottomSheetListItemModel(CharSequence text, String tag) {
        this.text = text;
        this.tag = tag;
    }

    public QMUIBottomSheetListItemModel image(Drawable image) { this.image = image; return this; }
    public QMUIBottomSheetListItemModel image(int imageRes) { this.imageRes = imageRes; return this; }
    public QMUIBottomSheetListItemModel redPoint(boolean hasRedPoint) { this.hasRedPoint = hasRedPoint; return this; }
    public QMUIBottomSheetListItemModel disabled(boolean disabled) { this.disabled = disabled; return this; }
    public QMUIBottomSheetListItemModel typeface(Typeface typeface) { this.typeface = typeface; return this; }

    public CharSequence getText() { return text; }
    public String getTag() { return tag; }
    public Drawable getImage() { return image; }
    public int getImageRes() { return imageRes; }
    public boolean isDisabled() { return disabled; }
    public boolean hasRedPoint() { return hasRedPoint; }
}
