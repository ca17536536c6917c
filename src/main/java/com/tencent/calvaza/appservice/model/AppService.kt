/*
 * Adds app-level behaviour on top of a BaseAppService that does the endpoint calls: a multi-part
 * sync, log reporting with an offline retry store, and foreground-time reporting. The public
 * mobileSync(inBackground, limitSync) reads sync keys from ListInfoService and
 * accountSettingManager, then calls the annotated mobileSync, which forwards to the delegate. It
 * applies the MobileSyncResult to local settings, watchers and the database, and merges any
 * follow-up sync observables. consumeReport saves failed reports as ConsumeInfo rows, and
 * resendOfflineConsumeInfo reads them back, deleting each row once it is sent. The companion holds
 * the foreground timestamp and hook functions that must be assigned before syncing.
 */
package com.tencent.calvaza.appservice.model

import android.util.Log

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.domain.RedDot
import com.tencent.calvaza.appservice.domain.CGILogItem
import com.tencent.calvaza.appservice.domain.InfiniteConsumeLogItem
import com.tencent.calvaza.appservice.domain.MobileSyncResult
import com.tencent.calvaza.commonwatcher.FollowWatcher
import com.tencent.calvaza.commonwatcher.NotifySchemeWatcher
import com.tencent.calvaza.commonwatcher.ReadTimeExchangeWatcher
import com.tencent.calvaza.commonwatcher.ShelfWatcher
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.ConsumeInfo
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

import moai.core.utilities.appstate.GotoBackgroundWatcher
import moai.core.utilities.appstate.GotoForegroundWatcher
import moai.core.watcher.Watchers

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST

import rx.Observable

/**
 * Acts as a BaseAppService by forwarding each annotated endpoint override to imp, and also
 * receives app foreground and background callbacks.
 */
class AppService(imp: BaseAppService) : CalvaZaKotlinService(), BaseAppService, GotoForegroundWatcher, GotoBackgroundWatcher, AppServiceInterface {

    /**
     * Every endpoint override at the bottom of the class passes its arguments to this object
     * unchanged and returns its observable as is.
     */
    private val delegate: BaseAppService = imp

    companion object {

        /**
         * Holds the epoch milliseconds of the last onGotoForeground call and starts at zero. It
         * lives in the companion, so all instances share it.
         */
        private val onlineTime = AtomicLong()
        /**
         * Reads back the rows that consumeReport writes when a report fails, for
         * resendOfflineConsumeInfo to retry.
         */
        private val sqlQueryConsumeInfo = "SELECT " + ConsumeInfo.allQueryFields + " FROM ConsumeInfo"

        /**
         * Each list-id hook returns an empty string until it is reassigned. Assign them before the
         * first mobileSync so that getSynckey reads the intended lists.
         */
        internal var shelfListInfoId: () -> String = { "" }
        internal var shelfListLectureInfoId: () -> String = { "" }
        internal var depositAmountListInfoId: () -> String = { "" }
        internal var lightTimeLineListInfoId: () -> String = { "" }
        internal var followerListInfoId: () -> String = { "" }
        internal var followingListInfoId: () -> String = { "" }
        internal var sessionListInfoId: () -> String = { "" }
        internal var weChatUserListInfoId: () -> String = { "" }
        internal var userFollowListInfoId: () -> String = { "" }

        /**
         * Called once for every sync result, after the promote handling. It does nothing unless it
         * is assigned.
         */
        internal var syncFontAction: () -> Unit = {}

        /**
         * Receives serverTimeStamp from every sync result. It does nothing by default.
         */
        internal var serverTimeCheck: (Long) -> Unit = {}

    }

