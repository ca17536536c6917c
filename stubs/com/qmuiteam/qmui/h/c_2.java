// Stand-in for QMUI's QMUIMarginImageSpan under the short name 'c_2' the callers import (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.h;

public class c_2 extends com.qmuiteam.qmui.span.QMUIMarginImageSpan {
    public c_2(android.graphics.drawable.Drawable d, int verticalAlignment, int marginLeft, int marginRight) { super(d, verticalAlignment, marginLeft, marginRight); }
}
