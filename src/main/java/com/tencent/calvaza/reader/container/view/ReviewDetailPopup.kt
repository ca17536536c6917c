/*
 * Full-screen popup that hosts a review detail list and relays the user's actions from its layout
 * to an outside Callback. The init block builds the layout, sets up its RecyclerView and registers
 * this popup as the layout's callback before adding it as a child. Callers set currentReview,
 * currentComment and currentPosition before the user sends text. doComment and doReplay then
 * forward the text with the stored review and comment and clear all three fields. scrollToComment
 * lines up a list position after layout.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import com.qmuiteam.qmui.widget.popup.QMUIFullScreenPopup
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.base.MatchParentLinearLayoutManager
import com.tencent.calvaza.ui.recyclerview.NoBlinkItemAnimator
import org.jetbrains.anko.AnkoLogger

abstract class ReviewDetailPopup(context: Context) : QMUIFullScreenPopup(context),
		ReviewPopupLayout.Callback,
		AnkoLogger,
		GetCurrentUserAction {
	protected lateinit var reviewPopupLayout: ReviewPopupLayout
	lateinit var mLayoutManager: LinearLayoutManager
	/**
	 * Stays null until setCallback is called, and while it is null every relayed action is
	 * dropped.
	 */
	var callback: Callback? = null
		private set

	fun setCallback(callback: Callback?) {
		this.callback = callback
	}
	/**
	 * Tracks the item being answered; -1 means no position.
	 */
	var currentReview: ReviewWithExtra? = null
	var currentPosition = -1
	var currentComment: Comment? = null

	init {
		reviewPopupLayout = ReviewPopupLayout(context)
		currentPosition = -1
		mLayoutManager = MatchParentLinearLayoutManager(context)
		reviewPopupLayout.recyclerView.layoutManager = mLayoutManager
		reviewPopupLayout.recyclerView.itemAnimator = NoBlinkItemAnimator()
		// Routes the layout's send and close events into the overrides below.
		reviewPopupLayout.callback = this
		addView(reviewPopupLayout)
	}


	/**
	 * Sends only when currentReview is set, and editText is not used. The fields are cleared even
	 * when nothing was sent, so a repeated send with no new selection does nothing.
	 */
	override fun doComment(editText: EditText, text: CharSequence, repost: Boolean) {
		currentReview?.let {
			callback?.doComment(it, text, repost)
		}
		currentPosition = -1
		currentReview = null
		currentComment = null
	}

	/**
	 * Needs both currentReview and currentComment; if either is null, the reply is dropped but the
	 * state is still reset.
	 */
	override fun doReplay(editText: EditText, text: CharSequence) {
		currentReview?.let { review ->
			currentComment?.let { comment ->
				callback?.doReplay(review, comment, text)
			}
		}
		currentPosition = -1
		currentReview = null
		currentComment = null
	}

	override fun onCloseClick() {
		callback?.onCloseClick()
	}

	/**
	 * A tap on the dark backdrop counts as a close.
	 */
	override fun onBlackClick() {
		callback?.onCloseClick()
	}

	/**
	 * Puts targetPosition at the bottom of the visible list. The offset is the list height minus
	 * its vertical padding minus the item height minus the item's top decoration. For example, a
	 * 1000px list with 20px padding at top and bottom, a 200px item and a 16px decoration gives
	 * 744. With delay set the scroll waits 250ms; otherwise it runs on the next post.
	 */
	protected fun scrollToComment(targetPosition: Int, delay: Boolean) {
		if (delay) {
			reviewPopupLayout.postDelayed({
				// In a reversed layout, offset 0 puts the item's bottom against the list's bottom
				// edge.
				if (mLayoutManager.reverseLayout) {
					mLayoutManager.scrollToPositionWithOffset(targetPosition, 0)
				} else {
					val view = mLayoutManager.findViewByPosition(targetPosition)
					if (view != null) {
						val decorMeas = mLayoutManager.getTopDecorationHeight(view)
						val offset = reviewPopupLayout.recyclerView.height - reviewPopupLayout.recyclerView.paddingTop - reviewPopupLayout.recyclerView.paddingBottom - view.height - decorMeas
						mLayoutManager.scrollToPositionWithOffset(targetPosition, offset)
					} else {
						// The item is not laid out, so its height is unknown and it is only
						// brought into view.
						mLayoutManager.scrollToPosition(targetPosition)
					}
				}
			}, 250)
		} else {
			reviewPopupLayout.post {
				if (mLayoutManager.reverseLayout) {
					mLayoutManager.scrollToPositionWithOffset(targetPosition, 0)
				} else {
					val view = mLayoutManager.findViewByPosition(targetPosition)
					if (view != null) {
						val decorMeas = mLayoutManager.getTopDecorationHeight(view)
						val offset = reviewPopupLayout.recyclerView.height - reviewPopupLayout.recyclerView.paddingTop - reviewPopupLayout.recyclerView.paddingBottom - view.height - decorMeas
						mLayoutManager.scrollToPositionWithOffset(targetPosition, offset)
					} else {
						mLayoutManager.scrollToPosition(targetPosition)
					}
				}
			}
		}
	}

	/**
	 * index values are the view types that ReviewDetailItemDecoration compares against.
	 */
	enum class ITEMTYPE(var index: Int) {
		TYPE_NONE(0),
		TYPE_AUTHOR_REVIEW(1),
		TYPE_USER_COMMENT(2),
		TYPE_COMMENT_MORE(3)
	}

	/**
	 * Every method has an empty default body, so implementers override only the ones they need.
	 */
	interface Callback {
		fun onCloseClick() {}
		fun onClickReview(review: ReviewWithExtra) {}
		fun onClickUserAvatar(user: User) {}
		fun onClickPraise(review: ReviewWithExtra) {}
		fun onClickMore(review: ReviewWithExtra) {}
		fun doComment(review: ReviewWithExtra, text: CharSequence, repost: Boolean) {}
		fun doReplay(review: ReviewWithExtra, comment: Comment, text: CharSequence) {}
		fun onClickSelfComment(review: ReviewWithExtra, comment: Comment) {}
	}
}
