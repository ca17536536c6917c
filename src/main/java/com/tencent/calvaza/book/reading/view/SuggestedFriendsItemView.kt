/*
 * Builds a white card with a title, a single row of suggested users and a full-width button that
 * either loads another batch or opens the full friend list. The outer view owns a FlexboxLayout
 * that the inner DataAdapter fills with one UserItemView per user. Each item's profile, follow and
 * remove taps go back to the outer view's actionListener. The row stays empty until render is
 * called with a presenter. render rebuilds the adapter's items, picks the row alignment from the
 * user count and reads canChange to label the button.
 */
package com.tencent.calvaza.book.reading.view

import android.content.Context
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.google.android.flexbox.FlexboxLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaButton
import com.qmuiteam.qmui.widget.QMUIItemViewsAdapter
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.tencent.calvaza.R
import com.tencent.calvaza.book.reading.fragment.SuggestedFriendsPresenter
import com.tencent.calvaza.follow.view.FriendFollowButtonUIDecorator
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUIFrameLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRButton
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.getAvatar
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.ui.topbar.WRImageButton
import e2.f_2
import e2.g_2
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sp
import org.jetbrains.anko.textColor
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class SuggestedFriendsItemView(context: Context) : _QMUIConstraintLayout(context) {
    private val titleView: TextView
    private val usersContainer: FlexboxLayout
    private val usersAdapter: DataAdapter
    private val usersEmptyView: TextView
    private val changeTextView: WRButton

    init {
        backgroundColor = ContextCompat.getColor(context, R.color.white)
        // Padding in dp is 20 on left, right and bottom, and 18 on top.
        context.dip(20).let { horPadding ->
            context.dip(18).let { verPadding ->
                val bPadding = context.dip(20)
                setPadding(horPadding, verPadding, horPadding, bPadding)
            }
        }
        titleView = ankoView({ WRTextView(it) }, 0) {
            // The generated id lets the user row below constrain its top to this title.
            id = View.generateViewId()
            textSize = 14f
            textColor = ContextCompat.getColor(context, R.color.gray_54)
            text = resources.getString(R.string.reading_profile_friends_label)
        }.lparams(width = wrapContent, height = wrapContent) {
            leftToLeft = ConstraintSet.PARENT_ID
            topToTop = ConstraintSet.PARENT_ID
        }

        usersContainer = ankoView({ FlexboxLayout(it) }, 0) {
            id = View.generateViewId()
            // As FlexboxLayout constants these give a single non-wrapping row (ROW, NO_WRAP) with
            // items at the cross-axis start. justifyContent 3 is SPACE_BETWEEN, which spreads
            // items over the full width; render overrides it for short lists.
            flexDirection = 0
            flexWrap = 0
            justifyContent = 3
            alignItems = 0
        }.lparams(width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, height = wrapContent) {
            // MATCH_CONSTRAINT between both parent edges gives the row the full inner width, which
            // SPACE_BETWEEN needs to spread items to the sides.
            rightToRight = ConstraintSet.PARENT_ID
            leftToLeft = ConstraintSet.PARENT_ID
            topToBottom = titleView.id
            topMargin = context.dip(18)
        }

        // Each item gets a third of the screen width left after the side paddings and item gaps
        usersAdapter = DataAdapter(usersContainer, (context.resources.displayMetrics.widthPixels - f_2.a(context, 20) * 2 - f_2.a(context, 12) * 2) / 3)

        usersEmptyView = ankoView({ WRTextView(it) }, 0) {
            textSize = 16f
            textColor = ContextCompat.getColor(context, R.color.gray_54)
            text = "暂无更多推荐"
            gravity = Gravity.CENTER
            backgroundColor = ContextCompat.getColor(context, R.color.white)
            visibility = View.GONE
        }.lparams(width = wrapContent, height = wrapContent) {
            // The empty label has no id of its own. It is centered over the user row through
            // constraints to the row's top and bottom, so it sits in the row's area rather than
            // below it.
            topToTop = usersContainer.id
            bottomToBottom = usersContainer.id
            leftToLeft = ConstraintSet.PARENT_ID
            rightToRight = ConstraintSet.PARENT_ID
        }

        // A full-width, 40dp-high button under the row. Its text and click action are set in
        // render, not here.
        changeTextView = ankoView({ WRButton(ContextThemeWrapper(it, R.style.QMUI_Button_Shape_Radius)) }, 0) {
            id = View.generateViewId()
            textSize = 14f
            setButtonType(0, dimen(R.dimen.reading_operation_item_round_radius))
            (background as QMUIRoundButtonDrawable).apply {
                setIsRadiusAdjustBounds(true)
                setColor(ContextCompat.getColor(context, R.color.reading_secondary_divider_line_color))
            }
            text = resources.getString(R.string.suggest_friends_change_batch)
            context.dip(20).let { horPadding ->
                setPadding(horPadding, 0, horPadding, 0)
            }
            gravity = Gravity.CENTER
        }.lparams(width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, height = context.dip(40)) {
            leftToLeft = ConstraintSet.PARENT_ID
            rightToRight = ConstraintSet.PARENT_ID
            topToBottom = usersContainer.id
            topMargin = context.dip(16)
        }
    }

    /**
     * Re-renders from the presenter's current state each time it is called. It is safe to call
     * repeatedly because the item list is rebuilt and the click listener replaced.
     */
    fun render(suggestedFriendsPresenter: SuggestedFriendsPresenter) {
        val userList = suggestedFriendsPresenter.currentList
        if (userList.isNotEmpty()) {
            usersContainer.visibility = View.VISIBLE
            usersEmptyView.visibility = View.GONE
            // With 1 or 2 users, SPACE_BETWEEN would push them to the row's far ends. So fewer
            // than 3 users switches to FLEX_START (0) and packs them from the left, while 3 or
            // more keep SPACE_BETWEEN (3).
            val isFixStart = userList.size < 3
            usersAdapter.isFixStart = isFixStart
            // Clearing before adding leaves only the current batch. setup then binds exactly these
            // users to item views.
            usersAdapter.clear()
            userList.forEach {
                usersAdapter.addItem(it)
            }
            usersAdapter.setup()
            usersContainer.justifyContent = if (isFixStart) {
                0
            } else {
                3
            }
        } else {
            // INVISIBLE rather than GONE keeps the row in the layout. The empty label is
            // constrained to the row and the button hangs below it, so both keep their positions.
            usersContainer.visibility = View.INVISIBLE
            usersEmptyView.visibility = View.VISIBLE
        }
        // The label reflects canChange at render time: one text offers another batch, the other
        // offers the full friend list.
        changeTextView.text = if (suggestedFriendsPresenter.canChange) {
            "换一批"
        } else {
            "查看全部微信朋友"
        }
        // canChange is read again at tap time. If the presenter's flag changes after render, the
        // tap follows the new value while the label still shows the old one.
        changeTextView.setOnClickListener {
            if (suggestedFriendsPresenter.canChange) {
                actionListener?.onClickChange()
            } else {
                actionListener?.onSeeMoreClick()
            }
        }
        // Re-enables the button on every render, clearing any disabled state set since the last
        // render.
        changeTextView.isEnabled = true
    }


    /**
     * An inner class, so the item callbacks can reach the outer view's actionListener. mItemWidth
     * is handed to every item it creates. One follow-button decorator is shared by all items.
     */
    inner class DataAdapter(parentView: ViewGroup, private val mItemWidth: Int) : QMUIItemViewsAdapter<User, UserItemView>(parentView) {
        var isFixStart = false
        private val mFollowButtonUIDecorator = FriendFollowButtonUIDecorator(parentView.context)

        override fun bind(item: User, view: UserItemView, position: Int) {
            // render stores the user on the item view, so later taps report this user.
            view.render(item)
            val layoutParams = view.layoutParams
            // Views that already have layout params get a 12dp right margin. A view with none gets
            // plain wrap-content Flexbox params instead.
            if (layoutParams != null) {
                (layoutParams as ViewGroup.MarginLayoutParams).rightMargin = context.dip(12)
            } else {
                view.layoutParams = FlexboxLayout.LayoutParams(wrapContent, wrapContent)
            }
        }

        override fun createView(parentView: ViewGroup): UserItemView {
            // The lambdas look up actionListener only when invoked, so a listener set after the
            // items were created is still used.
            return UserItemView(parentView.context, mFollowButtonUIDecorator, mItemWidth).also { itemView ->
                itemView.onClickProfile = {
                    actionListener?.gotoProfile(it)
                }
                itemView.onClickFollow = {
                    actionListener?.onClickFollow(it)
                }
                itemView.onRemoveClick = {
                    actionListener?.onClickRemove(it)
                }
            }
        }
    }

    /**
     * A fixed-width card with an avatar, a one-line name and a follow strip, plus a remove icon in
     * its top-right corner.
     */
    class UserItemView(context: Context,
                       private val mFriendFollowButtonUIDecorator: FriendFollowButtonUIDecorator,
                       private val mItemWidth: Int) : _QMUIFrameLayout(context) {
        var onRemoveClick: ((User) -> Unit)? = null
        var onClickFollow: ((User) -> Unit)? = null
        var onClickProfile: ((User) -> Unit)? = null
        private lateinit var mAvatarView: CircularImageView
        private lateinit var mUserNameTv: WRQQFaceView
        private lateinit var mFollowBtn: QMUIAlphaButton
        private lateinit var mCloseButton: WRImageButton
        /**
         * Null until the first render. Taps on the card, follow button or remove icon before then
         * are ignored.
         */
        private var mUser: User? = null

        init {
            setRadius(context.dip(8))
            setBackgroundResource(R.drawable.suggest_friend_bg)

            // A vertical column centered horizontally. The close button added after it overlays
            // the column's top-right corner, because the parent is a frame layout.
            verticalLayout {
                gravity = Gravity.CENTER_HORIZONTAL
                mAvatarView = ankoView({ CircularImageView(it) }, 0) {

                }.lparams(width = dip(48), height = dip(48)) {
                    topMargin = dip(20)
                }
                mUserNameTv = ankoView({ WRQQFaceView(it) }, 0) {
                    setMaxLine(1)
                    setEllipsize(TextUtils.TruncateAt.END)
                    setTextSize(sp(14))
                    setTextColor(ContextCompat.getColor(context, R.color.gray_54))
                }.lparams(width = wrapContent, height = wrapContent) {
                    leftMargin = dip(4)
                    rightMargin = dip(4)
                    topMargin = dip(10)
                }
                ankoView({ _QMUILinearLayout(it) }, 0) {
                    // Draws a 1-pixel divider across the top of the follow strip only.
                    onlyShowTopDivider(0, 0, 1, ContextCompat.getColor(context, R.color.divider_bg_color))
                    setChangeAlphaWhenPress(true)
                    gravity = Gravity.CENTER
                    mFollowBtn = ankoView({ WRButton(ContextThemeWrapper(it, R.style.QMUI_Button_Shape_Radius_Chat)) }, 0) {
                        setButtonType(0, dimen(R.dimen.suggest_friend_follow_button_radius))
                        background = null
                        textSize = 12f
                        setOnClickListener {
                            mUser?.let {
                                onClickFollow?.invoke(it)
                            }
                        }
                    }.lparams {
                        width = wrapContent
                        height = dip(36)
                    }
                }.lparams(width = matchParent, height = wrapContent) {
                    topMargin = dip(16)
                }
            }
            mCloseButton = ankoView({ WRImageButton(it) }, 0) {
                // The icon is set only when a non-null drawable is returned; otherwise the button
                // stays without an image.
                g_2.c(context, R.drawable.icon_suggested_user_remove)?.let {
                    setImageDrawable(it)
                }
                // The larger left and bottom padding extends the tap area inward from the corner
                // icon.
                setPadding(dip(12), dip(8), dip(8), dip(12))
                setTouchAlphaEnable()
                setOnClickListener {
                    mUser?.let {
                        onRemoveClick?.invoke(it)
                    }
                }
            }.lparams(width = wrapContent, height = wrapContent) {
                gravity = Gravity.RIGHT or Gravity.TOP
            }
            setChangeAlphaWhenPress(true)
            // A tap anywhere else on the card reports the bound user as a profile click.
            setOnClickListener(object : AntiTrembleClickListener() {
                override fun onAntiTrembleClick(view: View): Boolean {
                    mUser?.let {
                        onClickProfile?.invoke(it)
                    }
                    return false
                }
            })
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // Width is forced to exactly mItemWidth whatever the parent offers, so every card in
            // the row matches. Height is measured normally.
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(mItemWidth, View.MeasureSpec.EXACTLY), heightMeasureSpec)
        }

        /**
         * Binds one user: it keeps the user for click callbacks, loads the large avatar with a
         * placeholder and shows the display name.
         */
        fun render(user: User) {
            mUser = user
            WRImgLoader.getAvatar(context, user, Covers.Size.AvatarLarge)
                    .into(mAvatarView, Drawables.largeAvatar())
            mUserNameTv.text = ServiceHolder.userHelper.getUserNameShowForMySelf(user)
            // The decorator styles mFollowBtn from both follow flags. The same decorator instance
            // serves every item in the row.
            mFriendFollowButtonUIDecorator.updateButtonUI(mFollowBtn, user.isFollowing, user.isFollower, true)
        }
    }

    /**
     * When this is null, every tap on the cards and the bottom button is silently dropped.
     */
    var actionListener: ActionListener? = null

    interface ActionListener {
        fun gotoProfile(user: User)
        fun onClickRemove(user: User)
        fun onClickFollow(user: User)
        fun onClickChange()
        fun onSeeMoreClick()
    }
}
