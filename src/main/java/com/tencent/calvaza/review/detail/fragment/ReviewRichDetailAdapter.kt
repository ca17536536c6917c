/*
 * Drives a ListView for a review detail page. A fixed series of rows built from the review
 * (content, book info, reading items, add-to-shelf, time, related books, download section) comes
 * first, followed by comment rows from an inner CommentDirectorAdapter. getItemViewType walks
 * these sections in order, subtracting each section's size from the position, and comment rows
 * take the inner adapter's type shifted past ItemViewType.COUNT. getView binds comment rows
 * through the inner adapter, with a ViewDirectorHolder kept in the view's tag, and builds the
 * other rows itself. Setting review stores a clone and rebuilds the inner adapter when the id
 * changes. listener, scrollCallback and viewGetter connect clicks, scrolls and visible views to
 * the screen.
 */
package com.tencent.calvaza.review.detail.fragment

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.model.domain.Review
import android.content.Context
import android.text.SpannableString
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.clipboardutil.ClipBoardUtil
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.detail.view.ReviewDetailBookInfoView
import com.tencent.calvaza.review.detail.view.ReviewDetailBookLayout
import com.tencent.calvaza.review.detail.view.ReviewDetailChapterReviewInfoView
import com.tencent.calvaza.review.detail.view.ReviewDetailPlaceHolderView
import com.tencent.calvaza.review.detail.view.ReviewDetailQuoteBaseView
import com.tencent.calvaza.review.detail.view.ReviewDetailTimeLayout
import com.tencent.calvaza.review.fragment.ReviewFuncAggregationFragment
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.view.ReviewCommentItemViewWithAvatar
import com.tencent.calvaza.singlereviewservice.comment.CommentParent
import com.tencent.calvaza.singlereviewservice.comment.ReviewCommentParent
import com.tencent.calvaza.singlereviewservice.comment.ReviewEmptyCommentParent
import com.tencent.calvaza.singlereviewservice.domain.BaseCommentDomainHolder
import com.tencent.calvaza.singlereviewservice.domain.CommentDomainHolder
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.avatar.PraiseAndRepostAvatarsView
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.util.DrawUtils
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog
import moai.core.utilities.string.StringExtention
import org.jetbrains.anko.AnkoLogger
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * Compares the review author's vid with the logged-in account's vid; a null review, author or vid
 * gives false.
 */
fun Review?.isSelfReview(): Boolean = isSelfVid(this?.author?.userVid)
fun isSelfVid(vid: String?): Boolean {
    if (vid == null) return false
    // With no logged-in account the elvis returns false; otherwise only equal vid strings give
    // true.
    if ((AccountManager.getInstance().currentLoginAccount?.vid ?: return false) != vid) return false
    return true
}

open class ReviewRichDetailAdapter(protected val mFragment: CalvaZaFragment, protected var mReview: ReviewWithExtra?) : BaseAdapter(), AnkoLogger {
    /** The review the list shows; the screen sets it again after each change to the review. */
    var review: ReviewWithExtra?
        get() = mReview
        set(value) {
            updateReview(value)
        }

    /**
     * Turns an inner comment index into a list position; e.g. with 5 rows before the comments,
     * comment 0 sits at position 5.
     */
    open fun getCommentListViewPosition(pos: Int) : Int {
      return (pos + this.itemCountBeforeComments())
    }
    
    /**
     * No review means an empty list; otherwise the count is the rows before the comments, plus the
     * inner adapter's items when needShowComments allows.
     */
    override fun getCount() : Int {
      if (this.mReview == null) {
         return 0
      } else {
         if (this.needShowComments()) {
            return ((this.itemCountBeforeComments()) + this.mInnerCommentAdapter.getItemCount())
         } else {
            return this.itemCountBeforeComments()
         }
      }
    }
    
    /**
     * Every row returns the whole review, not a per-row item.
     */
    override fun getItem(position: Int) : Any? {
      return this.mReview
    }
    
    override fun getItemId(position: Int) : Long {
      return position.toLong()
    }
    
