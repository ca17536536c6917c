// Stand-in for QMUI's QMUITouchableSpan under the short name 'f_2' the callers import (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.h;

public abstract class f_2 extends com.qmuiteam.qmui.span.QMUITouchableSpan {
    public f_2(int normalTextColor, int pressedTextColor, int normalBackgroundColor, int pressedBackgroundColor) {
        super(normalTextColor, pressedTextColor, normalBackgroundColor, pressedBackgroundColor);
    }
}
