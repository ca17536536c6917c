/*
 * Runs background audio playback as an Android Service that holds one current player, one current
 * AudioItem and one AudioIterable, which supplies items and builds players. The static accessors
 * that read sBinder return neutral values (null, 0, Idle or false) when it is null, which is
 * before onCreate and after onDestroy. Commands come in three ways: binder calls,
 * AudioChangeWatcher callbacks for focus and headset events, and notification intents in
 * onStartCommand; some of these are queued as messages on a private HandlerThread. innerPlay swaps
 * in a player and attaches a state listener that refreshes the notification, saved progress, lyric
 * and watchers, while mIsGlobalPlaying records whether playback is active. Notification and lyric
 * work runs on a background scheduler.
 */
package com.tencent.calvaza.audio.context;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.common.base.Strings;
import com.tencent.calvaza.WRPageManager;
import com.tencent.calvaza.accountservice.model.AccountSettingManager;
import com.tencent.calvaza.audio.AudioStateWatcher;
import com.tencent.calvaza.audio.WRAudioManager;
import com.tencent.calvaza.audio.WRAudioUtils;
import com.tencent.calvaza.audio.controller.AudioMediaDataUpdate;
import com.tencent.calvaza.audio.controller.AudioMonitor;
import com.tencent.calvaza.audio.itor.AudioItem;
import com.tencent.calvaza.audio.itor.AudioIterable;
import com.tencent.calvaza.audio.player.AudioPlayState;
import com.tencent.calvaza.audio.player.AudioPlayUi;
import com.tencent.calvaza.audio.player.AudioPlayUiWrapper;
import com.tencent.calvaza.audio.player.AudioPlayer;
import com.tencent.calvaza.audio.player.PlayStateListener;
import com.tencent.calvaza.audio.player.hear.WHPlayer;
import com.tencent.calvaza.ds.AudioNotifWatcher;
import com.tencent.calvaza.ds.LyricWatcher;
import com.tencent.calvaza.ds.audio.AudioService;
import com.tencent.calvaza.ds.fragment.WHPlayerFragment;
import com.tencent.calvaza.ds.player.ReactNativePlayerService;
import com.tencent.calvaza.ds.tts.AudioChangeWatcher;
import com.tencent.calvaza.ds.tts.TTSAlertVoiceLoader;
import com.tencent.calvaza.ds.widget.WRPlayerAppWidgetContextApi;
import com.tencent.calvaza.feature.FeatureAudioWidgetUseSystemStyle;
import com.tencent.calvaza.lecture.audio.TTSAudioIterator;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.toastutil.Toasts;
import com.tencent.calvaza.tts.TTSInterface;
import com.tencent.calvaza.tts.TTSPlayer;
import com.tencent.calvaza.tts.TTSSetting;
import com.tencent.calvaza.tts.model.TTSBag;
import com.tencent.calvaza.tts.wxtts.online.WXTTSProxy;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.WrTextUtil;
import com.tencent.calvaza.weHear.lyrics.domain.LyricsService;
import com.tencent.calvaza.weHear.lyrics.entity.TrackSTTPosInfoNode;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import moai.core.utilities.appstate.AppStatuses;
import moai.core.watcher.Watchers;
import moai.feature.Features;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.functions.Action1;

/**
 * Bound to Watchers in onCreate and unbound in onDestroy, so the AudioChangeWatcher callbacks
 * below only reach the service while it is created.
 */
public class AudioPlayService extends Service implements AudioChangeWatcher {
    private static final String TAG     = "AudioPlayService";
    /**
     * Gates only the per-message debug log in the worker handler built in onCreate.
     */
    private final        boolean openLog = true;

    /**
     * Intent actions matched in onStartCommand; each one either queues a worker message, forwards
     * to the widget API or stops playback directly.
     */
    static final String REQUEST_CODE_ACTION_PLAY      = "audio_player_action_play";
    static final String REQUEST_CODE_ACTION_JUMP      = "audio_player_action_jump";
    static final String REQUEST_CODE_ACTION_PRE       = "audio_player_action_pre";
    static final String REQUEST_CODE_ACTION_NEXT      = "audio_player_action_next";
    static final String REQUEST_CODE_ACTION_CLOSE     = "audio_player_action_close";
    static final String REQUEST_CODE_ACTION_FORE_BACK = "audio_player_action_fore_back";
    static final String REQUEST_CODE_ACTION_FORE_AHEAD = "audio_player_action_fore_ahead";

    /**
     * Message codes for the handler created in onCreate; MSG_KEY_NEXT and
     * MSG_KEY_SET_PLAYING_TO_FALSE are also sent by the player state listener in innerPlay.
     */
    private static final int MSG_KEY_NEXT                = 1;
    private static final int MSG_KEY_STOP                = 2;
    private static final int MSG_KEY_PREVIOUS            = 3;
    private static final int MSG_KEY_TOGGLE              = 4;
    private static final int MSG_KEY_SET_PLAYING_TO_FALSE = 5;
    private static final int MSG_KEY_FORE_BACK           = 6;
    private static final int MSG_KEY_FORE_AHEAD          = 7;

    /**
     * Keeps the worker thread and its handler together so they are replaced and released as one
     * unit; after onDestroy the reference is null, getHandler returns null and senders skip
     * posting.
     */
    private final AtomicReference<Pair<HandlerThread, Handler>> mHandlerRef = new AtomicReference<>(null);
    //  for sending some bundle
    public static final String SHOW_NOTIFICATION_ITEM = "show_notification_item";
    /**
     * Bundle key under which GlobalPlayContext.stop passes the audio id to the worker, which reads
     * it back in handleMessage.
     */
    private static final String BUNDLE_KEY_AUDIO_ID = "audio_id";

    /**
     * True only while play() is inside innerPlay; the finally block clears it even if innerPlay
     * throws. It is volatile because other threads read it through
     * GlobalPlayContext.isGenerationPlayAction.
     */
    private volatile boolean mIsGeneratingPlayAction = false;
    /**
     * Set true after a successful start and false on pause, stop, an unplayable item, or when the
     * worker finds the player neither playing nor loading; a paused player therefore leaves it
     * false.
     */
    private volatile boolean mIsGlobalPlaying; // 维护全局标志，区分是否处于playing状态

    /**
     * Null when the service is not created, so every caller has to check for null before using the
     * result.
     */
    public static GlobalPlayContext getGlobalContext() {
        return sBinder;
    }

    /**
     * Returns 0 without a service; otherwise the binder's value, which can be -1 or -2 for states
     * without a usable elapsed time.
     */
    public static int getAudioElapsed(String audioId) {
        if (sBinder != null) {
            return sBinder.getAudioElapsed(audioId);
        }

        return 0;
    }

