// Stand-in for QMUI's IQMUIContinuousNestedScrollCommon (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.nestedScroll;

import android.os.Bundle;
import android.view.View;

/** What the continuous nested scroll layout asks of its top and bottom parts. */
public interface IQMUIContinuousNestedScrollCommon {
    int SCROLL_STATE_IDLE = 0;
    int SCROLL_STATE_DRAGGING = 1;
    int SCROLL_STATE_SETTLING = 2;

    /** Where a part reports its inner scroll (offset within range) and scroll-state changes. */
    interface OnScrollNotifier {
        void notify(int innerOffset, int innerRange);
        void onScrollStateChange(View view, int newScrollState);
    }

    int getCurrentScroll();
    int getScrollOffsetRange();
    void injectScrollNotifier(OnScrollNotifier notifier);
    void saveScrollInfo(Bundle bundle);
    void restoreScrollInfo(Bundle bundle);
}
