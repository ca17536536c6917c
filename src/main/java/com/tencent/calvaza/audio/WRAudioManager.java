/*
 * Acts as the central access point for audio playback, saved progress, caching and upload, kept as
 * a lazily created singleton. Loading the class first loads three native libraries.
 * createAudioPlayer picks a player from the audio id: ids starting with "1094_" and subscribed
 * audios get a WHPlayer over a LiveRequestFactory, and ids starting with "http" get a WHPlayer
 * over a DefaultAudioRequestFactory. Every other id gets a RemotePlayer backed by AudioResService.
 * Saved progress and per-audio gain go through the account database, while preloading, download
 * checks and uploads are handed to their helpers.
 */
package com.tencent.calvaza.audio;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;

import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.account.AccountSQLiteHelper;
import com.tencent.calvaza.accountservice.model.AccountSettingManager;
import com.tencent.calvaza.audio.cache.AudioPreLoader;
import com.tencent.calvaza.audio.cache.DownloadStatus;
import com.tencent.calvaza.audio.cache.FeatureTinyFile;
import com.tencent.calvaza.audio.player.AudioCacheStatus;
import com.tencent.calvaza.audio.player.AudioPlayUi;
import com.tencent.calvaza.audio.player.AudioPlayer;
import com.tencent.calvaza.audio.player.EmptyPlayer;
import com.tencent.calvaza.audio.player.LiveRequestFactory;
import com.tencent.calvaza.audio.player.RemotePlayer;
import com.tencent.calvaza.audio.player.exo.upstream.AssetDataSource;
import com.tencent.calvaza.audio.player.exo.upstream.http.DefaultAudioRequestFactory;
import com.tencent.calvaza.audio.player.exo.upstream.http.Range;
import com.tencent.calvaza.audio.player.exo.upstream.http.RemoteDataSource;
import com.tencent.calvaza.audio.player.hear.WHPlayer;
import com.tencent.calvaza.audio.player.track.GainStorage;
import com.tencent.calvaza.audio.player.track.TrackPlayer;
import com.tencent.calvaza.ds.audio.LoadType;
import com.tencent.calvaza.ds.player.ReactNativePlayerService;
import com.tencent.calvaza.model.domain.AudioProgress;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.networkutil.NetworkUtil;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.soloader.NativeSafeLoader;
import com.tencent.calvaza.util.WRLog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import moai.feature.Features;

import retrofit2.UrlFactory;

import com.tencent.calvaza.audio.recorder.WRAudioRecorder;

import rx.Observable;

public class WRAudioManager implements WRAudioRecorder.AudioUploader {
    private static final String TAG = "AudioManager";

    /**
     * The shared account database: progress reads go through audioSqlHelper, which wraps it, while
     * gain writes use its writable database directly.
     */
    private final AccountSQLiteHelper sqlHelper;
    private final AudioSQLiteHelper audioSqlHelper;
    private final AudioPreLoader audioPreLoader;
    /**
     * Volatile so the double-checked creation in getAudioResService publishes a fully built
     * service to other threads.
     */
    private volatile AudioResService audioResService;

    private WRAudioManager() {
        sqlHelper = AccountSQLiteHelper.Companion.getInstance();
        audioSqlHelper = new AudioSQLiteHelper(sqlHelper);
        audioPreLoader = new AudioPreLoader();
    }

    /**
     * With an album id, the factory is built from the album and LoadType.Download. Without one, it
     * is built from the live stream service and the summary text, so the same audio id can resolve
     * to different cached data depending on albumId.
     */
    private LiveRequestFactory createFactory(String audioId, String summary, String albumId, int play, int cache) {
        LiveRequestFactory factory;
        if (albumId != null) {
            factory = new LiveRequestFactory(WRApplicationContext.sharedContext(), audioId, albumId, play, cache, LoadType.Download);
        } else {
            factory = new LiveRequestFactory(WRApplicationContext.sharedContext(), AudioServiceKt.liveStreamService(), audioId, summary, play, cache);
        }
        return factory;
    }

    private GainStorage createGainStorage(final String audioId) {
        return new GainStorage() {
            @Override
            public float getGain() {
                // Reads the database on every call, so a gain saved by saveGain is seen the next
                // time it is read.
                AudioProgress progress = audioSqlHelper.queryAudioProgress(audioId);
                // A missing row or a non-positive stored gain falls back to 1, so a zero or
                // negative value is never applied.
                if (progress == null || progress.getGain() <= 0f) {
                    return 1f;
                }
                return progress.getGain();
            }

            @Override
            public void saveGain(float gain) {
                // Writes a new AudioProgress carrying only the id and gain, through
                // updateOrReplace.
                AudioProgress progress = new AudioProgress();
                progress.setAudioId(audioId);
                progress.setGain(gain);
                progress.updateOrReplace(sqlHelper.getWritableDatabase());
            }

            @Override
            public boolean increaseBuffer() {
                return false;
            }
        };
    }
    /**
     * Volatile so the unsynchronized null check in instance() sees a fully constructed manager.
     */
    private static volatile WRAudioManager sInstance = null;