    /**
     * The companion form of the global state queries, for callers written against the Kotlin
     * form of this service (AudioPlayService.Companion.isGlobalPlaying() ...).
     */
    public static final Companion Companion = new Companion();

    /**
     * Holds no state; each method forwards to the static method of the same name, so the
     * Kotlin-style calls and the static calls always give the same answer.
     */
    public static final class Companion {
        private Companion() {
        }

        public boolean isGlobalButtonShow() {
            return AudioPlayService.isGlobalButtonShow();
        }

        public boolean isGlobalPlaying() {
            return AudioPlayService.isGlobalPlaying();
        }

        public boolean isGlobalPaused() {
            return AudioPlayService.isGlobalPaused();
        }
    }

    /**
     * Read from AudioService rather than from sBinder, so this answers even while this service is
     * not running.
     */
    public static boolean isGlobalButtonShow() {
        return AudioService.INSTANCE.isGlobalBtnOpen();
    }

    /**
     * Writes through ReactNativePlayerService; nothing in this service's own state changes.
     */
    public static void setGlobalButtonShow(boolean show) {
        ReactNativePlayerService.INSTANCE.blockingSetGlobalButtonShow(show);
    }

    public static AudioPlayer getCurAudioPlayer() {
        if (sBinder == null) {
            return null;
        }

        return sBinder.getCurAudioPlayer();
    }

    public static AudioIterable getCurAudioIter() {
        if (sBinder == null) {
            return null;
        }

        return sBinder.getCurAudioIter();
    }

    /**
     * Idle without a service; otherwise the binder's getPlayState rules apply.
     */
    public static AudioPlayState getPlayState(String audioId) {
        if (sBinder == null) {
            return AudioPlayState.Idle;
        }

        return sBinder.getPlayState(audioId);
    }

    // 音频播放界面是否处于播放或者暂停的状态;
    public static boolean isGlobalPlaying() {
        // Paused counts as playing here. After pauseVoice, mIsGlobalPlaying is false but
        // isPlayerPaused is true, so this still returns true; only Stop, Loading and similar
        // states without the flag give false.
        AudioPlayService.GlobalPlayContext playContext = getGlobalContext();
        return playContext != null && (playContext.isGlobalPlaying() || playContext.isPlayerPaused());
    }
    //  是否处于正在播放的状态，不包括暂停
    public static boolean isGlobalPlayingNotPaused() {
        AudioPlayService.GlobalPlayContext playContext = getGlobalContext();

        if (playContext == null) return false;

        // Reads only the flag, so a paused player gives false here even though isGlobalPlaying
        // returns true.
        return playContext.isGlobalPlaying();
    }

    // 音频播放界面是否处于暂停的状态
    public static boolean isGlobalPaused() {
        AudioPlayService.GlobalPlayContext playContext = getGlobalContext();
        return playContext != null && playContext.isPlayerPaused();
    }

    //  音频播放界面是否处于播放器已停止的状态
    public static boolean isGlobalStoped() {
        AudioPlayService.GlobalPlayContext playContext = getGlobalContext();
        // False when there is no player at all, even though nothing is playing.
        return playContext != null && playContext.isGlobalStoped();
    }

    // 音频service是否存活
    public static boolean isGlobalContextExit() {
        // True exactly while sBinder is set, which is between onCreate and onDestroy.
        return sBinder != null;
    }

    /**
     * Sends the current item, with empty ids when there is none, to AudioStateWatcher with code 7,
     * the same code innerPlay reports for an unplayable item, then speaks the NEED_PURCHASE alert
     * through TTS.
     */
    public static void maxFreeInfoItemAction() {
        AudioItem itemFrom = AudioPlayService.getCurrentAudioItem();

        Watchers.of(AudioStateWatcher.class).onPlayStateChanged(
                itemFrom,
                Strings.nullToEmpty(itemFrom == null ? "" : itemFrom.getBookId()),
                Strings.nullToEmpty(itemFrom == null ? "" : itemFrom.getAudioId()),
                7
        );
        TTSSetting.getInstance().speak(TTSAlertVoiceLoader.AlertType.NEED_PURCHASE, true);
    }

    /**
     * Published in onCreate and cleared in onDestroy; it is volatile because the static accessors
     * read it from any thread.
     */
    private static volatile GlobalPlayContext sBinder;
    /**
     * bindIterable substitutes AudioIterable.empty() for null, so the methods below call the
     * iterator without null checks.
     */
    private                 AudioIterable     mAudioIter      = AudioIterable.empty();
    /**
     * Replaced under the service lock in innerPlay but read without the lock by listeners, binder
     * calls and the worker thread, hence volatile.
     */
    private volatile        AudioPlayer       mCurPlayer;
    private                 AudioPlayUi       mCurPlayUi;
    /**
     * Created lazily by initAudioNotify on its first show; release() drops it so the next show
     * builds a new one.
     */
    private                 BaseAudioNotification       mNotification;

    private volatile AudioItem mCurAudioItem;

    /**
     * Created with no looper argument, so it uses the looper of the thread that constructs the
     * service, which is the main thread; posts to it run on the main thread.
     */
    private final Handler mMainThreadHandler = new Handler();
    /**
     * Set only when a transient pause actually paused a playing player. resumeVoice resumes only
     * while it is set, so a user pause is not undone when focus comes back.
     */
    private boolean       mIsTransientPauseBySystem;

    private BaseAudioNotification initAudioNotify() {
        // The feature flag chooses the system-styled notification or the app's own; both are used
        // only through BaseAudioNotification.
        if ((boolean) Features.get(FeatureAudioWidgetUseSystemStyle.class)) {
            return new AudioSystemNotification(this);
        }
        return new AudioNotification(this);
    }

    /**
     * onStartCommand calls this when the intent carries an AudioItem, so a notification can be
     * shown before any play call has happened.
     */
    private void showNotificationInCreate(AudioItem audioItem) {
        if (mNotification == null) {
            mNotification = initAudioNotify();
            mNotification.showInBackgroundCreate(audioItem, mAudioIter);
        } else {
            mNotification.showInBackgroundCreate(audioItem, mAudioIter);
        }
    }

    @Nullable
    public static AudioItem getCurrentAudioItem() {
        if (sBinder == null) {
            return null;
        }

        return sBinder.getCurAudioItem();
    }

