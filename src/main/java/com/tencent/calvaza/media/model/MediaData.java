package com.tencent.calvaza.media.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The picker's shared state: the device's pictures grouped by folder ({@link #buckets}, newest
 * first inside each), one cover per folder ({@link #covers}, its newest picture, folders in the
 * order of their newest picture), and the pictures picked so far ({@link #selectedInfos}, in
 * picking order). Loaded from the media store on a background thread; read on the main thread.
 */
public final class MediaData {
    public static final Map<String, List<MediaItemInfo>> buckets =
            Collections.synchronizedMap(new LinkedHashMap<String, List<MediaItemInfo>>());
    public static final List<MediaItemInfo> covers = Collections.synchronizedList(new ArrayList<MediaItemInfo>());
    public static final List<MediaItemInfo> selectedInfos = Collections.synchronizedList(new ArrayList<MediaItemInfo>());

    private static volatile boolean sLoaded;

    private MediaData() {
    }

    /** Forgets the loaded pictures (the selection stays). */
    public static void clear() {
        buckets.clear();
        covers.clear();
        sLoaded = false;
    }

    public static void clearSelectedInfos() {
        selectedInfos.clear();
    }

    /** Adds the picture to the selection, or takes it out; picking it twice keeps one entry. */
    public static void selectItem(MediaItemInfo info, boolean select) {
        if (info == null) return;
        synchronized (selectedInfos) {
            if (select) {
                if (!selectedInfos.contains(info)) selectedInfos.add(info);
            } else {
                selectedInfos.remove(info);
            }
        }
    }

    /** How many pictures each folder of {@link #covers} holds, in the same order. */
    public static int[] getCoverCounts() {
        synchronized (covers) {
            int[] counts = new int[covers.size()];
            for (int i = 0; i < counts.length; i++) {
                List<MediaItemInfo> bucket = buckets.get(covers.get(i).bucketName);
                counts[i] = bucket != null ? bucket.size() : 0;
            }
            return counts;
        }
    }

    /**
     * Reads the device's pictures from the media store, newest first. Without {@code reload} an
     * earlier load is kept. Files that no longer exist are skipped; a failed query leaves the
     * lists empty.
     */
    public static void loadData(Context context, boolean reload) {
        if (sLoaded && !reload) return;
        Map<String, List<MediaItemInfo>> loaded = new LinkedHashMap<>();
        ContentResolver resolver = context.getContentResolver();
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN
        };
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.SIZE + ">0", null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC")) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(1);
                    if (path == null || !new File(path).exists()) continue;
                    MediaItemInfo info = new MediaItemInfo();
                    info.id = cursor.getLong(0);
                    info.dataPath = path;
                    String bucket = cursor.getString(2);
                    info.bucketName = bucket != null ? bucket : "";
                    info.dateTaken = cursor.getLong(3);
                    info.imageType = MediaItemInfo.TYPE_MEDIA_STORE;
                    List<MediaItemInfo> list = loaded.get(info.bucketName);
                    if (list == null) {
                        list = new ArrayList<>();
                        loaded.put(info.bucketName, list);
                    }
                    list.add(info);
                }
            }
        } catch (RuntimeException e) {
            // no permission or no media store: nothing to offer
        }
        synchronized (covers) {
            buckets.clear();
            covers.clear();
            for (Map.Entry<String, List<MediaItemInfo>> e : loaded.entrySet()) {
                buckets.put(e.getKey(), e.getValue());
                covers.add(e.getValue().get(0));
            }
        }
        sLoaded = true;
    }
}
