/*
 * An edit text that reads textStyle (default 1) from the WRTextView attributes at construction and
 * applies it through TextTools. The shorter constructors use R.attr.WRTextViewStyle as the default
 * style attribute, and setTextStyle can apply another style later.
 */
package com.tencent.calvaza.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.tencent.calvaza.font.TextTools;
import com.tencent.calvaza.ui.R;

public class WREditText extends AppCompatEditText implements iWRTextViewManager {

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.WRTextView, defStyleAttr, 0);
        final int textStyle = attributes.getInt(R.styleable.WRTextView_textStyle, 1);
        attributes.recycle();

        setTextStyle(textStyle);
    }

    public WREditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public WREditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, R.attr.WRTextViewStyle);
    }

    public WREditText(Context context) {
        super(context);
        init(context, null, R.attr.WRTextViewStyle);
    }

    @Override
    public void setTextStyle(int textStyle) {
        TextTools.setTextStyle(textStyle, this);
    }

}
