package com.tencent.calvaza.reader.theme;

import android.util.SparseArray;
import android.util.SparseIntArray;

/**
 * A reader theme parsed from one XML resource (see ThemeParse): the XML's resource id, the themed
 * views (items, by their view id; a later item with the same id replaces the earlier one) and the
 * palette (color resource id -> color value).
 */
public class Theme {
    private final SparseArray<ThemeItem> items = new SparseArray<>();
    private SparseIntArray colors = new SparseIntArray();
    private int xmlResId;

    public void addItem(ThemeItem item) {
        items.put(item.getId(), item);
    }

    /** The item for the themed view id, or null when this theme does not style that view. */
    public ThemeItem getItem(int id) {
        return items.get(id);
    }

    public SparseIntArray getColors() {
        return colors;
    }

    public void setColors(SparseIntArray colors) {
        this.colors = colors;
    }

    public int getXmlResId() {
        return xmlResId;
    }

    public void setXmlResId(int xmlResId) {
        this.xmlResId = xmlResId;
    }
}
