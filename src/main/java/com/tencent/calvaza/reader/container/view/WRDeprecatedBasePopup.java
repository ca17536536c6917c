package com.tencent.calvaza.reader.container.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * The older popup base the reader's popups still build on. show() runs onShowConfig, measures the
 * content through makeWidthMeasureSpec/makeHeightMeasureSpec (measureWindowSize), asks
 * onShowBegin where the window goes, shows it there and calls onShowEnd. A configuration change
 * while showing re-measures and calls onWindowSizeChange. Dismissing calls onDismiss, then the
 * listener set with setOnDismissListener.
 */
public abstract class WRDeprecatedBasePopup {

    protected final Context mContext;
    protected final PopupWindow mWindow;
    protected final WindowManager mWindowManager;
    protected View mRootView;
    protected final Point mScreenSize = new Point();
    protected int mWindowWidth;
    protected int mWindowHeight;
    private PopupWindow.OnDismissListener mDismissListener;

    public WRDeprecatedBasePopup(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWindow = new PopupWindow(context);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setFocusable(true);
        mWindow.setTouchable(true);
        mWindow.setOutsideTouchable(true);
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WRDeprecatedBasePopup.this.onDismiss();
                if (mDismissListener != null) {
                    mDismissListener.onDismiss();
                }
            }
        });
    }

    public Context getContext() {
        return mContext;
    }

    /** Puts the view into a root that reports configuration changes back to the popup. */
    public void setContentView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        RootView root = new RootView(mContext);
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRootView = root;
        mWindow.setContentView(root);
    }

    public View getContentView() {
        return mRootView;
    }

    /** The top view of the popup's own window (the root itself while not shown); null before setContentView. */
    public View getDecorView() {
        return mRootView == null ? null : mRootView.getRootView();
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mDismissListener = listener;
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    public void show(View parent) {
        show(parent, parent);
    }

    public void show(View parent, View attachedView) {
        if (mRootView == null || parent == null || !parent.isAttachedToWindow()) {
            return;
        }
        onShowConfig();
        updateScreenSize();
        measureWindowSize();
        Point p = onShowBegin(parent, attachedView);
        mWindow.showAtLocation(parent, Gravity.NO_GRAVITY, p.x, p.y);
        onShowEnd();
    }

    public void dismiss() {
        if (mWindow.isShowing()) {
            mWindow.dismiss();
        }
    }

    private void updateScreenSize() {
        mScreenSize.x = mContext.getResources().getDisplayMetrics().widthPixels;
        mScreenSize.y = mContext.getResources().getDisplayMetrics().heightPixels;
    }

    /** Measures the content and takes its size as the window's size. */
    protected void measureWindowSize() {
        mRootView.measure(makeWidthMeasureSpec(mRootView), makeHeightMeasureSpec(mRootView));
        mWindowWidth = mRootView.getMeasuredWidth();
        mWindowHeight = mRootView.getMeasuredHeight();
        mWindow.setWidth(mWindowWidth);
        mWindow.setHeight(mWindowHeight);
    }

    protected int makeWidthMeasureSpec(View view) {
        return View.MeasureSpec.makeMeasureSpec(mScreenSize.x, View.MeasureSpec.AT_MOST);
    }

    protected int makeHeightMeasureSpec(View view) {
        return View.MeasureSpec.makeMeasureSpec(mScreenSize.y, View.MeasureSpec.AT_MOST);
    }

    /** Dims what lies behind the window by amount (0 takes the dim away); only once the window shows. */
    protected void dimBehind(float amount) {
        if (!isShowing() || mRootView == null) {
            return;
        }
        View decor = mRootView.getRootView();
        ViewGroup.LayoutParams lp = decor.getLayoutParams();
        if (lp instanceof WindowManager.LayoutParams && mWindowManager != null) {
            WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) lp;
            if (amount > 0f) {
                wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            } else {
                wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            }
            wlp.dimAmount = amount;
            mWindowManager.updateViewLayout(decor, wlp);
        }
    }

    protected void onConfigurationChanged(Configuration newConfig) {
        if (isShowing()) {
            updateScreenSize();
            measureWindowSize();
            onWindowSizeChange();
        }
    }

    protected void onShowConfig() {
    }

    protected abstract Point onShowBegin(View parent, View attachedView);

    protected void onShowEnd() {
    }

    protected void onWindowSizeChange() {
    }

    protected void onDismiss() {
    }

    private class RootView extends FrameLayout {
        RootView(Context context) {
            super(context);
        }

        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            WRDeprecatedBasePopup.this.onConfigurationChanged(newConfig);
        }
    }
}
