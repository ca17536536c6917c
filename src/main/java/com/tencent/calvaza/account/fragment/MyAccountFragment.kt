/*
 * Shows the signed-in user's account balance page, with links to purchase, consumption and
 * auto-buy history, and a deposit button. The view is inflated once, and the bound view fields are
 * attached to it before any of them is read. Balances come from AccountManager and are written
 * through the refresh callbacks inherited from BaseBuyFragment. A feature switch picks which
 * InviteFriendAtMyAccount variant is used, so an extra invite row may be added to the list. The
 * companion maps a scheme cell id to the page to open, reusing the current fragment stack when it
 * can and otherwise starting a new activity.
 */
package com.tencent.calvaza.account.fragment

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import com.qmuiteam.qmui.widget.QMUIObservableScrollView
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.fragment.base.TransitionType
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.account.model.AccountManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.exchange.fragment.InviteFriendFragment
import com.tencent.calvaza.feature.ChargeType
import com.tencent.calvaza.feature.InviteFriendAtMyAccount
import com.tencent.calvaza.pay.fragment.AutoBuyHistoryFragment
import com.tencent.calvaza.pay.fragment.BaseBuyFragment
import com.tencent.calvaza.pay.fragment.ConsumeRecordFragment
import com.tencent.calvaza.midasconfig.MidasPayConfig
import com.tencent.calvaza.pay.util.BalanceSyncer
import com.tencent.calvaza.ui.AntiTrembleClickListener
import com.tencent.calvaza.ui.GuestOnClickWrapper
import com.tencent.calvaza.ui.topbar.TopBarLayout
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.bindView
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import java.util.concurrent.TimeUnit
import moai.feature.Features
import rx.Observable
import rx.subscriptions.CompositeSubscription

class MyAccountFragment : BaseBuyFragment(false) {

    /**
     * Inflated lazily with no parent, so the first access creates the view and later accesses
     * return the same instance for this fragment.
     */
    private val mBaseView by lazy {
        LayoutInflater.from(activity).inflate(R.layout.pay_my_account_fragment, null, false)
    }
    /**
     * Each bindView field resolves only after WRKotlinKnife.bind has attached this fragment to
     * mBaseView, so none of them may be read before onCreateView binds.
     */
    private val mScrollView: QMUIObservableScrollView by bindView(R.id.account_scrollView)

    private val depositBtn: Button by bindView(R.id.myaccount_deposit)
    private val iOSAccountTextView: TextView by bindView(R.id.ios_account)
    private val iOSAccountTipsTextView: TextView by bindView(R.id.ios_account_tips)
    private val balanceTextView: TextView by bindView(R.id.myaccount_balance)
    private val mGiftMoneyTv: TextView by bindView(R.id.include_gift_money)
    private val groupListView: QMUIGroupListView by bindView(R.id.myaccount_list)
    internal val topBar: TopBarLayout by bindView(R.id.topbar)

    override fun onCreateView(): View? {
        // Must run first, because every bound field below depends on this binding.
        WRKotlinKnife.bind(this, mBaseView)
        // The double-bang throws if nobody is logged in, so this page assumes a login account
        // exists.
        val currentLoginAccount = AccountManager.getInstance().currentLoginAccount!!
        // Guests get no balance refresh here, and both peer-account views are hidden.
        if (currentLoginAccount.guestLogin) {
            iOSAccountTextView.visibility = View.GONE
            iOSAccountTipsTextView.visibility = View.GONE
        } else {
            refreshBalanceView(AccountManager.getInstance().balance)
            refreshGiftBalanceView(AccountManager.getInstance().balance, AccountManager.getInstance().giftBalance)
        }
        depositBtn.text = WRUIUtil.depositString(activity)

        balanceTextView.typeface = WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.WECHAT_NUMBER)
        initTopBar()

        OsslogCollect.logAccount("Account_Open")

