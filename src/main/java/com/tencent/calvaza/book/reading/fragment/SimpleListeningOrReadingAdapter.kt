/*
 * Feeds a RecyclerView with users listening to or reading a book, chosen by ActionType, with an
 * optional suggested-friends row on top and an optional footer row when fewer users are listed
 * than the day's total. setData supplies the user rows and the suggested-friends presenter, and
 * updateCountData supplies the daily totals. dataCount, getItemViewType and getItem all derive the
 * same row layout from these pieces, so they must stay in step. onCreateViewHolder wires clicks to
 * onUserClick, onPraiseClick and suggestedFriendsListener, and
 * SimpleReadingOrListeningUserItemView draws each user row. A like-changed payload only refreshes
 * the praise area and plays its animation.
 */
package com.tencent.calvaza.book.reading.fragment

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.layout.QMUIPriorityLinearLayout
import com.tencent.calvaza.R
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.reading.view.SuggestedFriendsItemView
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.readingstatservice.domain.MixSimpleReadingListeningItem
import com.tencent.calvaza.readingstatservice.domain.ReadingList
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUIPriorityLinearLayout
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.ui.getAvatar
import com.tencent.calvaza.ui.playPraiseAnimation
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.util.WRUIUtil
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import com.tencent.calvaza.util.DensityUtil as DisplayUtils
import com.tencent.calvaza.util.DrawableUtils

/**
 * countData is read only for its todayListeningCount or todayReadingCount totals, which decide
 * whether the footer row exists. isFriendsReading set to true suppresses the footer entirely.
 */
