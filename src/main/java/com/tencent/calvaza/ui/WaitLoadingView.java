/*
 * Overlay with a loading indicator and tip text that stays up while background work runs after a
 * user tap. showLoadingDialog shows it at once. showLoadingDialogForOpt shows it only after a 500
 * ms RxJava timer. hideLoadingDialog cancels any pending timer and hides it. All three share the
 * isLoading flag, which also makes dispatchTouchEvent swallow touches.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUILoadingView;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.scheduler.WRSchedulers;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 等待loading浮层，使用场景:
 * 用户点击捕获在子线程任务未返回前使用
 */
public class WaitLoadingView extends FrameLayout {
    /**
     * 此页面当前是否显示loading
     */
    private boolean isLoading = false;

    private TextView mTipsContentView;

    private QMUILoadingView mTipsLoadingView;
    /**
     * Timer from the last showLoadingDialogForOpt call, kept so that a hide or a new delayed show
     * can cancel it before it fires.
     */
    private Subscription mLoadingSubscription;

    public WaitLoadingView(Context context) {
        super(context);
        init(context);
    }

    public WaitLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wait_loading_view, this);
        mTipsLoadingView = (QMUILoadingView) findViewById(R.id.loading);
        mTipsContentView = (TextView) findViewById(R.id.tips);
    }

    /**
     * While the flag is set, the event is reported as handled and never reaches the overlay's
     * children.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isLoading()) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    public void hideLoadingDialog() {
        // Cancel a pending delayed show first, or the timer could make the view visible again
        // after this hide.
        if (null != mLoadingSubscription && !mLoadingSubscription.isUnsubscribed()) {
            mLoadingSubscription.unsubscribe();
            mLoadingSubscription = null;
        }
        mTipsLoadingView.b();
        setVisibility(GONE);
        isLoading = false;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void showLoadingDialog(String tips) {
        setVisibility(VISIBLE);
        mTipsLoadingView.a();
        mTipsContentView.setText(tips);
        isLoading = true;
    }

    /**
     * 如果超过500ms未调用hide，会自动显示
     */
    public void showLoadingDialogForOpt(final String tips) {
        // Any earlier delayed show is cancelled and the view hidden before a new timer starts, so
        // at most one timer is pending.
        if (null != mLoadingSubscription) {
            hideLoadingDialog();
        }
        final String text = tips;
        // The timer runs on the background scheduler and its tick is delivered on the main thread,
        // where views may be changed; an error ends it silently and the view stays hidden.
        mLoadingSubscription = Observable
                .timer(500, TimeUnit.MILLISECONDS)
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Observable.empty())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        setVisibility(VISIBLE);
                        mTipsLoadingView.a();
                        mTipsContentView.setText(text);
                    }
                });
        // Set at once, before the view appears, so isLoading() is already true during the 500 ms
        // wait.
        isLoading = true;
    }
}
