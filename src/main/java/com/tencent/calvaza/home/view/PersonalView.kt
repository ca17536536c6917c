/*
 * Builds the personal tab's page in code: a top bar over a scroll view holding the account header,
 * the unread-message bubble and three sections of list entries. Every view that a field needs is
 * added with its resource id before PersonalView_ViewBinding runs at the end of init, so any
 * method reading the lateinit fields needs the constructor to have finished. The owner sets
 * mPersonalListener and pushes data in through the render and set methods, most of which only
 * change text, visibility or red dots on views built here. The exchange red dot is the one value
 * read asynchronously: it is computed on a background scheduler and applied on the main thread.
 */
package com.tencent.calvaza.home.view

import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.qmuiteam.qmui.widget.QMUIObservableScrollView
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView
import com.qmuiteam.qmui.widget.textview.QMUILinkTextView
import com.tencent.calvaza.CalvaZaFragment
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.account.domain.getRemainDays
import com.tencent.calvaza.account.domain.hasEverGottenMemberCard
import com.tencent.calvaza.account.domain.memberCardValid
import com.tencent.calvaza.account.domain.permanentMemberShip
import com.tencent.calvaza.membership.fragment.canReceiveMemberCard
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.customizeDomain.HintsForRecharge
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.layout.WRConstraintLayout
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.util.WRSchedulers
import org.jetbrains.anko.dip
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import java.util.Locale

/**
 * 个人页面-主页面: a top bar over a scrolling page with the account header (avatar, name,
 * signature), the unread-message bubble and the list of personal entries. The views carry the ids
 * that PersonalView_ViewBinding looks up, and the binding fills the fields. Clicks go to
 * [mPersonalListener] through the *ClickListener classes of this package.
 */
class PersonalView(context: Context) : LinearLayout(context) {

    /**
     * The host's side of the page, with one callback per entry or header part; the click listener
     * classes of this package are given this view and reach the host through it.
     * onDevelopItemClick can only be reached in debuggable builds, since its list item is added
     * only then.
     */
    interface PersonalListener {
        // The fragment that hosts the home controllers (HomeController.mParent).
        fun getFragment(): com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
        fun onAvatarClick()
        fun onReadHistoryClick()
        fun onEditSignature()
        fun onBalanceClick()
        fun onReadOnComputerClick()
        fun onReviewClick()
        fun onSettingClick()
        fun onNotifClick()
        fun onMemberCardClick()
        fun onBookInventoryClick()
        fun onDevelopItemClick()
    }

    /**
     * The views behind these fields get their ids in init; reading one before the
     * PersonalView_ViewBinding call throws UninitializedPropertyAccessException, as for any
     * lateinit property.
     */
    lateinit var mTopBar: TopBar
    lateinit var mScrollerView: QMUIObservableScrollView
    lateinit var mAvatarImageView: CircularImageView
    lateinit var mUsernameTv: TextView
    lateinit var mSignatureTv: QMUILinkTextView
    lateinit var mGroupListView: QMUIGroupListView
    lateinit var mHeaderView: WRConstraintLayout
    lateinit var mGuestLoginTv: TextView
    lateinit var mMessageHint: LinearLayout
    lateinit var mMessageHintToNotification: LinearLayout
    lateinit var mMessageHintLeftSeparator: View
    lateinit var mMessageHintRightSeparator: View
    lateinit var mUnReadFollowTV: TextView
    lateinit var mUnreadReplyTV: TextView
    lateinit var mUnreadPraiseTV: TextView
    lateinit var mUnreadChatTV: TextView
    lateinit var mMessageHintArrow: View

    /** Width of the personal tab icon; measured once by MessageViewLayoutChangeListener (0 until then). */
    var mPersonalIconWidth = 0

    /**
     * Null until the host sets it, either here or through setPersonalListener; both write the same
     * field.
     */
    var mPersonalListener: PersonalListener? = null

    /**
     * Built directly in init and kept by reference, not bound by id; mBookInfoTv has only a
     * generated id, so this field is the only way to reach it.
     */
    private val mBookInfoTv: TextView
    private val mBalanceItem: QMUICommonListItemView
    private val mMemberCardItem: QMUICommonListItemView
    private val mReadHistoryItem: QMUICommonListItemView
    private val mReviewItem: QMUICommonListItemView
    private val mBookInventoryItem: QMUICommonListItemView
    private val mReadOnComputerItem: QMUICommonListItemView
    private val mSettingItem: QMUICommonListItemView

