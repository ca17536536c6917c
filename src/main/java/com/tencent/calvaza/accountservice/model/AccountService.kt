/*
 * Keeps the signed-in user's profile and account settings in step between the local database, a
 * key-value store and the server. The class delegates its raw network calls to impl and wraps them
 * with the logic that reads and writes UserInfo and User rows and fills AccountSettingManager. A
 * profile edit goes through uploadSignature. On success it is written locally by saveUserInfo. On
 * a -2053 error it is rolled back by resumeUserInfo, and on any other error it is kept for
 * resendOfflineUserSignature. Setting changes pass through updateConfigs, which merges them into a
 * pending copy under lock, while syncConfig pulls server settings into AccountSettingManager.
 */
package com.tencent.calvaza.accountservice.model

import android.util.Log

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.serializer.PropertyPreFilter
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.domain.AccountSets
import com.tencent.calvaza.accountservice.domain.AccountSetsInterface
import com.tencent.calvaza.accountservice.domain.Configure
import com.tencent.calvaza.accountservice.domain.UserSignatureInfoInterface
import com.tencent.calvaza.accountservice.domain.WxInfoResult
import com.tencent.calvaza.accountservice.watcher.NameChangeWatcher
import com.tencent.calvaza.commonwatcher.MPSettingChangedWatcher
import com.tencent.calvaza.commonwatcher.ShelfWatcher
import com.tencent.calvaza.deviceutil.DeviceId
import com.tencent.calvaza.kvDomain.generate.KVCommonStorage
import com.tencent.calvaza.model.domain.Account
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.domain.UserInfo
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.networkDomain.UpdateConfig
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.util.rxutilies.ObservableWrapper
import moai.rx.ObservableResult
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.util.WRLog

import moai.core.watcher.Watchers
import moai.proxy.JavaBeanProxy

import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable
import rx.Subscriber
import com.tencent.calvaza.network.WRKotlinService

/**
 * Members of BaseAccountService that are not overridden here go straight to impl by Kotlin
 * delegation; the overrides at the bottom also just forward to impl.
 */
