/*
 * Base class for catalog panels: a themed RelativeLayout that pads itself for notch insets, defers
 * work until it is initialised, and shows an empty or loading view. Calls that arrive before
 * isInited is true are stored in mDelayToUI under a name; runDelay later runs that queue on the
 * main thread and drains mDelayToBackground on a background thread. delayInit runs the one-shot
 * init runnable a subclass stores in mDelayInitRunnable.
 */
package com.tencent.calvaza.reader.container.catalog;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import com.qmuiteam.qmui.util.QMUINotchHelper;
import com.qmuiteam.qmui.widget.INotchInsetConsumer;
import com.tencent.calvaza.reader.container.themeview.ThemeRelativeLayout;
import com.tencent.calvaza.reader.cursor.WRBookCursor;
import com.tencent.calvaza.ui.emptyView.EmptyView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import moai.concurrent.Threads;

public abstract class BaseCatalog extends ThemeRelativeLayout implements INotchInsetConsumer {

    protected CatalogConfig mCatalogConfig;
    protected EmptyView mCatalogEmptyView;

    /**
     * A LinkedHashMap keeps insertion order and one entry per key; two setCursor calls before init
     * keep only the last cursor, at the position of the first call.
     */
    protected Map<String, Runnable> mDelayToUI = new LinkedHashMap<>();
    protected ArrayList<Runnable> mDelayToBackground = new ArrayList<>();
    protected Runnable       mDelayInitRunnable;
    protected boolean        isInited = false;


    public BaseCatalog(Context context) {
        this(context, null);
    }

    public BaseCatalog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    public void initExtra(){}

    public final void delayInit() {
        // The runnable is cleared only after it returns, so it runs at most once; if it throws, it
        // stays set and runs again on the next call.
        Runnable runnable = mDelayInitRunnable;
        if (runnable != null) {
            runnable.run();
            mDelayInitRunnable = null;
        }
    }

    protected void initEmptyView() {
        mCatalogEmptyView = new EmptyView(getContext());
        addView(mCatalogEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    protected RelativeLayout.LayoutParams initListViewLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The list is pinned to the bottom edge of the parent.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        return layoutParams;
    }

    @Override
    public boolean notifyInsetMaybeChanged() {
        // Padding changes only when a config is set, it is not for story detail and the panel
        // slides in from the right; the top and right padding then take the safe insets, and left
        // and bottom keep their values. Returns true in every case.
        if (mCatalogConfig != null && !mCatalogConfig.isForStoryDetail() &&
                mCatalogConfig.isShowRightIn()) {
            setPadding(getPaddingLeft(), QMUINotchHelper.getSafeInsetTop(this), QMUINotchHelper.getSafeInsetRight(this), getPaddingBottom());
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        notifyInsetMaybeChanged();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The safe insets are read again after a configuration change, but only when the notch
        // helper reports no official notch support.
        if (!QMUINotchHelper.isNotchOfficialSupport()) {
            notifyInsetMaybeChanged();
        }
    }

    protected void runDelay() {
        // UI runnables run in insertion order and the map is emptied afterwards, so each queued
        // call runs once.
        Threads.runOnMainThread(() -> {
            if (!mDelayToUI.isEmpty()) {
                for (Map.Entry<String, Runnable> stringRunnableEntry : mDelayToUI.entrySet()) {
                    stringRunnableEntry.getValue().run();
                }
            }
            mDelayToUI.clear();
        });
        Threads.runInBackground(() -> {
            // Each runnable is removed from the head before it runs, so the background queue
            // drains in order.
            while (!mDelayToBackground.isEmpty()) {
                mDelayToBackground.remove(0).run();
            }
        });
    }

    public void show() {
    }

    /**
     * 仅刷新UI
     */
    public void onlyRefreshUI() {
    }

    public void setConfig(CatalogConfig config) {
        mCatalogConfig = config;
        // The config must be non-null because it is read at once; other configurations fall back
        // to system window fitting and ask for insets to be applied again.
        if (!mCatalogConfig.isForStoryDetail() &&
                mCatalogConfig.isShowRightIn()) {
            notifyInsetMaybeChanged();
        } else {
            setFitsSystemWindows(true);
            ViewCompat.requestApplyInsets(this);
        }
    }

    public final void setCursor(WRBookCursor cursor) {
        // Until a subclass sets isInited, the cursor is only queued under the key setCursor, to be
        // applied by runDelay.
        if (!isInited) {
            mDelayToUI.put("setCursor", new Runnable() {
                @Override
                public void run() {
                    doSetCursor(cursor);
                }
            });
        } else {
            doSetCursor(cursor);
        }
    }

    protected void doSetCursor(WRBookCursor cursor) {
    }

    public void notifyDataSetChanged() {}

    protected abstract void doScrollTop();

    protected abstract void doScrollBottom();

    public void setSelection() {
    }

    protected void toggleEmptyView(final boolean showEmptyView, final boolean showLoading, final boolean showAnimation) {
        // The empty view is created lazily on the first show; hiding it before it exists does
        // nothing.
        if (showEmptyView) {
            if (mCatalogEmptyView == null) {
                initEmptyView();
            }
            mCatalogEmptyView.setVisibility(VISIBLE);
            if (showLoading) {
                mCatalogEmptyView.show(true);
            }
            mCatalogEmptyView.setLoadingShowing(showLoading, false);
            mCatalogEmptyView.setLoadingStart(showLoading, false);
        } else {
            if (mCatalogEmptyView != null) {
                mCatalogEmptyView.setVisibility(GONE);
            }
        }
    }


}
