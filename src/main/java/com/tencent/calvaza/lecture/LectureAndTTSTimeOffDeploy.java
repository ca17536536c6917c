/*
 * Singleton sleep timer for audio playback, extending TimeOffDeploy with six presets: off,
 * "current item" at index 1, and 15, 30, 60 and 90 minutes. For the current-item mode it keeps a
 * finish target, which may be an audio id, a PlayItem or a chapter uid. Callers set it at start,
 * or supply it later through a needFill* method after start(index, true), or refresh it with
 * update* while index 1 is active. Ticks and the timer's end go to LectureAndTTSTimeOffWatcher,
 * and the end also pauses playback through AudioChangeWatcher. Both clearStatus and onTimeEnd
 * stamp TtsAutoCloseManager's last end time.
 */
package com.tencent.calvaza.lecture;

import android.util.Log;

import com.google.common.collect.Lists;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.audio.view.AudioUIHelper;
import com.tencent.calvaza.ds.player.ChapterPlayItem;
import com.tencent.calvaza.ds.player.PlayItem;
import com.tencent.calvaza.ds.tts.AudioChangeWatcher;
import com.tencent.calvaza.ds.tts.TtsAutoCloseManager;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.util.WRLog;

import java.util.List;
import java.util.concurrent.TimeUnit;

import moai.core.watcher.Watchers;

public class LectureAndTTSTimeOffDeploy extends TimeOffDeploy {
    private static final String TAG = "LectureAndTTSTimeOffDep";
    /**
     * Index of the current-item preset in both lists; its duration entry is Integer.MAX_VALUE ms
     * (about 24.8 days) rather than a real countdown.
     */
    private static final int TIMED_OFF_CURRENT_FINISH = 1;
    private final static LectureAndTTSTimeOffDeploy instance = new LectureAndTTSTimeOffDeploy();
    /**
     * Finish target as an audio id or a PlayItem; setListenFinishAudioId and setListenFinishItem
     * each clear the other field.
     */
    private volatile PlayItem mListenFinishItem = null;
    private volatile String mListenFinishAudioId;
    /**
     * The chapter (book read aloud) after which "current chapter" time-off stops; Integer.MIN_VALUE
     * when none.
     */
    private volatile int mListenFinishChapterUid = Integer.MIN_VALUE;
    /**
     * Armed by start(index, needFillId); the first needFill* call afterwards records its argument
     * and clears the flag, so later needFill* calls do nothing until it is armed again.
     */
    private boolean mNeedFillId = false;


    private LectureAndTTSTimeOffDeploy() {

    }

    public static LectureAndTTSTimeOffDeploy getInstance() {
        return instance;
    }

    @Override
    public void clearStatus() {
        // Watchers are told 0 time left before super.clearStatus resets the index and progress to
        // 0, so they still receive the index and progress that were active.
        Watchers.of(LectureAndTTSTimeOffWatcher.class).timeChanged(getTimeOffIndex(), 0, mProgressIndex);
        super.clearStatus();
        mListenFinishAudioId = null;
        mListenFinishItem = null;
        mListenFinishChapterUid = Integer.MIN_VALUE;
        TtsAutoCloseManager ttsAutoCloseManager = TtsAutoCloseManager.INSTANCE;
        // The end time is written only when a session's params exist and no end time is recorded
        // yet, so a later clear or end does not overwrite the first stop time.
        if (ttsAutoCloseManager.getLastTimeOffParams() != null && ttsAutoCloseManager.getLastTimeOffEndTime() == 0) {
            ttsAutoCloseManager.setLastTimeOffEndTime(System.currentTimeMillis());
        }
    }

    @Override
    public String getElapseText() {
        // Current-item mode has no countdown to show, so it returns the preset's label plus a
        // fixed closing suffix instead of a remaining time.
        if (getTimeOffIndex() == TIMED_OFF_CURRENT_FINISH) {
            return getTimeOffs().get(getTimeOffIndex()) +
                    "后关闭";
        }
        return super.getElapseText();
    }

