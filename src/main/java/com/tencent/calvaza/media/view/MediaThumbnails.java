/*
 * load looks in the shared cache under the picture's path first. On a miss it tries the media
 * store's thumbnail and then decodes the file small, and it caches whatever it gets. bindPicture
 * picks load or the cache-only lookup from the grid's canLoad flag, so no decoding runs while a
 * grid forbids it. first and all walk a cell's view tree so adapters can fill cells of any layout.
 */
package com.tencent.calvaza.media.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.calvaza.media.model.MediaItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Small pictures for the picker grids, kept in a memory cache shared by the grids, and helpers to
 * find the parts of a grid cell (its picture, check box and labels) by kind, in layout order.
 */
final class MediaThumbnails {
    private static final int THUMB_SIZE_DP = 120;
    /**
     * The budget is 8 MiB counted in bitmap bytes, so larger thumbnails evict more entries.
     */
    private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private MediaThumbnails() {
    }

    static Bitmap cached(MediaItemInfo info) {
        return info == null || info.dataPath == null ? null : sCache.get(info.dataPath);
    }

    /** The picture's thumbnail: the media store's own when it has one, else the file decoded small. */
    static Bitmap load(Context context, MediaItemInfo info) {
        if (info == null || info.dataPath == null) return null;
        Bitmap bitmap = sCache.get(info.dataPath);
        if (bitmap != null) return bitmap;
        try {
            // An id of 0 or less skips the media store and goes straight to decoding.
            if (info.id > 0) {
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), info.id,
                        MediaStore.Images.Thumbnails.MINI_KIND, null);
            }
        } catch (RuntimeException ignored) {
            // A failing media store lookup falls back to decoding the file.
            bitmap = null;
        }
        if (bitmap == null) {
            int target = Math.round(THUMB_SIZE_DP * context.getResources().getDisplayMetrics().density);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(info.dataPath, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
            int sample = 1;
            while (Math.min(bounds.outWidth, bounds.outHeight) / (sample * 2) >= target) sample *= 2;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            bitmap = BitmapFactory.decodeFile(info.dataPath, options);
        }
        // Both the media store result and the decoded file are cached under the path, so the next
        // call for that path returns at once.
        if (bitmap != null) sCache.put(info.dataPath, bitmap);
        return bitmap;
    }

    static void clear() {
        sCache.evictAll();
    }

    static <T extends View> T first(View root, Class<T> kind) {
        List<T> all = all(root, kind);
        return all.isEmpty() ? null : all.get(0);
    }

    static <T extends View> List<T> all(View root, Class<T> kind) {
        List<T> out = new ArrayList<>();
        collect(root, kind, out);
        return out;
    }

    private static <T extends View> void collect(View view, Class<T> kind, List<T> out) {
        // The walk is depth-first with a parent before its children, so first() returns the
        // earliest match in layout order.
        if (kind.isInstance(view)) {
            // a check box is a TextView too; labels are plain text views only
            if (!(kind == TextView.class && view instanceof CompoundButton)) out.add(kind.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), kind, out);
        }
    }

    static void bindPicture(ImageView imageView, Context context, MediaItemInfo info, boolean canLoad) {
        if (imageView == null) return;
        // When loading is off and nothing is cached, the null clears the view, so a reused cell
        // does not keep the previous picture.
        Bitmap bitmap = canLoad ? load(context, info) : cached(info);
        imageView.setImageBitmap(bitmap);
    }
}
