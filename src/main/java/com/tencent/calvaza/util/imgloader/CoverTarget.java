/*
 * ImageView target for book covers. One placeholder, by default Drawables.cover(), serves both the
 * empty and the error state, and bitmapColorMatrix returns null.
 */
package com.tencent.calvaza.util.imgloader;

import android.graphics.ColorMatrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.tencent.calvaza.ui.Drawables;
import com.tencent.calvaza.ui.imgloader.WRImageViewTarget;

import org.jetbrains.annotations.Nullable;

public class CoverTarget extends WRImageViewTarget {
    public CoverTarget(@NonNull ImageView imageView) {
        this(imageView, Drawables.cover());
    }

    public CoverTarget(@NonNull ImageView imageView, Drawable placeholder) {
        super(imageView);
        setEmptyPlaceHolder(placeholder);
        setErrorPlaceHolder(placeholder);
    }

    @Nullable
    protected ColorMatrix bitmapColorMatrix() {
        return null;
    }
}
