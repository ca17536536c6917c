/*
 * A dialog fragment that hosts one ActivityWebView inside a centred FrameLayout. load and
 * showLoading queue their work through doOnLater and then show the dialog if it is not already
 * showing. The queued work runs once onCreateContentView has built the content box and
 * onViewCreated fires. Web views come from a static pool of capacity 1 that is shared by every
 * instance. The subclass-supplied ActionListener receives the loading, finished and error events.
 */
package com.tencent.calvaza.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.qmuiteam.qmui.arch.QMUIFragmentActivity;
import com.qmuiteam.qmui.util.e_2;
import com.tencent.calvaza.book.fragment.WRCloseDialogFragment;
import com.tencent.calvaza.review.RecyclerObjectPool;
import com.tencent.calvaza.ui.webview.ActivityWebView;

import rx.Observable;

public abstract class BaseActivityWebViewDialogFragment extends WRCloseDialogFragment<Void> {
    private static final String TAG = "ActivityWebViewDialog";
    /**
     * Static, so all instances and subclasses share one pool. It is created on first content view
     * creation.
     */
    private static RecyclerObjectPool<ActivityWebView> mContentContainer;
    private ActivityWebView mWebView;
    private FrameLayout mContentBox;
    /**
     * Set true after show and reset by dismiss and destroy. load and showLoading use it so they do
     * not show the dialog a second time.
     */
    private boolean mIsShow = false;
    private Runnable mPendingRunnable;
    private ActionListener mActionListener;

    public BaseActivityWebViewDialogFragment() {
        setPreventMaskDismissEvent(true);
        // Runs inside the base constructor, so a subclass's onCreateActionListener runs before
        // that subclass's own field initializers.
        mActionListener = onCreateActionListener();
    }

    /**
     * A new web view gets its min and max heights and is added to the pool. A pooled one is only
     * reInit'ed, so it keeps the heights it was created with. The callback is replaced each time
     * so that events reach this fragment's listener.
     */
    private View initReviewContentView() {
        mWebView = mContentContainer.get();
        if (mWebView == null) {
            mWebView = new ActivityWebView(getContext());
            mWebView.setMinHeight(getWebViewMinHeight());
            mWebView.setMaxHeight(getWebViewMaxHeight());
            mContentContainer.add(mWebView);
        } else {
            mWebView.reInit();
        }
        mWebView.setOnActivityCallback(new ActivityWebView.OnActivityCallback() {
            @Override
            public void onClick(String url) {

            }

            @Override
            public void onPageFinish() {
                mActionListener.onWebViewSuccess();
            }

            @Override
            public void onError() {
                mActionListener.onWebViewError();
            }
        });
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return mWebView;
    }

    private void realLoad(String url) {
        mActionListener.onLoading();
        mWebView.loadUrl(url);
    }

    /**
     * Only the latest runnable is kept. For example, load followed by showLoading before the view
     * exists drops the load, so realLoad never runs. Once the content box exists, work runs
     * immediately.
     */
    protected void doOnLater(Runnable runnable) {
        mPendingRunnable = null;
        if (mContentBox != null) {
            runnable.run();
        } else {
            mPendingRunnable = runnable;
        }
    }

    protected int getEmptyViewHeight() {
        return e_2.a(getContext(), 280);
    }

    public ActivityWebView getWebView() {
        return mWebView;
    }

    protected int getWebViewMaxHeight() {
        // Seventy percent of the value returned by e_2.d, truncated to an int.
        return (int) (e_2.d(getContext()) * 0.7);
    }

    protected int getWebViewMinHeight() {
        return e_2.a(getContext(), 280);
    }

    public boolean isShow() {
        return mIsShow;
    }

    public void load(final QMUIFragmentActivity activity, final String url) {
        doOnLater(new Runnable() {
            @Override
            public void run() {
                realLoad(url);
            }
        });
        if (!isShow()) {
            show(activity);
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup viewGroup) {
        mContentBox = new FrameLayout(getContext());
        mContentBox.setBackground(getContainerBackgroundDrawable());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        mContentBox.setLayoutParams(layoutParams);

        // The pool must exist before initReviewContentView, which reads it.
        if (mContentContainer == null) {
            mContentContainer = new RecyclerObjectPool<>(1);
        }

        initReviewContentView();
        mContentBox.addView(mWebView);

        return mContentBox;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the web view, clears it and removes it from the shared pool.
        if (mWebView != null) {
            mContentBox.removeView(mWebView);
            mWebView.clear();
            mContentContainer.remove(mWebView);
        }
        mIsShow = false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mIsShow = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mPendingRunnable != null) {
            mPendingRunnable.run();
            mPendingRunnable = null;
        }
    }

    @Override
    public Observable<Void> show(FragmentActivity activity) {
        Observable<Void> result = super.show(activity);
        mIsShow = true;
        return result;
    }

    public void showLoading(final QMUIFragmentActivity activity) {
        doOnLater(new Runnable() {
            @Override
            public void run() {
                mActionListener.onLoading();
            }
        });
        if (!isShow()) {
            show(activity);
        }
    }

    protected abstract ActionListener onCreateActionListener();

    public interface ActionListener {
        void onLoading();

        void onWebViewError();

        void onWebViewSuccess();
    }
}
