// Stand-in for QMUI's text size span under the short name the callers use (com.qmuiteam.qmui.b.f;
// the maker's library, not served): f(textSizePx, verticalOffsetPx) draws the spanned text at that
// size, moved down by the offset. Written from the project's callers.
package com.qmuiteam.qmui.b;

import com.qmuiteam.qmui.span.QMUITextSizeSpan;

public class f extends QMUITextSizeSpan {
    public f(int textSize, int verticalOffset) {
        super(textSize, verticalOffset);
    }
}
