/*
 * Shared sleep-timer logic for subclasses that provide preset labels, preset durations in
 * milliseconds and a tick handler. It drives the single Ticktock instance. start and startByTime
 * pick a duration and start it, ticks go to onTimeChanged with the stored progress index, and a
 * completion reported with a false flag calls onTimeEnd. pause saves the remaining time and stops
 * the ticker, and resume restarts it from that saved time. timeOffIndex holds the chosen preset,
 * with 0 meaning off.
 */
package com.tencent.calvaza.lecture;

import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.audio.view.AudioUIHelper;
import com.tencent.calvaza.eink.R;

import java.util.List;

import kotlin.Unit;

public abstract class TimeOffDeploy {
    private int timeOffIndex;
    protected volatile int mProgressIndex;
    private long pauseLeft = 0;

    private void startTimerTask(long mill) {
        TimeOffDeploy self = this;
        Ticktock.INSTANCE.startWitchCallback(WRApplicationContext.sharedContext(),
                mill, time -> {
                    self.onTimeChanged((int) time.longValue(), mProgressIndex);
                    return Unit.INSTANCE;
                }, flag -> {
                    // Only a false flag triggers onTimeEnd; a completion with true leaves the
                    // index and watchers alone.
                    if (!flag) {
                        self.onTimeEnd();
                    }
                    return Unit.INSTANCE;
                });
    }

    private void stopTimerTask() {
        Ticktock.INSTANCE.stop();
    }

    public void clearStatus() {
        stop();
    }

    public int getElapse() {
        return (int) Ticktock.INSTANCE.getLeft();
    }

    public String getElapseText() {
        int elapse = getElapse();
        // When nothing remains, the label of the current preset is shown instead of a time.
        if (elapse > 0) {
            return String.format(WRApplicationContext.sharedContext().getString(R.string.reader_tts_option_time_left), AudioUIHelper.formatAudioLength2(elapse));
        } else {
            return getTimeOffs().get(timeOffIndex);
        }
    }

    public int getProgressIndex() {
        return mProgressIndex;
    }

    public int getTimeOffIndex() {
        return timeOffIndex;
    }

    /**
     * tick结束回调
     */
    public void onTimeEnd() {
        timeOffIndex = 0;
    }

    public abstract void onTimeChanged(int timeLeftInSeconds, int progressIndex);

    public abstract List<String> getTimeOffs();

    public abstract List<Integer> getTimeOffValue();

    public void pause() {
        Ticktock ticktock = Ticktock.INSTANCE;
        pauseLeft = ticktock.getLeft();
        // The ticker is stopped only if time remained; with pauseLeft at 0, resume does nothing.
        if (pauseLeft > 0) {
            ticktock.stop();
        }
    }

    public void resume() {
        if (pauseLeft > 0) {
            startTimerTask(pauseLeft);
            pauseLeft = 0;
        }
    }

    public void start(int index) {
        timeOffIndex = index;
        // index must be a valid position in getTimeOffValue, or get throws.
        int mill = getTimeOffValue().get(index);
        pauseLeft = 0;
        startTimerTask(mill);
    }

    public void startByTime(int mill, int progressIndex) {
        // A zero or negative duration clears the timer rather than starting it.
        if (mill <= 0) {
            clearStatus();
            return;
        }
        mProgressIndex = progressIndex;
        mill = proxyElapse(mill);
        // Custom durations reuse the fixed index 4, so label lookups by index resolve to that
        // preset's entry.
        timeOffIndex = 4;
        pauseLeft = 0;
        startTimerTask(mill);
    }

    public void stop() {
        timeOffIndex = 0;
        mProgressIndex = 0;
        pauseLeft = 0;
        stopTimerTask();
    }

    /**
     * 在请求的时长上额外加 900 毫秒
     */
    private int proxyElapse(int mill) {
        // For example, 15 minutes is 900,000 ms, which becomes 900,900 ms.
        return mill + 900;
    }
}
