package com.tencent.calvaza.reader.container.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.qmuiteam.qmui.util.e_2;
import com.qmuiteam.qmui.util.i;
import com.tencent.calvaza.eink.R;

import java.lang.reflect.Field;
import java.util.List;

/**
 * A full-screen popup base that dims the screen behind its content and reports keyboard changes to
 * subclasses. The constructor builds the root view through the subclass and sets horizontal
 * padding when it attaches. onShowBegin() sizes the window to match the parent at (0, 0).
 * onShowEnd() starts listening to decor layout changes, and dismiss() stops that listening, so the
 * listener is attached only while the popup is showing. On Android P and later, onShowEnd() also
 * sets the window to lay out into short-edge display cutouts.
 */
public abstract class WrReaderListPopup extends WRDeprecatedBasePopup {

    private static final String TAG = "WrReaderListPopup";

    protected final View mRootLayout;

    /**
     * Runs on each decor layout change. The keyboard counts as showing when the visible frame's
     * bottom is above e_2.a(decorView) minus e_2.a(mContext, 100). For example, if these give 2000
     * and 300 and the bottom is 1200, then 1200 < 1700 and the keyboard is showing.
     */
    private View.OnLayoutChangeListener mOnDecorLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            final View decorView = getDecorView();
            if (decorView != null) {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int rootInvisibleHeight = e_2.a(decorView);
                int rootHeightWithoutKeyBoard = rootInvisibleHeight - e_2.a(mContext, 100);
                boolean keyBoardShowing = r.bottom < rootHeightWithoutKeyBoard;
                onDecorLayoutChange(keyBoardShowing, r.bottom, rootInvisibleHeight);
            }
        }
    };

    protected abstract void onDecorLayoutChange(boolean keyBoardShowing, int decorValidBottom, int decorInvalidBottom);

    protected abstract View onCreateRootView(Context context);

    public WrReaderListPopup(Context context) {
        super(context);
        // This runs inside the base constructor, before the subclass's own field initialisers, so
        // an override must not depend on them.
        mRootLayout = onCreateRootView(context);
        mRootLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (i.h(mRootLayout)) {
                    // Vertical padding is forced to 0 and only left and right padding come from
                    // i.c and i.e.
                    mRootLayout.setPadding(i.c(mRootLayout), 0, i.e(mRootLayout), 0);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        setContentView(mRootLayout);
    }


    @Override
    public void dismiss() {
        // Does nothing when not showing, so the listener is not removed twice and super.dismiss()
        // is not called twice.
        if (isShowing()) {
            final View decorView = getDecorView();
            if (decorView != null) {
                decorView.removeOnLayoutChangeListener(mOnDecorLayoutChangeListener);
            }
            super.dismiss();
        }
    }

    @Override
    protected int makeHeightMeasureSpec(View view) {
        // Both measure specs are EXACTLY, so content is measured at the sizes given by e_2 for
        // that view, not wrapped.
        return View.MeasureSpec.makeMeasureSpec(e_2.a(view), View.MeasureSpec.EXACTLY);
    }

    @Override
    protected int makeWidthMeasureSpec(View view) {
        return View.MeasureSpec.makeMeasureSpec(e_2.b(view), View.MeasureSpec.EXACTLY);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Repeats the attach-time padding so it is worked out again after a configuration change.
        if (i.h(mRootLayout)) {
            mRootLayout.setPadding(i.c(mRootLayout), 0, i.e(mRootLayout), 0);
        }
    }

    @Override
    protected void onWindowSizeChange() {

    }

    @Override
    protected Point onShowBegin(View parentView, View decorView) {
        mWindow.setAnimationStyle(R.style.WRReaderListPopupAnimation);
        mWindow.setOutsideTouchable(true);
        // The soft input mode is hidden and adjust-nothing, so the window is not resized for the
        // keyboard. Keyboard state is instead taken from decor layout changes in the listener.
        mWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The window fills its parent, so the offset is always the origin.
        return new Point(0, 0);
    }

    @Override
    protected void onShowEnd() {
        dimBehind(0.5f);
        final View decorView = getDecorView();
        if (decorView != null) {
            // Paired with the removal in dismiss().
            decorView.addOnLayoutChangeListener(mOnDecorLayoutChangeListener);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                // Reads the window manager's private global lists of views and layout params by
                // reflection. A lookup failure ends in the catch below and leaves the cutout mode
                // unchanged.
                Field mGlobalField = mWindowManager.getClass().getDeclaredField("mGlobal");
                mGlobalField.setAccessible(true);
                Object mGlobal = mGlobalField.get(mWindowManager);
                if (mGlobal == null) {
                    return;
                }
                Field mViewsField = mGlobal.getClass().getDeclaredField("mViews");
                mViewsField.setAccessible(true);
                Field mParamsField = mGlobal.getClass().getDeclaredField("mParams");
                mParamsField.setAccessible(true);
                List<WindowManager.LayoutParams> params = (List<WindowManager.LayoutParams>) mParamsField.get(mGlobal);
                List<View> views = (List<View>) mViewsField.get(mGlobal);
                int count = params.size();
                /**
                 * Scanning currently active window views in reverse order.
                 */
                for (int index = count - 1; index >= 0; index--) {
                    WindowManager.LayoutParams LayoutParams = params.get(index);
                    View view = views.get(index);
                    if (view.getWindowToken() == decorView.getWindowToken()) {
                        LayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
