/*
 * Keeps the current login account for the app, loading it from the account database by the id
 * stored in AppSettingManager and caching it in a volatile field. Readers go through
 * getLoginAccount, which fills the cache under accountLock when it is empty. Every write path
 * changes the cached Account, persists it with saveAccount and then nulls the cache, so the next
 * read reloads it from the database. Callers outside get clones or single fields rather than the
 * cached object, and settings-only values such as lastOpenApp pass straight through to
 * AppSettingManager.
 */
package com.tencent.calvaza.account.model

import com.tencent.calvaza.model.customizeDomain.HintsForRecharge
import com.tencent.calvaza.model.customize.MemberCardSummary
import com.tencent.calvaza.account.domain.memberCardValid
import com.tencent.calvaza.model.domain.Account
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.util.WRLog
import moai.storage.Cache

class AccountManager private constructor() {

    /**
     * Volatile so that the unlocked null check in getLoginAccount sees a write made by another
     * thread under accountLock; null means "not loaded yet" as well as "no account".
     */
    @Volatile
    private var mCurrentLoginAccount: Account? = null

    private val sqliteHelper: AccountSQLiteHelper by lazy {
        AccountSQLiteHelper.instance
    }

    /**
     * Guards loading and resetting of mCurrentLoginAccount, so a reload and an invalidation never
     * interleave.
     */
    private val accountLock = Object()

    // Loads the login account from the database once and caches it until invalidated.
    private fun getLoginAccount(): Account? {
        // Double-checked: the outer check skips the lock once an account is cached, and the inner
        // check stops a second thread that waited on the lock from querying the database again.
        if (mCurrentLoginAccount == null) {
            synchronized(accountLock) {
                if (mCurrentLoginAccount == null) {
                    mCurrentLoginAccount = sqliteHelper.getAccount(AppSettingManager.getInstance().currentLoginAccountId)
                    val account = mCurrentLoginAccount
                    if (account != null) {
                        WRLog.log(3, AccountManager.TAG, "getLoginAccount from db:" + account.vid + "," + account.firstLogin)
                    }
                }
            }
        }
        return mCurrentLoginAccount
    }

    /** The property form of getCurrentLoginAccount (a clone of the login account, or null). */
    val currentLoginAccount: Account?
        get() = getCurrentLoginAccount()

    /**
     * Renamed on the JVM because the currentLoginAccount property getter would also compile to
     * getCurrentLoginAccount.
     */
    @JvmName("currentLoginAccountOf")
    fun getCurrentLoginAccount(): Account? {
        try {
            // Returns a clone so callers can change their copy without touching the cached
            // account; the catch turns a failed clone into null, the same result as having no
            // login.
            return getLoginAccount()?.clone()
        } catch (e: CloneNotSupportedException) {
            WRLog.log(3, AccountManager.TAG, "getCurrentLoginAccount CloneNotSupportedException:" + e.toString())
            return null
        }

    }

    fun isLoginAccountNormal(): Boolean {
        val account = getLoginAccount()
        return account != null && account.refreshToken.isNullOrEmpty()
    }

    /**
     * -1 stands for "no login account", the value hasLoginAccount tests against and
     * clearCurrentLoginAccountId stores.
     */
    val currentLoginAccountId: Int
        get() = getLoginAccount()?.id ?: -1

    val currentLoginAccountVid: String
        get() = getLoginAccount()?.vid ?: ""

    fun getPeerBalance(): Double {
        return getLoginAccount()?.peerBalance ?: 0.0
    }

    fun getGiftBalance(): Double {
        return getLoginAccount()?.giftBalance ?: 0.0
    }

    fun getBalance(): Double {
        return getLoginAccount()?.balance ?: 0.0
    }

    val lastOpenApp: Long
        get() = AppSettingManager.getInstance().lastOpenApp

    val readerStaySeconds: Long
        get() = AppSettingManager.getInstance().readerStaySeconds

    fun getExpiredTime(): Long {
        return getLoginAccount()?.memberCard?.expiredTime ?: 0L
    }

