// Stand-in for QMUI's QMUICustomTypefaceSpan under the short name 'b_2' the callers import (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.h;

public class b_2 extends com.qmuiteam.qmui.span.QMUICustomTypefaceSpan {
    public b_2(String family, android.graphics.Typeface type) { super(family, type); }
}
