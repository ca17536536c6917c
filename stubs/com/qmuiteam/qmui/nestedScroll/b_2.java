// Stand-in for QMUI's nested-scroll common part under the short name b_2 (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.nestedScroll;

import android.os.Bundle;
import android.view.View;

/**
 * The common part of a continuous-nested-scroll piece as some callers name it (b_2, with its notifier a);
 * the same contract as IQMUIContinuousNestedScrollCommon.
 */
public interface b_2 {
    interface a {
        void notify(int innerOffset, int innerRange);

        /** The notifier's short (minified) name for {@link #notify(int, int)}, as some callers write it. */
        default void a(int innerOffset, int innerRange) {
            notify(innerOffset, innerRange);
        }
        void onScrollStateChange(View view, int newScrollState);
    }

    int getCurrentScroll();
    int getScrollOffsetRange();
    void injectScrollNotifier(a notifier);
    void saveScrollInfo(Bundle bundle);
    void restoreScrollInfo(Bundle bundle);
}
