/*
 * Keeps the logged-in user's profile, account settings and push binding in step between the server
 * calls (BindRomPushToken, Signature, syncConfig(0), updateConfig ...) and the local UserInfo and
 * User rows, the AccountSettingManager and the reader settings. Profile reads come from the
 * database first and then the server, whose answer is written back. A signature upload saves the
 * new name, signature and vDesc on success. On error -2053 it restores the previous values; on any
 * other error it keeps the info so resendOfflineUserSignature can send it again. Config updates
 * set a pending flag on failure and clear it on success, and syncConfig reads that flag.
 */
package com.tencent.calvaza.account.model

import android.util.Log
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.domain.InviteInfo
import com.tencent.calvaza.account.domain.UserSignatureInfo
import com.tencent.calvaza.feedback.model.FeedbackManager
import com.tencent.calvaza.feature.FeatureSyncFinishWatcher
import com.tencent.calvaza.app.AppFixData
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.accountservice.watcher.NameChangeWatcher
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.domain.UserInfo
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.modelComponent.networkDomain.UpdateConfig
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.storage.ReaderSQLiteStorage
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.user.model.UserService
import com.tencent.calvaza.util.DeviceId
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.rxutilies.ObservableWrapper
import moai.core.watcher.Watchers
import moai.rx.ObservableResult
import rx.Observable
import rx.Subscriber

abstract class AccountService: CalvaZaKotlinService(), BaseAccountService {
    companion object {
        /**
         * Selects every UserInfo field of the one row whose userVid is bound to the single "?"
         * parameter.
         */
        private val sqlGetUserInfo: String = "SELECT " +
                UserInfo.getAllQueryFields() +
                " FROM " +
                "UserInfo" +
                " WHERE " +
                "UserInfo.userVid" + " = ?"

        const val PAGE_FLIPPING_ANIM_HORIZONTAL = 2
        const val PAGE_FLIPPING_ANIM_VERTICAL = 3
    }

    /**
     * Undoes a rejected signature change by writing the userPrev* values back to the User row, the
     * saved account and the UserInfo row, then tells NameChangeWatcher. A logged-in account is
     * required (the !! throws otherwise). A missing User row skips its writes and sets the
     * account's userName to null.
     */
    private fun resumeUserInfo(signatureInfo: UserSignatureInfo) {
        val currentLoginAccount = AccountManager.getInstance().currentLoginAccount!!
        val accountVid = currentLoginAccount.vid
        val userInfo = getUserInfoLocal(accountVid)
        val user = WRKotlinService.of(UserService::class.java).getUserByUserVid(currentLoginAccount.vid)
        user?.name = signatureInfo.userPrevName
        user?.updateOrReplaceAll(writableDatabase)

        currentLoginAccount.userName = user?.name
        AccountManager.getInstance().saveAccount(currentLoginAccount)

        userInfo?.signature = signatureInfo.userPrevSignature
        userInfo?.updateOrReplaceAll(writableDatabase)

        user?.vDesc = (signatureInfo.userPrevVDesc)
        // The User row is written a second time so that it also carries the restored vDesc.
        user?.updateOrReplaceAll(writableDatabase)
        Watchers.of(NameChangeWatcher::class.java).nameChange(user?.name)
    }


    /**
     * Binds the push token for this device's id; bundleId is logged at error level.
     */
    fun bindRomPushToken(push_token: String, bundleId: String): Observable<UpdateConfig> {
        Log.e("bind_Rom_Push", "bundleId:$bundleId")

        val context = WRApplicationContext.sharedInstance()
        return BindRomPushToken(push_token, bundleId, DeviceId.get(context))
    }

    /**
     * Each read makes a new request with all six flags set to 1. The JvmName keeps this getter
     * apart from the getInviteInfo() function below on the JVM.
     */
    val inviteInfo: Observable<InviteInfo>
        @JvmName("inviteInfoValue") get() = getInviteInfo(1, 1, 1, 1, 1, 1)

    /** The invite info with every part asked for (the call form of inviteInfo). */
    fun getInviteInfo(): Observable<InviteInfo> = inviteInfo

    /**
     * Emits the locally stored info and the server's info, merged by wrapDBandNetwork; the server
     * path also saves its result through syncUserInfo.
     */
    fun getUserInfo(vid: String): Observable<ObservableResult<UserInfo>> {
        return ObservableWrapper.wrapDBandNetwork(getUserInfoDB(vid), syncUserInfo(vid))
    }

