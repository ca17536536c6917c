/*
 * Shows a review's comments in the controller's RecyclerView and routes user actions on them to
 * the view model. The init block observes reviewLiveData, and each ReviewInfo either replaces the
 * adapter's review and may start loadComments, or answers a pending comments request (bit 2 of
 * requestFor) as a new page or a load failure. The nested Adapter builds every row from mReview
 * alone: optional headers, hot comments, loaded comments and one trailing footer. Taps, long taps,
 * likes and load-more requests leave the adapter through its Callback, which the controller
 * implements by calling the view model or its own callback.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.view.ReviewDetailEmptyItemView
import com.tencent.calvaza.home.storyFeed.view.ReviewDetailLoadingItemView
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.view.ReviewCommentHeaderItemView
import com.tencent.calvaza.review.view.ReviewCommentItemViewWithAvatar
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.viewModel.ReviewDetailViewModel
import org.jetbrains.anko.dimen
import rx.Observable
import rx.Subscription
import rx.functions.Action1

class StoryDetailBottomCommentController constructor(fragment: CalvaZaFragment, viewModel: ReviewDetailViewModel, shortVideoMode: Boolean = false) : StoryDetailBottomBaseController(fragment, viewModel, shortVideoMode) {
	val fragment: CalvaZaFragment = fragment
	/**
	 * Each adapter event ends either in the view model or in the controller's callback. These
	 * methods read adapter only when they run, and by then it has been assigned.
	 */
	private val adapter: StoryDetailBottomCommentController.Adapter = Adapter(shortVideoMode).also { adp ->
		adp.callback = object:StoryDetailBottomCommentController.Adapter.Callback {
			override fun goProfile(user: User) { callback?.onUserClick(user) }
			// Opens the comment dialog only while a review is set. When the dialog emits 3, the
			// comment is removed from the loaded list and the view model is told, with flag 2,
			// that the review changed.
			private fun showDialog(holder: VH, comment: Comment) {
				val mReview: ReviewWithExtra = adapter.mReview ?: return
				val context: Context = holder.itemView.context
				val observable: Observable<Int> = ReviewUIHelper.showCommentDialog(context, mReview, comment)
				observable.subscribe(Action1<Int> { result: Int? ->
					if (result==3) { adapter.mReview?.comments?.remove(comment); if (adapter.mReview != null) viewModel.notifyReviewUpdated(mReview, 2) } }) }
			// Only comment rows pass this check. The current account's own comments open the
			// dialog, and anyone else's comment goes to the controller's onCommentClick.
			override fun onItemClick(holder: VH, comment: Comment) { val itemView: View = holder.itemView
				if (itemView is ReviewCommentItemViewWithAvatar) {
					if (comment.author?.userVid == AccountManager.getInstance().currentLoginAccountVid) showDialog(holder, comment)
					else { callback?.onCommentClick(itemView, comment) } }
			}
			override fun onItemLongClick(holder: VH, comment: Comment) { if (holder.itemViewType==5) { showDialog(holder, comment) } }
			override fun commentLike(commentId: String, view: View?) { adapter.mReview?.let { mReview->viewModel.doLikeComment(mReview, commentId, view) } }
			// Paging uses the view model's isNetworkBack flag, not the flag carried by the last
			// ReviewInfo.
			override fun onLoadMore(holder: VH, review: ReviewWithExtra) { viewModel.loadComments(review, viewModel.isNetworkBack) }
		}
	}
	init { recyclerView.adapter = adapter
		// Info for the review already shown counts as a comments response, except when it arrives
		// after the network with a positive count and an empty list. That case, like any different
		// review, goes through initSetReview and may request comments again.
		viewModel.reviewLiveData.observe(this, Observer { info: ReviewDetailViewModel.ReviewInfo? ->
			info?.reviewWithExtra?.let { r->
			if (r.reviewId == adapter.mReview?.reviewId
							&& (r.commentsCount <= 0 || !r.comments.isEmpty() || !info.isAfterNetWork))  {
				// Only a response to a comments request (bit 2) is used here, and the pending flag
				// is cleared before it is applied. Other updates for the same review change
				// nothing.
				if (info.requestFor and 2!=0) { viewModel.cancelRequestFor(2)
					if (info.isError) {adapter.setLoadFailed()}  else {adapter.setReview(r)}  }
			} else {
				initSetReview(r, info.isAfterNetWork) } }
	}) }
	/**
	 * Always sets the review. Comments are requested only when the count is nonzero and the review
	 * is either new to the adapter or still has an empty list. For example, a new review with
	 * commentsCount 12 triggers loadComments, but the same review with 20 already loaded does not.
	 */
	private fun initSetReview(review: ReviewWithExtra, isAfterNetwork: Boolean) { if (review.commentsCount == 0) { adapter.setReview(review) } else if (!(adapter.mReview?.reviewId == review.reviewId)) { adapter.setReview(review)
			viewModel.loadComments(review, isAfterNetwork) } else if (review.comments.size > 0) { adapter.setReview(review) } else { adapter.setReview(review)
			viewModel.loadComments(review, isAfterNetwork) } }
	class Adapter constructor(val shortVideoMode: Boolean) : RecyclerView.Adapter<VH>() {
		var mReview: ReviewWithExtra? = null
		var isLoadFailed: Boolean = false
		var callback: Callback? = null
		/**
		 * Only the last row, the footer, is rebound so it shows the error state. A tap on that row
		 * clears the flag again.
		 */
		fun setLoadFailed() {this.isLoadFailed = true; notifyItemChanged(itemCount - 1)}
		fun setReview(review: ReviewWithExtra) { mReview = review; notifyDataSetChanged() }
		/**
		 * Two header rows exist exactly when there are hot comments: one above the hot list and
		 * one above the regular list.
		 */
		private fun getCommentHeaderSize(): Int {val hotCommentCount: Int = mReview?.hotComments?.size ?: 0
			return if (hotCommentCount > 0) 2 else 0 }
		/**
		 * Example with 3 hot comments: row 0 is a header, rows 1 to 3 are hot[0..2], row 4 is a
		 * header and row 5 is comments[0]. Header rows produce index -1, so getOrNull returns null
		 * for them.
		 */
		private fun getComment(adapterPos: Int): Comment? { var comment: Comment? = null
			val hotCommentCount: Int = mReview?.hotComments?.size ?: 0
			if (hotCommentCount > 0) {
				val commentsPos: Int = adapterPos - 1
				if (commentsPos < hotCommentCount) { comment = mReview?.hotComments?.getOrNull(commentsPos) }
				else { comment = mReview?.comments?.getOrNull(adapterPos - hotCommentCount - getCommentHeaderSize()); }
			} else { comment = mReview?.comments?.getOrNull(adapterPos) }; return comment }
		/**
		 * With no review, or with a count of zero, a single row shows the loading or empty view.
		 * Otherwise the trailing 1 is the footer after all comments.
		 */
		override fun getItemCount(): Int { val mReview = this.mReview ?: return 1
			val commentCount: Int = mReview.commentsCount
			if (commentCount == 0) { return 1 }
			val hotCommentCount: Int = mReview.hotComments?.size ?: 0
			return hotCommentCount+ getCommentHeaderSize() + mReview.comments.size + 1 }
		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {val context: Context = parent.context;val spaceHor: Int = context.dimen(R.dimen.story_feed_detail_space_hor)
			val view: View = when (viewType) {
					1,2 -> {ReviewDetailLoadingItemView(context, shortVideoMode)}
					4 -> {ReviewDetailEmptyItemView(context, shortVideoMode).apply {this.setText("\u6682\u65e0\u8bc4\u8bba")} }
					// Only likes and profile taps are forwarded to the adapter callback. The other
					// listener methods keep their interface defaults.
					5 -> {ReviewCommentItemViewWithAvatar(context, spaceHor, shortVideoMode).apply {this.listener = object :ReviewCommentItemViewWithAvatar.ActionListener{
							override fun commentLike(commentId: String, view: View?) { callback?.commentLike(commentId, view) }
							override fun getLikeView(): View? { return super.likeView }
							override fun likeComment(comment: Comment, view: View?): Subscription { return super.likeComment(comment, view) }
							override fun doLike(comment: Comment, view: View?): Subscription { return super.doLike(comment, view) }
							override fun afterLikeComment(comment: Comment, view: View?): Subscription { return super.afterLikeComment(comment, view) }
							override fun gotoProfile(user: User) { callback?.goProfile(user) }
							override fun networkCommentAdd(reviewId: String, comment: Comment) { super.networkCommentAdd(reviewId, comment) }
					} }}
					6 -> {ReviewCommentHeaderItemView(context, spaceHor, shortVideoMode)}//ITEM_TYPE_COMMENT_HEADER, create ReviewCommentHeaderItemView
					else -> {View(context)}
				}
			return VH(view).apply {
				// A tap on the footer acts only after a failed load: it clears the error and
				// requests the next page again.
				itemClickAction = { holder: VH ->
					if (holder.itemViewType==5) {val comment = getComment(holder.adapterPosition)
							if (comment != null && callback!=null) {callback?.onItemClick(holder, comment)}
					} else if (holder.itemView is ReviewDetailLoadingItemView && mReview != null) {
							if (isLoadFailed){ isLoadFailed = false
								(holder.itemView as ReviewDetailLoadingItemView).showError(false, true)
								callback?.onLoadMore(holder, mReview!!) }
					}
				}
				// The long click is consumed only for comment rows. Other rows return false and
				// leave it unhandled.
				this.itemView.setOnLongClickListener {
					if (itemViewType == 5) {
						getComment(this.adapterPosition)?.let {callback?.onItemLongClick(this, it) }
						true } else false
				}
			}
		}
		override fun onBindViewHolder(viewHolder: VH, position: Int) {
			val view: View = viewHolder.itemView
			// The first argument is true only for the header at row 0, the one above the hot
			// comments.
			if (view is ReviewCommentHeaderItemView) {view.render(position==0,position!=0,true) }
			else if (view is ReviewCommentItemViewWithAvatar) {
				// There is no top divider on the first row or on a row directly below a header.
				val showDividerTop: Boolean = (position != 0) && (getItemViewType(position - 1)!=6)
				view.showDividerTop(showDividerTop, false)
				getComment(position)?.let{view.setData(it) }
			} else if (view is ReviewDetailLoadingItemView) {
				view.showError(isLoadFailed, true) }
		}
		/**
		 * Paging starts on its own when the load-more footer scrolls into view and the last load
		 * did not fail. After a failure, a tap on the footer is needed instead.
		 */
		override fun onViewAttachedToWindow(holder: VH) {super.onViewAttachedToWindow(holder)
			if (holder.itemView is ReviewDetailLoadingItemView && holder.itemViewType==2) {
					mReview?.let { val callback = this.callback
							if (callback != null && !isLoadFailed) callback.onLoadMore(holder, mReview!!) }
		}	}
		/**
		 * Example: commentsCount 25 with 20 loaded and no hot comments gives comment rows 0 to 19
		 * and row 20 as type 2. Once all 25 are loaded, row 25 becomes type 3, which
		 * onCreateViewHolder renders as a blank View.
		 */
		override fun getItemViewType(position: Int): Int { val mReview = this.mReview ?: return 1
			val commentCount: Int = mReview.commentsCount
			if (commentCount == 0) { return 4 }//ITEM_TYPE_EMPTY
			val list: MutableList<Comment> = mReview.comments
			if (list.isEmpty()) { return 1 }//ITEM_TYPE_LOADING_INIT
			val hotCommentCount: Int = mReview.hotComments?.size ?: 0
			if (hotCommentCount > 0 && position >= 0 && position < hotCommentCount + list.size + getCommentHeaderSize()) {
				val isCommentHeader: Boolean = (position == 0) or (position == hotCommentCount + 1)
				return if (isCommentHeader) 6 else 5//ITEM_TYPE_COMMENT //ITEM_TYPE_COMMENT_HEADER
			}
			if (position < list.size) return 5 //ITEM_TYPE_COMMENT
			return if (list.size >= commentCount) 3 else 2 } //ITEM_TYPE_LOADING_FINISH:  ITEM_TYPE_LOADING_MORE
		interface Callback {
			fun commentLike(commentId: String, view: View?)
			fun goProfile(user: User)
			fun onItemClick(holder: VH, comment: Comment)
			fun onItemLongClick(holder: VH, comment: Comment)
			fun onLoadMore( holder: VH, review: ReviewWithExtra)
		}
		/**
		 * The adapter compares view types with the raw numbers, not with these names, so changing
		 * a value here does not change the adapter's behaviour.
		 */
		companion object {
			const val ITEM_TYPE_LOADING_INIT = 1
			const val ITEM_TYPE_LOADING_MORE = 2
			const val ITEM_TYPE_LOADING_FINISH = 3
			const val ITEM_TYPE_EMPTY = 4
			const val ITEM_TYPE_COMMENT = 5
			const val ITEM_TYPE_COMMENT_HEADER = 6
		}
	}
}
