/*
 * Shows a dialog with a QR code for topping up the account. onDialogShow starts qrCodeRefresh,
 * which builds a black-on-white bitmap for a fixed link on a background scheduler and switches to
 * the main thread to place it in the image view. A null bitmap or an error swaps in the retry
 * button, whose click calls qrCodeRefresh again. The class is open, but qrCodeRefresh and its
 * retry helpers are private, so a subclass can change only the overridable titles and lifecycle
 * hooks.
 */
package com.tencent.calvaza.account.qrlogin.fragment

import android.content.DialogInterface
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.arch.h
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth
import com.tencent.calvaza.account.R
import com.tencent.calvaza.account.qrlogin.QrCodeGenerateUtil
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

open class QRRechargeDialogFragment : QRDialogFragment<Any>() {

    private val oauth: IDiffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth()

    override fun getSubTitle(): String {
        return "为微信读书账户充值"
    }

    private fun qrCodeRefresh() {
        showLoading()
        Observable.fromCallable {
            QrCodeGenerateUtil.genQrCodeBitmap(
                "https://calvaza.qq.com/reload?from=elink",
                ContextCompat.getColor(context!!, R.color.black),
                ContextCompat.getColor(context!!, R.color.white))
        }
            .subscribeOn(WRSchedulers.background())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bitMap ->
                if (bitMap != null) {
                    baseView.imageView.setImageBitmap(bitMap)
                    val defaultP = h.b(baseView.imageView.context, 17)
                    baseView.imageView.setPadding(defaultP, defaultP, defaultP, defaultP)
                    showQrCodeImageView()
                } else {
                    toastFailAndRetry()
                }
            }, { error ->
                WRLog.log(Log.ERROR, TAG, "qrCodeRefresh failed", error)
                toastFailAndRetry()
            })
    }

    override fun getTitle(): String {
        return "微信扫码"
    }

    private fun showRetryButton() {
        showRetryButton(com.tencent.calvaza.eink.R.string.login_get_qrcode_fail,
            com.tencent.calvaza.eink.R.string.login_qr_code_click_retry, View.OnClickListener {
                qrCodeRefresh()
            })
    }

    private fun toastFailAndRetry() {
        showRetryButton()
    }

    override fun onDialogShow() {
        qrCodeRefresh()
        super.onDialogShow()
    }

    /**
     * The base dismissal runs first, then the listeners are removed before the oauth handle is
     * detached.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        oauth.removeAllListeners()
        oauth.detach()
    }
    companion object {
        private const val TAG = "QRRechargeDialogFragment"
    }
}