    fun getUserInfoDB(vid: String): Observable<UserInfo> {
        // The query runs only when the Observable is subscribed, not when this method is called.
        return Observable.fromCallable { getUserInfoLocal(vid) }
    }

    /**
     * Returns the first matching row only, or null when rawQuery gives no cursor or the cursor is
     * empty. use closes the cursor, even on the early return.
     */
    fun getUserInfoLocal(vid: String): UserInfo? {
        val cursor = readableDatabase.rawQuery(sqlGetUserInfo, arrayOf(vid)) ?: return null
        cursor.use { cursor ->
            if (cursor.moveToFirst()) {
                val userInfo = UserInfo()
                userInfo.convertFrom(cursor)
                return userInfo
            }
        }
        return null
    }

    fun reportUserAccuse(accuseVid: String, accuseTypes: List<Int>): Observable<BooleanResult> {
        // parseInt throws NumberFormatException when accuseVid is not a decimal int; the list is
        // copied into a mutable list for the call.
        return accuseUser(Integer.parseInt(accuseVid), accuseTypes.toMutableList())
    }

    /**
     * Sends a signature again that an earlier uploadSignature stored after a failure; does nothing
     * when none is stored.
     */
    fun resendOfflineUserSignature() {
        val resendInfo = AccountSettingManager.getInstance().getOfflineUserSignatureInfo()
        if (resendInfo != null) {
            WRLog.log(Log.INFO, TAG, "resendOfflineUserSignature")
            uploadSignature(resendInfo)
        }
    }


    fun resumeWxAvatar(): Observable<WxInfoResult> {
       return resumeWxAvatar(1)
    }

    fun saveCurrentAccountUser(currentUser: User) {

        currentUser.updateOrReplace(writableDatabase)
    }

    /**
     * Writes only the parts that differ from their userPrev* values. For example, name "A" with
     * prev "A" is left alone, while signature "x" with prev "y" is saved. The account name is
     * saved only when the name changed, and the signature is skipped when there is no local
     * UserInfo row.
     */
    fun saveUserInfo(userSignatureInfo: UserSignatureInfo) {
        val currentLoginAccount = AccountManager.getInstance().currentLoginAccount!!
        val accountVid = currentLoginAccount.vid
        val userInfo = getUserInfoLocal(accountVid)
        val user = WRKotlinService.of(UserService::class.java).getUserByUserVid(currentLoginAccount.vid)
        if (userSignatureInfo.userName != userSignatureInfo.userPrevName) {
            user?.name = userSignatureInfo.userName
            user?.updateOrReplaceAll(writableDatabase)
            currentLoginAccount.userName = user?.name
            AccountManager.getInstance().saveAccount(currentLoginAccount)
        }

        if (userSignatureInfo.userSignature != userSignatureInfo.userPrevSignature
                && userInfo != null) {
            userInfo.signature = userSignatureInfo.userSignature
            userInfo.updateOrReplaceAll(writableDatabase)
        }

        if (userSignatureInfo.userVDesc != userSignatureInfo.userPrevVDesc) {
            user?.vDesc = (userSignatureInfo.userVDesc)
            user?.updateOrReplaceAll(writableDatabase)
        }
    }

