/*
 * Connects callers to a bound audio playback service. Callers register UIs for each audio id and
 * ask for play, seek, stop or toggle, and each request goes to the service's static global play
 * context when one exists. When there is no global context, play starts and binds the service, and
 * the connection plays the waiting item once it connects, then unbinds at once. UI wrappers are
 * kept in a map keyed by audio id and refreshed by the watcher callback, which runs on the main
 * thread. release unbinds and stops listening, and it stops the service only when the global
 * button is hidden and nothing is playing.
 */
package com.tencent.calvaza.audio.context;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.audio.AudioStateWatcher;
import com.tencent.calvaza.audio.WRAudioUtils;
import com.tencent.calvaza.audio.itor.AudioItem;
import com.tencent.calvaza.audio.itor.AudioIterable;
import com.tencent.calvaza.audio.player.AudioPlayState;
import com.tencent.calvaza.audio.player.AudioPlayUi;
import com.tencent.calvaza.audio.player.AudioPlayUiWrapper;
import com.tencent.calvaza.crashreport.WRCrashReport;
import com.tencent.calvaza.ds.tts.AudioChangeWatcher;
import com.tencent.calvaza.feature.FeatureShowNotificationInBackground;
import com.tencent.calvaza.osslog.kvLog.KVLog;
import com.tencent.calvaza.util.WRLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import moai.core.utilities.appstate.AppStatuses;
import moai.core.watcher.Watchers;
import moai.feature.Features;

import rx.android.schedulers.AndroidSchedulers;

public class AudioPlayContext implements AudioStateWatcher {
    private static final String TAG = "AudioPlayContext";
    /**
     * Held weakly so this object does not keep a caller's Context alive; getContext falls back to
     * the application context once the reference is cleared.
     */
    private final WeakReference<Context> mContext;
    /**
     * Non-null from bindService until onServiceConnected unbinds or onServiceDisconnected clears
     * it; while it is set, bindService returns early, so at most one bind is pending.
     */
    private GlobalConnection mConnection;
    /**
     * Passed to the global context through bindIterable on every play and on connection; it starts
     * as AudioIterable.empty(), but setIterable may replace it with null.
     */
    private AudioIterable mAudioIter;

    // 用于存储音频Id和业务的UI对应
    private Map<String, Set<AudioPlayUiWrapper>> mUIMap = new HashMap();

    // 上次状态变化时是否没有任何存活的 UI 与之匹配
    private boolean mCatchNoMatchUi = false;

    public AudioPlayContext(@NonNull Context context) {
        if (context == null) {
            throw new RuntimeException("context should not be null");
        }

        mContext = new WeakReference<>(context);
        this.mAudioIter = AudioIterable.empty();
        Watchers.bind(this, AndroidSchedulers.mainThread());
    }

    /**
     * Creates the set for an id on first use and drops wrappers whose UI reference is gone before
     * adding the new one, so dead UIs do not pile up under an id that keeps being played.
     */
    private void addAudioPlayUi(String audioId, AudioPlayUi ui) {
        final AudioPlayUiWrapper wrapper = AudioPlayUiWrapper.wrap(ui, audioId);
        Set<AudioPlayUiWrapper> uiSet = mUIMap.get(audioId);
        if (uiSet == null) {
            uiSet = new HashSet<>();
            mUIMap.put(audioId, uiSet);
        }
        final int size = uiSet.size();
        for (Iterator<AudioPlayUiWrapper> iterator = uiSet.iterator(); iterator.hasNext();) {
            AudioPlayUiWrapper wrapperFromSet = iterator.next();
            if (!wrapperFromSet.isRefExisted()) {
                iterator.remove();
            }
        }
        uiSet.add(wrapper);
    }

