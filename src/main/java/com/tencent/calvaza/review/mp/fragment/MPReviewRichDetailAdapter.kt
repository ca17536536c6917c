/*
 * Adapts the base review detail list for article-style reviews: it hides the book info and content
 * rows and builds the related-item, header, download-banner and add-to-shelf rows itself in
 * getView, passing any other row type to the superclass. Related rows show books whenever the
 * review has any related books and otherwise show related reviews; getRelativeBooksOrReviewsCount,
 * getView and the header text all follow this rule. Clicks are reported through an
 * MPReviewDetailListener set with setMPReviewListener. The shelf button sets
 * forceShowAddShelfView, which keeps the add-shelf row in the list from then on.
 */
package com.tencent.calvaza.review.mp.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.qmuiteam.qmui.util.e
import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.detail.fragment.ReviewRichDetailAdapter
import com.tencent.calvaza.review.detail.view.ReviewDetailAddShelfView
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.mp.model.MPListService
import com.tencent.calvaza.review.mp.view.MPReviewDetailArticleLayout
import com.tencent.calvaza.review.mp.view.MPReviewDetailBookLayout
import com.tencent.calvaza.review.mp.view.MPReviewDownLoadSection
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import d.c.b.a.m

class MPReviewRichDetailAdapter(fragment: CalvaZaFragment, extra: ReviewWithExtra?) : ReviewRichDetailAdapter(fragment, extra) {

    /**
     * Stays null until setMPReviewListener is called; until then, article, banner and shelf clicks
     * do nothing.
     */
    private var mMpReviewListener: MPReviewDetailListener? = null
    /**
     * Never reset once set, so needShowAddShelfItem keeps returning true after the shelf button is
     * pressed.
     */
    private var forceShowAddShelfView = false
    /** Checked once per detail page, not on every row count. */
    private val kbInstalled by lazy { ReviewUIHelper.isKBInstalled() }

    /**
     * Books win over reviews: 3 related books and 5 related reviews give 3, and those reviews are
     * not listed. A null review gives 0.
     */
    override fun getRelativeBooksOrReviewsCount(): Int {
        var count = 0
        mReview?.run {
            count = when {
                relatedBooks.isNotEmpty() -> relatedBooks.size
                relatedReviews.isNotEmpty() -> relatedReviews.size
                else -> 0
            }
        }
        return count
    }

    /**
     * Refreshes the list only when a different listener instance arrives, so setting the same one
     * again causes no redraw.
     */
    private fun setMMpReviewListener(mpReviewListener: MPReviewDetailListener?) {
        if (mMpReviewListener != mpReviewListener) {
            mMpReviewListener = mpReviewListener
            notifyDataSetChanged()
        }
    }

    /**
     * Together with needShowContent returning false, this drops the base adapter's book info and
     * content rows for this kind of review.
     */
    override fun needShowBookInfo(): Boolean {
        return false
    }

    override fun needShowContent(reviewWithExtra: ReviewWithExtra?): Boolean {
        return false
    }

    // Only type 18 (Kuaibao) articles with a URL show the download banner, and only if the app isn't installed
    override fun needShowDownLoadSection(): Boolean {
        // Every condition reads through mReview, so a null review or a null mpInfo makes this
        // false. The installed check uses the lazily cached value.
        return (mReview?.type == 18
                && !m.a(mReview?.mpInfo?.url)
                && mReview?.mpInfo?.isBottomBannerShow() == true
                && !kbInstalled)
    }

