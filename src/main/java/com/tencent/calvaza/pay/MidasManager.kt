/*
 * Launches Midas payments for the current login account: a one-time SDK setup, then either a
 * subscription purchase or a currency deposit. initMidas sets isInitMidas only after
 * APMidasPayAPI.init, so a missing or guest account leaves it unset and the next pay call tries
 * setup again. Both pay methods call initMidas first. They then set the environment from the
 * MidasSandbox feature, replacing whatever initMidas chose from MidasPayConfig, before launchPay.
 * One shared instance comes from the companion's lazy property.
 */
package com.tencent.calvaza.pay

import android.app.Activity
import android.util.Log
import com.tencent.midas.api.APMidasPayAPI
import com.tencent.midas.api.IAPMidasPayCallBack
import com.tencent.midas.api.request.APMidasGameRequest
import com.tencent.midas.api.request.APMidasSubscribeRequest
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.MidasSandbox
import com.tencent.calvaza.pay.model.MidasPayConfig
import com.tencent.calvaza.util.WRLog
import moai.feature.Features
import java.util.concurrent.atomic.AtomicBoolean

class MidasManager private constructor() {
    /**
     * Set only at the end of initMidas; each pay method reads it to skip repeated setup.
     */
    private val isInitMidas = AtomicBoolean()

    fun initMidas() {
        if (isInitMidas.get()) {
            return
        }
        // With no login account, or with a guest account, this returns before any SDK call and
        // leaves the flag false.
        val account = AccountManager.instance.currentLoginAccount ?: return

        if (account.guestLogin) {
            return
        }
        APMidasPayAPI.setLogEnable(true)
        val request = APMidasGameRequest().apply {
            offerId = "YOUR_MIDAS_OFFER_ID"
            openId = account.openid
            openKey = account.wxAccessToken
            sessionId = "hy_gameid"
            sessionType = "wc_actoken"
            zoneId = "1"
            pf = "wechat_wx-2001-android-100-calvaza"
            pfKey = "pfKey"
            acctType = "common"
            resId = R.drawable.pay48
            mpInfo.payChannel = "wechat"
            extendInfo.isShowNum = false
            isCanChange = false
            setUnit("个")
            saveValue = ""
        }
        if (MidasPayConfig.isMidasRelease()) {
            APMidasPayAPI.setEnv("release")
        } else {
            APMidasPayAPI.setEnv("test")
        }
        APMidasPayAPI.init(WRApplicationContext.sharedInstance(), request)
        isInitMidas.set(true)
    }

    fun buyNormalMemberCard(activity: Activity?, payCallback: IAPMidasPayCallBack, serviceName: String?, productId: String?) {
        // A null activity returns without calling payCallback.
        if (activity == null) {
            return
        }
        // A null or empty productId is logged with serviceName and dropped before any SDK call, so
        // payCallback is not invoked.
        if (productId.isNullOrEmpty()) {
            WRLog.timeLine(Log.ERROR, TAG, "Error productId is null: " + serviceName)
            return
        }
        if (!isInitMidas.get()) {
            initMidas()
        }
        // A null account leaves openId and openKey null in the request.
        val account = AccountManager.instance.currentLoginAccount
        if (Features.get<Boolean>(MidasSandbox::class.java)) {
            APMidasPayAPI.setEnv("test")
        } else {
            APMidasPayAPI.setEnv("release")
        }

        // Subscription request fixed to service code MON1062 with autoPay off; serviceName and
        // productId come from the caller.
        val request = APMidasSubscribeRequest().apply {
            offerId = "YOUR_MIDAS_SUBSCRIBE_OFFER_ID"
            openId = account?.openid
            openKey = account?.wxAccessToken
            sessionId = "hy_gameid"
            sessionType = "wc_actoken"
            zoneId = "1"
            pf = "wechat_wx-2001-android-100-calvaza"
            pfKey = "pfKey"
            serviceCode = "MON1062"
            this.serviceName = serviceName
            this.productId = productId
            autoPay = false
            saveValue = "1"
            isCanChange = false
            resId = R.drawable.ic_launcher
        }
        APMidasPayAPI.launchPay(activity, request, payCallback)
    }

    /**
     * Deposits price (yuan) to the account through Midas: a currency request for that amount, in
     * the environment the MidasSandbox feature picks. The result comes back to payCallback. Returns
     * silently on a null activity.
     */
    fun charge(activity: Activity?, price: Double, payCallback: IAPMidasPayCallBack) {
        if (activity == null) {
            return
        }
        // Same lazy setup as buyNormalMemberCard; launchPay is reached even when initMidas
        // returned early for the account.
        if (!isInitMidas.get()) {
            initMidas()
        }
        val account = AccountManager.instance.currentLoginAccount
        if (Features.get<Boolean>(MidasSandbox::class.java)) {
            APMidasPayAPI.setEnv("test")
        } else {
            APMidasPayAPI.setEnv("release")
        }
        val request = APMidasGameRequest().apply {
            offerId = "YOUR_MIDAS_OFFER_ID"
            openId = account?.openid
            openKey = account?.wxAccessToken
            sessionId = "hy_gameid"
            sessionType = "wc_actoken"
            zoneId = "1"
            pf = "wechat_wx-2001-android-100-calvaza"
            pfKey = "pfKey"
            acctType = "common"
            resId = R.drawable.pay48
            mpInfo.payChannel = "wechat"
            extendInfo.isShowNum = false
            isCanChange = false
            setUnit("个")
            // A whole amount goes without decimals ("30"), any other as it is ("25.5").
            saveValue = if (price % 1.0 == 0.0) price.toLong().toString() else price.toString()
        }
        APMidasPayAPI.launchPay(activity, request, payCallback)
    }

    companion object {
        val TAG = MidasManager::class.java.simpleName

        @JvmStatic fun getInstance() = instance
        /**
         * Kotlin lazy creates the instance once under its default synchronized mode. The getter is
         * named lazyInstance for Java, and getInstance is the static entry point.
         */
        @get:JvmName("lazyInstance") val instance: MidasManager by lazy { MidasManager() }

        const val PAY_RESULT_SUCCESS = 0
        const val PAY_RESULT_ERROR = -1
    }
}
