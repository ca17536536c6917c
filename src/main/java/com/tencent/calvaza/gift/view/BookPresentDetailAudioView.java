/*
 * Voice-message playback view for a gift, built on AudioPlayLayout. render passes the status's
 * audio id and duration to the base layout and shows the length. The overridden player callbacks
 * switch the caption between a loading text and the label, and flip the play button between its
 * play and stop looks. The child views are found in onFinishInflate, so render and the callbacks
 * need inflation first.
 */
package com.tencent.calvaza.gift.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tencent.calvaza.audio.view.AudioPlayLayout;
import com.tencent.calvaza.audio.view.AudioSimpleIcon;
import com.tencent.calvaza.audio.view.AudioUIHelper;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.PresentStatus;

public class BookPresentDetailAudioView extends AudioPlayLayout {

    private TextView mTimeTextView;
    private TextView mTextTextView;
    private AudioSimpleIcon mAudioPlayButton;
    /**
     * Copy of the last value passed to setDuration, kept so render can format the length.
     */
    private long mDuration;

    public BookPresentDetailAudioView(Context context) {
        super(context);
    }

    public BookPresentDetailAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTimeTextView = findViewById(R.id.gift_detail_audio_time);
        mAudioPlayButton = findViewById(R.id.gift_detail_audio_button);
        mTextTextView = findViewById(R.id.gift_detail_audio_text);
    }

    public void render(PresentStatus presentStatus) {
        // A null presentStatus throws NullPointerException.
        setAudioId(presentStatus.getAudioId());
        setDuration(presentStatus.getDuration());
        mTimeTextView.setText(AudioUIHelper.formatAudioLength2(mDuration));
    }

    public void showLoading() {
        mTextTextView.setText("加载中");
    }

    public void hideLoading() {
        mTextTextView.setText("语音赠言");
    }

    @Override
    public void loading(int duration) {
        showLoading();
    }

    @Override
    public void start(int duration) {
        // The base class starts first, then the caption is put back and the button shows its play
        // look.
        super.start(duration);
        hideLoading();
        mAudioPlayButton.setToPlay();
    }

    @Override
    protected void onStop() {
        // Stopping and pausing reset the caption and the button in the same way.
        super.onStop();
        hideLoading();
        mAudioPlayButton.setToStop();
    }

    @Override
    public void onPaused(int duration) {
        super.onPaused(duration);
        hideLoading();
        mAudioPlayButton.setToStop();
    }

    @Override
    public void setDuration(long duration) {
        // Also keeps the value locally, because render reads mDuration right after this call.
        super.setDuration(duration);
        mDuration = duration;
    }
}
