/*
 * Builds and drives an account screen with a coin balance block, a membership card block and an
 * optional card for claiming a gift membership, placed between a top bar and a bottom bar.
 * onCreateView builds the views and stores the two info blocks and the claim card in fields.
 * onActivityCreated then observes the view model's balance, member info and monthly price LiveData
 * and writes text into those blocks, so the views must exist before any observer runs. Data
 * refreshes start in initDataSource and run again each time a recharge, purchase or claim dialog
 * is dismissed. A watcher, bound from onCreate to onDestroy, shows or hides the claim card, and
 * the previous member summary is kept so that purchases can be detected and reported.
 */
package com.tencent.calvaza.me.main.fragment

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.account.permanentMemberShip
import com.tencent.calvaza.accountservice.domain.isExpiredToday
import com.tencent.calvaza.accountservice.domain.isPayingExpiredToday
import com.tencent.calvaza.accountservice.domain.payingRemainDays
import com.tencent.calvaza.accountservice.domain.freeRemainDays
import com.tencent.calvaza.accountservice.domain.remainDays
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.commonwatcher.GiftMemberCardWatcher
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.kvDomain.generate.KVReceiveMemberCard
import com.tencent.calvaza.me.main.view.AccountInfoLineView
import com.tencent.calvaza.me.main.view.AccountInfoView
import com.tencent.calvaza.model.customize.MemberCardSummary
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.payservice.model.PayService
import com.tencent.calvaza.qr.fragment.QRMemCardDialogFragment
import com.tencent.calvaza.qr.fragment.QRRechargeDialogFragment
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui.toStateList
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.topbar.TopBarLayout
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.discover.fragment.ReceiveMemberCardDialogFragment

import java.util.Date

import moai.core.utilities.deviceutil.Devices
import moai.core.watcher.Watchers

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.view

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

@Suppress("unused")
class AccountFragment : CalvaZaFragment(), GetCurrentUserAction {
    /**
     * Assigned in onCreateView and read by the balance observer. Android calls onCreateView before
     * onActivityCreated, so the lateinit field is set before any observer can touch it.
     */
    private lateinit var balanceInfo: AccountInfoView
    /**
     * Assigned in onCreateView and rewritten in full by both the member info observer and the
     * price observer, which share this one block.
     */
    private lateinit var memberCardSummaryInfo: AccountInfoView
    /**
     * The summary from the previous member info emission. It is null until the first one arrives.
     * It is used to detect a purchase between two emissions and to decide whether the price
     * observer may overwrite the card block.
     */
    private var oldSummary: MemberCardSummary? = null
    /**
     * Nullable and set only while the view is built, so a watcher callback that arrives earlier
     * changes nothing through the ?. calls.
     */
    private var receiveMemberCardPart: QMUIConstraintLayout? = null
    private var receiveMemberShowTextView: WRTextView? = null
    /**
     * Created lazily and scoped to this fragment, so every observer and refresh call in the class
     * uses the same view model instance.
     */
    private val viewModel: AccountInfoViewModel by lazy {
        ViewModelProvider(this).get(AccountInfoViewModel::class.java)
    }
    /**
     * Used so that the claim card's title can be constrained to the right of its icon.
     */
    private val iconId = QMUIViewHelper.generateViewId()
    private val titleId = QMUIViewHelper.generateViewId()
    private val arrowId = QMUIViewHelper.generateViewId()