    /**
     * Rough row heights used before layout, keyed by the row's ItemViewType; types without their
     * own case, such as PLACE_HOLDER, count as 0.
     */
    fun getItemViewEstimatedHeight(position: Int) : Int {
      val res: Int
      val estimateType = ReviewRichDetailAdapter.ItemViewType.values()[this.getItemViewType(position)]
      when (estimateType) {
         ReviewRichDetailAdapter.ItemViewType.TIME -> res = ReviewDetailTimeLayout.estimatedHeight
         ReviewRichDetailAdapter.ItemViewType.CONTENT -> res = QMUIDisplayHelper.dp2px(this.mContext, 100)
         ReviewRichDetailAdapter.ItemViewType.GENERAL_REVIEW_QUOTE -> res = QMUIDisplayHelper.dp2px(this.mContext, 180)
         ReviewRichDetailAdapter.ItemViewType.REPOST_AND_LIKE -> res = PraiseAndRepostAvatarsView.getEstimatedHeight(this.mContext)
         ReviewRichDetailAdapter.ItemViewType.BOOK_INFO -> res = QMUIDisplayHelper.dp2px(this.mContext, 120)
         ReviewRichDetailAdapter.ItemViewType.WEEKLY_BOOK_INFO -> res = QMUIDisplayHelper.dp2px(this.mContext, 90)
         ReviewRichDetailAdapter.ItemViewType.COMMENTS -> res = ReviewCommentItemViewWithAvatar.getEstimatedHeight(this.mContext)
         else -> res = 0
      }
      return res
    }
    
    /**
     * Removes sections from the front in the same order the counting helpers add them: two static
     * rows, reading items, add-shelf, time, related header, related rows, download, then comments.
     * Example with static rows on, the book not on the shelf, time shown and nothing else: 0 is
     * CONTENT or PLACE_HOLDER, 1 is the info-box row, 2 is ADD_SHELF, 3 is TIME, and 4 maps to
     * comment 0.
     */
    override fun getItemViewType(pos: Int) : Int {
      var realPos = pos
      // Both static rows always take their slots, falling back to PLACE_HOLDER, so they stay
      // STATIC_ITEM_COUNT rows as itemCountBeforeReadingItem assumes.
      if (this.needShowStaticItem()) {
         if (realPos == 0) {
            if (this.needShowContent(this.mReview)) {
               return ReviewRichDetailAdapter.ItemViewType.CONTENT.ordinal
            } else {
               return ReviewRichDetailAdapter.ItemViewType.PLACE_HOLDER.ordinal
            }
         } else {
            realPos--
            if (realPos == 0) {
               // Second static row: a placeholder with the info box off, the weekly layout when
               // opened from weekly, else the book card when needShowBookInfo holds.
               if (!this.needShowInfoBox()) {
                  return ReviewRichDetailAdapter.ItemViewType.PLACE_HOLDER.ordinal
               } else if (this.mIsFromWeekly) {
                  return ReviewRichDetailAdapter.ItemViewType.WEEKLY_BOOK_INFO.ordinal
               } else if (this.needShowBookInfo()) {
                  return ReviewRichDetailAdapter.ItemViewType.BOOK_INFO.ordinal
               }
               return ReviewRichDetailAdapter.ItemViewType.PLACE_HOLDER.ordinal
            } else {
               realPos--
            }
         }
      }
      if (this.needShowReadingItem()) {
         if (realPos < this.getReadingItemCount()) {
            return ReviewRichDetailAdapter.ItemViewType.READING_ITEM.ordinal
         }
         realPos -= this.getReadingItemCount()
      }
      if (this.needShowAddShelfItem()) {
         if (realPos == 0) {
            return ReviewRichDetailAdapter.ItemViewType.ADD_SHELF.ordinal
         }
         realPos--
      }
      if (this.needShowTime()) {
         if (realPos == 0) {
            return ReviewRichDetailAdapter.ItemViewType.TIME.ordinal
         }
         realPos--
      }
      if (this.needShowBookInfoTitle()) {
         if (realPos == 0) {
            return ReviewRichDetailAdapter.ItemViewType.BOOK_INFO_HEADER.ordinal
         }
         realPos--
      }
      if (this.needShowBottomRelativeBooksOrReviews()) {
         if (realPos < this.getRelativeBooksOrReviewsCount()) {
            return ReviewRichDetailAdapter.ItemViewType.BOOK_INFO.ordinal
         }
         realPos -= this.getRelativeBooksOrReviewsCount()
      }
      if (this.needShowDownLoadSection()) {
         if (realPos == 0) {
            return ReviewRichDetailAdapter.ItemViewType.DOWNLOAD_SECTION.ordinal
         }
         realPos--
      }
      // Comment types are offset by COUNT's ordinal, 17, so inner type 2 becomes 19.
      // getViewTypeCount allows only 8 such types, so inner types must stay within 0 to 7.
      // Positions past the last comment get PLACE_HOLDER.
      if (realPos < this.mInnerCommentAdapter.getItemCount()) {
         return ReviewRichDetailAdapter.ItemViewType.COUNT.ordinal + this.mInnerCommentAdapter.getItemViewType(realPos)
      } else {
         return ReviewRichDetailAdapter.ItemViewType.PLACE_HOLDER.ordinal
      }
    }
    
