/*
 * Image view target for avatars that shows one drawable as both the empty and the error
 * placeholder; the resource-id constructor resolves that drawable through the view's context and
 * then defers to the drawable constructor.
 */
package com.tencent.calvaza.ui.imgloader;

import android.graphics.ColorMatrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.tencent.calvaza.ui.base.Drawables;

public class AvatarTarget extends WRImageViewTarget {

    public AvatarTarget(ImageView view, @DrawableRes int avatarEmptyRes) {
        this(view, Drawables.getDrawable(view.getContext(), avatarEmptyRes));
    }

    public AvatarTarget(ImageView view, Drawable avatarEmptyRes) {
        super(view);
        setEmptyPlaceHolder(avatarEmptyRes);
        setErrorPlaceHolder(avatarEmptyRes);
    }

    /**
     * Supplies no color matrix for avatar bitmaps.
     */
    @Nullable
    @Override
    protected ColorMatrix bitmapColorMatrix() {
        return null;
    }
}
