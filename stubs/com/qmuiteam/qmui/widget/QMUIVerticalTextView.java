// Stand-in for QMUI's QMUIVerticalTextView (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text view that lays its characters out top to bottom, one per line, when vertical mode is on (the default). */
public class QMUIVerticalTextView extends TextView {
    private boolean mIsVerticalMode = true;

    public QMUIVerticalTextView(Context context) { this(context, null); }
    public QMUIVerticalTextView(Context context, AttributeSet attrs) { super(context, attrs); }
    public QMUIVerticalTextView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void setVerticalMode(boolean verticalMode) { mIsVerticalMode = verticalMode; requestLayout(); invalidate(); }
    public boolean isVerticalMode() { return mIsVerticalMode; }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mIsVerticalMode) { super.onMeasure(widthMeasureSpec, heightMeasureSpec); return; }
        CharSequence text = getText();
        float charWidth = 0;
        for (int i = 0; i < text.length(); i++) charWidth = Math.max(charWidth, getPaint().measureText(text, i, i + 1));
        android.graphics.Paint.FontMetrics fm = getPaint().getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        int w = (int) Math.ceil(charWidth) + getPaddingLeft() + getPaddingRight();
        // This stub stacks every character in a single column whose height grows with the text.
        // QMUI's view breaks the text into several columns when the height runs out.
        int h = (int) Math.ceil(lineHeight * text.length()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mIsVerticalMode) { super.onDraw(canvas); return; }
        CharSequence text = getText();
        getPaint().setColor(getCurrentTextColor());
        android.graphics.Paint.FontMetrics fm = getPaint().getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float y = getPaddingTop() - fm.ascent;
        for (int i = 0; i < text.length(); i++) {
            float cw = getPaint().measureText(text, i, i + 1);
            canvas.drawText(text, i, i + 1, getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - cw) / 2f, y, getPaint());
            y += lineHeight;
        }
    }
}
