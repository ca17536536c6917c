package com.tencent.calvaza.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A small tip shown next to an anchor view (the "buy one, send one" and "send for free" tips):
 * the subclass inflates its content with {@link #setRootViewId}, then {@link #show} places it
 * centred under the anchor (direction {@link #DIRECTION_BOTTOM}) or above it
 * ({@link #DIRECTION_TOP}), moved by the offset set for that side.
 */
public class InfoPopWindow {
    public static final int DIRECTION_TOP = 0;
    public static final int DIRECTION_BOTTOM = 1;

    protected final Context mContext;
    protected final PopupWindow mWindow;
    protected View mRootView;
    private final int mDirection;
    private int mOffsetYWhenBottom = 0;
    private int mOffsetYWhenTop = 0;

    public InfoPopWindow(Context context, int direction) {
        mContext = context;
        mDirection = direction;
        mWindow = new PopupWindow(context);
        mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The content draws its own rounded background; the window itself stays transparent.
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Inflates the layout as the popup's content and returns its root.
     */
    public View setRootViewId(int layoutId) {
        mRootView = LayoutInflater.from(mContext).inflate(layoutId, null, false);
        mWindow.setContentView(mRootView);
        return mRootView;
    }

    public void setPositionOffsetYWhenBottom(int offsetY) {
        mOffsetYWhenBottom = offsetY;
    }

    public void setPositionOffsetYWhenTop(int offsetY) {
        mOffsetYWhenTop = offsetY;
    }

    /**
     * Shows the tip at the anchor, inside the parent's window; nothing happens without content or
     * while the parent is not attached.
     */
    public void show(View parent, View anchor) {
        if (mRootView == null || anchor == null || (parent != null && parent.getWindowToken() == null)) {
            return;
        }
        mRootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = mRootView.getMeasuredWidth();
        int height = mRootView.getMeasuredHeight();
        int offsetX = (anchor.getWidth() - width) / 2;
        if (mDirection == DIRECTION_BOTTOM) {
            mWindow.showAsDropDown(anchor, offsetX, mOffsetYWhenBottom);
        } else {
            mWindow.showAsDropDown(anchor, offsetX, -anchor.getHeight() - height + mOffsetYWhenTop);
        }
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    public void dismiss() {
        if (mWindow.isShowing()) {
            mWindow.dismiss();
        }
    }
}
