package com.tencent.calvaza.home.view.Gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Gallery;

/**
 * The spinner side of {@link EcoGallery}: the layout params its item views carry. EcoGallery is a
 * framework {@link Gallery}, so the params are the gallery's own kind, which it accepts without
 * converting them.
 */
public final class EcoGalleryAbsSpinner {

    private EcoGalleryAbsSpinner() {
    }

    public static class LayoutParams extends Gallery.LayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
