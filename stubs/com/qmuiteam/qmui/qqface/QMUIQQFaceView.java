// Stand-in for QMUI's QMUIQQFaceView (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.qqface;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view for user text (emoji faces are drawn by the font here) with a line limit, an extra line space,
 * a "more" action text/colour, and a listener told when the number of lines the text needs changes.
 */
public class QMUIQQFaceView extends AppCompatTextView {
    /** Listener: onMoreTextClick when the truncated text is tapped, onCalculateLinesChange with the line count the text needs. */
    public interface b_2 {
        void onMoreTextClick();
        void onCalculateLinesChange(int lines);
    }

    private int mMaxLine = Integer.MAX_VALUE;
    private int mLineSpace = 0;
    private int mLastLines = -1;
    private String mMoreActionText;
    private int mMoreActionColor;
    private b_2 mListener;

    public QMUIQQFaceView(Context context) { this(context, null); }
    public QMUIQQFaceView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public QMUIQQFaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(b_2 listener) {
        mListener = listener;
        if (listener != null) {
            super.setOnClickListener(v -> { if (isTruncated() && mListener != null) mListener.onMoreTextClick(); });
        }
    }

    public void setMaxLine(int maxLine) {
        mMaxLine = maxLine;
        setMaxLines(maxLine);
        if (maxLine != Integer.MAX_VALUE && getEllipsize() == null) setEllipsize(TextUtils.TruncateAt.END);
    }

    public int getMaxLine() { return mMaxLine; }

    /** Extra space between lines, in px. */
    public void setLineSpace(int lineSpace) {
        mLineSpace = lineSpace;
        setLineSpacing(lineSpace, 1f);
    }

    public int getLineSpace() { return mLineSpace; }

    /** Text size in px. */
    public void setTextSize(int textSizePx) { setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx); }

    public void setMoreActionText(String moreActionText) { mMoreActionText = moreActionText; }
    public String getMoreActionText() { return mMoreActionText; }
    public void setMoreActionColor(int color) { mMoreActionColor = color; }
    public int getMoreActionColor() { return mMoreActionColor; }

    public int getLineCountWithoutLimit() {
        Layout layout = getLayout();
        if (layout == null) return 0;
        int width = layout.getWidth();
        if (width <= 0) return layout.getLineCount();
        CharSequence text = getText();
        return android.text.StaticLayout.Builder.obtain(text, 0, text.length(), getPaint(), width)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier()).build().getLineCount();
    }

    private boolean isTruncated() {
        Layout layout = getLayout();
        if (layout == null || layout.getLineCount() == 0) return false;
        return layout.getEllipsisCount(layout.getLineCount() - 1) > 0 || getLineCountWithoutLimit() > mMaxLine;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mListener != null) {
            int lines = getLineCountWithoutLimit();
            if (lines != mLastLines) {
                mLastLines = lines;
                mListener.onCalculateLinesChange(lines);
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        mLastLines = -1;
    }
}