    /**
     * Order matters: all views with bound ids must be in the tree before the binding call, and the
     * scroll listener is added after it because it needs mScrollerView.
     */
    init {
        orientation = VERTICAL
        val topBar = TopBar(context).apply {
            id = R.id.topbar
            // The message button gets a generated id because nothing looks it up; its click goes
            // through TopBarNotifClickListener with this view.
            addRightImageButton(R.drawable.icon_topbar_message, View.generateViewId())
                    .setOnClickListener(TopBarNotifClickListener(this@PersonalView))
        }
        addView(topBar, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val scroller = QMUIObservableScrollView(context).apply {
            id = R.id.scroller
            isFillViewport = true
        }
        // Height 0 with weight 1 gives the scroller all the height left under the top bar, and
        // isFillViewport stretches the content column to at least that height.
        addView(scroller, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        val content = LinearLayout(context).apply { orientation = VERTICAL }
        scroller.addView(content, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        // Header: avatar on the left; name, signature and bought-book count on its right.
        val header = WRConstraintLayout(context).apply {
            id = R.id.personal_header
            val pad = context.dip(20)
            setPadding(pad, pad, pad, pad)
        }
        val avatar = CircularImageView(context).apply {
            id = R.id.account_avatar
            setOnClickListener(AvatarClickListener(this@PersonalView))
        }
        // The 64dp avatar is pinned to the top-left of the header's 20dp padding; the text views
        // are placed relative to it.
        header.addView(avatar, ConstraintLayout.LayoutParams(context.dip(64), context.dip(64)).apply {
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        })
        val userName = TextView(context).apply {
            id = R.id.username
            textSize = 20f
            typeface = Typeface.DEFAULT_BOLD
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
        // Width 0 means the name spans from the avatar's right edge to the parent's right edge;
        // the guest-login text uses the same constraints and occupies the same spot, and
        // setUserName shows the name and hides that text.
        header.addView(userName, ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            leftToRight = R.id.account_avatar
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = R.id.account_avatar
            leftMargin = context.dip(16)
        })
        val guestLogin = TextView(context).apply {
            id = R.id.guest_login
            textSize = 16f
            visibility = View.GONE
        }
        header.addView(guestLogin, ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            leftToRight = R.id.account_avatar
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = R.id.account_avatar
            leftMargin = context.dip(16)
        })
        val signature = QMUILinkTextView(context).apply {
            id = R.id.account_signature
            textSize = 14f
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            setOnClickListener(EditSignatureClickListener(this@PersonalView))
        }
        // The signature lines up with the name's left edge and sits under it; the book count then
        // sits under the signature in the same way.
        header.addView(signature, ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            leftToLeft = R.id.username
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            topToBottom = R.id.username
            topMargin = context.dip(6)
        })
        // Hidden until renderBookInfo is given a positive count.
        mBookInfoTv = TextView(context).apply {
            id = View.generateViewId()
            textSize = 13f
            visibility = View.GONE
        }
        header.addView(mBookInfoTv, ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            leftToLeft = R.id.username
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            topToBottom = R.id.account_signature
            topMargin = context.dip(4)
        })
        content.addView(header, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        content.addView(createMessageHint(), LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val groupList = QMUIGroupListView(context).apply { id = R.id.personal_grouplistview }
        // Entries appear in the order of the addItemView calls, and sections in the order they are
        // added to the list; the detail text and red dot of each kept item are set later by the
        // render methods.
        mBalanceItem = groupList.createItemView("账户余额").withChevron()
        mMemberCardItem = groupList.createItemView("会员卡").withChevron()
        mReadHistoryItem = groupList.createItemView("阅读记录").withChevron()
        mReviewItem = groupList.createItemView("笔记").withChevron()
        mBookInventoryItem = groupList.createItemView("书单").withChevron()
        mReadOnComputerItem = groupList.createItemView("电脑阅读").withChevron()
        mSettingItem = groupList.createItemView("设置").withChevron()
        QMUIGroupListView.newSection(context)
                .addItemView(mBalanceItem, BalanceClickListener(this))
                .addItemView(mMemberCardItem, MemberCardClickListener(this))
                .addTo(groupList)
        QMUIGroupListView.newSection(context)
                .addItemView(mReadHistoryItem, ReadHistoryClickListener(this))
                .addItemView(mReviewItem, ReviewClickListener(this))
                .addItemView(mBookInventoryItem, BookInventoryClickListener(this))
                .addTo(groupList)
        val lastSection = QMUIGroupListView.newSection(context)
                .addItemView(mReadOnComputerItem, ReadOnComputerClickListener(this))
                .addItemView(mSettingItem, SettingClickListener(this))
        // The developer entry only exists in debuggable builds.
        if ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            lastSection.addItemView(groupList.createItemView("开发者选项").withChevron(), DevelopItemClickListener(this))
        }
        lastSection.addTo(groupList)
        content.addView(groupList, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        // The fields are filled from the ids above, as ButterKnife would for an inflated layout.
        PersonalView_ViewBinding(this)
        // mScrollerView is only available here because the binding call just ran.
        mScrollerView.addOnScrollChangedListener(ScrollChangedListener(this, context))
    }

    private fun QMUICommonListItemView.withChevron(): QMUICommonListItemView = apply {
        accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON
    }

    /** The bubble of unread follows, replies, praises and chats, with the arrow pointing at the tab. */
    private fun createMessageHint(): View {
        val container = LinearLayout(context).apply { orientation = VERTICAL }
        // The arrow is added first, so it sits above the bubble in the vertical container.
        val arrow = View(context).apply {
            id = R.id.discover_message_button_arrow
            setBackgroundColor(0xFF000000.toInt())
        }
        container.addView(arrow, LayoutParams(context.dip(12), context.dip(6)))
        val bubble = LinearLayout(context).apply {
            id = R.id.discover_message_button
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            val pad = context.dip(12)
            setPadding(pad, context.dip(8), pad, context.dip(8))
            // Starts hidden; setBubbleVisibilities decides whether it shows, based on which
            // counters have text.
            visibility = View.GONE
        }
        val toNotification = LinearLayout(context).apply {
            id = R.id.discover_message_button_notification
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        // Every counter and separator starts hidden, so the bubble shows nothing until
        // setBubbleVisibilities runs with filled counters.
        fun counter(viewId: Int) = TextView(context).apply {
            id = viewId
            textSize = 13f
            visibility = View.GONE
        }
        fun separator(viewId: Int) = View(context).apply {
            id = viewId
            setBackgroundColor(0x33000000)
            visibility = View.GONE
        }
        toNotification.addView(counter(R.id.discover_message_button_follow))
        toNotification.addView(separator(R.id.discover_message_button_left_separator), LayoutParams(context.dip(1), context.dip(12)).apply {
            leftMargin = context.dip(8)
            rightMargin = context.dip(8)
        })
        toNotification.addView(counter(R.id.discover_message_button_reply))
        toNotification.addView(separator(R.id.discover_message_button_right_separator), LayoutParams(context.dip(1), context.dip(12)).apply {
            leftMargin = context.dip(8)
            rightMargin = context.dip(8)
        })
        toNotification.addView(counter(R.id.discover_message_button_praise))
        bubble.addView(toNotification)
        bubble.addView(counter(R.id.discover_message_button_chat), LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            leftMargin = context.dip(12)
        })
        container.addView(bubble, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return container
    }

    fun setPersonalListener(listener: PersonalListener?) {
        mPersonalListener = listener
    }

    fun getAvatarView(): CircularImageView = mAvatarImageView

    /** Keeps the bubble placed under the personal tab whenever it is laid out again. */
    fun initMessageView() {
        // Each call adds another listener to mMessageHint, so calling this more than once repeats
        // the placement work on every layout.
        mMessageHint.addOnLayoutChangeListener(MessageViewLayoutChangeListener(this))
        setBubbleVisibilities()
    }

    /**
     * Shows each unread counter that has text, the separators only between two shown counters of
     * the notification part, and the bubble with its arrow only when some counter is shown.
     */
    fun setBubbleVisibilities() {
        fun TextView.showIfText(): Boolean {
            val show = !text.isNullOrBlank()
            visibility = if (show) View.VISIBLE else View.GONE
            return show
        }
        val follow = mUnReadFollowTV.showIfText()
        val reply = mUnreadReplyTV.showIfText()
        val praise = mUnreadPraiseTV.showIfText()
        val chat = mUnreadChatTV.showIfText()
        // Example: follow and praise have text but reply is empty: the left separator shows, the
        // right one does not, so exactly one line separates the two shown counters. With only
        // reply and praise shown, only the right separator shows.
        mMessageHintLeftSeparator.visibility = if (follow && (reply || praise)) View.VISIBLE else View.GONE
        mMessageHintRightSeparator.visibility = if (reply && praise) View.VISIBLE else View.GONE
        // The notification part collapses when only the chat counter has text, which leaves chat
        // alone in the bubble.
        mMessageHintToNotification.visibility = if (follow || reply || praise) View.VISIBLE else View.GONE
        val any = follow || reply || praise || chat
        mMessageHint.visibility = if (any) View.VISIBLE else View.GONE
        // The arrow copies the bubble's visibility, so it never shows without the bubble.
        mMessageHintArrow.visibility = mMessageHint.visibility
    }

    /**
     * Showing a name hides the guest-login text in the same spot; nothing here brings that text
     * back.
     */
    fun setUserName(user: User) {
        mUsernameTv.text = user.name
        mUsernameTv.visibility = View.VISIBLE
        mGuestLoginTv.visibility = View.GONE
    }

    /** An empty signature shows the prompt to write one. */
    fun renderSignature(user: User?, signature: String?) {
        mSignatureTv.text = if (signature.isNullOrBlank()) "编辑签名" else signature
    }

    fun renderBookInfo(buyCount: Int) {
        // A count of 0 or less hides the line instead of showing a zero; for example 3 shows a
        // line containing 3.
        if (buyCount > 0) {
            mBookInfoTv.text = "已购 $buyCount 本"
            mBookInfoTv.visibility = View.VISIBLE
        } else {
            mBookInfoTv.visibility = View.GONE
        }
    }

    /** The balance in book coins, with two decimals. */
    fun renderBalanceInfo(balance: Double) {
        // Formatting uses the default locale, so the decimal separator follows it: 12.5 shows as
        // 12.50 in an English locale and 12,50 in a German one.
        mBalanceItem.detailText = String.format(Locale.getDefault(), "%.2f", balance)
    }

    /**
     * A valid card shows its remaining days (or that it never expires), a card that can be taken
     * says so, an expired one says it expired, and no card at all invites to open one.
     */
    fun renderMemberCardInfo(summary: com.tencent.calvaza.model.customize.MemberCardSummary, hints: HintsForRecharge?) {
        // The first matching branch wins, so a permanent membership is shown before validity is
        // checked, and the price branch is reached only when no card was ever gotten.
        // pricePerMonth is divided by 100.0, so 1500 shows as 15.00 per month; a missing hint or a
        // price of 0 falls through to the last branch.
        mMemberCardItem.detailText = when {
            summary.permanentMemberShip() -> "永久有效"
            summary.memberCardValid() -> "剩余 ${summary.getRemainDays()} 天"
            summary.canReceiveMemberCard() -> "免费领取"
            summary.hasEverGottenMemberCard() -> "已过期"
            hints != null && hints.pricePerMonth > 0 ->
                String.format(Locale.getDefault(), "%.2f 元/月", hints.pricePerMonth / 100.0)
            else -> "开通"
        }
        // The red dot is read again from the stored setting on each render, so it follows the
        // latest stored value.
        mMemberCardItem.showRedDot(AccountSettingManager.getInstance().getPersonalMemberShipHasNew())
    }

    fun renderMyReviewAccessory(noteBookCount: Int, likedCount: Int, commentedCount: Int) {
        // Zero likes or comments pass null, which accessoryText drops; for example 3 books with 2
        // likes and 0 comments shows the count part and the likes part only.
        mReviewItem.detailText = accessoryText(noteBookCount, "本书",
                if (likedCount > 0) "被赞 $likedCount" else null,
                if (commentedCount > 0) "被评论 $commentedCount" else null)
    }

    fun renderReadHistoryAccessory(count: Int, likedCount: Int) {
        mReadHistoryItem.detailText = accessoryText(count, "本",
                if (likedCount > 0) "被赞 $likedCount" else null)
    }

    fun renderBookInventoryAccessory(total: Int, collectCount: Int) {
        mBookInventoryItem.detailText = accessoryText(total, "个",
                if (collectCount > 0) "收藏 $collectCount" else null)
    }

    /** "5 本 · 被赞 2": the count with its unit, then each extra part that is given; nothing for a count of 0. */
    private fun accessoryText(count: Int, unit: String, vararg extras: String?): String {
        // A count of 0 or less returns an empty string even when extras are given, so likes alone
        // are never shown.
        if (count <= 0) return ""
        // filterNotNull drops the absent extras before joining, so no separator is left dangling.
        return (listOf("$count $unit") + extras.filterNotNull()).joinToString(" · ")
    }

    /** Re-reads the stored "has new" flag of the membership entry. */
    fun setAccountHasNew() {
        // Reads the same stored flag as renderMemberCardInfo, without changing the card's detail
        // text.
        mMemberCardItem.showRedDot(AccountSettingManager.getInstance().getPersonalMemberShipHasNew())
    }

    fun renderBookInventoryRedDot() {
        mBookInventoryItem.showRedDot(AccountSettingManager.getInstance().getInventoryHasNew())
    }

    /** The balance entry gets a red dot while read-time exchanges are unread; read off the main thread. */
    fun renderExchangeRedPoint() {
        // The flag is read on WRSchedulers.background() and the dot is set on the main thread; a
        // null result counts as no dot, and errors go to ExchangeRedPointErrorLogger without
        // changing the dot.
        Single.create(ExchangeRedPointSubscriber)
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { hasRed -> mBalanceItem.showRedDot(hasRed == true) }
                .subscribe(ExchangeRedPointNoOpAction, ExchangeRedPointErrorLogger)
    }

    fun setSettingHasNew(hasNew: Boolean) {
        // The caller decides the flag here; unlike the other red dots, nothing is read from
        // AccountSettingManager.
        mSettingItem.showRedDot(hasNew)
    }

    companion object {
        /**
         * Log tag for this view.
         */
        const val TAG = "PersonalView"
    }
}
