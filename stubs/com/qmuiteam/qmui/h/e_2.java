// Stand-in for QMUI's QMUITextSizeSpan under the short name 'e_2' the callers import (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.h;

public class e_2 extends com.qmuiteam.qmui.span.QMUITextSizeSpan {
    public e_2(int textSize, int verticalOffset, android.graphics.Typeface typeface) { super(textSize, verticalOffset, typeface); }
}
