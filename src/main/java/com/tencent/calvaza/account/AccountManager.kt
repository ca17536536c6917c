/*
 * Keeps one in-memory copy of the logged-in Account and reads and writes it through
 * AccountSQLiteHelper, so balances, tokens and member-card data all come from one place. The
 * private loginAccount getter loads the account lazily under accountLock. In the main process it
 * reads the row whose id AppSettingManager holds, and other processes ask DBDataManager. Writes
 * change the cached object, store it with saveAccount and then drop the cache, so the next read
 * reloads the stored row. Public readers get a clone or a copied value, and the companion's static
 * helpers answer login and membership questions through the single lazy instance.
 */
package com.tencent.calvaza.account

import android.text.TextUtils
import android.util.Log
import com.tencent.calvaza.aidl.DBDataManager
import com.tencent.calvaza.commonwatcher.ShelfWatcher
import com.tencent.calvaza.accountservice.domain.isTempMemberCard
import com.tencent.calvaza.accountservice.domain.memberCardValid
import com.tencent.calvaza.accountservice.domain.payingMemberCardValid
import com.tencent.calvaza.model.customizeDomain.HintsForRecharge
import com.tencent.calvaza.model.customize.MemberCardSummary
import com.tencent.calvaza.model.domain.Account
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modulecontext.ProcessManager
import com.tencent.calvaza.util.WRLog
import moai.core.watcher.Watchers
import moai.storage.Cache

class AccountManager private constructor() {
    /**
     * Created on first use, so the database helper is opened only when an account is actually read
     * or written.
     */
    private val sqliteHelper by lazy {
        AccountSQLiteHelper.getInstance()
    }

    /**
     * Volatile so the unlocked null check in loginAccount sees a value another thread wrote under
     * accountLock; null means either not loaded yet or no account.
     */
    @Volatile
    private var mCurrentLoginAccount: Account? = null
    /**
     * Guards loading, clearing and in-place edits of mCurrentLoginAccount.
     */
    private val accountLock = Any()

    @JvmName("currentLoginAccountOf") fun getCurrentLoginAccount() = currentLoginAccount
    val currentLoginAccount: Account?
        get() {
            try {
                // Hands out a clone so callers cannot change the cached account; changes must go
                // through saveAccount or the setters here.
                val loginAccount = loginAccount
                return loginAccount?.clone()
            } catch (e: CloneNotSupportedException) {
                WRLog.log(
                        Log.DEBUG,
                        TAG,
                        "getCurrentLoginAccount CloneNotSupportedException:",
                        e)
            }

            // Reached only when cloning fails, so the caller sees the same null as when nobody is
            // logged in.
            return null
        }


    fun cache(): Cache? {
        return sqliteHelper.cache()
    }

    /**
     * Blanks the access token on the cached account and saves it; does nothing when no account is
     * loaded or loadable.
     */
    fun invalidAccessToken() {
        WRLog.log(Log.DEBUG, TAG, "invalidAccessToken")
        val acc = loginAccount
        if (acc != null) {
            acc.accessToken = ""
            saveAccount(acc)
        }
    }

    /**
     * Same as invalidAccessToken, but the refresh token is blanked as well.
     */
    fun invalidRefreshTokenAndAccessToken() {
        WRLog.log(Log.DEBUG, TAG, "invalidRefreshAndAccessToken")
        val acc = loginAccount
        if (acc != null) {
            acc.accessToken = ""
            acc.refreshToken = ""
            saveAccount(acc)
        }
    }

    /**
     * Only stores the id in AppSettingManager; an account that is already loaded stays cached
     * until something clears it.
     */
    fun setCurrentLoginAccount(accountId: Int) {
        val manager = AppSettingManager.getInstance()
        manager.setCurrentLoginAccount(accountId)
    }

    private val loginAccount: Account?
        get() {
            // Double-checked locking: the second test inside the lock stops two threads from both
            // loading. A null result is not remembered, so each call retries the load until an
            // account exists.
            if (mCurrentLoginAccount == null) {
                synchronized(accountLock) {
                    if (mCurrentLoginAccount == null) {
                        // The main process reads the database directly; other processes go through
                        // DBDataManager, whose instance may be null, which leaves the account
                        // unloaded.
                        mCurrentLoginAccount = if (ProcessManager.isMainProcess()) {
                            sqliteHelper.getAccount(AppSettingManager.getInstance().currentLoginAccountId)
                        } else {
                            DBDataManager.getInstance()?.loginAccount
                        }
                        if (null != mCurrentLoginAccount) {
                            WRLog.log(Log.DEBUG, TAG, "getLoginAccount from db:"
                                    + mCurrentLoginAccount!!.vid + ","
                                    + mCurrentLoginAccount!!.firstLogin)
                        }
                    }
                }
            }
            return mCurrentLoginAccount
        }

