// Stand-in for QMUI's always-follow refresh-offset calculator under the short name c_2 (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.pullRefreshLayout;

/** The refresh view always sits just above the content: its offset follows the content's. */
public class c_2 implements QMUIPullRefreshLayout.RefreshOffsetCalculator {
    @Override
    public int calculateRefreshOffset(int refreshInitOffset, int refreshEndOffset, int refreshViewHeight,
                                      int targetCurrentOffset, int targetInitOffset, int targetRefreshOffset) {
        return targetCurrentOffset - refreshViewHeight;
    }
}
