/*
 * Shows one lecture speaker in a book-store list: avatar, name, a follower summary, a line about
 * their works and a follow button. render stores the StoreUserInfo, and the user getter and the
 * click handler both read the user from it, so they always act on whoever is currently bound. A
 * click on the button asks FollowUIHelper which action was picked, then runs the matching
 * FollowService call on a background scheduler. On success it redraws the button on the main
 * thread, but only if the view is still alive and still bound to the same user. When a followClick
 * listener is set, it hears about follow and unfollow choices before the request starts.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.qmuiteam.qmui.alpha.QMUIAlphaButton
import com.qmuiteam.qmui.util.e_2
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.StoreUserInfo
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.imgloader.AvatarTarget
import com.tencent.calvaza.ui.qqface.WRCommonDrawableIcon
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.user.follow.FollowUIHelper
import com.tencent.calvaza.user.follow.model.FollowService
import com.tencent.calvaza.user.follow.view.FriendFollowButtonUIDecorator
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers

import java.lang.ref.WeakReference

import rx.android.schedulers.AndroidSchedulers

class BookStoreLectureSpeakerItemView
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // Set only by render with a non-null user. It stays null until the first such render, and then
    // the follow button does nothing.
    private var mStoreUserInfo: StoreUserInfo? = null
    private val mAvatarImageView: CircularImageView by bindView(R.id.bookstore_author_avatar)
    private val mNameTextView: WRQQFaceView by bindView(R.id.lecture_speaker_name)
    private val mFollowInfoTv: WRQQFaceView by bindView(R.id.lecture_speaker_follow_info)
    private val mDescriptionTextView: TextView by bindView(R.id.lecture_speaker_description)
    private val mFollowButton: QMUIAlphaButton by bindView(R.id.bookstore_author_follow)
    // Turns the isFollowing and isFollower flags into the button's look. It is shared by render
    // and refreshFollowButton.
    private val mFollowButtonUIDecorator = FriendFollowButtonUIDecorator(context)
    // Optional observer, told of follow and unfollow choices. It is not told of mutual-follow
    // cancellation.
    var followClick: FollowClick? = null

    val user: User?
        get() = mStoreUserInfo?.user

    init {
        LayoutInflater.from(context).inflate(R.layout.bookstore_lecture_speaker_item_view, this)
        orientation = LinearLayout.HORIZONTAL
        val paddingH = context.resources.getDimensionPixelSize(com.tencent.calvaza.aidl.R.dimen.content_padding_horizontal)
        val paddingTop = e_2.a(context, 12)
        val paddingBottom = e_2.a(context, 13)
        setBackgroundResource(com.tencent.calvaza.ui.R.drawable.qmui_s_list_item_bg_2)
        setPadding(paddingH, paddingTop, paddingH, paddingBottom)

        mFollowButton.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                user?.run {
                    // A weak reference, so a pending network call does not keep the view alive
                    // after it is gone. If it has been collected, the result is simply dropped.
                    val weakRefView = WeakReference(this@BookStoreLectureSpeakerItemView)
                    // This report is logged only when the user is already followed at click time,
                    // and it is logged before any choice is made.
                    if(isFollowing) {
                        OsslogCollect.logReport(OsslogDefine.BookStore.BOOKSOTRE_SIGN_CLICK_FOLLOW)
                    }
                    // action types: 1 follow, 2 unfollow, 4 cancel mutual follow
                    FollowUIHelper.showFollowUser(this, context)
                        .subscribe { actionType ->
                            when (actionType) {
                                1 -> {
                                    //点击关注
                                    OsslogCollect.logReport(OsslogDefine.CertifiedAuthor.FOLLOW_CERTIFIED_AUTHOR)
                                    // 加关注
                                    followClick?.onFollowClick(userVid)
                                    WRKotlinService.of(FollowService::class.java).followUser(context, this)
                                        .subscribeOn(WRSchedulers.background())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe {
                                            if (it.isSuccess) {
                                                // This is the User captured at click time. If the
                                                // view was rebound to another speaker while the
                                                // request ran, the equality check fails and the new
                                                // speaker's button is left alone.
                                                weakRefView.get()?.let { itemView ->
                                                    if (this == itemView.user) {
                                                        itemView.refreshFollowButton(this)
                                                    }
                                                }
                                            }
                                        }
                                }
                                2 -> {
                                    // 取消关注
                                    followClick?.onUnFollowClick(userVid)
                                    WRKotlinService.of(FollowService::class.java).unFollowUser(this)
                                        .subscribeOn(WRSchedulers.background())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe {
                                            if (it.isSuccess) {
                                                // Same rebinding guard as the follow branch, so only
                                                // the user who was clicked gets a redrawn button.
                                                weakRefView.get()?.let { itemView ->
                                                    if (this == itemView.user) {
                                                        itemView.refreshFollowButton(this)
                                                    }
                                                }
                                            }
                                        }
                                }

                                4 -> {
                                    // Cancelling a mutual follow notifies no followClick listener.
                                    // The button is still redrawn on success under the same guard.
                                    WRKotlinService.of(FollowService::class.java).cancelMutualFollow(this)
                                        .subscribeOn(WRSchedulers.background())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe {
                                            if (it.isSuccess) {
                                                weakRefView.get()?.let { itemView ->
                                                    if (this == itemView.user) {
                                                        itemView.refreshFollowButton(this)
                                                    }
                                                }
                                            }
                                        }
                                }
                            }
                        }
                }
                return false
            }

        })
    }

    // Redraws the button from the flags of the given user. Callers pass the user they just
    // changed.
    fun refreshFollowButton(user: User) {
        mFollowButtonUIDecorator.updateButtonUI(mFollowButton, user.isFollowing, user.isFollower)
    }

    // A null info or null user returns at once, leaving the previous speaker's content and
    // mStoreUserInfo in place.
    fun render(storeUserInfo: StoreUserInfo?) {
        if (storeUserInfo == null || storeUserInfo.user == null) {
            return
        }
        mStoreUserInfo = storeUserInfo
        WRImgLoader.getInstance().getAvatar(context, storeUserInfo.user.avatar)
            .into(AvatarTarget(mAvatarImageView, com.tencent.calvaza.aidl.R.drawable.avatar_default_extralarge))
        mNameTextView.setText(WRCommonDrawableIcon.getHandledUserNameForWRQQFaceView(storeUserInfo.user))

        val followerTotalCount = storeUserInfo.followerTotalCount
        // The follow line is hidden only when the count is at most zero and there is no follower
        // list. For example, followers [A] with a total of 30 give "A等30人关注". A total of 30 with
        // an empty list gives "30人关注".
        if(followerTotalCount <= 0 && (storeUserInfo.followers == null || storeUserInfo.followers.isEmpty())) {
            mFollowInfoTv.visibility = View.GONE
        } else {
            mFollowInfoTv.visibility = View.VISIBLE
            val followsStr = StringBuilder()
            if (storeUserInfo.followers != null && !storeUserInfo.followers.isEmpty()) {
                followsStr.append(UserHelper.getUserNameShowForMySelf(storeUserInfo.followers.get(0)))
                followsStr.append("等")
                followsStr.append(storeUserInfo.followerTotalCount)
                followsStr.append("人关注")
            } else {
                followsStr.append(storeUserInfo.followerTotalCount)
                followsStr.append("人关注")
            }
            mFollowInfoTv.setText(followsStr)
        }

        // The works name is wrapped in 《》 only when non-empty. A positive displayCount then adds
        // "获" and the number, formatted by WRUIUtil.formatNumberToTenThousand, followed by "阅读"
        // when userType is 1 and "收听" otherwise. With no name and a count of zero, the description
        // is empty.
        val authorWorkStringBuilder = StringBuilder()
        val worksName = storeUserInfo.worksName
        if (!worksName.isNullOrEmpty()) {
            authorWorkStringBuilder.append("《")
            authorWorkStringBuilder.append(storeUserInfo.worksName)
            authorWorkStringBuilder.append("》")
        }

        val displayCount = storeUserInfo.displayCount
        if(displayCount > 0) {
            authorWorkStringBuilder.append("获")
            authorWorkStringBuilder.append(WRUIUtil.formatNumberToTenThousand(displayCount))
            if(storeUserInfo.userType == 1) {
                authorWorkStringBuilder.append("阅读")
            } else {
                authorWorkStringBuilder.append("收听")
            }
        }
        mDescriptionTextView.text = authorWorkStringBuilder
        // The button state always comes from the freshly bound user's flags, so a reused row does
        // not keep the previous speaker's state.
        storeUserInfo.user?.run {
            mFollowButtonUIDecorator.updateButtonUI(mFollowButton, isFollowing, isFollower)
        }
    }

    // Receives the speaker's userVid when a follow or unfollow is chosen, before the request is
    // sent and whether or not it succeeds.
    interface FollowClick {
        fun onFollowClick(userVid: String)

        fun onUnFollowClick(userVid: String)
    }
}
