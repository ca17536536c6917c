/*
 * Replaces a run of text with whatever an IconRepeatHelper draws. Each constructor sets the helper
 * up from one or two drawables, the avatar id and verified flag, a maximum of 100, a step of 1 and
 * the word count as the current number. Text layout calls getSize for the space the span takes and
 * then draw to paint it, and both defer to the helper.
 */
package com.tencent.calvaza.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

public class IconRepeatSpan extends ReplacementSpan {
    private IconRepeatHelper mIconRepeatHelper;

    public IconRepeatSpan(Drawable drawable, int currentAvatarId, int currentAvatarVerified, int wordCount, int marginWidth, int layoutWidth) {
        mIconRepeatHelper = new IconRepeatHelper(drawable, marginWidth, layoutWidth);
        mIconRepeatHelper.setIconInfo(currentAvatarId, currentAvatarVerified);
        mIconRepeatHelper.setMaxNumber(100);
        mIconRepeatHelper.setStepSize(1);
        mIconRepeatHelper.setCurrentNumber(wordCount);
    }


    public IconRepeatSpan(Drawable drawable, Drawable drawable1, int currentAvatarId,
                          int currentAvatarVerified, int wordCount) {
        mIconRepeatHelper = new IconRepeatHelper(drawable, drawable1);
        mIconRepeatHelper.setIconInfo(currentAvatarId, currentAvatarVerified);
        mIconRepeatHelper.setMaxNumber(100);
        mIconRepeatHelper.setStepSize(1);
        mIconRepeatHelper.setCurrentNumber(wordCount);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, FontMetricsInt fm) {
        if (fm != null) {
            FontMetricsInt paintFm = paint.getFontMetricsInt();
            fm.ascent = paintFm.ascent;
            fm.descent = paintFm.descent;
            fm.top = paintFm.top;
            fm.bottom = paintFm.bottom;
        }
        // fm may be null, in which case only the width is reported; otherwise copying the paint's
        // own metrics keeps the line as tall as plain text.
        return mIconRepeatHelper.getWidth();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        FontMetricsInt paintFm = paint.getFontMetricsInt();
        int paintHeight = paintFm.bottom - paintFm.top;
        // Centers the helper's output in the font's full height: paint height 40 and helper height
        // 24 give a margin of 8, so drawing starts at top + 8, while a taller helper gives a
        // negative margin.
        int marginTop = (paintHeight - mIconRepeatHelper.getHeight()) / 2;
        mIconRepeatHelper.draw(canvas, (int) x, top + marginTop);
    }
}