    fun getMemberCardSummary(): MemberCardSummary {
        return getLoginAccount()?.memberCard ?: MemberCardSummary()
    }

    fun getHintsForRecharge(): HintsForRecharge {
        return getLoginAccount()?.hintsForRecharge ?: HintsForRecharge()
    }

    fun getRemainCoupon(): Int {
        return getLoginAccount()?.memberCard?.remainCoupon ?: 0
    }

    fun getRemainCount(): Int {
        return getLoginAccount()?.memberCard?.remainCount ?: 0
    }

    // Property forms the Kotlin callers use; the get* functions keep their JVM names for Java.
    @get:JvmName("balanceValue") val balance: Double get() = getBalance()
    @get:JvmName("giftBalanceValue") val giftBalance: Double get() = getGiftBalance()
    @get:JvmName("peerBalanceValue") val peerBalance: Double get() = getPeerBalance()
    @get:JvmName("remainCountValue") val remainCount: Int get() = getRemainCount()
    @get:JvmName("remainCouponValue") val remainCoupon: Int get() = getRemainCoupon()
    @get:JvmName("hintsForRechargeValue") val hintsForRecharge: HintsForRecharge get() = getHintsForRecharge()
    @get:JvmName("expiredTimeValue") val expiredTime: Long get() = getExpiredTime()
    @get:JvmName("memberCardSummaryValue") val memberCardSummary: MemberCardSummary get() = getMemberCardSummary()

    fun isMemberShipValid(): Boolean {
        return getMemberCardSummary().memberCardValid()
    }

    val newUserCardAdded: Boolean
        get() = AppSettingManager.getInstance().newUserCardAdded

    /**
     * Always queries the database and neither reads nor fills the in-memory cache, so it reflects
     * writes made outside this instance.
     */
    val accountFromDBForOtherProcess: Account?
        get() = sqliteHelper.getAccount(AppSettingManager.getInstance().currentLoginAccountId)

    fun saveAccount(acc: Account) {
        WRLog.log(3, AccountManager.TAG, "saveAccount:" + acc.vid)
        sqliteHelper.saveAccount(acc)
        // Dropping the cache after the write makes the next getLoginAccount read the saved row
        // back instead of the object held before the save.
        synchronized(accountLock) { mCurrentLoginAccount = null }
    }

    fun setCurrentLoginAccount(id: Int) {
        AppSettingManager.getInstance().setCurrentLoginAccount(id)
    }

    fun clearCurrentLoginAccountId() {
        WRLog.log(3, AccountManager.TAG, "clearCurrentLoginAccountId begin")
        // The stored id is cleared before the cache, so a reload that races in after the reset
        // finds no account for -1 instead of the old one.
        AppSettingManager.getInstance().setCurrentLoginAccount(-1)
        synchronized(accountLock) {
            WRLog.log(3, AccountManager.TAG, "clearCurrentLoginAccountId ing")
            mCurrentLoginAccount = null
        }
        WRLog.log(3, AccountManager.TAG, "clearCurrentLoginAccountId end")
    }

    fun clearLoginAccesstoken(id: Int) {
        // The token is cleared in the database and on the cached object in place, so the cache
        // stays loaded and no reload is needed.
        sqliteHelper.clearSessionAccessToken(id)
        synchronized(accountLock) {
            if (mCurrentLoginAccount != null) {
                mCurrentLoginAccount?.accessToken = ""
            }
        }
    }

    /**
     * Accounts are matched by vid only; a null user or no login gives false.
     */
    fun isMySelf(user: User?): Boolean {
        val login = getLoginAccount()
        return user != null && login != null && user.userVid == login.vid
    }

    fun isLoginVid(loginVid: String?): Boolean {
        if (loginVid == null) {
            return false
        }
        val login = getLoginAccount()
        return when {
            login == null -> false
            loginVid != login.vid -> false
            else -> true
        }
    }

    fun setBalance(balance: Int, giftBalance: Int) {
        // The amounts come in as integer hundredths: balance 1234 becomes 1234 / 100.0f, about
        // 12.34, and is widened to Double before the Double overload stores it.
        setBalance((balance / 100.0f).toDouble(), (giftBalance / 100.0f).toDouble())
    }

