/*
 * Audio message control for a gift, with four states: no audio, recording, recorded and playing.
 * setStatus picks which child views show, and it starts or stops a per-second recording timer and
 * a delayed end-of-playback callback. Clicks never change the state themselves; they only call the
 * Listener, so every transition comes from an outside setStatus call, except the one the
 * end-of-playback runnable makes. mAudioTime is shared: the recording timer writes it, and the
 * recorded and playing states read it for the label, the animation duration and the end delay.
 */
package com.tencent.calvaza.gift.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tencent.calvaza.audio.view.AudioPlayLayout;
import com.tencent.calvaza.audio.view.AudioSimpleIcon;
import com.tencent.calvaza.audio.view.AudioUIHelper;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.topbar.WRImageButton;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class BookPresentAudioContainerView extends RelativeLayout {

    // 没有录音
    public static final int STATUS_NO_AUDIO = 0;
    // 录音中
    public static final int STATUS_RECORDING = 1;
    // 已录音等待播放
    public static final int STATUS_HAS_RECORDING = 2;
    // 播放中
    public static final int STATUS_PLAYING = 3;

    /**
     * Restricts status arguments and fields to the four constants, so lint can check them.
     */
    @IntDef({STATUS_NO_AUDIO, STATUS_RECORDING, STATUS_HAS_RECORDING, STATUS_PLAYING})
    private @interface Status {}

    @BindView(R.id.audio_play_layout)
    AudioPlayLayout mAudioPlayLayout;
    @BindView(R.id.gift_audio_start)
    View mStartView;
    @BindView(R.id.gift_audio_play)
    AudioSimpleIcon mAudioPlayButton;
    @BindView(R.id.gift_audio_text)
    TextView mAudioTextView;
    @BindView(R.id.gift_audio_remove)
    WRImageButton mAudioRemoveButton;

    private Subscription mTimeCountSubscription;

    /**
     * May be null; every click handler checks it before calling.
     */
    Listener mListener;

    /**
     * Length of the recording in milliseconds. The recording timer writes it; at the tick with
     * value 5 it becomes 5000.
     */
    long mAudioTime = 0L;
    @Status
    int mStatus = STATUS_NO_AUDIO;

    public BookPresentAudioContainerView(Context context) {
        super(context, null);
    }

    public BookPresentAudioContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatus(@Status int status) {
        // A repeated call with the current status is ignored, so the recording timer isn't
        // restarted and playback isn't rescheduled.
        if (this.mStatus == status) {
            return;
        }
        this.mStatus = status;
        if (this.mStatus == STATUS_NO_AUDIO) {
            mStartView.setVisibility(VISIBLE);
            mAudioPlayButton.setVisibility(GONE);
            mAudioPlayLayout.setVisibility(GONE);
            mAudioPlayLayout.stop();
            mAudioTextView.setVisibility(GONE);
            mAudioRemoveButton.setVisibility(GONE);
            clearRecordingTimeCount();
        } else if (this.mStatus == STATUS_RECORDING) {
            mStartView.setVisibility(GONE);
            mAudioPlayButton.setVisibility(VISIBLE);
            mAudioTextView.setVisibility(VISIBLE);
            mAudioPlayButton.setToPlay();
            mAudioPlayLayout.setVisibility(VISIBLE);
            mAudioRemoveButton.setVisibility(GONE);
            // Restarts the count from zero, and the timer overwrites mAudioTime on each tick.
            startRecordingTimeCount();
        } else if (this.mStatus == STATUS_HAS_RECORDING) {
            mStartView.setVisibility(GONE);
            mAudioPlayButton.setVisibility(VISIBLE);
            mAudioTextView.setVisibility(VISIBLE);
            mAudioPlayButton.setToStop();
            // Cancels any pending end-of-playback callback, so one left over from stopping
            // playback early can't fire later.
            mAudioPlayButton.removeCallbacks(mOnPlayingEnd);
            mAudioPlayLayout.setVisibility(VISIBLE);
            mAudioPlayLayout.stop();
            mAudioTextView.setText(AudioUIHelper.formatAudioLength2(mAudioTime));
            mAudioRemoveButton.setVisibility(VISIBLE);
            clearRecordingTimeCount();
        } else if (this.mStatus == STATUS_PLAYING) {
            mStartView.setVisibility(GONE);
            mAudioPlayButton.setVisibility(VISIBLE);
            mAudioTextView.setVisibility(VISIBLE);
            mAudioPlayButton.setToPlay();
            // Schedules mOnPlayingEnd after mAudioTime milliseconds, which returns the view to the
            // recorded state once the recording's length has passed.
            mAudioPlayButton.postDelayed(mOnPlayingEnd, mAudioTime);
            mAudioPlayLayout.setVisibility(VISIBLE);
            mAudioPlayLayout.setDuration(mAudioTime);
            mAudioPlayLayout.start();
            mAudioTextView.setText(AudioUIHelper.formatAudioLength2(mAudioTime));
            mAudioRemoveButton.setVisibility(VISIBLE);
            clearRecordingTimeCount();
        }
    }

    public int getStatus() {
        return mStatus;
    }

    private void startRecordingTimeCount() {
        // Unsubscribes any earlier timer first, so two timers never update the label at once.
        clearRecordingTimeCount();
        // Emits 0, 1, 2 and so on once a second, starting immediately. Ticks that the main thread
        // can't take in time are dropped, and each one that arrives sets mAudioTime to value ×
        // 1000.
        mTimeCountSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        mAudioTime = aLong * 1000;
                        mAudioTextView.setText(AudioUIHelper.formatAudioLength2(mAudioTime));
                    }
                });
    }

    /**
     * Safe to call when no timer is running.
     */
    private void clearRecordingTimeCount() {
        if (mTimeCountSubscription != null) {
            mTimeCountSubscription.unsubscribe();
            mTimeCountSubscription = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        mStartView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting a recording is reported only from the no-audio state.
                if (mStatus == STATUS_NO_AUDIO) {
                    if (mListener != null) {
                        mListener.startRecord();
                    }
                }
            }
        });

        mAudioPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button stops a recording, starts playback or stops playback, depending
                // on the current state.
                if (mStatus == STATUS_RECORDING) {
                    if (mListener != null) {
                        mListener.stopRecord();
                    }
                } else if (mStatus == STATUS_HAS_RECORDING) {
                    if (mListener != null) {
                        mListener.startPlayAudio();
                    }
                } else if (mStatus == STATUS_PLAYING) {
                    if (mListener != null) {
                        mListener.stopPlayingAudio();
                    }
                }
            }
        });

        mAudioRemoveButton.setTouchAlphaEnable();
        mAudioRemoveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Removing during playback reports stopPlayingAudio first, then removeAudio.
                    if (mStatus == BookPresentAudioContainerView.STATUS_PLAYING) {
                        mListener.stopPlayingAudio();
                    }
                    mListener.removeAudio();
                }
            }
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the interval subscription so it doesn't keep updating the label after the view
        // leaves the window.
        clearRecordingTimeCount();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Switches to the recorded state only if the view is still playing, so a late run can't
     * override a newer state. The button is set to its stop look in every case.
     */
    private Runnable mOnPlayingEnd = new Runnable() {
        @Override
        public void run() {
            if (mStatus == BookPresentAudioContainerView.STATUS_PLAYING) {
                setStatus(BookPresentAudioContainerView.STATUS_HAS_RECORDING);
            }
            mAudioPlayButton.setToStop();
        }
    };

    /**
     * Reports the user's intents. Each click reports one call, except removal during playback,
     * which reports two.
     */
    public interface Listener {

        void startRecord();

        void stopRecord();

        void startPlayAudio();

        void stopPlayingAudio();

        void removeAudio();

    }

}
