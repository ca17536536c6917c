// Stand-in for QMUI's QMUISpanTouchFixTextView (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.textview;

import android.content.Context;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.qmuiteam.qmui.link.QMUILinkTouchMovementMethod;

/**
 * TextView whose touchable spans get the touch: a touch on a span is handled by the link movement, any other
 * touch goes on to the view (and to its parent when asked).
 */
public class QMUISpanTouchFixTextView extends AppCompatTextView {
    private boolean mTouchSpanHit;
    private boolean mIsPressedRecord = false;
    private boolean mNeedForceEventToParent = false;

    public QMUISpanTouchFixTextView(Context context) { this(context, null); }
    public QMUISpanTouchFixTextView(Context context, AttributeSet attrs) { this(context, attrs, android.R.attr.textViewStyle); }
    public QMUISpanTouchFixTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHighlightColor(android.graphics.Color.TRANSPARENT);
    }

    public void setNeedForceEventToParent(boolean needForceEventToParent) {
        mNeedForceEventToParent = needForceEventToParent;
        setFocusable(!needForceEventToParent);
        setClickable(!needForceEventToParent);
        setLongClickable(!needForceEventToParent);
    }

    public void setMovementMethodDefault() { setMovementMethodCompat(QMUILinkTouchMovementMethod.getInstance()); }

    public void setMovementMethodCompat(MovementMethod movement) {
        setMovementMethod(movement);
        if (mNeedForceEventToParent) setNeedForceEventToParent(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!(getText() instanceof Spannable) || getMovementMethod() == null) return super.onTouchEvent(event);
        mTouchSpanHit = true;
        boolean ret = super.onTouchEvent(event);
        if (mNeedForceEventToParent) return mTouchSpanHit;
        return ret;
    }

    public void setTouchSpanHit(boolean hit) {
        if (mTouchSpanHit != hit) {
            mTouchSpanHit = hit;
            setPressed(mIsPressedRecord);
        }
    }

    @Override
    public boolean performClick() {
        if (!mTouchSpanHit && !mNeedForceEventToParent) return super.performClick();
        return false;
    }

    @Override
    public boolean performLongClick() {
        if (!mTouchSpanHit && !mNeedForceEventToParent) return super.performLongClick();
        return false;
    }

    @Override
    public void setPressed(boolean pressed) {
        mIsPressedRecord = pressed;
        if (!mTouchSpanHit) onSetPressed(pressed);
    }

    protected void onSetPressed(boolean pressed) { super.setPressed(pressed); }

    private com.qmuiteam.qmui.layout.QMUILayoutHelper mDividerHelper;

    private com.qmuiteam.qmui.layout.QMUILayoutHelper dividerHelper() {
        if (mDividerHelper == null) mDividerHelper = new com.qmuiteam.qmui.layout.QMUILayoutHelper(getContext(), null, 0, this);
        return mDividerHelper;
    }

    /** Shows only a top divider (insets, height, colour), drawn over the text view. */
    public void onlyShowTopDivider(int topInsetLeft, int topInsetRight, int topDividerHeight, int topDividerColor) {
        dividerHelper().onlyShowTopDivider(topInsetLeft, topInsetRight, topDividerHeight, topDividerColor);
        invalidate();
    }

    /** Shows only a bottom divider (insets, height, colour), drawn over the text view. */
    public void onlyShowBottomDivider(int bottomInsetLeft, int bottomInsetRight, int bottomDividerHeight, int bottomDividerColor) {
        dividerHelper().onlyShowBottomDivider(bottomInsetLeft, bottomInsetRight, bottomDividerHeight, bottomDividerColor);
        invalidate();
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        if (mDividerHelper != null) mDividerHelper.drawDividers(canvas, getWidth(), getHeight());
    }
}