    fun syncConfig(): Observable<Boolean> {
        // Skip syncing while a config update is still pending
        return (if (AccountSettingManager.getInstance().needUpdateConfig()) {
            Observable.empty()
        } else syncConfig(0).doOnNext {
            try {
                val uplogId = it.uplogId
                // uplogExpires is in seconds, so it is compared with the time in seconds. For
                // example, expires 1000 at now 999 uploads, and at 1000 it does not. An empty or
                // null id never uploads.
                if (!(uplogId == null || uplogId.isEmpty()) && it.uplogExpires > System.currentTimeMillis() / 1000) {
                    FeedbackManager.getInstance()?.uploadLogToCos(uplogId)
                }
            } catch (e: Exception) {
                WRLog.log(Log.INFO, TAG, "uploadLogToCos failed", e)
            }
        }.map {
            // With no accountsets the result is false and no setting is touched.
            val accountSets = it.accountsets
            if (accountSets != null) {
                val accountSettingManager = AccountSettingManager.getInstance()
                accountSettingManager.configSyncKey = accountSets.synckey
                accountSettingManager.accountHasBonus = accountSets.bonus == 1
                accountSettingManager.pageFlippingAnimation = accountSets.pageFlippingAnimation
                accountSettingManager.pageTurningCount = accountSets.pageTurningCount
                accountSettingManager.pageTurningTime = accountSets.pageTurningTime
                accountSettingManager.distenceFromLastProgress = accountSets.distenceFromLastProgress
                accountSettingManager.autolockWhenReading = accountSets.autolockWhenReading
                accountSettingManager.hideOtherReviewsWhenReading = accountSets.hideOtherReviewsWhenReading
                accountSettingManager.useVolumeButtonToFlipPage = accountSets.useVolumeButtonToFlipPage
                accountSettingManager.noticeNewFollower = accountSets.noticeNewFollower
                accountSettingManager.noticeFriendNewReview = accountSets.noticeFriendNewReview
                accountSettingManager.indentFirstLine = accountSets.indentFirstLine
                accountSettingManager.usePageLandscape = accountSets.usePageLandscape
                accountSettingManager.disableStrangerChat = accountSets.disableStrangerChat
                accountSettingManager.disableShowToStranger = accountSets.disableShowToStranger
                accountSettingManager.addToShelfSecret = accountSets.addToShelfSecret
                accountSettingManager.setLimitFreePushRemind(accountSets.limitFreeBookPush)

                // Sync can only turn shelf search on; a false from the server leaves the stored
                // value as it is.
                if (accountSets.bookShelfSearchEnabled) {
                    accountSettingManager.bookShelfSearchEnabled = true
                }


                // indentFirstLine is also copied into the reader's own setting; the !! throws if
                // the reader storage has no instance.
                val setting = ReaderSQLiteStorage.sharedInstance()!!.setting
                setting.isIndentFirstLine = accountSets.indentFirstLine
                ReaderSQLiteStorage.sharedInstance()!!.saveSetting(setting)
                true
            } else {
                false
            }
        })
    }

    fun syncFeature(): Observable<Boolean> {
        // The feature sync key is read at subscription time, so it is the value stored then.
        return Observable.fromCallable {
            AccountSettingManager.getInstance().featureSyncKey
        }.flatMap {
            val service = FeatureServiceWrapper.get()
            // Each result is saved, and fixAppData runs only when it carries features. The watcher
            // hears of every result; on any error the stream ends empty, with no false and no
            // error.
            service.syncFeature(it).doOnNext {
                it.save()
                if (!it!!.feature.isNullOrEmpty()) {
                    AppFixData.fixAppData()
                }
            }.map {
                Watchers.of(FeatureSyncFinishWatcher::class.java).syncFeatureFinished()
                true
            }.onErrorResumeNext(Observable.empty<Boolean>())
        }
    }

    fun syncUserInfo(vid: String): Observable<UserInfo> {
        // Maps the server's info: updates readingTeam, saves the row under vid and copies the
        // flags to the User row.
        return syncUserInfoRemote(vid).map {

            val localCacheInfo = getUserInfoLocal(vid)
            if (localCacheInfo != null) {
                val accountSettingManager = AccountSettingManager.getInstance()
                // readingTeam stays true once set. Otherwise it becomes true only when a local row
                // exists and the state changed to a non-zero value. For example, local 0 and new 2
                // gives true, while local 2 and new 0 leaves it false.
                accountSettingManager.readingTeam = AccountSettingManager.getInstance().readingTeam
                        || localCacheInfo.readingTeamState != it.readingTeamState && it.readingTeamState != 0
            }
            it.setUserVid(vid)
            it.updateOrReplaceAll(writableDatabase)

            WRLog.log(Log.INFO, TAG, "vid isSub:" + it.getIsSubscribing() + " hideMe:" + it.hideMe + " followerCount:" + it.followerCount)
            val user = WRKotlinService.of(UserService::class.java).getUserByUserVid(vid)

            // The server sends these flags as ints; only 1 counts as true.
            user?.setIsBlackMe(it.getIsBlackMe() == 1)
            user?.setIsBlackList(it.getIsInBlackList() == 1)
            user?.setIsHide(it.getIsHide() == 1)
            user?.update(writableDatabase)
            it
        }
    }

    /**
     * Unbinds the push token for this device's id, the same way bindRomPushToken binds it.
     */
    fun unBindRomPushToken(push_token: String, bundleId: String): Observable<UpdateConfig> {
        val context = WRApplicationContext.sharedInstance()
        return UnBindRomPushToken(push_token, bundleId, DeviceId.get(context))
    }

    /**
     * Sends every stored setting, not only changed ones.
     */
    fun updateConfig(): Observable<UpdateConfig> {
        return updateConfigs(AccountSets.storage())
    }

