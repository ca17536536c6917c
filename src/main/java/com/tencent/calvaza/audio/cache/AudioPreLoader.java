package com.tencent.calvaza.audio.cache;

import android.util.Log;

import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.audio.AudioServiceKt;
import com.tencent.calvaza.audio.player.AudioCacheStatus;
import com.tencent.calvaza.audio.player.LiveRequestFactory;
import com.tencent.calvaza.audio.player.exo.upstream.DataSource;
import com.tencent.calvaza.audio.player.exo.upstream.http.AudioRequest;
import com.tencent.calvaza.audio.player.exo.upstream.http.Range;
import com.tencent.calvaza.ds.audio.LoadType;
import com.tencent.calvaza.util.WRLog;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Emitter;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Downloads whole audios ahead of playing (offline lectures and album tracks): the audio is read
 * through its request, which keeps it in the audio pool, and the progress is reported as it goes.
 * {@link #abortAllTask()} stops every running download.
 */
public class AudioPreLoader {
    private static final String TAG = "AudioPreLoader";

    /** Where a review's offline download stands, as the lecture lists show it. */
    public enum DownloadStatus {
        START, DOWNLOADING, FINISH, CANCEL, ERROR;

        private int mValue;

        /** The progress (percent) that goes with the status, as the last setValue gave it; 0 until set. */
        public int value() {
            return mValue;
        }

        public DownloadStatus setValue(int value) {
            mValue = value;
            return this;
        }
    }

    private final Set<AtomicBoolean> mRunning = ConcurrentHashMap.newKeySet();

    /**
     * Downloads the audio into the download cache. Emits START, DOWNLOADING with the percent as
     * it grows, then FINISH (100) and completes; CANCEL when aborted, ERROR when the load fails.
     * An audio already fully cached emits FINISH at once. With fromServer false nothing is
     * fetched: an audio not cached yet ends with CANCEL.
     *
     * @param audioKey the review (lecture) the audio belongs to, when not an album track
     * @param albumId  the album of a track; null for a lecture
     */
    public Observable<com.tencent.calvaza.audio.cache.DownloadStatus> preload(final String audioId, final String audioKey,
                                                                             final String albumId, final boolean addIndex,
                                                                             final boolean byDistance, final boolean fromServer) {
        return Observable.<com.tencent.calvaza.audio.cache.DownloadStatus>create(emitter -> {
            final AtomicBoolean cancelled = new AtomicBoolean(false);
            mRunning.add(cancelled);
            emitter.setCancellation(() -> cancelled.set(true));
            DataSource source = null;
            try {
                LiveRequestFactory factory = albumId != null
                        ? new LiveRequestFactory(WRApplicationContext.sharedContext(), audioId, albumId, 0, 1, LoadType.Download)
                        : new LiveRequestFactory(WRApplicationContext.sharedContext(), AudioServiceKt.liveStreamService(), audioId, audioKey, 0, 1);
                AudioRequest request = factory.getRequest(Range.whole());
                if (request.isWholeAudioCache() == AudioCacheStatus.FullCache) {
                    emitter.onNext(status(com.tencent.calvaza.audio.cache.DownloadStatus.Status.FINISH, 100));
                    emitter.onCompleted();
                    return;
                }
                if (!fromServer) {
                    emitter.onNext(status(com.tencent.calvaza.audio.cache.DownloadStatus.Status.CANCEL, 0));
                    emitter.onCompleted();
                    return;
                }
                emitter.onNext(status(com.tencent.calvaza.audio.cache.DownloadStatus.Status.START, 0));
                request.open();
                source = request.createFileSource();
                source.open();
                source.prepare();
                byte[] buf = new byte[64 * 1024];
                int lastPercent = -1;
                while (true) {
                    if (cancelled.get()) {
                        emitter.onNext(status(com.tencent.calvaza.audio.cache.DownloadStatus.Status.CANCEL, Math.max(lastPercent, 0)));
                        emitter.onCompleted();
                        return;
                    }
                    int read = source.read(buf, 0, buf.length);
                    if (read < 0) {
                        break;
                    }
                    int percent = request.getDownloadAudioPercent();
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        emitter.onNext(status(com.tencent.calvaza.audio.cache.DownloadStatus.Status.DOWNLOADING, percent));
                    }
                }
                emitter.onNext(status(com.tencent.calvaza.audio.cache.DownloadStatus.Status.FINISH, 100));
                emitter.onCompleted();
            } catch (Throwable e) {
                WRLog.log(Log.ERROR, TAG, "preload failed " + audioId, e);
                emitter.onNext(status(com.tencent.calvaza.audio.cache.DownloadStatus.Status.ERROR, 0));
                emitter.onError(e);
            } finally {
                mRunning.remove(cancelled);
                if (source != null) {
                    try {
                        source.close();
                    } catch (Throwable ignore) {
                    }
                }
            }
        }, Emitter.BackpressureMode.BUFFER).subscribeOn(Schedulers.io());
    }

    /** Stops every download running now; each ends with CANCEL. */
    public void abortAllTask() {
        for (AtomicBoolean flag : mRunning) {
            flag.set(true);
        }
    }

    private static com.tencent.calvaza.audio.cache.DownloadStatus status(
            com.tencent.calvaza.audio.cache.DownloadStatus.Status status, int percent) {
        return new com.tencent.calvaza.audio.cache.DownloadStatus(status, percent);
    }
}
