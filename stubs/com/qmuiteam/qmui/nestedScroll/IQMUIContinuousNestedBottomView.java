// Stand-in for QMUI's IQMUIContinuousNestedBottomView (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.nestedScroll;

/** The bottom part: scrolls itself, knows its content height, and can scroll smoothly or stop. */
public interface IQMUIContinuousNestedBottomView extends IQMUIContinuousNestedScrollCommon {
    int HEIGHT_IS_ENOUGH_TO_SCROLL = -1;

    void consumeScroll(int dyUnconsumed);
    void smoothScrollYBy(int dy, int duration);
    void stopScroll();
    int getContentHeight();
}