class AccountService
    constructor(private val impl: BaseAccountService) : CalvaZaKotlinService(),
        BaseAccountService by impl, AccountServiceInterface {
    companion object {
        /**
         * Guards the read-modify-write of the OfflineAccountSetId store, so a concurrent
         * updateConfigs merge and a post-success delete cannot interleave.
         */
        private val lock = Any()
        private const val OfflineAccountSetId = "OfflineAccountSet"
        /**
         * Takes one parameter, the user vid, bound by getUserInfoLocal.
         */
        private val sqlGetUserInfo = "SELECT " + UserInfo.getAllQueryFields() +
                " FROM UserInfo WHERE UserInfo.userVid = ?"

        const val PAGE_FLIPPING_ANIM_HORIZONTAL = 2
        const val PAGE_FLIPPING_ANIM_VERTICAL = 3

        /**
         * Hooks set from outside; the defaults do nothing, return an empty id, or return null so
         * every user?.… update below is skipped.
         */
        var onSyncConfig: (Configure) -> Unit = { }
        var getDeviceId = { "" }
        var getUser: (vid: String) -> User? = { null }
    }

    // Rolls the stored profile back to the userPrev* values after the server rejected an edit.
    // Throws if there is no current login account.
    private fun resumeUserInfo( userSignatureInfo: UserSignatureInfoInterface) {
        val account : Account = AccountManager.getInstance().getCurrentLoginAccount()!!
        val vid = account.vid
        val userInfo = getUserInfoLocal(vid)

        // The name is only set on the User here; it reaches the database through the
        // updateOrReplaceAll after setVDesc, together with the description.
        val user = getUser(account.vid)
        user?.setName(userSignatureInfo.userPrevName)
        // Copied from user rather than from userSignatureInfo, so it becomes null when getUser
        // finds no user.
        account.userName = user?.name
        AccountManager.getInstance().saveAccount(account)

        userInfo?.setSignature(userSignatureInfo.userPrevSignature)
        userInfo?.updateOrReplaceAll(writableDatabase)

        user?.setVDesc(userSignatureInfo.userPrevVDesc)
        user?.updateOrReplaceAll(writableDatabase)

        Watchers.of(NameChangeWatcher::class.java).nameChange(user?.name)
    }

    override fun createAccountSet(): AccountSetsInterface {
        return AccountSets.create()
    }

    override val accountSet: AccountSetsInterface
        get() = AccountSets.storage()

    // Joins the local read and the remote sync; the remote branch also writes the fetched record
    // back through syncUserInfo.
    override fun getUserInfo(vid: String): Observable<ObservableResult<UserInfo>> {
        val dbObserver = getUserInfoDB(vid)
        val netObserver = syncUserInfo(vid)
        return ObservableWrapper.wrapDBandNetwork(dbObserver, netObserver)
    }

    override fun getUserInfoDB(vid: String): Observable<UserInfo> {
        // Deferred, so the query only runs when the returned Observable is subscribed.
        return Observable.fromCallable { getUserInfoLocal(vid) }
    }

    // Returns the first matching row or null; use closes the cursor even on the early return
    // inside the block.
    override fun getUserInfoLocal(vid: String): UserInfo? {
        val cursor = readableDatabase.rawQuery(sqlGetUserInfo, arrayOf(vid))
        cursor?.use {c ->
            if (c.moveToFirst()) {
                val userInfo = UserInfo()
                userInfo.convertFrom(c)
                return userInfo
            }
        }
        return null
    }

    // Retries an edit that uploadSignature stored after a non -2053 failure; it does nothing when
    // none is stored.
    override fun resendOfflineUserSignature() {
        val userSignatureInfo = AccountSettingManager.getInstance().offlineUserSignatureInfo
        if (userSignatureInfo != null) {
            WRLog.log(Log.INFO, TAG, "resendOfflineUserSignature")
            uploadSignature(userSignatureInfo)
        }
    }

    override fun saveCurrentAccountUser(currentUser: User) {
        currentUser.updateOrReplace(writableDatabase)
    }

    /**
     * 持久化UserInfo，account 和 User。
     */
    override fun saveUserInfo(userSignatureInfo: UserSignatureInfoInterface) {
        val account : Account = AccountManager.getInstance().getCurrentLoginAccount()!!
        val vid = account.vid
        val userInfo = getUserInfoLocal(vid)

        val user = getUser(account.vid)
        if (userSignatureInfo.userName != userSignatureInfo.userPrevName) {
            user?.setName(userSignatureInfo.userName)
            user?.updateOrReplaceAll(writableDatabase)
            account.userName = user?.name
            AccountManager.getInstance().saveAccount(account)
        }

        if (userSignatureInfo.userSignature != userSignatureInfo.userPrevSignature) {
            // No UserInfo row exists locally for this vid yet, so the signature change is not
            // saved locally.
            if (userInfo != null) {
                userInfo.setSignature(userSignatureInfo.userSignature)
                userInfo.updateOrReplaceAll(writableDatabase)
            }
        }

        if (userSignatureInfo.userVDesc != userSignatureInfo.userPrevVDesc) {
            user?.setVDesc(userSignatureInfo.userVDesc)
            user?.updateOrReplaceAll(writableDatabase)
        }
    }

    override fun uploadSignature(userSignatureInfo: UserSignatureInfoInterface) {
        // Null fields are sent as empty strings, because the request parameters are non-null.
        val signature = userSignatureInfo.userSignature ?: ""
        val vDesc = userSignatureInfo.userVDesc ?: ""
        val wxName = userSignatureInfo.userName ?: ""
        Signature(signature, vDesc, wxName).subscribeOn(WRSchedulers.background())
                .subscribe(object : Subscriber<WxInfoResult>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {
                        WRLog.log(Log.ERROR, TAG, "changeUserSignature Failed need to retry", e)
                        val errorCode = Networks.getErrorCode(e)
                        // For this code only, the server's message is shown, the local edit is
                        // rolled back and the pending copy is dropped. Other errors keep the edit
                        // for a later resend.
                        if (errorCode == -2053) {
                            val errorMessage = Networks.getErrorMsg(e)

                            if (!errorMessage.isNullOrEmpty()) {
                                Toasts.s(errorMessage)
                            }
                            resumeUserInfo(userSignatureInfo)
                            AccountSettingManager.getInstance().clearOfflineUserSignatureInfo()

                        } else {

                            AccountSettingManager.getInstance().offlineUserSignatureInfo = userSignatureInfo

                        }
                    }

                    override fun onNext(wxInfoResult: WxInfoResult) {
                        // A response that is not a success changes nothing, and any stored pending
                        // edit stays in place.
                        if (wxInfoResult.isSuccess) {
                            AccountSettingManager.getInstance().clearOfflineUserSignatureInfo()

                            val wxName = wxInfoResult.wxName
                            // The server's returned name replaces the requested one before saving,
                            // so the local copy matches what the server accepted.
                            if (!wxName.isNullOrEmpty()) {
                                userSignatureInfo.userName = wxInfoResult.wxName
                            }

                            saveUserInfo(userSignatureInfo)
                            Watchers.of(NameChangeWatcher::class.java).nameChangeSuccess()
                        }
                    }
                })
    }

    override fun syncConfig(): Observable<Boolean> {
        // Skipped, completing with no item, while the flag is raised; updateConfigs raises it when
        // an upload fails and clears it when one succeeds.
        return if(AccountSettingManager.getInstance().needUpdateConfig()){
            Observable.empty()
        } else {
            // The sync key passed is always 0.
            syncConfig(0)
                    .doOnNext { onSyncConfig.invoke(it) }
                    .map {
                        // Emits false when the response carries no accountsets, and leaves the
                        // manager untouched.
                        val accountSetResp = it.accountsets
                                ?: return@map false

                        val manager = AccountSettingManager.getInstance()
                        // Each setter is wrapped on its own, so one failing assignment does not
                        // stop the remaining settings from being applied.
                        try {
                            manager.configSyncKey = accountSetResp.synckey
                        }catch (ignore: Exception) {}
                        // Only a value of exactly 1 counts as having a bonus.
                        manager.isAccountHasBonus = accountSetResp.bonus == 1
                        try {
                            manager.pageFlippingAnimation = accountSetResp.pageFlippingAnimation
                        }catch (ignore: Exception) {}
                        try {
                            manager.pageTurningCount = accountSetResp.pageTurningCount
                        }catch (ignore: Exception) {}
                        try {
                            manager.pageTurningTime = accountSetResp.pageTurningTime
                        }catch (ignore: Exception) {}
                        try {
                            manager.distenceFromLastProgress = accountSetResp.distenceFromLastProgress
                        }catch (ignore: Exception) {}
                        try {
                            manager.autolockWhenReading = accountSetResp.autolockWhenReading
                        }catch (ignore: Exception) {}
                        try {
                            manager.hideOtherReviewsWhenReading = accountSetResp.hideOtherReviewsWhenReading
                        }catch (ignore: Exception) {}
                        try {
                            manager.useVolumeButtonToFlipPage = accountSetResp.useVolumeButtonToFlipPage
                        }catch (ignore: Exception) {}
                        try {
                            manager.noticeNewFollower = accountSetResp.noticeNewFollower
                        }catch (ignore: Exception) {}
                        try {
                            manager.noticeFriendNewReview = accountSetResp.noticeFriendNewReview
                        }catch (ignore: Exception) {}
                        try {
                            manager.indentFirstLine = accountSetResp.indentFirstLine
                        }catch (ignore: Exception) {}
                        try {
                            manager.usePageLandscape = accountSetResp.usePageLandscape
                        }catch (ignore: Exception) {}
                        try {
                            manager.disableStrangerChat = accountSetResp.disableStrangerChat
                        }catch (ignore: Exception) {}
                        try {
                            manager.disableShowToStranger = accountSetResp.disableShowToStranger
                        }catch (ignore: Exception) {}
                        try {
                            manager.addToShelfSecret = accountSetResp.addToShelfSecret
                        }catch (ignore: Exception) {}
                        try {
                            manager.setLimitFreePushRemind(accountSetResp.limitFreeBookPush)
                        }catch (ignore: Exception) {}
                        try {
                            manager.closeRecommend = accountSetResp.closeRecommend
                        }catch (ignore: Exception) {}
                        try {
                            manager.readerTapLeft = accountSetResp.readerTapLeft
                        }catch (ignore: Exception) {}
                        try {
                            manager.closeNovelRecommend = accountSetResp.closeNovelRecommend
                        }catch (ignore: Exception) {}
                        try {
                            manager.paragraphSpaceEnabled = accountSetResp.paragraphSpaceEnabled
                        }catch (ignore: Exception) {}
                        try {
                            manager.showTimeInReader = accountSetResp.showTimeInReader
                        }catch (ignore: Exception) {}
                        var changedExceptBookShelfSearch = false
                        // Compared before manager.showWxMpBook is assigned below, so the check
                        // sees the stored value from before this sync.
                        if(AccountSets.storage().showWxMpBook != accountSetResp.showWxMpBook){
                            changedExceptBookShelfSearch = true
                        }
                        try {
                            manager.mpBookGranted = accountSetResp.mpBookGranted
                        } catch (ignore: Exception) {

                        }
                        try {
                            manager.showWxMpBook = accountSetResp.showWxMpBook
                        } catch (ignore: Exception) {

                        }
                        // Only a change to showWxMpBook fires the shelf and MP-setting watchers;
                        // changes to the other fields here do not.
                        if(changedExceptBookShelfSearch){
                            Watchers.of(ShelfWatcher::class.java).myShelfUpdated(true)
                            Watchers.of(MPSettingChangedWatcher::class.java).onMPSettingChanged()
                        }
                        // This sync can only turn the flag on; a false from the server leaves the
                        // existing value.
                        if(accountSetResp.bookShelfSearchEnabled) {
                            try {
                                manager.bookShelfSearchEnabled = true
                            }catch (ignore: Exception) {}
                        }
                        true
                    }
                    .doOnError { WRLog.log(Log.ERROR, TAG, "syncConfig fail", it) }
        }
    }

    override fun syncUserInfo(vid: String): Observable<UserInfo> {
        return syncUserInfoRemote(vid)
                .map {
                    // Read before the new record is written at 313, so the comparison is against
                    // the previous local state.
                    val oldUserInfo = getUserInfoLocal(vid)
                    if (oldUserInfo != null) {
                        // Set when the state changed to a non-zero value, for example 0 to 2; a
                        // change to 0 does not count. It is ORed in, so once raised it stays true
                        // here.
                        val readingTeamFlash = oldUserInfo.readingTeamState != it.readingTeamState &&
                                it.readingTeamState != 0
                        AccountSettingManager.getInstance().readingTeam =
                                AccountSettingManager.getInstance().readingTeam || readingTeamFlash
                    }

                    // Set on the fetched record before saving, so the row matches the vid that
                    // sqlGetUserInfo queries by.
                    it.userVid = vid
                    it.updateOrReplaceAll(writableDatabase)

                    WRLog.log(Log.INFO, TAG, "vid isSub:" + it.isSubscribing + " hideMe:" + it.hideMe + " followerCount:" + it.followerCount)

                    val user = getUser(vid)
                    // The server sends these as ints; only 1 maps to true.
                    user?.isBlackMe = it.isBlackMe == 1
                    user?.isBlackList = it.isInBlackList == 1
                    user?.isHide = it.isHide == 1
                    user?.update(writableDatabase)

                    return@map it
                }


    }

    override fun unbindHubToken(hubToken: Long): Observable<UpdateConfig> {
        // The device id here comes from DeviceId, while updateConfigs uses the getDeviceId hook.
        return UnbindHubToken(hubToken, DeviceId.get(ModuleContext.getApp().context))
    }

    override fun updateConfig(): Observable<UpdateConfig> {
        // Sends a fresh AccountSets, so only whatever pending changes are stored in the key-value
        // store go up with it.
        return updateConfigs(AccountSets.create())
    }

    override fun updateConfigs(accountSets: AccountSetsInterface): Observable<UpdateConfig> {
        // Stamped on the stored copy; after success the copy is deleted only if it still has this
        // stamp.
        val now = System.currentTimeMillis()

        return Observable.fromCallable {
            synchronized(lock){
                val kvStorage = KVCommonStorage(OfflineAccountSetId)
                val jsonStr = kvStorage.stringValue
                var offlineJson = JSON.parseObject(jsonStr)
                // Serializes only properties for which JavaBeanProxy.has returns true for the
                // object, then parses back to a JSONObject for merging.
                val merge = JSON.parseObject(JSON.toJSONString(
                        accountSets,
                        PropertyPreFilter({ _, po, name ->
                            JavaBeanProxy.has(po, name)
                        })
                ))
                // New keys overwrite pending ones and others are kept. For example, stored
                // {a:1,b:2} merged with {b:3} gives {a:1,b:3}, so edits from failed uploads ride
                // along with the next one.
                if(offlineJson != null){
                    for(entry in merge){
                        offlineJson.put(entry.key, entry.value)
                    }
                }else{
                    offlineJson = merge
                }

                // The merged set is persisted before the request, so it survives a failed upload
                // and is resent by the next call.
                kvStorage.stringValue = JSON.toJSONString(offlineJson)
                kvStorage.longValue = now
                kvStorage.update()
                offlineJson
            }
        }.flatMap { updateConfig(it, getDeviceId.invoke()) }
        .doOnError {
            WRLog.log(Log.ERROR, TAG, "updateConfig fail", it)
            // Raising the flag makes syncConfig skip server settings, so they cannot overwrite
            // local changes that have not been uploaded yet.
            AccountSettingManager.getInstance().setNeedUpdateConfig(true)
        }.doOnNext {
            synchronized(lock){
                val kvStorage = KVCommonStorage(OfflineAccountSetId)
                val longValue = kvStorage.longValue
                if (longValue != null) {
                    // If call A stamped 100 and a later call B stamped 105, A's success sees 105
                    // and keeps B's merged data for B to send.
                    if (now == longValue) {
                        kvStorage.delete()
                    }
                }
            }
            AccountSettingManager.getInstance().setNeedUpdateConfig(false)
        }
    }


    // The overrides below only forward to impl with the same arguments.
    @JSONEncoded
    @POST("/user/signature")
    override fun Signature(@JSONField("content")content : String,
                  @JSONField("vDesc") vDesc : String,
                  @JSONField("nick") nick : String) : Observable<WxInfoResult> {
        return impl.Signature(content, vDesc, nick)
    }

    @JSONEncoded
    @POST("/updateConfig")
    override fun UnbindHubToken(@JSONField("disHubToken")hubToken : Long,
                       @JSONField("deviceId")deviceID : String) : Observable<UpdateConfig> {
        return impl.UnbindHubToken(hubToken, deviceID)
    }

    @GET("/config")
    override fun syncConfig(@Query("synckey")synckey: Long) : Observable<Configure> {
        return impl.syncConfig(synckey)
    }

    @GET("/user/profile")
    override fun syncUserInfoRemote(@Query("userVid")vid: String,
                                    @Query("gender")gender: Int,
                                    @Query("signature")signature: Int,
                                    @Query("vDesc")vDesc: Int,
                                    @Query("totalReadingTime")totalReadingTime: Int,
                                    @Query("currentReadingTime")currentReadingTime: Int,
                                    @Query("isBlackMe")isBlackMe: Int,
                                    @Query("isInBlackList")isInBlackList : Int) : Observable<UserInfo> {
        return impl.syncUserInfoRemote(vid, gender, signature, vDesc, totalReadingTime, currentReadingTime, isBlackMe, isInBlackList)
    }

    @JSONEncoded
    @POST("/updateConfig")
    override fun updateConfig(@JSONField("accountsets")accountsets : JSONObject,
                              @JSONField("deviceId")deviceID: String) : Observable<UpdateConfig> {
        return impl.updateConfig(accountsets, deviceID)
    }
}

/**
 * Gets the registered AccountService instance from WRKotlinService instead of constructing one.
 */
fun accountService(): AccountService {
    return WRKotlinService.of<AccountService>()
}
