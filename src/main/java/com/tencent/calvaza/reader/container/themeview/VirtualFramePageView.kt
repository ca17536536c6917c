/*
 * Provides a frame layout page that lays a full-size EmptyView over its content to show loading
 * and error states. showPageLoading stores the retry action, shows the loading view and starts a
 * timer lasting Networks.connectTimeout seconds. If hidePageLoading does not cancel that timer
 * first, the timer switches the overlay to the error view with a retry button. Layout requests are
 * merged into one posted refresh, which PageViewRefreshHelper performs according to whether the
 * page wraps its height.
 */
package com.tencent.calvaza.reader.container.themeview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.weread.qr.R
import com.tencent.calvaza.reader.container.PageViewRefreshHelper
import com.tencent.calvaza.reader.container.pageview.HeightWrapContentPageView
import com.tencent.calvaza.reader.container.pageview.PageViewInf
import com.tencent.calvaza.ui._QMUIFrameLayout
import com.tencent.calvaza.ui.emptyView.EmptyView
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * 它有默认的pageLoading和pageError的View
 * 和网络接口联动
 */
abstract class VirtualFramePageView: _QMUIFrameLayout, PageViewInf {
    /**
     * Counts requestLayout calls made since the last posted refresh ran.
     */
    private var refreshCount: Int = 0
    private val mRetryTimeSeconds = Networks.connectTimeout
    val pageViewRefreshHelper: PageViewRefreshHelper by lazy {
        PageViewRefreshHelper(this)
    }
    private var mIsInLoading = false
    protected val emptyView: EmptyView
    private var mLoadingSubscription: Subscription? = null
    /**
     * Retry action from the latest showPageLoading call; the error buttons run whatever it holds
     * when tapped.
     */
    private var mRetry: (() -> Unit)? = null

    /**
     * Each read creates and subscribes a new timer, so reading it starts the timeout. Either a
     * tick or an error shows the error view on the main thread.
     */
    private val timerSubscription: Subscription
        get() = Observable.timer(mRetryTimeSeconds.toLong(), TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ v -> showPageErrorView() }) { throwable -> showPageErrorView() }


    constructor(context: Context): super(context) {
        this.emptyView = EmptyView(context)
        emptyView.setBackgroundColor(Color.WHITE)
        emptyView.hide()
        // High elevation keeps the overlay drawn above the page's other children, and MATCH_PARENT
        // makes it cover them.
        emptyView.elevation = 100f
        addView(emptyView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        this.emptyView = EmptyView(context)
        emptyView.setBackgroundColor(Color.WHITE)
        emptyView.hide()
        emptyView.elevation = 100f
        addView(emptyView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        this.emptyView = EmptyView(context)
        emptyView.setBackgroundColor(Color.WHITE)
        emptyView.hide()
        emptyView.elevation = 100f
        addView(emptyView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    protected fun hidePageLoading() {
        // Acts only while the overlay is visible. Cancelling the timer here stops a late error
        // view replacing the loaded content.
        if (emptyView.visibility == View.VISIBLE) {
            mLoadingSubscription?.unsubscribe()
            mLoadingSubscription = null

            emptyView.hide()
        }
    }

    open fun invalidateCurrentPage() {
        val helper = actionHandler
        // Does nothing when actionHandler is null.
        helper?.invalidateCurrentPage()
    }

    open fun refresh(whole: Boolean = false) {
        // Wrap-height pages invalidate the current page once their refresh completes. Fixed-size
        // pages pass whole through unchanged.
        if (this is HeightWrapContentPageView) {
            pageViewRefreshHelper.refreshHeightWrapContent({ _, _ -> invalidateCurrentPage() })
        } else {
            pageViewRefreshHelper.refreshFixSize(whole)
        }
    }

    fun refreshAll() {
        refresh(true)
    }

    @SuppressLint("MissingSuperCall")
    override fun requestLayout() {
        // Several requests before the posted runnable runs cause only one refresh. For example,
        // three calls set the count to 1, 2 and 3 but post once, and the runnable resets the count
        // to 0 and calls refresh() with whole = false.
        ++refreshCount
        if (refreshCount == 1) {
            post {
                refreshCount = 0
                refresh()
            }
        }
    }

    protected fun showPageErrorView(retry: (() -> Unit)? = mRetry) {
        // The message depends on connectivity at the moment of the call, and both branches offer
        // the same retry button.
        if (NetworkUtil.isNetworkConnected()) {
            val title = resources.getString(R.string.load_error)
            val buttonTitle = resources.getString(R.string.tryagain)
            emptyView.showTitleAndButton(title, buttonTitle) {
                mRetry?.invoke()
            }
        } else {
            val title = resources.getString(R.string.network_invalid)
            val buttonTitle = resources.getString(R.string.tryagain)
            emptyView.showTitleAndButton(title, buttonTitle) {
                mRetry?.invoke()
            }
        }
    }

    protected fun showPageLoading(retry: () -> Unit) {
        // Stored before the connectivity check so the error view shown offline can still retry.
        mRetry = retry
        if (NetworkUtil.isNetworkConnected()) {
            emptyView.show(true)

            // The previous timer is cancelled so that only one timeout is pending at a time.
            mLoadingSubscription?.unsubscribe()
            mLoadingSubscription = timerSubscription
        } else {
            // When offline, the error view appears at once and no timer is started.
            showPageErrorView()
        }
    }

}
