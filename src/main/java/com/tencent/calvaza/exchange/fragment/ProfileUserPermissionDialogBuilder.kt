/*
 * Builds the body of a QMUI dialog that shows a user's avatar and name with three actions: remove
 * the follow relationship, add to or remove from the blacklist, and report. Each action forwards
 * the builder's dialog and the user to an optional BlockActivityListener and does nothing when
 * none is set. Whether the user is the signed-in account is resolved once in init at construction,
 * and onCreateContent then combines that with the user's follower and blacklist flags to choose
 * which rows are visible.
 */
package com.tencent.calvaza.exchange.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogBuilder
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.Drawables
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.util.imgloader.AvatarTarget
import com.tencent.calvaza.imgloader.WRImgLoader

class ProfileUserPermissionDialogBuilder(context: Context, private val mUser: User) : QMUIDialogBuilder<ProfileUserPermissionDialogBuilder>(context) {
    private val mIsMyself: Boolean
    private var mBlockActivityListener: BlockActivityListener? = null
    fun setBlockActivityListener(mBlockActivityListener: BlockActivityListener?) {
        this.mBlockActivityListener = mBlockActivityListener
    }

    override fun onCreateContent(dialog: QMUIDialog, parent: ViewGroup, context: Context) {
        // Passing parent attaches the inflated layout to it, so root is the parent and the lookups
        // below search within it.
        val root = LayoutInflater.from(context).inflate(R.layout.profile_userpermissiondialoglayout, parent)
        val imgView = root.findViewById<CircularImageView>(R.id.avatar)
        WRImgLoader.getInstance().getAvatar(context, mUser).into(AvatarTarget(imgView, Drawables.largeAvatar()))
        val name = root.findViewById<EmojiconTextView>(R.id.name)
        name.setText(mUser.getName())
        val followRemoveContainer = root.findViewById<LinearLayout>(R.id.follow_remove_container)
        followRemoveContainer.setOnClickListener(View.OnClickListener { v: View? ->
            if (mBlockActivityListener != null) {
                mBlockActivityListener!!.onCancelBoth(mDialog, mUser)
            }
        })
        // The follow-removal row applies only to users marked as followers.
        if (!mUser.isFollower) {
            followRemoveContainer.setVisibility(View.GONE)
        }
        val blackListContainer = root.findViewById<LinearLayout>(R.id.black_list_container)
        val blacklistImg = root.findViewById<AppCompatImageView>(R.id.black_list_img)
        val blacklist = root.findViewById<TextView>(R.id.black_list)
        blackListContainer.setOnClickListener(View.OnClickListener { v: View? ->
            if (mBlockActivityListener != null) {
                // Passes the opposite of the current state, so true asks to blacklist and false
                // asks to unblock.
                mBlockActivityListener!!.onJoinOrRemoveBlackList(mDialog, mUser, !mUser.isBlackList)
            }
        })
        // The label and icon describe the action a click will take, not the current status.
        if (mUser.isBlackList) {
            blacklist.setText(context.resources.getString(R.string.profile_blacklist_menu_dialog_item_remove))
            blacklistImg.setImageResource(R.drawable.icon_profile_block_remove)
        } else {
            blacklist.setText(context.resources.getString(R.string.profile_blacklist_menu_dialog_item_add))
            blacklistImg.setImageResource(R.drawable.icon_profile_block)
        }
        val reportContainer = root.findViewById<LinearLayout>(R.id.report_user_container)
        reportContainer.setOnClickListener(View.OnClickListener { v: View? ->
            if (mBlockActivityListener != null) {
                mBlockActivityListener!!.onClickReport(mDialog, mUser)
            }
        })
        // Rows for blacklisting and reporting are shown only for other users; for a follower who
        // is blacklisted or has blacklisted the account, follow removal is hidden again, e.g.
        // isFollower true with isBlackMe true leaves it gone.
        if (!mIsMyself) {
            val listLayout = root.findViewById<View>(R.id.list_container)
            listLayout.setVisibility(View.VISIBLE)
            blackListContainer.setVisibility(View.VISIBLE)
            reportContainer.setVisibility(View.VISIBLE)
            if (mUser.isBlackList || mUser.isBlackMe) {
                followRemoveContainer.setVisibility(View.GONE)
            }
        }
    }

    interface BlockActivityListener {
        fun onCancelBoth(dialog: QMUIDialog, user: User)
        fun onJoinOrRemoveBlackList(dialog: QMUIDialog, user: User, inBlackList: Boolean)
        fun onClickReport(dialog: QMUIDialog, user: User)
    }

    init {
        mIsMyself = AccountManager.getInstance().isMySelf(mUser)
    }
}
