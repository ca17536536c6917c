package com.tencent.calvaza.media.model;

/**
 * One picture offered by the image picker: its file path, the folder ("bucket") it belongs to and
 * where it came from ({@link #imageType}: 1 for the device's photo store, 2 for a local path given
 * to the previewer, 3 for a path handed over by a chat room). Two infos with the same path are the
 * same picture, so selections made in one list are found in another.
 */
public class MediaItemInfo {
    public static final int TYPE_MEDIA_STORE = 1;
    public static final int TYPE_LOCAL_PATH = 2;
    public static final int TYPE_CHAT_ROOM = 3;

    public long id;
    public String dataPath;
    public String bucketName;
    public long dateTaken;
    public int imageType = TYPE_MEDIA_STORE;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaItemInfo)) return false;
        String other = ((MediaItemInfo) o).dataPath;
        return dataPath != null ? dataPath.equals(other) : other == null;
    }

    @Override
    public int hashCode() {
        return dataPath != null ? dataPath.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "MediaItemInfo{" + bucketName + ", " + dataPath + ", type=" + imageType + "}";
    }
}
