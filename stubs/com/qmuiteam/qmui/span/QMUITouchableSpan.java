// Stand-in for QMUI's QMUITouchableSpan (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/** Clickable span with normal and pressed text and background colours; subclasses handle the click. */
public abstract class QMUITouchableSpan extends ClickableSpan implements com.qmuiteam.qmui.c.g {
    private boolean mIsPressed;
    private int mNormalTextColor, mPressedTextColor;
    private final int mNormalBackgroundColor, mPressedBackgroundColor;
    private boolean mIsNeedUnderline = false;

    public QMUITouchableSpan(int normalTextColor, int pressedTextColor, int normalBackgroundColor, int pressedBackgroundColor) {
        mNormalTextColor = normalTextColor;
        mPressedTextColor = pressedTextColor;
        mNormalBackgroundColor = normalBackgroundColor;
        mPressedBackgroundColor = pressedBackgroundColor;
    }

    public abstract void onSpanClick(View widget);

    @Override
    public final void onClick(View widget) {
        onSpanClick(widget);
    }

    @Override public void setPressed(boolean isSelected) { mIsPressed = isSelected; }
    public boolean isPressed() { return mIsPressed; }
    public void setIsNeedUnderline(boolean isNeedUnderline) { mIsNeedUnderline = isNeedUnderline; }
    public int getNormalTextColor() { return mNormalTextColor; }
    public int getPressedTextColor() { return mPressedTextColor; }
    /** Text colours can change after creation (e.g. on a theme change); the next draw uses them. */
    public void setNormalTextColor(int color) { mNormalTextColor = color; }
    public void setPressedTextColor(int color) { mPressedTextColor = color; }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mIsPressed ? mPressedTextColor : mNormalTextColor);
        ds.bgColor = mIsPressed ? mPressedBackgroundColor : mNormalBackgroundColor;
        ds.setUnderlineText(mIsNeedUnderline);
    }
}
