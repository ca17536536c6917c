/*
 * A linear-layout area of a review row that reports taps and press changes to mCommonAreaListener.
 * A tap goes through the anti-tremble click listener to onReviewItemClick, and setPressed passes
 * each new press state on through notifyPressStateChange. setPressWithoutNotify changes only this
 * view's own state, so the listener can mirror a press onto other areas without it being reported
 * back. While the listener is null, nothing is reported.
 */
package com.tencent.calvaza.home.view.reviewitem.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener;

/**
 * Linear-layout counterpart of ReviewItemAreaConstraintLayout and ReviewItemAreaFrameLayout (used
 * for rows such as the operator bar), with the same click and press reporting.
 */
public class ReviewItemAreaLinearLayout extends QMUILinearLayout implements IReviewItemViewArea {
    protected ReviewItemAreaListener mCommonAreaListener;

    public ReviewItemAreaLinearLayout(Context context) {
        this(context, null);
    }

    public ReviewItemAreaLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setClipChildren(false);
        setClipToPadding(false);
        setOnClickListener(new AntiTrembleClickListener() {
            @Override
            public boolean onAntiTrembleClick(View v) {
                if (null != mCommonAreaListener) {
                    mCommonAreaListener.onReviewItemClick();
                }
                return false;
            }
        });
    }

    @Override
    public void setPressWithoutNotify(boolean pressed) {
        // This calls super.setPressed and skips this class's override, so no
        // notifyPressStateChange is sent; calling setPressed here would pass the mirrored press
        // back to the listener again.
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
