/*
 * Lays out and shows an audio block, built from an mpvoice tag, inside reader text. onMeasure
 * sizes the block from CSS box sizes and the available content box. onCreateView builds a
 * VoiceView from the stored id, name and length, onDrawView refreshes it and onReleaseView drops
 * it, so drawing is valid only between create and release.
 */
package com.tencent.calvaza.reader.plugin.mp;

import android.content.Context;
import android.text.TextPaint;
import android.view.View;

import com.qmuiteam.qmui.c.f;
import com.tencent.calvaza.util.WeTeX;
import com.tencent.calvaza.reader.domain.ViewElement;
import com.tencent.calvaza.reader.parser.css.CSS;

public class MPVoiceElement extends ViewElement {

    private static final String URL_PREFIX = "https://res.wx.qq.com/voice/getvoice?mediaid=";

    private final String mSrc;
    private final String mName;
    private final String mLength;

    private VoiceView voiceView;

    public MPVoiceElement(final String src, final String name, final String length) {
        super('音');
        // The id is appended to the fixed voice URL prefix; string concatenation turns a null id
        // into the text null.
        mSrc = URL_PREFIX + src;
        mName = name;
        mLength = length;
    }

    @Override
    public void onMeasure(TextPaint paint) {
        initBaseStyle();
        int maxW = getInnerContentWidth();
        int maxH = getInnerContentHeight();
        final Context context = WeTeX.getContext();
        // The default height is 96dp and the default width is the full inner content width.
        int h = f.dp2px(context, 96);

        int styleHeight = styles.getBoxSize(CSS.BoxSize.HEIGHT, maxH, 0, 0, false);
        int styleWidth = styles.getBoxSize(CSS.BoxSize.WIDTH, maxW, 0, 0, false);
        int maxWidth = styles.getBoxSize(CSS.BoxSize.MAX_WIDTH, maxW, 0, 0, false);

        int w = maxW;
        // Priority: explicit width and height together, then max-width when the content box is
        // wider than it, then height alone, then width alone.
        if (styleHeight > 0 && styleWidth > 0) {
            w = styleWidth;
            h = styleHeight;
        } else if (maxWidth > 0 && w > maxWidth) {
            h = scale(w, h, maxWidth);
            w = maxWidth;
        } else if (styleHeight > 0) {
            w = scale(h, w, styleHeight);
            h = styleHeight;
        } else if (styleWidth > 0) {
            h = scale(w, h, styleWidth);
            w = styleWidth;
        }
        // Example: w=600 and h=900 in a 600x800 box: the width fits, 900 > 800, and 600/900 <
        // 600/800, so ratio = 800/900, giving h=800 and w=533.
        if (w > maxW && (float) w / h >= (float) maxW / maxH) {
            h = scale(w, h, maxW);
            w = maxW;
        } else if (h > maxH) {
            // shrink to fit the content box, keeping the aspect ratio
            float ratio = (float) w / h < (float) maxW / maxH ? (float) maxH / h : (float) maxW / w;
            h = (int) (h * ratio);
            w = (int) (w * ratio);
        }
        mWidth = w + mPaddingLeft + mPaddingRight;
        mHeight = h + mPaddingTop + mPaddingBottom;
    }

    @Override
    protected View onCreateView(final Context context) {
        voiceView = new VoiceView(context);
        voiceView.setAudioId(mSrc);
        voiceView.setName(mName);
        // Integer.valueOf throws NumberFormatException if the length attribute is missing or not a
        // decimal integer; the value is passed on unscaled.
        voiceView.setDuration(Integer.valueOf(mLength));
        return voiceView;
    }

    @Override
    protected void onDrawView() {
        super.onDrawView();
        voiceView.updateView();
    }

    @Override
    protected void onReleaseView() {
        super.onReleaseView();
        voiceView = null;
    }

    /**
     * Baseline, content height and char height all equal the padded height.
     */
    @Override
    public float getBaseLine() {
        return mHeight;
    }

    @Override
    public int getContentHeight() {
            return mHeight;
    }

    @Override
    public int getCharHeight() {
        return  mHeight;
    }
}