    static {
        Application application = WRApplicationContext.sharedContext();
        // These run once, when the class is first initialized, so the native libraries are loaded
        // before any manager exists or any player is created.
        NativeSafeLoader.INSTANCE.safeLoadLibrary(application, "stlport_shared");
        NativeSafeLoader.INSTANCE.safeLoadLibrary(application, "wechatvoicesilk");
        NativeSafeLoader.INSTANCE.safeLoadLibrary(application, "wraudio");
    }

    /**
     * Synchronized and checked again, so threads racing through instance() still create only one
     * manager.
     */
    private static synchronized WRAudioManager createInstance() {
        if (sInstance == null) {
            sInstance = new WRAudioManager();
        }
        return sInstance;
    }

    public static WRAudioManager instance() {
        if (sInstance == null) {
            return createInstance();
        }
        return sInstance;
    }

    public static AudioPlayer createAssetPlayer(String path) {
        AssetDataSource audioDataSource = new AssetDataSource(WRApplicationContext.sharedContext(), path);
        return new TrackPlayer(audioDataSource);
    }

    public AudioPlayer createAudioPlayer(String audioId,
                                  String channelId,
                                  String albumId,
                                  String subscribeKey,
                                  boolean useHighSpeed,
                                  boolean playMode,
                                  AudioPlayUi ui,
                                  boolean waveFilterEnable,
                                  AudioPlayer player) {
        // A null id yields the shared EmptyPlayer instead of failing.
        if (audioId == null) {
            return EmptyPlayer.getINSTANCE();
        }
        float speed;
        // An album uses its own speed from ReactNativePlayerService, and a standalone audio uses
        // the account-wide play speed.
        if (albumId != null) {
            speed = (float) ReactNativePlayerService.INSTANCE.getAlbumSpeed(albumId);
        } else {
            speed = AccountSettingManager.Companion.getInstance().getAudioPlaySpeed();
        }
        // The subscribeKey check is inside this condition, so a subscribed audio takes this branch
        // even if its id has neither the "1094_" prefix nor "http".
        if (audioId.startsWith("1094_") || subscribeKey != null) {
            LiveRequestFactory factory;
            Application context = WRApplicationContext.sharedContext();
            boolean wifi = NetworkUtil.INSTANCE.isWifiConnected();
            GainStorage gainStorage = createGainStorage(audioId);
            int cacheMode;
            // The wave filter flag outranks the network type when choosing the cache mode: 7 with
            // the filter, otherwise 1 on Wi-Fi and 0 elsewhere.
            if (waveFilterEnable) {
                cacheMode = 7;
            } else if (wifi) {
                cacheMode = 1;
            } else {
                cacheMode = 0;
            }
            // When both are present, subscribeKey wins over channelId; channelId only feeds the
            // live-stream constructor.
            if (subscribeKey != null) {
                factory = new LiveRequestFactory(context, audioId, subscribeKey,
                        useHighSpeed ? 1 : 0, cacheMode, LoadType.Play);
            } else {
                factory = new LiveRequestFactory(context, AudioServiceKt.liveStreamService(), audioId, channelId,
                        useHighSpeed ? 1 : 0, cacheMode);
            }
            // Gain handling and the tiny-file and content-type switches are read from Features
            // each time a player is created, so a feature change applies from the next player
            // onward.
            factory.setGainStorage(gainStorage);
            factory.setNeedGain(Features.get(FeatureNeedGain.class));
            factory.setUserTinyFile(Features.get(FeatureTinyFile.class));
            factory.setDisAllowContentType(Features.get(FeatureDisAllowContentType.class));
            RemoteDataSource dataSource = new RemoteDataSource(factory);
            WHPlayer whPlayer;
            // A WHPlayer passed in by the caller is reused and given the new data source, speed
            // and filter, rather than replaced.
            if (player instanceof WHPlayer) {
                whPlayer = (WHPlayer) player;
            } else {
                whPlayer = new WHPlayer();
            }
            whPlayer.setDatasource(dataSource);
            whPlayer.setSpeed(speed);
            whPlayer.setWaveFilter(waveFilterEnable);
            return whPlayer;
        } else if (audioId.startsWith("http")) {
            Application context = WRApplicationContext.sharedContext();
            DefaultAudioRequestFactory factory = new DefaultAudioRequestFactory(context, audioId);
            RemoteDataSource source = new RemoteDataSource(factory);
            WHPlayer whPlayer = player instanceof WHPlayer ? (WHPlayer) player : new WHPlayer();
            whPlayer.setDatasource(source);
            whPlayer.setSpeed(speed);
            whPlayer.setWaveFilter(waveFilterEnable);
            return whPlayer;
        } else {
            // Only this branch uses ui, and here speed and waveFilterEnable are not applied.
            return new RemotePlayer(WRApplicationContext.sharedContext(), getAudioResService(), WRSchedulers.retrofit(),
                    audioId, ui);
        }
    }

