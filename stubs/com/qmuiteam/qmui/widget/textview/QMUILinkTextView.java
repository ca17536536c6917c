// Stand-in for QMUI's QMUILinkTextView (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.textview;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;

import com.qmuiteam.qmui.span.QMUITouchableSpan;

/** Text view that finds phone numbers, mail addresses and web urls in its text and reports clicks on them. */
public class QMUILinkTextView extends QMUISpanTouchFixTextView {
    public interface OnLinkClickListener {
        void onTelLinkClick(String phoneNumber);
        void onMailLinkClick(String mailAddress);
        void onWebUrlLinkClick(String url);
    }

    /** Same listener under the short name some callers use. */
    public interface b_2 extends OnLinkClickListener {}

    private OnLinkClickListener mOnLinkClickListener;
    private int mAutoLinkMask = Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS;
    private CharSequence mOriginText;

    public QMUILinkTextView(Context context) { this(context, null); }
    public QMUILinkTextView(Context context, AttributeSet attrs) { super(context, attrs); setMovementMethodDefault(); }
    public QMUILinkTextView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); setMovementMethodDefault(); }

    public void setOnLinkClickListener(OnLinkClickListener listener) { mOnLinkClickListener = listener; }
    public void a(OnLinkClickListener listener) { setOnLinkClickListener(listener); }
    /** Short name for the colour links are drawn in. */
    public void a(android.content.res.ColorStateList linkColors) { setLinkTextColor(linkColors); }
    /** Short name for setAutoLinkMaskCompat: 0 turns link finding off. */
    public void a(int autoLinkMask) { setAutoLinkMaskCompat(autoLinkMask); }

    public void setAutoLinkMaskCompat(int mask) {
        mAutoLinkMask = mask;
        if (mOriginText != null) setText(mOriginText);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        mOriginText = text;
        if (text == null || mAutoLinkMask == 0) { super.setText(text, type); return; }
        SpannableStringBuilder b = new SpannableStringBuilder(text);
        Linkify.addLinks(b, mAutoLinkMask);
        for (final URLSpan url : b.getSpans(0, b.length(), URLSpan.class)) {
            int s = b.getSpanStart(url), e = b.getSpanEnd(url);
            b.removeSpan(url);
            final String link = url.getURL();
            int color = getCurrentTextColor();
            b.setSpan(new QMUITouchableSpan(getLinkTextColors() != null ? getLinkTextColors().getDefaultColor() : color,
                    color, 0, 0) {
                @Override public void onSpanClick(View widget) { dispatchLink(link); }
            }, s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(b, BufferType.SPANNABLE);
    }

    private void dispatchLink(String link) {
        if (mOnLinkClickListener == null) return;
        if (link.startsWith("tel:")) mOnLinkClickListener.onTelLinkClick(link.substring(4));
        else if (link.startsWith("mailto:")) mOnLinkClickListener.onMailLinkClick(link.substring(7));
        else mOnLinkClickListener.onWebUrlLinkClick(link);
    }
}
