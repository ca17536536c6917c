/*
 * Owns the app's audio focus and its MediaSessionCompat, which receives lock-screen and hardware
 * media controls, as a singleton created on the first getInstance. Callers call requestFocus
 * before playing: it pauses or stops the current voice, rebuilds and activates the session when
 * needed, then asks AudioManager for focus. Focus changes, session callbacks and media-button
 * events arrive on a main-thread handler and become AudioChangeWatcher commands, with media
 * buttons routed through AudioButtonReceiver.onReceive. abandonFocus or a permanent focus loss
 * releases the session and nulls it, so the next requestFocus builds a new one.
 * showAudioLockScreen pushes item metadata and play state into the current session.
 */
package com.tencent.calvaza.audio.controller;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.annotation.NonNull;

import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.audio.itor.AudioItem;
import com.tencent.calvaza.ds.audio.AudioService;
import com.tencent.calvaza.ds.tts.AudioChangeWatcher;
import com.tencent.calvaza.osslog.kvLog.KVLog;
import com.tencent.calvaza.util.WRLog;

import moai.core.watcher.Watchers;

/**
 * 音频控制类，负责音频焦点和锁屏显示，使用单例
 */
public class AudioMonitor {
    public static final String TAG = "AudioMonitor";
    private AudioItem lastItem;
    private final AudioManager mAudioManager;
    /**
     * Bound to the main looper, so the focus listener and every session callback run on the main
     * thread whatever thread requested focus.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AudioMediaDataUpdate mMediaDataUpdate = new AudioMediaDataUpdate();
    private AudioAttributes mAttribute;
    private final Context mContext;
    /**
     * Built only on Android O and later; the older branches use mChangeListener directly, so this
     * stays null there.
     */
    private AudioFocusRequest mFocusRequest;
    private AudioManager.OnAudioFocusChangeListener mChangeListener;

    /**
     * Null before construction succeeds, after releaseMediaSession, or if building it threw; every
     * user checks for null first.
     */
    private MediaSessionCompat mMediaSession;
    private AudioButtonReceiver mMediaButtonReceiver;
    private MediaSessionCompat.Callback mMediaCallback;
    /**
     * Created once with play, pause, previous, next and seek actions and handed to
     * AudioMediaDataUpdate on each lock-screen update.
     */
    private PlaybackStateCompat.Builder mPlaybackStateBuilder;