        val boughtHistoryItem = createListItemView(groupListView, R.string.pay_balance_bought_book_history)
        val consumeRecordItem = createListItemView(groupListView, R.string.pay_balance_consume_record)
        val autoBuyHistoryItem = createListItemView(groupListView, R.string.pay_balance_auto_buy_history)
        // The three history rows are built before the section so each can get its own click
        // listener.
        val section = QMUIGroupListView.aa(activity)
            .a(boughtHistoryItem, object: AntiTrembleClickListener() {
                override fun onAntiTrembleClick(view: View): Boolean {
                    val fragment = BookPaidHistoryFragment()
                    startFragment(fragment)
                    // Each listener here returns false after starting its history page.
                    return false
                }
            })
            .a(consumeRecordItem, object: AntiTrembleClickListener() {
                override fun onAntiTrembleClick(v: View): Boolean {
                    val fragment = ConsumeRecordFragment()
                    this@MyAccountFragment.startFragment(fragment)
                    return false
                }
            })
            .a(autoBuyHistoryItem, object: AntiTrembleClickListener() {
                override fun onAntiTrembleClick(v: View): Boolean {
                    val fragment = AutoBuyHistoryFragment()
                    this@MyAccountFragment.startFragment(fragment)
                    return false
                }
            })
            .j(
                R.drawable.s_list_item_bg_no_border_1,
                R.drawable.s_list_item_bg_no_border_1,
                R.drawable.s_list_item_bg_no_border_1,
                R.drawable.s_list_item_bg_no_border_1
            )
        // The invite variant must add its row before the section is attached below, or that row
        // would not appear in the list.
        val inviteFriend = Features.of(InviteFriendAtMyAccount::class.java)
        inviteFriend.initInviteButton(this, groupListView, section)
        groupListView.dW(0)
        // Attaching the section last puts all rows, including any invite row, into the list in one
        // step.
        section.a(groupListView)
        return mBaseView
    }

    private fun initTopBar() {
        topBar.setTitle(R.string.user_bill)

        topBar.addLeftBackImageButton().setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                popBackStack()
            }
        })

        // The bar starts fully transparent. Its background alpha then follows the value computed
        // from the scroll offset, so it fades in as the user scrolls down.
        topBar.computeAndSetDividerAndShadowAlpha(0)
        topBar.setBackgroundAlpha(0)

        mScrollView.addOnScrollChangedListener(object : QMUIObservableScrollView.OnScrollChangedListener {
            override fun onScrollChanged(scrollView: QMUIObservableScrollView, x: Int, y: Int, oldX: Int, oldY: Int) {
                val alpha = topBar.computeAndSetDividerAndShadowAlpha(y)
                topBar.setBackgroundAlpha(alpha)
            }
        })
    }

    /**
     * Formats the raw balance through regularizePrice before display.
     */
    internal fun setBalanceTextView(balance: Double) {
        WRLog.log(Log.DEBUG, TAG, "setBalance:" + balance)
        balanceTextView.text = WRUIUtil.regularizePrice(balance)
    }

    /**
     * Asks for a fresh balance and returns a fixed key of 0.
     */
    override fun refreshData(): Int {
        refreshAccountBalance()
        return 0
    }

    /**
     * The key is ignored. Rendering only reports that the invite entry was shown, which the Off
     * variant turns into a no-op.
     */
    override fun render(key: Int) {
        Features.of(InviteFriendAtMyAccount::class.java).onInviteButtonShow()
    }

    override fun refreshBalanceView(balance: Double) {
        WRLog.log(Log.DEBUG, TAG, "refreshBalanceView:" + balance)

        setBalanceTextView(balance)
        // Any non-zero peer balance, positive or negative, shows the peer-account line. The value
        // is formatted into the ios_account_tip string. Exactly 0.0 hides the line.
        val peerBalance = AccountManager.getInstance().peerBalance
        if (peerBalance != 0.0) {
            iOSAccountTextView.visibility = View.VISIBLE
            val string = getString(R.string.ios_account_tip)
            val text = String.format(string, WRUIUtil.regularizePrice(peerBalance))
            iOSAccountTextView.text = text
        } else {
            iOSAccountTextView.visibility = View.GONE
        }
    }

    override fun refreshGiftBalanceView(balance: Double, giftBalance: Double) {
        WRLog.log(Log.DEBUG, TAG, "refreshGiftBalanceView:" + giftBalance)
        // The recharge amount is the total minus the gift part. For example, balance 30 with gift
        // 5 shows the regularizePrice forms of 25 and 5.
        mGiftMoneyTv.text = "充值币 " + WRUIUtil.regularizePrice(balance - giftBalance) + " | 赠币 " + WRUIUtil.regularizePrice(giftBalance)
    }

    /**
     * A failed refresh is only logged, so the last shown balance stays on screen.
     */
    override fun onRefreshBalanceFail(throwable: Throwable) {
        WRLog.log(Log.ERROR, TAG, "refresh balance failed", throwable)
    }

    override fun subscribeObserver(subscription: CompositeSubscription) {
        // The click is wrapped by GuestOnClickWrapper. It logs the tap, requests a balance refresh
        // and sets BalanceSyncer's suspend flag to true.
        depositBtn.setOnClickListener(GuestOnClickWrapper.wrap(object: View.OnClickListener {
            override fun onClick(v: View?) {
                OsslogCollect.logPrepay("Recharge_Account_Click")
                refreshAccountBalance()
                BalanceSyncer.setSuspendSync(true)
            }
        }))
        OsslogCollect.logClickStream("1011")
    }

    /**
     * Nothing is released here, because subscribeObserver only sets a click listener and logs.
     */
    override fun unsubscribeObserver() {
    }

    // Counts the shown balance up one unit per step; large jumps run without delay
    private fun animateBalance(oldBalance: Double, newBalance: Double) {
        WRLog.log(Log.DEBUG, TAG, "animateBalance:" + oldBalance + "," + newBalance)
        // Counts whole-unit steps by flooring both values. For example, 10.0 to 13.0 gives 3
        // steps, each 41 ms apart. A jump of 100 is over 60, so it runs with 0 ms delay.
        val tot = Math.floor(newBalance) - Math.floor(oldBalance)

        val makeInterval = if (tot > 60) 0 else 41
        doAnimate(tot.toInt(), makeInterval, oldBalance)
    }

    /**
     * Recursive: each step schedules the next only after its delayed emission fires, so steps
     * never overlap. Every step adds 1 to the shown value, so 10.0 over 3 iterations displays 11,
     * 12, then 13. Zero or negative iterations stop at once with a log line.
     */
    internal fun doAnimate(iteration: Int, timeSpan: Int, nowBalance: Double) {
        if (iteration > 0) {
            bindObservable(Observable.just(Unit).delay(timeSpan.toLong(),
                    TimeUnit.MILLISECONDS)) {
                setBalanceTextView(nowBalance + 1)
                doAnimate(iteration - 1, timeSpan, nowBalance + 1)
            }
        } else {
            WRLog.log(Log.DEBUG, TAG, "doAnimate end:" + nowBalance)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinds after the base class has finished destroying, which releases the bound view
        // fields.
        WRKotlinKnife.unBind(this)
    }

    companion object {
        private val TAG = MyAccountFragment::class.java.simpleName
        private fun createListItemView(groupListView: QMUIGroupListView,
                                       @StringRes titleRes: Int): QMUICommonListItemView {
            val context = groupListView.context
            // Builds one list row with a custom accessory showing an arrow icon. The title comes
            // from the given string resource, resolved in the list view's context.
            val itemView = groupListView.M(context.resources.getString(titleRes))
            itemView.accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM
            val arrowImageView = AppCompatImageView(groupListView.context)
            arrowImageView.setImageResource(R.drawable.icon_cell_arrow)
            itemView.addAccessoryCustomView(arrowImageView)
            return itemView
        }

        /**
         * Ids "1", "2" and "3" open purchase, consumption and auto-buy history. Any other id opens
         * the account page itself. Any non-empty toast message is shown before navigation.
         */
        fun handleSchemeJump(context: Context, fragment: CalvaZaFragment?,
                             type: TransitionType, selectCellId: String, toastMsg: String?) {
            var f: CalvaZaFragment
            when (selectCellId) {
                "1" -> {
                    f = BookPaidHistoryFragment()
                }
                "2" -> {
                    f = ConsumeRecordFragment()
                }
                "3" -> {
                    f = AutoBuyHistoryFragment()
                }
                else -> {
                    f = MyAccountFragment()
                }
            }
            if (!toastMsg.isNullOrEmpty()) {
                Toasts.s(toastMsg)
            }
            if (fragment != null && fragment.activity is CalvaZaFragmentActivity) {
                // Avoids stacking a second account page on top of an account page that is already
                // open.
                if (fragment is MyAccountFragment && f is MyAccountFragment) {
                    // do nothing
                } else {
                    f.setTransitionType(type)
                    fragment.startFragment(f)
                }
            } else {
                // Without a hosting CalvaZaFragmentActivity a new activity is started and the
                // transition type is not used.
                context.startActivity(CalvaZaFragmentActivity.createIntentForMyAccount(context))
            }
        }

    }

    /**
     * Returns true only when the ChargeType feature's deposit type is the Midas sandbox_free type.
     */
    object PresentMoneyUtil {
        fun canFreeCharge(): Boolean {
            return Features.of(ChargeType::class.java).depositType == MidasPayConfig.DepositType.sandbox_free
        }
    }

    /**
     * In the enabled variant, a guest-wrapped invite row is appended to the account section, and
     * both showing and entering the invite page are reported.
     */
    class InviteFriendAtMyAccountOn : InviteFriendAtMyAccount {
        override fun initInviteButton(fragment: CalvaZaFragment, groupListView: QMUIGroupListView,
                                      section: QMUIGroupListView.Section) {
            section.a(createListItemView(groupListView, R.string.invite_friend_get_credits),
                    GuestOnClickWrapper.wrap(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val inviteFriendFragment = InviteFriendFragment()
                            fragment.startFragment(inviteFriendFragment)
                            OsslogCollect.logReport(OsslogDefine.InviteFriend.ENTER_FROM_ACCOUNT)
                        }
                    }))
        }

        override fun onInviteButtonShow() {
            OsslogCollect.logReport(OsslogDefine.InviteFriend.SHOW_ACCOUNT_ENTER)
        }
    }

    /**
     * In the disabled variant, both hooks do nothing, so neither a row nor a report is added.
     */
    class InviteFriendAtMyAccountOff : InviteFriendAtMyAccount {
        override fun initInviteButton(fragment: CalvaZaFragment, groupListView: QMUIGroupListView,
                                      section: QMUIGroupListView.Section) {
        }

        override fun onInviteButtonShow() {}
    }


}
