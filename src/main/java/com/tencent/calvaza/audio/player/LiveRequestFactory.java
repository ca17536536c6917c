/*
 * Builds the HTTP requests through which the audio player fetches one live audio stream, cached
 * under a key of audio id, type and quality. A factory is made in one of two modes. With a
 * LiveStreamService and a review id, createRequest wraps a LiveStreamLoader in a tiny-file or
 * whole-file request. With a track id, it builds a TrackAudioRequest around a
 * TrackLiveStreamLoader and the given load type. The setters affect only requests created after
 * they are called, since createRequest reads the fields each time. LiveStreamLoader resolves the
 * stream url through the service, may store a gain value, and then lets ContentLoader do the
 * actual load.
 */
package com.tencent.calvaza.audio.player;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.calvaza.audio.LiveStreamService;
import com.tencent.calvaza.audio.LogUtils;
import com.tencent.calvaza.audio.cache.AudioKey;
import com.tencent.calvaza.audio.player.exo.upstream.DataEmptyException;
import com.tencent.calvaza.audio.player.exo.upstream.RangeNotExistException;
import com.tencent.calvaza.audio.player.exo.upstream.http.AudioRequest;
import com.tencent.calvaza.audio.player.exo.upstream.http.AudioRequestFactory;
import com.tencent.calvaza.audio.player.exo.upstream.http.ContentLoader;
import com.tencent.calvaza.audio.player.exo.upstream.http.Range;
import com.tencent.calvaza.audio.player.exo.upstream.http.TinyFileAudioRequest;
import com.tencent.calvaza.audio.player.exo.upstream.http.TrackAudioRequest;
import com.tencent.calvaza.audio.player.exo.upstream.http.WholeFileAudioRequest;
import com.tencent.calvaza.audio.player.hear.TrackLiveStreamLoader;
import com.tencent.calvaza.audio.player.track.GainStorage;
import com.tencent.calvaza.ds.audio.LoadType;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

public class LiveRequestFactory extends AudioRequestFactory{
    private static final String TAG = "LiveRequestFactory";
    private final LiveStreamService mResService;
    private final LiveAudioKey mAudioKey;
    private final String mReviewId;
    /**
     * Picks the tiny-file request over the whole-file one; read only on the service path.
     */
    private boolean mUseTinyFile = true;
    private String mDisAllowContentType = "";
    private final String mTrackId;
    private GainStorage mGainStorage;
    /**
     * Gain storage reaches the loaders only while this is true, so setGainStorage alone has no
     * effect.
     */
    private boolean mNeedGain = false;
    private final LoadType loadType;

    public LiveRequestFactory(Context context, LiveStreamService service, final String audioId, final String reviewId, int type, int quality){
        super(context);
        mResService = service;
        mReviewId = reviewId;
        // With no track id, createRequest takes the service path; the load type is fixed to
        // Download.
        mTrackId = null;
        mAudioKey = new LiveAudioKey(audioId, type, quality);
        this.loadType = LoadType.Download;
        LogUtils.log(Log.INFO, TAG, "load audio:" + mAudioKey);
    }

    public LiveRequestFactory(Context context, final String articleId, final String trackId, int type, int quality, LoadType loadType){
        super(context);
        // No service or review id here; with a non-null track id, createRequest takes the track
        // path.
        mResService = null;
        mReviewId = null;
        mTrackId = trackId;
        mAudioKey = new LiveAudioKey(articleId, type, quality);
        this.loadType = loadType;
        LogUtils.log(Log.INFO, TAG, "load audio:" + mAudioKey + " track:" + trackId);
    }

    @Override
    protected AudioRequest createRequest(Range range){
        AudioRequest request;
        LogUtils.log(Log.DEBUG, TAG, "createRequest:" + range + ",mUseTinyFile:" + mUseTinyFile);
        GainStorage gain = mNeedGain ? mGainStorage : null;
        // A non-null track id decides the path, whatever mUseTinyFile holds.
        if (mTrackId != null){
            request = new TrackAudioRequest(mContext, mAudioKey, range, new TrackLiveStreamLoader(mAudioKey, mTrackId, gain), loadType);
        }else{
            LiveStreamLoader loader = new LiveStreamLoader(mAudioKey, mResService, mReviewId, gain);
            if (mUseTinyFile){
                request = new TinyFileAudioRequest(mContext, mAudioKey, range, loader);
            }else{
                request = new WholeFileAudioRequest(mContext, mAudioKey, range, loader);
            }
        }
        // Every request, of either kind, gets the current disallowed content type.
        request.setDisAllowContentType(mDisAllowContentType);
        return request;
    }

    @Override
    protected AudioKey getAudioKey(){
        return mAudioKey;
    }

    public void setDisAllowContentType(String disAllowContentType){
        this.mDisAllowContentType = disAllowContentType;
    }

    public void setGainStorage(final GainStorage gainStorage){
        mGainStorage = gainStorage;
    }

    public void setNeedGain(final boolean needGain){
        mNeedGain = needGain;
    }

    public void setUserTinyFile(final boolean userTinyFile){
        mUseTinyFile = userTinyFile;
    }

    /**
     * Cache key that adds type and quality to the audio id, so the same audio at two qualities is
     * cached separately.
     */
    public static final class LiveAudioKey extends AudioKey{
        private final int quality;
        /**
         * Changing type through setType changes equals and hashCode, so it must not be changed
         * while the key sits in a hash-based map or set.
         */
        private int type;

        /**
         * Lazily built bytes fed into the disk cache digest; volatile so that a value built on one
         * thread is seen by other threads.
         */
        @Nullable
        private volatile byte[] mKeyBytes;

