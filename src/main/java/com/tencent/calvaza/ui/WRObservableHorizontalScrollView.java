/*
 * Extends HorizontalScrollView so that any number of outside listeners can follow its scroll
 * position. Listeners are kept in a list that is created on first use. Every scroll change the
 * framework reports is forwarded to each listener, in the order they were added, together with the
 * view itself.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class WRObservableHorizontalScrollView extends HorizontalScrollView {
    /**
     * Stays null until the first listener is added, so a view nobody observes allocates no list;
     * both remove and dispatch check for null.
     */
    private List<OnScrollChangedListener> mOnScrollChangedListeners;

    public interface OnScrollChangedListener {
        void onScrollChanged(WRObservableHorizontalScrollView view, int l, int t, int oldl, int oldt);
    }

    public WRObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public WRObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WRObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addOnScrollChangedListener(OnScrollChangedListener listener) {
        if (this.mOnScrollChangedListeners == null) {
            this.mOnScrollChangedListeners = new ArrayList<>();
        }
        // Adding the same listener twice is ignored, so it is notified once per scroll change.
        if (!this.mOnScrollChangedListeners.contains(listener)) {
            this.mOnScrollChangedListeners.add(listener);
        }
    }

    public void removeOnScrollChangedListener(OnScrollChangedListener listener) {
        if (this.mOnScrollChangedListeners != null) {
            this.mOnScrollChangedListeners.remove(listener);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.mOnScrollChangedListeners != null && !this.mOnScrollChangedListeners.isEmpty()) {
            for (OnScrollChangedListener listener : this.mOnScrollChangedListeners) {
                listener.onScrollChanged(this, l, t, oldl, oldt);
            }
        }
    }
}
