/*
 * A review-item area built on a constraint layout that reports taps and press changes to the
 * ReviewItemAreaListener held in mCommonAreaListener. Taps pass through an
 * AntiTrembleClickListener to onReviewItemClick. setPressed forwards every change through
 * notifyPressStateChange, while setPressWithoutNotify only updates the view.
 */
package com.tencent.calvaza.home.view.reviewitem.view;

import android.content.Context;
import android.view.View;

import com.qmuiteam.qmui.layout.QMUIConstraintLayout;
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener;

public class ReviewItemAreaConstraintLayout extends QMUIConstraintLayout implements IReviewItemViewArea {
    protected ReviewItemAreaListener mCommonAreaListener;

    public ReviewItemAreaConstraintLayout(Context context) {
        super(context);
        setClipChildren(false);
        setClipToPadding(false);
        setOnClickListener(new AntiTrembleClickListener() {
            @Override
            public boolean onAntiTrembleClick(View v) {
                // With no listener set, taps and press changes only affect the view itself.
                if (null != mCommonAreaListener) {
                    mCommonAreaListener.onReviewItemClick();
                }
                return false;
            }
        });
    }

    @Override
    public void setPressWithoutNotify(boolean pressed) {
        super.setPressed(pressed);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (null != mCommonAreaListener) {
            mCommonAreaListener.notifyPressStateChange(pressed, this);
        }
    }
}