    /**
     * Short label: fixed texts for off (0) and current item (1); any other index shows the
     * remaining time from the ticker, formatted.
     */
    public String getElapseText2() {
        if (getTimeOffIndex() == 0) {
            return "定时关闭";
        } else if (getTimeOffIndex() == TIMED_OFF_CURRENT_FINISH) {
            return "当前章节";
        } else {
            return AudioUIHelper.formatAudioLength2(getElapse());
        }
    }

    public String getListenFinishAudioId() {
        return mListenFinishAudioId;
    }

    public PlayItem getListenFinishPlayItem() {
        return mListenFinishItem;
    }

    @Override
    public List<Integer> getTimeOffValue() {
        // Durations in milliseconds, parallel to getTimeOffs by position; for example index 3
        // gives 30*60*1000 = 1,800,000 ms. A new list is built on each call.
        return Lists.newArrayList(0, Integer.MAX_VALUE, 15 * 60 * 1000, 30 * 60 * 1000, 60 * 60 * 1000, 90 * 60 * 1000);
    }

    @Override
    public List<String> getTimeOffs() {
        // Labels are read from resources on every call and must stay in the same order as
        // getTimeOffValue.
        return Lists.newArrayList(WRApplicationContext.sharedContext().getString(R.string.tts_time_off_0), WRApplicationContext.sharedContext().getString(R.string.tts_time_off_current_chapter), WRApplicationContext.sharedContext().getString(R.string.tts_time_off_15), WRApplicationContext.sharedContext().getString(R.string.tts_time_off_30), WRApplicationContext.sharedContext().getString(R.string.tts_time_off_60), WRApplicationContext.sharedContext().getString(R.string.tts_time_off_90));
    }

    /**
     * Records the audio id only if a fill was armed; the flag is consumed either way once it is
     * true.
     */
    public void needFillAudioId(String audioId) {
        if (mNeedFillId) {
            setListenFinishAudioId(audioId);
            mNeedFillId = false;
        }
    }

    public void needFillChapterId(int chapterUid) {
        if (mNeedFillId) {
            setListenFinishChapterUid(chapterUid);
            mNeedFillId = false;
        }
    }

    public int getListenFinishChapterUid() {
        return mListenFinishChapterUid;
    }

    public void setListenFinishChapterUid(int listenFinishChapterUid) {
        mListenFinishChapterUid = listenFinishChapterUid;
    }

    public void needFillPlayItem(PlayItem playItem) {
        if (mNeedFillId) {
            setListenFinishItem(playItem);
            mNeedFillId = false;
        }
    }

    @Override
    public void onTimeChanged(int timeLeft, int progress) {
        // Forwards every tick with the current preset index so watchers can tell the modes apart.
        Watchers.of(LectureAndTTSTimeOffWatcher.class).timeChanged(getTimeOffIndex(), timeLeft, progress);
    }

    @Override
    public void onTimeEnd() {
        // Notified before super.onTimeEnd sets the index to 0, for the same reason as in
        // clearStatus.
        Watchers.of(LectureAndTTSTimeOffWatcher.class).timeChanged(getTimeOffIndex(), 0, mProgressIndex);
        super.onTimeEnd();
        Watchers.of(AudioChangeWatcher.class).pauseVoice(AudioChangeWatcher.From.Timer);
        TtsAutoCloseManager ttsAutoCloseManager = TtsAutoCloseManager.INSTANCE;
        if (ttsAutoCloseManager.getLastTimeOffParams() != null && ttsAutoCloseManager.getLastTimeOffEndTime() == 0) {
            ttsAutoCloseManager.setLastTimeOffEndTime(System.currentTimeMillis());
        }
    }

    public void setListenFinishAudioId(String listenFinishAudioId) {
        // Setting an audio id drops any PlayItem target, so only one kind of target is active.
        WRLog.log(Log.INFO, TAG, "setListenFinishAudioId:" + listenFinishAudioId);
        mListenFinishAudioId = listenFinishAudioId;
        mListenFinishItem = null;
    }