    override fun needShowAddShelfItem(): Boolean {
        return super.needShowAddShelfItem() || forceShowAddShelfView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        if (getItemViewType(position) == ItemViewType.BOOK_INFO.ordinal) {
            // This is the position inside the related block: position 7 with 5 rows before the
            // block gives 2. The same index is used for books and reviews, and getOrNull yields
            // null past the end of either list.
            val index = position - itemCountBeforeRelativeBooksAndReviews()
            val book = mReview?.relatedBooks?.getOrNull(index)
            val reviewWithExtra = mReview?.relatedReviews?.getOrNull(index)
            // A non-empty book list makes this a book row even when related reviews also exist,
            // which matches the count.
            if (!mReview?.relatedBooks.isNullOrEmpty()) {

                // A recycled view is reused only if it has the right class; any other view is
                // replaced by a new one.
                val bookInfoView: MPReviewDetailBookLayout = if (convertView != null && convertView is MPReviewDetailBookLayout) {
                    convertView
                } else {
                    MPReviewDetailBookLayout(mContext)
                }
                // Set again on every bind so the click uses this row's book; with a null book the
                // click is only logged.
                bookInfoView.setOnClickListener {
                    if (mReview?.type == 16) {
                        OsslogCollect.logReport(OsslogDefine.OfficialArticle.mp_article_book_click)
                    } else if (mReview?.type == 18) {
                        OsslogCollect.logReport(OsslogDefine.OfficialArticle.kuaibao_article_book_click)
                    }
                    book?.run {
                        listener?.onClickBookInfo(book)
                    }
                }
                book?.run {
                    bookInfoView.render(book, index < getRelativeBooksOrReviewsCount())
                }
                return bookInfoView
            }
            // Reached only when there are no related books, so every row here is a related review.
            val articleInfoView: MPReviewDetailArticleLayout = if (convertView != null && convertView is MPReviewDetailArticleLayout) {
                convertView
            } else {
                // Exposure is logged only when a new article view is created, not each time a
                // recycled one is rebound.
                OsslogCollect.logReport(OsslogDefine.OfficialArticle.Mp_Detail_Recommend_Bottom_Show)
                WRKotlinService.of(MPListService::class.java)
                        .logMpExposure(reviewWithExtra?.reviewId, "related")
                MPReviewDetailArticleLayout(mContext)
            }
            p.d(articleInfoView, e.a(mContext, 14))
            // Only the first related article gets the extra top spacing.
            if (index == 0) {
                p.g(articleInfoView, e.a(mContext, 18))
            }
            articleInfoView.onClickArticle = {
                mMpReviewListener?.onClickRelatedArticle(reviewWithExtra)
            }
            reviewWithExtra?.run {
                articleInfoView.render(reviewWithExtra)
            }
            return articleInfoView
        } else if (getItemViewType(position) == ItemViewType.BOOK_INFO_HEADER.ordinal) {
            val headerView: TextView = if (convertView != null && convertView is TextView) {
                convertView
            } else {
                TextView(mContext)
            }
            val horizontalSpace = mContext.resources.getDimensionPixelOffset(com.tencent.calvaza.eink.R.dimen.review_detail_padding_horizontal)
            headerView.setPadding(horizontalSpace, e.a(mContext, 32), horizontalSpace, e.a(mContext, 2))
            // Uses the same books-before-reviews choice as the rows beneath the header.
            val text = if (mReview?.relatedBooks.isNullOrEmpty()) "本文相关文章" else "本文相关书籍"
            headerView.text = text
            val titleColor = androidx.core.content.a.a(mContext, com.tencent.calvaza.aidl.R.color.config_color_gray_3)
            headerView.setTextColor(titleColor)
            headerView.textSize = 15f
            headerView.setSingleLine(true)
            return headerView
        } else if (getItemViewType(position) == ItemViewType.DOWNLOAD_SECTION.ordinal) {
            val downLoadSection: MPReviewDownLoadSection = if (convertView != null && convertView is MPReviewDownLoadSection) {
                convertView
            } else {
                // The click handler is attached only at creation, but it reads mMpReviewListener
                // at click time, so a later listener change still applies.
                MPReviewDownLoadSection(mContext,
                        androidx.core.content.a.c(mContext, com.tencent.calvaza.eink.R.drawable.icon_kb),
                        "下载天天快报，查看更多相关内容").apply {
                    setOnClickListener {
                        mMpReviewListener?.onClickDownLoadSection()
                    }
                }
            }
            return downLoadSection
        } else if (getItemViewType(position) == ItemViewType.ADD_SHELF.ordinal) {
            val addShelfView: ReviewDetailAddShelfView = if (convertView != null && convertView is ReviewDetailAddShelfView) {
                convertView
            } else {
                ReviewDetailAddShelfView(mContext).apply {
                    setOnButtonClickListener {
                        // Set before calling the listener, so the row stays listed whatever the
                        // base rule later decides.
                        forceShowAddShelfView = true
                        mMpReviewListener?.onClickAddShelf()
                    }
                }
            }
            // Rendered on every bind so the view always reflects the current isBookInShelf value.
            addShelfView.render(isBookInShelf)
            return addShelfView
        }
        return super.getView(position, convertView, parent)
    }

    fun setMPReviewListener(mpReviewListener: MPReviewDetailListener?) {
        setMMpReviewListener(mpReviewListener)
    }

    /**
     * Callbacks for taps on related articles, the download banner and the add-shelf button. A book
     * row click goes through listener, not this interface.
     */
    interface MPReviewDetailListener {
        fun onClickRelatedArticle(reviewWithExtra: ReviewWithExtra?)
        fun onClickDownLoadSection()
        fun onClickAddShelf()
    }
}
