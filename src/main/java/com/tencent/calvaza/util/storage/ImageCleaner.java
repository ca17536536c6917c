/*
 * Clears the image loader's disk cache for the Context given at construction, when Cleaner.clean
 * is subscribed.
 */
package com.tencent.calvaza.util.storage;

import android.content.Context;

import com.tencent.calvaza.util.imgloader.WRImgLoader;

public class ImageCleaner extends Cleaner {
    private Context context;

    public ImageCleaner(Context context) {
        this.context = context;
    }

    @Override
    protected void doClean() {
        WRImgLoader.getInstance().clearDiskCache(this.context);
    }
}
