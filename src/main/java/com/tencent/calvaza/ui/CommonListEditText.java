/*
 * Edit text that switches its layout with single-line mode. Single-line mode centres the text
 * vertically and wraps the height. Multi-line mode aligns the text top-start and, in a
 * LinearLayout, fills the remaining height through weight 1. Existing layout params of another
 * type are left as they are in multi-line mode, and missing params are created.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.calvaza.ui.base.WRInputView;

public class CommonListEditText extends WRInputView {
    public CommonListEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonListEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSingleLine() {
        // Goes through the boolean version so the layout changes apply here too.
        setSingleLine(true);
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        if (singleLine) {
            setGravity(16);
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams != null) {
                // -2 is WRAP_CONTENT; new params also use -1 (MATCH_PARENT) for the width.
                layoutParams.height = -2;
                setLayoutParams(layoutParams);
            } else {
                setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            }
        } else {
            setGravity(8388659);
            ViewGroup.LayoutParams layoutParams2 = getLayoutParams();
            if (layoutParams2 != null) {
                if (layoutParams2 instanceof LinearLayout.LayoutParams) {
                    // Height 0 with weight 1 makes the field take the leftover space of its
                    // LinearLayout parent.
                    layoutParams2.height = 0;
                    ((LinearLayout.LayoutParams) layoutParams2).weight = 1.0f;
                    setLayoutParams(layoutParams2);
                }
            } else {
                setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0f));
            }
        }
        super.setSingleLine(singleLine);
    }

    public void superSetSingleLine(boolean singleLine) {
        // Changes single-line mode without touching gravity or layout params.
        super.setSingleLine(singleLine);
    }
}
