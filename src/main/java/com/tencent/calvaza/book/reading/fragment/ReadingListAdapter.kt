/*
 * Shows a book's reading list in a RecyclerView: an optional suggested-friends row at the top, one
 * row per reading item, and, when fewer items are loaded than the day's total count, a trailing
 * row showing the loaded count. getItem and getItemViewType map every adapter position through the
 * same offsets, so the header row shifts data indices by one. User actions from row views are not
 * handled here. They are packed into ReadingListOperation objects and pushed through mObservable
 * to an outside subscriber. Likes are toggled locally first, then refreshed with a payload so only
 * the praise animation plays.
 */
package com.tencent.calvaza.book.reading.fragment

import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.R
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.reading.view.ReadingListItemView
import com.tencent.calvaza.book.reading.view.SuggestedFriendsItemView
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.readingstatservice.domain.MixReadingItem
import com.tencent.calvaza.readingstatservice.domain.ReadingList
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.util.DensityUtil
import rx.subjects.PublishSubject

/**
 * countData supplies only the todayReadingCount that decides whether the trailing count row
 * appears. isFriendsReading suppresses that row entirely.
 */
class ReadingListAdapter(private val book: Book, private var countData: ReadingList?, private val isFriendsReading: Boolean) : RecyclerView.Adapter<VH>(), ScrollToUserAdapterInf, GetCurrentUserAction {
    private var readingList: ReadingList? = null
    /**
     * Becomes true the first time the presenter has a non-empty list and is never reset here, so
     * the header row stays once shown even if a later presenter is empty.
     */
    private var hasShownSuggestedFriends: Boolean = false
    private var suggestedFriendsPresenter = SuggestedFriendsPresenter("")
    /**
     * Event stream for all row actions. Because it is a PublishSubject, subscribers receive only
     * operations emitted after they subscribe.
     */
    val mObservable = PublishSubject.create<ReadingListOperation>()
    override var mLayoutManager: LinearLayoutManager? = null
    override var mRecyclerView: RecyclerView? = null
    override var mPlayAnimationPos = -1

