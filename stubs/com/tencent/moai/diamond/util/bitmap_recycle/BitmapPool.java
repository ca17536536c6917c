// Stand-in for the maker's image loader BitmapPool (com.tencent.moai.diamond, not served): written from the project's callers.
package com.tencent.moai.diamond.util.bitmap_recycle;

import android.graphics.Bitmap;

/** Bitmaps kept for reuse as decode targets. */
public interface BitmapPool {
    /** A mutable bitmap of exactly this size and config, reused or new. */
    Bitmap get(int width, int height, Bitmap.Config config);

    /** Gives a bitmap back; it may be reused or recycled. */
    void put(Bitmap bitmap);

    void clearMemory();

    void trimMemory(int level);
}
