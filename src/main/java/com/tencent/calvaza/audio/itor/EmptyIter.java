package com.tencent.calvaza.audio.itor;

import androidx.annotation.Nullable;

/**
 * A play queue with nothing before or after the item being played: a single audio played on its
 * own. Open, so a queue that adds only behaviour (no neighbours) can extend it.
 */
public class EmptyIter extends AudioIterable {

    @Nullable
    @Override
    public AudioItem next(String audioId) {
        return null;
    }

    @Override
    public boolean hasNext(String currentAudioId) {
        return false;
    }

    @Nullable
    @Override
    public AudioItem previous(String audioId) {
        return null;
    }

    @Override
    public boolean hasPrev(String currentAudioId) {
        return false;
    }
}