    /**
     * Adds bottom spacing only below the suggested-friends row; every other row gets a zero
     * offset.
     */
    class ItemDecoration(var context: Context) : RecyclerView.ItemDecoration() {
        private val space: Int = context.resources.getDimensionPixelSize(R.dimen.readingProgressSuggestedFriendsItemBottomSpace)
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val itemViewType = parent.getChildViewHolder(view)?.itemViewType
            if (itemViewType != null && itemViewType == ITEM_TYPE_SUGGESTED_FRIENDS) {
                outRect.set(0, 0, 0, space)
            } else {
                outRect.set(0, 0, 0, 0)
            }
        }
    }

    /**
     * Mutable event record whose type selects the action, and only some fields are filled per
     * type. mixReadingItem is set for item, author and praise clicks; user is set for follow,
     * profile and remove; isLike is set only for praise, where it holds the state after the
     * toggle.
     */
    class ReadingListOperation {

        var type: Int = 0
        var user: User? = null
        var mixReadingItem: MixReadingItem? = null
        var isLike = false

        companion object {
            val TYPE_CLICK_REVIEW_AUTHOR = 0
            val TYPE_CLICK_PRAISE = 1
            val TYPE_CLICK_ITEM = 3
            val TYPE_CLICK_PROFILE = 4
            val TYPE_CHANGE_SUGGESTED_FRIENDS = 5
            val TYPE_TOGGLE_FOLLOW = 6
            val TYPE_SEE_MORE_SUGGESTED_FRIENDS = 7
            val TYPE_REMOVE_SUGGESTED = 8
        }
    }


    /**
     * Maps an adapter position to a data item. With the header shown, position 0 returns null and
     * later positions shift down by one. Positions past the data, such as the trailing count row,
     * also return null. Example: header shown, 3 items, position 2 gives data index 1.
     */
    private fun getItem(position: Int): MixReadingItem? {
        var pos = position
        if (showSuggestedFriendsView()) {
            if (pos == 0) {
                return null
            }
            pos -= 1
        }

        val count = readingListDataCount()

        if (pos < count) {
            return readingList?.readingListData?.get(pos)
        }

        if (needShowLimitCountItemView()) {
            return null
        }

        return null
    }

    /**
     * mixReadingItem may be null if the position no longer maps to data.
     */
    private fun clickReadingProgress(i: Int) {
        val item = getItem(i)

        val operation = ReadingListOperation()
        operation.mixReadingItem = item
        operation.type = ReadingListOperation.TYPE_CLICK_ITEM
        mObservable.onNext(operation)
    }

    private fun clickProfileArea(position: Int) {
        val item = getItem(position)
        val operation = ReadingListOperation()
        operation.mixReadingItem = item
        operation.type = ReadingListOperation.TYPE_CLICK_REVIEW_AUTHOR
        mObservable.onNext(operation)
    }

    /**
     * Replaces both the data and the presenter and redraws everything, since the header's presence
     * and all positions can change.
     */
    fun setData(data: ReadingList, suggestedFriendsPresenter: SuggestedFriendsPresenter) {
        readingList = data
        this.suggestedFriendsPresenter = suggestedFriendsPresenter
        notifyDataSetChanged()
    }

    /**
     * Rebinds only position 0, where the suggested-friends row sits when shown.
     */
    fun changeSuggestedFriends(suggestedFriendsPresenter: SuggestedFriendsPresenter) {
        this.suggestedFriendsPresenter = suggestedFriendsPresenter
        notifyItemChanged(0)
    }

    private fun changeSuggestedFriends() {
        val operation = ReadingListOperation()
        operation.type = ReadingListOperation.TYPE_CHANGE_SUGGESTED_FRIENDS
        mObservable.onNext(operation)
    }

    private fun seeMoreSuggestedFriends() {
        val operation = ReadingListOperation()
        operation.type = ReadingListOperation.TYPE_SEE_MORE_SUGGESTED_FRIENDS
        mObservable.onNext(operation)
    }

    private fun readingListDataCount(): Int {
        return readingList?.readingListData?.size ?: 0
    }

    /**
     * Runs on every count, type and position lookup. Once the flag is true it returns at once
     * without consulting the presenter again.
     */
    private fun showSuggestedFriendsView(): Boolean =
            if (hasShownSuggestedFriends) {
                hasShownSuggestedFriends
            } else {
                hasShownSuggestedFriends = !suggestedFriendsPresenter.currentList.isEmpty()
                hasShownSuggestedFriends

            }

    /**
     * Example: not friends reading, 3 items loaded and todayReadingCount 10 gives true. With 0
     * items loaded, or all 10 loaded, it is false.
     */
    private fun needShowLimitCountItemView(): Boolean =
            !isFriendsReading && isDataCountLessThanTotal()

    private fun isDataCountLessThanTotal(): Boolean {
        val dataSize = readingListDataCount()
        // A missing countData counts as 0, which makes the comparison false and hides the count
        // row.
        val countDataSize = countData?.todayReadingCount ?: 0
        return dataSize > 0 && dataSize < countDataSize
    }

    /**
     * Compares count-row visibility before and after swapping countData, and redraws only when
     * that row appears or disappears.
     */
    fun updateCountData(countData: ReadingList?) {
        val needShowLimitCountItemView = needShowLimitCountItemView()
        this.countData = countData
        if (needShowLimitCountItemView != needShowLimitCountItemView()) {
            notifyDataSetChanged()
        }
    }

    /**
     * The total is the data rows, plus one for the header, plus one for the count row. Example:
     * header shown, 3 items and count row shown gives 5.
     */
    override fun getItemCount(): Int {
        return readingListDataCount() +
                (if (showSuggestedFriendsView()) 1 else 0) +
                (if (needShowLimitCountItemView()) 1 else 0)
    }

    /**
     * Walks the same layout as getItem: header at 0, then the data, then the count row at the
     * first position after the data. Example: header shown with 3 items, position 4 becomes 3,
     * then 0 after subtracting count, so it is the count row. Any other position is reported as
     * unknown.
     */
    override fun getItemViewType(position: Int): Int {
        var pos = position
        if (showSuggestedFriendsView()) {
            if (pos == 0) {
                return ITEM_TYPE_SUGGESTED_FRIENDS
            }
            pos -= 1
        }

        val count = readingListDataCount()

        if (count > 0) {
            if (pos < count) {
                return ITEM_TYPE_NORMAL
            }
            pos -= count
        }

        if (needShowLimitCountItemView() && pos == 0) {
            return ITEM_TYPE_SHOW_LIMIT
        }
        return ITEM_TYPE_UNKNOWN
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // Unknown view types get an empty View, so a holder is returned for every type.
        return when (viewType) {
            ITEM_TYPE_NORMAL -> {
                val context = parent.context
                // The click lambdas read the bound position from the view's tag, so they depend on
                // the tag that onBindViewHolder sets.
                val itemView = ReadingListItemView(context)
                // 点击头像昵称
                itemView.onUserClick = { clickProfileArea(itemView.tag as Int) }
                // 点击点赞
                itemView.onPraiseClick = { onPraiseClick(itemView.tag as Int) }
                // 点击阅读进度
                itemView.onReadingProgressClick = { clickReadingProgress(itemView.tag as Int) }
                VH(itemView)
            }
            ITEM_TYPE_SHOW_LIMIT -> {
                val context = parent.context
                // The count row is a plain centered TextView styled in code, with 16dp vertical
                // padding and 13sp gray text.
                val itemView = TextView(context)
                itemView.setPadding(0, DensityUtil.dp2px(context, 16), 0, DensityUtil.dp2px(context, 16))
                itemView.gravity = Gravity.CENTER
                itemView.setTextColor(ContextCompat.getColor(context, R.color.gray30))
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)
                VH(itemView)
            }
            ITEM_TYPE_SUGGESTED_FRIENDS -> {
                val context = parent.context
                // Each suggested-friends callback is forwarded to a private method that emits the
                // matching operation.
                VH(SuggestedFriendsItemView(context).apply {
                    actionListener = object : SuggestedFriendsItemView.ActionListener {
                        override fun onClickChange() {
                            changeSuggestedFriends()
                        }

                        override fun onSeeMoreClick() {
                            seeMoreSuggestedFriends()
                        }

                        override fun onClickFollow(user: User) {
                            toggleFollow(user)
                        }

                        override fun gotoProfile(user: User) {
                            this@ReadingListAdapter.gotoProfile(user)
                        }

                        override fun onClickRemove(user: User) {
                            this@ReadingListAdapter.onClickRemove(user)
                        }

                    }
                })
            }
            else -> VH(View(parent.context))
        }
    }

    private fun onClickRemove(user: User) {
        val operation = ReadingListOperation()
        operation.user = user
        operation.type = ReadingListOperation.TYPE_REMOVE_SUGGESTED
        mObservable.onNext(operation)
    }

    private fun toggleFollow(user: User) {
        val operation = ReadingListOperation()
        operation.user = user
        operation.type = ReadingListOperation.TYPE_TOGGLE_FOLLOW
        mObservable.onNext(operation)
    }

    private fun gotoProfile(user: User) {
        val operation = ReadingListOperation()
        operation.type = ReadingListOperation.TYPE_CLICK_PROFILE
        operation.user = user
        mObservable.onNext(operation)
    }

    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        // Each attach hook runs the superclass behaviour first, then the matching inherited
        // helper.
        callOnViewAttachedToWindow(holder)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        callOnAttachedToRecyclerView(recyclerView)
    }

    /**
     * Full bind. For data rows the tag is set only when getItem returns an item. The count row
     * shows the loaded item count formatted into a string resource. The header renders the current
     * presenter.
     */
    override fun onBindViewHolder(vh: VH, position: Int) {
        when (getItemViewType(position)) {
            ITEM_TYPE_NORMAL -> {
                val itemView = vh.itemView as ReadingListItemView
                getItem(position)?.let {
                    itemView.render(book, it)
                    itemView.tag = position
                }
            }
            ITEM_TYPE_SHOW_LIMIT -> {
                val itemView = vh.itemView as TextView
                val count = readingListDataCount()
                val text = itemView.context.resources.getString(2131690716)
                itemView.text = String.format(text, count)
            }
            ITEM_TYPE_SUGGESTED_FRIENDS -> {
                (vh.itemView as SuggestedFriendsItemView).render(suggestedFriendsPresenter)
            }
        }

    }

    /**
     * Partial bind. The praise animation plays instead of a re-render only when the first payload
     * equals PAYLOAD_LIKE_CHANGED, the view is a reading item and the position maps to data.
     * Otherwise the superclass call falls back to a full bind.
     */
    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {

        val item = if (!payloads.isEmpty() && PAYLOAD_LIKE_CHANGED == payloads[0] && holder.itemView is ReadingListItemView) getItem(position) else null
        if (item != null) {
            (holder.itemView as ReadingListItemView).playPraiseAnimation(item)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Toggles the like locally before emitting the event, so the row updates at once. isLike
     * captures the old state, and the event carries its inverse.
     */
    private fun onPraiseClick(position: Int) {
        val item = getItem(position) ?: return

        if (item.hasReview()) {
            val wrapReview = item.review!!
            val review = wrapReview.review ?: return
            val likesUserList = wrapReview.likes
            // Builds a copy of the likes list and assigns it back at the end, so the list
            // previously held by the review is not mutated in place.
            val likeList = ArrayList<User>()
            likesUserList?.let { likeList.addAll(it) }
            val isLike = review.isLike
            review.isLike = !review.isLike
            if (isLike) {
                // Counts are clamped at 0 on unlike; for example, a likesCount of 0 stays 0 rather
                // than becoming -1.
                review.likesCount = Math.max(0, review.likesCount - 1)

                // Only the first entry whose vid matches the logged-in account is removed.
                var likeIdx = -1
                // 如果喜欢列表里面有自己, 则清除
                for ((index, user) in likeList.withIndex()) {
                    if (user.userVid == AccountManager.getInstance().currentLoginAccountVid) {
                        likeIdx = index
                        break
                    }
                }
                if (likeIdx > -1) {
                    likeList.removeAt(likeIdx)
                }
                // 更新评论计数
                wrapReview.likesCount = Math.max(0, wrapReview.likesCount - 1)
            } else {
                review.likesCount = review.likesCount + 1
                // currentUser is inherited from GetCurrentUserAction.
                likeList.add(currentUser)
                wrapReview.likesCount = wrapReview.likesCount + 1
            }
            wrapReview.likes = likeList
            // The payload routes this refresh to the partial bind, so only the animation plays.
            notifyItemChanged(position, PAYLOAD_LIKE_CHANGED)
            praiseReadingData(position, !isLike)
        } else if (item.hasRecommend()) {
            val recommendItem = item.recommend!!
            val isLike = recommendItem.isLike
            recommendItem.isLike = !recommendItem.isLike
            if (isLike) {
                recommendItem.likesCount = Math.max(0, recommendItem.likesCount - 1)
            } else {
                recommendItem.likesCount = recommendItem.likesCount + 1
            }
            notifyItemChanged(position, PAYLOAD_LIKE_CHANGED)
            praiseReadingData(position, !isLike)
        }
    }

    private fun praiseReadingData(position: Int, isLike: Boolean) {
        val item = getItem(position)
        val operation = ReadingListOperation()
        operation.mixReadingItem = item
        operation.type = ReadingListOperation.TYPE_CLICK_PRAISE
        operation.isLike = isLike
        mObservable.onNext(operation)
    }

    /**
     * Finds the adapter position of the first item by the target user, checking the review author
     * for review items and the recommend user for recommend items. Only scrollToType 0 is
     * searched. Invalid requests, other types and no match return -1. A found index shifts by one
     * when the header is shown, so index 2 becomes position 3.
     */
    override fun getPositionByScrollToUser(scrollToUser: ReadingListScrollToUser): Int {
        var position = -1
        if (!scrollToUser.isValid) {
            return position
        }
        if (scrollToUser.scrollToType == 0) {
            readingList?.readingListData?.let { dataList ->
                for ((index, item) in dataList.withIndex()) {
                    val isUserMatch = when {
                        item.hasReview() -> item.review?.review?.author?.userVid == scrollToUser.scrollToUserVid
                        item.hasRecommend() -> item.recommend?.user?.userVid == scrollToUser.scrollToUserVid
                        else -> false
                    }
                    if (isUserMatch) {
                        position = index
                        break
                    }
                }
            }
            if (position > -1 && showSuggestedFriendsView()) {
                position += 1
            }
        }
        return position
    }

    /**
     * PAYLOAD_LIKE_CHANGED is compared by equality with the first payload. ITEM_TYPE_UNKNOWN marks
     * positions that map to no row.
     */
    companion object {
        const val ITEM_TYPE_NORMAL = 0
        const val ITEM_TYPE_SHOW_LIMIT = 1
        const val ITEM_TYPE_SUGGESTED_FRIENDS = 2
        const val ITEM_TYPE_UNKNOWN = -1
        const val PAYLOAD_LIKE_CHANGED = 0
    }

}
