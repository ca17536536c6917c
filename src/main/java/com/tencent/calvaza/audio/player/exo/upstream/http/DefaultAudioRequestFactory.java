/*
 * Builds requests for a single URL. The audio key is derived from the URL once, and each new
 * request gets its own ContentLoader starting at that URL and is served as a TinyFileAudioRequest.
 */
package com.tencent.calvaza.audio.player.exo.upstream.http;

import android.content.Context;

import com.tencent.calvaza.audio.cache.AudioKey;

public final class DefaultAudioRequestFactory extends AudioRequestFactory {
    private final String mUrl;
    private final AudioKey mAudioKey;

    public DefaultAudioRequestFactory(Context context, String url) {
        super(context);
        mUrl = url;
        mAudioKey = AudioKey.obtain(mUrl);
    }

    @Override
    protected AudioRequest createRequest(Range range) {
        ContentLoader loader = new ContentLoader();
        loader.setAudioUrl(mUrl);
        return new TinyFileAudioRequest(mContext, getAudioKey(), range, loader);
    }

    @Override
    protected AudioKey getAudioKey() {
        return mAudioKey;
    }
}
