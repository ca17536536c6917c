/*
 * Wraps the base web-view dialog with an EmptyView added beside the web view and switches between
 * the two. The action listener hides the web view and shows the EmptyView while loading or after
 * an error, and shows only the web view on success. showError hands a retry-able error state to
 * doOnLater, then opens the dialog from the given activity if it is not already showing.
 */
package com.tencent.calvaza.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qmuiteam.qmui.arch.QMUIFragmentActivity;

public class ActivityWebViewDialogFragment extends BaseActivityWebViewDialogFragment {

    /**
     * Null until onCreateContentView runs, so the listener callbacks and the error runnable depend
     * on the content view having been created first.
     */
    EmptyView mEmptyView;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup contentView = (ViewGroup) super.onCreateContentView(inflater, container);
        mEmptyView = new EmptyView(getContext());
        mEmptyView.setContentWrapMarginTop(0);
        contentView.addView(mEmptyView, ViewGroup.LayoutParams.MATCH_PARENT,getEmptyViewHeight());
        return contentView;
    }

    @Override
    protected ActionListener onCreateActionListener() {
        return new ActionListener() {
            @Override
            public void onLoading() {
                getWebView().setVisibility(View.GONE);
                mEmptyView.show(true);
            }

            @Override
            public void onWebViewSuccess() {
                getWebView().setVisibility(View.VISIBLE);
                mEmptyView.hide();
            }

            @Override
            public void onWebViewError() {
                getWebView().setVisibility(View.GONE);
                mEmptyView.show("网络加载出错", "");
            }
        };
    }

    public void showError(QMUIFragmentActivity from, final View.OnClickListener listener) {
        doOnLater(new Runnable() {
            @Override
            public void run() {
                mEmptyView.show(false, "加载出错", "", "重试",listener);
            }
        });
        if (!isShow()) {
            show(from);
        }
    }


}
