// Stand-in for QMUI's QMUIQQFaceView (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.qqface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.LineHeightSpan;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view for user text (emoji faces are drawn by the font here) with a line limit, an extra line space,
 * a "more" action text/colour, and a listener told when the number of lines the text needs changes.
 */
public class QMUIQQFaceView extends AppCompatTextView {
    /** Listener: onMoreTextClick when the truncated text is tapped, onCalculateLinesChange with the line count the text needs. */
    public interface QQFaceViewListener {
        void onMoreTextClick();
        void onCalculateLinesChange(int lines);
    }

    /** The same listener under its minified name (callers use both). */
    public interface b_2 extends QQFaceViewListener {
    }

    private int mMaxLine = Integer.MAX_VALUE;
    private int mLineSpace = 0;
    private int mLastLines = -1;
    private String mMoreActionText;
    private int mMoreActionColor;
    private int mMoreActionBgColor;
    private QQFaceViewListener mListener;
    private int mSpecialDrawablePadding = 0;
    private int mParagraphSpace = 0;
    /** The text as the caller gave it, before the drawable padding and paragraph space were applied. */
    private CharSequence mOriginText;

    public QMUIQQFaceView(Context context) { this(context, null); }
    public QMUIQQFaceView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public QMUIQQFaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(QQFaceViewListener listener) {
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

    /** Space in px kept on both sides of each drawable (image span) in the text, e.g. a badge after a name. */
    public void setSpecialDrawablePadding(int padding) {
        if (mSpecialDrawablePadding == padding) return;
        mSpecialDrawablePadding = padding;
        if (mOriginText != null) setText(mOriginText);
    }

    public int getSpecialDrawablePadding() { return mSpecialDrawablePadding; }

    /** Extra space in px after each paragraph (each line ending in a line break). */
    public void setParagraphSpace(int paragraphSpace) {
        if (mParagraphSpace == paragraphSpace) return;
        mParagraphSpace = paragraphSpace;
        if (mOriginText != null) setText(mOriginText);
    }

    public int getParagraphSpace() { return mParagraphSpace; }

    @Override
    public void setText(CharSequence text, BufferType type) {
        mOriginText = text;
        // The constructor of TextView calls setText before this class's fields are set: nothing to apply then.
        if (text == null || (mSpecialDrawablePadding <= 0 && mParagraphSpace <= 0)) {
            super.setText(text, type);
            return;
        }
        SpannableStringBuilder decorated = new SpannableStringBuilder(text);
        if (mSpecialDrawablePadding > 0) {
            for (DynamicDrawableSpan span : decorated.getSpans(0, decorated.length(), DynamicDrawableSpan.class)) {
                int start = decorated.getSpanStart(span);
                int end = decorated.getSpanEnd(span);
                decorated.removeSpan(span);
                decorated.setSpan(new PaddedDrawableSpan(span, mSpecialDrawablePadding), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (mParagraphSpace > 0 && TextUtils.indexOf(decorated, '\n') >= 0) {
            decorated.setSpan(new ParagraphSpaceSpan(mParagraphSpace), 0, decorated.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        super.setText(decorated, type);
    }

    /** Draws a drawable span with {@code padding} px free on its left and right. */
    private static final class PaddedDrawableSpan extends ReplacementSpan {
        private final DynamicDrawableSpan mInner;
        private final int mPadding;

        PaddedDrawableSpan(DynamicDrawableSpan inner, int padding) {
            mInner = inner;
            mPadding = padding;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            return mInner.getSize(paint, text, start, end, fm) + 2 * mPadding;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            mInner.draw(canvas, text, start, end, x + mPadding, top, y, bottom, paint);
        }
    }

    /** Adds {@code space} px below every line that ends a paragraph. */
    private static final class ParagraphSpaceSpan implements LineHeightSpan {
        private final int mSpace;

        ParagraphSpaceSpan(int space) { mSpace = space; }

        @Override
        public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
            if (end > start && end <= text.length() && text.charAt(end - 1) == '\n') {
                fm.descent += mSpace;
                fm.bottom += mSpace;
            }
        }
    }

    /** Text size in px. */
    public void setTextSize(int textSizePx) { setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx); }

    public void setMoreActionText(String moreActionText) { mMoreActionText = moreActionText; }
    public String getMoreActionText() { return mMoreActionText; }
    public void setMoreActionColor(int color) { mMoreActionColor = color; }
    public int getMoreActionColor() { return mMoreActionColor; }
    /** Background colour behind the "more" action text. */
    public void setMoreActionBgColor(int color) { mMoreActionBgColor = color; }
    public int getMoreActionBgColor() { return mMoreActionBgColor; }
    /** Whether the "more" action text is drawn underlined. */
    public void setNeedUnderlineForMoreText(boolean needUnderline) { mNeedUnderlineForMoreText = needUnderline; }
    public boolean isNeedUnderlineForMoreText() { return mNeedUnderlineForMoreText; }
    private boolean mNeedUnderlineForMoreText;

    public int getLineCountWithoutLimit() {
        Layout layout = getLayout();
        if (layout == null) return 0;
        int width = layout.getWidth();
        if (width <= 0) return layout.getLineCount();
        CharSequence text = getText();
        return android.text.StaticLayout.Builder.obtain(text, 0, text.length(), getPaint(), width)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier()).build().getLineCount();
    }

    /**
     * Where the "more" action answers taps, in the view's own coordinates: the last shown line
     * when the text is cut (the action ends it), else an empty rect.
     */
    public android.graphics.Rect getMoreHitRect() {
        android.graphics.Rect rect = new android.graphics.Rect();
        Layout layout = getLayout();
        if (layout == null || !isTruncated()) return rect;
        int line = layout.getLineCount() - 1;
        rect.set(getPaddingLeft(), getPaddingTop() + layout.getLineTop(line),
                getWidth() - getPaddingRight(), getPaddingTop() + layout.getLineBottom(line));
        return rect;
    }

    /** The typeface of the text (the "more" action is drawn with it too). */
    public void setTextTypeface(android.graphics.Typeface typeface) { setTypeface(typeface); }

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
