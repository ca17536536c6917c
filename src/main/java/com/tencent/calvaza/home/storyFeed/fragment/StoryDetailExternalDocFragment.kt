/*
 * Shows a story-feed detail page for an external document in a web view, building on
 * StoryDetailFragment and serving as its own top controller's document callback and font-change
 * presenter. onCreateView builds the detail view, registers this fragment as the controller's
 * docCallback and wraps the view in a window-inset layout. onActivityCreated then watches the view
 * model for an MP review id and opens an MP detail fragment when one arrives. Fullscreen web video
 * is tracked in two fields that onShowCustomView sets and onHideCustomView clears, and
 * popBackStack reads them to leave fullscreen before leaving the page. onPause reports the reading
 * time counted from onResumeTime.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout

import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedTopDelegateLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.fragment.wereadfragment.CalvazaFragmentInjectInterface
import com.tencent.calvaza.home.storyFeed.util.FontChangePresenter
import com.tencent.calvaza.home.storyFeed.view.StoryFontDialogView
import com.tencent.calvaza.home.storyFeed.view.detail.StoryDetailExternalDocView
import com.tencent.calvaza.review.detail.fragment.BaseReviewRichDetailFragment
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.review.mp.fragment.MPReviewDetailConstructorData
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.LauncherActivity
import com.tencent.calvaza.CalvazaFragmentInjectImpl
import org.jetbrains.anko.matchParent

/**
 * StoryFeed 中外部文档（公众号）的详情页
 */
