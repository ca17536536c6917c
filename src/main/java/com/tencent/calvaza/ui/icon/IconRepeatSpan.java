/*
 * Lets an icon progress row sit inside text as a replacement span, delegating sizing and painting
 * to an IconRepeatHelper. Both constructors fix the maximum at 100 with step 1, so currentNumber
 * acts as a percentage clamped to 0..100. getSize reports the row's width while keeping the
 * paint's own line metrics, and draw centres the row vertically in the line.
 */
package com.tencent.calvaza.ui.icon;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

public class IconRepeatSpan extends ReplacementSpan {

    private IconRepeatHelper mIconRepeatHelper;

    public IconRepeatSpan(Drawable drawable, int iconNumber, int iconSpacing, int currentNumber, int normalColor, int highLightColor) {

        mIconRepeatHelper = new IconRepeatHelper(drawable, normalColor, highLightColor);
        mIconRepeatHelper.setIconInfo(iconNumber, iconSpacing);
        mIconRepeatHelper.setMaxNumber(100);
        mIconRepeatHelper.setStepSize(1);
        mIconRepeatHelper.setCurrentNumber(currentNumber);
    }

    public IconRepeatSpan(Drawable normalDrawable, Drawable highlightDrawable, int iconNumber, int iconSpacing, int currentNumber) {

        mIconRepeatHelper = new IconRepeatHelper(normalDrawable, highlightDrawable);
        mIconRepeatHelper.setIconInfo(iconNumber, iconSpacing);
        mIconRepeatHelper.setMaxNumber(100);
        mIconRepeatHelper.setStepSize(1);
        mIconRepeatHelper.setCurrentNumber(currentNumber);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();

        // Centres the icons in the font's full top-to-bottom height: with top -40, bottom 10 and
        // icon height 30 the offset is (50 - 30) / 2 = 10 below the line top.
        int offset = (fm.bottom - fm.top - mIconRepeatHelper.getHeight()) / 2;

        mIconRepeatHelper.draw(canvas, (int) x, top + offset);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {

            // Copying the paint's metrics unchanged means the span never makes the line taller or
            // shorter, even if the icons are taller than the text.
            Paint.FontMetricsInt originFm = paint.getFontMetricsInt();

            fm.ascent = originFm.ascent;
            fm.descent = originFm.descent;
            fm.top = originFm.top;
            fm.bottom = originFm.bottom;
        }

        return mIconRepeatHelper.getWidth();
    }
}
