// Stand-in for the maker's image loader LruBitmapPool (com.tencent.moai.diamond, not served): written from the project's callers.
package com.tencent.moai.diamond.util.bitmap_recycle;

import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;

import java.util.ArrayDeque;
import java.util.Iterator;

/** A pool of up to maxSize bytes of bitmaps; the least recently given back go first. */
public class LruBitmapPool implements BitmapPool {

    private final long maxSize;
    private long currentSize;
    private final ArrayDeque<Bitmap> bitmaps = new ArrayDeque<>();

    public LruBitmapPool(long maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public synchronized Bitmap get(int width, int height, Bitmap.Config config) {
        for (Iterator<Bitmap> it = bitmaps.iterator(); it.hasNext(); ) {
            Bitmap b = it.next();
            if (b.getWidth() == width && b.getHeight() == height && b.getConfig() == config) {
                it.remove();
                currentSize -= b.getAllocationByteCount();
                b.eraseColor(0);
                return b;
            }
        }
        return Bitmap.createBitmap(width, height, config == null ? Bitmap.Config.ARGB_8888 : config);
    }

    @Override
    public synchronized void put(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable()) {
            return;
        }
        int size = bitmap.getAllocationByteCount();
        if (size > maxSize) {
            return;
        }
        bitmaps.addLast(bitmap);
        currentSize += size;
        trimTo(maxSize);
    }

    private void trimTo(long size) {
        while (currentSize > size && !bitmaps.isEmpty()) {
            Bitmap b = bitmaps.removeFirst();
            currentSize -= b.getAllocationByteCount();
        }
    }

    @Override
    public synchronized void clearMemory() {
        trimTo(0);
    }

    @Override
    public synchronized void trimMemory(int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            trimTo(0);
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            trimTo(maxSize / 2);
        }
    }
}
