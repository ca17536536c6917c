// Stand-in for QMUI's QMUIFullScreenPopup (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

/**
 * A popup covering the whole screen: the caller's views in a ConstraintLayout, and an optional close button
 * (icon and layout params settable; id {@link #closeBtnId}) that dismisses it.
 */
public class QMUIFullScreenPopup extends QMUIBasePopup {
    public static final int closeBtnId = View.generateViewId();

    private final ConstraintLayout mContainer;
    private boolean mCloseBtn = false;
    private Drawable mCloseIcon;
    private ConstraintLayout.LayoutParams mCloseLp;

    public QMUIFullScreenPopup(Context context) {
        super(context);
        mContainer = new ConstraintLayout(context);
        mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mWindow.setClippingEnabled(false);
    }

    public static int getCloseBtnId() { return closeBtnId; }

    public QMUIFullScreenPopup addView(View view) {
        return addView(view, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public QMUIFullScreenPopup addView(View view, ConstraintLayout.LayoutParams lp) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        mContainer.addView(view, lp);
        return this;
    }

    public QMUIFullScreenPopup closeBtn(boolean show) { mCloseBtn = show; return this; }
    public QMUIFullScreenPopup closeIcon(Drawable icon) { mCloseIcon = icon; return this; }
    public QMUIFullScreenPopup closeLp(ConstraintLayout.LayoutParams lp) { mCloseLp = lp; return this; }

    public ConstraintLayout getContainer() { return mContainer; }

    /** Told when a touch lands on the popup's blank area (no child view took the click). */
    public interface OnBlankClickListener {
        void onBlankClick(QMUIFullScreenPopup popup);
    }

    public QMUIFullScreenPopup onBlankClick(final OnBlankClickListener listener) {
        if (listener == null) {
            mContainer.setOnClickListener(null);
            mContainer.setClickable(false);
        } else {
            mContainer.setOnClickListener(v -> listener.onBlankClick(this));
        }
        return this;
    }

    @Override
    public void show(View parent) {
        View old = mContainer.findViewById(closeBtnId);
        if (old != null) mContainer.removeView(old);
        if (mCloseBtn) {
            QMUIAlphaImageButton close = new QMUIAlphaImageButton(mContext);
            close.setId(closeBtnId);
            close.setImageDrawable(mCloseIcon);
            close.setBackground(null);
            close.setOnClickListener(v -> dismiss());
            ConstraintLayout.LayoutParams lp = mCloseLp;
            if (lp == null) {
                int size = (int) (48 * mContext.getResources().getDisplayMetrics().density);
                lp = new ConstraintLayout.LayoutParams(size, size);
                lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                lp.bottomMargin = size;
            }
            mContainer.addView(close, lp);
        }
        if (mContainer.getParent() == null || getContentView() == null) setContentView(mContainer);
        super.show(parent);
    }

    @Override
    protected Point onShowBegin(View parent, View attachedView) { return new Point(0, 0); }
}
