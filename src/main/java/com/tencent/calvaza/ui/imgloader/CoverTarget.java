/*
 * Image view target for book covers that uses a single drawable for both the empty and error
 * placeholders, defaults to Drawables.cover() when none is given, and supplies no bitmap color
 * matrix.
 */
package com.tencent.calvaza.ui.imgloader;

import android.graphics.ColorMatrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.calvaza.ui.base.Drawables;

public class CoverTarget extends WRImageViewTarget {

    public CoverTarget(@NonNull ImageView view) {
        this(view, Drawables.cover());
    }

    public CoverTarget(@NonNull ImageView view, Drawable coverEmpty) {
        super(view);
        setEmptyPlaceHolder(coverEmpty);
        setErrorPlaceHolder(coverEmpty);
    }

    @Nullable
    @Override
    protected ColorMatrix bitmapColorMatrix() {
        return null;
    }
}
