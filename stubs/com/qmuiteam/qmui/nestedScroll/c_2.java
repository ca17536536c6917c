// Stand-in for QMUI's nested-scroll top part under the short name c_2 (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.nestedScroll;

/** A top part as some callers name it: scrolls itself by dyUnconsumed and returns what it could not take. */
public interface c_2 extends b_2 {
    int consumeScroll(int dyUnconsumed);
}
