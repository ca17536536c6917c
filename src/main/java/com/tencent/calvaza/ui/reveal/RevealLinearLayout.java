/*
 * Gives the same reveal support as the frame layout, for a linear arrangement of children. One
 * manager is created per layout, exposed for ViewAnimationUtils, and consulted as each child is
 * drawn.
 */
package com.tencent.calvaza.ui.reveal;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class RevealLinearLayout extends LinearLayout implements RevealViewGroup {
    private ViewRevealManager manager;
    public RevealLinearLayout(Context context) {
        this(context, null);
    }

    public RevealLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        manager = new ViewRevealManager();
    }

    /**
     * Each child gets a save, then the manager's change, then the normal draw, then a restore in
     * finally. Siblings therefore start from an unchanged canvas, even after an exception.
     */
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = false;
        try {
            canvas.save();
            manager.transform(canvas, child);
            result = super.drawChild(canvas, child, drawingTime);
        } finally {
            canvas.restore();
        }
        return result;
    }

    public ViewRevealManager getViewRevealManager() {
        return manager;
    }
}
