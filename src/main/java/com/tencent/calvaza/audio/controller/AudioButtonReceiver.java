/*
 * Turns system audio broadcasts and media-button key events into playback commands sent through
 * Watchers to AudioChangeWatcher, and forwards headset plug changes to BlueToothWatcher as well.
 * register subscribes the receiver to the becoming-noisy broadcast and, on some devices, to
 * headset plug events. AudioMonitor also calls onReceive directly with media-button intents from
 * its media session. Nothing happens unless an account is logged in. A play or headset-hook press
 * while WRAudioUtils reports a background call can start a new audio context, throttled through
 * the static lastBackgroundCallTime.
 */
package com.tencent.calvaza.audio.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.google.common.base.Strings;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.audio.WRAudioUtils;
import com.tencent.calvaza.audio.context.AudioPlayService;
import com.tencent.calvaza.ds.tts.AudioChangeWatcher;
import com.tencent.calvaza.eink.sfb.SFB;
import com.tencent.calvaza.eink.sfbd.bluetooth.BlueToothWatcher;
import com.tencent.calvaza.modulecontext.ModuleContext;
import com.tencent.calvaza.osslog.kvLog.KVLog;
import com.tencent.calvaza.util.WRLog;

import moai.core.watcher.Watchers;

public class AudioButtonReceiver extends BroadcastReceiver {
    /**
     * Gates whether a play or hook press during a background call may start playback; it is
     * checked together with AudioPlayService.isGlobalButtonShow.
     */
    public static final boolean START_AUDIO_BY_MEDIA_BTN = true;
    private static final String TAG = "AudioButtonReceiver";
    /**
     * Wall-clock time of the last play or hook press handled during a background call. It is
     * static, so all instances share it, and it starts at 0, which makes the first interval the
     * full epoch time and so always at least 3000.
     */
    private static long lastBackgroundCallTime = 0;
    private static long lastMediaClickTime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or no logged-in account drops the broadcast without logging.
        if (AccountManager.hasLoginAccount() && intent != null) {
            String action = intent.getAction();
            WRLog.log(Log.INFO, TAG, "onReceive:" + action);
            // Output about to become noisy, for example when headphones are removed, pauses at
            // once and returns before extras or key events are examined.
            if (!Strings.isNullOrEmpty(action) && action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                Watchers.of(AudioChangeWatcher.class).pauseVoice(AudioChangeWatcher.From.System);
                return;
            }
            // Every extra is logged for diagnosis only; nothing below depends on this loop.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    WRLog.log(Log.INFO, TAG, "onReceive intent: key:" + key + ": " + extras.get(key));
                }
            }
            KeyEvent keyEvent = null;
            if (!Strings.isNullOrEmpty(intent.getAction())) {
                WRLog.log(Log.INFO, TAG, "intent action:" + intent.getAction());
                switch (intent.getAction()) {
                    case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                        Watchers.of(AudioChangeWatcher.class).pauseVoice(AudioChangeWatcher.From.System);
                        return;
                    case Intent.ACTION_HEADSET_PLUG:
                        // A missing extra defaults to 1 and counts as plugged in. Any other value
                        // besides 0 or 1 does nothing, and after the break control continues into
                        // the key-event parsing below.
                        int state = intent.getIntExtra("state", 1); // 拔出：0，插入：1
                        if (state == 0) {
                            Watchers.of(AudioChangeWatcher.class).pauseVoice(AudioChangeWatcher.From.System);
                            // The Bluetooth watcher is told only when the SFB device checks pass,
                            // the same checks register uses before subscribing to plug events.
                            if (SFB.INSTANCE.isOnyxThirdGeneration() || SFB.INSTANCE.isOnyx()){
                                Watchers.of(BlueToothWatcher.class).onHeadSetChange(false);
                            }
                        } else if (state == 1){
                            if (SFB.INSTANCE.isOnyxThirdGeneration() || SFB.INSTANCE.isOnyx()) {
                                Watchers.of(BlueToothWatcher.class).onHeadSetChange(true);
                            }
                        }
                        break;
                }
            }

            // A failed extraction or cast is logged and leaves keyEvent null, so no command is
            // issued.
            try {
                keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            } catch (Exception e) {
                WRLog.log(Log.ERROR, TAG, "exception:", e);
            }

            // Only the release half of each press is acted on, so one press gives one command
            // instead of one for down and one for up.
            if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_UP) { // 事件触发的时机是在KEY_DOWN和KEY_UP两个阶段，与按键的时机无关
                int keyCode = keyEvent.getKeyCode();
                WRLog.log(Log.INFO, TAG, "keyCode pressed:" + keyCode);
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        // During a background call the press may start new playback rather than
                        // toggle the current voice.
                        if (WRAudioUtils.INSTANCE.isBackGroundCall()) {
                            KVLog.AppWake.Play_Audio_From_Background.report();
                            if (START_AUDIO_BY_MEDIA_BTN && AudioPlayService.isGlobalButtonShow()) {
                                // Example: the previous handled press was 1200 ms ago, so
                                // mediaInterval is 1200, below 3000, and playback starts even from
                                // the Bluetooth package.
                                long mediaInterval = System.currentTimeMillis() - lastBackgroundCallTime;
                                String fromPkgName = null;
                                try {
                                    fromPkgName = intent.getStringExtra(Intent.EXTRA_PACKAGE_NAME);
                                } catch (Exception e) {
                                    WRLog.log(Log.ERROR, TAG, "fromPkgName exception:", e);
                                }

                                // A press from the platform Bluetooth package is only logged when
                                // 3000 ms or more have passed since the previous one. Because the
                                // time starts at 0, the first such press only logs, and a second
                                // one within 3 seconds plays.
                                if ("com.android.bluetooth".equals(fromPkgName) && mediaInterval >= 3000) {
                                    WRLog.log(Log.INFO, TAG, "try play audio from background, interval:" + mediaInterval);
                                } else {
                                    WRLog.log(Log.INFO, TAG, "play audio from background, interval:" + mediaInterval);
                                    WRAudioUtils.INSTANCE.createAudioContextAndPlay();
                                }
                                // Updated whether or not playback started, so every press restarts
                                // the 3000 ms window.
                                lastBackgroundCallTime = System.currentTimeMillis();
                            }
                        } else {
                            // Outside a background call, play and hook act the same as play-pause.
                            Watchers.of(AudioChangeWatcher.class).toggleVoice(AudioChangeWatcher.From.HEADSET);
                        }
                        // Each recognised key code reports the action; unknown codes under default
                        // report nothing.
                        KVLog.AppWake.media_button_action.report(true);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        Watchers.of(AudioChangeWatcher.class).pauseVoice(AudioChangeWatcher.From.HEADSET);
                        KVLog.AppWake.media_button_action.report(true);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        Watchers.of(AudioChangeWatcher.class).nextVoice(AudioChangeWatcher.From.HEADSET);
                        KVLog.AppWake.media_button_action.report(true);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        Watchers.of(AudioChangeWatcher.class).toggleVoice(AudioChangeWatcher.From.HEADSET);
                        KVLog.AppWake.media_button_action.report(true);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        Watchers.of(AudioChangeWatcher.class).previousVoice(AudioChangeWatcher.From.HEADSET);
                        KVLog.AppWake.media_button_action.report(true);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Plug events are subscribed to only in the e-ink launcher on the SFB-checked devices; every
     * other setup gets the becoming-noisy broadcast alone.
     */
    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        if (ModuleContext.INSTANCE.isEinkLauncher() && (SFB.INSTANCE.isOnyxThirdGeneration() || SFB.INSTANCE.isOnyx())) {
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
        }
        context.registerReceiver(this, filter);
    }

    /**
     * The platform throws IllegalArgumentException if this receiver is not currently registered
     * with the context, so calls must pair with register.
     */
    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }
}
