/*
 * A load-more footer row containing a progress bar. The row has no separate loading flag: the
 * bar's visibility is the loading state, and the bar can be shown only while loading is enabled.
 */
package com.tencent.calvaza.note.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tencent.calvaza.eink.R;

/**
 * 加载更多的Item
 */
public class LikesLoadMoreItem extends RelativeLayout {
    private ProgressBar mProgressBar;
    private boolean mLoadEnable;

    public LikesLoadMoreItem(Context context) {
        this(context, null);
    }

    public LikesLoadMoreItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.likes_load_more_item, this);
        mProgressBar = findViewById(R.id.likes_more_load);
    }

    /**
     * Loading is derived from visibility alone, so hiding the bar also ends the loading state.
     */
    public boolean isLoading() {
        return mProgressBar.getVisibility() == VISIBLE;
    }

    public void setLoadingEnable(boolean enable) {
        mLoadEnable = enable;
        // Re-applies the current state under the new flag. Disabling hides a visible bar, and
        // enabling never shows a hidden one.
        showLoading(isLoading());
    }

    public void showLoading(boolean show) {
        if (!show || !mLoadEnable) {
            mProgressBar.setVisibility(GONE);
        } else {
            mProgressBar.setVisibility(VISIBLE);
        }
    }
}
