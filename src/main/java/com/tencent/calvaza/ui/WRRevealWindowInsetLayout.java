/*
 * Adds per-child reveal drawing and a touch switch to QMUIWindowInsetLayout. Before each child is
 * drawn, the canvas and child go to ViewRevealManager.transform, and setDisableTouchEventDispatch
 * can swallow all touches.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout;
import com.tencent.calvaza.ui.reveal.RevealViewGroup;
import com.tencent.calvaza.ui.reveal.ViewRevealManager;

public class WRRevealWindowInsetLayout extends QMUIWindowInsetLayout implements RevealViewGroup {

	private ViewRevealManager manager = new ViewRevealManager();
	private boolean mDisableTouchEventDispatch = false;

	public WRRevealWindowInsetLayout(final Context context) {
		this(context, null);
	}

	public WRRevealWindowInsetLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent motionEvent) {
		// Returning true claims the event, so nothing below this layout receives it while the
		// switch is on.
		if (mDisableTouchEventDispatch) {
			return true;
		}
		return super.dispatchTouchEvent(motionEvent);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View view, long drawingTime) {
		// The save here and the restore in finally bracket each child, so one child's transform
		// never carries over to the next, even if drawing throws.
		try {
			canvas.save();
			manager.transform(canvas, view);

			return super.drawChild(canvas, view, drawingTime);
		} finally {
			canvas.restore();
		}
	}

	@Override
	public ViewRevealManager getViewRevealManager() {
		return manager;
	}

	public void setDisableTouchEventDispatch(boolean disable) {
		mDisableTouchEventDispatch = disable;
	}
}
