/*
 * Hands out AudioRequest objects, reusing a live request that can serve the asked range before
 * creating a new one. Requests live in one static map keyed by audio id and shared by every
 * factory instance. All access goes through the class lock, so concurrent callers see a consistent
 * set.
 */
package com.tencent.calvaza.audio.player.exo.upstream.http;

import android.content.Context;

import com.tencent.calvaza.audio.cache.AudioKey;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class AudioRequestFactory {
    private static final String TAG = "AudioRequestFactory";
    /**
     * Static, so clearRequestCache drops the reusable requests of all factories at once.
     */
    private static Map<String, Set<AudioRequest>> sAudioRequests = new HashMap();
    protected Context mContext;

    protected abstract AudioRequest createRequest(final Range range);

    protected abstract AudioKey getAudioKey();

    protected AudioRequestFactory(Context context) {
        mContext = context.getApplicationContext();
    }

    public static void clearRequestCache() {
        synchronized (AudioRequestFactory.class) {
            sAudioRequests.clear();
        }
    }

    public AudioRequest getRequest(final Range range) {
        AudioKey audioKey = getAudioKey();
        synchronized (AudioRequestFactory.class) {
            Set<AudioRequest> audioRequestSet = sAudioRequests.get(audioKey.getAudioId());
            if (audioRequestSet == null) {
                audioRequestSet = Collections.newSetFromMap(new HashMap());
                sAudioRequests.put(audioKey.getAudioId(), audioRequestSet);
            }
            AudioRequest request = null;
            Iterator<AudioRequest> requestIt = audioRequestSet.iterator();
            // The scan does not stop at the first match: dead requests are pruned from the whole
            // set, and if several can serve the range, the last one visited is returned.
            while (requestIt.hasNext()) {
                final AudioRequest aRequest = requestIt.next();
                if (!aRequest.isLiving()) {
                    requestIt.remove();
                } else if (aRequest.isAvailable(range, audioKey)) {
                    aRequest.toString();
                    request = aRequest;
                }
            }
            // A new request is stored only here, so a later call with a range it accepts can reuse
            // it.
            if (request == null) {
                request = createRequest(range);
                audioRequestSet.add(request);
            }
            return request;
        }
    }
}
