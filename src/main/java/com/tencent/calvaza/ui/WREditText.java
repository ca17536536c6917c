/*
 * An EditText that takes its text style from styled attributes and applies it through the same
 * WRUIUtil.TextTools.setTextStyle that WRButton uses. The one- and two-argument constructors use
 * the WRTextViewStyle theme attribute for defaults. A missing style attribute defaults to style
 * type 1.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.util.WRUIUtil;

public class WREditText extends EditText implements iWRTextViewManager {
    public WREditText(Context context) {
        super(context);
        init(context, null, R.attr.WRTextViewStyle);
    }

    public WREditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, R.attr.WRTextViewStyle);
    }

    public WREditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * The array is recycled before setTextStyle runs; only the integer read from it is kept.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WRTextView, defStyleAttr, 0);
        int styleType = typedArray.getInt(1, 1);
        typedArray.recycle();
        setTextStyle(styleType);
    }

    @Override
    public void setTextStyle(int styleType) {
        WRUIUtil.TextTools.setTextStyle(styleType, this);
    }
}
