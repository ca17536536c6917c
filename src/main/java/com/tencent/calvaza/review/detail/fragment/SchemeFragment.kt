/*
 * Shows a screen that subscribes once to a supplied Observable and hands each emitted item, with
 * the fragment, to an optional callback. Loading, empty and error states are shown through the
 * bound empty view. onCreateView must run first, because it binds the delegated views. refreshData
 * starts the load, and reload retries it only when the network is connected.
 */
package com.tencent.calvaza.review.detail.fragment

import android.content.res.Resources
import android.util.Log
import android.view.LayoutInflater
import android.view.View

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.topstatusbar.itemview.TopStatusItemType
import com.tencent.calvaza.topstatusbar.watch.TopStatusActionWatcher
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.emptyView.EmptyPresenter
import com.tencent.calvaza.ui.emptyView.EmptyView

import moai.core.watcher.Watchers

import retrofit2.HttpException

import rx.Observable
import rx.Subscriber
import rx.functions.Action2

class SchemeFragment<T>(private val mObservable: Observable<T>, private val mOnNext: Action2<CalvaZaFragment, T>?, private val emptyText: String) : CalvaZaFragment(), EmptyPresenter {
    /**
     * Set when a load starts and cleared on error, so a failed load can be retried while one that
     * started and did not fail is never repeated.
     */
    private var isObservableCalled: Boolean = false
    private val mEmptyView: EmptyView by bindView(this, R.id.empty_view)
    private val mBottomBar: BottomBar by bindView(this, R.id.bottom_bar)

    /**
     * The setters here ignore their value, so these EmptyPresenter properties always return the
     * bound view and the fragment's resources.
     */
    override var emptyView: EmptyView?
        get() = mEmptyView
        set(value) {}

    override var resourcesFetcher: Resources
        get() = resources
        set(value) {}

    override fun onCreateView(): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.scheme_layout, null)
        WRKotlinKnife.bind(this, view)

        // The back button sits on the left and pops this fragment.
        mBottomBar.addButton(BottomBarButton.generateBackButton(context, { popBackStack() }), BottomBar.BottomBarButtonPosition.Left)

        return view
    }

    /**
     * A call made while the flag is set, after a load started and did not fail, pops the fragment
     * instead of loading again.
     */
    override fun refreshData(): Int {
        if (!isObservableCalled) {
            isObservableCalled = true
            showLoading()
            bindObservable(mObservable, object : Subscriber<T>() {
                override fun onCompleted() {
                    hideEmptyView()
                }

                override fun onError(throwable: Throwable?) {
                    Log.e("SchemeFragment", "failed", throwable)
                    isObservableCalled = false
                    // An HttpException with errorCode -2031 shows emptyText in the empty view; any
                    // other failure shows the error view.
                    if (throwable is HttpException &&
                            throwable.errorCode == -2031) {
                        mEmptyView.show(emptyText, "")
                        return
                    }
                    showErrorView()
                }

                override fun onNext(t: T) {
                    mOnNext?.call(this@SchemeFragment, t)
                }
            })
        } else {
            popBackStack()
        }
        return super.refreshData()
    }

    override fun reload() {
        if (NetworkUtil.isNetworkConnected()) {
            refreshData()
        } else {
            // When offline, the error view is shown and a click on the Wi-Fi status bar item is
            // triggered through its watcher.
            showErrorView()
            Watchers.of(TopStatusActionWatcher::class.java).clickItem(TopStatusItemType.WifiItem)
        }
    }
}
