/*
 * Extends the base recording view with a layout that adds a sound-wave histogram, a time label,
 * pause and continue labels, and play and finish controls. The base class moves between numbered
 * states through next() and calls the onBefore/onAfter hooks overridden here. These hooks show or
 * hide controls and start or stop histogram recording and playback. In state 3, a one-second timer
 * reads the elapsed record time, updates the label and, once an optional limit in seconds is
 * reached, advances the state and locks recording until a reset. Histogram playback starts through
 * a pending runnable that runs on a player notification or after 150 ms, whichever comes first.
 */
package com.tencent.calvaza.audio.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.common.a.ai;
import com.qmuiteam.qmui.c.r;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.util.Toasts;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class LectureRecordingView extends RootRecordingView{

    private final static String TAG = "LectureRecordingView";

    @BindView(R.id.recording_histogram_view)
    protected AudioHistogramView mHistogramView;

    @BindView(R.id.reader_recording_btn)
    protected FrameLayout mRecordBtnBox;

    @BindView(R.id.reader_recording_view_record_image)
    protected ImageView mRecordImage;

    @BindView(R.id.reader_recording_ing)
    protected FrameLayout mRecordingBox;

    @BindView(R.id.reader_recording_ing_btn)
    protected View mRecordingBtn;

    @BindView(R.id.time)
    protected TextView mTimeView;

    @BindView(R.id.pause_record)
    protected TextView mPauseRecordTextView;

    @BindView(R.id.continue_record)
    protected TextView mContinueRecordTextView;

    @BindView(R.id.play)
    protected ViewGroup mPlayContainer;

    @BindView(R.id.play_icon)
    protected ImageView mPlayIcon;

    @BindView(R.id.play_text)
    protected TextView mPlayTextView;

    @BindView(R.id.finish)
    protected ViewGroup mFinishContainer;

    @BindView(R.id.finish_icon)
    protected ImageView mFinishIcon;

    @BindView(R.id.finish_text)
    protected TextView mFinishTextView;

    /**
     * Timer that ticks the time label; it is cleared on record pause, on reset from state 3 and on
     * detach, so no tick keeps running after the view leaves the window.
     */
    private Subscription mTimeCountSubscription;
    /**
     * Once set by the time limit, it keeps the record controls disabled and dimmed whatever
     * toggleRecordEnability is asked. Only onBeforeSetToReset sets it back to false.
     */
    boolean mDisableRecordUnlessReset = false;
    /**
     * Elapsed record time in milliseconds. It comes from the listener, from setAudioRealPlayTime,
     * or from adding 1000 per tick when there is no listener.
     */
    long mRecordTime = 0;

    /**
     * Limit in seconds; any value of zero or below, including the default -1, turns the limit
     * check off.
     */
    long mMaxRecordTime = -1;
    /**
     * Format string given the limit text through String.format, so it should hold one %s; null or
     * empty means no toast is shown.
     */
    String mMaxRecordLimitToast = null;

    /**
     * Set when state 3 is entered and run by the first wave sample, so the timer and histogram
     * start only once audio data arrives.
     */
    private Runnable mPendingStartRecordAction = null;
    /**
     * Deferred histogram start, cleared after it runs or when playback is paused, so it runs at
     * most once per toggle.
     */
    Runnable mHistogramPlayPendingAction = null;

    @Override
    protected int getLayoutId() {
        return R.layout.lecture_recording_view;
    }

    @OnClick(R.id.pause_record)
    void onClickPauseRecord() {
        // Only state 3 reacts to this label; next() lets the base class move on from it.
        if (mCurrentState == 3) {
            next();
        }
    }

    @OnClick(R.id.play)
    void onClickPlay() {
        // Play and finish only respond in states 4 and 5. Each sets a pending action code before
        // next() so the base class knows which transition to take.
        if (mCurrentState == 5
                || mCurrentState == 4) {
            mPendingAction = 2;
            next();
        }
    }

    @OnClick(R.id.finish)
    void onClickFinish() {
        if (mCurrentState == 5
                || mCurrentState == 4) {
            mPendingAction = 1;
            next();
        }
    }

    public LectureRecordingView(Context context, AttributeSet attrs) {
        // The bound views are used right after super(...), so they must already be bound once the
        // base constructor returns.
        super(context, attrs);
        // Everything beyond the record button starts hidden; the state hooks below reveal each
        // control when its state is entered.
        mTimeView.setVisibility(GONE);
        mPauseRecordTextView.setVisibility(GONE);
        mContinueRecordTextView.setVisibility(GONE);
        mHistogramView.setVisibility(GONE);
        mPlayContainer.setVisibility(GONE);
        mFinishContainer.setVisibility(GONE);
        mRecordBtnBox.setOnTouchListener(mTouchScaleListener);
        mRecordingBtn.setOnTouchListener(mTouchScaleListener);
        mHistogramView.setActionListener(new AudioHistogramView.ActionListener() {
            @Override
            public void onPausePlay() {
                setRecordPlayButtonPlaying(false);
                // Pausing playback gives recording back unless the time limit has locked it.
                if (!mDisableRecordUnlessReset) {
                    toggleRecordEnability(true);
                }
            }

            @Override
            public void onStartPlay() {
                setRecordPlayButtonPlaying(true);
                toggleRecordEnability(false);
            }

            @Override
            public void onIndicatorPercentChange(float percent) {
                // Maps the indicator fraction onto the recorded length, e.g. 0.25 of 80000 ms
                // shows the time for 20000 ms.
                mTimeView.setText(AudioUIHelper.formatAudioLength2((long)(percent * mRecordTime)));
            }
        });
    }

    public LectureRecordingView(Context context) {
        this(context, null);
    }

    /**
     * Value is in seconds; timeCount compares it against milliseconds by multiplying by 1000.
     */
    public void setMaxRecordTime(int maxSeconds) {
        mMaxRecordTime = maxSeconds;
    }

    public void setMaxRecordLimitToast(String text) {
        mMaxRecordLimitToast = text;
    }

    protected void setRecordPlayButtonPlaying(boolean playing) {
        mPlayIcon.setImageResource(playing
                ? R.drawable.icon_audio_record_pause
                : R.drawable.icon_audio_record_play);
    }

    public void setWaveHeightMultiplier(float multiplier) {
        // Wave samples only reach the histogram in state 3; the first one also triggers the
        // deferred start and then clears it so it runs just once.
        if (mCurrentState == 3) {
            mHistogramView.addPendingRecordValue(multiplier);
            if (mPendingStartRecordAction != null) {
                mPendingStartRecordAction.run();
                mPendingStartRecordAction = null;
            }
        }
    }

    /**
     * With the lock flag set, the argument is ignored and both controls are disabled at 0.3 alpha.
     * Otherwise the argument sets enabled, but dimming applies only when disabling in states 4 or
     * 5; in other states a disabled control stays fully opaque.
     */
    protected void toggleRecordEnability(boolean enable) {
        if (mDisableRecordUnlessReset) {
            mRecordBtnBox.setEnabled(false);
            mRecordBtnBox.setAlpha(0.3f);
            mContinueRecordTextView.setEnabled(false);
            mContinueRecordTextView.setAlpha(0.3f);
        } else {
            mRecordBtnBox.setEnabled(enable);
            mContinueRecordTextView.setEnabled(enable);
            if (!enable && (mCurrentState == 4 || mCurrentState == 5)) {
                mRecordBtnBox.setAlpha(0.3f);
                mContinueRecordTextView.setAlpha(0.3f);
            } else {
                mRecordBtnBox.setAlpha(1f);
                mContinueRecordTextView.setAlpha(1f);
            }
        }
    }

    @Override
    protected void onAdjustRecordingBtn(int btnSize, Paint borderPaint, ShapeDrawable shapeDrawable) {
        // Layer type 1 is the software layer, used with the border paint. Both boxes get the same
        // size and the same shape drawable, so the idle and active buttons match.
        ViewCompat.setLayerType(mRecordBtnBox, 1, borderPaint);
        ViewCompat.setLayerType(mRecordingBox, 1, borderPaint);
        mRecordBtnBox.getLayoutParams().width = btnSize;
        mRecordBtnBox.getLayoutParams().height = btnSize;
        mRecordingBox.getLayoutParams().width = btnSize;
        mRecordingBox.getLayoutParams().height = btnSize;
        mRecordBtnBox.setBackground(shapeDrawable);
        mRecordingBox.setBackground(shapeDrawable);
    }

    @Override
    protected void onBeforeSetToPrepare() {
        super.onBeforeSetToPrepare();
        mRecordingBox.setVisibility(GONE);
        mRecordBtnBox.setVisibility(VISIBLE);
        toggleRecordEnability(false);
        mPlayContainer.setVisibility(GONE);
        mFinishContainer.setVisibility(GONE);
        mContinueRecordTextView.setVisibility(GONE);
    }

    @Override
    protected void onAfterSetToPrepare() {
        super.onAfterSetToPrepare();
        // Record icon grows to 1.25 and fades out over 300 ms while the base class animates the
        // number 3 on the button box at the given pixel size.
        mRecordImage.animate()
                .scaleY(1.25f).scaleX(1.25f).alpha(0f)
                .setDuration(300).start();

        int prepareNumberSize = getResources().getDimensionPixelSize(R.dimen.reader_recording_view_prepare_size);
        animatePrepareNumberNum(mRecordBtnBox, 3, prepareNumberSize);
    }

    @Override
    protected void onAfterSetToRecording() {
        super.onAfterSetToRecording();
        // Recording controls start enabled here; the lock flag can still override this in
        // toggleRecordEnability.
        toggleRecordEnability(true);
        mRecordBtnBox.setVisibility(GONE);
        mRecordingBox.setVisibility(VISIBLE);
        animateRecordBox(mRecordingBox);
        // Active button starts enlarged, turned 90 degrees and transparent, then animates back to
        // normal over 500 ms.
        mRecordingBtn.setScaleX(1.6f);
        mRecordingBtn.setScaleY(1.6f);
        mRecordingBtn.setRotation(90);
        mRecordingBtn.setAlpha(0f);
        mRecordingBtn.animate()
                .rotation(0).scaleX(1f).scaleY(1f).alpha(1f)
                .setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Passes half the difference between the real button size and the active button
                // width, e.g. 120 and 80 gives 20.
                r.s(mRecordingBtn,
                        (mRecordBtnRealSize - mRecordingBtn.getWidth()) / 2);
            }
        }).start();
        alphaShowView(mPauseRecordTextView);

        // The timer, histogram reveal and histogram recording wait here until
        // setWaveHeightMultiplier delivers the first sample.
        mPendingStartRecordAction = new Runnable() {
            @Override
            public void run() {
                timeCount();
                showAudioHistogramView(true);
                mHistogramView.startRecord(true);
            }
        };
    }

    @Override
    protected void onBeforeSetToRecording() {
        super.onBeforeSetToRecording();
        // Hands the histogram's elapsed progress to the base class before recording starts or
        // resumes.
        setAudioPlayElapsedProgress(mHistogramView.getElapsedProgress());
    }

    @Override
    protected void onBeforeSetToRecordPause(boolean notifyListener) {
        super.onBeforeSetToRecordPause(notifyListener);
        // Stops the tick timer first, so no further tick can update mRecordTime or trip the limit
        // once recording pauses.
        clearTimeCountSubscription();
        mRecordBtnBox.setVisibility(VISIBLE);
        mRecordingBox.setVisibility(GONE);
        mHistogramView.setAlpha(1f);
        mHistogramView.setVisibility(VISIBLE);
        mHistogramView.stopRecord();
        mPauseRecordTextView.setVisibility(GONE);
        mTimeView.setVisibility(VISIBLE);
    }

    @Override
    protected void onAfterSetToRecordPause(final boolean notifyListener) {
        super.onAfterSetToRecordPause(notifyListener);
        // With notifyListener true, controls appear at once at full alpha; otherwise they fade in
        // and the record button pops to 1.15 and back.
        if (notifyListener) {
            mPlayContainer.setVisibility(VISIBLE);
            mPlayContainer.setAlpha(1f);
            mFinishContainer.setVisibility(VISIBLE);
            mFinishContainer.setAlpha(1f);
            mContinueRecordTextView.setVisibility(VISIBLE);
            mContinueRecordTextView.setAlpha(1f);
            mRecordImage.setScaleX(1f);
            mRecordImage.setScaleY(1f);
            mRecordImage.setAlpha(1f);
        } else {
            mRecordBtnBox.animate()
                    .scaleX(1.15f).scaleY(1.15f)
                    .setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    mRecordBtnBox.animate()
                            .setDuration(300)
                            .scaleX(1).scaleY(1)
                            .start();
                }
            }).start();
            alphaShowView(mPlayContainer);
            alphaShowView(mFinishContainer);
            alphaShowView(mContinueRecordTextView);

            showBtnRecordImage();
        }
        // Syncs the histogram with the real play time, then shows the time at the indicator, e.g.
        // 60000 ms at 0.5 shows 30000 ms.
        mHistogramView.adjustDuration(getAudioRealPlayTime());
        mTimeView.setText(AudioUIHelper.formatAudioLength2((long)(mRecordTime * mHistogramView.getIndicatorPercent())));
    }

    @Override
    protected void onBeforeSetToReset(boolean toPlay) {
        super.onBeforeSetToReset(toPlay);
        // Cleanup depends on the state being left. State 2 only forces the countdown to cancel;
        // state 3 stops the timer, animations and histogram recording; states 4 and 5 hide the
        // playback controls and pause playback.
        if (mCurrentState == 2) {
            mForceCancelPrepare = true;
            mTimeView.setVisibility(GONE);
        } else if (mCurrentState == 3) {
            clearTimeCountSubscription();
            mRecordingBox.animate().cancel();
            mRecordingBtn.animate().cancel();
            mRecordingBox.setVisibility(GONE);      // 直接重置为录制前状态
            mHistogramView.stopRecord();
            showAudioHistogramView(false);
            alphaHideView(mTimeView);
            alphaHideView(mPauseRecordTextView);
        } else if (mCurrentState == 5 || mCurrentState == 4) {
            alphaHideView(mPlayContainer);
            alphaHideView(mContinueRecordTextView);
            alphaHideView(mFinishContainer);
            alphaHideView(mTimeView);
            showAudioHistogramView(false);
            mHistogramView.pausePlay();
        }
        // Reset is the one place that clears the lock flag, so the next toggleRecordEnability call
        // enables recording again.
        mDisableRecordUnlessReset = false;
        toggleRecordEnability(true);
        animateRecordBox(mRecordBtnBox);
        mRecordImage.setScaleX(1f);
        mRecordImage.setScaleY(1f);
        mRecordImage.setAlpha(1f);
        mRecordImage.setVisibility(VISIBLE);
    }

    @Override
    protected void onAfterSetToReset(boolean toPlay) {
        super.onAfterSetToReset(toPlay);
        // Histogram data is cleared only after the base reset finishes, after the before-hook has
        // hidden the view.
        mHistogramView.reset();
    }

    public void pausePlay() {
        // Unlike onClickPlay, this only acts when playback is running, so calling it while paused
        // does not start playback.
        if (mCurrentState == 4 || mCurrentState == 5) {
            if (isPlaying()) {
                mPendingAction = 2;
                next();
            }
        }
    }

    final void showAudioHistogramView(final boolean show) {
        // Visibility changes at opposite ends of the fade: VISIBLE before fading in, GONE after
        // fading out, so the view takes no layout space while hidden.
        mHistogramView.animate().alpha(show ? 1f : 0f).setDuration(200)
                .withStartAction(new Runnable() {
                    @Override
                    public void run() {
                        if (show) {
                            mHistogramView.setVisibility(VISIBLE);
                        }
                    }
                })
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (!show) {
                            mHistogramView.setVisibility(GONE);
                        }
                    }
                })
                .start();
    }

    final void timeCount() {
        mTimeView.setText(AudioUIHelper.formatAudioLength2(mRecordTime));
        mTimeView.setVisibility(VISIBLE);
        // With pending action 3, the label shows at full alpha at once instead of fading in.
        if (mPendingAction == 3) {
            mTimeView.setAlpha(1f);
        } else {
            alphaShowView(mTimeView);
        }
        // Fires at once and then each second on the main thread. onBackpressureDrop drops ticks
        // that pile up if the main thread falls behind.
        mTimeCountSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Ticks outside state 3 are ignored, though the subscription stays alive
                        // until cleared.
                        if (mCurrentState != 3) {
                            return;
                        }
                        if (mListener != null) {
                            mRecordTime = mListener.onGetRecordTime();
                        } else {
                            mRecordTime += 1000;
                        }
                        mTimeView.setText(AudioUIHelper.formatAudioLength2((long) (mRecordTime * mHistogramView.getIndicatorPercent())));
                        // Example: a limit of 90 stops at 90000 ms. Integer division makes the
                        // text 1 with the minute suffix, since 90/60 is 1. Values under 60 use the
                        // second suffix and values of 3600 and up use the hour suffix.
                        if (mMaxRecordTime > 0 && mRecordTime >= mMaxRecordTime * 1000) {
                            next();
                            // The lock is set after next() has run, so no hook run by next() sees
                            // it; toggleRecordEnability(false) then applies the disabled, dimmed
                            // look.
                            mDisableRecordUnlessReset = true;
                            toggleRecordEnability(false);
                            String timeString;
                            if (mMaxRecordTime < 60) {
                                timeString = mMaxRecordTime + "秒";
                            } else if (mMaxRecordTime < 3600) {
                                timeString = (mMaxRecordTime / 60) + "分钟";
                            } else {
                                timeString = (mMaxRecordTime / 3600) + "小时";
                            }
                            if (!ai.isNullOrEmpty(mMaxRecordLimitToast)) {
                                Toasts.l(String.format(mMaxRecordLimitToast, timeString));
                            }
                        }
                    }
                });
    }

    private void alphaShowView(View view) {
        if (view != null) {
            // Forces alpha to 0 before fading, so the fade always runs from hidden to opaque over
            // 300 ms even if the view was already showing.
            view.setVisibility(VISIBLE);
            view.setAlpha(0f);
            view.animate().alpha(1f)
                    .setDuration(300)
                    .start();
        }
    }

    private void alphaHideView(final View view) {
        if (view != null) {
            // Sets GONE only when the fade ends; a view hidden this way stays clickable until
            // then.
            view.setAlpha(1f);
            view.animate().alpha(0f)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(GONE);
                        }
                    })
                    .start();
        }
    }

    @Override
    public void setAudioRealPlayTime(long time) {
        super.setAudioRealPlayTime(time);
        // Keeps the local record time equal to the real play time the base class receives, so
        // later label math uses it.
        mRecordTime = time;
    }

    private void animateRecordBox(final View view) {
        view.setVisibility(VISIBLE);
        // The end action reaches the view through a weak reference and skips the scale-back if the
        // view has been collected.
        final WeakReference<View> ref = new WeakReference<>(view);
        view.animate().scaleX(1.15f).scaleY(1.15f)
                .setDuration(200)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (ref.get() != null) {
                            ref.get().animate().setDuration(300)
                                    .scaleX(1).scaleY(1)
                                    .start();
                        }
                    }
                })
                .start();
    }

    private void clearTimeCountSubscription() {
        // Nulls the field after unsubscribing, so repeated calls are harmless.
        if (mTimeCountSubscription != null) {
            mTimeCountSubscription.unsubscribe();
            mTimeCountSubscription = null;
        }
    }

    @Override
    protected void toggleListenAction() {
        // Progress is saved before the base toggle runs, so the base class sees where playback
        // stood.
        setAudioPlayElapsedProgress(mHistogramView.getElapsedProgress());
        super.toggleListenAction();

        // reset record state to false to disable record
        toggleRecordEnability(false);

        // If playing, the histogram pauses and any queued start is dropped. Otherwise a start is
        // queued to run after 150 ms or on player state 1, whichever comes first; the null check
        // makes the second trigger do nothing.
        if (mHistogramView.isPlaying()) {
            toggleRecordEnability(true);
            mHistogramView.pausePlay();
            mHistogramPlayPendingAction = null;
        } else {
            mHistogramPlayPendingAction = new Runnable() {
                @Override
                public void run() {
                    mHistogramView.startPlay();
                    toggleRecordEnability(false);
                }
            };
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mHistogramPlayPendingAction != null) {
                        mHistogramPlayPendingAction.run();
                        mHistogramPlayPendingAction = null;
                    }
                }
            }, 150);
        }
    }

    @Override
    protected boolean isPlaying() {
        // Playing state is read from the histogram, not from the base class.
        return mHistogramView.isPlaying();
    }

    private void showBtnRecordImage() {
        // Reverses the shrink-and-fade done in onAfterSetToPrepare: from 1.25 scale and
        // transparent back to normal over 300 ms.
        mRecordImage.setAlpha(0f);
        mRecordImage.setScaleX(1.25f);
        mRecordImage.setScaleY(1.25f);
        mRecordImage.animate().scaleY(1.0f).scaleX(1.0f).alpha(1.0f).setDuration(300).start();
    }

    public void setSoundWave(List<Float> soundWave, long totalTime) {
        // Loads recorded sample values and their total length into the histogram for playback.
        mHistogramView.setPlayList(soundWave, totalTime);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearTimeCountSubscription();
    }

    public void notifyPlayStateChange(int mediaPlayerState) {
        // Player state 1 runs the queued histogram start early; any other state is ignored,
        // leaving the 150 ms fallback from toggleListenAction.
        if (mediaPlayerState == 1 && mHistogramPlayPendingAction != null) {
            mHistogramPlayPendingAction.run();
            mHistogramPlayPendingAction = null;
        }
    }
}
