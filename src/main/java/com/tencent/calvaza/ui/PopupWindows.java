/*
 * Wraps a PopupWindow around a content view. setContentView places the view inside a RootView
 * frame, which becomes the window content and closes the popup when the configuration changes, and
 * it routes dismissal to the onDismiss hook and then to any listener. preShow must follow
 * setContentView; it applies the background, wrap-content size, touchability and the outside-touch
 * flag. Subclasses hook in through onPreShow, onDismiss and onConfigurationChanged.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class PopupWindows {
    protected Context mContext;
    public PopupWindow mWindow;
    public View mRootView;
    protected WindowManager mWindowManager;
    protected Drawable mBackground = null;
    private PopupWindows.RootView mRootViewWrapper;
    PopupWindow.OnDismissListener mDismissListener;

    public PopupWindows(Context context) {
        this.mContext = context;
        this.mWindow = new PopupWindow(context);
        // "window" is the value of Context.WINDOW_SERVICE.
        this.mWindowManager = (WindowManager)context.getSystemService("window");
    }

    protected void preShow() {
        // Throws until setContentView has supplied a view, since the wrapper is made there.
        if(this.mRootViewWrapper == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        } else {
            this.onPreShow();
            if(this.mBackground == null) {
                // A background is always set, an empty BitmapDrawable when none was given.
                this.mWindow.setBackgroundDrawable(new BitmapDrawable());
            } else {
                this.mWindow.setBackgroundDrawable(this.mBackground);
            }

            this.mWindow.setWidth(-2);
            this.mWindow.setHeight(-2);
            this.mWindow.setTouchable(true);
            // Reapplies the stored flag, so a value set before showing holds for this showing.
            this.mWindow.setOutsideTouchable(this.mOutsideTouchable);
            this.mWindow.setContentView(this.mRootViewWrapper);
        }
    }

    public void setBackgroundDrawable(Drawable background) {
        this.mBackground = background;
    }

    /** Shows the window with its top-left corner at (x, y) in the window of parent. */
    protected void showAtLocation(View parent, int x, int y) {
        this.mWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
    }

    private boolean mOutsideTouchable = true;

    /** Whether touches outside the popup reach it (and dismiss it); true unless set otherwise. */
    public void setOutsideTouchable(boolean touchable) {
        this.mOutsideTouchable = touchable;
        this.mWindow.setOutsideTouchable(touchable);
    }

    public boolean getOutsideTouchable() {
        return this.mOutsideTouchable;
    }

    /** The content view last given to setContentView, or null before that. */
    public View getRootView() {
        return this.mRootView;
    }

    /** The same content view as {@link #getRootView()}: the view given to setContentView. */
    public View getContentView() {
        return this.mRootView;
    }

    public void setContentView(View root) {
        if(root == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        } else {
            // Each call builds a new wrapper, so the window content and the dismiss hookup are
            // replaced, and the root passed in gets this wrapper as its parent.
            this.mRootViewWrapper = new PopupWindows.RootView(this.mContext);
            // -1 is MATCH_PARENT, so the wrapper fills the popup.
            this.mRootViewWrapper.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            this.mRootView = root;
            this.mRootViewWrapper.addView(root);
            this.mWindow.setContentView(this.mRootViewWrapper);
            this.mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    // The subclass hook runs before the listener set by setOnDismissListener or
                    // onDismiss(Runnable).
                    PopupWindows.this.onDismiss();
                    if(PopupWindows.this.mDismissListener != null) {
                        PopupWindows.this.mDismissListener.onDismiss();
                    }

                }
            });
        }

    }

    public View findViewById(int id) {
        // Searches only inside the content view, and gives null before setContentView.
        return this.mRootView != null?this.mRootView.findViewById(id):null;
    }

    public void setContentView(int layoutResID) {
        LayoutInflater inflator = (LayoutInflater)this.mContext.getSystemService("layout_inflater");
        // Inflated with no parent, so the layout root's attributes meant for a parent's params are
        // not applied.
        this.setContentView(inflator.inflate(layoutResID, (ViewGroup)null));
    }

    /**
     * Only one listener is kept; a later call, including onDismiss(Runnable), replaces it.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.mDismissListener = listener;
    }

    /** Runs the action each time the popup is dismissed (the listener form of setOnDismissListener). */
    public void onDismiss(final Runnable action) {
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                action.run();
            }
        });
    }

    public void dismiss() {
        this.mWindow.dismiss();
    }

    /**
     * Called on every dismissal, before the listener; empty here so subclasses can fill it.
     */
    protected void onDismiss() {
    }

    /**
     * Called at the start of preShow, before any window settings are applied.
     */
    protected void onPreShow() {
    }

    protected void onConfigurationChanged(Configuration newConfig) {
    }

    public class RootView extends FrameLayout {
        public RootView(Context context) {
            super(context);
        }

        public RootView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        protected void onConfigurationChanged(Configuration newConfig) {
            // A configuration change closes a showing popup before the subclass hook sees the new
            // configuration.
            if(PopupWindows.this.mWindow != null && PopupWindows.this.mWindow.isShowing()) {
                PopupWindows.this.mWindow.dismiss();
            }

            PopupWindows.this.onConfigurationChanged(newConfig);
        }
    }
}
