/*
 * Serves as a Glide cache key for audio, where two keys are equal exactly when their audio ids
 * match. The disk cache key is the id's bytes in Glide's key charset, computed on first use and
 * then reused.
 */
package com.tencent.calvaza.audio.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public class AudioKey implements Key {

    @NonNull
    private final String mAudioId;
    @Nullable
    private volatile byte[] mCacheKeyBytes;

    protected AudioKey(@NonNull String id) {
        mAudioId = id;
    }
    private byte[] getCacheKeyBytes() {
        if (mCacheKeyBytes == null) {
            mCacheKeyBytes = mAudioId.getBytes(Key.CHARSET);
        }
        return mCacheKeyBytes;
    }

    /**
     * Creates a new key on every call, with no pooling or interning.
     */
    public static AudioKey obtain(@NonNull String wavId) {
        return new AudioKey(wavId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a plain AudioKey, even
        // with the same id.
        if (o == null || getClass() != o.getClass()) return false;

        AudioKey audioKey = (AudioKey) o;
        return mAudioId.equals(audioKey.mAudioId);
    }

    public AudioKey equivalence() {
        return null;
    }

    public String getAudioId() {
        return mAudioId;
    }

    @Override
    public int hashCode() {
        // Hashes only the id, matching equals, so keys built separately for one id find the same
        // cache entry.
        return mAudioId.hashCode();
    }

    @Override
    public String toString() {
        return "AudioKey{" +
                "mAudioId='" + mAudioId + '\'' +
                '}';
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(getCacheKeyBytes());
    }
}
