package com.tencent.calvaza.ui;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/**
 * The round avatar drawable under the name this package's avatar rows use; it draws as
 * com.tencent.calvaza.ui.avatar.CircularDrawable does.
 */
public class CircularDrawable extends com.tencent.calvaza.ui.avatar.CircularDrawable {
    public CircularDrawable(@Nullable Bitmap bitmap, int borderWidth, int borderColor) {
        super(bitmap, borderWidth, borderColor);
    }
}
