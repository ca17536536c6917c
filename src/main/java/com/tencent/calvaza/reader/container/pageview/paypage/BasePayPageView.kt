package com.tencent.calvaza.reader.container.pageview.paypage

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.pay.fragment.BaseBookBuyDetailFragment
import com.tencent.calvaza.reader.container.pageview.FinishReadingButton
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.container.pageview.PageViewInf
import com.tencent.calvaza.reader.container.pageview.recommendpage.PaddingView
import com.tencent.calvaza.reader.container.themeview.NotchInsetConsumedVirtualPageView
import com.tencent.calvaza.reader.domain.Page
import com.tencent.calvaza.ui._QMUILinearLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen

/**
 * The page shown where a chapter has to be bought: the chapter's number, title and summary on
 * top, then the ways to go on reading (log in, a member-card action, buying the chapter or the
 * whole book). A book that cannot be bought here (only sold as a paper book, or sold out) shows
 * why instead, and a button to quit reading.
 *
 * Setting the action handler or the page (or whether the book is sold as a whole) renders it
 * again; refreshAll lays it out again.
 */
open class BasePayPageView(context: Context, private val onlyPaperBook: Boolean, private var isUnitBuyBook: Boolean) :
        NotchInsetConsumedVirtualPageView(context), PageViewInf {

    override var actionHandler: PageViewActionDelegate? = null
        set(value) {
            field = value
            render()
        }

    override var page: Page = Page()
        set(value) {
            field = value
            render()
        }

    private val memberShipButtonPresenter = PayPageMemberShipButtonPresenter()
    private var memberShipButtonType = PayPageMemberShipButtonPresenter.ButtonType.None

    private lateinit var header: PayPageHeader
    private lateinit var actionArea: ActionArea
    private lateinit var finishReadingButton: FinishReadingButton

    private val container: _QMUILinearLayout = _QMUILinearLayout(context).apply {
        val padding = context.dimen(R.dimen.reader_recommend_page_paddingHorizontal)
        setPadding(padding, context.dimen(R.dimen.reader_recommend_page_padding_top),
                padding, context.dimen(R.dimen.reader_recommend_page_padding_bottom))
        orientation = LinearLayout.VERTICAL

        header = ankoView({ PayPageHeader(it) }, 0) {
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
        }
        // The header stays at the top and the actions at the bottom; the gap takes the rest.
        ankoView({ PaddingView(it) }, 0) {
            layoutParams = LinearLayout.LayoutParams(matchParent, 0, 1f)
        }
        actionArea = ankoView({ ActionArea(it) }, 0) {
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
        }
        finishReadingButton = ankoView({ FinishReadingButton(it) }, 0) {
            visibility = View.GONE
        }
    }

    /** The page shows its own quit button, so the reader hides its back button over it. */
    val isFinishReadingButtonVisible: Boolean
        get() = finishReadingButton.visibility == View.VISIBLE

    init {
        addView(container, FrameLayout.LayoutParams(matchParent, matchParent))
        actionArea.loginBtn.onClick {
            context.startActivity(CalvaZaFragmentActivity.createIntentForLogin(context))
        }
        actionArea.buyBtn.onClick {
            val handler = actionHandler ?: return@onClick
            if (isUnitBuyBook) {
                handler.payBookFragment(BaseBookBuyDetailFragment.BookPayFrom.BOOK_READING_VIEW)
            } else {
                handler.payChapterFragment(page.chapterUid)
            }
        }
        actionArea.buyCardBtn.onClick {
            val handler = actionHandler ?: return@onClick
            when (memberShipButtonType) {
                PayPageMemberShipButtonPresenter.ButtonType.AutoReceive -> handler.autoReceiveMemberShip()
                PayPageMemberShipButtonPresenter.ButtonType.FreeObtain -> handler.freeObtainBook()
                PayPageMemberShipButtonPresenter.ButtonType.BuyWithCoupon -> handler.useCouponPayChapter(page.chapterUid)
                PayPageMemberShipButtonPresenter.ButtonType.BuyMemberCard,
                PayPageMemberShipButtonPresenter.ButtonType.FreeUserBuyMemberCard -> handler.gotoBuyMemberShip()
                else -> {}
            }
        }
    }

    /** Whether the book is sold as a whole (bought at once) rather than chapter by chapter. */
    fun setIsBuyUnitBook(isBuyUnitBook: Boolean) {
        if (isUnitBuyBook != isBuyUnitBook) {
            isUnitBuyBook = isBuyUnitBook
            render()
        }
    }

    /**
     * Renders the header and the actions from the page and the action handler (the base's
     * refreshAll then lays the page out again).
     */
    private fun render() {
        renderHeader()
        renderActions()
    }

    private fun renderHeader() {
        val page = page
        val chapterIdx = page.chapterIdx
        header.chapterNumber.text = if (chapterIdx > 0) "第${chapterIdx}章" else ""
        header.chapterNumber.visibility = if (chapterIdx > 0) View.VISIBLE else View.GONE

        val title = page.title
        header.chapterTitle.text = title ?: ""
        header.chapterTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE

        val summary = page.summary
        header.summary.setText(summary ?: "")
        header.summary.visibility = if (summary.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun renderActions() {
        val handler = actionHandler
        val cannotBuy = onlyPaperBook || handler?.isSoldout() == true
        if (handler == null || cannotBuy) {
            actionArea.visibility = View.GONE
            if (cannotBuy) {
                header.finishStatus.text = if (onlyPaperBook) "试读结束" else "本书已下架"
                header.finishStatus.visibility = View.VISIBLE
                finishReadingButton.visibility = View.VISIBLE
            } else {
                header.finishStatus.visibility = View.GONE
                finishReadingButton.visibility = View.GONE
            }
            return
        }
        header.finishStatus.visibility = View.GONE
        finishReadingButton.visibility = View.GONE
        actionArea.visibility = View.VISIBLE

        // A guest is first asked to log in; buying needs an account.
        val loggedIn = AccountManager.hasLoginAccount()
        actionArea.loginTips.visibility = if (loggedIn) View.GONE else View.VISIBLE
        actionArea.loginBtn.visibility = if (loggedIn) View.GONE else View.VISIBLE
        if (!loggedIn) {
            actionArea.buyCardBtn.visibility = View.GONE
            actionArea.buyBtn.visibility = View.GONE
            actionArea.memberCardTips.visibility = View.GONE
            return
        }

        memberShipButtonType = memberShipButtonPresenter.getButtonType(handler.book, handler.bookExtra, handler)
        val cardTitle = when (memberShipButtonType) {
            PayPageMemberShipButtonPresenter.ButtonType.AutoReceive -> "领取会员卡，免费阅读"
            PayPageMemberShipButtonPresenter.ButtonType.FreeObtain -> "免费领取"
            PayPageMemberShipButtonPresenter.ButtonType.BuyWithCoupon -> "用券购买本章"
            PayPageMemberShipButtonPresenter.ButtonType.BuyMemberCard,
            PayPageMemberShipButtonPresenter.ButtonType.FreeUserBuyMemberCard -> "开通会员卡，免费阅读"
            else -> null
        }
        if (cardTitle != null) {
            actionArea.buyCardBtn.render(cardTitle, null)
            actionArea.buyCardBtn.visibility = View.VISIBLE
        } else {
            actionArea.buyCardBtn.visibility = View.GONE
        }
        val isMemberCardOffer = memberShipButtonType == PayPageMemberShipButtonPresenter.ButtonType.BuyMemberCard
                || memberShipButtonType == PayPageMemberShipButtonPresenter.ButtonType.FreeUserBuyMemberCard
        actionArea.memberCardTips.text = if (isMemberCardOffer) "会员卡有效期内可免费阅读本书" else ""
        actionArea.memberCardTips.visibility = if (isMemberCardOffer) View.VISIBLE else View.GONE

        // Books sold as a whole are bought at once; others chapter by chapter, at the page's price.
        val price = page.price
        val priceText = if (price > 0f) "${formatPrice(price)}书币" else null
        actionArea.buyBtn.render(if (isUnitBuyBook) "购买全本" else "购买本章", if (isUnitBuyBook) null else priceText)
        actionArea.buyBtn.visibility = View.VISIBLE
    }

    private fun formatPrice(price: Float): String =
            if (price == price.toInt().toFloat()) price.toInt().toString() else String.format("%.2f", price)
}