    /** The form for a duration held as an int (a review's auInterval). */
    public static long getAudioProgress(String audioId, int duration) {
        return getAudioProgress(audioId, (long) duration);
    }

    /**
     * For example, with duration 100000, a saved time of 98000 is under the 99% mark of 99000 but
     * leaves only 2000 to the end, which is under 3000, so it returns 0. A saved time of 50000 is
     * returned as is.
     */
    public static long getAudioProgress(String audioId, long duration) {
        AudioProgress progress = null;
        try {
            // A database failure is logged and treated like no saved progress, so playback starts
            // from 0.
            progress = instance().audioSqlHelper.queryAudioProgress(audioId);
        } catch (Exception e) {
            WRLog.log(Log.ERROR, TAG, "get progress failed", e);
        }
        if (progress == null) {
            return 0;
        }
        long time = progress.getPresentTime();
        double val = duration * 0.99d;
        // A saved time that is non-positive, past 99% of the duration, or within 3000 of the end
        // counts as finished and restarts from 0.
        if (time <= 0 || time > val || duration - time < 3000) {
            return 0;
        }
        return time;
    }

    public AudioResService getAudioResService() {
        if (audioResService == null) {
            synchronized (this) {
                if (audioResService == null) {
                    audioResService = WRKotlinService.Companion.getRetrofit(UrlFactory.baseUrl("https://res.calvaza.qq.com"), false).build().create(AudioResService.class);
                }
            }
        }
        return audioResService;
    }

    /** The form the lecture callers use: audios outside an album. */
    public static boolean isAudioDownload(String audioId, String audioSource) {
        return instance().isAudioDownload(audioId, audioSource, null);
    }

    public boolean isAudioDownload(String audioId, String audioSource, String albumId) {
        // Checks the cache with cache argument 1 first and falls back to cache argument 0. The
        // audio counts as downloaded if either reports a full cache of the whole range.
        LiveRequestFactory requestFactory = createFactory(audioId, audioSource, albumId, 0, 1);
        requestFactory.setUserTinyFile(Features.get(FeatureTinyFile.class));
        requestFactory.setDisAllowContentType(Features.get(FeatureDisAllowContentType.class));
        if (requestFactory.getRequest(Range.whole()).isWholeAudioCache() == AudioCacheStatus.FullCache) {
            return true;
        } else {
            requestFactory = createFactory(audioId, audioSource, albumId, 0, 0);
            requestFactory.setUserTinyFile(Features.get(FeatureTinyFile.class));
            requestFactory.setDisAllowContentType(Features.get(FeatureDisAllowContentType.class));
            return requestFactory.getRequest(Range.whole()).isWholeAudioCache() == AudioCacheStatus.FullCache;
        }
    }

    /**
     * Unlike createAudioPlayer, this always builds a RemotePlayer and starts it before returning
     * it.
     */
    public AudioPlayer play(@NonNull String articleId, @NonNull AudioPlayUi ui) {
        RemotePlayer player = new RemotePlayer(WRApplicationContext.sharedContext(), getAudioResService(), WRSchedulers.retrofit(),
                articleId, ui);
        player.start();
        return player;
    }

    /** The form the lecture callers use: audios outside an album. */
    public static Observable<DownloadStatus> preload(String audioId, String audioKey,
                                                     boolean addIndex, boolean byByDistance, boolean fromServer) {
        return instance().preload(audioId, audioKey, null, addIndex, byByDistance, fromServer);
    }

    public Observable<DownloadStatus> preload(String audioId, String audioKey, String albumId,
                                              boolean addIndex, boolean byByDistance, boolean fromServer) {
        // The download stream and its cancellation are owned by the single AudioPreLoader, so
        // stopAllTask can abort everything started here.
        return audioPreLoader.preload(audioId, audioKey, albumId, addIndex, byByDistance, fromServer);
    }

    public static void stopAllTask() {
        // Goes through instance(), so calling it before any player exists still creates the
        // manager.
        instance().audioPreLoader.abortAllTask();
    }

    public void updateAudioProgress(final String audioId, final long presentTime) {
        // The database write is passed as a task to WRSchedulers.back instead of running inline,
        // so the caller does not wait on it.
        WRSchedulers.back(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                audioSqlHelper.updateAudioProgress(audioId, presentTime);
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Uploads a finished recording (RecordBaseFragment's recorder) through the HLS upload and
     * gives the new audio's id.
     */
    @Override
    public Observable<String> uploadAudio(String filePath, String audioType) {
        return HLSUpload.INSTANCE.uploadHLSAudio(filePath, audioType);
    }
}
