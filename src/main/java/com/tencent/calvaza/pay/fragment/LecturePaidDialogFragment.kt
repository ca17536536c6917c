/*
 * Shows the lecture dialog for a review that is already paid, offering to listen instead of to
 * buy. The parent's buy, balance and refresh hooks are emptied, and deposit is never shown. Both
 * doDepositOrBuy and the listen button dismiss the dialog and then call the listener's
 * startListen, if a listener was given.
 */
package com.tencent.calvaza.pay.fragment

import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.e_2
import com.qmuiteam.qmui.util.f_2
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.ReviewHelper
import com.tencent.calvaza.ui.GuestOnClickWrapper

/**
 * 已付费，准备听书的弹窗
 */
class LecturePaidDialogFragment(review: Review, private val mActionListener: ActionListener?) : LectureBuyDialogFragment(review, false, false, false, false) {

    /**
     * Hides the multi-chapter selector and the auto-buy checkbox in this dialog.
     */
    init {
        setShowMoreChaptersSelect(false)
        setNeedShowAutoBuyCheckBox(false)
    }

    private fun createListenButton(): TextView {
        val button: TextView = QMUIAlphaTextView(ContextThemeWrapper(activity, R.style.wr_dialog_pay_btn), null, 0)
        button.setText(resources.getString(R.string.listen))
        button.setOnClickListener(GuestOnClickWrapper.wrap(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
                mActionListener?.startListen()
            }
        }))
        return button
    }

    override fun onRefreshBuyOrDepositState(showProgress: Boolean) {

    }

    override fun updateAccountBalanceUI() {

    }

    override fun onBuy() {

    }

    override fun shouldShowDeposit(): Boolean {
        return false
    }

    override fun doDepositOrBuy() {
        dismiss()
        mActionListener?.startListen()
    }

    /**
     * Free and limited-time-free reviews show a text label instead of a price. All three cases get
     * the pay-done subtitle and the single listen button.
     */
    override fun initPriceAndButton() {
        if (ReviewHelper.isFreeReview(mReview)) {
            setFakePriceInfo("免费")
        } else if (ReviewHelper.isLimitFreeReview(mReview)) {
            setFakePriceInfo("限时免费")
        } else {
            setPrice(ReviewHelper.getReviewPrice(mReview))
        }
        val icon = f_2.a(context, R.drawable.icon_follow_followed)
        mPriceBox.setSubTitle(h.a(true, e_2.a(context, 4), getString(R.string.pay_done), icon))
        // init button
        addActionButton(createListenButton())
    }

    interface ActionListener {
        fun startListen()
    }
}
