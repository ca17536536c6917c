/*
 * Shows a string inside opening and closing marks taken from string resources, ending with an
 * ellipsis when it does not fit a given pixel width. The mark and ellipsis strings are loaded once
 * in the constructor. setText(CharSequence, int) measures the text with the view's own paint and
 * runs it through EmojiconHandler before the marks are appended.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.tencent.calvaza.ui.emojicon.EmojiconHandler;

public class QuoteAndEllipsizeTextView extends AppCompatTextView {
    private String mEllipsize;
    private String mLeftMark;
    private String mRightMark;

    public QuoteAndEllipsizeTextView(Context context) {
        this(context, null);
    }

    public QuoteAndEllipsizeTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public QuoteAndEllipsizeTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.mLeftMark = this.getResources().getString(com.tencent.calvaza.eink.R.string.left_mark);
        this.mRightMark = this.getResources().getString(com.tencent.calvaza.eink.R.string.right_mark);
        this.mEllipsize = this.getResources().getString(com.tencent.calvaza.eink.R.string.ellipsize);
    }

    /**
     * Trims the text, swaps newlines for spaces so it is measured as one line, and puts the left
     * mark in front. breakText counts how many leading chars fit in maxWidth after the widths of
     * the right mark and ellipsis are taken out. If that count is below text.length() - 1, it
     * becomes the end of the range handed to addEmojis and the ellipsis and right mark are
     * appended. Otherwise the full length is used and only the right mark is added. For example,
     * 20 chars with 15 fitting take the ellipsis branch, while 19 fitting does not.
     */
    private CharSequence makeStringWidthQuoteAndEllipsize(CharSequence charSequence, int maxWidth) {
        String text = charSequence.toString().trim().replaceAll("\n", " ");
        text = new StringBuilder().append(this.mLeftMark).append(text).toString();
        char[] chars = text.toCharArray();
        int breakIndex = chars.length;
        Paint paint = this.getPaint();
        // Reserve room for the closing mark and the ellipsis
        breakIndex = paint.breakText(chars, 0, breakIndex, (float)maxWidth - paint.measureText(this.mRightMark) - paint.measureText(this.mEllipsize), null);
        SpannableStringBuilder builder = breakIndex < text.length() + -1 ? EmojiconHandler.addEmojis(this.getContext(), new SpannableStringBuilder(text), (int)this.getTextSize(), (int)this.getTextSize(), 0, breakIndex, false).append(this.mEllipsize).append(this.mRightMark) : EmojiconHandler.addEmojis(this.getContext(), new SpannableStringBuilder(text), (int)this.getTextSize(), (int)this.getTextSize(), 0, text.length(), false).append(this.mRightMark);
        return builder;
    }

    /**
     * maxWidth is in pixels, the same unit the paint measures in.
     */
    public void setText(CharSequence charSequence, int maxWidth) {
        super.setText(this.makeStringWidthQuoteAndEllipsize(charSequence, maxWidth));
    }
}
