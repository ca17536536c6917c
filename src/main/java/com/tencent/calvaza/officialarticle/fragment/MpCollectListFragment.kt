/*
 * Shows the user's collected official-account articles inside the shared MP list fragment, with
 * the top bar hidden. The view model publishes the article list, load errors and the grant flag as
 * live data. Observers registered in onActivityCreated turn these into renders, an error view or
 * reloads. Adapter callbacks open an article, offer deletion through an action sheet, log
 * exposures and request the next page near the end of the list. A watcher, bound for the
 * fragment's whole lifetime, reloads or prunes the list when articles are collected or deleted
 * elsewhere.
 */
package com.tencent.calvaza.officialarticle.fragment

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProvider
import com.qmuiteam.qmui.exposure.simpleExposure
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.mpList.domain.MPListData
import com.tencent.calvaza.mpList.fragment.BaseMPListFragment
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.officialarticle.MpCollectUpdateWatcher
import com.tencent.calvaza.officialarticleservice.model.OfficialArticleService
import com.tencent.calvaza.util.log.osslog.OssSourceAction
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.bottomsheet.cancelAbleActionSheet
import com.tencent.calvaza.ui.bottomsheet.dismissForEPaper
import com.tencent.calvaza.ui.bottomsheet.showForEPaper
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import moai.core.watcher.Watchers

@StabilityInferred(parameters = 0)
class MpCollectListFragment : BaseMPListFragment() {
    
    /**
     * Created on first access and scoped to this fragment, so the list survives view recreation.
     */
    override val mpListViewModel: WxMpListViewModel by lazy {
        ViewModelProvider(this).get(WxMpListViewModel::class.java)
    }

    /**
     * Read once when the fragment is constructed, so the grant observer can tell whether the grant
     * was switched on while this fragment existed.
     */
    private val initialMPAuthGranted: Boolean = ServiceHolder.accountService().accountSet.mpBookGranted && AccountSettingManager.getInstance().isWeChatMpGranted

    override val emptyTitle: String
        get() = resources.getString(R.string.official_article_list_empty)

    override fun getOfflineArticleCount(): Int = 50

    override fun initDataSource() {
        // The grant result arrives through mpGrantedLiveData, and its observer triggers the first
        // local list load.
        mpListViewModel.loadMpGranted()
        val officialArticleService = WRKotlinService.of(OfficialArticleService::class.java)
        officialArticleService.updateReadTime(BookHelper.MP_BOOK_ID)
        ServiceHolder.shelfService().updateBookTime(BookHelper.MP_BOOK_ID)
    }

    override fun initRecycleView() {
        super.initRecycleView()
        mAdapter.isCollect = true
        // Only articles with a non-empty reviewId open a detail page. The logged index is 1-based,
        // so the first item logs index 1.
        mAdapter.onItemClick = { officialArticle ->
            val itemIndex = mData.indexOf(officialArticle)
            val vId = officialArticle.reviewId
            if (vId != null && vId.isNotEmpty()) {
                toMPReviewDetailFragment(vId)
                //点击item 打点
                BusLog.MPArticleList.Article_Collection.click("article_id:$vId,index:${itemIndex+1}")
            }
        }
        mAdapter.onItemLongClick = { officialArticle ->
            val builder = context.cancelAbleActionSheet()
                    .setTitle(getString(R.string.official_article_list_item_delete))
                    .addItem(ActionSheetDelete(context))
            val bottomSheet = builder.setOnSheetItemClickListener { dialog, itemView, position, tag ->
                dialog.dismissForEPaper()
                // The completion lambda drops the article from the view model's list, which
                // re-emits articleLiveData and re-renders.
                delOfficialArticle(officialArticle) { mpListViewModel.delArticle(officialArticle) }
            }.build()
            bottomSheet.showForEPaper()
        }

        // Exposure is logged only for articles that have a reviewId. The paging check below runs
        // for every shown item.
        mAdapter.onItemShow = { view, item ->
            val itemIndex = mData.indexOf(item)
            // 曝光打点
            val vId = item.reviewId
            if (!vId.isNullOrEmpty()) {
                OsslogCollect.logMPArticle(OssSourceFrom.MPList, item.reviewId, OssSourceAction.MPArticleSourceAction.MPArticle_Exposure)
                view.simpleExposure(reviewId = item.reviewId) {
                    BusLog.MPArticleList.Article_Collection.exposure("article_id:${item.reviewId},index:${itemIndex+1}")
                }
            }
            // AutoLoad More
            if (itemIndex >= 0 && mData.size <= (itemIndex + 10)) {
                // Any earlier load-more error is cleared first, so this request can run again.
                mpListViewModel.resetLoadMoreError()
                mpListViewModel.loadMoreArticleList(mData.last().idx, 0)
            }
        }
    }

    override fun initTopBar() {
        mTopbar?.visibility = View.GONE
    }

    /**
     * A non-delete update reloads the local list from offset 0. A delete removes the matching book
     * and review pair directly.
     */
    private val mpWatcher: MpCollectUpdateWatcher = object : MpCollectUpdateWatcher {
        override fun update(bookId: String, reviewId: String, delete: Boolean) {
            if (!delete) {
                mpListViewModel.getLocalArticleList(0)
            } else {
                mpListViewModel.delArticle(bookId, reviewId)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initAuthObserver()
        // Every article is stamped with the MP book id in place, then copied into a new mData list
        // before rendering.
        mpListViewModel.articleLiveData.observe(viewLifecycleOwner, {
            (it as MutableList<MPListData>).forEach { article ->
                article.bookId = BookHelper.MP_BOOK_ID
            }
            mData = it.toMutableList()

            render(mData)
        })

        mpListViewModel.loadErrorLiveData.observe(viewLifecycleOwner, {
            if (it) {
                showErrorView()
            }

        })

        mpListViewModel.mpGrantedLiveData.observe(viewLifecycleOwner, {
            // If the grant turns on during this fragment's life and no WeChat articles are listed
            // yet, a syncing toast is shown and the reload passes the extra argument 2. Every
            // other case does a plain reload from 0.
            if (!initialMPAuthGranted && it) {
                val count = mData.count { it.fromWeChat }
                if (count == 0) {
                    Toasts.s("数据同步中")
                    mpListViewModel.getLocalArticleList(0, 2)
                } else {
                    mpListViewModel.getLocalArticleList(0)
                }
            } else {
                mpListViewModel.getLocalArticleList(0)
            }
            // The flag is stored only after the reload has been requested.
            mpAuthGranted = it
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bound here and unbound in onDestroy, so updates reach the fragment even while its view
        // is gone.
        Watchers.bind(mpWatcher)
    }

    override fun onDestroy() {
        super.onDestroy()
        Watchers.unbind(mpWatcher)
    }
}
