// Stand-in for QMUI's QMUIWebView (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.webview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.core.view.WindowInsetsCompat;

import com.qmuiteam.qmui.widget.IWindowInsetLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A WebView that reports scroll changes to its listeners and passes the window's safe-area insets (plus an
 * extra top inset a subclass adds) to the page as CSS variables.
 */
public class QMUIWebView extends WebView implements IWindowInsetLayout {
    /** Told when the page cannot take the safe-area CSS variables. */
    public interface a {
        void onSureNotSupportChangeCssEnv();
    }

    /** Scroll listener. */
    public interface b_2 {
        void onScrollChange(WebView webView, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    private a mCallback;
    private final List<b_2> mOnScrollChangeListeners = new ArrayList<>();
    private boolean mNeedDispatchSafeAreaInset = false;

    public QMUIWebView(Context context) { super(context); }
    public QMUIWebView(Context context, AttributeSet attrs) { super(context, attrs); }
    public QMUIWebView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void setCallback(a callback) { mCallback = callback; }
    public a getCallback() { return mCallback; }

    public void addCustomOnScrollChangeListener(b_2 listener) { if (listener != null && !mOnScrollChangeListeners.contains(listener)) mOnScrollChangeListeners.add(listener); }
    public void removeOnScrollChangeListener(b_2 listener) { mOnScrollChangeListeners.remove(listener); }

    public void setNeedDispatchSafeAreaInset(boolean need) { mNeedDispatchSafeAreaInset = need; requestApplyInsets(); }
    public boolean isNeedDispatchSafeAreaInset() { return mNeedDispatchSafeAreaInset; }
    public boolean getNeedDispatchSafeAreaInset() { return mNeedDispatchSafeAreaInset; }

    /** Extra inset added to the top safe area, in css px; subclasses add their bars here. */
    protected int getExtraInsetTop(float density) { return 0; }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (b_2 listener : new ArrayList<>(mOnScrollChangeListeners)) listener.onScrollChange(this, l, t, oldl, oldt);
    }

    @Override
    public boolean applySystemWindowInsets19(Rect insets) {
        if (!mNeedDispatchSafeAreaInset) return false;
        setStyleDisplayCutoutSafeArea(insets.left, insets.top, insets.right, insets.bottom);
        return true;
    }

    @Override
    public WindowInsetsCompat applySystemWindowInsets21(WindowInsetsCompat insets) {
        if (!mNeedDispatchSafeAreaInset || insets == null) return insets;
        androidx.core.graphics.Insets i = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        setStyleDisplayCutoutSafeArea(i.left, i.top, i.right, i.bottom);
        return insets;
    }

    private void setStyleDisplayCutoutSafeArea(int left, int top, int right, int bottom) {
        float density = getResources().getDisplayMetrics().density;
        int l = (int) (left / density), t = (int) (top / density) + getExtraInsetTop(density);
        int r = (int) (right / density), b = (int) (bottom / density);
        String js = "(function(){var s=document.documentElement.style;if(!s){return false;}"
                + "s.setProperty('--safe-area-inset-top','" + t + "px');"
                + "s.setProperty('--safe-area-inset-left','" + l + "px');"
                + "s.setProperty('--safe-area-inset-right','" + r + "px');"
                + "s.setProperty('--safe-area-inset-bottom','" + b + "px');return true;})()";
        evaluateJavascript(js, value -> {
            if (!"true".equals(value) && mCallback != null) mCallback.onSureNotSupportChangeCssEnv();
        });
    }
}
