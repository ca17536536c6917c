/*
 * Feeds a ListView with the rows of a review aggregation screen, in one of two layouts chosen by
 * mDistinguishRepost. When it is false, the rows are the users followed by one load-more row. When
 * it is true, an optional block of quoted reviews under its own header comes first, then a header
 * and the users. getCount, getItem, getItemViewType and getView each repeat the same position
 * arithmetic on the current lists, so all four must change together.
 */
package com.tencent.calvaza.review.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.domain.RefContent
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.ui.getAvatar
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.WRSectionHeaderView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.ui.LoadMoreItemView
import com.tencent.calvaza.ui.qqface.WRCommonDrawableIcon
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.userservice.model.UserService

/**
 * users can be replaced through setUsers, while nothing in this class reassigns mRefContents or
 * mDistinguishRepost after construction.
 */
class ReviewAggregationAdapter constructor(
        private val mContext: Context,
        private var mDistinguishRepost: Boolean = false,
        private var users: List<User> = ArrayList<User>(),
        private val mRefContents: List<RefContent> = ArrayList<RefContent>()) : BaseAdapter() {
    /**
     * Read only when the load-more row is bound: if it is true and the last load did not fail,
     * binding that row asks listener for the next page at once.
     */
    var hasMore: Boolean = false
    /**
     * Takes precedence over hasMore; while true, the load-more row shows an error and waits for a
     * tap before retrying.
     */
    var loadMoreFailed: Boolean = false

    /**
     * Receives load requests from the load-more row, both the automatic one on bind and the retry
     * after a tap.
     */
    interface ActionListener {
        fun onLoadMore()
    }

    var listener: ActionListener? = null

    /**
     * Swaps the list without notifying the ListView, so the caller must call notifyDataSetChanged
     * afterwards for the new rows to show.
     */
    fun setUsers(users: List<User>) {
        this.users = users
    }

    /**
     * In the plain layout an empty user list gives zero rows, so no load-more row appears. In the
     * split layout each non-empty list adds one header: for example, 2 quoted reviews and 3 users
     * give 3 + 2 + 2 = 7 rows.
     */
    override fun getCount(): Int {
        if (!mDistinguishRepost) {
            return if (users.isEmpty()) 0 else users.size + 1
        }
        var count = 0
        if (!users.isEmpty()) {
            count = count + 1
        }
        if (!mRefContents.isEmpty()) {
            count = count + 1
        }
        return users.size + mRefContents.size + count
    }

    /**
     * Header and load-more rows give null. With 2 quoted reviews, positions 1 and 2 map to
     * mRefContents[0] and [1], position 3 is the second header, and position 4 maps to users[4 - 2
     * - 2] = users[0].
     */
    override fun getItem(position: Int): Any? {
        var result: Any? = null
        if (mDistinguishRepost)
        {
            if (!mRefContents.isEmpty())
            {
                if (position != 0 && position != mRefContents.size + 1) {
                    if (position > 0 && position < mRefContents.size + 1) {
                        result = mRefContents[position - 1]
                    } else {
                        result = users[position - 2 - mRefContents.size]
                    }
                }

            } else {
                if (position != 0)
                {
                    result = users[position - 1]
                }
            }

        } else {
            if (position < users.size)
            {
                result = users[position]
            }
        }
        return result
    }

    /**
     * The position doubles as the id, so an id names a row slot rather than a particular user or
     * review.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * 最多四种布局
     * 1、列表头
     * 2、引用的点评
     * 3、用户
     * 4、loadmore
     */
    override fun getViewTypeCount(): Int {
        // Must cover every value getItemViewType returns; the four constants in the companion
        // object run from 0 to 3.
        return 4
    }

    override fun getItemViewType(position: Int): Int {
        var viewType = TYPE_TITLE
        if (mDistinguishRepost)
        {
            if (!mRefContents.isEmpty())
            {
                // Position 0 and position mRefContents.size + 1 are the two headers that surround
                // the quoted reviews.
                if (position == 0 || position == mRefContents.size + 1)
                {
                    viewType = TYPE_TITLE
                } else if (position > 0 && position < mRefContents.size + 1)
                {
                    viewType = TYPE_REF_CONTENT
                } else {
                    viewType = TYPE_USER
                }

            } else {
                if (position == 0)
                {
                    viewType = TYPE_TITLE
                } else {
                    viewType = TYPE_USER
                }

            }

        } else {
            // The plain layout has no header, and the one position equal to users.size is the
            // load-more row.
            if (position >= users.size)
            {
                viewType = TYPE_LOAD
            } else {
                viewType = TYPE_USER
            }

        }
        return viewType
    }

    /**
     * convertView is reused only when its tag or class matches the requested type; a recycled row
     * of another type is replaced with a freshly built one.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        var holder: UserViewHolder?
        var refHolder: RefViewHolder?
        var loadMoreView: LoadMoreItemView?
        var sectionHeadView: WRSectionHeaderView
        when (getItemViewType(position)) {

            TYPE_TITLE -> {
                // A new header view is built on every bind, so convertView is never reused for
                // this type.
                sectionHeadView = WRSectionHeaderView(mContext)
                convertView = sectionHeadView
                val text: String
                // Only the first header of a layout with quoted reviews gets the quote title. The
                // header above the users, and the single header when there are no quoted reviews,
                // get the repost title.
                if (position == 0 && !mRefContents.isEmpty()) {
                    text = mContext.getString(R.string.timeline_quote_review)
                } else {
                    text = mContext.getString(R.string.timeline_repost)
                }
                sectionHeadView.setText(text)
                sectionHeadView.setLayoutParams(AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }

            TYPE_REF_CONTENT -> {
                if (convertView != null && convertView.tag is RefViewHolder) {
                    refHolder = convertView.tag as RefViewHolder?
                } else {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.review_aggregation_ref_item, parent, false)
                    refHolder = RefViewHolder(convertView)
                    if (convertView != null) {
                        convertView.tag = refHolder
                    }
                }

                // Quoted reviews start at position 1, right after the first header. Each bind
                // looks up the author by userVid through UserService.
                val ref = mRefContents[position - 1]
                val refUser = WRKotlinService.of(UserService::class.java).getUserByUserVid(ref.userVid)
                WRImgLoader.getAvatar(mContext, refUser).into(refHolder!!.mAvatarView, Drawables.mediumAvatar())
                refHolder!!.mUserNameView.text = WRCommonDrawableIcon.getHandledUserNameForWRQQFaceView(refUser)
                refHolder!!.mReviewContentView.text = ref.content
            }

            TYPE_USER -> {
                if (convertView != null && convertView.tag is UserViewHolder) {
                    holder = convertView.tag as UserViewHolder?
                } else {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.review_aggregation_user_item, parent, false)
                    holder = UserViewHolder(convertView)
                    if (convertView != null) {
                        convertView.tag = holder
                    }
                }

                // Uses the same offsets as getItem: one header before the users when no reviews
                // are shown, two headers plus the reviews otherwise, and none in the plain layout.
                var index: Int
                if (mDistinguishRepost) {
                    if (mRefContents.isEmpty()) {
                        index = position - 1
                    } else {
                        index = position - 2 - mRefContents.size
                    }
                } else {
                    index = position
                }
                // getOrNull returns null instead of throwing when index falls outside users, and
                // that null is passed on to the avatar and name helpers.
                val user = users.getOrNull(index)
                WRImgLoader.getAvatar(mContext, user).into(holder!!.mAvatarView, Drawables.mediumAvatar())
                holder!!.mUserNameView.text = WRCommonDrawableIcon.getHandledUserNameForWRQQFaceView(user)
            }
            TYPE_LOAD -> {
                if (convertView != null && convertView is LoadMoreItemView) {
                    loadMoreView = convertView
                } else {
                    loadMoreView = LoadMoreItemView(mContext)
                    convertView = loadMoreView
                    val lp = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContext.resources.getDimensionPixelSize(com.tencent.weread.qr.R.dimen.loadmore_item_height))
                    convertView.setLayoutParams(lp)
                }
                // On a failed load the row shows the error state, and a tap retries by switching
                // the row to loading and calling onLoadMore.
                if (loadMoreFailed) {
                    loadMoreView!!.showError(true)
                    val failedView: LoadMoreItemView = loadMoreView!!
                    failedView.setOnClickListener {
                        failedView.showLoading(true)
                        listener?.onLoadMore()
                    }
                } else {
                    loadMoreView!!.showError(false)
                    // Clears a retry listener left from an earlier failed bind of the same
                    // recycled view.
                    loadMoreView!!.setOnClickListener(null)
                    if (hasMore) {
                        // Binding this row while more data exists starts the next load, so
                        // reaching the end of the list fetches the next page without a tap.
                        loadMoreView!!.showLoading(true)
                        listener?.onLoadMore()
                    } else {
                        // When there is nothing more to load, the row is hidden and shrunk to 1
                        // pixel high.
                        loadMoreView!!.setVisibility(View.GONE)
                        val lp = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
                        loadMoreView!!.setLayoutParams(lp)
                    }
                }
            }
        }

        return convertView!!
    }

    /**
     * Stored in the tag of each inflated user row so that recycled rows reuse their avatar and
     * name views. The class of the tag is also how getView tells user rows apart from
     * quoted-review rows.
     */
    class UserViewHolder(view: View) {

        val mAvatarView: CircularImageView by bindView(R.id.user_avatar)

        val mUserNameView: WRQQFaceView by bindView(R.id.user_name)

        init {
            WRKotlinKnife.bind(this, view)
        }
    }

    /**
     * Plays the same role as UserViewHolder for quoted-review rows, and also holds the view that
     * shows the review text.
     */
    class RefViewHolder(view: View) {

        val mAvatarView: CircularImageView by bindView(R.id.user_avatar)

        val mUserNameView: WRQQFaceView by bindView(R.id.user_name)

        val mReviewContentView: EmojiconTextView by bindView(com.tencent.weread.qr.R.id.review_content)

        init {
            WRKotlinKnife.bind(this, view)
        }


    }

    companion object {

        /**
         * These values are returned by getItemViewType and must stay from 0 up to getViewTypeCount
         * minus one.
         */
        private const val TYPE_TITLE = 0
        private const val TYPE_REF_CONTENT = 1
        private const val TYPE_USER = 2
        private const val TYPE_LOAD = 3
    }
}