    /**
     * The callback can arrive from outside the screen. It posts the visibility and text change to
     * the main thread with zero delay, so views are never touched from another thread.
     */
    private val giftMemberCardWatcher = object : GiftMemberCardWatcher {
        override fun toggleMemberCardItem(show: Boolean, showText: CharSequence?) {
            runOnMainThread({
                receiveMemberCardPart?.visibility = if (show) View.VISIBLE else View.GONE
                receiveMemberShowTextView?.text = showText
            }, 0L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bound here and unbound in onDestroy, so toggles are received for the whole life of the
        // fragment, including before the view exists.
        Watchers.bind(giftMemberCardWatcher)
    }

    /**
     * Asks for a refresh of both balance and member info. The results come back only through the
     * LiveData that onActivityCreated observes.
     */
    override fun initDataSource() {
        viewModel.refreshBalance()
        viewModel.refreshMemberInfo()
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed and
        // no longer writes into a stale balanceInfo. The balance is formatted to two decimals and
        // split, for example 12.5 becomes "12.50", then ["12", "50"].
        viewModel.balanceLiveData.observe(viewLifecycleOwner, { balance ->
            val nums = String.format("%.2f", balance.balance).split(".")
            // A larger integer part than the one on screen means a top-up went through
            try {
                // Compares the new integer part with the one shown on screen. If either text fails
                // to parse, the catch below skips the report and the display is still updated.
                if (Integer.parseInt(nums[0]) > Integer.parseInt(balanceInfo.bigNumber.text.toString())) {
                    KVLog.EInkLauncher.Me_Account_Book_Coin_Charge_Succeed.report()
                }
            } catch (_: Throwable) { }

            // The integer part goes in the large text and the two decimals, with a leading dot, go
            // in the small text.
            balanceInfo.bigNumber.text = nums[0]
            balanceInfo.smallNumber.text = ".${nums[1]}"

            // The note under the balance depends only on whether peerBalance is positive.
            if (balance.peerBalance > 0) {
                balanceInfo.multiLineMes.text = "因苹果政策，书币与 iOS 版不互通"
            } else {
                balanceInfo.multiLineMes.text = "书币与 Android 版互通"
            }
        })

        // Each emission fully redraws the card block, picking exactly one branch of the when
        // below.
        viewModel.memberInfoLiveData.observe(viewLifecycleOwner, { summary ->
            if (oldSummary != null && (summary.isPaying != 0 && oldSummary!!.isPaying == 0 || summary.expiredTime  > oldSummary!!.expiredTime && oldSummary!!.isPaying != 0)) {
                KVLog.EInkLauncher.Me_Account_Infinite_Card_Purchase_Succeed.report()
            }

            oldSummary = summary

            // Clamps to zero and caps at the overall remainDays. For example, remainDays 40 and
            // payingRemainDays 30 give 30, while remainDays -5 and payingRemainDays 10 give 0.
            val payingRemainDays = 0.coerceAtLeast(0.coerceAtLeast(summary.remainDays).coerceAtMost(summary.payingRemainDays))
            val freeRemainDays = 0.coerceAtLeast(summary.freeRemainDays)
            val isPermanentMemberShip = summary.permanentMemberShip()

            // Branches are tried in order and the first match wins. A permanent membership beats
            // every other state, and auto-pay is checked before paying-expires-today, so an
            // auto-paying member who expires today still sees a day count.
            when {
                isPermanentMemberShip -> {
                    // Every branch resets the block first, so no text from an earlier state stays
                    // on screen.
                    memberCardSummaryInfo.resetAllInfoTextView()
                    memberCardSummaryInfo.title.text = "会员卡"
                    memberCardSummaryInfo.middleText.text = "终身会员"
                    // The savings and trial lines are combined only when both are positive. If
                    // neither is positive, the message stays empty after the reset.
                    if (summary.savedMoney > 0 && freeRemainDays > 0) {
                        memberCardSummaryInfo.multiLineMes.text = "累计节省 ${UIUtil.regularizePrice(summary.savedMoney)} 元\n另有体验卡 $freeRemainDays 天"
                    } else if (summary.savedMoney > 0) {
                        memberCardSummaryInfo.multiLineMes.text = "累计节省 ${UIUtil.regularizePrice(summary.savedMoney)} 元"
                    } else if (freeRemainDays > 0) {
                        memberCardSummaryInfo.multiLineMes.text = "另有体验卡 $freeRemainDays 天"
                    }
                }
                // A free trial that ends today shows a text in place of a day count.
                summary.isPaying == 0 && summary.isExpiredToday() -> {
                    memberCardSummaryInfo.resetAllInfoTextView()
                    memberCardSummaryInfo.title.text = "体验卡"
                    memberCardSummaryInfo.middleText.text = "今日到期"
                    if (summary.savedMoney > 0) {
                        memberCardSummaryInfo.multiLineMes.text = "累计节省 ${UIUtil.regularizePrice(summary.savedMoney)} 元"
                    }
                }
                summary.isPaying == 0 && freeRemainDays > 0 -> {
                    memberCardSummaryInfo.resetAllInfoTextView()
                    memberCardSummaryInfo.title.text = "体验卡"
                    memberCardSummaryInfo.bigNumber.text = freeRemainDays.toString()
                    memberCardSummaryInfo.smallText.text = "天"
                    if (summary.savedMoney > 0) {
                        // expiredTime is in seconds, so it is multiplied by 1000 to get the
                        // milliseconds that Date expects.
                        memberCardSummaryInfo.multiLineMes.text = "${DateUtil.getFormat_yyyyMdWhileNotThisYear(Date(summary.expiredTime * 1000L))}到期\n累计节省 ${UIUtil.regularizePrice(summary.savedMoney)} 元"
                    } else {
                        memberCardSummaryInfo.multiLineMes.text = "${DateUtil.getFormat_yyyyMdWhileNotThisYear(Date(summary.expiredTime * 1000L))}到期"
                    }
                }
                // An auto-paying member gets the remaining paid days but no expiry date.
                summary.isPaying != 0 && summary.isMemberCardAutoPay() -> {
                    memberCardSummaryInfo.resetAllInfoTextView()
                    memberCardSummaryInfo.title.text = "会员卡"
                    memberCardSummaryInfo.bigNumber.text = payingRemainDays.toString()
                    memberCardSummaryInfo.smallText.text = "天"
                    if (summary.savedMoney > 0) {
                        memberCardSummaryInfo.multiLineMes.text = "连续包月中\n累计节省 ${UIUtil.regularizePrice(summary.savedMoney)} 元"
                    } else {
                        memberCardSummaryInfo.multiLineMes.text = "连续包月中"
                    }
                }
                summary.isPaying != 0 && summary.isPayingExpiredToday() -> {
                    memberCardSummaryInfo.resetAllInfoTextView()
                    memberCardSummaryInfo.title.text = "会员卡"
                    if (summary.savedMoney > 0 && freeRemainDays > 0) {
                        memberCardSummaryInfo.multiLineMes.text = "今日到期\n累计节省 ${UIUtil.regularizePrice(summary.savedMoney)} 元\n另有体验卡 $freeRemainDays 天"
                    } else if (summary.savedMoney > 0) {
                        memberCardSummaryInfo.multiLineMes.text = "今日到期\n累计节省 ${UIUtil.regularizePrice(summary.savedMoney)} 元"
                    } else if (freeRemainDays > 0) {
                        memberCardSummaryInfo.multiLineMes.text = "今日到期\n另有体验卡 $freeRemainDays 天"
                    }
                }
                // Reached only when the member pays, is not on auto-pay, does not expire today and
                // still has paid days left.
                summary.isPaying != 0 && payingRemainDays > 0 -> {
                    memberCardSummaryInfo.resetAllInfoTextView()
                    memberCardSummaryInfo.title.text = "会员卡"
                    memberCardSummaryInfo.bigNumber.text = payingRemainDays.toString()
                    memberCardSummaryInfo.smallText.text = "天"
                    // Paid period ends before the free trial time that is appended to it
                    val expiredDate = DateUtil.getFormat_yyyyMdWhileNotThisYear(Date((summary.expiredTime + summary.payingRemainTime - summary.remainTime) * 1000L))
                    val totalSaveMoney = UIUtil.regularizePrice(summary.savedMoney)

                    if (summary.savedMoney > 0 && freeRemainDays > 0) {
                        memberCardSummaryInfo.multiLineMes.text = "${expiredDate}到期\n累计节省 ${totalSaveMoney} 元\n另有体验卡 $freeRemainDays 天"
                    } else if (summary.savedMoney > 0) {
                        memberCardSummaryInfo.multiLineMes.text = "${expiredDate}到期\n累计节省 ${totalSaveMoney} 元"
                    } else if (freeRemainDays > 0) {
                        memberCardSummaryInfo.multiLineMes.text = "${expiredDate}到期\n另有体验卡 $freeRemainDays 天"
                    }
                }
                else -> {
                    // Leaves only the title on screen and asks the view model for fresh member
                    // card data. The price observer is the one that writes numbers into the block
                    // when its condition holds.
                    memberCardSummaryInfo.resetAllInfoTextView()
                    memberCardSummaryInfo.title.text = "会员卡"
                    viewModel.refreshMemberCard()
                }
            }

        })

        // Shares the card block with the member info observer. It draws the price only when no
        // summary has arrived yet, or when the last summary shows a non-permanent, non-paying user
        // with negative freeRemainDays.
        viewModel.pricePerMonthLiveData.observe(viewLifecycleOwner, { price ->
            if (oldSummary == null || !oldSummary!!.permanentMemberShip() && oldSummary!!.isPaying == 0 && oldSummary!!.freeRemainDays < 0 && oldSummary!!.isPaying == 0) {
                memberCardSummaryInfo.resetAllInfoTextView()
                memberCardSummaryInfo.title.text = "会员卡"
                // If the price is not positive, the block keeps only its title after the reset.
                if (price > 0) {
                    memberCardSummaryInfo.bigNumber.text = price.toString()
                    memberCardSummaryInfo.smallText.text = "元/月"
                    memberCardSummaryInfo.multiLineMes.text = "出版书、有声内容免费 / 网文八折"
                }
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinds the watcher that onCreate bound, so the callback stops after the fragment is
        // destroyed.
        Watchers.unbind(giftMemberCardWatcher)
    }
    

    override fun onCreateView(): View {
        // These ids are used only inside this layout, to link the scroll area between the top bar
        // (id1) and the bottom bar (id2).
        val id1 = QMUIViewHelper.generateViewId()
        val id2 = QMUIViewHelper.generateViewId()

        return _QMUIConstraintLayout(context).apply {
            ankoView({ TopBarLayout(it) }, 0) {
                id = id1
                setTitle("账户")
            }.lparams {
                topToTop = constraintParentId
            }

            val scroll = scrollView {
                // Turns off splitting touches between children, so the scroll content handles one
                // gesture at a time.
                isMotionEventSplittingEnabled = false

                ankoView({ _QMUILinearLayout(it) }, 0) {
                    orientation = LinearLayout.VERTICAL

                    ankoView({ AccountInfoLineView(it) }, 0) {
                        // On screens narrower than 388dp, the two info blocks are stacked
                        // vertically. Otherwise they sit side by side.
                        isVertical = Devices.getScreenWidth(context) < dip(388)
                        setPadding(dip(20), 0, dip(20), 0)
                        id = QMUIViewHelper.generateViewId()
                        orientation = if (isVertical) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL

                        ankoView({ AccountInfoView(it) }, 0) {
                            title.text = "书币余额"
                            actionText.text = "充值书币"
                            // Syncs the balance in the background first. Because onErrorResumeNext
                            // turns an error into an empty stream that completes, doOnCompleted
                            // shows the recharge dialog even when the sync fails.
                            action.onClick {
                                WRKotlinService.of(PayService::class.java).syncAccountBalance(1)
                                    .subscribeOn(WRSchedulers.background())
                                    .compose(bindToLifecycle())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .onErrorResumeNext(Observable.empty())
                                    .doOnCompleted {
                                        // Dismissing the dialog re-reads the balance, so the
                                        // observer can spot a top-up and report it. It also sets
                                        // an OK result for the caller of this fragment.
                                        val dialog = QRRechargeDialogFragment().also {
                                            it.setOnDismissListener {
                                                viewModel.refreshBalance()
                                                setFragmentResult(Activity.RESULT_OK, BaseFragment.EMPTY_RESULT)
                                            }
                                        }
                                        dialog.show(requireActivity())
                                    }.subscribe()
                                // The click is reported right away, before the sync finishes or
                                // the dialog opens.
                                KVLog.EInkLauncher.Me_Account_Book_Coin_Charge.report()
                            }
                        }.lparams(if (isVertical) matchParent else 0, wrapContent, 1f).also {
                            balanceInfo = it
                        }

                        // Spacer between the two info blocks
                        if (isVertical) {
                            // The 20dp gap is vertical when the blocks are stacked and horizontal
                            // when they sit side by side.
                            view {
                            }.lparams(0, dip(20), 0f)
                        } else {
                            view {
                            }.lparams(dip(20), 0, 0f)
                        }

                        // The title is left unset here, because the member info and price
                        // observers set it on every update.
                        ankoView({ AccountInfoView(it) }, 0) {
                            actionText.text = "购买会员卡"
                            action.onClick {
                                // Follows the same flow as the recharge button, but opens the
                                // membership dialog and refreshes member info when it is
                                // dismissed.
                                WRKotlinService.of(PayService::class.java).syncAccountBalance(1)
                                    .subscribeOn(WRSchedulers.background())
                                    .compose(bindToLifecycle())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .onErrorResumeNext(Observable.empty())
                                    .doOnCompleted {
                                        val dialog = QRMemCardDialogFragment().also {
                                            it.setOnDismissListener {
                                                viewModel.refreshMemberInfo()
                                                setFragmentResult(Activity.RESULT_OK, BaseFragment.EMPTY_RESULT)
                                            }
                                        }
                                        dialog.show(requireActivity())
                                    }.subscribe()
                                KVLog.EInkLauncher.Me_Account_Infinite_Card_Purchase.report()
                            }
                        }.lparams(if (isVertical) matchParent else 0, wrapContent, 1f).also {
                            memberCardSummaryInfo = it
                        }

                    }.lparams(matchParent, wrapContent)


                    // The claim card. It opens the claim dialog on click and, on dismiss,
                    // refreshes the balance and reloads member info from the network.
                    ankoView({ _QMUIConstraintLayout(it) }, 0) {
                        onClick {
                            ReceiveMemberCardDialogFragment(context, true).apply {
                                setOnDismissListener(object : DialogInterface.OnDismissListener {
                                    override fun onDismiss(dialog: DialogInterface?) {
                                        viewModel.refreshBalance()
                                        viewModel.refreshMemberInfoFromNet(true)
                                    }
                                })
                                show(this@AccountFragment.requireActivity().supportFragmentManager, ReceiveMemberCardDialogFragment.javaClass.simpleName)
                            }
                        }
                        // A 1dp black border with a state list background that changes from white
                        // to black.
                        borderWidth = dip(1)
                        borderColor = 0xFF000000.toInt()
                        background = ColorDrawable(0xFFFFFFFF.toInt()).toStateList(ColorDrawable(0xFF000000.toInt()))
                        setPadding(dip(20), dip(20), dip(20), dip(20))
                        // The initial visibility is read from the key-value store: res must be 1,
                        // day must be positive and the card must not yet be received. After that,
                        // the watcher can override it.
                        val kvMember = KVReceiveMemberCard()
                        visibility = if (kvMember.res == 1 && kvMember.day > 0 && !kvMember.received) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }

                        ankoView({ AppCompatImageView(it) }, 0) {
                            id = iconId
                            setImageResource(com.tencent.calvaza.eink.R.drawable.icon_card_member)
                            imageTintList = ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color)
                        }.lparams(dip(44), dip(44)) {
                            leftToLeft = constraintParentId
                            alignParentVer()
                        }

                        // Text size and colour are set inside fontAdaptive, so the title follows
                        // the font size settings.
                        ankoView({ WRTextView(it) }, 0) {
                            id = titleId
                            with(FontSizeManager) {
                                fontAdaptive {
                                    textSize = 18f.toFontSize()
                                    text = "领取墨水屏专属年卡"
                                    setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
                                }
                            }
                            typeface = Typeface.DEFAULT_BOLD
                        }.lparams(wrapContent, wrapContent) {
                            leftToRight = iconId
                            alignParentVer()
                            leftMargin = dip(12)
                        }.also {
                            // Kept so that the watcher can replace this title with its own text.
                            receiveMemberShowTextView = it
                        }

                        ankoView({ AppCompatImageView(it) }, 0) {
                            setImageResource(com.tencent.qbar.R.drawable.icon_me_arrow)
                            imageTintList = ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color)
                        }.lparams(wrapContent, wrapContent) {
                            rightToRight = constraintParentId
                            alignParentVer()
                        }
                    }.lparams(matchParent, wrapContent) {
                        topMargin = dip(20)
                        leftMargin = dip(20)
                        rightMargin = dip(20)
                    }.also {
                        receiveMemberCardPart = it
                    }
                }.lparams(matchParent, matchParent)
            }.lparams(matchParent, wrapContent) {
                // The scroll view is constrained between the two bars and has a bias of 0, so
                // short content sits at the top. constrainedHeight limits it to the space between
                // the bars.
                topToBottom = id1
                bottomToTop = id2
                topMargin = dip(12)
                verticalBias = 0f
                constrainedHeight = true
            }


            ankoView({ BottomBar(it) }, 0) {
                id = id2
                addButton(BottomBarButton.generateBackButton(context) {
                    popBackStack()
                }, BottomBar.BottomBarButtonPosition.Left)
                // Connects the bottom bar's paging button to the scroll view built above, so that
                // button can page through its content.
                addPagingButtonToScrollView(scroll)
            }.lparams(matchParent, wrapContent) {
                bottomToBottom = constraintParentId
            }

        }
    }
    
}