    /**
     * Sets the pending flag on failure and clears it on each result. While it is set, syncConfig
     * emits nothing.
     */
    fun updateConfigs(accountSets: AccountSets): Observable<UpdateConfig> {
        val context = WRApplicationContext.sharedInstance()
        return updateConfig(accountSets, DeviceId.get(context))
                .doOnError({ throwable ->
                    WRLog.log(Log.DEBUG, TAG, "updateConfig fail:$throwable")
                    val accountSettingManager = AccountSettingManager.getInstance()
                    accountSettingManager.setNeedUpdateConfig(true)
                })
                .doOnNext({
                    val accountSettingManager = AccountSettingManager.getInstance()
                    accountSettingManager.setNeedUpdateConfig(false)
                })
    }

    /**
     * Sends the font size index only when it differs from the stored sets. The stored value
     * changes before the request, and a failed request is dropped silently.
     */
    fun updateFontSize() {
        val sets = AccountSets.storage()
        val readerStorage = ReaderSQLiteStorage.sharedInstance()!!
        val setting = readerStorage.setting
        val context = WRApplicationContext.sharedInstance()
        val sizes = context.resources.getIntArray(R.array.reader_content_text_sizes)
        val fontSize = run {
            // An index outside the size array falls back to 0. For example, with 5 sizes a setting
            // of 7 is sent as 0.
            if (setting.fontSize in 0 until sizes.size) {
                setting.fontSize
            } else {
                0
            }
        }
        if (sets.fontSize != fontSize) {
            sets.fontSize = fontSize
            // A fresh AccountSets carrying only the font size, so just that value is sent.
            val set = AccountSets.create()
            set.fontSize = fontSize
            updateConfigs(set)
                    .subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext(Observable.empty())
                    .subscribe()
        }
    }


    fun updateFontWeight() {
        val sets = AccountSets.storage()
        val readerStorage = ReaderSQLiteStorage.sharedInstance()!!
        val setting = readerStorage.setting
        val context = WRApplicationContext.sharedInstance()
        val typedArray = context.resources.obtainTypedArray(R.array.reader_content_font_weights)
        val length = typedArray.length()
        val sizes = (0 until length).map { typedArray.getFloat(it, 0F) }
        // The weight must equal one of the array's values exactly; anything else is sent as 0F.
        val fontWeight = if (sizes.contains(setting.fontWeight)) {
            setting.fontWeight
        } else {
            0F
        }
        if (sets.fontWeight != fontWeight) {
            sets.fontWeight = fontWeight
            val set = AccountSets.create()
            set.fontWeight = fontWeight
            updateConfigs(set)
                    .subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext(Observable.empty())
                    .subscribe()
        }
    }

    fun uploadSignature(userSignatureInfo: UserSignatureInfo) {
        // Null parts are sent as empty strings. Failures are handled in onError, successes in
        // onNext.
        Signature(userSignatureInfo.userSignature ?: "", userSignatureInfo.userVDesc ?: "", userSignatureInfo.userName ?: "")
                .subscribeOn(WRSchedulers.background())
                .subscribe(object : Subscriber<WxInfoResult>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {
                        WRLog.log(Log.ERROR, TAG, "changeUserSignature Failed need to retry", e)
                        // -2053 restores the previous profile and drops the stored retry, showing
                        // the server's message if there is one. Other errors keep the info for
                        // resendOfflineUserSignature.
                        if (Networks.getErrorCode(e) == -2053) {
                            val failedReason = Networks.getErrorMsg(e)
                            if (!(failedReason == null || failedReason.isEmpty())) {
                                Toasts.s(failedReason)
                            }
                            resumeUserInfo(userSignatureInfo)
                            AccountSettingManager.getInstance().clearOfflineUserSignatureInfo()
                        } else
                            AccountSettingManager.getInstance().setOfflineUserSignatureInfo(userSignatureInfo)
                    }

                    override fun onNext(retData: WxInfoResult) {
                        // Only a success result clears the retry and saves locally. A non-empty
                        // wxName from the server replaces the name before saving.
                        if (retData.isSuccess) {
                            AccountSettingManager.getInstance().clearOfflineUserSignatureInfo()
                            if (!retData.wxName.isNullOrEmpty())
                                userSignatureInfo.userName = retData.wxName
                            saveUserInfo(userSignatureInfo)
                            Watchers.of(NameChangeWatcher::class.java).nameChangeSuccess()
                        }
                    }

                })
    }
}
