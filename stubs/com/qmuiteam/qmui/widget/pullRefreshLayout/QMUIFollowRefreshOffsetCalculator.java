// Stand-in for QMUI's QMUIFollowRefreshOffsetCalculator (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.pullRefreshLayout;

/** The refresh view follows the content down from its start offset, centred in the gap the content opens. */
public class QMUIFollowRefreshOffsetCalculator implements QMUIPullRefreshLayout.RefreshOffsetCalculator {
    @Override
    public int calculateRefreshOffset(int refreshInitOffset, int refreshEndOffset, int refreshViewHeight,
                                      int targetCurrentOffset, int targetInitOffset, int targetRefreshOffset) {
        int gap = targetCurrentOffset - targetInitOffset;
        int offset = targetInitOffset + (gap - refreshViewHeight) / 2;
        return Math.max(refreshInitOffset, offset);
    }
}
