// Stand-in for QMUI's QMUIPopup (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * A bubble popup of a given size next to an anchor (below it, or above when there is no room), on a rounded,
 * bordered background, kept inside the screen edges less the edge protection.
 */
public class QMUIPopup extends QMUIBasePopup {
    private final int mWidth;
    private final int mHeight;
    private View mContent;
    private FrameLayout mBubble;
    private int mBgColor = Color.WHITE;
    private int mBorderColor = Color.TRANSPARENT;
    private int mBorderWidth = 0;
    private int mRadius = 0;
    private boolean mArrow = false;
    private int mArrowWidth, mArrowHeight;
    private int mOffsetYIfBottom = 0;
    private int mOffsetYIfTop = 0;
    private int mEdgeLeft, mEdgeTop, mEdgeRight, mEdgeBottom;
    private View mAnchor;
    private int mAnchorLeft, mAnchorTop, mAnchorRight, mAnchorBottom;

    public QMUIPopup(Context context, int width, int height) { this(context, width, height, true); }

    public QMUIPopup(Context context, int width, int height, boolean focusable) {
        super(context);
        mWidth = width;
        mHeight = height;
        mWindow.setFocusable(focusable);
    }

    public QMUIPopup view(View content) { mContent = content; return this; }
    public QMUIPopup bgColor(int color) { mBgColor = color; return this; }
    public QMUIPopup borderColor(int color) { mBorderColor = color; return this; }
    public QMUIPopup borderWidth(int width) { mBorderWidth = width; return this; }
    public QMUIPopup radius(int radius) { mRadius = radius; return this; }
    /**
     * No arrow is drawn in this stub: arrow(true) only adds the arrow height to the gap between
     * the anchor and the bubble, whereas QMUIPopup draws an arrow pointing at the anchor.
     */
    public QMUIPopup arrow(boolean arrow) { mArrow = arrow; return this; }
    public QMUIPopup arrowSize(int width, int height) { mArrowWidth = width; mArrowHeight = height; return this; }
    public QMUIPopup offsetYIfBottom(int offset) { mOffsetYIfBottom = offset; return this; }
    public QMUIPopup offsetYIfTop(int offset) { mOffsetYIfTop = offset; return this; }
    public QMUIPopup customAnimStyle(int style) { mWindow.setAnimationStyle(style); return this; }
    public QMUIPopup dismissIfOutsideTouch(boolean dismiss) { mWindow.setOutsideTouchable(dismiss); if (!dismiss) mWindow.setFocusable(false); return this; }
    public QMUIPopup edgeProtection(int left, int top, int right, int bottom) { mEdgeLeft = left; mEdgeTop = top; mEdgeRight = right; mEdgeBottom = bottom; return this; }
    public QMUIPopup onDismiss(PopupWindow.OnDismissListener listener) { setOnDismissListener(listener); return this; }

    /** The view the popup window shows (the bubble holding the content). */
    public View getWindowContentChildView() { return mBubble; }

    public View getContentViewOfPopup() { return mContent; }

    /** Shows the popup next to the whole anchor. */
    @Override
    public void show(View anchor) {
        show(anchor, 0, 0, anchor.getWidth(), anchor.getHeight());
    }

    /** Shows the popup next to the given area of the anchor (in the anchor's coordinates). */
    public QMUIPopup show(View anchor, int anchorAreaLeft, int anchorAreaTop, int anchorAreaRight, int anchorAreaBottom) {
        mAnchor = anchor;
        mAnchorLeft = anchorAreaLeft; mAnchorTop = anchorAreaTop; mAnchorRight = anchorAreaRight; mAnchorBottom = anchorAreaBottom;
        mBubble = new FrameLayout(mContext);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(mBgColor);
        bg.setCornerRadius(mRadius);
        if (mBorderWidth > 0) bg.setStroke(mBorderWidth, mBorderColor);
        mBubble.setBackground(bg);
        mBubble.setClipToOutline(true);
        if (mContent != null) {
            if (mContent.getParent() instanceof ViewGroup) ((ViewGroup) mContent.getParent()).removeView(mContent);
            mBubble.addView(mContent, new FrameLayout.LayoutParams(mWidth, mHeight));
        }
        setContentView(mBubble);
        mWindow.setWidth(mWidth > 0 ? mWidth : ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(mHeight > 0 ? mHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
        super.show(anchor, anchor);
        return this;
    }

    @Override
    protected Point onShowBegin(View parent, View attachedView) {
        if (mAnchor == null) return super.onShowBegin(parent, attachedView);
        int[] loc = new int[2];
        mAnchor.getLocationOnScreen(loc);
        int left = loc[0] + mAnchorLeft, top = loc[1] + mAnchorTop, right = loc[0] + mAnchorRight, bottom = loc[1] + mAnchorBottom;
        int x = (left + right) / 2 - mWindowWidth / 2;
        x = Math.max(mEdgeLeft, Math.min(x, mScreenSize.x - mEdgeRight - mWindowWidth));
        int arrow = mArrow ? mArrowHeight : 0;
        int y = bottom + arrow + mOffsetYIfBottom;
        if (y + mWindowHeight > mScreenSize.y - mEdgeBottom) y = top - arrow - mWindowHeight - mOffsetYIfTop;
        y = Math.max(mEdgeTop, y);
        return new Point(x, y);
    }
}
