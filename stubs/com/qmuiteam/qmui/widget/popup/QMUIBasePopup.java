// Stand-in for QMUI's QMUIBasePopup (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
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
 * A PopupWindow holding the content view. show(parent) measures the content, asks onShowBegin where to put
 * the window (subclasses place it; the default centres it on the screen), shows it, and calls onShowEnd;
 * dismissing calls onDismiss and the dismiss listener.
 */
public class QMUIBasePopup {
    protected final Context mContext;
    protected final PopupWindow mWindow;
    protected View mRootView;
    protected final Point mScreenSize = new Point();
    protected int mWindowWidth;
    protected int mWindowHeight;
    private float mDimAmount = 0f;
    private PopupWindow.OnDismissListener mDismissListener;

    public QMUIBasePopup(Context context) {
        mContext = context;
        mWindow = new PopupWindow(context);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setFocusable(true);
        mWindow.setTouchable(true);
        mWindow.setOutsideTouchable(true);
        mWindow.setOnDismissListener(() -> {
            onDismiss();
            if (mDismissListener != null) mDismissListener.onDismiss();
        });
    }

    public Context getContext() { return mContext; }
    public PopupWindow getWindow() { return mWindow; }

    public void setContentView(View view) {
        FrameLayout root = new FrameLayout(mContext);
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        root.addView(view);
        mRootView = root;
        mWindow.setContentView(root);
    }

    public View getContentView() { return mRootView; }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) { mDismissListener = listener; }

    /** Builder form of {@link #setOnDismissListener}. */
    public QMUIBasePopup onDismiss(PopupWindow.OnDismissListener listener) { setOnDismissListener(listener); return this; }

    /** Dims what is behind the window by {@code amount} (0 = none). */
    public void dimAmount(float amount) { mDimAmount = amount; }

    public boolean isShowing() { return mWindow.isShowing(); }

    public void show(View parent) { show(parent, parent); }

    public void show(View parent, View attachedView) {
        if (parent == null || !parent.isAttachedToWindow()) return;
        onShowConfig();
        mScreenSize.x = mContext.getResources().getDisplayMetrics().widthPixels;
        mScreenSize.y = mContext.getResources().getDisplayMetrics().heightPixels;
        if (mRootView != null) {
            int ws = mWindow.getWidth() > 0 ? View.MeasureSpec.makeMeasureSpec(mWindow.getWidth(), View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(mScreenSize.x, View.MeasureSpec.AT_MOST);
            int hs = mWindow.getHeight() > 0 ? View.MeasureSpec.makeMeasureSpec(mWindow.getHeight(), View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(mScreenSize.y, View.MeasureSpec.AT_MOST);
            mRootView.measure(ws, hs);
            mWindowWidth = mRootView.getMeasuredWidth();
            mWindowHeight = mRootView.getMeasuredHeight();
        }
        Point p = onShowBegin(parent, attachedView);
        mWindow.showAtLocation(parent, Gravity.NO_GRAVITY, p.x, p.y);
        applyDim();
        onShowEnd();
    }

    private void applyDim() {
        if (mDimAmount <= 0f || mRootView == null) return;
        View decor = mRootView.getRootView();
        ViewGroup.LayoutParams lp = decor.getLayoutParams();
        if (lp instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) lp;
            wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            wlp.dimAmount = mDimAmount;
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) wm.updateViewLayout(decor, wlp);
        }
    }

    protected void onShowConfig() { }

    protected Point onShowBegin(View parent, View attachedView) {
        return new Point((mScreenSize.x - mWindowWidth) / 2, (mScreenSize.y - mWindowHeight) / 2);
    }

    protected void onShowEnd() { }

    protected void onWindowSizeChange() { }

    protected void onDismiss() { }

    public void dismiss() { if (mWindow.isShowing()) mWindow.dismiss(); }
}