    /**
     * Called only through play(), which already holds the same lock. It wraps the UI with the
     * item's audio id, asks the iterator for a player, releases the old player unless it is
     * reused, stops the old UI, attaches the listener, and then either starts the player or
     * reports the item as unplayable.
     */
    private synchronized void innerPlay(@NonNull AudioItem audioItem, @NonNull AudioPlayUi playUi, boolean originPause) {
        AudioPlayer prevPlayer = mCurPlayer;
        final AudioPlayUi oldUi = mCurPlayUi;
        mCurPlayUi = AudioPlayUiWrapper.wrap(playUi, audioItem.getAudioId());
        // The current player is passed in so the iterator can return it again for reuse; the check
        // below depends on whether it did.
        mCurPlayer = mAudioIter.createPlayer(audioItem, (AudioPlayUiWrapper) mCurPlayUi, mCurPlayer);

        final AudioPlayer prevPlayer4Release = prevPlayer;
        if (prevPlayer4Release != null) {
            // If the iterator returns the same player and needReset is false, the old player keeps
            // running and only a log line is written. A different player, or one that needs a
            // reset, makes the old one stop and release first, so two players never sound at once.
            if (prevPlayer4Release != mCurPlayer || mCurPlayer.needReset()) {
                prevPlayer4Release.stop();
                prevPlayer4Release.release();
            } else {
                WRLog.tts(Log.DEBUG, TAG, "play: player reuse for " + audioItem.getTrackId());
            }
        }
        // The old UI is stopped on the main thread through a post, not on the calling thread while
        // the lock is held.
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (oldUi != null) {
                    oldUi.stop();
                }
            }
        });

        // The listener captures this call's audioItem and originPause. curPresentTime holds the
        // last PCM position from onPCMRead and is saved as progress on states 2, 4 and 5.
        mCurPlayer.addStateListener(TAG, new PlayStateListener() {
            private long curPresentTime = -1L;
            private boolean lastShowLyric = false;

            @Override
            public void stateChanged(int state, Object var) {
                // Reads the player that is current when the callback fires, which may differ from
                // the one this listener was attached to.
                AudioPlayer curPlayer = AudioPlayService.this.getCurPlayer();
                Handler handler = getHandler();

                switch (state) {
                    // With originPause set, as updateWaveFilter does when the old player was
                    // paused, the new player is paused as soon as it reports this state, so a
                    // filter change keeps a paused item paused.
                    case 1:
                        if (originPause) {
                            curPlayer.pause();
                        }
                        updateNotification(true);
                        break;

                    case 3:
                        updateNotification(true);
                        break;

                    // Queues MSG_KEY_NEXT 10 ms later and then falls through into case 4. The same
                    // callback therefore also marks the notification as not playing, queues the
                    // flag check and saves progress.
                    case 5:
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(MSG_KEY_NEXT, 10L);
                        }
                        // 继续执行下面的处理
                    case 4:
                        updateNotification(false);
                        if (handler != null) {
                            // The worker clears mIsGlobalPlaying only if the current player is
                            // then neither playing nor loading, so a next item that has already
                            // started keeps the flag set.
                            handler.sendEmptyMessage(MSG_KEY_SET_PLAYING_TO_FALSE);
                        }
                        // curPresentTime stays -1 until the first PCM callback, and
                        // updateAudioProgress ignores negative times, so nothing is saved for an
                        // item that produced no audio.
                        updateAudioProgress(audioItem.getAudioId(), curPresentTime);
                        break;

                    case 2:
                        updateAudioProgress(audioItem.getAudioId(), curPresentTime);
                        break;

                    // Recomputes the shown lyric on the background scheduler; see updateLyric.
                    case 8:
                        updateLyric();
                        break;
                }

                WRLog.tts(Log.DEBUG, TAG, "stateChanged: " + state + " " + var + " " + audioItem + " " + (handler != null));

                // Every state, including those the switch does not handle, is forwarded to
                // AudioStateWatcher after the switch runs.
                Watchers.of(AudioStateWatcher.class).onPlayStateChanged(
                        audioItem,
                        Strings.nullToEmpty(audioItem.getBookId()),
                        Strings.nullToEmpty(audioItem.getAudioId()),
                        state);
            }

            @Override
            public void onPCMRead(byte[] data, int channel, long pos) {
                // The raw PCM position is kept as the progress time saved on the later state
                // callbacks.
                curPresentTime = pos;
            }
        });
        // Set before the playable check so that the notification, watcher and button-data calls
        // below all see the new item.
        mCurAudioItem = audioItem;
        WRLog.tts(Log.DEBUG, TAG, "play: " + audioItem.desc() + " " + mAudioIter.checkPlayable());
        // When the item is unplayable, the new player is never started, but it stays current, so a
        // later toggleToPlay can start it. Watchers get code 7 and the iterator is told state 4.
        if (!mAudioIter.checkPlayable()) {
            updateNotification(false);
            mIsGlobalPlaying = false;
            Watchers.of(AudioStateWatcher.class).onPlayStateChanged(
                    mCurAudioItem,
                    Strings.nullToEmpty(audioItem.getBookId()),
                    Strings.nullToEmpty(audioItem.getAudioId()),
                    7);
            mAudioIter.onPlayStateChange(4, mCurPlayer, mCurAudioItem, null);
        } else {
        	// Audio focus is requested before start(), and the flag is set only after start()
        	// returns.
        	AudioMonitor.getInstance().requestFocus(From.Audio);
            updateNotification(true);
            mCurPlayer.start();
            mIsGlobalPlaying = true;
        }

        // Runs in both branches, so the global button data follows the new item whether or not it
        // started.
        AccountSettingManager.Companion.getInstance().setAudioGlobalButtonData(mAudioIter.getAudioGlobalButtonData(mCurAudioItem));

        // The session activity is set only when a notification object already exists;
        // updateNotification creates one on the background scheduler, so it may not exist yet on
        // the first play.
        if (mNotification != null) {
            MediaSessionCompat mediaSession = AudioMonitor.getInstance().getMediaSession();
            if (mediaSession != null) {
                mediaSession.setSessionActivity(mNotification.createToAudioIntent());
            }
        }

        ReactNativePlayerService.INSTANCE.onPlayItemChanged();
    }

    // 更新音频播放时间
    private void updateAudioProgress(String audioId, long time) {
        // A negative time means no PCM position has been seen yet (the listener starts at -1).
        if (time < 0L) {
            return;
        }

        WRAudioManager.instance().updateAudioProgress(audioId, time);
    }

    /**
     * Runs on the background scheduler; the result is ignored and errors are only logged. The
     * checks run in this order: hide the notification if the iterator says not to show it, then
     * skip when there is no item or no service, then show. The lock screen is updated even if
     * showing the notification throws.
     */
    private void updateNotification(final boolean isPlaying) {
        Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if (!AudioPlayService.this.getAudioIter().needShowGlobalButtonAndNotification()) {
                    hideNotification();
                    return null;
                }

                if (mCurAudioItem == null) {
                    return null;
                }

                AudioPlayService.GlobalPlayContext globalPlayContext = getGlobalContext();

                if (globalPlayContext == null) {
                    return null;
                }

                try {
                    if (mNotification == null) {
                        mNotification = initAudioNotify();
                        mNotification.show(mCurAudioItem, getAudioIter(), isPlaying, null);
                    } else {
                        mNotification.show(mCurAudioItem, getAudioIter(), isPlaying, null);
                    }
                    AudioMonitor.getInstance().showAudioLockScreen(mCurAudioItem, isPlaying, null);
                } catch (Throwable e) {
                    AudioMonitor.getInstance().showAudioLockScreen(mCurAudioItem, isPlaying, null);
                }

                return null;
            }
        }).subscribeOn(WRSchedulers.background()).subscribe(new Action1() {
            @Override
            public void call(Object o) {}
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                WRLog.tts(Log.ERROR, TAG, "updateNotification fail", throwable);
            }
        });
    }

    /**
     * Picks the lyric line for the current player type and posts it with a key to LyricWatcher.
     * With the setting off, both strings stay empty and an empty lyric is posted. The key is
     * filled only for TTS (the book id), and errors are dropped.
     */
    private void updateLyric() {
        // 在后台线程计算当前要显示的歌词
        Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                AudioPlayer player = AudioPlayService.this.getCurPlayer();
                String str = "";
                String key = "";
                // Both the account setting and the notification lyric flag must be on for any text
                // to be chosen.
                boolean showType = AccountSettingManager.Companion.getInstance().getShowAlbumLyric() && AudioMediaDataUpdate.Companion.getSHOW_NOTIFICATION_LYRIC();

                String ttsText = "";

                if (!showType) {

                } else if (player instanceof TTSPlayer) {
                    TTSPlayer ttsPlayer = (TTSPlayer) player;
                    TTSBag bag = ttsPlayer.getCurTTSBag();

                    if (bag != null) {
                        key = bag.getKey().getBookId();
                        String text = bag.getText();

                        if (!text.isEmpty()) {
                            try {
                                // Curly quotes are removed before splitting, so piece indices and
                                // elPos are measured on the same text.
                                text = text.replaceAll("[“”]" , "");
                                // Splits on the listed full-width and ASCII punctuation, returning
                                // each piece with its start index in the cleaned text.
                                kotlin.Pair<int[], String[]> subSentence = WrTextUtil.INSTANCE.splitWithIndices(text, "[，。！？,：:]");
                                String[] sentence = subSentence.getSecond();
                                int[] index = subSentence.getFirst();

                                // Only bags with fewer than 10 pieces choose a single sentence;
                                // longer bags fall back to the whole text through ttsText.
                                if (sentence != null && sentence.length < 10) {
                                    TTSInterface proxy = TTSSetting.getInstance().getProxy();

                                    if (proxy instanceof WXTTSProxy) {
                                        WXTTSProxy wtp = (WXTTSProxy) proxy;
                                        float percent = wtp.getPlayPercent();

                                        // Example: for 40 characters and a percent of 0.5, elPos
                                        // is 20. A piece at index 0 with length 9 gives 0+9+1=10,
                                        // below 20; a piece at 10 with length 12 gives 23, at
                                        // least 20, so it is chosen.
                                        float elPos = text.length() * percent;

                                        for (int idx = 0; idx < sentence.length; idx++) {
                                            String str1 = sentence[idx];

                                            if (index[idx] + str1.length() + 1 >= elPos) {
                                                str = str1;
                                                break;
                                            }
                                        }
                                    }
                                }
                            } catch (Throwable ex) {

                            }
                        }
                        // The whole cleaned text becomes the fallback used when no single piece
                        // was chosen.
                        ttsText = text;
                    }
                } else if (player instanceof WHPlayer) {
                    AudioItem audioItem = mCurAudioItem;

                    if (audioItem != null) {
                        String albumId = audioItem.getAlbumId();
                        String trackId = audioItem.getTrackId();

                        if (albumId != null && trackId != null) {
                            LyricsService lyricsService = LyricsService.INSTANCE;
                            // The returned watcher is not used; the current STT node is read from
                            // the service right after this call.
                            lyricsService.getWatcher(albumId, trackId, true);
                            TrackSTTPosInfoNode node = lyricsService.getCurrentTrackSTTNode();

                            if (node != null) {
                                str = node.getText();
                            }
                        }
                    }
                }

                // A non-empty chosen line wins; otherwise the full TTS text is used, which is
                // empty for WHPlayer or when the setting is off.
                Watchers.of(LyricWatcher.class).updateLyric(key, (str == null || str.isEmpty()) ? ttsText : str);

                return null;
            }
        }
        ).subscribeOn(WRSchedulers.background()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {}
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * Does nothing before the first notification is created or after release() has dropped it.
     */
    private void hideNotification() {
        if (mNotification == null) {
            return;
        }

        mNotification.hideNotification();
    }


    /**
     * The binder returned by onBind and stored in sBinder. As an inner class it reads the
     * service's fields directly, and its methods run on the caller's thread, except stop, which
     * queues onto the worker.
     */
    public class GlobalPlayContext extends Binder {
        /**
         * The old iterator is released only when a different one is bound, so binding the same
         * instance again keeps it alive. Null becomes the empty iterable, and the current player
         * is left untouched.
         */
        public void bindIterable(AudioIterable audioIterable) {
            if (getAudioIter() != null) {
                if (getAudioIter() != audioIterable) {
                    getAudioIter().release();
                }
            }

            setAudioIter(audioIterable == null ? AudioIterable.empty() : audioIterable);
        }

        public AudioPlayer getCurAudioPlayer() {
            return getCurPlayer();
        }

        public AudioItem getCurAudioItem() {
            return mCurAudioItem;
        }

        /**
         * Works the shown lyric out again now (after the lyric switch changed), rather than at the
         * player's next lyric tick.
         */
        public void refreshLyric() {
            updateLyric();
        }

        /**
         * Sentinels: -1 when the state is Playing but the player is not actually playing, -1 for
         * Stop or Paused without a player, -2 for Loading without a player (getPlayState returns
         * Loading exactly when the item matches and mCurPlayer is null), and -1 for Idle.
         */
        public int getAudioElapsed(String audioId) {
            AudioPlayState playState = getPlayState(audioId);
            switch (playState) {
                case Playing:
                    if (getCurPlayer() != null && getCurPlayer().isPlaying()) {
                        return getCurPlayer().getElapsed();
                    }
                    return -1;
                case Stop:
                case Paused:
                    return getCurPlayer() == null ? -1 : getCurPlayer().getElapsed();
                case Loading:
                    return getCurPlayer() == null ? -2 : getCurPlayer().getElapsed();
            }
            return -1;
        }

        public void updateNotification(boolean isPlaying) {
            AudioPlayService.this.updateNotification(isPlaying);
        }

        /**
         * Idle and Stop both map to playUi.stop(); the other states pass the elapsed value from
         * getAudioElapsed, which can be a negative sentinel.
         */
        public void updateUiState(@NonNull AudioPlayUi playUi) {
            String audioId = playUi.getAudioId();
            AudioPlayState curState = getPlayState(audioId);
            if (curState == AudioPlayState.Idle) {
                playUi.stop();
            } else if (curState == AudioPlayState.Loading) {
                playUi.loading(getAudioElapsed(audioId));
            } else if (curState == AudioPlayState.Paused) {
                playUi.onPaused(getAudioElapsed(audioId));
            } else if (curState == AudioPlayState.Stop) {
                playUi.stop();
            } else if (curState == AudioPlayState.Playing) {
                playUi.start(getAudioElapsed(audioId));
            }
        }

        public boolean isGlobalPlaying() {
            return isGlobalPlayingFlag();
        }

        public AudioIterable getCurAudioIter() {
            return getAudioIter();
        }

        public void waveFilter() {
            updateWaveFilter();
        }

        /**
         * Idle for a null id or a different current item, Loading when the item matches but no
         * player exists yet, and otherwise the player's own state.
         */
        public AudioPlayState getPlayState(String audioId) {
            if (audioId == null) {
                return AudioPlayState.Idle;
            }

            AudioItem audioItem = getCurAudioItem();
            if (audioItem == null || !audioItem.isSameAudio(audioId)) {
                return AudioPlayState.Idle;
            }

            AudioPlayer player = getCurPlayer();
            if (player == null) {
                return AudioPlayState.Loading;
            }
            return player.getState();
        }

        public void playNext() {
            playNextAudio();
        }

        public void playPrevious() {
            playPreviousAudio();
        }

        /**
         * Queued on the worker so the stop runs in order with next and fore messages; it is
         * dropped silently when the handler is gone.
         */
        public void stop(String audioId) {
            Message msg = Message.obtain();
            msg.what = MSG_KEY_STOP;
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_KEY_AUDIO_ID, audioId);
            msg.setData(bundle);

            Handler handler = getHandler();
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }

        /**
         * Unlike stop(audioId), this runs synchronously on the caller's thread and does not check
         * which item is current.
         */
        public void stopCurrent() {
            if (getCurPlayer() != null) {
                WRLog.tts(Log.INFO, TAG, "stop current: "
                        + getCurAudioItem());
                getCurPlayer().stop();
                updateNotification(false);

                mIsGlobalPlaying = false;
            }
        }

        public boolean isGenerationPlayAction() {
            return AudioPlayService.this.isGeneratingPlayAction();
        }

        boolean isPlayerPaused() {
            AudioPlayer curPlayer = AudioPlayService.this.getCurPlayer();
            return curPlayer != null && curPlayer.getState() == AudioPlayState.Paused;
        }

        boolean isGlobalStoped() {
            AudioPlayer curPlayer = AudioPlayService.this.getCurPlayer();
            return curPlayer != null && curPlayer.getState() == AudioPlayState.Stop;
        }

        /**
         * play runs innerPlay synchronously first. The returned state is then derived from the
         * item: a chapter, prepared audio or non-empty lecture tips give Playing; otherwise the UI
         * is told it is loading at 0 and Loading is returned.
         */
        public AudioPlayState play(@NonNull AudioItem audioItem, AudioPlayUi playUi) {
            AudioPlayService.this.play(audioItem, playUi);
            boolean playable = audioItem.getChapter() != null || WRAudioUtils.INSTANCE.isAudioPrepared(audioItem) || !audioItem.getLectureTips().isEmpty();
            if (!playable) {
                playUi.loading(0);
            }
            return playable ? AudioPlayState.Playing : AudioPlayState.Loading;
        }

        /**
         * False when the id is not the current item's, when there is no player, or when seekTo
         * itself reports failure.
         */
        public boolean seek(String audioId, long position) {
            boolean isSuc = false;
            if (getCurAudioItem() != null && getCurAudioItem().isSameAudio(audioId)) {
                if (getCurPlayer() != null) {
                    isSuc = getCurPlayer().seekTo(position);
                }
            }

            return isSuc;
        }

        /**
         * Only the current item can be toggled; for any other id nothing changes and false is
         * returned.
         */
        public boolean toggle(String audioId, AudioToggleContext context) {
            if (getCurAudioItem() != null && getCurAudioItem().isSameAudio(audioId)) {
                AudioPlayService service = AudioPlayService.this;
                return service.togglePlayState(context);
            }
            return false;
        }
    }

    /**
     * Only a TTSAudioIterator can turn a track id into an item; with any other iterator, or with
     * no match, nothing happens. The offset is stored as the chapter character position before
     * play.
     */
    private void playAudio(@NotNull final int trackId, int offset) {
        AudioItem audioItem = null;
        if (mAudioIter instanceof TTSAudioIterator) {
            audioItem = ((TTSAudioIterator) mAudioIter).playAudio(trackId);
        }

        if (audioItem == null) {
            return;
        }

        audioItem.setChapterPosInChar(offset);
        String curAudioId = getCurAudioId();
        String desId = audioItem.getAudioId();
        AudioPlayUi ui = AudioPlayUiWrapper.wrap(null, audioItem.getAudioId());
        play(audioItem, ui);
    }

    /**
     * Plain play always starts unpaused; only updateWaveFilter passes originPause.
     */
    private synchronized void play(@NonNull AudioItem audioItem, @NonNull AudioPlayUi playUi) {
        play(audioItem, playUi, false);
    }

    /**
     * Both overloads are synchronized on the service, so play calls from binder threads, the
     * worker and watcher callbacks run one at a time.
     */
    private synchronized void play(@NonNull AudioItem audioItem, @NonNull AudioPlayUi playUi,
            boolean originPause) {
        try {
            mIsGeneratingPlayAction = true;
            innerPlay(audioItem, playUi, originPause);
        } finally {
            mIsGeneratingPlayAction = false;
        }
    }


    /**
     * The AudioChangeWatcher entry that starts a given item, using a UI wrapper with no inner UI.
     */
    @Override
    public void playVoice(@NotNull AudioItem item) {
        play(item, AudioPlayUiWrapper.wrap(null, item.getAudioId()));
    }

    /**
     * Runs on the worker for MSG_KEY_NEXT or on the caller's thread through the binder. With no
     * next item it shows a toast unless the iterator stops auto-play, and the current player is
     * left as it is.
     */
    private void playNextAudio() {
        if (!mAudioIter.hasNext(getCurAudioId())) {
            if (!mAudioIter.isStopAutoPlay()) {
                Toasts.INSTANCE.s("已是列表最后一个音频");
            }

            WRLog.tts(Log.INFO, TAG, "playNextAudio: has no next item " + getCurItemDesc());
            return;
        }

        AudioItem audioItem = mAudioIter.next(getCurAudioId());

        if (audioItem == null) {
            WRLog.tts(Log.INFO, TAG, "playNextAudio: null next item " + getCurItemDesc());
            return;
        }

        WRLog.tts(Log.INFO, TAG, "playNextAudio: curAudioId=" + getCurItemDesc() + " ,next=" + audioItem.desc());
        play(audioItem, AudioPlayUiWrapper.wrap(null, audioItem.getAudioId()));
    }

    /**
     * Mirrors playNextAudio for the previous item, with its own toast and without the logging.
     */
    private void playPreviousAudio() {
        if (!mAudioIter.hasPrev(getCurAudioId())) {
            if (!mAudioIter.isStopAutoPlay()) {
                Toasts.INSTANCE.s("已经是列表首个音频");
            }

            return;
        }

        AudioItem audioItem = mAudioIter.previous(getCurAudioId());

        if (audioItem == null) {
            return;
        }

        play(audioItem, AudioPlayUiWrapper.wrap(null, audioItem.getAudioId()));
    }

    /**
     * Stops and releases the player, stops the UI, releases the iterator but keeps the reference,
     * clears the item, leaves foreground, and marks the notification stopped before dropping it.
     * onDestroy calls this after sBinder is already null.
     */
    private synchronized void release() {
        WRLog.tts(Log.INFO, TAG, "release");
        if (mCurPlayer != null) {
            mCurPlayer.stop();
            mCurPlayer.release();
            mCurPlayer = null;
        }

        if (mCurPlayUi != null) {
            mCurPlayUi.stop();
            mCurPlayUi = null;
        }

        if (mAudioIter != null) {
            mAudioIter.release();
        }

        mCurAudioItem = null;
        stopForeground(true);
        if (mNotification != null) {
            mNotification.setMStop(true);
        }
        mNotification = null;

        mIsGlobalPlaying = false;
    }

    @Override
    public void nextVoice(From from) {
        if (from == From.HEADSET || from == From.System) {
            Objects.toString(from);
        }
    }

    @Override
    public void previousVoice(From from) {
        if (from == From.HEADSET || from == From.System) {
            Objects.toString(from);
        }
    }

    /**
     * Focus changes the service makes itself are ignored. GLOBAL keeps the service running because
     * forceStop skips hiding and stopSelf for that source.
     */
    @Override
    public void stopVoice(From from) {
        if (from == From.Audio) {
            return;
        }
        Objects.toString(from);
        if (from == From.GLOBAL) {
            forceStop(new AudioToggleContext(from));
        } else {
            forceStop(new AudioToggleContext(from));
        }
    }

    /**
     * Pauses only a player that is playing. It does not set mIsTransientPauseBySystem, so
     * resumeVoice will not restart after this pause.
     */
    @Override
    public void pauseVoice(@NotNull From from) {
        if (from == From.Audio) {
            return;
        }

        Objects.toString(from);
        if (mCurPlayer == null || !mCurPlayer.isPlaying()) {
            return;
        }

        mCurPlayer.pause();
        updateNotification(false);
        mIsGlobalPlaying = false;
    }

    @Override
    public void transientPauseVoice(From from) {
        if (from == From.Audio) {
            return;
        }

        // A second transient loss while already paused by the system is ignored, so the mark keeps
        // describing the first pause.
        if (mCurPlayer == null || !mCurPlayer.isPlaying() || mIsTransientPauseBySystem) {
            return;
        }

        Objects.toString(from);
        mCurPlayer.pause();
        mIsTransientPauseBySystem = true;
        updateNotification(false);
        mIsGlobalPlaying = false;
    }

    @Override
    public void resumeVoice(From from) {
        if (from == From.Audio) {
            return;
        }

        // Acts only after a transient pause. If the player is already playing, the mark is just
        // cleared; if it is paused, it is cleared and toggled. In any other state the mark stays
        // set.
        if (mCurPlayer == null || !mIsTransientPauseBySystem) {
            return;
        }

        //  只有正在恢复的时候才进行恢复的检查！
        if (mCurPlayer.getState() == AudioPlayState.Playing) {
            mIsTransientPauseBySystem = false;
        } else if (mCurPlayer.getState() == AudioPlayState.Paused) {
            Objects.toString(from);
            mIsTransientPauseBySystem = false;
            togglePlayState(new AudioToggleContext(from));
        }
    }

    /**
     * Resumes only from Paused and goes through togglePlayState; unlike the other callbacks,
     * From.Audio is not filtered here.
     */
    @Override
    public void playVoice(@NotNull From from) {
        if (mCurPlayer == null
                || mCurPlayer.getState() != AudioPlayState.Paused) {
            return;
        }

        Objects.toString(from);
        togglePlayState(new AudioToggleContext(from));
    }

    /**
     * Only the headset source toggles; every other source is ignored.
     */
    @Override
    public void toggleVoice(From from) {
        if (from == From.HEADSET) {
            Objects.toString(from);
            togglePlayState(new AudioToggleContext(from));
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return sBinder;
    }

    private Handler getHandler() {
        Pair<HandlerThread, Handler> pair = mHandlerRef.get();
        return pair == null ? null : pair.second;
    }

    /**
     * Starts the worker thread and its handler, releases any earlier pair, publishes the binder,
     * and binds to Watchers last.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("AudioMusic");
        thread.start();
        Handler handler = new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (openLog) {
                    WRLog.tts(Log.DEBUG, TAG, "handleMessage: " + msg.what);
                }

                // Each message runs on the worker thread in the order it was queued.
                switch (msg.what) {
                    case MSG_KEY_STOP:
                        Bundle bundle = msg.getData();
                        String audioId = bundle.getString(BUNDLE_KEY_AUDIO_ID);
                        AudioPlayService.this.stop(audioId);
                        break;

                    case MSG_KEY_NEXT:
                        AudioPlayService.this.playNextAudio();
                        break;

                    case MSG_KEY_PREVIOUS:
                        AudioPlayService.this.playPreviousAudio();
                        break;

                    case MSG_KEY_TOGGLE:
                        // Notification toggles are posted again to the main thread, so
                        // togglePlayState runs there, like its other callers that post to the main
                        // thread.
                        mMainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AudioPlayService.this.togglePlayState(new AudioToggleContext(From.System));
                            }
                        });
                        break;

                    case MSG_KEY_SET_PLAYING_TO_FALSE:
                        AudioPlayer player = AudioPlayService.this.getCurPlayer();

                        if (player == null || (!player.isPlaying() && player.getState() != AudioPlayState.Loading)) {
                            mIsGlobalPlaying = false;
                        }
                        break;

                    case MSG_KEY_FORE_BACK:
                        AudioPlayService.this.foreBack();
                        break;

                    case MSG_KEY_FORE_AHEAD:
                        AudioPlayService.this.foreAhead();
                        break;
                }

                // Returning false lets Handler's own handleMessage run as well; this Handler
                // defines none.
                return false;
            }
        });
        // getAndSet returns null on a first create, which releaseHandler ignores.
        releaseHandler(mHandlerRef.getAndSet(new Pair<>(thread, handler)));

        sBinder = new GlobalPlayContext();
        WRLog.tts(Log.INFO, TAG, "onCreate");

        Watchers.bind(this);
    }

    /**
     * Order matters: the notification and foreground state go first, then watchers are unbound,
     * sBinder is cleared so static queries turn neutral, the worker is quit so queued messages are
     * dropped, and only then is the player released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideNotification();
        stopForeground(true);
        WRLog.tts(Log.INFO, TAG, "onDestroy");
        Watchers.unbind(this);

        sBinder = null;
        releaseHandler(mHandlerRef.getAndSet(null));

        release();

        // sBinder is already null here, so getCurrentAudioItem returns null and the watcher gets
        // state 4 with no item and empty ids.
        Watchers.of(AudioStateWatcher.class).onPlayStateChanged(
                getCurrentAudioItem(),
                "",
                "",
                4
        );
    }

    /**
     * The looper and the thread are each quit in their own try block, so a failure in the first
     * step does not skip the second.
     */
    private void releaseHandler(Pair<HandlerThread, Handler> pair) {
        if (pair == null) {
            return;
        }

        try {
            pair.second.getLooper().quit();
        } catch (Throwable e) {
            WRLog.tts(Log.WARN, TAG, "releaseHandler: quit looper failed", e);
        }
        try {
            pair.first.quitSafely();
        } catch (Throwable e) {
            WRLog.tts(Log.WARN, TAG, "releaseHandler: quit thread failed", e);
        }
    }

    /**
     * The notification item is handled even when there is no action. The result is always
     * START_NOT_STICKY, so the system does not recreate the service by itself after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WRLog.tts(Log.INFO, TAG, "onStartCommand startId:" + startId + ",flags:" + flags);
        if (intent == null) {
            return START_NOT_STICKY;
        }

        Object item = intent.getParcelableExtra(SHOW_NOTIFICATION_ITEM);
        Objects.toString(item);
        if (item instanceof AudioItem) {
            showNotificationInCreate((AudioItem) item);
        }

        if (intent.getAction() == null) {
            return START_NOT_STICKY;
        }

        String action = intent.getAction();
        WRLog.tts(Log.DEBUG, TAG, "onStartCommand:" + intent + "," + action);
        Handler handler = getHandler();
        switch (action) {
            case REQUEST_CODE_ACTION_PLAY: {
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_KEY_TOGGLE);
                }
                break;
            }
            case REQUEST_CODE_ACTION_JUMP: {
                // In the background, if the page manager's fragment at index 1 is a live
                // WHPlayerFragment, its task is moved to the front. The iterator's click handler
                // runs on every background path, even when the move throws. In the foreground,
                // AudioNotifWatcher receives the click instead.
                if(AppStatuses.isAppOnBackGround()) {
                    Fragment fragment = WRPageManager.INSTANCE.getFragment(1);
                    if (fragment != null && fragment instanceof WHPlayerFragment && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                        try {
                            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                            am.moveTaskToFront(fragment.getActivity().getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
                            mAudioIter.onAudioNotificationClick(this);
                        } catch (Exception ex) {
                            WRLog.tts(Log.ERROR, TAG, "Error onStartCommand: " + ex.toString());
                            mAudioIter.onAudioNotificationClick(this);
                        }
                    } else {
                        mAudioIter.onAudioNotificationClick(this);
                    }
                } else {
                    Watchers.of(AudioNotifWatcher.class).onAudioNotifClick(mAudioIter);
                }
                break;
            }
            // Previous and next from the notification go through the widget API, not through
            // playPreviousAudio or playNextAudio.
            case REQUEST_CODE_ACTION_PRE: {
                WRPlayerAppWidgetContextApi.INSTANCE.front();
                break;
            }
            case REQUEST_CODE_ACTION_NEXT: {
                WRPlayerAppWidgetContextApi.INSTANCE.next();
                break;
            }
            // With the System source, forceStop also hides the notification and calls stopSelf.
            case REQUEST_CODE_ACTION_CLOSE: {
                forceStop(new AudioToggleContext(From.System));
                break;
            }
            case REQUEST_CODE_ACTION_FORE_BACK: {
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_KEY_FORE_BACK);
                }
                break;
            }
            case REQUEST_CODE_ACTION_FORE_AHEAD: {
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_KEY_FORE_AHEAD);
                }
                break;
            }
        }

        return START_NOT_STICKY;
    }

    /**
     * Runs on the worker for MSG_KEY_FORE_AHEAD; when there is no current item it only logs.
     */
    public void foreAhead() {
    	if (getCurrentAudioItem() == null) {
    		WRLog.tts(Log.ERROR, TAG, "foreAhead but there is not audioItem");
    		return;
	    }
        mCurPlayer.foreAhead();
    }

    /**
     * Runs on the worker for MSG_KEY_FORE_BACK, with the same no-item check as foreAhead.
     */
    public void foreBack() {
        if (getCurrentAudioItem() == null) {
            WRLog.tts(Log.ERROR, TAG, "foreBack but there is not audioItem");
            return;
        }
        mCurPlayer.foreBack();
    }


    private boolean isGeneratingPlayAction() {
        return mIsGeneratingPlayAction;
    }

    @Nullable
    private String getCurAudioId() {
        return mCurAudioItem == null ? null : mCurAudioItem.getAudioId();
    }

    @Nullable
    private String getCurItemDesc() {
        return mCurAudioItem == null ? null : mCurAudioItem.desc();
    }

    private AudioPlayer getCurPlayer() {
        return mCurPlayer;
    }

    private boolean isGlobalPlayingFlag() {
        return mIsGlobalPlaying;
    }

    /**
     * force=false first asks the widget API whether playback is allowed. If not, it shows a dialog
     * whose confirm callback calls this again with force=true. After that, an unplayable iterator
     * with a current item reports codes 7 and 4; otherwise, including when there is no current
     * item, the player starts and the UI, notification and flag follow.
     */
    private void toggleToPlay(boolean force) {
        if (!force && !WRPlayerAppWidgetContextApi.INSTANCE.checkPlayable()) {
            //  显示开关，并绑定确定后续事件
            //  强制播放，忽略掉显示选择框逻辑
            WRPlayerAppWidgetContextApi.INSTANCE.showUnPlayableDialog(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    toggleToPlay(true);
                    return null;
                }
            });
            return;
        }

        if (!mAudioIter.checkPlayable() && mCurAudioItem != null) {
            Watchers.of(AudioStateWatcher.class).onPlayStateChanged(
                    mCurAudioItem,
                    Strings.nullToEmpty(mCurAudioItem.getBookId()),
                    Strings.nullToEmpty(mCurAudioItem.getAudioId()), 7);

            mAudioIter.onPlayStateChange(4, mCurPlayer, mCurAudioItem, null);
        } else {
            if (mCurPlayer != null) {
                mCurPlayer.start();
            }

            AccountSettingManager.Companion.getInstance().setAudioGlobalButtonData(mAudioIter.getAudioGlobalButtonData(mCurAudioItem));

            if (mCurPlayUi != null
                    && mCurAudioItem != null
                    && mCurAudioItem.isSameAudio(mCurPlayUi.getAudioId())
                    ) {
                // The UI is updated only when it belongs to the current item, so a UI left over
                // from an earlier item is not restarted.
                mCurPlayUi.start(mCurPlayer.getElapsed());
            }

            updateNotification(true);
            mIsGlobalPlaying = true;
        }
    }

    /**
     * Runs on the worker for MSG_KEY_STOP. Only the matching item is affected, and the
     * notification and flag are updated even when no player exists.
     */
    private void stop(String audioId) {
        if (mCurAudioItem != null && mCurAudioItem.isSameAudio(audioId)) {
            if (mCurPlayer != null) {
                mCurPlayer.isPlaying();
                mCurPlayer.stop();
            }
            updateNotification(false);
            mIsGlobalPlaying = false;
        }
    }

    private AudioIterable getAudioIter() {
        return mAudioIter;
    }

    private void setAudioIter(AudioIterable audioIterable) {
        mAudioIter = audioIterable;
    }

    /**
     * Stops the player and clears the flag. Every source except GLOBAL also hides the notification
     * and calls stopSelf, which leads to onDestroy and release once no client is bound.
     */
    private void forceStop(AudioToggleContext context) {
        if (mCurPlayer != null) {
            mCurPlayer.isPlaying();
            mCurPlayer.stop();
        }

        mIsGlobalPlaying = false;

        if (context.getFrom() != From.GLOBAL) {
            hideNotification();
            stopSelf();
        }
    }

    /**
     * Paused counts as Stop in the input, because isPlaying is false. The iterator decides the
     * next state: Playing requests focus and posts toggleToPlay to the main thread, Paused pauses,
     * and anything else stops. The result is true whenever a player exists.
     */
    private boolean togglePlayState(AudioToggleContext context) {
        if (mCurPlayer == null) {
            WRLog.tts(Log.INFO, TAG, "togglePlayState: no set player, just ignored");
            return false;
        }

        AudioPlayState playState = mAudioIter.toggle(mCurPlayer.isPlaying() ? AudioPlayState.Playing :
                AudioPlayState.Stop);

        WRLog.tts(Log.INFO, TAG, "toggle play , from: " + context + " next state: " + playState);

        if (playState == AudioPlayState.Playing) {
            AudioMonitor.getInstance().requestFocus(From.Audio);
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    toggleToPlay(false);
                }
            });
        } else if (playState == AudioPlayState.Paused){
            // Marks the widget API to check playability again; toggleToPlay(false) reads its
            // checkPlayable before starting.
            WRPlayerAppWidgetContextApi.INSTANCE.setNeedCheckPlayable(true);
            mCurPlayer.pause();
            if (mCurPlayUi != null
                && mCurAudioItem != null
                && mCurAudioItem.isSameAudio(mCurPlayUi.getAudioId())
            ) {
                mCurPlayUi.onPaused(mCurPlayer.getElapsed());
            }
            updateNotification(false);
            mIsGlobalPlaying = false;
        } else {
            mCurPlayer.stop();
            if (mCurPlayUi != null
                    && mCurAudioItem != null
                    && mCurAudioItem.isSameAudio(mCurPlayUi.getAudioId())
                ) {
                    mCurPlayUi.stop();
            }
            updateNotification(false);
            mIsGlobalPlaying = false;
        }

        return true;
    }

    /**
     * Asks the iterator for an item with the new filter; null means nothing changed. Otherwise the
     * new item starts at the player's current elapsed value (for example 42000 becomes its start
     * time) and keeps the old end time, so playback continues from the same point.
     */
    private void updateWaveFilter() {
        AudioItem audioItem = mCurAudioItem;
        if (audioItem == null) {
            WRLog.tts(Log.INFO, TAG, "updateWaveFilter: not playing");
            return;
        }
        AudioItem update = mAudioIter.updateWaveFilter(audioItem);
        if (update == null) {
            WRLog.tts(Log.INFO, TAG, "updateWaveFilter: nothing changed");
            return;
        }

        WRLog.tts(Log.INFO,
                TAG,
                "updateWaveFilter: update " +
                        update.getWaveFilter() + " " +
                        mCurPlayer.getElapsed()
        );
        update.setStartTime(mCurPlayer.getElapsed());
        update.setEndTime(audioItem.getEndTime());

        // The UI wrapper uses the old item's audio id, and a paused player makes the replay start
        // paused through originPause.
        play(update,
                AudioPlayUiWrapper.wrap(null, audioItem.getAudioId()),
                mCurPlayer.getState() == AudioPlayState.Paused);
    }

}
