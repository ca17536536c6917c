// Stand-in for QMUI's default refresh-offset calculator under the short name a (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.pullRefreshLayout;

/**
 * Keeps the refresh view moving with the content until it reaches its end offset, then holds it there.
 */
public class a implements QMUIPullRefreshLayout.RefreshOffsetCalculator {
    @Override
    public int calculateRefreshOffset(int refreshInitOffset, int refreshEndOffset, int refreshViewHeight,
                                      int targetCurrentOffset, int targetInitOffset, int targetRefreshOffset) {
        if (targetCurrentOffset >= targetRefreshOffset) return refreshEndOffset;
        if (targetCurrentOffset <= targetInitOffset) return refreshInitOffset;
        float percent = (targetCurrentOffset - targetInitOffset) * 1f / (targetRefreshOffset - targetInitOffset);
        return (int) (refreshInitOffset + percent * (refreshEndOffset - refreshInitOffset));
    }
}
