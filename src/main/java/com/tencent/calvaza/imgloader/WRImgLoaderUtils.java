/*
 * Helpers around the image loader for clearing and reading the Glide request bound to a view, and
 * for checking the WRDiskCache for a URL, optionally under a named cache. The isCached and
 * getFromCache overloads all end in the two-argument getFromCache.
 */
package com.tencent.calvaza.imgloader;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.R;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.request.Request;
import com.tencent.calvaza.imgloader.diskcache.WRDiskCache;
import com.tencent.calvaza.imgloader.glide.WRGlideUrl;

import java.io.File;

public class WRImgLoaderUtils {
    /**
     * Glide's CustomViewTarget stores its request on the view under this tag id, which getRequest
     * reads back.
     */
    private final static int tagId = R.id.glide_custom_view_target_tag;

    public static void clearRequest(@Nullable Context context, @NonNull View view) {
        if (null == context) {
            // Falls back to the view's own context when none is given.
            context = view.getContext();
        }
        WRImgLoader.INSTANCE.with(context).clear(view);
    }

    @Nullable
    public static Request getRequest(@Nullable View view) {
        if (null != view) {
            Object tag = view.getTag(tagId);
            // Any other tag type yields null, as does a view with no tag.
            if (null != tag && tag instanceof Request) {
                return (Request) tag;
            }
        }
        return null;
    }

    public static boolean isCached(@NonNull String url) {
        return isCached(url, null);
    }

    public static boolean isCached(@NonNull String url, @Nullable String cacheName) {
        return getFromCache(url, cacheName) != null;
    }

    @Nullable
    public static File getFromCache(@NonNull String url) {
        return getFromCache(url, null);
    }

    @Nullable
    public static File getFromCache(@NonNull String url, @Nullable String cacheName) {
        Options header = new Options();
        if (null != cacheName) {
            header.set(WRDiskCache.INSTANCE.getWR_DISK_CACHE(), cacheName);
        }
        WRGlideUrl wrGlideUrl = new WRGlideUrl(url, header);
        File file = WRDiskCache.INSTANCE.get(wrGlideUrl);
        // Only an existing regular file counts. A missing entry or a directory gives null, so
        // isCached returns false.
        return (file != null && file.isFile()) ? file : null;
    }
}