class StoryDetailExternalDocFragment(
    constructorData: ReviewDetailConstructorData
) : StoryDetailFragment(constructorData), StoryDetailTopExternalDocController.DocCallback, FontChangePresenter {

    /**
     * Set together with mWebviewCustomView when the web view goes fullscreen, and cleared together
     * on hide.
     */
    private var mWebviewCustomCallback: WebChromeClient.CustomViewCallback? = null

    private var mWebviewCustomView: View? = null

    /**
     * Created on first use; it reports this page as the story external-doc browsing page.
     */
    override val imp: CalvazaFragmentInjectInterface by lazy {
        object : CalvazaFragmentInjectImpl() {
            override fun getCurrentBrowsingPage(): Int = LauncherActivity.BROWSING_STORY_EXTERNAL_DOC
        }
    }

    /**
     * Takes the real screen height in pixels, subtracts 24dp, and returns the result in dp. For
     * example, a 2400px screen at density 3 gives 2400 - 72 = 2328px, or 776dp.
     */
    override fun getMaxContentHeight(): Int {
        val metrics = QMUIDisplayHelper.getRealScreenSize(context)
        val screenHeight = metrics[1]
        return QMUIDisplayHelper.pxToDp(screenHeight - QMUIDisplayHelper.dpToPx(24))
    }

    private lateinit var mFragmentContentLayout: QMUIWindowInsetLayout

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Only a non-blank id from contentIfNotHandled opens a page; null or blank content opens
        // nothing.
        feedDetailViewModel.mpReviewIdLiveData.observe(viewLifecycleOwner) {
            val mpReviewId = it?.contentIfNotHandled

            if (!mpReviewId.isNullOrBlank()) {
                // mp书评
                val data = MPReviewDetailConstructorData(mpReviewId, 16)
                // Marks the new page as opened from the story feed and carries over this page's
                // deliverMeta.
                data.from = BaseReviewRichDetailFragment.RichDetailFrom.StoryFeed
                data.deliverMeta = constructorData.deliverMeta
                startFragment(StoryDetailMpFragment(data))
            }
        }
    }

    override fun onCreateView(): View {
        // storyDetailView must be assigned before the cast below, which is unchecked and throws if
        // the view's top controller is another type.
        storyDetailView = StoryDetailExternalDocView(this, feedDetailViewModel, this)
        (storyDetailView.storyDetailTopController as StoryDetailTopExternalDocController).docCallback = this

        mFragmentContentLayout = QMUIWindowInsetLayout(getContext()).apply {
            id = View.generateViewId()
            addView(storyDetailView, FrameLayout.LayoutParams(matchParent, matchParent))
        }
        return mFragmentContentLayout
    }

    /**
     * Drops the deleted review locally before refreshing highlights; a missing underline id or
     * review action skips the refresh.
     */
    override fun onDeleteReviewFragmentResult(deletedReviewId: Int) {
        // 移除本地状态
        feedDetailViewModel.mMpReviewAction?.removeLocalReview(deletedReviewId)
        // 刷新划线
        val mpBookId =
            feedDetailViewModel.mMpUnderLine ?: return
        val mpReviewAction = feedDetailViewModel.mMpReviewAction ?: return
        feedDetailViewModel.refreshAllHighLight(mpBookId, mpReviewAction)
    }

    override fun startActivity(intent: Intent) {
        activity?.startActivity(intent)
    }

    /**
     * Adds the font dialog on top of the detail view; each size it picks goes through
     * onFontSizeLevelChange.
     */
    override fun onFontChangeClick(context: Context, currentLevel: Int) {
        val view = StoryFontDialogView(context).apply {
            onFontSizeChange = { onFontSizeLevelChange(it) }
        }
        storyDetailView.addView(view)
    }

    /**
     * Saves the level in account settings first, then asks the controller to resize, so the
     * controller can read the saved level; other controller types skip the resize.
     */
    override fun onFontSizeLevelChange(fontLevel: Int) {
        AccountSettingManager.getInstance().storyFontLevel = fontLevel
        (storyDetailView.storyDetailTopController as? StoryDetailTopExternalDocController)?.changeMpFontSize()
    }

    override fun onListenClick() {
        // Runs FontChangePresenter's implementation of onListenClick.
        super<FontChangePresenter>.onListenClick()
    }

    override fun changeReaderModeForGreenType() {
        // doc不需要
    }

    /**
     * Tells the web view the custom view is gone, then clears both fields so that popBackStack
     * goes back to its normal path.
     */
    override fun onHideCustomView() {
        mWebviewCustomCallback?.onCustomViewHidden()
        mWebviewCustomCallback = null
        mWebviewCustomView = null

        toggleVideoFullscreen(false)
    }

    /**
     * Reports whole seconds since resume before the parent pauses. For example, resuming at
     * 10,000ms and pausing at 14,500ms reports 4; under one second nothing is reported.
     */
    override fun onPause() {
        if (constructorData.from == BaseReviewRichDetailFragment.RichDetailFrom.StoryFeed) {
            val currentReview = feedDetailViewModel.currentReview
            if (null != currentReview && onResumeTime > 0) {
                val timeInterval = ((System.currentTimeMillis() - onResumeTime) / 1000).toInt()
                if (timeInterval > 0) {
                    ServiceHolder.storyFeedService().reportReadingTime(
                        context, currentReview, timeInterval
                    )
                }
            }
        }

        super.onPause()
    }

    override fun onReload() {
        (storyDetailView.storyDetailTopController as? StoryDetailTopExternalDocController)?.reload()

    }

    override fun onResume() {
        super.onResume()

        AccountSettingManager.getInstance().readingMpReviewId = constructorData.reviewId
    }

    override fun onShowCustomView(
        view: View,
        callback: WebChromeClient.CustomViewCallback,
        webview: WebView
    ) {
        mWebviewCustomView = view
        mWebviewCustomCallback = callback

        toggleVideoFullscreen(true)
    }

    /**
     * A back press while in fullscreen only exits fullscreen; the page stays.
     */
    override fun popBackStack() {
        if (null == mWebviewCustomView || null == mWebviewCustomCallback) {
            super.popBackStack()
        } else {
            onHideCustomView()
        }
    }

    /**
     * Re-checks the top delegate layout, when the top view is that type, before passing on to the
     * parent's handling.
     */
    override fun onTopViewLoadFinish(finishAction: () -> Unit) {
        (storyDetailView.coordinatorLayout.topView as? QMUIContinuousNestedTopDelegateLayout)?.checkLayout()
        super.onTopViewLoadFinish(finishAction)
    }
}
