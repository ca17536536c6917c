// Stand-in for QMUI's IQMUIContinuousNestedTopView (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.nestedScroll;

/** The top part: scrolls itself by dyUnconsumed as far as it can and returns what it could not take. */
public interface IQMUIContinuousNestedTopView extends IQMUIContinuousNestedScrollCommon {
    int consumeScroll(int dyUnconsumed);
}
