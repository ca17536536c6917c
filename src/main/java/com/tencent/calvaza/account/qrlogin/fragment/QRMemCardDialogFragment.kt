/*
 * Shows a dialog with a QR code for buying the membership card. When the dialog appears,
 * qrCodeRefresh renders a fixed link into a black-on-white bitmap on a background scheduler, then
 * switches to the main thread to put it into the image view. A null bitmap and a thrown error both
 * lead to the same retry button, whose click runs qrCodeRefresh again, so the loading, showing and
 * failing states can repeat any number of times. The oauth handle is touched only in onDismiss,
 * where its listeners are removed and it is detached.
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

class QRMemCardDialogFragment : QRDialogFragment<Any>() {
    private val oauth: IDiffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth()

    override fun getSubTitle(): String {
        return "购买微信读书无限卡"
    }

    private fun qrCodeRefresh() {
        showLoading()
        // requireContext() is called inside the callable on the background thread, so a fragment
        // that is detached by then throws there, and the exception reaches the error handler below
        // instead of crashing.
        Observable.fromCallable {
                QrCodeGenerateUtil.genQrCodeBitmap(
                    "https://calvaza.qq.com/web/redirect?type=memCard&memCardExpand=1",
                    ContextCompat.getColor(requireContext(), R.color.black),
                    ContextCompat.getColor(requireContext(), R.color.white))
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

    /**
     * The QR load is started before the base class runs its own show handling.
     */
    override fun onDialogShow() {
        qrCodeRefresh()
        super.onDialogShow()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        oauth.removeAllListeners()
        oauth.detach()
    }

    companion object {
        private const val TAG = "QRMemCardDialogFragment"
    }
}
