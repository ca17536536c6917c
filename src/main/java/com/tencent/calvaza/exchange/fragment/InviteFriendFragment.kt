/*
 * Builds an invite-friend screen in code: a top bar, a scrolling column of reading stats and an
 * invite view, and an empty view laid over that column for the loading and error states. On data
 * init or reload it fetches invite info through the account service, fills the stats, and writes a
 * share title and share URL into static state that outlives the instance. In the same call it
 * separately loads invited users into the invite view. Taps in the invite view lead to sharing
 * through inviteToWX, which records the last share type, or to opening a profile. Back navigation
 * either pops the stack or, when only one page is open, starts the home activity and finishes this
 * one.
 */
package com.tencent.calvaza.exchange.fragment

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import android.widget.TextView
import com.qmuiteam.qmui.arch.QMUIFragment
import com.qmuiteam.qmui.widget.QMUIObservableScrollView
import com.tencent.calvaza.WRPageManager
import com.tencent.calvaza.CalvaZaFragment
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.account.domain.InviteInfo
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.model.AccountService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.exchange.Action.ExchangeAction
import com.tencent.calvaza.exchange.InviteFriendCommonHelper
import com.tencent.calvaza.exchange.view.InviteFriendView
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.profile.fragment.ProfileFragment
import com.tencent.calvaza.ui.EmptyView
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.WRTypeFaceFangZhengYouSongTextView
import com.tencent.calvaza.ui.kotlin.EmptyPresenter
import com.tencent.calvaza.user.friend.model.InviteUser
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRUIUtil
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import rx.Subscriber
import rx.functions.Action1
import com.tencent.calvaza.fragment.base.TransitionType

/**
 * The ActionListener methods route invite-view taps to sharing or to profile navigation. The
 * EmptyPresenter methods reload and initDataSource both re-run the same invite info fetch.
 */