        private AudioKey mHighQuality;

        public int getQuality(){
            return quality;
        }

        public int getType(){
            return type;
        }

        public void setType(final int type){
            this.type = type;
        }

        public LiveAudioKey(@NonNull final String audioId, int type, int quality){
            super(audioId);
            this.type = type;
            this.quality = quality;
        }

        /**
         * Packs type and then quality as two 4-byte big-endian ints. For example, type 1 and
         * quality 0 give 00 00 00 01 00 00 00 00. The bytes are built on first use and reused
         * afterwards.
         */
        private byte[] getKeyBytes(){
            if (mKeyBytes == null){
                mKeyBytes = ByteBuffer.allocate(8)
                        .putInt(type)
                        .putInt(quality).array();
            }
            return mKeyBytes;
        }

        @Override
        public boolean equals(final Object o){
            if (this == o){
                return true;
            }
            if (o == null || getClass() != o.getClass()){
                return false;
            }
            if (!super.equals(o)){
                return false;
            }

            LiveAudioKey key = (LiveAudioKey) o;

            if (type != key.type) return false;
            return quality == key.quality;
        }

        @Override
        public int hashCode(){
            // Combines the base hash with type and quality using the 31 multiplier, matching the
            // fields compared in equals.
            int result = super.hashCode();
            result = 31 * result + type;
            result = 31 * result + quality;
            return result;
        }

        @Override
        public void updateDiskCacheKey(final MessageDigest messageDigest){
            // The digest gets the base key data first, then the 8 type and quality bytes, so keys
            // that differ only in quality map to different disk entries.
            super.updateDiskCacheKey(messageDigest);
            messageDigest.update(getKeyBytes());
        }

        @Override
        public String toString(){
            return "LiveAudioKey{audioId=" + getAudioId() + ",type=" + type + ", quality=" + quality + '}';
        }

        @Override
        public AudioKey equivalence(){
            // Only a quality-0 key has an equivalent: the same audio id and type with quality 1,
            // built once and cached. Any other quality returns null. Example: key (a, 3, 0) yields
            // (a, 3, 1), while key (a, 3, 1) yields null.
            if (quality != 0){
                return null;
            }
            if (mHighQuality == null){
                mHighQuality = new LiveAudioKey(getAudioId(), type, 1);
            }
            return mHighQuality;
        }
    }

    private static final class LiveStreamLoader extends ContentLoader{

        private final LiveAudioKey mAudioKey;
        private final LiveStreamService mResService;
        private final String mReviewId;
        private final GainStorage mGainStorage;
        private long mUrlTimeStamp = -9223372036854775807L;

        LiveStreamLoader(LiveAudioKey audioKey, LiveStreamService resService, final String reviewId, final GainStorage gainStorage){
            mAudioKey = audioKey;
            mResService = resService;
            mReviewId = reviewId;
            mGainStorage = gainStorage;
            // Starts from the key's type until a loaded resource reports its own type.
            mResponseType = audioKey.getType();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Response loadResponse(Range range) throws IOException{
            // the resolved url is reused for 10 minutes before it is requested again
            if (getAudioUrl() == null || System.currentTimeMillis() - mUrlTimeStamp >= TimeUnit.MINUTES.toMillis(10)){
                LiveAudioKey audioKey = mAudioKey;
                try{
                    // Blocks the calling thread until the service's observable emits its first
                    // resource; if it completes without emitting, first() throws, and the catch
                    // below turns that into an IOException.
                    final LiveStreamService.LiveResource resource = (LiveStreamService.LiveResource) mResService.LoadUrl(audioKey.getAudioId(), mReviewId, audioKey.getType(), audioKey.getQuality()).toBlocking().first();
                    if (mGainStorage != null){
                        float gain = resource.getAudioGain();
                        // A gain of exactly 1.0 is not stored. Any other value is stored as
                        // 10^(gain/10): a gain of 3 gives about 1.995, and a gain of -10 gives
                        // 0.1.
                        if (gain != 1.0f){
                            mGainStorage.saveGain((float) Math.pow(10.0f, gain / 10.0f));
                        }
                    }
                    final String url = resource.getUrl();
                    LogUtils.log(Log.INFO, TAG, "mAudioId:" + audioKey.getAudioId() + ",liveAudioUrl:" + url + ",gain:" + resource.getAudioGain());
                    mResponseType = resource.getType();
                    // A resource type of 2 is raised as DataEmptyException without storing its
                    // url.
                    if (mResponseType == 2){
                        throw new DataEmptyException(1, "url is empty");
                    }else{
                        setAudioUrl(url);
                        // The timestamp is set before loading, so a url whose load then fails
                        // still counts as fresh on the next call.
                        mUrlTimeStamp = System.currentTimeMillis();
                        return super.loadResponse(range);
                    }

                }catch (Throwable e){
                    // Catches Throwable, so failures from super.loadResponse pass through here as
                    // well as failures from the service.
                    LogUtils.log(Log.ERROR, TAG, "Error on preparing live stream:", e);
                    // DataEmptyException and RangeNotExistException keep their type for callers.
                    // Everything else, runtime errors included, becomes a plain IOException that
                    // carries the audio id and the error's text.
                    if (e instanceof DataEmptyException){
                        throw (DataEmptyException) e;
                    }else if (e instanceof RangeNotExistException){
                        throw (RangeNotExistException) e;
                    }else{
                        throw new IOException("Failed to load live stream resource:" + audioKey.getAudioId() + " error: " + e);
                    }
                }
            }else{
                // With a url that is still fresh, the stored url is loaded without contacting the
                // service.
                return super.loadResponse(range);
            }

        }
    }

}
