// Stand-in for QMUI's SwipeBackLayout (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** Layout that holds a swipe-back page, its edge shadows and the listeners told about the swipe. */
public class SwipeBackLayout extends FrameLayout {
    /** Told about the swipe; dN(state) reports a state change. */
    public interface c_2 {
        void dN(int state);

        /**
         * The scroll state changed to [state] with the page moved by [scrollPercent] (0..1); a
         * listener that pops its page does so on (0 = idle, 1.0f = fully swiped away). Listeners
         * that only watch dN leave it.
         */
        default void e(int state, float scrollPercent) {
        }
    }

    private final List<c_2> mListeners = new ArrayList<>();
    private final Drawable[] mShadows = new Drawable[4];

    public SwipeBackLayout(Context context) { super(context); }

    public void addSwipeListener(c_2 listener) { mListeners.add(listener); }
    public void removeSwipeListener(c_2 listener) { mListeners.remove(listener); }

    /** Sets the shadow drawn at edge [edgeFlag] (1 left, 2 right, 4 bottom, 8 top). */
    public void c(Drawable shadow, int edgeFlag) {
        int i = edgeFlag == 1 ? 0 : edgeFlag == 2 ? 1 : edgeFlag == 4 ? 2 : 3;
        mShadows[i] = shadow;
        invalidate();
    }
}