    @JvmName("currentLoginAccountIdOf") fun getCurrentLoginAccountId() = currentLoginAccountId
    val currentLoginAccountId: Int
        get() {
            val account = loginAccount
            // -1 stands for no account, and hasLoginAccount compares against it.
            return account?.id ?: -1
        }

    @JvmName("currentLoginAccountVidOf") fun getCurrentLoginAccountVid() = currentLoginAccountVid
    val currentLoginAccountVid: String
        get() {
            val account = loginAccount
            // Empty string when there is no account or when its vid is null.
            return (if (null != account) account.vid else null) ?: ""
        }

    fun updateLastOpenApp() {
        val manager = AppSettingManager.getInstance()
        manager.setLastOpenApp(System.currentTimeMillis())
    }

    /**
     * Writes the row and then drops the cached copy, so the next read reloads what was stored.
     */
    fun saveAccount(acc: Account) {
        WRLog.log(Log.DEBUG, TAG, "saveAccount:" + acc.vid)
        sqliteHelper.saveAccount(acc)
        clearLoginAccount()
    }

    /**
     * Unlike saveAccount, this keeps the cached object and blanks its token in place, so database
     * and memory agree without a reload. The id is not compared with the cached account's id.
     */
    fun clearLoginAccesstoken(accountId: Int) {
        sqliteHelper.clearSessionAccessToken(accountId)
        synchronized(accountLock) {
            if (mCurrentLoginAccount != null) {
                mCurrentLoginAccount!!.accessToken = ""
            }
        }
    }

    /**
     * The stored id is reset to -1 before the cache is dropped, so a reload after this step looks
     * up id -1.
     */
    fun clearCurrentLoginAccountId() {
        WRLog.log(Log.DEBUG, TAG, "clearCurrentLoginAccountId begin")
        setCurrentLoginAccount(-1)
        synchronized(accountLock) {
            WRLog.log(Log.DEBUG, TAG, "clearCurrentLoginAccountId ing")
            mCurrentLoginAccount = null
        }
        WRLog.log(Log.DEBUG, TAG, "clearCurrentLoginAccountId end")
    }

    fun isLoginAccountNormal(): Boolean {
        val acc = loginAccount
        return acc != null && TextUtils.isEmpty(acc.refreshToken)
    }

    private fun clearLoginAccount() {
        synchronized(accountLock) {
            mCurrentLoginAccount = null
        }
    }

    /**
     * Integer amounts are divided by 100 before being stored as doubles.
     */
    fun setBalance(balance: Int, giftBalance: Int) {
        setBalance((balance / 100.0f).toDouble(), (giftBalance / 100.0f).toDouble())
    }

    /**
     * Balances as a buy result sends them (Float): stored as the same decimal values (9.9 stays
     * 9.9, not 9.899999618530273).
     */
    fun setBalance(balance: Float, giftBalance: Float) {
        setBalance(balance.toString().toDouble(), giftBalance.toString().toDouble())
    }

    /**
     * The default peerBalance is read from the current account before anything changes, so a
     * caller that passes two values keeps the stored peer balance. With no account, nothing is
     * saved.
     */
    @JvmOverloads
    fun setBalance(balance: Double, giftBalance: Double, peerBalance: Double = getPeerBalance()) {
        val account = loginAccount

        if (account != null) {
            account.balance = balance
            account.giftBalance = giftBalance
            account.peerBalance = peerBalance
            saveAccount(account)
        }
    }

    /**
     * Replaces the whole summary and saves it; ignored when nobody is logged in.
     */
    fun setMemberCardSummary(summary: MemberCardSummary) {
        val acc = loginAccount
        if (null != acc) {
            acc.memberCard = summary
            this.saveAccount(acc)
        }
    }

    /**
     * False for a null user or when nobody is logged in; otherwise the vids are compared.
     */
    fun isMySelf(user: User?): Boolean {
        val account = loginAccount
        return user != null && account != null && user.userVid == account.vid
    }

    /**
     * Each of these readers falls back to zero when there is no account or no member card.
     */
    fun getBalance() = loginAccount?.balance ?: 0.0

