/*
 * Adapts the shared TimeOffDeploy countdown to audio playback, with six choices whose labels and
 * durations line up by index. When the countdown ticks or ends it notifies LectureTimeOffWatcher,
 * and on end it also pauses audio through AudioChangeWatcher. Index 1 has no duration; instead it
 * tracks an audio id, which callers read back through getListenFinishAudioId. If that option
 * starts without an id, a later needFillAudioId call supplies it once.
 */
package com.tencent.calvaza.lecture;

import com.google.common.collect.ai;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.feature.FeatureAppTest;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.time.TimeOffDeploy;
import com.tencent.calvaza.watcher.AudioChangeWatcher;

import java.util.List;

import moai.core.watcher.Watchers;
import moai.feature.Features;

public class LectureTimeOffDeploy extends TimeOffDeploy {

    /**
     * A single instance is created eagerly, so getInstance never returns null and all callers
     * share one countdown state.
     */
    private static LectureTimeOffDeploy instance = new LectureTimeOffDeploy();

    /**
     * This is set only when index 1 starts with a null audio id. needFillAudioId then consumes it
     * on its first call.
     */
    private boolean mNeedFillAudioId = false;
    /**
     * The field is volatile because it is read and written from different callers without any
     * locking.
     */
    private volatile String mListenFinishAudioId;


    @Override
    public void onTimeChanged(int timeOffRemindSeconds) {
        Watchers.of(LectureTimeOffWatcher.class).timeChanged(timeOffRemindSeconds);
    }

    @Override
    public void onTimeEnd() {
        super.onTimeEnd();
        // Listeners are told zero seconds remain, and playback is then paused with System as the
        // source.
        Watchers.of(LectureTimeOffWatcher.class).timeChanged(0);
        Watchers.of(AudioChangeWatcher.class).pauseVoice(AudioChangeWatcher.From.System);
    }

    public static LectureTimeOffDeploy getInstance() {
        return instance;
    }

    public void start(int timeOffIndex, String audioId){
        // Only index 1 keeps an audio id. Any other choice clears both the id and the pending-fill
        // flag so nothing from an earlier choice remains.
        if (timeOffIndex == 1) {
            mListenFinishAudioId = audioId;
            if (audioId == null) {
                mNeedFillAudioId = true;
            }
        } else {
            mListenFinishAudioId = null;
            mNeedFillAudioId = false;
        }
        // The local state is set before the base countdown starts, so callbacks from the base
        // class already see the new id.
        start(timeOffIndex);
    }

    @Override
    public List<Integer> getTimeOffValue() {
        boolean isDebug = Features.get(FeatureAppTest.class);
        // Values are in milliseconds and positions match getTimeOffs. Indexes 0 and 1 are both 0.
        // In test mode each minute becomes one second, for example 15 * 60 * 1000 = 900000 ms
        // shrinks to 15000 ms.
        return ai.g(0, 0, isDebug ? 15000 : 15 * 60 * 1000,
                isDebug ? 30000 : 30 * 60 * 1000,
                isDebug ? 60000 : 60 * 60 * 1000,
                isDebug ? 90000 : 90 * 60 * 1000);
    }

    @Override
    public List<String> getTimeOffs() {
        return ai.g(WRApplicationContext.sharedInstance().getString(R.string.tts_time_off_0), WRApplicationContext.sharedInstance().getString(R.string.tts_time_off_current_chapter), WRApplicationContext.sharedInstance().getString(R.string.tts_time_off_15),
                WRApplicationContext.sharedInstance().getString(R.string.tts_time_off_30),
                WRApplicationContext.sharedInstance().getString(R.string.tts_time_off_60),
                WRApplicationContext.sharedInstance().getString(R.string.tts_time_off_90));
    }

    public String getElapseText() {
        if (getTimeOffIndex() == 1) {
            // Index 1 has no countdown to show, so its label is returned with a fixed suffix
            // instead of the base elapsed-time text.
            return getTimeOffs().get(getTimeOffIndex()) + "后关闭";
        }
        return super.getElapseText();
    }

    public String getListenFinishAudioId() {
        return mListenFinishAudioId;
    }

    public void setListenFinishAudioId(String audioId) {
        WRLog.log(4, TAG, "setListenFinishAudioId:" + audioId);
        mListenFinishAudioId = audioId;
    }

    public void clearStatus() {
        super.clearStatus();
        mListenFinishAudioId = null;
    }

    public void needFillAudioId(String audioId) {
        // This is a one-shot fill: after the first call sets the id, later calls do nothing until
        // a new start with a null id.
        if (mNeedFillAudioId) {
            setListenFinishAudioId(audioId);
            mNeedFillAudioId = false;
        }
    }
}