class SimpleListeningOrReadingAdapter(val context: Context, val actionType: ActionType,
                                      private var countData: ReadingList?,
                                      private val isFriendsReading: Boolean) : RecyclerView.Adapter<VH>(), ScrollToUserAdapterInf {
    /**
     * These three are required by ScrollToUserAdapterInf; no code in this class reads or writes
     * them after initialisation.
     */
    override var mPlayAnimationPos: Int = -1
    override var mLayoutManager: LinearLayoutManager? = null
    override var mRecyclerView: RecyclerView? = null
    /**
     * Source of the user rows, null until setData runs; a null list or null sub-list counts as
     * zero users.
     */
    private var readingList: ReadingList? = null
    var suggestedFriendsListener: SuggestedFriendsItemView.ActionListener? = null
    /**
     * Replaced by setData and changeSuggestedFriends; its currentList decides whether row 0
     * becomes the suggested-friends row.
     */
    private var suggestedFriendsPresenter = SuggestedFriendsPresenter("")
    /**
     * Latch: once any presenter has had a non-empty list, this stays true for the adapter's
     * lifetime, so row 0 remains the suggested-friends row even if a later presenter's list is
     * empty.
     */
    private var hasShownSuggestedFriends = false

    /**
     * Row count = suggested row (0 or 1) + users of the active ActionType + footer (0 or 1).
     * Example: suggested friends present, 3 listeners, todayListeningCount 10, not friends reading
     * gives 1 + 3 + 1 = 5.
     */
    private val dataCount: Int
        get() {
            val user: Int = if (showSuggestedFriendsView()) 1 else 0
            return user + when (actionType) {
                ActionType.Listening -> getListeningUsersCount()
                ActionType.Reading -> getReadingUsersCount()
            } + (if (needShowLimitCountItemView()) 1 else 0)
        }

    var onUserClick: ((User) -> Unit)? = null
    var onPraiseClick: ((MixSimpleReadingListeningItem, Int) -> Unit)? = null

    enum class ActionType {
        Listening,
        Reading
    }

    override fun getItemCount(): Int {
        return dataCount
    }

    /**
     * Maps an adapter position to a list item by first removing the suggested-friends row. It
     * returns null for that row, for the footer and for any position past the list. getOrNull
     * keeps an out-of-range index from throwing.
     */
    private fun getItem(_position: Int): MixSimpleReadingListeningItem? {
        var position: Int = _position
        if (showSuggestedFriendsView()) {
            if (position == 0) {
                return null
            }

            position--
        }
        when (actionType) {
            ActionType.Listening -> {
                val listeningUsersCount: Int = getListeningUsersCount()
                if (listeningUsersCount > 0 && position < listeningUsersCount) {
                    return readingList?.listenUsersData?.getOrNull(position)
                }
            }
            ActionType.Reading -> {
                val readingUsersCount: Int = getReadingUsersCount()
                if (readingUsersCount > 0 && position < readingUsersCount) {
                    return readingList?.readingUsersData?.getOrNull(position)
                }
            }
        }
        return null
    }

    /**
     * The footer exists only outside the friends-reading mode and only when the listed users are
     * fewer than the day's total.
     */
    private fun needShowLimitCountItemView(): Boolean = !isFriendsReading && isDataCountLessThanTotal()

    /**
     * Walks the same layout as dataCount, subtracting each section's size in turn. Example:
     * suggested row shown, 3 readers, footer shown: position 0 is suggested, 1 to 3 are users, and
     * 4 becomes 3 and then 0, which is the footer.
     */
    override fun getItemViewType(_position: Int): Int {
        var position: Int = _position
        if (showSuggestedFriendsView()) {
            if (position == 0) {
                return ITEM_TYPE_SUGGESTED_FRIENDS
            }

            position--
        }

        when (actionType) {
            ActionType.Listening -> {
                val listeningUsersCount: Int = getListeningUsersCount()
                if (listeningUsersCount > 0) {
                    if (position < listeningUsersCount) {
                        return ITEM_TYPE_LISTENING_OR_READING_USER
                    }

                    position -= listeningUsersCount
                }
            }
            ActionType.Reading -> {
                val readingUsersCount: Int = getReadingUsersCount()
                if (readingUsersCount > 0) {
                    if (position < readingUsersCount) {
                        return ITEM_TYPE_LISTENING_OR_READING_USER
                    }

                    position -= readingUsersCount
                }
            }
        }

        // With zero users the footer is already excluded by isDataCountLessThanTotal, so any
        // leftover position falls through to ITEM_TYPE_UNKNOW.
        return if (needShowLimitCountItemView() && position == 0) {
            ITEM_TYPE_SHOW_LIMIT
        } else {
            ITEM_TYPE_UNKNOW
        }
    }

    /**
     * Runs the framework hook and then the interface's default handler, so ScrollToUserAdapterInf
     * also sees the recycler view.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        super.callOnAttachedToRecyclerView(recyclerView)
    }

    /**
     * Same pairing as above for every holder that becomes visible.
     */
    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        super.callOnViewAttachedToWindow(holder)
    }

    /**
     * Returns the adapter position of the first row whose user vid matches, or -1 when the request
     * is invalid, its type is not 0, the list is null or nothing matches.
     */
    override fun getPositionByScrollToUser(scrollToUser: ReadingListScrollToUser): Int {
        if (!scrollToUser.isValid) return -1
        // Only scrollToType 0 searches the current ActionType's list; every other type yields null
        // and so -1.
        val list: List<MixSimpleReadingListeningItem>? = if (scrollToUser.scrollToType == 0) {
            when (actionType) {
                ActionType.Listening -> {
                    readingList?.listenUsersData
                }
                ActionType.Reading -> {
                    readingList?.readingUsersData
                }
            }
        } else {
            null
        }

        if (list != null) {
            list.forEachIndexed { index, mixSimpleReadingListeningItem ->
                val isScrollToUser: Boolean = when {
                    // As in render, a review's user takes precedence over a recommendation's user
                    // when deciding which user a row belongs to.
                    mixSimpleReadingListeningItem.hasReview() -> {
                        mixSimpleReadingListeningItem.review?.user?.userVid == scrollToUser.scrollToUserVid
                    }
                    mixSimpleReadingListeningItem.hasRecommend() -> {
                        mixSimpleReadingListeningItem.recommend?.user?.userVid == scrollToUser.scrollToUserVid
                    }
                    else -> {
                        false
                    }
                }
                // forEachIndexed is inline, so this return leaves the whole method on the first
                // match. The index is shifted by one when row 0 holds suggested friends; for
                // example, list index 2 becomes adapter position 3.
                if (isScrollToUser) {
                    // 定位到此
                    return if (index > -1 && showSuggestedFriendsView()) index + 1 else index
                }
            }
        }

        return -1
    }

    /**
     * Rebinds only row 0, where the suggested-friends view sits when shown; the item count is not
     * re-announced here.
     */
    fun changeSuggestedFriends(suggestedFriendsPresenter: SuggestedFriendsPresenter) {
        this.suggestedFriendsPresenter = suggestedFriendsPresenter
        notifyItemChanged(0)
    }

    /**
     * True only when at least one user is listed and that count is below the day's total. A null
     * countData makes the total 0, so the result is false.
     */
    private fun isDataCountLessThanTotal(): Boolean {
        return when (actionType) {
            ActionType.Listening -> {
                val listeningUsersCount: Int = getListeningUsersCount()
                return listeningUsersCount > 0 && listeningUsersCount < (countData?.todayListeningCount ?: 0)
            }
            ActionType.Reading -> {
                val readingUsersCount: Int = getReadingUsersCount()
                return readingUsersCount > 0 && readingUsersCount < (countData?.todayReadingCount ?: 0)
            }
        }
    }

    private fun getListeningUsersCount(): Int {
        return readingList?.listenUsersData?.size ?: 0
    }

    private fun getReadingUsersCount(): Int {
        return readingList?.readingUsersData?.size ?: 0
    }

    /**
     * Consults the presenter only until the latch turns true, then keeps returning true without
     * checking again.
     */
    private fun showSuggestedFriendsView(): Boolean {
        if (!hasShownSuggestedFriends) {
            // Elvis binds tighter than the comparison, so this reads as (size ?: 0) > 0, and a
            // null list counts as empty.
            hasShownSuggestedFriends = suggestedFriendsPresenter.currentList?.size ?: 0 > 0
        }

        return hasShownSuggestedFriends
    }

    /**
     * Swaps both sources and redraws every row, because either one can change the suggested row,
     * the user rows and the footer.
     */
    fun setData(readingList: ReadingList, suggestedFriendsPresenter: SuggestedFriendsPresenter) {
        this.readingList = readingList
        this.suggestedFriendsPresenter = suggestedFriendsPresenter
        notifyDataSetChanged()
    }

    /**
     * The daily totals affect only whether the footer exists; its text uses the listed count. So a
     * full refresh is needed only when that yes/no answer flips, which is why the answer is taken
     * before and after the assignment.
     */
    fun updateCountData(countData: ReadingList?) {
        val needShowLimitCountItemView = needShowLimitCountItemView()
        this.countData = countData
        if (needShowLimitCountItemView != needShowLimitCountItemView()) {
            notifyDataSetChanged()
        }
    }

    /**
     * Builds an empty view per type; rows receive their data later in onBindViewHolder. Listeners
     * read the view's current fields at click time, so a recycled view always reports the item it
     * last rendered.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val vh = when (viewType) {
            ITEM_TYPE_LISTENING_OR_READING_USER -> {
                val rootView = SimpleReadingOrListeningUserItemView(parent.context)
                rootView.setOnClickListener {
                    (it as SimpleReadingOrListeningUserItemView).mixItem?.let {
                        when {
                            it.hasReview() -> {
                                // A row whose user is null does nothing: the labelled return
                                // leaves the click listener.
                                onUserClick?.invoke(it.review?.user ?: return@setOnClickListener)
                            }
                            it.hasRecommend() -> {
                                onUserClick?.invoke(it.recommend?.user ?: return@setOnClickListener)
                            }
                            else -> {
                            }
                        }
                    }
                }
                // pos is the adapter position stored by the last render, so the callback gets the
                // position as of the last bind.
                rootView.onPraiseClick = {
                    val pos = rootView.pos
                    rootView.mixItem?.let {
                        onPraiseClick?.invoke(it, pos)
                    }
                }
                rootView
            }
            ITEM_TYPE_SUGGESTED_FRIENDS -> {
                val rootView = SuggestedFriendsItemView(parent.context)
                rootView.actionListener = object : SuggestedFriendsItemView.ActionListener {
                    override fun onSeeMoreClick() {
                        suggestedFriendsListener?.onSeeMoreClick()
                    }

                    override fun onClickChange() {
                        suggestedFriendsListener?.onClickChange()
                    }

                    override fun onClickFollow(user: User) {
                        suggestedFriendsListener?.onClickFollow(user)
                    }

                    override fun onClickRemove(user: User) {
                        suggestedFriendsListener?.onClickRemove(user)
                    }

                    override fun gotoProfile(user: User) {
                        suggestedFriendsListener?.gotoProfile(user)
                    }
                }
                rootView
            }
            // The footer is a plain centred TextView with 16 dp of vertical padding; its text is
            // set at bind time.
            ITEM_TYPE_SHOW_LIMIT -> {
                val context = parent.context
                TextView(context).apply {
                    setPadding(0, DisplayUtils.dp2px(context, 16), 0, DisplayUtils.dp2px(context, 16))
                    gravity = Gravity.CENTER
                    setTextColor(ContextCompat.getColor(context, R.color.read_time_color))
                    textSize = 13f
                }
            }
            else -> {
                // ITEM_TYPE_UNKNOW gets an empty placeholder view, and onBindViewHolder leaves it
                // untouched.
                View(parent.context)
            }
        }

        return VH(vh)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        when (getItemViewType(position)) {
            ITEM_TYPE_LISTENING_OR_READING_USER -> {
                // The user type is only returned for positions inside the list, so getItem cannot
                // be null here.
                val listeningItem = getItem(position)!!
                (holder.itemView as SimpleReadingOrListeningUserItemView).render(listeningItem, position)
            }
            ITEM_TYPE_SUGGESTED_FRIENDS -> {
                (holder.itemView as SuggestedFriendsItemView).render(suggestedFriendsPresenter)
            }
            // The footer reports how many users are listed (the list size), formatted into a
            // localised string, not the day's total.
            ITEM_TYPE_SHOW_LIMIT -> {
                (holder.itemView as TextView).text = when (actionType) {
                    ActionType.Listening -> {
                        val resources = holder.itemView.context.resources
                        val format = resources.getString(R.string.listening_of_friends)
                        String.format(format, getListeningUsersCount())
                    }
                    ActionType.Reading -> {
                        val resources = holder.itemView.context.resources
                        val format = resources.getString(R.string.reading_of_friends)
                        String.format(format, getReadingUsersCount())
                    }
                }
            }
        }
    }

    /**
     * Only the first payload is inspected. When it is the like-changed marker and the row is a
     * user row, only the praise area is refreshed and animated. Any other case goes to super,
     * which does a full bind.
     */
    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        if (payloads.size > 0 && payloads[0] == PAYLOAD_LIKE_CHANGED && holder.itemView is SimpleReadingOrListeningUserItemView && getItemViewType(position) == ITEM_TYPE_LISTENING_OR_READING_USER) {
            val listeningItem = getItem(position)!!
            (holder.itemView as SimpleReadingOrListeningUserItemView).playPraiseAnimation(listeningItem)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * One user row laid out in a ConstraintLayout. The avatar is pinned left, and the praise
     * button and the private label both anchor right. A vertical name/description column stretches
     * between them. render fills it from a review or, failing that, a recommendation.
     */
    class SimpleReadingOrListeningUserItemView(context: Context) : _QMUIConstraintLayout(context) {
        private val avatarView: CircularImageView
        private val praiseContainerView: ConstraintLayout
        private val userInfoAreaContainer: View
        private val secretTextView: TextView
        private lateinit var praiseImageView: WRStateListImageView
        private lateinit var praiseCountView: TextView
        private lateinit var nameTextView: EmojiconTextView
        private lateinit var userRecommendView: View
        private lateinit var descTextView: EmojiconTextView
        var pos: Int = -1
        var mixItem: MixSimpleReadingListeningItem? = null
        var onPraiseClick: (() -> Unit)? = null

        init {
            backgroundColor = ContextCompat.getColor(context, 2131100518)
            minHeight = dip(64)
            // Only left padding, so the praise container's own right padding sets the gap at the
            // right edge.
            setPadding(dimen(R.dimen.a14), 0, 0, 0)
            avatarView = ankoView({ CircularImageView(it) }, 0) {
                id = View.generateViewId()
            }.lparams(dimen(R.dimen.a6), dimen(R.dimen.a6)) {
                leftToLeft = 0
                topToTop = 0
                bottomToBottom = 0
            }

            // The click listener sits on the container, not the icon, so the container's padding
            // counts as tap area; the count text is placed beside the icon, slightly lower.
            praiseContainerView = ankoView({ _QMUIConstraintLayout(it) }, 0) {
                id = View.generateViewId()
                setPadding(dip(4), dip(4), dip(16), dip(4))
                setOnClickListener { this@SimpleReadingOrListeningUserItemView.onPraiseClick?.invoke() }
                praiseImageView = ankoView({ WRStateListImageView(it) }, 0) {
                    id = View.generateViewId()

                    // Only the unselected icon is tinted; the selected icon keeps its own colours,
                    // and WRStateListImageView switches between them through isSelected.
                    val drawable = DrawableUtils.getDrawable(context, R.drawable.ic_pick_listen)
                    drawable?.let { DrawableUtils.tint(it, ContextCompat.getColor(context, R.color.read_time_color)) }
                    val drawableSelected = DrawableUtils.getDrawable(context, R.drawable.ic_picked_listen)
                    updateDrawable(drawable, drawableSelected)
                }.lparams(wrapContent, wrapContent)

                praiseCountView = ankoView({ WRTextView(ContextThemeWrapper(it, 2131755944)) }, 0) {
                    // A ColorStateList uses the first state set that matches, so the selected
                    // entry (white) must precede the empty catch-all entry (read_time_color).
                    setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.read_time_color))))

                    textSize = 11f
                }.lparams(wrapContent, wrapContent) {
                    leftToRight = praiseImageView.id
                    topToTop = praiseImageView.id
                    topMargin = dip(12)
                }

            }.lparams(wrapContent, wrapContent) {
                rightToRight = 0
                topToTop = 0
                bottomToBottom = 0
            }

            // Hidden by default; render shows it only for the signed-in user's own private review,
            // in place of the praise button.
            secretTextView = ankoView({ WRTextView(it) }, 0) {
                id = View.generateViewId()
                setTextColor(ContextCompat.getColor(context, R.color.read_time_color2))
                textSize = 12f
                text = resources.getString(R.string.secret)
                visibility = View.GONE
            }.lparams(wrapContent, wrapContent) {
                rightToRight = 0
                topToTop = 0
                bottomToBottom = 0
                rightMargin = dip(20)
            }

            // Width 0 with left and right constraints makes the column fill the space between the
            // avatar and its right anchor. render later moves that anchor to the private label
            // when the label is visible.
            userInfoAreaContainer = linearLayout {
                orientation = LinearLayout.VERTICAL

                ankoView({ _QMUIPriorityLinearLayout(it) }, 0) {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL

                    nameTextView = ankoView({ EmojiconTextView(it) }, 0) {
                        setTextColor(ContextCompat.getColor(context, R.color.primary_text_color))
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen(R.dimen.a9).toFloat())
                        setSingleLine()
                        ellipsize = TextUtils.TruncateAt.END
                    }
                    nameTextView.layoutParams = QMUIPriorityLinearLayout.LayoutParams(wrapContent, wrapContent)

                    val recommendView = ankoView({ WRTextView(it) }, 0) {
                        setTextColor(ContextCompat.getColor(context, R.color.read_time_color))
                        textSize = 10f
                        setSingleLine()
                        text = "推荐此书"
                        includeFontPadding = false
                        setPadding(dip(5), dip(2), dip(5), dip(2))

                        background = GradientDrawable().apply {
                            cornerRadius = dip(3).toFloat()
                            setStroke(1, ContextCompat.getColor(context, R.color.action_line_color))
                        }
                        visibility = View.GONE
                    }
                    // The recommendation tag shares the name's row with a 4 dp gap and starts
                    // hidden until render shows it.
                    recommendView.layoutParams = QMUIPriorityLinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                        leftMargin = dip(4)
                        priority = 3
                    }
                    userRecommendView = recommendView
                }.lparams(matchParent, wrapContent)

                descTextView = ankoView({ EmojiconTextView(it) }, 0) {
                    setTextColor(ContextCompat.getColor(context, R.color.secondary_text_color))
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen(R.dimen.a7).toFloat())
                    setSingleLine()
                    ellipsize = TextUtils.TruncateAt.END
                }.lparams(matchParent, wrapContent) {
                    topMargin = dimen(R.dimen.a5)
                }
            }.lparams(0, wrapContent) {
                leftToRight = avatarView.id
                leftMargin = dimen(R.dimen.a2)
                rightToLeft = praiseContainerView.id
                rightMargin = dip(16)
                topToTop = 0
                bottomToBottom = 0
            }

        }

        /**
         * Refreshes count and liked state from the item before animating, so the animation shows
         * the updated values.
         */
        fun playPraiseAnimation(mixItem: MixSimpleReadingListeningItem) {
            renderPraise(mixItem, true)
        }

        /**
         * Reads likes from the review first and from the recommendation only when no review is
         * present. With neither, the button becomes invisible and unclickable, so onPraiseClick
         * cannot fire.
         */
        private fun renderPraise(mixItem: MixSimpleReadingListeningItem, playAnimation: Boolean) {
            var praiseCount = 0
            var isLike = false

            var renderPraiseSuccess = false
            if (mixItem.hasReview()) {
                mixItem.review?.let {
                    praiseCount = it.likesCount
                    renderPraiseSuccess = true
                    isLike = it.isLike
                }
            }
            if (renderPraiseSuccess.not() && mixItem.hasRecommend()) {
                mixItem.recommend?.let {
                    praiseCount = it.likesCount
                    renderPraiseSuccess = true
                    isLike = it.isLike
                }
            }

            if (renderPraiseSuccess) {
                praiseContainerView.visibility = View.VISIBLE
                praiseContainerView.isClickable = true
                praiseCountView.text = praiseCount.toString()
                // INVISIBLE rather than GONE keeps the icon in place when the count is 0.
                praiseCountView.visibility = if (praiseCount > 0) View.VISIBLE else View.INVISIBLE
                praiseImageView.isSelected = isLike
                praiseCountView.isSelected = isLike

                if (playAnimation) {
                    praiseContainerView.playPraiseAnimation()
                }
            } else {
                praiseContainerView.visibility = View.INVISIBLE
                praiseContainerView.isClickable = false
            }
        }

        /**
         * Stores the item and position that the click listeners read later, then fills the row
         * from the review if present, otherwise from the recommendation.
         */
        fun render(mixItem: MixSimpleReadingListeningItem, pos: Int) {
            this.mixItem = mixItem
            this.pos = pos

            var renderSuccess = false
            if (mixItem.hasReview()) {
                mixItem.review?.let { review ->
                    val user = review.user
                    WRImgLoader.getAvatar(context, user).into(avatarView, Drawables.mediumAvatar())
                    nameTextView.text = ServiceHolder.userHelper.getUserNameShowForMySelf(user)

                    var readTime = 0
                    var timePrefix = ""
                    when {
                        // Reading time wins over listening time. Example: totalReadingTime 0 and
                        // totalLectureTime 90 gives the listening prefix followed by 90 formatted
                        // by WRUIUtil; if both are 0, the description is hidden.
                        review.totalReadingTime > 0 -> {
                            readTime = review.totalReadingTime
                            timePrefix = "已阅读"
                        }
                        review.totalLectureTime > 0 -> {
                            readTime = review.totalLectureTime
                            timePrefix = "已收听"
                        }
                        else -> {
                        }
                    }

                    if (readTime > 0) {
                        descTextView.text = timePrefix + WRUIUtil.formatReadTime(readTime)
                        descTextView.visibility = View.VISIBLE
                    } else {
                        descTextView.visibility = View.GONE
                    }

                    // A row counts as secret only when the review is private and belongs to the
                    // signed-in account; in that case the praise button is removed with GONE and
                    // the private label takes its place.
                    val isSecret = review.isPrivate && AccountManager.getInstance().isLoginVid(user.userVid)
                    secretTextView.visibility = if (isSecret) View.VISIBLE else View.GONE
                    praiseContainerView.visibility = if (isSecret) View.GONE else View.VISIBLE
                    // A user who both reviewed and recommended gets the recommendation tag next to
                    // the review details.
                    userRecommendView.visibility = if (mixItem.hasRecommend()) View.VISIBLE else View.GONE

                    renderSuccess = true
                }
            }

            // 没有书评就展示推荐的作者
            if (renderSuccess.not() && mixItem.hasRecommend()) {
                // A recommendation row has no time line and no private state, so praise is always
                // shown and the tag is always visible.
                mixItem.recommend?.let { recommend ->
                    val user = recommend.user
                    WRImgLoader.getAvatar(context, user).into(avatarView, Drawables.mediumAvatar())
                    nameTextView.text = ServiceHolder.userHelper.getUserNameShowForMySelf(user)
                    descTextView.visibility = View.GONE
                    secretTextView.visibility = View.GONE
                    praiseContainerView.visibility = View.VISIBLE
                    userRecommendView.visibility = View.VISIBLE

                    renderSuccess = true
                }
            }

            // The column's right constraint follows whichever right-hand view is visible, so the
            // name and description never run under the private label or the praise button.
            if (renderSuccess) {
                (userInfoAreaContainer.layoutParams as ConstraintLayout.LayoutParams).apply {
                    rightToLeft = if (secretTextView.visibility == View.VISIBLE) secretTextView.id else praiseContainerView.id
                }

                // Secret rows skip renderPraise, so their hidden praise views are not updated.
                if (praiseContainerView.visibility == View.VISIBLE) {
                    renderPraise(mixItem, false)
                }
            }
        }
    }

    /**
     * Adds bottom spacing of dimension a8 below the suggested-friends row only; every other row
     * gets zero offsets, which also clears offsets left on recycled views.
     */
    class ItemDecoration(var context: Context) : RecyclerView.ItemDecoration() {
        private val space: Int = context.resources.getDimensionPixelSize(R.dimen.a8)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            parent.getChildViewHolder(view)?.let { viewHolder ->
                if (viewHolder.itemViewType == ITEM_TYPE_SUGGESTED_FRIENDS) {
                    outRect.set(0, 0, 0, space)
                } else {
                    outRect.set(0, 0, 0, 0)
                }
            }
        }
    }

    companion object {
        /**
         * The payload value 0 is compared only against bind payloads, so sharing the number 0 with
         * ITEM_TYPE_LISTENING_OR_READING_USER causes no clash.
         */
        const val PAYLOAD_LIKE_CHANGED = 0
        const val ITEM_TYPE_LISTENING_OR_READING_USER = 0
        const val ITEM_TYPE_SUGGESTED_FRIENDS = 1
        const val ITEM_TYPE_SHOW_LIMIT = 2
        /**
         * Returned for any position that falls outside all three sections.
         */
        const val ITEM_TYPE_UNKNOW = 3
    }
}
