/*
 * A text view that applies a text style read from XML through WRUIUtil.TextTools. When the
 * pressSpannableStringAutomatically attribute is on, it also passes its pressed state on to the g
 * spans inside its text.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannedString;
import android.util.AttributeSet;

import com.qmuiteam.qmui.c.g;
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.util.WRUIUtil;

public class WRTextView extends QMUISpanTouchFixTextView implements iWRTextViewManager {
    public Boolean pressSpannableStringAutomatically = false;

    public WRTextView(Context context) {
        this(context, null);
    }

    public WRTextView(Context context, AttributeSet attrs) {
        // The one- and two-argument constructors both end here, so init runs with the
        // WRTextViewStyle theme attribute as the default style.
        this(context, attrs, R.attr.WRTextViewStyle);
    }

    public WRTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WRTextView, defStyle, 0);
        // Indices 1 and 0 are positions in the WRTextView styleable. An unset style falls back to
        // 1 and an unset flag falls back to false.
        final int textStyle = a.getInt(1, 1);
        this.pressSpannableStringAutomatically = a.getBoolean(0, false);
        a.recycle();

        setTextStyle(textStyle);
    }

    @Override
    public void setTextStyle(int style) {
        WRUIUtil.TextTools.setTextStyle(style, this);
    }

    @Override
    protected void onSetPressed(boolean pressed) {
        super.onSetPressed(pressed);
        if (this.pressSpannableStringAutomatically) {
            CharSequence text = getText();
            // Only text that is a SpannedString instance is searched, so plain strings and other
            // spanned types get no forwarding.
            if (text instanceof SpannedString) {
                g[] spans = ((SpannedString) text).getSpans(0, text.length(), g.class);
                for(int i = 0; i < spans.length; i++){
                    spans[i].setPressed(pressed);
                }
            }
        }
    }
}
