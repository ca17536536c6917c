/*
 * Shows a purchase-history screen with a top bar, a list and an empty or error view provided
 * through EmptyPresenter. onCreateView binds the views, shows loading, hides the list and requests
 * the first page. loadMemberCardConsume fetches records from PayService on a background scheduler
 * and handles the result on the fragment's scheduler. The fragment and adapter share three flags:
 * isLoadingMore guards against overlapping requests, canLoadMore comes from each result, and
 * loadFailed is set when a load-more request fails. Tapping a record opens
 * MemberShipCollageFragment for its collage and clears that record's state flag.
 */
package com.tencent.calvaza.membership.fragment

import android.content.res.Resources
import android.util.Log
import android.view.LayoutInflater
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tencent.calvaza.CalvaZaFragment
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.membership.model.MemberCardBuyHistory
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.ui.EmptyView
import com.tencent.calvaza.ui.MatchParentLinearLayoutManager
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.bindView
import com.tencent.calvaza.ui.kotlin.EmptyPresenter
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import rx.subscriptions.CompositeSubscription

class MemberShipBuyHistoryFragment: CalvaZaFragment(false), EmptyPresenter {

    private val mTopBar: TopBar by bindView(this, R.id.topbar)
    private val mRecyclerView: RecyclerView by bindView(this, R.id.simpleRecyclerView)
    private val mAdapter = MemberShipBuyHistoryAdapter ()

    private val mEmptyView: EmptyView by bindView(this, R.id.common_empty_view)

    // always the bound empty view
    override var emptyView: EmptyView?
        get() = mEmptyView
        set(value) {}

    /**
     * Always returns the fragment's resources, and assignments are ignored.
     */
    override var resourcesFetcher: Resources
        get() = resources
        set(value) {}

    /**
     * Repeats the first-page load, which replaces the list or shows the empty or error view.
     */
    override fun reload() {
        loadMemberCardConsume(false)
    }

    /**
     * This runs at construction, before onCreateView attaches the adapter, so both callbacks are
     * set before any holder copies onItemClick.
     */
    init {
        mAdapter.onItemClick = { history ->
            OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Record_Detail_Clk)

            startFragment(MemberShipCollageFragment("", history.his?.collageId, false))
            removeRedDot(history)
        }
        mAdapter.doLoadMore = {
            loadMemberCardConsume(true)
        }

        OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Record_Detail_Exp)
    }

    override fun onCreateView(): View {
        return LayoutInflater.from(context).
                inflate(R.layout.simple_recyclerview_withtopbar_fragment, null).also {
            it.setBackgroundColor(ContextCompat.getColor(context, R.color.memberCard_fragment_bg))
            // Binding must come before the bindView-delegated views below are read.
            WRKotlinKnife.bind(this, it)

            mTopBar.setBackgroundColor(ContextCompat.getColor(mTopBar.context, R.color.memberCard_fragment_bg))
            mTopBar.setTitleColor(ContextCompat.getColor(mTopBar.context, R.color.memberCard_titleColor))
            mTopBar.setTintColor(ContextCompat.getColor(mTopBar.context, R.color.memberCard_titleColor))
            mTopBar.addLeftBackImageButton().setOnClickListener { popBackStack() }
            mTopBar.setTitle(R.string.memberCard_history_title)

            mRecyclerView.clipToPadding = false
            mRecyclerView.layoutManager = MatchParentLinearLayoutManager(context)
            mRecyclerView.adapter = mAdapter

            showLoading()
            // The list stays hidden until the first load returns data.
            mRecyclerView.visibility = View.GONE
            loadMemberCardConsume(false)
        }
    }

    override fun onInitStatusBarMode() {
        QMUIStatusBarHelper.setStatusBarLightMode(activity)
    }

    override fun subscribe(subscription: CompositeSubscription?) {

    }

    fun loadMemberCardConsume(loadMore: Boolean) {
        if (loadMore) {
            // Marked before subscribing so the adapter starts no second load-more while this one
            // runs.
            mAdapter.isLoadingMore = true
        }
        WRKotlinService.of<PayService>().loadMemberCardConsumeRecord(loadMore)
                .subscribeOn(WRSchedulers.background())
                .observeOn(WRSchedulers.context(this))
                .subscribe({ pair ->
                    val canLoadMore = pair.first
                    val data = pair.second
                    // The first value of the result decides whether further pages can be
                    // requested.
                    mAdapter.canLoadMore = canLoadMore
                    if (loadMore) {
                        mAdapter.isLoadingMore = false
                        // setData clears and replaces the list, so the list shown is exactly what
                        // this call returned, not the old list plus new rows.
                        mAdapter.setData(data)
                    } else {
                        // An empty first page shows the empty view and keeps the list hidden. It
                        // is left visible only when records exist.
                        if (data.isNotEmpty()) {
                            hideEmptyView()
                            mRecyclerView.visibility = View.VISIBLE
                            mAdapter.setData(data)
                        } else {
                            showEmpty()
                            mRecyclerView.visibility = View.GONE
                        }
                    }
                }, {
                    // The flag is cleared on failure too; otherwise onViewAttachedToWindow would
                    // never call checkLoadMore again.
                    if (loadMore) {
                        mAdapter.isLoadingMore = false
                        // Marks the failure and refreshes every row so the trailing row is
                        // rendered again with the flag set.
                        mAdapter.loadFailed = true
                        mAdapter.notifyDataSetChanged()
                    } else {
                        // A failed first load shows the error view, and the list stays as it was.
                        showErrorView()
                    }
                    WRLog.log(Log.ERROR,
                            TAG, "Error loadMemberCardConsume: $loadMore, e: $it")
                })
    }

    //去掉MemberCardBuyHistory 红点
    private fun removeRedDot(record: MemberCardBuyHistory) {
        // Every row is redrawn because the adapter does not track this record's position.
        record.isStateChanged = false
        mAdapter.notifyDataSetChanged()
    }

    companion object {
        var TAG = "MemberShipBuyHistoryFragment"
    }
}
