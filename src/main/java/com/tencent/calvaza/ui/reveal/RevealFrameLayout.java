/*
 * Lets a reveal animation change how each child is drawn. The layout owns one reveal manager and
 * exposes it through getViewRevealManager, so ViewAnimationUtils can reach it from a child's
 * parent. Each child's drawing then passes through that manager.
 */
package com.tencent.calvaza.ui.reveal;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class RevealFrameLayout extends FrameLayout implements RevealViewGroup {
    private ViewRevealManager manager;

    public RevealFrameLayout(Context context) {
        this(context, null);
    }
    public RevealFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public RevealFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        manager = new ViewRevealManager();
    }

    /**
     * The canvas is saved before the manager changes it and restored in finally, so one child's
     * change never carries over to the next child, even when drawing throws.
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
