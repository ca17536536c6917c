/*
 * Immutable value holding a background's color, optional image reference and filter color;
 * noBackground returns one shared instance with both colors transparent and no image.
 */
package com.tencent.calvaza.reader.parser.css;

import android.graphics.Color;

public class Background {
    public final int color;
    public final String image;
    public final int filter;

    public Background(int color, String image, int filter) {
        this.color = color;
        this.image = image;
        this.filter = filter;
    }

    private static final Background sNoBackground = new Background(Color.TRANSPARENT, null, Color.TRANSPARENT);

    public static Background noBackground() {
        return sNoBackground;
    }
}
