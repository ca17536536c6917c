/*
 * Shows a dialog with a QR code that encodes a top-up link for the logged-in account, and below it
 * the account's current balance. onViewCreated sets a blank info line, adds a refresh button, asks
 * BalanceViewModel for the balance and starts building the QR code. onActivityCreated observes the
 * balance LiveData and formats each value with createBalanceText. If a Book is passed in and it
 * can only be bought with top-up currency, a second line says so. QR failures lead to a retry
 * button, and the refreshClick flag limits the "refreshed" toast to refreshes the user started.
 */
package com.tencent.calvaza.qr.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory
import com.tencent.qbar.QrCodeGenerateUtil
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.isOnlyChargeBook
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.payservice.domain.AccountBalance
import com.tencent.weread.qr.R
import com.tencent.calvaza.qr.model.VidEncrpyt
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * book defaults to null, which suppresses the charge-only note.
 */
open class QRRechargeDialogFragment(private val book: Book? = null) : QRDialogFragment<Any>() {

    private val viewModel by lazy {
        ViewModelProvider(this).get(BalanceViewModel::class.java)
    }

    private val oauth = DiffDevOAuthFactory.getDiffDevOAuth()
    private var refreshClick = false

    override fun getSubTitle(): String = "为微信读书账户充值"

    override fun getTitle(): String = "微信扫码"

    /**
     * With no gift balance, only the total is shown. Otherwise the total is split into its
     * non-gift part and its gift part, and the "|" separator is passed to UIUtil.highlight with
     * R.color.black_4. For example, balance 12.5 and giftBalance 2.5 print 10.00 and 2.50.
     * String.format uses the default locale for the decimal separator.
     */
    private fun createBalanceText(accountBalance: AccountBalance): CharSequence {
        val balance = accountBalance.balance
        val giftBook = accountBalance.giftBalance
        if (giftBook <= 0) {
            return String.format("余额: %.2f 充值币", balance)
        } else {
            return UIUtil.highlight(context, R.color.black_4, String.format("余额: %.2f 充值币 | %.2f 赠币",
                    balance - giftBook, giftBook), listOf("|"))
        }
    }

    private fun qrCodeRefresh() {
        showLoading()

        val vid: String = AccountManager.getInstance().currentLoginAccountVid
        // If encryption throws or yields null, the URL carries an empty vid and the QR code is
        // still generated.
        val encrpytVid = kotlin.runCatching {
            VidEncrpyt.encrypt(vid)
        }.getOrNull() ?: ""

        ELog.log(Log.INFO, TAG, "vid:$vid encrpytVid:$encrpytVid")
        val url = "https://calvaza.qq.com/reload?from=elink&vid=$encrpytVid"
        // The bitmap is generated on the background scheduler and set on the main thread; a null
        // result and an error both show the retry button.
        Observable.fromCallable({
            QrCodeGenerateUtil.genQrCodeBitmap(
                    url,
                    ContextCompat.getColor(requireContext(), R.color.black),
                    ContextCompat.getColor(requireContext(), R.color.white)
            )
        }).subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bitmap ->
                    if (null != bitmap) {
                        baseView.imageView.setImageBitmap(bitmap)
                        showQrCodeImageView()
                    } else {
                        toastFailAndRetry()
                    }
                }) { throwable ->
                    WRLog.log(Log.ERROR, TAG, "qrCodeRefresh failed", throwable)
                    toastFailAndRetry()
                }
    }

    private fun showRetryButton() {
        showRetryButton(R.string.login_get_qrcode_fail, R.string.login_qr_code_click_refresh, View.OnClickListener {
            qrCodeRefresh()
        })
    }

    /**
     * No toast is shown; it only shows the retry button, which reruns qrCodeRefresh on tap.
     */
    private fun toastFailAndRetry() {
        showRetryButton()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.balanceLiveData.observe(viewLifecycleOwner, Observer {
            val balanceText = createBalanceText(it)
            // The second info line is empty unless a book was supplied and isOnlyChargeBook is
            // true.
            baseView.showInfo(balanceText, if (book != null && book.isOnlyChargeBook) "本书仅支持充值币购买" else "")
            // The toast appears only for the first balance value after a button tap, because the
            // flag is cleared right after.
            if (refreshClick) {
                Toasts.s("已刷新账户余额")
            }
            refreshClick = false
        })

    }

    /**
     * Removes the OAuth listeners and detaches the instance when the dialog is dismissed.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        oauth.removeAllListeners()
        oauth.detach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        baseView.showInfo(" ")
        // The flag is set so that the next balance value from this refresh shows the toast.
        baseView.createButton("我已充值，刷新余额") {
            viewModel.refreshBalance()
            refreshClick = true
        }
        viewModel.refreshBalance()
        qrCodeRefresh()
    }

    companion object {
        private const val TAG = "QRRechargeDialogFragment"
    }
}