class InviteFriendFragment : CalvaZaFragment(false), InvitePresenter,
        InviteFriendView.ActionListener, EmptyPresenter {

    private lateinit var mInviteInfoTextView: TextView

    /**
     * Hidden when totalReadingTime is not positive; otherwise shows the whole hours read.
     */
    lateinit var mReadingTimeView: TextView

    /**
     * Hidden when finishedBookCount is not positive; otherwise shows the count.
     */
    lateinit var mReadingBooksView: TextView

    lateinit var mInviteFriendView: InviteFriendView

    private lateinit var mScrollView: QMUIObservableScrollView

    lateinit var mTopBar: TopBar

    /**
     * Set in onCreateView; it is the view behind showLoading, hideEmptyView and showErrorView.
     */
    override var emptyView: EmptyView? = null

    /**
     * Always returns the fragment's own resources; the setter discards whatever is assigned.
     */
    override var resourcesFetcher: Resources
        get() {
            return resources
        }
        set(value) {}

    override fun reload() {
        initInviteInfo()
    }

    override fun initDataSource() {
        initInviteInfo()
    }

    /**
     * The frame's children stack in order: top bar, scroll view, empty view. The empty view is
     * added last and is clickable, so while visible it draws over the content and takes its
     * touches.
     */
    override fun onCreateView() = context.frameLayout {
        clipChildren = false
        setBackgroundColor(ContextCompat.getColor(context, R.color.config_color_white))

        mTopBar = ankoView({ TopBar(it) }, 0) {
            this.setTitle(R.string.invite_friend_get_credits)
            addLeftBackImageButton().setOnClickListener {
                backToCalvaZa()
            }
        }.lparams(matchParent, dimen(R.dimen.topbar_height))

        // Offset below the top bar by its height; each scroll position t is passed to the top bar
        // to set its divider and shadow alpha.
        mScrollView = ankoView({ QMUIObservableScrollView(it) }, 0) {
            clipChildren = false
            addOnScrollChangedListener(object : QMUIObservableScrollView.OnScrollChangedListener {
                override fun onScrollChanged(scrollView: QMUIObservableScrollView,
                                             l: Int, t: Int, oldL: Int, oldT: Int) {
                    mTopBar.computeAndSetDividerAndShadowAlpha(t)
                }
            })
            verticalLayout {
                clipChildren = false

                ankoView({ WRTypeFaceFangZhengYouSongTextView(it) }, 0) {
                    text = "你已经在微信读书"
                    textSize = 16f
                    textColor = Color.parseColor("#BF9C34")
                }

                mReadingTimeView = textView {
                    textSize = 24f
                    textColor = ContextCompat.getColor(context, R.color.config_color_pure_black)
                    backgroundResource = R.drawable.invite_text_bottom_bg
                }.lparams(wrapContent, wrapContent) {
                    topMargin = dip(7)
                }

                mReadingBooksView = textView {
                    textSize = 24f
                    textColor = ContextCompat.getColor(context, R.color.config_color_pure_black)
                    backgroundResource = R.drawable.invite_text_bottom_bg
                }.lparams(wrapContent, wrapContent) {
                    topMargin = dip(8)
                }

                mInviteInfoTextView = ankoView({ WRTypeFaceFangZhengYouSongTextView(it) }, 0) {
                    text = "如果喜欢微信读书，可以邀请朋友和你一起阅读"
                    textSize = 14f
                    textColor = ContextCompat.getColor(context, R.color.config_color_pure_black)
                }.lparams(wrapContent, wrapContent) {
                    topMargin = dip(20)
                }

                // Setting actionListener to this fragment is what routes taps to
                // inviteWeChatFriend, inviteToMoment and goToProfile.
                mInviteFriendView = ankoView({ InviteFriendView(it) }, 0) {
                    actionListener = this@InviteFriendFragment
                    fromPage = 0
                }.lparams(matchParent, wrapContent) {
                    topMargin = dip(23)
                    bottomMargin = dip(26)
                }
            }.lparams(matchParent, wrapContent) {
                rightMargin = dimen(R.dimen.content_padding_horizontal_medium)
                // Copies the right margin so the column's horizontal padding is symmetric.
                leftMargin = rightMargin
                topMargin = dip(16)
            }
        }.lparams(matchParent, matchParent) {
            topMargin = dimen(R.dimen.topbar_height)
        }

        emptyView = ankoView({ EmptyView(it) }, 0) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.config_color_white))
            isClickable = true
        }.lparams(matchParent, matchParent) {
            topMargin = dimen(R.dimen.topbar_height)
        }
        // The screen opens in the loading state and stays there until the invite info result calls
        // toggleLoadingOrContent(false).
        toggleLoadingOrContent(true)

    }

    /**
     * Switches between the scroll view and the empty view; the two are never both shown by this
     * method.
     */
    internal fun toggleLoadingOrContent(isLoading: Boolean) {
        if (isLoading) {
            mScrollView.visibility = View.GONE
            showLoading()
        } else {
            mScrollView.visibility = View.VISIBLE
            hideEmptyView()
        }
    }

    /**
     * Starts two independent requests. The invite info drives the stats and share data; the
     * invited users only feed the invite view, and neither request waits for the other.
     */
    private fun initInviteInfo() {
        // The request is wrapped by Networks.checkNetWork; the first lambda handles a result and
        // the second handles any failure.
        bindObservable(Networks.checkNetWork(activity, WRKotlinService.of(AccountService::class.java).inviteInfo),
                { inviteInfo: InviteInfo ->
                    toggleLoadingOrContent(false)
                    val recentReadingBooks = inviteInfo.recentReadingBooks
                    val sb = StringBuilder()
                    // Joins at most the first three recent books with commas, then drops the
                    // trailing comma. For example, A, B, C, D gives "A,B,C"; an empty list gives
                    // an empty string.
                    var i = 0
                    while (i < 3 && i < recentReadingBooks.size) {
                        sb.append(recentReadingBooks[i]).append(",")
                        ++i
                    }
                    if (sb.length > 0) {
                        sb.deleteCharAt(sb.length - 1)
                    }
                    // The shared title is set only when registTime is positive. Otherwise any
                    // title left by an earlier call stays in the helper.
                    if (inviteInfo.registTime > 0) {
                        val days = InviteFriendCommonHelper.getDaysFromRegist(inviteInfo.registTime)
                        if (days > 0) {
                            val title = String.format("使用微信读书的第%d天，我决定邀请你一起阅读", days)
                            InviteFriendCommonHelper.shareInviteFriendTitle = title
                        } else {
                            InviteFriendCommonHelper.shareInviteFriendTitle = "我正在使用微信读书，邀请你一起阅读"
                        }
                    }
                    // shareUrl is a format string filled in this order: reading time, current
                    // account vid, finished count, exchanged money, book list. The result goes
                    // into the static mUrl, which the url property exposes.
                    val url = String.format(InviteFriendCommonHelper.shareUrl,
                            inviteInfo.totalReadingTime.toString(),
                            AccountManager.getInstance().currentLoginAccountVid,
                            inviteInfo.finishedBookCount.toString(),
                            inviteInfo.exchangedMoney.toString(),
                            sb.toString())
                    mUrl = url
                    if (inviteInfo.totalReadingTime > 0) {
                        mReadingTimeView.visibility = View.VISIBLE
                        // Divides by 3600 and floors to a whole number for the hours label. For
                        // example, 7199 gives 1.
                        mReadingTimeView.text = WRUIUtil.getDinCharSequence("阅读了 ", Math.floor(
                                (inviteInfo.totalReadingTime / 3600).toDouble()).toInt().toString(), " 个小时")
                    } else {
                        mReadingTimeView.visibility = View.GONE
                    }
                    if (inviteInfo.finishedBookCount > 0) {
                        mReadingBooksView.visibility = View.VISIBLE
                        mReadingBooksView.text = WRUIUtil.getDinCharSequence("读完了 ",
                                inviteInfo.finishedBookCount.toString(), " 本书")
                    } else {
                        mReadingBooksView.visibility = View.GONE
                    }
                }, { throwable: Throwable ->
            WRLog.log(Log.INFO, TAG + "Error while initInviteInfo(Action1): ", throwable.toString())
            // On failure the error view is shown and the content stays hidden, because
            // toggleLoadingOrContent is not called on this path.
            showErrorView()
        })


        // Errors here are only logged. An empty list is ignored, so the invite view keeps whatever
        // it last rendered.
        ExchangeAction.getInviteUser(this, object : Subscriber<List<InviteUser>>() {
            override fun onCompleted() {
                WRLog.log(Log.INFO, TAG, "[GetInviteUsers] onCompleted")
            }

            override fun onError(e: Throwable?) {
                WRLog.assertLog(TAG, "onError : ", e)
            }

            override fun onNext(inviteUsers: List<InviteUser>) {
                if (inviteUsers.size > 0) {
                    mInviteFriendView.render(inviteUsers)
                }
            }

        })
    }

    /**
     * On success, records whether the share went to a friend or to the timeline. On failure, the
     * toast depends on the error message matching "check network fail" exactly.
     */
    private fun shareToWX(ctx: Context, isFriend: Boolean) {
        inviteToWX(ctx, isFriend)
                .subscribe(Action1<Boolean> {
                    if (isFriend) {
                        lastShareType = ShareType.Friend
                    } else {
                        lastShareType = ShareType.Timeline
                    }
                }, Action1<Throwable> { throwable ->
                    WRLog.log(Log.INFO, TAG, "Invite friend shareToWX failed：" + throwable.message)
                    if ("check network fail" == throwable.message) {
                        Toasts.s(R.string.network_invalid)
                    } else {
                        Toasts.s(R.string.reader_share_error)
                    }
                })
    }

    override fun onBackPressed() {
        backToCalvaZa()
    }

    /**
     * Holds None until a share has succeeded.
     */
    enum class ShareType {
        None,
        Friend,
        Timeline;
    }

    /**
     * Used by both the top bar back button and onBackPressed. If the page manager reports one
     * page, the home intent is started first; finish is then skipped when the fragment has no
     * activity.
     */
    internal fun backToCalvaZa() {
        val wrPageManager = WRPageManager.shareInstance()
        if (wrPageManager.pageSize == 1) {
            startActivity(CalvaZaFragmentActivity.createIntentForHomeStory(activity))
            val activity = activity ?: return
            activity.finish()
        } else {
            popBackStack()
        }
    }

    override fun inviteWeChatFriend(inviteUser: InviteUser?) {
        // The given inviteUser is not used; every friend invite goes to the same friend share.
        shareToWX(context, true)
    }

    override fun inviteToMoment() {
        shareToWX(context, false)
    }

    override fun goToProfile(user: User?) {
        // A row without a user has no profile to open.
        user ?: return
        startFragment(ProfileFragment(user, ProfileFragment.From.READ_TIME_EXCHANGE))
    }

    /**
     * Reads and writes the static mUrl, so a value set through one instance is seen by every other
     * instance.
     */
    override var url: String?
        get() = InviteFriendFragment.mUrl
        set(value) {
            InviteFriendFragment.mUrl = value
        }

    /**
     * Backed by the static mReset in the same way as url.
     */
    override var reset: Boolean
        get() = InviteFriendFragment.mReset
        set(value) {
            InviteFriendFragment.mReset = value
        }

    companion object {
        /**
         * Volatile so a write from one thread is visible to reads from others.
         */
        @Volatile var lastShareType = ShareType.None

        internal val TAG = InviteFriendFragment::class.java!!.getSimpleName()

        @Volatile private var mReset: Boolean = false
        @Volatile private var mUrl: String? = null

        /** Also for pages on the other fragment base (fragment.wereadfragment, held by the scheme handlers). */
        @JvmStatic
        fun handleSchemeJump(context: Context, fragment: QMUIFragment?, type: TransitionType, url: String?) {
            // Inside a CalvaZaFragmentActivity the page is pushed onto the existing stack, except
            // when it is already showing, which avoids a duplicate. Any other caller gets a fresh
            // activity.
            if (fragment != null && fragment.activity is CalvaZaFragmentActivity) {
                if (fragment !is InviteFriendFragment) {
                    val newFragment = InviteFriendFragment()
                    // The caller's transition type is assigned to the new fragment before it is
                    // started.
                    newFragment.transitionType = type
                    fragment.startFragment(newFragment)
                }
            } else {
                context.startActivity(CalvaZaFragmentActivity.createIntentForInviteFriend(context))
            }
        }

    }

}
