/*
 * Play control for the recording sheet: a status icon followed by a duration label, in a
 * horizontal row of fixed height. It builds on AudioPlayLayout and mirrors its playback callbacks
 * in the icon. The children are only built by the constructor that takes attributes, which is the
 * one used when the view is inflated from layout XML.
 */
package com.tencent.calvaza.audio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.qmuiteam.qmui.c.f;
import com.qmuiteam.qmui.c.n;
import com.tencent.calvaza.eink.R;

public class AudioRecordFinishPlayLayout extends AudioPlayLayout {
    private AudioSimpleIcon mAudioSimpleIcon;
    private TextView mAudioTimeTv;

    public AudioRecordFinishPlayLayout(Context context) {
        // Adds neither the icon nor the label, so any override below that touches them requires
        // the attribute constructor.
        super(context);
    }

    public AudioRecordFinishPlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int padding = f.t(context, 8);
        setPadding(padding, 0, padding, 0);
        setGravity(Gravity.CENTER_VERTICAL);
        mAudioSimpleIcon = new AudioSimpleIcon(context);
        int size = getResources().getDimensionPixelSize(R.dimen.audio_play_button_size);
        LayoutParams lp = new LayoutParams(size, size);
        lp.rightMargin = f.t(context, 8);
        addView(mAudioSimpleIcon, lp);

        mAudioTimeTv = new TextView(context);
        mAudioTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mAudioTimeTv.setTextColor(n.y(context, R.attr.qmui_config_color_blue));
        // Width 0 with weight 1 lets the label take whatever width remains after the padding and
        // the icon.
        addView(mAudioTimeTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is replaced with an exact value computed from 52, so the row's height
        // ignores the parent. The width spec is passed through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(f.t(getContext(), 52), MeasureSpec.EXACTLY));
    }

    @Override
    public void setDuration(long duration) {
        super.setDuration(duration);
        // The label shows the total duration, formatted by AudioUIHelper.formatAudioLength2. It
        // does not show the playback position.
        mAudioTimeTv.setText(AudioUIHelper.formatAudioLength2(duration));
    }

    @Override
    public void start(int start) {
        super.start(start);
        // The icon is switched after the base class starts playback. onStop and onPaused both
        // switch it back to the stopped state.
        mAudioSimpleIcon.setToPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAudioSimpleIcon.setToStop();
    }

    @Override
    public void onPaused(int duration) {
        super.onPaused(duration);
        mAudioSimpleIcon.setToStop();
    }
}
