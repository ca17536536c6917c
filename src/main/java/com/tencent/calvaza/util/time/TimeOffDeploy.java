/*
 * Countdown base for a timed stop option chosen by index from value and label lists that
 * subclasses supply. start loads the value for the index into elapse and runs a one-second RxJava
 * interval on the main thread. Each tick lowers elapse, reports it to onTimeChanged, and calls
 * onTimeEnd at zero. pause and resume drop and recreate the subscription but keep elapse, so the
 * count continues where it stopped; stop and clearStatus reset the state.
 */
package com.tencent.calvaza.util.time;

import android.util.Log;

import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.audio.view.AudioUIHelper;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.util.WRLog;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public abstract class TimeOffDeploy {

    protected final String TAG = getClass().getSimpleName();

    private int timeOffIndex;

    private Subscription mTimerTask;
    protected int elapse;


    private void startTimerTask() {
        // doOnTerminate clears mTimerTask only on completion or error. After unsubscribe the field
        // stays set, so the isUnsubscribed check is what allows a restart.
        if (mTimerTask == null || mTimerTask.isUnsubscribed()) {
            // Ticks pass only while elapse is positive. With a start value of 3000, the ticks
            // yield 2000, 1000 and 0, and the third also calls onTimeEnd. For index 1, elapse is
            // not lowered and the same value is reported each second.
            mTimerTask = Observable.interval(1000, TimeUnit.MILLISECONDS)
                    .onBackpressureDrop()
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(tick -> elapse > 0)
                    .doOnTerminate(() -> mTimerTask = null)
                    .subscribe(value -> {
                                if (getTimeOffIndex() != 1) {
                                    elapse -= 1000;
                                    onTimeChanged(elapse);
                                    if (elapse <= 0) {
                                        onTimeEnd();
                                    }
                                } else {
                                    onTimeChanged(elapse);
                                }
                            }
                            , e -> {
                                WRLog.log(Log.ERROR, TAG, "time task error", e);
                                elapse = 0;
                                onTimeEnd();
                            });
        }
    }

    private void stopTimerTask() {
        if (mTimerTask != null && !mTimerTask.isUnsubscribed()) {
            mTimerTask.unsubscribe();
        }
    }

    public void clearStatus() {
        timeOffIndex = 0;
        elapse = 0;
    }


    public abstract List<Integer> getTimeOffValue();

    public abstract List<String> getTimeOffs();

    public String getElapseText() {
        return elapse > 0 ?
                String.format(WRApplicationContext.sharedInstance().getString(R.string.reader_tts_option_time_left), AudioUIHelper.formatAudioLength2(elapse))
                : getTimeOffs().get(timeOffIndex);
    }

    public abstract void onTimeChanged(int elapse);

    public int getTimeOffIndex() {
        return timeOffIndex;
    }

    public void onTimeEnd() {
        timeOffIndex = 0;
        elapse = 0;
    }

    public void pause() {
        if (mTimerTask != null && !mTimerTask.isUnsubscribed()) {
            mTimerTask.unsubscribe();
        }
    }

    public void resume() {
        startTimerTask();
    }

    public void start(int timeOffIndex) {
        this.timeOffIndex = timeOffIndex;
        // Each tick subtracts 1000, so values are milliseconds.
        elapse = getTimeOffValue().get(timeOffIndex);
        onTimeChanged(elapse);
        startTimerTask();
    }

    public void stop() {
        elapse = 0;
        timeOffIndex = 0;
        stopTimerTask();
    }
}