    public void setListenFinishItem(PlayItem listenFinishItem) {
        mListenFinishAudioId = null;
        mListenFinishItem = listenFinishItem;
    }

    /**
     * For index 1 this stores the audio id but leaves mListenFinishItem as it was; any other index
     * clears the id and disarms a pending fill.
     */
    public void start(int index, String listenFinishAudioId) {
        if (index == TIMED_OFF_CURRENT_FINISH) {
            mListenFinishAudioId = listenFinishAudioId;
        } else {
            mListenFinishAudioId = null;
            mNeedFillId = false;
        }
        start(index);
    }

    /**
     * The same for a chapter read aloud: in current-chapter mode the timer ends after that chapter.
     */
    public void start(int index, int listenFinishChapterUid) {
        if (index == TIMED_OFF_CURRENT_FINISH) {
            mListenFinishChapterUid = listenFinishChapterUid;
        } else {
            mListenFinishChapterUid = Integer.MIN_VALUE;
            mNeedFillId = false;
        }
        start(index);
    }

    /**
     * Records the params in TtsAutoCloseManager and marks auto-close as used. With a playItem it
     * enters current-item mode keeping audioProgressIndexA as progress; otherwise timeA is in
     * minutes, e.g. 20 gives 1,200,000 ms, then 1,200,900 ms at index 4 after the base class adds
     * 900.
     */
    public void startByTime(PlayItem playItem, int timeA, int audioProgressIndexA) {
        TtsAutoCloseManager ttsAutoCloseManager = TtsAutoCloseManager.INSTANCE;
        ttsAutoCloseManager.setLastTimeOffParams(new TimeOffParams(playItem != null, timeA, audioProgressIndexA));
        mListenFinishAudioId = null;
        ttsAutoCloseManager.updateAutoCloseUse(true, false);
        if (playItem != null) {
            mListenFinishItem = playItem;
            mProgressIndex = audioProgressIndexA;
            // start(index) does not touch mProgressIndex, so the value set just above is kept.
            start(TIMED_OFF_CURRENT_FINISH);
        } else {
            mListenFinishItem = null;
            mNeedFillId = false;
            // If timeA is 0 or negative, the base startByTime clears the status instead of
            // starting.
            startByTime((int) TimeUnit.MINUTES.toMillis(timeA), audioProgressIndexA);
        }
    }

    /**
     * The update* methods act only while index 1 is active, so a minutes-based timer ignores
     * changes to what is playing.
     */
    public void updateAudioId(String audioId) {
        if (getTimeOffIndex() == TIMED_OFF_CURRENT_FINISH) {
            setListenFinishAudioId(audioId);
        }
    }

    public void updateChapterId(int chapterUid) {
        if (getTimeOffIndex() == TIMED_OFF_CURRENT_FINISH) {
            setListenFinishChapterUid(chapterUid);
        }
    }

    public void updatePlayItem(PlayItem playItem) {
        if (getTimeOffIndex() == TIMED_OFF_CURRENT_FINISH) {
            setListenFinishItem(playItem);
        }
    }

    /**
     * With needFillId true, the finish target is expected from the next needFill* call instead of
     * being passed here.
     */
    public void start(int index, boolean needFillId) {
        mNeedFillId = needFillId;
        start(index);
    }

    /**
     * Builds a ChapterPlayItem from the audio id and progress index as the target, and clears any
     * audio-id target first.
     */
    public void start(int index, String audioId, int audioProgressIndex) {
        mListenFinishAudioId = null;
        if (index == TIMED_OFF_CURRENT_FINISH) {
            mListenFinishItem = new ChapterPlayItem(audioId, audioProgressIndex);
        } else {
            mListenFinishItem = null;
            mNeedFillId = false;
        }
        start(index);
    }
}
