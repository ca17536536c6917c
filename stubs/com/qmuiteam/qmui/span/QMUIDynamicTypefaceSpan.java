// Stand-in for QMUI's QMUIDynamicTypefaceSpan (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.span;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/** Draws its text in the typeface it was given (family name kept for the span). */
public class QMUIDynamicTypefaceSpan extends TypefaceSpan {
    private final Typeface newType;

    public QMUIDynamicTypefaceSpan(String family, Typeface type) {
        super(family);
        newType = type;
    }

    @Override public void updateDrawState(TextPaint ds) { QMUISpans.applyTypeface(ds, newType); }
    @Override public void updateMeasureState(TextPaint paint) { QMUISpans.applyTypeface(paint, newType); }
}