    /**
     * Starts the service before binding so it keeps running after the connection unbinds itself in
     * onServiceConnected; a second call while a bind is pending is ignored.
     */
    private void bindService(@NonNull AudioItem audioItem, AudioPlayUi ui) {
        if (null != mConnection) {
            return;
        }
        final Context context = getContext();
        Intent intent = new Intent(context, AudioPlayService.class);
        // On Android O and later, a call flagged as coming from the background must use a
        // foreground-service start; the item for the notification is attached only when the
        // feature flag is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && WRAudioUtils.INSTANCE.isBackGroundCall()) {
            Boolean showNotificationInBackground = Features.get(FeatureShowNotificationInBackground.class);
            if (showNotificationInBackground) {
                intent.putExtra("show_notification_item", audioItem);
            }
            context.startForegroundService(intent);
            WRLog.log(Log.INFO, TAG, "startForegroundService");
        } else {
            try {
                // On the plain start path, Android S and later always get the item attached for
                // the notification.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    intent.putExtra("show_notification_item", audioItem);
                }
                context.startService(intent);
            } catch (IllegalStateException e) {
                if (e.getMessage() != null && e.getMessage().contains("Not allowed") &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !AppStatuses.isAppOnBackGround()) {
                    context.startForegroundService(intent);
                    WRCrashReport.INSTANCE.reportToRDM("app in foregroundFound but start service failed");
                }
            }
        }
        // BIND_AUTO_CREATE lets the bind create the service even if the start above failed.
        mConnection = new GlobalConnection(audioItem, ui);
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Only stops the service; release calls unBindService before this.
     */
    private void releaseGlobalContext() {
        WRLog.log(Log.INFO, TAG, "releaseGlobalContext");
        final Context context = getContext();
        final Intent data = new Intent(context, AudioPlayService.class);
        context.stopService(data);
    }

    /**
     * Does nothing when no bind is pending, so onServiceConnected and release can both call it.
     */
    private void unBindService() {
        if (null != mConnection) {
            final Context context = getContext();
            context.unbindService(mConnection);
            mConnection = null;
        }
    }

    /**
     * Returns -1 when the service has no global context.
     */
    public int getAudioElapsed(String audioId) {
        final AudioPlayService.GlobalPlayContext gContext =
                AudioPlayService.getGlobalContext();
        int elapsed = -1;
        if (null != gContext) {
            elapsed = gContext.getAudioElapsed(audioId);
        }
        return elapsed;
    }

    /**
     * Never returns null: a cleared weak reference falls back to the shared application context.
     */
    @NonNull
    public Context getContext() {
        Context context = mContext.get();
        if (context != null) {
            return context;
        }
        return WRApplicationContext.sharedContext();
    }

    public AudioItem getCurrentAudioItem() {
        AudioPlayService.GlobalPlayContext globalPlayContext = AudioPlayService.getGlobalContext();
        AudioItem audioItem = null;
        if (globalPlayContext != null) {
            audioItem = globalPlayContext.getCurAudioItem();
        }
        return audioItem;
    }

    public AudioIterable getIterable() {
        return mAudioIter;
    }

    /**
     * Reports Idle when the service has no global context.
     */
    public AudioPlayState getPlayState(String audioId) {
        final AudioPlayService.GlobalPlayContext gContext =
                AudioPlayService.getGlobalContext();
        AudioPlayState audioPlayState = AudioPlayState.Idle;
        if (null != gContext) {
            audioPlayState = gContext.getPlayState(audioId);
        }
        return audioPlayState;
    }

    /**
     * Resets mCatchNoMatchUi on every call and ignores state 8. When there is no global context,
     * every live UI for the id is stopped; otherwise only UIs whose id matches curAudio are
     * refreshed. Dead wrappers are counted but not removed: with 3 wrappers all dead the count is
     * 3, which equals the size and sets the flag, while 2 dead out of 3 leaves it false.
     */
    @Override
    public void onPlayStateChanged(@Nullable AudioItem curAudio, String curPlayAudioId, String audioId, int state) {
        int noContentUiSize = 0;
        if (mCatchNoMatchUi) {
            mCatchNoMatchUi = false;
        }
        if (state == 8) {
            return;
        }
        final AudioPlayService.GlobalPlayContext gContext =
                AudioPlayService.getGlobalContext();
        Set<AudioPlayUiWrapper> uiWrappers = mUIMap.get(audioId);
        if (null != uiWrappers && !uiWrappers.isEmpty()) {
            WRLog.log(Log.INFO, TAG, "onPlayStateChanged: item: " + (curAudio == null ? "null" : curAudio.hashCode()) + ", audioId: " + audioId + ", state: " + state
                + ", uid.size: " + uiWrappers.size() + ", playState: " + (gContext == null ? "gContext == null" :
                    gContext.getPlayState(audioId).name()));
            for (AudioPlayUiWrapper ui : uiWrappers) {
                if (!ui.isRefExisted()) {
                    noContentUiSize++;
                    continue;
                }
                if (gContext == null) {
                    ui.stop();
                } else {
                    if (curAudio != null && curAudio.isSameAudio(ui.getAudioId())) {
                        gContext.updateUiState(ui);
                    }
                }
            }
            if (noContentUiSize == uiWrappers.size()) {
                WRLog.log(Log.INFO, TAG, "no ui is matched");
                mCatchNoMatchUi = true;
            }
        }
    }

    public AudioPlayState play(@NonNull AudioItem audioItem, AudioPlayUi ui) {
        return play(audioItem, ui, false);
    }

    public AudioPlayState playOnlyUi(@NonNull AudioItem audioItem, AudioPlayUi ui) {
        return play(audioItem, ui, true);
    }

    public void release() {
        release(false);
    }

    /**
     * The seek metric is reported even when there is no global context, in which case the method
     * returns false.
     */
    public boolean seek(String audioId, long duration) {
        WRLog.log(Log.INFO, TAG, "seek:" + audioId + ",duration:" + duration);
        KVLog.AudioRate.seek.report();

        final AudioPlayService.GlobalPlayContext gContext = AudioPlayService.getGlobalContext();
        if (null == gContext) {
            return false;
        }
        return gContext.seek(audioId, duration);
    }

    /**
     * Takes effect on the next play or connection; a global context that is already bound keeps
     * the old iterable until bindIterable runs again.
     */
    public void setIterable(@Nullable AudioIterable audioIterator) {
        this.mAudioIter = audioIterator;
    }

    public void stop(String audioId) {
        WRLog.log(Log.INFO, TAG, "stop:" + audioId);
        final AudioPlayService.GlobalPlayContext gContext =
                AudioPlayService.getGlobalContext();
        if (null == gContext) {
            return;
        }
        gContext.stop(audioId);
    }

    public void stopCurrentAudio() {
        WRLog.log(Log.INFO, TAG, "stop current");
        final AudioPlayService.GlobalPlayContext gContext =
                AudioPlayService.getGlobalContext();
        if (null == gContext) {
            return;
        }
        gContext.stopCurrent();
    }

    public boolean toggle(String audioId) {
        WRLog.log(Log.INFO, TAG, "toggle:" + audioId);
        final AudioPlayService.GlobalPlayContext gContext =
                AudioPlayService.getGlobalContext();
        if (null == gContext) {
            return false;
        }
        // The toggle is tagged as coming from the Audio source.
        AudioToggleContext toggleContext =
                new AudioToggleContext(AudioChangeWatcher.From.Audio);
        return gContext.toggle(audioId, toggleContext);
    }

    private final class GlobalConnection implements ServiceConnection {
        /**
         * Slot 0 holds the AudioItem and slot 1 a WeakReference to the UI; the casts in
         * onServiceConnected rely on this order.
         */
        private Object[] mToPlay = null;

        GlobalConnection(@NonNull AudioItem audioItem, AudioPlayUi ui) {
            mToPlay = new Object[2];
            mToPlay[0] = audioItem;
            mToPlay[1] = new WeakReference<>(ui);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be the service's global context; once the iterable is bound, the
            // waiting item plays only if its UI is still alive, otherwise nothing starts.
            if (service instanceof AudioPlayService.GlobalPlayContext) {
                AudioPlayService.GlobalPlayContext gContext =
                        (AudioPlayService.GlobalPlayContext) service;
                gContext.bindIterable(mAudioIter);
                if (null != mToPlay) {
                    AudioItem audioItem = (AudioItem) mToPlay[0];
                    AudioPlayUi ui = ((WeakReference<AudioPlayUi>) mToPlay[1]).get();
                    if (null != ui) {
                        gContext.play(audioItem, ui);
                    }
                }
            } else {
                WRLog.log(Log.ERROR, TAG,
                        "GlobalConnection onServiceConnected type wrong ,service = " + service);
            }
            // Unbinds even after a wrong binder type, so each connection is used once; later calls
            // reach the service through AudioPlayService.getGlobalContext().
            unBindService();
        }

        /**
         * Clearing the field lets the next play bind again.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mConnection = null;
        }
    }

    /**
     * Does nothing when the service has no global context.
     */
    public void updateNotification(boolean updateAudioStatus) {
        AudioPlayService.GlobalPlayContext gContext = AudioPlayService.getGlobalContext();
        if (gContext != null) {
            gContext.updateNotification(updateAudioStatus);
        }
    }

    /**
     * Registers the UI under its own id, then stops it when there is no global context or asks the
     * context to refresh it; the extra log appears only when the last state change matched no live
     * UI.
     */
    public void updateUiState(@NonNull AudioPlayUi ui) {
        addAudioPlayUi(ui.getAudioId(), ui);
        AudioPlayService.GlobalPlayContext gContext = AudioPlayService.getGlobalContext();
        if (gContext == null) {
            ui.stop();
        } else {
            gContext.updateUiState(ui);
        }
        if (mCatchNoMatchUi) {
            WRLog.log(Log.INFO, TAG, "updateUiState, audioId = " + ui.getAudioId()
                + " ;gContext 为 null ? " + (gContext == null));
        }
    }

    /**
     * Reports the play metric and registers the wrapper before anything else, so the state
     * callback can reach this UI. With onlyUi set, it returns the current state and only rebinds
     * the iterable, without starting playback.
     */
    public AudioPlayState play(@NonNull AudioItem audioItem, AudioPlayUi audioPlayUi, boolean onlyUi) {
        KVLog.AudioRate.play.report();

        final WRAudioUtils audioUtils = WRAudioUtils.INSTANCE;
        AudioPlayUiWrapper ui = AudioPlayUiWrapper.wrap(audioPlayUi, audioItem.getAudioId());
        addAudioPlayUi(audioItem.getAudioId(), ui);
        AudioPlayService.GlobalPlayContext gContext = AudioPlayService.getGlobalContext();
        WRLog.log(Log.INFO, TAG, "play: " + (gContext != null) + " " + audioItem + " onlyUI : " + onlyUi);

        if (onlyUi) {
            final AudioPlayState playState = getPlayState(audioItem.getAudioId());
            if (null != gContext) {
                gContext.bindIterable(mAudioIter);
            }
            return playState;
        }
        AudioPlayState state;
        // With a live context, play is direct; otherwise the service is bound and the state is
        // guessed from preparation: a prepared item reports Playing, an unprepared one reports
        // Loading and shows loading(0).
        if (null != gContext) {
            gContext.bindIterable(mAudioIter);
            state = gContext.play(audioItem, ui);
        } else {
            bindService(audioItem, ui);
            final boolean prepared = audioUtils.isAudioPrepared(audioItem);
            if (!prepared) {
                ui.loading(0);
            }
            state = prepared ? AudioPlayState.Playing : AudioPlayState.Loading;
        }
        return state;     
    }

    /**
     * Both flags are read before unbinding. The service is stopped only when both are false; for
     * example, a shown global button with nothing playing keeps the service running.
     */
    public void release(boolean manually) {
        final AudioPlayService.GlobalPlayContext gContext = AudioPlayService.getGlobalContext();
        boolean isGlobalButtonShow = AudioPlayService.isGlobalButtonShow();
        boolean isGlobalPlaying = gContext != null && gContext.isGlobalPlaying();
        WRLog.log(Log.INFO, TAG, "release " + isGlobalButtonShow + " " + isGlobalPlaying);
        unBindService();
        Watchers.unbind(this);
        if (!isGlobalButtonShow && !isGlobalPlaying) {
            releaseGlobalContext();
        }
    }
}
