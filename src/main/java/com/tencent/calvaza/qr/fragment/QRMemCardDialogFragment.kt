/*
 * Shows a dialog with a QR code that encodes a membership-card purchase link for the logged-in
 * account, and below it the account's remaining membership days. onViewCreated sets a blank info
 * line, adds a refresh button, asks MemberCardViewModel for member info and starts building the QR
 * code. onActivityCreated observes the member-info LiveData and turns each value into the days
 * text. QR generation runs off the main thread, and on failure it shows a retry button that runs
 * it again. The refreshClick flag ties a button tap to the next LiveData value, so only refreshes
 * the user asked for show a toast.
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
import com.tencent.calvaza.account.permanentMemberShip
import com.tencent.calvaza.accountservice.domain.isPayingExpiredToday
import com.tencent.calvaza.accountservice.domain.payingRemainDays
import com.tencent.calvaza.accountservice.domain.remainDays
import com.tencent.calvaza.easylog.ELog
import com.tencent.weread.qr.R
import com.tencent.calvaza.qr.model.VidEncrpyt
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class QRMemCardDialogFragment : QRDialogFragment<Any>() {

    private val viewModel by lazy {
        ViewModelProvider(this).get(MemberCardViewModel::class.java)
    }

    private val oauth = DiffDevOAuthFactory.getDiffDevOAuth()
    /**
     * True from a refresh-button tap until the next member-info value arrives; that value then
     * shows the toast and clears the flag, while the initial load leaves it false.
     */
    private var refreshClick = false

    override fun getSubTitle(): String = "购买微信读书会员卡"

    override fun getTitle(): String = "微信扫码"

    private fun qrCodeRefresh() {
        showLoading()

        val vid: String = AccountManager.getInstance().currentLoginAccountVid
        // If encryption throws or yields null, the vid parameter in the URL is left empty and a QR
        // code is still generated.
        val encrpytVid = kotlin.runCatching {
            VidEncrpyt.encrypt(vid)
        }.getOrNull() ?: ""

        ELog.log(Log.INFO, TAG, "vid:$vid encrpytVid:$encrpytVid")
        val url = "https://calvaza.qq.com/web/redirect?type=memCard&memCardExpand=1&eink=1&vid=$encrpytVid"
        // The bitmap is built on the background scheduler and applied on the main thread; a null
        // bitmap and a thrown error both end at the retry button.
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
     * No toast is shown here; it only puts up the retry button, whose tap calls qrCodeRefresh
     * again.
     */
    private fun toastFailAndRetry() {
        showRetryButton()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // LiveData hands its current value to a newly active observer, so a result requested in
        // onViewCreated is still rendered.
        viewModel.memberInfoLiveData.observe(viewLifecycleOwner, Observer {
            if (refreshClick) {
                Toasts.s("已刷新会员卡剩余天数")
            }
            refreshClick = false
            // Clamps to the smaller of the two day counts, never negative: remainDays 30 with
            // payingRemainDays 10 gives 10, remainDays -5 gives 0, and payingRemainDays -3 gives
            // 0.
            val remainDays = maxOf(it.remainDays, 0).coerceAtMost(it.payingRemainDays).coerceAtLeast(0)
            // Branch order matters: lifetime membership wins, then auto-pay shows the clamped days
            // even when they are 0, then expiry today, then positive days; anything else,
            // including isPaying == 0, shows none.
            when {
                it.permanentMemberShip() -> baseView.showInfo("会员卡剩余天数: ${"终身"}")
                (it.isPaying != 0 && it.isMemberCardAutoPay()) -> baseView.showInfo("会员卡剩余天数: ${remainDays} 天")
                (it.isPaying != 0 && it.isPayingExpiredToday()) -> baseView.showInfo("会员卡剩余天数: ${"今日到期"}")
                (it.isPaying != 0 && remainDays > 0) -> baseView.showInfo("会员卡剩余天数: ${remainDays} 天")
                else -> baseView.showInfo("会员卡剩余天数: ${"无"}")
            }
        })
    }

    /**
     * Clears the listeners and detaches the OAuth instance when the dialog closes.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        oauth.removeAllListeners()
        oauth.detach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        baseView.showInfo(" ")
        baseView.createButton("我已购买，刷新天数") {
            viewModel.refreshMemberInfo()
            refreshClick = true
        }
        viewModel.refreshMemberInfo()
        qrCodeRefresh()
    }

    companion object {
        private const val TAG = "QRMemCardDialogFragment"
    }
}
