/*
 * Puts the web view inside an observable scroll view and hides or shows the top bar as the user
 * scrolls. Scroll events decide the wanted state. toggleFullScreen drops repeats and posts the
 * change to the top bar, and onToggleFullScreen replaces any running bar animation. Scroll hiding
 * stays off until mIsNeedToScrollHideBars is set.
 */
package com.tencent.calvaza.ui.webview;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.qmuiteam.qmui.util.d_2;
import com.qmuiteam.qmui.util.p;
import com.qmuiteam.qmui.widget.QMUIObservableScrollView;
import com.tencent.calvaza.eink.R;

public class RichWebViewExplorer extends WebViewExplorer {
    /**
     * Scroll steps of this size or less in either direction leave the bar as it is.
     */
    private static final int mMinScrollDistance = 6;
    protected static final int mAnimationDuration = 250;
    protected QMUIObservableScrollView mWebViewBox;
    private Animation mTopBarAnimator;
    private boolean mIsFullScreen = false;
    protected boolean mIsNeedToScrollHideBars = false;

    public RichWebViewExplorer(String title, String url) {
        super(title, url);
    }

    private void toggleFullScreen(boolean fullScreen) {
        // The flag is updated at once while the animation is posted, so further scroll events in
        // the same direction post nothing more.
        if (mIsFullScreen==fullScreen) {
            return;
        }
        if (fullScreen) {
            getTopBar().post(new Runnable() {
                public void run() {
                    onToggleFullScreen(true);
                }
            });
        } else {
            getTopBar().post(new Runnable() {
                public void run() {
                    onToggleFullScreen(false);
                }
            });
        }
        mIsFullScreen = fullScreen;
    }

    @Override
    public void initBaseViewDecoration(ViewGroup baseView) {
        mWebViewBox = (QMUIObservableScrollView) baseView.findViewById(R.id.wrapper);
        mWebViewBox.addOnScrollChangedListener(new QMUIObservableScrollView.a() {
            @Override
            public void onScrollChanged(QMUIObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                if (!mIsNeedToScrollHideBars) {
                    return;
                }
                int dy = y - oldy;
                // 滚动到底部、顶部或页面未加载完时始终显示 topbar
                if (getWebView().getHeight() == (scrollView.getHeight() - scrollView.getPaddingTop() - scrollView.getPaddingBottom() + y) || y == 0 || !getMIsPageFinished()) {
                    toggleFullScreen(false);
                    return;
                }
                // Example: y of 120 after 110 gives dy 10 and hides the bar, 100 after 110 gives
                // -10 and shows it, and 113 after 110 changes nothing.
                if (dy > mMinScrollDistance) {
                    toggleFullScreen(true);
                } else if (dy < -mMinScrollDistance) {
                    toggleFullScreen(false);
                }
            }
        });
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the web view grows to its content height
        // inside the scroll view.
        mWebViewBox.addView(getWebView(), (new FrameLayout.LayoutParams(-1, -2)));
    }

    protected void onToggleFullScreen(boolean fullScreen) {

        // A running bar animation is cancelled so two animations never act on the top bar at once.
        if (mTopBarAnimator != null && mTopBarAnimator.hasStarted()) {
            mTopBarAnimator.cancel();
        }

        // Full screen uses p.b with BOTTOM_TO_TOP, otherwise p.a with TOP_TO_BOTTOM. The returned
        // animation is kept so the next toggle can cancel it.
        if (fullScreen) {
            mTopBarAnimator = p.b(getTopBar(), mAnimationDuration, null, true, d_2.BOTTOM_TO_TOP);
        } else {
            mTopBarAnimator = p.a(getTopBar(), mAnimationDuration, null, true, d_2.TOP_TO_BOTTOM);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.scroll_hide_topbar_webview_explorer;
    }

}
