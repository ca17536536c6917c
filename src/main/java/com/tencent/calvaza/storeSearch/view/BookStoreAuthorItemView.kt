/*
 * Shows one author row: avatar, display name, an optional verified description and a follow
 * button. The parent calls render with a User, which fills the views and wires clicks, and can
 * call refreshFollowButton alone when only the follow state changes. Clicks go to whatever
 * listener is set at click time, so the listener may be assigned before or after render.
 */
package com.tencent.calvaza.storeSearch.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.qmuiteam.qmui.alpha.QMUIAlphaButton
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.follow.view.FriendFollowButtonUIDecorator
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.getAvatar

class BookStoreAuthorItemView @JvmOverloads constructor(context: Context,
                                                        attrs: AttributeSet? = null,
                                                        defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val mAvatarImageView: CircularImageView by bindView(R.id.bookstore_author_avatar)
    private val mNameTextView: TextView by bindView(R.id.bookstore_author_name)
    private val mDescriptionTextView: TextView by bindView(R.id.bookstore_author_description)
    private val mFollowButton: QMUIAlphaButton by bindView(R.id.bookstore_author_follow)
    private val mFollowButtonUIDecorator: FriendFollowButtonUIDecorator =
            FriendFollowButtonUIDecorator(context)
    var listener: BookStoreAuthorViewListener? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Reading each bound property once resolves the child views right after inflation instead
        // of on first use.
        mAvatarImageView
        mNameTextView
        mDescriptionTextView
    }

    fun render(user: User?) {
        // A null user leaves the row showing whatever it rendered before.
        user ?: return
        WRImgLoader.getAvatar(context, user)
                .into(mAvatarImageView, com.tencent.calvaza.qr.R.drawable.avatar_default_extralarge)
        mNameTextView.text = ServiceHolder.userHelper.getUserNameShowForMySelf(user)

        // Only verified users show a description; for others the line is set to GONE so it takes
        // no space.
        if (user.isV) {
            mDescriptionTextView.text = user.vDesc
            mDescriptionTextView.visibility = View.VISIBLE
        } else {
            mDescriptionTextView.visibility = View.GONE
        }

        refreshFollowButton(user)

        // One listener serves both the follow button and the whole row, told apart by the clicked
        // view's id. The user is captured, so each render replaces both listeners with ones bound
        // to the new user.
        val authorViewOnClick = OnClickListener { v ->
            if (v.id == R.id.bookstore_author_follow) {
                listener?.onFollowButtonClick(user, this@BookStoreAuthorItemView)
            } else {
                listener?.onItemClick(user)
            }
        }
        mFollowButton.setOnClickListener(authorViewOnClick)
        this.setOnClickListener(authorViewOnClick)
    }

    /**
     * Restyles only the follow button from the user's isFollowing and isFollower flags.
     */
    fun refreshFollowButton(user: User) {
        mFollowButtonUIDecorator.updateButtonUI(mFollowButton, user.isFollowing, user.isFollower)
    }

    interface BookStoreAuthorViewListener {

        fun onFollowButtonClick(user: User, itemView: BookStoreAuthorItemView)

        fun onItemClick(user: User)
    }
}
