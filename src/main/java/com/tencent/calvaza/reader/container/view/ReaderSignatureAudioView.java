/*
 * An audio play layout with a button and a text that shows either "loading" in Chinese or the
 * formatted clip length. Playback callbacks from AudioPlayLayout drive it. loading() swaps in the
 * loading text, start() restores the length and plays the button, and onPaused() and onStop()
 * restore the length and stop the button. mDuration stores the length from setDuration() so that
 * the text can be restored later.
 */
package com.tencent.calvaza.reader.container.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tencent.calvaza.audio.view.AudioPlayLayout;
import com.tencent.calvaza.audio.view.AudioUIHelper;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.gift.view.AudioPlayButton;
import com.tencent.calvaza.reader.font.FangZhengJingLei;
import com.tencent.calvaza.reader.font.FontTypeManager;
import com.tencent.calvaza.reader.theme.ThemeManager;

import java.io.File;

public class ReaderSignatureAudioView extends AudioPlayLayout {

    private TextView mAudioTextView;
    private AudioPlayButton mAudioPlayButton;
    /**
     * Stays 0 until setDuration() is called, so a callback before that shows the length formatted
     * from 0.
     */
    private long mDuration;

    public ReaderSignatureAudioView(Context context) {
        super(context);
    }

    public ReaderSignatureAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void showLoading() {
        mAudioTextView.setText("加载中");
    }

    public void hideLoadingView() {
        mAudioTextView.setText(AudioUIHelper.formatAudioLength2(mDuration));
    }

    @Override
    public void loading(int subType) {
        super.loading(subType);
        showLoading();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The casts fail if these ids point at views of another type; the fields are null until
        // inflation finishes.
        mAudioPlayButton = (AudioPlayButton) findViewById(R.id.reader_present_audio_button);
        mAudioTextView = (TextView) findViewById(R.id.reader_present_audio_text);

        File current = FangZhengJingLei.instance.getFile();
        // The special typeface is applied only when its font file is present; otherwise the text
        // keeps its default font.
        if (current != null) {
            mAudioTextView.setTypeface(FontTypeManager.getInstance().loadTypeFace(current.getAbsolutePath()));
        }
    }

    @Override
    public void onPaused(int subType) {
        super.onPaused(subType);
        hideLoadingView();
        mAudioPlayButton.stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideLoadingView();
        mAudioPlayButton.stop();
    }

    @Override
    public void setDuration(long duration) {
        super.setDuration(duration);
        mDuration = duration;
        mAudioTextView.setText(AudioUIHelper.formatAudioLength2(duration));
    }

    /**
     * The custom colour goes to the button and text. The parent gets two theme colours plus a
     * faint overlay: translucent white for the black theme, translucent black for every other
     * theme.
     */
    public void setThemeColor(int custom, int themeId) {
        mAudioPlayButton.setColor(custom);
        mAudioTextView.setTextColor(custom);
        super.setColor(
                ThemeManager.getInstance().getColorInTheme(themeId, 8),
                themeId == R.xml.reader_black ? 0x10FFFFFF : 0x10000000,
                ThemeManager.getInstance().getColorInTheme(themeId, 2));
    }

    @Override
    public void start(int subType) {
        super.start(subType);
        hideLoadingView();
        mAudioPlayButton.play();
    }
}
