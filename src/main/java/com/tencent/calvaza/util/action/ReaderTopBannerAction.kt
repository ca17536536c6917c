/*
 * Shows one timed notice banner at a time above the reader, inside a container view that is
 * created on first use. Implementers supply the context, the parent view and the two state fields,
 * and decide through canShowBannerView whether a banner may appear. showRemindView builds a child
 * view for the banner type and puts it in the container made by ensureTopBannerView. It then makes
 * the container visible and posts a delayed hideRemindView, which removes the child and hides the
 * container again.
 */
package com.tencent.calvaza.util.action

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.book.ReadingRemindTime
import com.tencent.calvaza.reader.container.view.ReaderRemindView
import com.tencent.calvaza.reader.container.view.ReaderTopBannerRenderData
import com.tencent.calvaza.reader.container.view.ReaderTopBannerType
import com.tencent.calvaza.reader.container.view.ReaderTopBannerView
import com.tencent.calvaza.reader.container.view.ReaderTopMemberShipBuyView
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.util.WRLog
import moai.feature.Features

interface ReaderTopBannerAction {

    val contextFetcher: Context
    //提醒View的父容器
    val mTopBannerParentView: ViewGroup
    /**
     * Null until the first successful show creates the container; after that the same container is
     * reused.
     */
    var mTopBannerView: ReaderTopBannerView?
    var mLastRenderData: ReaderTopBannerRenderData?

    fun addTopBannerView(topBannerView: ReaderTopBannerView)

    fun canShowBannerView(): Boolean

    /**
     * Passing the parent only supplies layout params; attachToRoot is false because showRemindView
     * adds the view itself.
     */
    fun createRemindView(): ReaderRemindView {
        return LayoutInflater.from(contextFetcher)
                .inflate(R.layout.reader_rest_remind_view, mTopBannerParentView, false) as ReaderRemindView
    }

    /**
     * Builds the container once, hidden, hands it to addTopBannerView for placement and stores it
     * so later calls reuse it.
     */
    private fun ensureTopBannerView(): ReaderTopBannerView {
        var view = mTopBannerView
        if (view == null) {
            view = ReaderTopBannerView(contextFetcher)
            view.visibility = View.GONE
            addTopBannerView(view)
            mTopBannerView = view
        }
        return view
    }

    /**
     * Clearing the children leaves the container empty for the next show; does nothing if no
     * container exists yet.
     */
    fun hideRemindView() {
        mTopBannerView?.apply {
            removeAllViews()
            visibility = View.GONE
        }
    }

    fun isRemindViewShown() = mTopBannerView?.run { visibility == View.VISIBLE } ?: false

    fun isRemindViewShown(type: ReaderTopBannerType) =
            isRemindViewShown() && (mLastRenderData?.takeIf { it.type == type } != null)

    //显示提醒信息，到时后自动隐藏
    fun showRemindView(renderData: ReaderTopBannerRenderData): Boolean {
        // Only one banner at a time: a call made while one is visible returns false and does not
        // replace it.
        if (isRemindViewShown() || !canShowBannerView()) {
            return false
        }
        WRLog.log(Log.VERBOSE, TAG, "[showRemindView] renderData=" + renderData.type)

        // Set before the type checks, so it stays set even when a membership banner is rejected
        // below.
        mLastRenderData = renderData

        //会员购买、领取banner使用同一种提醒View类型，展示内容由 bannerInfo 决定
        val (view, reminderTime) = when (renderData.type) {
            ReaderTopBannerType.MemberShipBuyBanner, ReaderTopBannerType.MemberShipReceiveBanner -> {
                val bannerInfo = renderData.bannerInfo
                val showTime = bannerInfo?.showTime ?: 0
                // A membership banner with no info or a show time of 0 is refused.
                if (bannerInfo == null || showTime == 0) return false
                ReaderTopMemberShipBuyView(contextFetcher).apply {
                    onButtonClick = { onClickBannerButton(renderData.type) }
                    render(bannerInfo, showTime)
                    startTimeCount(showTime)
                    updateTheme(ThemeManager.getInstance().currentThemeResId)
                } to showTime
            }
            else -> {
                // The display time comes from the ReadingRemindTime feature value, read as
                // seconds.
                createRemindView().apply { render(renderData) } to Features.get<Int>(ReadingRemindTime::class.java)
            }
        }

        ensureTopBannerView().let { topBannerView ->
            topBannerView.addView(view, -1, -2)
            topBannerView.visibility = View.VISIBLE

            // The delay is in milliseconds, e.g. a time of 5 gives 5000 ms.
            topBannerView.postDelayed({
                hideRemindView()
            }, reminderTime * 1000L)
        }

        return true
    }

    /**
     * No-op by default; implementers override it to react to the membership banner button.
     */
    fun onClickBannerButton(readerTopBannerType: ReaderTopBannerType) { }

    companion object {
        private const val TAG = "ReaderTopBannerAction"
    }
}