    fun getGiftBalance() = loginAccount?.giftBalance ?: 0.0

    fun getPeerBalance() = loginAccount?.peerBalance ?: 0.0

    fun getRemainCount() = loginAccount?.memberCard?.remainCount ?: 0

    fun getRemainCoupon() = loginAccount?.memberCard?.remainCoupon ?: 0

    fun getExpiredTime() = loginAccount?.memberCard?.expiredTime ?: 0L

    /**
     * Never null: without an account an empty MemberCardSummary is returned, so the validity
     * checks below run on that default.
     */
    var memberCardSummary: MemberCardSummary
        get() = loginAccount?.memberCard ?: MemberCardSummary()
        @JvmName("memberCardSummaryAssign") set(value) = setMemberCardSummary(value)
    @JvmName("memberCardSummaryOf") fun getMemberCardSummary() = memberCardSummary

    fun getHintsForRecharge() = loginAccount?.hintsForRecharge ?: HintsForRecharge()

    // Property forms the Kotlin callers use; the get* functions keep their JVM names for Java.
    @get:JvmName("balanceValue") val balance get() = getBalance()
    @get:JvmName("giftBalanceValue") val giftBalance get() = getGiftBalance()
    @get:JvmName("peerBalanceValue") val peerBalance get() = getPeerBalance()
    @get:JvmName("remainCountValue") val remainCount get() = getRemainCount()
    @get:JvmName("remainCouponValue") val remainCoupon get() = getRemainCoupon()
    @get:JvmName("hintsForRechargeValue") val hintsForRecharge get() = getHintsForRecharge()
    @get:JvmName("expiredTimeValue") val expiredTime get() = getExpiredTime()

    /** True while a card the user pays for is in force (a free trial or gifted card does not count). */
    val isPayMember: Boolean
        get() = memberCardSummary.let { it.isPayingBenefit() && it.payingMemberCardValid() }

    /**
     * Tells the shelf watchers that the logged-in account's shelf was synced again.
     */
    fun notifyShelfUpdated() {
        Watchers.of(ShelfWatcher::class.java).myShelfUpdated(true)
    }

    /** Instance form of isVIP(): the logged-in user's member card is valid. */
    fun isVip(): Boolean = isVIP()

    /**
     * False for a null vid or when no account is loaded or loadable.
     */
    fun isLoginVid(vid: String?): Boolean {
        if (vid == null) {
            return false
        }
        val account = loginAccount
        return account != null && vid == account.vid
    }

    companion object {
        private val TAG = "AccountManager"
        /**
         * Kotlin's default lazy is synchronized, so every caller shares one instance.
         */
        @get:JvmName("lazyInstance") val instance by lazy {
            AccountManager()
        }

        @JvmStatic
        fun getInstance(): AccountManager {
            return instance
        }

        /**
         * The logged-in user counts as a VIP while their member card is valid.
         */
        @JvmStatic
        fun isVIP(): Boolean = getInstance().memberCardSummary.memberCardValid()

        /** Whether the member card (mcard) discounts apply: the logged-in user's card is valid. */
        @JvmStatic
        fun isMCard(): Boolean = isVIP()

        /**
         * A VIP by a card of their own: the member card is valid and not a temporary one (given
         * as a gift or by sharing).
         */
        @JvmStatic
        fun isPureVipUser(): Boolean {
            val summary = getInstance().memberCardSummary
            return summary.memberCardValid() && !summary.isTempMemberCard()
        }

        @JvmStatic
        fun hasLoginAccount(): Boolean {
            // Reading currentLoginAccountId loads the account if needed, unlike checkIsLogin.
            return getInstance().currentLoginAccountId != -1
        }

        @JvmStatic
        fun checkIsLogin(): Boolean {
            // Reports only whether the account is already cached; it does not trigger a load.
            return getInstance().checkLoginAccountInit()
        }

        @JvmStatic
        fun checkIsWeChatLogin(): Boolean {
            checkIsLogin()
            // reading the account loads it, so the checkIsLogin() below sees it
            getInstance().currentLoginAccount?.guestLogin

            // A missing account gives null here, which does not equal false, so the result is true
            // only for a cached account whose guestLogin is false.
            return checkIsLogin() && getInstance().currentLoginAccount?.guestLogin == false
        }
    }

    /**
     * Reads the field without loading or locking.
     */
    private fun checkLoginAccountInit() = mCurrentLoginAccount != null
}
