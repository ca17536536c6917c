/*
 * Base purchase dialog for a single book. After views bind, afterBind fills the title and author
 * rows and then hands price and button setup to the subclass's initPriceAndButton. That setup
 * calls setPrice or setPriceWithDiscount, which stores mTotalPrice and renders the price row, and
 * uses createBuyButton and addActionButton to fill the action row. A buy tap goes through
 * doDepositOrBuy to the superclass; onBuy may insert a membership-card confirmation dialog before
 * confirmToBuy shows a loading dialog and calls doBuy. Membership entrance clicks either emit a
 * PayOperation on mOperationSubject after dismissing, or call the presenter.
 */
package com.tencent.calvaza.pay.fragment

import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import com.google.common.base.Preconditions
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.book.isOnlyChargeBook
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.commonwatcher.BalanceSyncResultWatcher
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.membership.fragment.MemberShipEntranceView
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.pay.view.PayDialogInformationItemView
import com.tencent.calvaza.pay.model.PayOperation
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.dialog.DialogActionContainer
import com.tencent.calvaza.ui.dialog.showForEPaper
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog

@StabilityInferred(parameters = 0)
abstract class BaseBookBuyDetailFragment(
    mBook: Book,
    mBookPayFrom: BookPayFrom
) : PayDialogFragment(), BalanceSyncResultWatcher {

    /**
     * 从哪里进入购买Dialog
     */
    enum class BookPayFrom {
        BOOK_READING_VIEW,
        BOOK_READING_TOPBAR,
        BOOK_DETAIL,
        BOOK_LECTURE,
        BOOK_PRESENT,
        BOOK_STORE
    }

    /**
     * Last value passed to setPrice, or 0.0 before any call; it keeps the raw value even when the
     * price row shows "免费".
     */
    protected var mTotalPrice: Double = 0.0

    /**
     * 书本信息
     */
    protected var mBook: Book

    /**
     * 从那里进入购买Dialog
     */
    protected var mBookPayFrom: BookPayFrom


    /**
     * These rows are looked up by id in the layout returned by getLayout, so that layout must
     * contain every id used here.
     */
    val mBookTitleBox: PayDialogInformationItemView by bindView(R.id.book_title_box)
    val mChapterTitleBox: PayDialogInformationItemView by bindView(R.id.book_chapter_box)
    val mBookAuthorBox: PayDialogInformationItemView by bindView(R.id.book_author_box)
    val mActionContainer: DialogActionContainer by bindView(R.id.pay_book_detail_button_container)

    override fun getLayout(): Int = R.layout.pay_book_detail_fragment

    /**
     * Copies the constructor arguments into the mutable properties, which subclasses can later
     * replace.
     */
    init {
        this.mBook = mBook
        this.mBookPayFrom = mBookPayFrom
        Preconditions.checkNotNull(mBook)
    }


    /**
     * 设置价格和按钮内容(在afterBind结尾处)
     */
    protected abstract fun initPriceAndButton()

    /**
     * 做实际的购买操作（钱留够了，免费本、限免本也走这里）
     */
    protected abstract fun doBuy()

    /**
     * A null title or author is shown as an empty string. initPriceAndButton runs last, so the
     * subclass sees the title and author rows already filled.
     */
    override fun afterBind() {
        if (null != mBook.title)
            mBookTitleBox.setContent(mBook.title)
        else
            mBookTitleBox.setContent("")
        mBookAuthorBox.setContent(if (mBook.author != null) mBook.getAuthor() else "")
        initPriceAndButton()
    }

    /**
     * 标记 Config 时设置的价格。
     */
    protected var mConfigPrice: Double = -1.0

    /**
     * 提供设置特卖价格一个地方
     */
    fun setConfigPrice(price: Double) {
        mConfigPrice = price
    }

    /**
     * 用户的余额
     */
    override fun availableBalance(): Double {
        // For charge-only books the gift part is excluded: balance 10.0 with gift balance 3.0
        // gives 7.0, while any other book gives 10.0.
        return if (isOnlyChargeBook(mBook)) {
            mBalance - mGiftBalance
        } else {
            mBalance
        }
    }

    /** Adds a button to the action row; the row's buttons share its width equally. */
    protected fun addActionButton(button: View) {
        mActionContainer.addButton(button)
    }

    /**
     * 生成购买按钮
     */
    protected fun createBuyButton(): TextView {
        val buyButton = DialogActionContainer.createSingleLineButton(requireContext())
        buyButton.setText(R.string.pay_buy)
        // A tap runs this class's doDepositOrBuy, which logs the touch and then defers to the
        // superclass.
        buyButton.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                doDepositOrBuy()
                return false
            }
        })
        return buyButton
    }

    /**
     * 根据会员卡入口类型，决定是否展示会员卡，且展示的形式
     */
    override fun onCreateSecondaryContent(secondaryContentContainer: FrameLayout): View? {
        // A null entrance type means no membership card is shown and no secondary content is
        // returned.
        var entranceType: MemberShipPresenter.EntranceType? = MemberShipPresenter.getEntranceType(mBook)

        if (entranceType != null) {
            val mc = MemberShipEntranceView(secondaryContentContainer.context)
            // From a lecture, a free-reading entrance becomes FreeListening. The remap happens
            // before render, so both the view and the click handler below see the new type.
            if (entranceType == MemberShipPresenter.EntranceType.FreeReadingBook && mBookPayFrom == BookPayFrom.BOOK_LECTURE) {
                entranceType = MemberShipPresenter.EntranceType.FreeListening
            }
            mc.render(entranceType)
            // Free-reading, free-listening and buy types close this dialog, then emit an
            // operation. Receive and FreeObtainBook leave it open and go through the presenter.
            // Any other type does nothing.
            mc.onButtonClick = fun() {
                when (entranceType) {
                    MemberShipPresenter.EntranceType.FreeReadingBook,
                    MemberShipPresenter.EntranceType.FreeListening -> {
                        dismiss()
                        mOperationSubject.onNext(PayOperation.createMemberShipFreeReadingOperation())
                    }
                    MemberShipPresenter.EntranceType.Buy,
                    MemberShipPresenter.EntranceType.BuyToGetDiscount -> {
                        KVLog.EInkLauncher.Reading_Purchase_Dialog_Infinite_Card_Touch.report()
                        dismiss()
                        mOperationSubject.onNext(PayOperation.createMemberShipBuyOperation())
                    }
                    MemberShipPresenter.EntranceType.Receive -> mMemberShipPresenter.receiveMemberShip()
                    MemberShipPresenter.EntranceType.FreeObtainBook -> mMemberShipPresenter.freeObtainBook(mBook.getBookId(), false)
                    else -> {
                    }
                }
            }

            return mc
        }

        return null
    }

    /**
     * Only the total balance is stored here before the balance view is redrawn.
     */
    override fun balanceChanged(balance: Double, giftBalance: Double) {
        mBalance = balance
        refreshBalanceView()
    }

    override fun onBuy() {
        // A confirmation is required only for a paid book that the membership card could let the
        // user read for free, and only when the book is not bought chapter by chapter. All other
        // cases buy at once.
        if (isBookCostMoney() && MemberShipPresenter.canBookFreeReading(mBook) && !BookHelper.isBuyUnitChapters(mBook)) {
            // 付费且可用会员卡免费读的整本书，先弹窗二次确认
            view?.visibility = View.INVISIBLE
            val dialog = QMUIDialog.MessageDialogBuilder(activity)
                .setTitle(R.string.memberCard_buyBook_confirm_title)
                .setMessage(R.string.memberCard_buyBook_confirm_content)
                .addAction(com.tencent.calvaza.qr.R.string.cancel) { actionDialog, _ ->
                    actionDialog.dismiss()
                    view?.visibility = View.VISIBLE
                }
                .addAction(R.string.pay_confirm) { actionDialog, _ ->
                    actionDialog.dismiss()
                    view?.visibility = View.VISIBLE
                    confirmToBuy()
                }
                .setChangeAlphaForPressOrDisable(false)
                .create()
            dialog.showForEPaper(true)
        } else {
            confirmToBuy()
        }
    }

    override fun onReceiveSuccess() {
        dismiss()
        mOperationSubject.onNext(PayOperation.createMemberShipReceiveSuccessOperation(mBook))
    }

    private fun confirmToBuy() {
        // The loading text is chosen before doBuy: "getting" for free or limited-free books,
        // "paying" for all others.
        showLoadingDialog(if (BookHelper.isLimitedFree(mBook) || BookHelper.isFree(mBook)) R.string.pay_getting else R.string.pay_paying)
        doBuy()
    }

    override fun doDepositOrBuy() {
        // Logs a charge touch or a purchase touch according to shouldShowDeposit, then lets the
        // superclass act.
        if (shouldShowDeposit()) {
            KVLog.EInkLauncher.Reading_Purchase_Dialog_Charge_Touch.report()
        } else {
            KVLog.EInkLauncher.Reading_Purchase_Dialog_Purchase_Touch.report()
        }
        super.doDepositOrBuy()
    }

    override fun showLoadingDialog(tips: Int, hideNavBar: Boolean) {
        // Ignores the caller's hideNavBar value: the nav bar is hidden only when the dialog was
        // opened from the reading view or its top bar.
        super.showLoadingDialog(tips, mBookPayFrom == BookPayFrom.BOOK_READING_VIEW || mBookPayFrom == BookPayFrom.BOOK_READING_TOPBAR)
    }

    override fun updateAccountBalanceUI() {
        // For limited-free books the subtitle shows the struck-through original price instead of a
        // balance, and its click listener is cleared. The span starts at the price text, index 3
        // after the three characters "原价 ", and runs to the end.
        if (BookHelper.isLimitedFree(mBook)) {
            val priceText = UIUtil.regularizePrice(mBook.price)
            mPriceBox.setSubTitleClickListener(null)
            val spannableString = SpannableString("原价 $priceText")
            val strikeThroughSpan = StrikethroughSpan()
            spannableString.setSpan(strikeThroughSpan, spannableString.indexOf(priceText), spannableString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            mPriceBox.setSubTitle(spannableString)
        } else {
            // Uses availableBalance, so charge-only books show the balance without gifts and add
            // the "充值币" suffix.
            val balance = availableBalance()
            val balanceText = UIUtil.regularizePrice(balance)
            if (isOnlyChargeBook(mBook)) {
                mPriceBox.setSubTitle("余额 $balanceText 充值币")
            } else {
                mPriceBox.setSubTitle("余额 $balanceText")
            }
        }
    }

    /**
     * A book costs money when it is neither limited-free nor free; onBuy uses this to decide
     * whether to confirm.
     */
    private fun isBookCostMoney(): Boolean {
        return !BookHelper.isLimitedFree(mBook) && !BookHelper.isFree(mBook)
    }

    /**
     * 设置原价，并且根据是否有折扣，设置折扣相关信息，是购买价格的取值口径
     */
    protected fun setPriceWithDiscount(price: Float) {
        // When the book has a membership-card discount, the price is first passed through
        // UIUtil.priceDiscount with the book's mcardDiscount. The discounted value is what
        // setPrice stores as mTotalPrice.
        var checkedPrice = price.toDouble()
        if (MemberShipPresenter.isBookHasMemberCardDiscount(mBook)) {
            checkedPrice = UIUtil.priceDiscount(price, mBook.mcardDiscount).toDouble()
        }
        setPrice(checkedPrice)
    }

    /** A price as books and chapters hold it (Float). */
    protected fun setPrice(price: Float) {
        setPrice(price.toDouble())
    }

    protected fun setPrice(price: Double) {
        mTotalPrice = price
        // A price above zero is shown formatted. Zero or a negative price shows "免费" and calls
        // setPriceTextSize(false), which the positive branch never reverses.
        if (mTotalPrice > 0) {
            val priceText = UIUtil.regularizePrice(mTotalPrice)
            mPriceBox.setTitle(priceText)
        } else {
            mPriceBox.setTitle("免费")
            mPriceBox.setPriceTextSize(false)
        }

        WRLog.log(Log.DEBUG, TAG, "setprice:$price")
    }

    /**
     * Puts arbitrary text in the price row without changing mTotalPrice, so the stored purchase
     * price stays as last set.
     */
    protected fun setFakePriceInfo(text: CharSequence) {
        mPriceBox.setTitle(text)
        mPriceBox.setPriceTextSize(false)
    }

    override fun showCloseButton(): Boolean {
        return true
    }

    companion object {
        private const val TAG = "BaseBookBuyDetailFragment"
    }
}
