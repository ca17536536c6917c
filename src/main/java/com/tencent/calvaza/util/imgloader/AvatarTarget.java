/*
 * ImageView target for avatars. It uses one placeholder for both the empty and the error state,
 * and returns null from bitmapColorMatrix.
 */
package com.tencent.calvaza.util.imgloader;

import android.graphics.ColorMatrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.tencent.calvaza.ui.Drawables;
import com.tencent.calvaza.ui.imgloader.WRImageViewTarget;

import org.jetbrains.annotations.Nullable;

public class AvatarTarget extends WRImageViewTarget {
    public AvatarTarget(ImageView imageView, int placeholderId) {
        // Resolves the resource through the view's own context, so imageView must not be null.
        this(imageView, Drawables.getDrawable(imageView.getContext(), placeholderId));
    }

    public AvatarTarget(ImageView imageView, Drawable placeholder) {
        super(imageView);
        setEmptyPlaceHolder(placeholder);
        setErrorPlaceHolder(placeholder);
    }

    @Nullable
    protected ColorMatrix bitmapColorMatrix() {
        return null;
    }
}
