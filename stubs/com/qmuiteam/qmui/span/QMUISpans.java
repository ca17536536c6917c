// Stand-in for QMUI's spans (the maker's library, not served): written from the project's callers.
// This file holds the shared package-private drawing code; each public span has its own file.
package com.qmuiteam.qmui.span;

import android.graphics.Paint;
import android.graphics.Typeface;

final class QMUISpans {
    private QMUISpans() {}

    static void applyTypeface(Paint paint, Typeface tf) {
        if (tf == null) return;
        Typeface old = paint.getTypeface();
        int oldStyle = old == null ? 0 : old.getStyle();
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) paint.setFakeBoldText(true);
        if ((fake & Typeface.ITALIC) != 0) paint.setTextSkewX(-0.25f);
        paint.setTypeface(tf);
    }
}