    @JvmOverloads
    fun setBalance(balance: Double, giftBalance: Double, peerBalance: Double = getPeerBalance()) {
        val acc = getLoginAccount()
        // With no login account the update is dropped silently; the same holds for
        // setMemberCardSummary and setHintsForRecharge.
        if (acc != null) {
            acc.balance = balance
            acc.giftBalance = giftBalance
            acc.peerBalance = peerBalance
            saveAccount(acc)
        }
    }

    fun setMemberCardSummary(summary: MemberCardSummary) {
        val acc = getLoginAccount()
        if (acc != null) {
            acc.memberCard = summary
            saveAccount(acc)
        }
    }

    fun setHintsForRecharge(hintsForRecharge: HintsForRecharge) {
        val acc = getLoginAccount()
        if (acc != null) {
            acc.hintsForRecharge = hintsForRecharge
            saveAccount(acc)
        }
    }

    fun updateLastOpenApp() {
        AppSettingManager.getInstance().lastOpenApp = System.currentTimeMillis()
    }

    fun setReaderStaySeconds(seconds: Long?) {
        // A null argument throws NullPointerException here because of the non-null assertion.
        AppSettingManager.getInstance().readerStaySeconds = seconds!!
    }

    fun setNewUserCardAdded() {
        AppSettingManager.getInstance().setNewUserCardAdded()
    }

    /**
     * Reads the field without loading, so it reports only whether an account is cached right now:
     * false before the first getLoginAccount and after any saveAccount or clear, even while a
     * login id is stored.
     */
    private fun checkLoginAccountInit(): Boolean {
        return mCurrentLoginAccount != null
    }

    fun invalidRefreshTokenAndAccessToken() {
        WRLog.log(3, AccountManager.TAG, "invalidRefreshAndAccessToken")
        val login = getLoginAccount()
        if (login != null) {
            login.accessToken = ""
            login.refreshToken = ""
            saveAccount(login)
        }
    }

    fun invalidAccessToken() {
        WRLog.log(3, AccountManager.TAG, "invalidAccessToken")
        val login = getLoginAccount()
        if (login != null) {
            login.accessToken = ""
            saveAccount(login)
        }
    }

    fun cache(): Cache? {
        return sqliteHelper.cache()
    }

    companion object {
        /**
         * Returns the same lazily created singleton as instance; the instance getter gets its JVM
         * name lazyInstance so it does not collide with this getInstance function.
         */
        @JvmStatic fun getInstance() = instance
        @JvmStatic
        @get:JvmName("lazyInstance") val instance: AccountManager by lazy { AccountManager() }
        private val TAG = AccountManager::class.java.simpleName

        @JvmStatic
        fun hasLoginAccount(): Boolean {
            return AccountManager.instance.currentLoginAccountId != -1
        }

        @JvmStatic
        fun checkIsLogin(): Boolean {
            return AccountManager.instance.checkLoginAccountInit()
        }

        // True when logged in with a non-guest account.
        @JvmStatic
        fun checkIsWeChatLogin(): Boolean {
            val builder = StringBuilder().append("checkIsLogin = ")
                    .append(checkIsLogin())
                    .append(",")
                    .append(" currentLoginAccount = ")
                    .append(AccountManager.instance.getCurrentLoginAccount())
                    .append(",")
                    .append(" guestLogin = ")
                    .append(instance.getCurrentLoginAccount()?.getGuestLogin())
                    .append(",")
                    .append(" total = ")
                    .append(instance.getCurrentLoginAccount()?.getGuestLogin().let { it == null || it == true })
            // Depends on checkIsLogin, so it returns false until the cache has been loaded, even
            // when an account is stored.
            if (AccountManager.checkIsLogin()) {
                val guestLogin = instance.getCurrentLoginAccount()?.getGuestLogin()
                // Only an explicit false counts as a non-guest login; a null guest flag or no
                // account gives false.
                if (guestLogin != null && guestLogin != true) {
                    return true
                }
            }
            return false
        }
    }
}