    protected open fun getLikesCount() : Int {
      val review = this.mReview
      if (review != null) {
         return review.likesCount
      }
      return 0
    }
    
    override fun getView(position: Int, convertView: View?, parent: ViewGroup) : View {
      var convertView = convertView
      // Negative for rows above the comments, which sends them to the static branch below.
      val realCommentPosition = this.getRealCommentPosition(position)
      if (realCommentPosition >= 0 && realCommentPosition < this.mInnerCommentAdapter.getItemCount()) {
         // A recycled view is reused only when its tag holds a ViewDirectorHolder and rebinding
         // succeeds; a failed bind is logged and a fresh view is built instead.
         if (convertView != null) {
            @Suppress("UNCHECKED_CAST")
            val holder = convertView.tag as? ViewDirectorHolder<ViewDirector>
            if (holder != null) {
               try {
                  this.mInnerCommentAdapter.onBindViewHolder(holder, realCommentPosition)
                  return convertView
               } catch (e: Throwable) {
                  WRLog.log(Log.WARN, "ReviewRichDetailAdapter", "getView: failed to bind holder", e)
               }
            }
         }
         val itemViewType = this.mInnerCommentAdapter.getItemViewType(realCommentPosition)
         var view: View = this.mInnerCommentAdapter.onCreateView(parent, itemViewType)
         val director = this.mInnerCommentAdapter.onCreateViewDirector(view, itemViewType)
         // comment items of view type 7 are wrapped in a horizontally padded container
         if (itemViewType == 7) {
            val container = FrameLayout(this.mContext)
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; the item gets 20dp of
            // padding on each side.
            container.setLayoutParams(ViewGroup.LayoutParams(-1, -2))
            val paddingLeftRight = DrawUtils.dip2px(20.0f)
            container.setPadding(paddingLeftRight, 0, paddingLeftRight, 0)
            container.addView(view)
            view = container
         }
         val holder = ViewDirectorHolder(view, director)
         // The holder goes on the outermost view, container included, because
         // getDirectorByPosition and the reuse check above both read it from there.
         view.tag = holder
         this.mInnerCommentAdapter.onBindViewHolder(holder, realCommentPosition)
         return view
      } else {
         // Each static row reuses convertView only if it is already the matching view class;
         // otherwise a new view replaces it.
         val itemType = this.getItemViewType(position)
         if (itemType == ReviewRichDetailAdapter.ItemViewType.TIME.ordinal) {
            val timeLayout: ReviewDetailTimeLayout
            if (convertView is ReviewDetailTimeLayout) {
               timeLayout = convertView
            } else {
               timeLayout = ReviewDetailTimeLayout(this.mContext)
               convertView = timeLayout
               timeLayout.listener = this.listener
            }
            // Top padding is added only under a real row; at position 0 or below a placeholder the
            // time row has no top padding.
            if ((position != 0) && (this.getItemViewType(position - 1) != ReviewRichDetailAdapter.ItemViewType.PLACE_HOLDER.ordinal)) {
               QMUIViewHelper.setPaddingTop(timeLayout, this.mContext.resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.review_detail_time_paddingTop))
            } else {
               QMUIViewHelper.setPaddingTop(timeLayout, 0)
            }
            timeLayout.render(this.mReview)
         } else if (itemType == ReviewRichDetailAdapter.ItemViewType.CONTENT.ordinal) {
            if (convertView == null || (convertView !is WRQQFaceView)) {
               val textView = WRQQFaceView(this.mContext)
               convertView = textView
               val dimensionForContainer = this.mContext.resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.review_detail_shadow_container_padding_horizontal)
               textView.setBackgroundResource(com.tencent.qbar.R.color.qmui_config_color_white)
               textView.setPadding(dimensionForContainer, 0, dimensionForContainer, QMUIDisplayHelper.dp2px(this.mContext, 19))
            }
            val textView = (convertView as WRQQFaceView)
            // Starts at 18dp; a review with a title gets 16dp below.
            textView.setTextSize(QMUIDisplayHelper.dp2px(this.mContext, 18))
            if (!(ReviewUIHelper.isAudioReview(this.mReview) && this.mReview?.type == 9 && this.mReview?.type == 16
                        && this.mReview?.type == 18 && this.mReview?.type == 3 && this.mReview?.type == 2
                        && this.mReview?.type == 28)) {
               if (!this.mReview?.title.isNullOrEmpty()) {
                  textView.setTextSize(QMUIDisplayHelper.dp2px(this.mContext, 16))
               }
            }
            textView.setTextColor(ContextCompat.getColor(this.mContext, com.tencent.weread.qr.R.color.config_color_black))
            // A long press offers to copy the raw content; returning false leaves the event
            // unconsumed.
            textView.setOnLongClickListener {
               val content = this.mReview?.content
               if (content != null) {
                  this.showCopyDialog(content)
               }
               false
            }
            this.mReview?.let {
               // Null content shows as empty text, and line breaks are trimmed by ReviewUIHelper
               // before display.
               val content = StringExtention.replaceObjcharater(if (it.content == null) "" else it.content)
               val trimContent = ReviewUIHelper.trimLineBreak(content)
               textView.setText(trimContent)
               val ranges = ReviewUIHelper.findBookNameInClude(trimContent)
               for (range in ranges) {
                  range.second
                  trimContent.length
               }
            }
         } else if (itemType == ReviewRichDetailAdapter.ItemViewType.BOOK_INFO.ordinal) {
            if ((convertView == null) || (convertView !is ReviewDetailBookInfoView)) {
               val infoView = ReviewDetailBookInfoView(this.mContext)
               convertView = infoView
            }
            val infoView = (convertView as ReviewDetailBookInfoView)
            // Set on every bind, so a recycled info view always uses the current listener.
            infoView.listener = this.listener
            val review = this.mReview
            infoView.render(review, this.needShowContent(review))
         } else if (itemType == ReviewRichDetailAdapter.ItemViewType.WEEKLY_BOOK_INFO.ordinal) {
            if ((convertView == null) || (convertView !is ReviewDetailBookLayout)) {
               val bookInfoView = ReviewDetailBookLayout(this.mContext)
               convertView = bookInfoView
            }
            val bookInfoView = (convertView as ReviewDetailBookLayout)
            // The click reads the book when tapped, so it follows a review set after binding; with
            // no book it does nothing.
            bookInfoView.setOnClickListener {
               val book = this.mReview?.book
               if (book != null) {
                  this.listener?.onClickBookInfo(book)
               }
            }
            val dividerColor = ContextCompat.getColor(this.mContext, com.tencent.weread.qr.R.color.config_color_reader_white_07)
            bookInfoView.updateTopDivider(0, 0, 1, dividerColor)
            bookInfoView.updateBottomDivider(0, 0, 1, dividerColor)
            val book = this.mReview?.book
            if (book != null) {
               bookInfoView.render(book)
            }
         } else if (itemType == ReviewRichDetailAdapter.ItemViewType.CHAPTER_REVIEW_INFO.ordinal) {
            if ((convertView == null) || (convertView !is ReviewDetailChapterReviewInfoView)) {
               val infoView = ReviewDetailChapterReviewInfoView(this.mContext)
               convertView = infoView
            }
            val infoView = (convertView as ReviewDetailChapterReviewInfoView)
            infoView.listener = this.listener
            val review = this.mReview
            infoView.render(review, this.needShowContent(review))
         } else {
            if ((convertView == null) || (convertView !is ReviewDetailPlaceHolderView)) {
               val holderView = ReviewDetailPlaceHolderView(this.mContext)
               convertView = holderView
            }
         }
         // Static rows are marked clickable, so each row view handles its own touches.
         convertView.isClickable = true
         return convertView
      }
    }
    
    /**
     * 17 fixed types (TIME through READING_ITEM) plus 8 slots for shifted comment types, 25 in
     * all.
     */
    override fun getViewTypeCount() : Int {
      return (ReviewRichDetailAdapter.ItemViewType.COUNT.ordinal + 8)
    }
    
    /**
     * 2 while static rows are on, else 0.
     */
    protected fun itemCountBeforeReadingItem() : Int {
      if (this.needShowStaticItem()) {
         return STATIC_ITEM_COUNT
      }
      return 0
    }
    
    protected fun itemCountBeforeRelativeBooksAndReviews() : Int {
      // Example: 2 static rows + 0 reading items + 1 add-shelf + 1 time + no related header gives
      // 4.
      val count = ((((this.itemCountBeforeReadingItem()) + (if (this.needShowReadingItem()) this.getReadingItemCount() else 0)) + (if (this.needShowAddShelfItem()) 1 else 0)) + (if (this.needShowTime()) 1 else 0))
      return (count + (if (this.needShowBookInfoTitle()) 1 else 0))
    }
    
    fun notifyLoadingError() {
      // Redraws only while showLoading is true.
      if (!this.showLoading) {
         return 
      }
      this.notifyDataSetChanged()
    }
    
    /**
     * Returns 0 here, so the reading section appears only when an override returns more.
     */
    protected open fun getReadingItemCount() : Int {
      return 0
    }
    
    protected open fun getRefContentsCount() : Int {
      val review = this.mReview
      if (review != null) {
         return review.refCount
      }
      return 0
    }
    
    protected open fun getRefUserCount() : Int {
      var ret = 0
      val refUsers = this.mReview?.refUsers
      if (refUsers != null) {
         ret = refUsers.size
      }
      return ret
    }
    
    protected open fun getRelativeBooksOrReviewsCount() : Int {
      return 0
    }
    
    protected open fun getRepostByCount() : Int {
      val review = this.mReview
      if (review != null) {
         return review.repostCount
      }
      return 0
    }
    
    protected open fun getRepostTotalCount() : Int {
      // Repost count plus quoted count; e.g. 3 reposts and 2 references give 5.
      return (this.getRepostByCount() + this.getRefContentsCount())
    }
    
    /**
     * Reposters come first, then reference users not already present. Example: repostBy [A, B] and
     * refUsers [B, C] give [A, B, C]. Null when both counts are 0. The repost side is gated by
     * repostCount, not by the list's size.
     */
    fun getRepostUser() : List<User>? {
      val hasRepostBy = (this.getRepostByCount() > 0)
      val hasRefUser = (this.getRefUserCount() > 0)
      if (!hasRepostBy && !hasRefUser) {
         return null
      }
      val result = java.util.ArrayList<User>()
      var users: List<User>? = null
      if (hasRepostBy) {
         val repostUsers = this.mReview?.repostBy
         if (repostUsers != null) {
            result.addAll(repostUsers)
         }
      }
      if (hasRefUser) {
         users = this.mReview?.refUsers
         if (hasRepostBy) {
            if (users != null) {
               // Here getRefUserCount is refUsers.size, so subList covers the whole list, and
               // entries already taken from repostBy are skipped.
               result.addAll(users.subList(0, this.getRefUserCount()).filter { !result.contains(it) })
            }
         } else if (users != null) {
            result.addAll(users)
         }
      }
      return result
    }
    
    /**
     * Switches the second static row to the weekly book layout and redraws.
     */
    fun setIsFromWeekly(isFromWeekly: Boolean) {
      this.mIsFromWeekly = isFromWeekly
      this.notifyDataSetChanged()
    }
    
    /**
     * Controls the ADD_SHELF row; changing isBookInShelf redraws through its setter.
     */
    protected open fun needShowAddShelfItem() : Boolean {
      return !this.isBookInShelf
    }
    
    protected open fun needShowBookInfo() : Boolean {
      // Book info is off for type 14 reviews and for reviews that go straight to a lecture list,
      // and otherwise needs a book.
      val flag = (!AudioUIHelper.isDirectGoLectureList(this.mReview)) && (this.mReview?.type != 14)
      return (if (flag) this.mReview?.book != null else false)
    }
    
    private fun needShowBookInfoTitle() : Boolean {
      return this.needShowBottomRelativeBooksOrReviews()
    }
    
    private fun needShowBottomRelativeBooksOrReviews() : Boolean {
      return (this.getRelativeBooksOrReviewsCount() > 0)
    }
    
    open fun needShowComments() : Boolean {
      return true
    }
    
    protected open fun needShowContent(review: ReviewWithExtra?) : Boolean {
      val content = review?.content
      return !(content.isNullOrEmpty())
    }
    
    protected open fun needShowDownLoadSection() : Boolean {
      return false
    }
    
    protected open fun needShowInfoBox() : Boolean {
      return true
    }
    
    private fun needShowReadingItem() : Boolean {
      return (this.getReadingItemCount() > 0)
    }
    
    protected open fun needShowStaticItem() : Boolean {
      return true
    }
    
    protected open fun needShowTime() : Boolean {
      // Chapter-info reviews get no time row.
      return !ReviewUIHelper.isChapterInfoReview(this.mReview)
    }
    
    private fun commentHeaderCount() : Int {
      // 2 header rows when there are hot comments, else 0.
      return if ((this.mReview?.hotComments?.size ?: 0) > 0) 2 else 0
    }
    
    private fun contentHandle(review: ReviewWithExtra) : CharSequence {
      val content = StringExtention.replaceObjcharater(if (review.content == null) "" else review.content)
      return SpannableString(content)
    }
    
    private fun showCopyDialog(contentString: String) {
      // A one-item menu: choice 0 copies the text and shows a toast; any choice closes the dialog.
      QMUIDialog.MenuDialogBuilder(this.mContext).addItems(arrayOf(this.mContext.resources.getString(com.tencent.calvaza.eink.R.string.copy))) { dialog, which ->
         if (which == 0) {
            ClipBoardUtil.copyToClipboard(this.mContext, contentString)
            Toasts.s(com.tencent.weread.qr.R.string.copy_success)
         }
         dialog.dismiss()
      }.create().show()
    }
    
    override fun notifyDataSetChanged() {
      // Every redraw must run on the main thread; inner adapter refreshes reach here through
      // refreshAll.
      UIUtil.assertInMainThread()
      super.notifyDataSetChanged()
    }
    
    open fun getRealCommentPosition(pos: Int) : Int {
      return (pos - this.itemCountBeforeComments())
    }
    
    private fun itemCountBeforeComments() : Int {
      // Adds related rows, the download row and one row when the review has likes. Example: 4 + 0
      // + 0 + 1 = 5, so list position 7 is comment 2.
      return this.itemCountBeforeRelativeBooksAndReviews() + (if (this.needShowBottomRelativeBooksOrReviews()) this.getRelativeBooksOrReviewsCount() else 0) + (if (this.needShowDownLoadSection()) 1 else 0) + (if ((this.getLikesCount() > 0)) 1 else 0)
    }
    
    private fun updateReview(review: ReviewWithExtra?) {
      val extra: ReviewWithExtra?
      if (review != null) {
         // The adapter keeps a new ReviewWithExtra filled by cloneFrom, not the caller's object.
         extra = ReviewWithExtra()
         extra.cloneFrom(review)
      } else {
         extra = null
      }
      this.mReview = extra
      val reviewId = extra?.reviewId ?: ""
      // The inner adapter's CommentParent is fixed when it is built, so it is replaced only when
      // the review id changes; same-id updates just redraw.
      if (mLastReviewId != reviewId ) {
         this.mInnerCommentAdapter.release()
         this.mInnerCommentAdapter = RichReviewInnerCommentAdapter(this.mReview)
         mLastReviewId = reviewId
      }
      this.notifyDataSetChanged()
    }
    
    private fun commentParentFor(review: ReviewWithExtra?) : CommentParent {
      // Picks the comment to seek, as in the controller: scrollToComment "c9" with level-1 "c1"
      // alone gives parent "c1" and sub-comment "c9". The checks use isNullOrEmpty because all
      // three ids are null when the fragment is not a BaseReviewRichDetailFragment.
      val reviewId = review?.reviewId ?: return ReviewEmptyCommentParent
      val name = review.author?.name ?: ""
      val selfReview = review.isSelfReview()
      return if (findCommentId.isNullOrEmpty()) {
         ReviewCommentParent(name, reviewId, selfReview)
      } else if (findCommentIdLevel1.isNullOrEmpty()) {
         ReviewCommentParent(name, reviewId, selfReview, findCommentId)
      } else if (findCommentIdLevel2.isNullOrEmpty()) {
         ReviewCommentParent(name, reviewId, selfReview, findCommentIdLevel1, findCommentId)
      } else {
         ReviewCommentParent(name, reviewId, selfReview, findCommentIdLevel1, findCommentIdLevel2, findCommentId)
      }
    }
    
    companion object {
        @JvmStatic
        val STATIC_ITEM_COUNT: Int = 2
    }
    val mContext: Context = mFragment.context
    /**
     * Starts true with no review or with fewer comments loaded than commentsCount, e.g. 20 of 35.
     * The initializer bypasses the setter, so construction triggers no redraw.
     */
    var showLoading: Boolean = mReview?.let { it.comments.size < it.commentsCount } ?: true
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var fromOldToNew: Boolean = true
    /**
     * Null when built without a review; updateReview compares against it to decide whether to
     * rebuild the inner adapter.
     */
    private var mLastReviewId: String? = mReview?.reviewId
    /**
     * Taken from the fragment's constructorData at construction and fixed afterward; the comment
     * to seek is its scrollToComment.
     */
    private val findCommentId: String? = if (mFragment is BaseReviewRichDetailFragment) mFragment.constructorData.scrollToComment else null
    private val findCommentIdLevel1: String? = if (mFragment is BaseReviewRichDetailFragment) mFragment.constructorData.commentIdLevel1 else null
    private val findCommentIdLevel2: String? = if (mFragment is BaseReviewRichDetailFragment) mFragment.constructorData.commentIdLevel2 else null
    private val mOnComment: (View, BaseCommentDomainHolder, Int) -> Unit = { view, domainHolder, i ->
        if (domainHolder is CommentDomainHolder) {
            // Reports the comment's list position: its inner index plus the rows before the
            // comments.
            listener?.onClickComment(domainHolder.comment, i + itemCountBeforeComments(), view)
        }
    }
    /**
     * Declared after mContext, the find ids and mOnComment because building it reads them; above
     * them they would still be unset.
     */
    private var mInnerCommentAdapter: RichReviewInnerCommentAdapter = RichReviewInnerCommentAdapter(mReview)
    private var mIsFromWeekly: Boolean = false
    var scrollCallback: ((Int) -> Unit)? = null
    var viewGetter: ((Int) -> View?)? = null
    var listener: ReviewDetailListener? = null
    var isBookInShelf: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var hasLoadingError: Boolean = false
    
    private inner class RichReviewInnerCommentAdapter(review: ReviewWithExtra?) : CommentDirectorAdapter(mFragment, commentParentFor(review), 450L) {
        /**
         * Turns on the top divider and installs the click handler before
         * jumpToFindSubCommentIfNeed runs.
         */
        init {
            setTopDivider(true)
            onComment = this@ReviewRichDetailAdapter.mOnComment
            jumpToFindSubCommentIfNeed()
        }
        
        override fun getDirectorByPosition(position: Int) : ViewDirector? {
          // Finds a comment's bound director through viewGetter and the holder getView left in the
          // tag; null when the row has no view or another kind of tag.
          val view = this@ReviewRichDetailAdapter.viewGetter?.invoke(position + this@ReviewRichDetailAdapter.itemCountBeforeComments())
          val tag = view?.tag
          if (tag == null) {
             return null
          } else if (tag is ViewDirectorHolder<*>) {
             return tag.director
          }
          return null
        }
        
        override fun refreshAll() {
          // Runs the whole-list redraw in a main-thread emission, so inner updates always satisfy
          // the assertion in notifyDataSetChanged.
          val jobFactory = Observable.just(Integer.valueOf(1)).subscribeOn(AndroidSchedulers.mainThread())
          jobFactory.subscribe {
             this@ReviewRichDetailAdapter.notifyDataSetChanged()
          }
        }
        
        override fun refreshItem(position: Int) {
          // This list does not update single rows, so any one item change redraws everything.
          this.refreshAll()
        }
        
        override fun scrollToItem(commentId: String) : Boolean {
          // Converts to a list position before calling scrollCallback; without a callback it
          // returns false.
          val position = this.getPositionByCommentId(commentId)
          val callback = this@ReviewRichDetailAdapter.scrollCallback
          if (callback != null) {
             callback.invoke(position + this@ReviewRichDetailAdapter.itemCountBeforeComments())
             return true
          }
          return false
        }
        
    }
    
    /**
     * Ordinals are the view type numbers the list stores. COUNT, 17, is the base added to comment
     * types, so inserting a constant shifts every comment type and changes the total in
     * getViewTypeCount.
     */
    enum class ItemViewType {
        TIME,
        REPOST_AND_LIKE,
        COMMENTS_HEADER,
        COMMENTS,
        CONTENT,
        DOWNLOAD_SECTION,
        BOOK_INFO_HEADER,
        BOOK_INFO,
        GENERAL_REVIEW_QUOTE,
        MP_REVIEW_QUOTE,
        PLACE_HOLDER,
        WEEKLY_BOOK_INFO,
        REWARD,
        LOADING,
        CHAPTER_REVIEW_INFO,
        ADD_SHELF,
        READING_ITEM,
        COUNT
    }
    
    /**
     * Combines the action listeners of the row views so one object handles them all.
     */
    interface ReviewDetailListener : ReviewDetailQuoteBaseView.ActionListener, ReviewDetailBookInfoView.ActionListener, ReviewCommentItemViewWithAvatar.ActionListener, ReviewDetailTimeLayout.ActionListener, ReviewDetailChapterReviewInfoView.ActionListener {
        // Declared by more than one of the listeners above; one implementation serves them all.
        override fun gotoProfile(user: User)

        fun gotoFuncAggregation(target: ReviewFuncAggregationFragment.TARGET)
        
        /**
         * position is the row's list position, computed by mOnComment.
         */
        fun onClickComment(comment: Comment?, position: Int, owner: View)
        
        fun onLoadMore()
        
        fun showCommentDialog(comment: Comment)
        
    }
}
