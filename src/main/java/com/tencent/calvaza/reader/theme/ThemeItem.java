package com.tencent.calvaza.reader.theme;

/**
 * One ReaderThemeView tag of a reader theme XML: the id of the themed view it names (0 when the
 * tag gives none). ThemeManager looks a view's theme view id up among a theme's items to tell
 * whether the theme styles that view.
 */
public class ThemeItem {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