    private AudioMonitor(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Transient loss pauses, gain resumes, and permanent loss stops and drops the session.
        // Other focus codes, such as ducking, are only logged.
        mChangeListener = focus -> {
            WRLog.log(Log.INFO, TAG, "onAudioFocusChange:" + focus);
            if (focus == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // 暂时失去焦点时不清除 MediaSession，焦点返回时会回调 FOCUS_GAIN 再恢复
                boolean isSimultaneousPlay = AudioService.INSTANCE.blockingGetIsSimultaneousPlay();
                WRLog.log(Log.DEBUG, TAG, "onAudioFocusChange: transient loss focus " + isSimultaneousPlay);
                if (!isSimultaneousPlay) {
                    Watchers.of(AudioChangeWatcher.class).transientPauseVoice(AudioChangeWatcher.From.System);
                }
            } else if (focus == AudioManager.AUDIOFOCUS_GAIN) {
                Watchers.of(AudioChangeWatcher.class).resumeVoice(AudioChangeWatcher.From.System);
            } else if (focus == AudioManager.AUDIOFOCUS_LOSS) {
                // 永久失去焦点时停止播放并清空 MediaSession
                boolean isSimultaneousPlay = AudioService.INSTANCE.blockingGetIsSimultaneousPlay();
                WRLog.log(Log.DEBUG, TAG, "onAudioFocusChange: loss focus " + isSimultaneousPlay);
                if (!isSimultaneousPlay) {
                    Watchers.of(AudioChangeWatcher.class).stopVoice(AudioChangeWatcher.From.System);
                    releaseMediaSession();
                }
            }
        };

        // On O and later focus is requested as AUDIOFOCUS_GAIN_TRANSIENT with media attributes;
        // the older path in requestFocus asks for AUDIOFOCUS_GAIN on STREAM_MUSIC.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mAttribute = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setOnAudioFocusChangeListener(mChangeListener, mHandler)
                    .setAudioAttributes(mAttribute)
                    .build();
        }
        try {
            mMediaButtonReceiver = new AudioButtonReceiver();
            // The session starts inactive; requestFocus activates it. Until then
            // onMediaButtonEvent declines every event.
            MediaSessionCompat mediaSession = new MediaSessionCompat(context, TAG);
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mPlaybackStateBuilder = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PAUSE
                            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                            | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SEEK_TO);
            mMediaCallback = new MediaSessionCompat.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                    WRLog.log(Log.INFO, TAG, "onMediaButtonEvent " + isMediaSessionActive() + " " + mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT));
                    // Media-button intents are forwarded to the same receiver that handles
                    // broadcasts, so session and broadcast buttons share one key mapping; an
                    // inactive session returns false and leaves the event unhandled.
                    if (isMediaSessionActive())
                        mMediaButtonReceiver.onReceive(context, mediaButtonEvent);
                    else return false;
                    return true;
                }

                @Override
                public void onPause() {
                    WRLog.log(Log.INFO, TAG, "onPause " + isMediaSessionActive());
                    Watchers.of(AudioChangeWatcher.class).pauseVoice(AudioChangeWatcher.From.System);
                    KVLog.AppWake.media_button_action.report(true);
                }

                @Override
                public void onPlay() {
                    WRLog.log(Log.INFO, TAG, "onPlay " + isMediaSessionActive());
                    Watchers.of(AudioChangeWatcher.class).playVoice(AudioChangeWatcher.From.System);
                    KVLog.AppWake.media_button_action.report(true);
                }

                @Override
                public void onSeekTo(long pos) {
                    // Rounds the position down to a whole second and adds 1 ms when there was a
                    // remainder: 2500 becomes 2001, while 3000 and 0 stay as they are.
                    mMediaDataUpdate.seekPosition(pos / 1000 * 1000 + (pos % 1000 == 0 ? 0 : 1));
                }

                @Override
                public void onSkipToNext() {
                    WRLog.log(Log.INFO, TAG, "onSkipToNext " + isMediaSessionActive());
                    Watchers.of(AudioChangeWatcher.class).nextVoice(AudioChangeWatcher.From.System);
                    KVLog.AppWake.media_button_action.report(true);
                }

                @Override
                public void onSkipToPrevious() {
                    WRLog.log(Log.INFO, TAG, "onSkipToPrevious " + isMediaSessionActive());
                    Watchers.of(AudioChangeWatcher.class).previousVoice(AudioChangeWatcher.From.System);
                    KVLog.AppWake.media_button_action.report(true);
                }
            };

            mediaSession.setCallback(mMediaCallback, mHandler);
            mMediaSession = mediaSession;

            // Registered last, so an exception earlier in this block leaves both the session null
            // and the receiver unregistered; requestFocus later rebuilds the session but never
            // registers the receiver.
            mMediaButtonReceiver.register(context);
        } catch (Exception e) {
            WRLog.log(Log.ERROR, TAG, "MediaSession init error", e);
        }
    }

    private boolean isMediaSessionActive() {
        return null != mMediaSession && mMediaSession.isActive();
    }

    /**
     * Nulling the field is what makes the next requestFocus build a fresh session. isAudioAlive is
     * only logged here.
     */
    private void releaseMediaSession() {
        if (null != mMediaSession) {
            WRLog.log(Log.INFO, TAG, "releaseMediaSession: clear focus " + isAudioAlive());
            mMediaSession.release();
            mMediaSession = null;
        }
    }

    @NonNull
    public static AudioMonitor getInstance() {
        return AudioMonitorHolder._instance;
    }

    /**
     * Synchronized on the instance, the same lock requestFocus takes. If the abandon call throws,
     * the session is not released and the failure is only logged.
     */
    public synchronized void abandonFocus() {
        WRLog.log(Log.INFO, TAG, "abandonFocus: ");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mAudioManager.abandonAudioFocusRequest(mFocusRequest);
            } else {
                mAudioManager.abandonAudioFocus(mChangeListener);
            }
            releaseMediaSession();
        } catch (Throwable throwable) {
            WRLog.log(Log.WARN, TAG, "abandonFocus: failed", throwable);
        }
    }

    public MediaSessionCompat getMediaSession() {
        return mMediaSession;
    }

    public boolean isAudioAlive() {
        // isMusicActive reports music playing anywhere on the device, not only from this app.
        return mAudioManager != null && mAudioManager.isMusicActive();
    }

    /**
     * MediaSession 未激活时暂停播放
     */
    public void pauseIfNoFocus() {
        // Tests whether the session is active, not whether focus is held; an inactive or released
        // session pauses playback.
        boolean active = isMediaSessionActive();
        WRLog.log(Log.INFO, TAG, "pauseIfNoFocus: " + active);
        if (active) return;

        Watchers.of(AudioChangeWatcher.class).pauseVoice(AudioChangeWatcher.From.System);
    }

    public boolean requestFocus(AudioChangeWatcher.From from) {
        synchronized (this) {
            WRLog.log(Log.INFO, TAG, "request Audio focus, from=" + from);
            // Fiction, FEED and VIDEO requests pause the current voice transiently; every other
            // source stops it.
            if (from == AudioChangeWatcher.From.Fiction || from == AudioChangeWatcher.From.FEED || from == AudioChangeWatcher.From.VIDEO) {
                Watchers.of(AudioChangeWatcher.class).transientPauseVoice(from);
            } else {
                Watchers.of(AudioChangeWatcher.class).stopVoice(from);
            }

            // MediaSession 已被释放时重建
            if (null == mMediaSession){
                try {
                    // The rebuilt session gets a media-button PendingIntent that broadcasts
                    // ACTION_MEDIA_BUTTON to AudioButtonReceiver by component. FLAG_IMMUTABLE is
                    // required by recent Android versions.
                    ComponentName name = new ComponentName(mContext.getPackageName(), AudioButtonReceiver.class.getName());
                    Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                    intent.setComponent(name);
                    MediaSessionCompat mediaSession = new MediaSessionCompat(mContext, TAG, name,
                            PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                    mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
                    mediaSession.setCallback(mMediaCallback, mHandler);
                    mMediaSession = mediaSession;
                } catch (Throwable throwable) {
                    WRLog.log(Log.WARN, TAG, "requestFocus: reset media session failed " + from, throwable);
                }
            }

            // 请求焦点前确保 MediaSession 处于激活状态
            if (null != mMediaSession && !mMediaSession.isActive()) {
                // Activation must come before the focus request so the session receives controls
                // once focus is granted. The callback is attached again on the main-thread
                // handler.
                mMediaSession.setActive(true);
                mMediaSession.setCallback(mMediaCallback, mHandler);
            }

            // Starts as failed, so an exception from the request makes the method return false.
            int focusRes = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    focusRes = mAudioManager.requestAudioFocus(mFocusRequest);
                } else {
                    focusRes = mAudioManager.requestAudioFocus(mChangeListener,
                            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                }
            } catch (Exception e) {
                WRLog.log(Log.INFO, TAG, "requestAudioFocus failed", e);
            }

            // Only a granted request returns true; a delayed or failed result returns false
            // without activating anything else.
            if (focusRes != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                WRLog.log(Log.ERROR, TAG, "request Audio focus failed");
                return false;
            } else
                WRLog.log(Log.INFO, TAG, "request Audio focus granted " + isMediaSessionActive());
        }

        return true;
    }

    public void showAudioLockScreen(AudioItem audioItem, boolean isPlay, String inCallReason) throws InterruptedException {
        final MediaSessionCompat mediaSession = mMediaSession;
        // Does nothing without an item or a session, for example after abandonFocus and before the
        // next requestFocus.
        if (audioItem != null && mediaSession != null) {
            mMediaDataUpdate.updateMediaSession(audioItem, isPlay, mMediaSession, mPlaybackStateBuilder, inCallReason);
        }
    }

    private static class AudioMonitorHolder {
        /**
         * The holder class is initialised once, on the first getInstance, which Java makes
         * thread-safe. It uses the shared application context, so the singleton holds no
         * shorter-lived context.
         */
        public final static AudioMonitor _instance = new AudioMonitor(WRApplicationContext.sharedContext());
    }
}
