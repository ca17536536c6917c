/*
 * A review-item area built on a frame layout that matches the constraint-layout variant. Taps go
 * through an AntiTrembleClickListener to onReviewItemClick. setPressed reports each change to the
 * listener via notifyPressStateChange, and setPressWithoutNotify changes the pressed state without
 * telling the listener.
 */
package com.tencent.calvaza.home.view.reviewitem.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qmuiteam.qmui.layout.QMUIFrameLayout;
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener;

public class ReviewItemAreaFrameLayout extends QMUIFrameLayout implements IReviewItemViewArea {
    protected ReviewItemAreaListener mCommonAreaListener;

    public ReviewItemAreaFrameLayout(Context context) {
        // Delegates with null attributes so both constructors share the same setup.
        this(context, null);
    }

    public ReviewItemAreaFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Children and padding are not clipped, so content may draw past the area's bounds.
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
