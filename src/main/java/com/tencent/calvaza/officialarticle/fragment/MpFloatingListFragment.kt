/*
 * Shows the floating-window article list inside the larger list screen. It first loads whether
 * access is granted. The grant observer then either loads the local article list or renders an
 * empty list. The article observer replaces the data and re-renders it. The empty-state button
 * reopens QR authorization and resets the grant once login succeeds. A tip view is added above the
 * bottom bar, and it is shown only on the empty state while the network is connected and access is
 * granted.
 */
package com.tencent.calvaza.officialarticle.fragment

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.qmuiteam.qmui.exposure.simpleExposure
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.wrapContent
import com.tencent.fullscreendialog.WRCloseDialogFragment
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.login.fragment.QRAuthDialogFragment
import com.tencent.calvaza.loginservice.domain.LoginInfo
import com.tencent.calvaza.mpList.domain.MPListData
import com.tencent.calvaza.mpList.fragment.BaseMPListFragment
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.util.log.osslog.OssSourceAction
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.ui.bottomsheet.cancelAbleActionSheet
import com.tencent.calvaza.ui.bottomsheet.dismissForEPaper
import com.tencent.calvaza.ui.bottomsheet.showForEPaper
import com.tencent.calvaza.ui.typeface.textview.SiYuanHeiTiTextView
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import moai.feature.Features

/**
 * Mp悬浮列表文章
 */
class MpFloatingListFragment : BaseMPListFragment() {

    /**
     * The view is created lazily on first access, so it has to be read after the fragment has a
     * context. Its size follows the font-size adaptation callback, and its text comes from the
     * feature switch.
     */
    private val tips: SiYuanHeiTiTextView by lazy {
        SiYuanHeiTiTextView(context)
                .apply{
                    FontSizeManager.fontAdaptive(this) {
                        textSize = FontSizeManager.toFontSize(12f)
                    }
                    text = Features.get(FeatureMpFloatingTip::class.java)
                }
    }

    override val emptyButtonText: String?
        get() = "手动同步"

    override fun initTopBar() {
        mTopbar?.visibility = View.GONE
    }


    /**
     * Each click reports the event and opens the QR dialog. Only a LoginInfo result shows the
     * loading state and resets the grant, which leads back into the grant observer. Any other
     * result leaves the screen as it is.
     */
    override val emptyButtonClickListener: View.OnClickListener?
        get() = View.OnClickListener {
            KVLog.EInkLauncher.Discover_Article_Floating_Empty_Manual_Sync.report()
            // 重新授权
            val qrAuthDialog: WRCloseDialogFragment<Any> = QRAuthDialogFragment()
            qrAuthDialog.show(requireActivity())
                .subscribe{ result ->
                    if (result is LoginInfo) {
                        showLoading()
                        mpListViewModel.resetMpGranted()
                    }
                }
        }

    /**
     * Only the grant is requested here. Article loading happens later, in the grant observer.
     */
    override fun initDataSource() {
        mpListViewModel.loadMpGranted()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initAuthObserver()
        // Every incoming article has its bookId overwritten with the shared floating-book constant
        // before the list is stored. The list is kept in mData as a mutable copy, which the click,
        // exposure and paging logic then index into.
        mpListViewModel.articleLiveData.observe(viewLifecycleOwner){
            // 公众号浮窗的都是共用一个bookId，客户端自定义浮窗的书籍bookId
            it.forEach { article ->
                article.bookId = BookHelper.MP_FLOATING_BOOK_ID
            }
            mData = it.toMutableList()
            render(mData)
        }
        mpListViewModel.loadErrorLiveData.observe(viewLifecycleOwner){ isError ->
            if (isError) {
                showErrorView()
            }
        }
        // The flag is stored after rendering, so showEmpty reads the value from the previous
        // emission if rendering calls it.
        mpListViewModel.mpGrantedLiveData.observe(viewLifecycleOwner){ isGranted ->
            if (isGranted) {
                mpListViewModel.getLocalArticleList(1)
            } else {
                render(emptyList())
            }

            mpAuthGranted = isGranted
        }
    }

    override fun initRecycleView() {
        super.initRecycleView()
        // The index is looked up in mData only so it can be logged 1-based. Items without a
        // reviewId are ignored.
        mAdapter.onItemClick = { floatingArticle ->
            val index = mData.indexOf(floatingArticle)
            val articleIdx = floatingArticle.reviewId
            if (!articleIdx.isNullOrEmpty()) {
                this@MpFloatingListFragment.toMPReviewDetailFragment(articleIdx)
                BusLog.MPArticleList.Article_Floating
                        .click("article_id:$articleIdx,index:${index + 1}")
            }
        }
        // Deletion needs confirmation in an action sheet first. After that, delOfficialArticle
        // receives a callback that removes the article through the view model.
        mAdapter.onItemLongClick = {
            val builder = context.cancelAbleActionSheet()
                .setTitle("确定删除文章")
                .addItem(BaseMPListFragment.ActionSheetDelete(context))
                .setOnSheetItemClickListener { dialog, _, _, _ ->
                    dialog.dismissForEPaper()
                    this@MpFloatingListFragment.delOfficialArticle(it) {
                        mpListViewModel.delArticle(it)
                    }
                }
            builder.build().showForEPaper()
        }
        mAdapter.onItemShow = { view: View, item: MPListData ->
            val index = mData.indexOf(item)
            val articleIdx = item.reviewId
            if (!articleIdx.isNullOrEmpty()) {
                OsslogCollect.logMPArticle(
                    OssSourceFrom.MPList, item.reviewId,
                    OssSourceAction.MPArticleSourceAction.MPArticle_Exposure
                )
                view.simpleExposure(reviewId = item.reviewId) {
                    BusLog.MPArticleList.Article_Floating
                        .exposure("article_id:${item.reviewId},index:${index + 1}")
                }
            }

            // 距列表末尾 10 篇以内时加载下一页
            if (index >= 0 && mData.size <= index + 10) {
                mpListViewModel.resetLoadMoreError()
                mpListViewModel.loadMoreArticleList(
                    maxIdx = mData.last().idx,
                    type = 1
                )
            }
        }
    }

    /**
     * The tip starts hidden and is pinned above mBottomBar. It is added after super, because that
     * call sets up the base layout the tip is attached to.
     */
    override fun initExtraView(baseView: ConstraintLayout) {
        super.initExtraView(baseView)
        tips.visibility = View.GONE
        val param =ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            leftMargin = dip(20)
            rightMargin = dip(20)
            alignParentHor()
            bottomToTop = mBottomBar.id
            bottomMargin = dip(12)
        }

        baseView.addView(tips, param)
    }

    override fun showEmpty() {
        super.showEmpty()
        // mpAuthGranted is compared with true, so a flag that is still null keeps the tip hidden.
        if (NetworkUtil.isNetworkConnected() && mpAuthGranted == true) {
            tips.visibility = View.VISIBLE
        }
    }

    override fun hideEmptyView() {
        super.hideEmptyView()
        tips.visibility = View.GONE
    }

    override val emptyTitle: String
        get() = "微信内暂无浮窗文章"

    override fun showErrorView() {
        super.showErrorView()
        tips.visibility = View.GONE
    }

    /**
     * The view model is scoped to this fragment, so each instance of the list gets its own.
     */
    override val mpListViewModel: WxMpListViewModel by lazy {
        ViewModelProvider(this)[WxMpListViewModel::class.java]
    }
}