    /**
     * Runs a new query on every access, so two reads can return different rows. A null cursor or
     * an empty table gives an empty list, and use closes the cursor.
     */
    private val consumeInfoList : List<ConsumeInfo>
        get() {
            val cursor = this.readableDatabase.rawQuery(sqlQueryConsumeInfo, EMPTY_STRING_ARRAY)
            val consumeInfoList = arrayListOf<ConsumeInfo>()
            cursor?.use {
                // moveToFirst is false when there are no rows. Otherwise the do-while turns each
                // row into a ConsumeInfo, starting with the first row.
                if (it.moveToFirst()) {
                    do {
                        val consumeInfo = ConsumeInfo()
                        consumeInfo.convertFrom(it)
                        consumeInfoList.add(consumeInfo)
                    } while (it.moveToNext())
                }
            }
            return consumeInfoList
        }

    /**
     * Wraps the item under a "data" key, for example {"data":{...item fields...}}, and posts it as
     * a raw JSON body. Errors become an empty completion, so the caller never sees a failure.
     */
    override fun <T : CGILogItem> callReport(item: T): Observable<BooleanResult> {
        val param = HashMap<String, Any>()
        param["data"] = item
        val body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), JSON.toJSONString(param))
        return report(body).onErrorResumeNext(Observable.empty())
    }

    override fun consumeReport(data: InfiniteConsumeLogItem) {
        // The item is serialized before the request, so the same JSON text can be stored if
        // sending fails.
        val content = JSON.toJSONString(data)
        // The subscription is never returned, so the caller cannot wait for the result or cancel
        // it.
        reportObject(data)
                .map { it -> it.isSuccess }
                .observeOn(WRSchedulers.background())
                .subscribe(
                        { result ->
                            if (!result) {
                                // A false isSuccess result stores the payload for
                                // resendOfflineConsumeInfo to retry later.
                                ConsumeInfo().run {
                                    this.content = content
                                    updateOrReplace(writableDatabase)
                                }
                            }
                        },
                        {
                            // A request error is stored the same way as a failed result, so a
                            // network failure does not lose the item.
                            ConsumeInfo().run {
                                this.content = content
                                updateOrReplace(writableDatabase)
                            }
                        }
                )
    }

    /**
     * Emits the Boolean results of the follow-up syncs that the server result calls for. It
     * completes with no values when nothing needs syncing or when any step fails.
     */
    override fun mobileSync(inBackground: Boolean, limitSync: Boolean): Observable<Boolean> {

        val listInfoService = WRKotlinService.of(ListInfoService::class.java)
        val accountSettingManager = ServiceHolder.accountSettingManager
        // Is read when mobileSync is called, not when the observable is subscribed. It is sent as
        // 0 while no rateStyle is stored, even if a synckey is saved.
        val rateSynckey : Long = if (accountSettingManager.rateStyle == null) {
            0L
        } else {
            accountSettingManager.rateSynckey
        }

        // defer delays all the key reads below until subscription, so each subscription sends the
        // values current at that moment.
        return Observable.defer {

            val shelfSynckey = listInfoService.getSynckey(shelfListInfoId()) //书架的
            val shelfLectureSynckey = listInfoService.getSynckey(shelfListLectureInfoId()) //听书书架的
            val configSyncKey = accountSettingManager.configSyncKey
            val payItemSynckey = listInfoService.getSynckey(depositAmountListInfoId())
            val timelineSynckey = listInfoService.getSynckey(lightTimeLineListInfoId())
            val reviewRecommend = accountSettingManager.reviewRecommend
            val storyfeed = accountSettingManager.storyfeed
            val followerSynckey = listInfoService.getSynckey(followerListInfoId())
            val followingSynckey = listInfoService.getSynckey(followingListInfoId()) // 关注
            val chatSynckey = listInfoService.getSynckey(sessionListInfoId())
            val wechatFriendSynckey = listInfoService.getSynckey(weChatUserListInfoId())
            val applyListSynckey = listInfoService.getSynckey(userFollowListInfoId())

            val searchSynckey = accountSettingManager.storeSearchData?.synckey ?: 0L
            ELog.log(Log.INFO, TAG, "mobile sync params:[" + "," +
                    "shelfSyncKey:" + shelfSynckey + "," +
                    "configSyncKey:" + configSyncKey + "," +
                    "wechatFriend:" + wechatFriendSynckey + "," +
                    "applyListSynckey:" + applyListSynckey + "," +
                    "followingSynckey:" + followingSynckey + "," +
                    "searchSynckey" + (searchSynckey) + "]")
            // inBackground is sent as 1 or 0. Both the balance and the read-time-exchange unread
            // count are read at subscription.
            mobileSync(shelfSynckey, shelfLectureSynckey, configSyncKey, payItemSynckey,
                    AccountManager.getInstance().balance, timelineSynckey, reviewRecommend, followerSynckey,
                    accountSettingManager.readTimeExchangeUnreadCount, chatSynckey, wechatFriendSynckey,
                    if (inBackground) 1L else 0L,
                    accountSettingManager.storeMarketSyncver, accountSettingManager.refluxSynckey,
                    followingSynckey, applyListSynckey, storyfeed, rateSynckey)
        }.flatMap { result ->
            ELog.log(Log.INFO, TAG, "mobile sync result:" + result)
            // The settings and watcher changes below run synchronously inside flatMap. The
            // requests collected here start only when the merge at the end is subscribed.
            val requests = mutableListOf<Observable<Boolean>>()
            with(result) {
                // 书架内容
                if (shelf) {
                    val id = AccountManager.getInstance().currentLoginAccountVid
                    requests.add(ServiceHolder.shelfService().syncMyShelf(id, false))
                }
                // 用户系统设置信息
                if (config) {
                    requests.add(ServiceHolder.accountService().syncConfig())
                }
                // 购买的东西
                if (payItem) {
                    requests.add(ServiceHolder.payService().loadDepositAmounts())
                }
                // 聊天会话
                if (chat) {
                    requests.add(ServiceHolder.chatService().updateSessionList())
                }
                // 读后感
                if (reviewTimelineUpdated === 1 && !limitSync || reviewRecommendUpdated === 1) {
                    requests.add(ServiceHolder.lightTimeLineService().syncTimeline(true))
                }
                if (reviewRecommend > 0) {
                    accountSettingManager.setReviewRecommend(reviewRecommend)
                }
                if (storyfeedUpdated == 1) {
                    ServiceHolder.accountSettingManager.setTimeLineHomeTabHasNew(true)
                }
                if (storyfeed > 0) {
                    accountSettingManager.storyfeed = storyfeed
                }
                // 促销信息
                promote?.apply {
                    setBookId("mobilesync")
                    updateOrReplace(writableDatabase)
                } ?: ServiceHolder.giftService().deleteMobileSyncPromote()
                syncFontAction.invoke()
                // 粉丝
                if (followerCount > 0 && ServiceHolder.accountSettingManager.noticeNewFollower) {
                    ELog.log(Log.INFO, TAG, "follower red dot cnt:" + followerCount)
                    accountSettingManager.followerUnReadCount = followerCount
                    Watchers.of(FollowWatcher::class.java).onFollowChanged()
                }

                // 关注
                if (followingCount > 0) {
                    ELog.log(Log.INFO, TAG, "following red dot cnt:" + followingCount)
                    accountSettingManager.followingUnReadCount = followingCount
                    Watchers.of(FollowWatcher::class.java).onFollowChanged()
                }

                // 新加入微信好友数量
                if (wechatFriend) {
                    ELog.log(Log.INFO, TAG, "new wechat friend localCount:" + ServiceHolder.accountSettingManager.weChatUnReadCount)
                    requests.add(ServiceHolder.followService().syncWechatUserList())
                }
                // 添加关注请求
                if (applyList) {
                    ELog.log(Log.INFO, TAG, "new apply list localCount:" + ServiceHolder.accountSettingManager.applyUnReadCount)
                    requests.add(ServiceHolder.followService().syncApplyingFollowUsers())
                }
                // 检查是否存在黑名单或者被加黑名单的用户
                if (ServiceHolder.blackListService().isExistBlackMeUser()) {
                    requests.add(ServiceHolder.blackListService().blackMeListFromNetwork.map { _ -> true })
                }
                if (ServiceHolder.blackListService().isExistBlackUser()) {
                    requests.add(ServiceHolder.blackListService().blackListFromNetwork.map { _ -> true })
                }
                // 服务器时间
                serverTimeCheck.invoke(serverTimeStamp)

                // A newer marketSyncver stores the market type and raises the store red dot. For
                // example, stored 3 and server 5 gives red dot true and stored 5. Equal or lower
                // values reach the else branch, which writes only when the stored value is 0.
                if (marketSyncver > accountSettingManager.storeMarketSyncver) {
                    accountSettingManager.goToMarketType = marketType
                    accountSettingManager.storeMarketSyncver = marketSyncver
                    ServiceHolder.accountSettingManager.storeRedDot = true
                } else if (accountSettingManager.storeMarketSyncver == 0L) {
                    accountSettingManager.storeMarketSyncver = marketSyncver
                }

                // The reflux book is replaced only when the server key is higher, and the red dot
                // and watcher fire only for a non-null book. The key is then saved anyway: stored
                // 10 with server 8 keeps the book and saves 8.
                if (accountSettingManager.refluxSynckey < refluxSynckey) {
                    accountSettingManager.refluxBook = reflux
                    if (reflux != null) {
                        accountSettingManager.updateRedDot(RedDot.SHELF_TAB, true)
                        Watchers.of(ShelfWatcher::class.java).refluxBookUpdated()
                    }
                }
                accountSettingManager.refluxSynckey = refluxSynckey

                // A change in either direction, including a drop to zero, updates the count and
                // notifies the watcher.
                if (accountSettingManager.readTimeExchangeUnreadCount != readingExchange) {
                    accountSettingManager.readTimeExchangeUnreadCount = readingExchange
                    Watchers.of(ReadTimeExchangeWatcher::class.java).onReadTimeExchangePushNew()
                }

                accountSettingManager.setStoreUpdateTime(store)

                // Null notify fields are passed to the watcher as empty strings.
                notify?.apply {
                    Watchers.of(NotifySchemeWatcher::class.java).notifyScheme(
                            scheme ?: "", title ?: "",
                            msg ?: "", ok ?: "", cancel ?: "")
                }

                search?.apply {
                    ServiceHolder.accountSettingManager.storeSearchData = this
                }
                // The comparison uses rateSynckey as sent on this call, not the stored value read
                // again.
                rateStyle?.let {
                    if (it.synckey != rateSynckey) {
                        accountSettingManager.rateSynckey = it.synckey
                        accountSettingManager.rateStyle = it
                    }
                }
            }
            // mergeDelayError runs every request and holds any error until all of them finish. The
            // outer onErrorResumeNext then turns that error into a plain completion after the
            // values that were emitted.
            if (requests.size > 0) Observable.mergeDelayError(requests) else Observable.empty()
        }.onErrorResumeNext(Observable.empty())
    }

    override fun onGotoBackground() {
        // Whole seconds since the last foreground, with the remainder dropped. For example, 90,500
        // ms gives 90, and anything under one second gives 0, which is not reported.
        val time = ((System.currentTimeMillis() - onlineTime.get()) / 1000).toInt()
        if (time > 0 && AccountManager.hasLoginAccount()) {
            // This is fire-and-forget on the background scheduler, and a failed report is dropped.
            reportOnlineTime(time)
                    .subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext { Observable.empty() }
                    .subscribe()
        }
    }

    override fun onGotoForeground() {
        onlineTime.set(System.currentTimeMillis())
    }

    override fun resendOfflineConsumeInfo() {
        // Takes a snapshot of the stored rows. The interval then emits indices 0, 1, 2, and so on,
        // one every 500 ms, with the first at once. With three rows, items are sent at 0, 500 and
        // 1000 ms.
        val consumeInfoList = consumeInfoList
        Observable.interval(0, 500, TimeUnit.MILLISECONDS)
                .take(this.consumeInfoList.size)
                .map { consumeInfoList[it.toInt()] }
                .onErrorResumeNext(Observable.empty())
                .subscribe({ item ->
                    val consumeInfo =
                            try {
                                JSON.parseObject(item.content, InfiniteConsumeLogItem::class.java)
                            } catch (t: Throwable) {
                                // A row whose content cannot be parsed is deleted, so it is not
                                // retried on every resend.
                                item.delete(writableDatabase)
                                ELog.log(Log.ERROR, TAG, "resendOfflineConsumeInfo failed", t)
                                null
                            }
                    consumeInfo?.let {
                        reportObject(it)
                                .map { result -> result.isSuccess }
                                .observeOn(WRSchedulers.background())
                                .onErrorResumeNext(Observable.empty())
                                .subscribe { result ->
                                    if (result) {
                                        // A row is deleted only after a successful report. A false
                                        // result or an error leaves it for the next resend.
                                        item.delete(writableDatabase)
                                    }
                                }
                    }
                }, {
                    // Any error in the interval stream ends the whole resend pass, and only the
                    // error is logged.
                    ELog.log(Log.ERROR, TAG, "resendOfflineConsumeInfo failed", it)
                })
    }

    /**
     * The endpoint for the sync call. It forwards all nineteen arguments in the same order,
     * including eink_new, which the public mobileSync does not set through this signature.
     */
    @JSONEncoded
    @POST("/mobileSync")
    override fun mobileSync(@JSONField("shelf") shelf: Long,
                            @JSONField("shelfLecture") shelfLecture: Long,
                            @JSONField("config") config: Long,
                            @JSONField("payItem") payItem: Long,
                            @JSONField("balance") balance: Double,
                            @JSONField("reviewTimeline") timeline: Long,
                            @JSONField("reviewRecommend") reviewRecommend: Long,
                            @JSONField("follower") follower: Long,
                            @JSONField("readingExchange") unreadCount: Int,
                            @JSONField("chat") chat: Long,
                            @JSONField("wechatFriend") wechatFriend: Long,
                            @JSONField("inBackground") inBackground: Long,
                            @JSONField("marketSyncver") marketSyncver: Long,
                            @JSONField("refluxSynckey") refluxSynckey: Long,
                            @JSONField("following") following: Long,
                            @JSONField("applyList") applyList: Long,
                            @JSONField("storyfeed") storyfeed: Long,
                            @JSONField("rateSynckey") rateSynckey: Long,
                            @JSONField("eink_new") einkNew: Int): Observable<MobileSyncResult> {
        return delegate.mobileSync(shelf, shelfLecture, config,
                payItem, balance, timeline, reviewRecommend, follower, unreadCount,
                chat, wechatFriend, inBackground, marketSyncver, refluxSynckey, following, applyList, storyfeed, rateSynckey, einkNew)
    }

    /**
     * A string payload posted as the "data" JSON field to the same log endpoint as the two
     * overloads below.
     */
    @JSONEncoded
    @POST("/logReport")
    override fun report(@JSONField("data") data: String): Observable<BooleanResult> = delegate.report(data)

    /**
     * The raw-body variant used by callReport, where the caller has already built the whole JSON
     * body.
     */
    @POST("/logReport")
    override fun report(@Body requestBody: RequestBody): Observable<BooleanResult> {
        return delegate.report(requestBody)
    }

    /**
     * The object variant used by consumeReport and resendOfflineConsumeInfo. The object is sent as
     * the "data" field.
     */
    @JSONEncoded
    @POST("/logReport")
    override fun reportObject(@JSONField("data") data: Any): Observable<BooleanResult> {
        return delegate.reportObject(data)
    }

    /**
     * Called from onGotoBackground with the number of seconds spent in the foreground.
     */
    @POST("/app/onlinetime")
    @JSONEncoded
    override fun reportOnlineTime(@JSONField("time") time: Int): Observable<BooleanResult> {
        return delegate.reportOnlineTime(time)
    }

}
