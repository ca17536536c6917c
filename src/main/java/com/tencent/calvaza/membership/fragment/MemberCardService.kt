package com.tencent.calvaza.membership.fragment

import android.util.Log

import com.alibaba.fastjson.JSON
import com.google.common.collect.Lists
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.hasEverGottenMemberCard
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.membership.domain.CouponItem
import com.tencent.calvaza.membership.model.MemberCardCouponResult
import com.tencent.calvaza.membership.utils.MemberCardCouponHelper
import com.tencent.calvaza.model.domain.CardBenefit
import com.tencent.calvaza.model.domain.CollageRedDot
import com.tencent.calvaza.model.domain.MemberCard
import com.tencent.calvaza.model.domain.MemberCardCoupon
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.util.WRLog

import java.util.ArrayList

import org.jetbrains.annotations.NotNull
import org.jetbrains.annotations.Nullable

import rx.Observable

/**
 * Calls not defined in this class, such as LoadMemberCardsInfo, LoadMemCardBenefits,
 * MemberCardCoupons and couponPacketOperate, resolve to impl through the delegation.
 */
class MemberCardService(impl: BaseMemberCardService): CalvaZaKotlinService(), BaseMemberCardService by impl {

    companion object {
        private val TAG = "MemberCardService"
        private val sqlQueryMemberCard = "SELECT " + MemberCard.getAllQueryFields() + " FROM " +
                "MemberCard" + " ORDER BY " +
                "showIndex" + " ASC"
        private val sqlQueryMemberCardInfo = "SELECT " + MemberCard.getAllQueryFields() + " FROM " +
                "MemberCard" + " WHERE " + "productId" + " = ? LIMIT 1"
        private val sqlQueryCollageHasRedDot = ("SELECT " + CollageRedDot.getQueryFields("collageId") +
                " FROM " + "CollageRedDot" + " WHERE " + "stateChange" + " = 1 AND " +
                "accountId" + " = ?")
        /**
         * The $collageIds$ token is replaced with an IN clause as text before execution, so only
         * accountId is bound as a parameter.
         */
        private val sqlUpdateCollageReDot = "UPDATE " + "CollageRedDot" + " SET stateChange = 1" +
                " WHERE " + "collageId" + " IN \$collageIds\$ " + " AND " +
                "accountId" + " = ?"
        private val sqlDeleteCollageReDotByCollageId = "DELETE FROM " + "CollageRedDot" + " WHERE " + "collageId" + " = ?"
        /**
         * This ends at IN, so the caller must append a complete parenthesised list.
         */
        private val sqlDeleteCollageReDotByCollageIds = "DELETE FROM " + "CollageRedDot" + " WHERE " + "collageId" + " IN "
        private val sqlDeleteMemberCardItems = "DELETE FROM " + "MemberCard"
        private val sqlDeleteCardBenefitByAccountVid = "DELETE FROM " + "CardBenefit" + " WHERE " + "accountvid" + " = ?"
        private val sqlQueryCardBenefitsByAccountVid = "SELECT " + CardBenefit.allQueryFields + " FROM " +
                "CardBenefit" + " WHERE " + "accountvid" + " = ?  ORDER BY " +
                "showIndex" + " ASC"
        private val sqlQueryRedDotCount = "SELECT COUNT(*) FROM " + "CollageRedDot" +
                " WHERE " + "stateChange" + " = 1 AND " +
                "accountId" + " = ?"
        private val sqlQueryMemberCardCoupons = "SELECT " + MemberCardCoupon.getAllQueryFields() +
                " FROM " + "MemberCardCoupon" + " ORDER BY " +
                "money" + " DESC"
        private val sqlQueryMemberCardIdOrderPrice = ("SELECT " + MemberCard.getQueryFields("productId", "price") +
                " FROM " + "MemberCard" + " ORDER BY " + "price" + " DESC")
        private val sqlDeleteAllCoupons = "DELETE FROM " + "MemberCardCoupon"
        private val ERROR_CODE_UNKNOWN = Integer.MIN_VALUE
    }

    @Nullable
    fun getLocalMemberCard(productId: String): MemberShipCard? {
        readableDatabase.rawQuery(sqlQueryMemberCardInfo, Array(1) { productId }
        )?.use {
            // The query has LIMIT 1, so at most one row is read, and no match gives null.
            if(it.moveToFirst()) {
                val memberShipCard = MemberShipCard()
                memberShipCard.convertFrom(it)
                return memberShipCard
            }
        }
        return null
    }

    fun removeCollageRedDot(collageId: String) {
        writableDatabase.execSQL(sqlDeleteCollageReDotByCollageId, Array(1){ collageId})
    }

    fun saveCollageRedDot(redDot: CollageRedDot) {
        // The current account is stamped before writing, so red dots stay separated per account.
        redDot.setAccountId(AccountManager.getInstance().currentLoginAccountId)
        redDot.updateOrReplace(writableDatabase)
    }

    fun saveStateChangedCollage(collageIds: List<String>){
        val accountId = AccountManager.getInstance().currentLoginAccountId
        writableDatabase.execSQL(sqlUpdateCollageReDot.replace("\$collageIds\$", SqliteUtil.getInClause(collageIds)),
                                    Array(1) { accountId.toString() })
    }

    fun syncMemCardBenefits(): Observable<Boolean> {
        var isAll = 0
        val vid = AccountManager.getInstance().currentLoginAccountVid
        val memberCardSummary = AccountManager.getInstance().memberCardSummary
        // An account that has never held a member card requests the full benefit list (isAll = 1).
        if(!memberCardSummary.hasEverGottenMemberCard()) {
            isAll = 1
        }
        return LoadMemCardBenefits("android", isAll)
                .onErrorResumeNext(Observable.empty())
                .map { list ->
                    if (list?.data != null && !list.data.isNullOrEmpty()) {
                        // This clears only this account's rows before the new ones are written,
                        // which keeps stale benefits from mixing with fresh ones.
                        writableDatabase.execSQL(sqlDeleteCardBenefitByAccountVid, Array(1) { vid })
                        return@map list.handleResponse(writableDatabase)
                    } else {
                        return@map false
                    }
                }

    }

    @NotNull
    fun getCollageIdsHasRedDot():List<String> {
        val collageIds = ArrayList<String>()
        val accountId = AccountManager.getInstance().currentLoginAccountId
        readableDatabase.rawQuery(sqlQueryCollageHasRedDot, Array(1) { accountId.toString() })?.use {
            if (it.moveToFirst()){
                do {
                    val collageId = it.getString(0)
                    // Rows with a null or empty collageId are skipped.
                    if (!collageId.isNullOrEmpty()){
                        collageIds.add(collageId)
                    }
                }while (it.moveToNext())
            }

        }
        return collageIds
    }

    fun hasCollageCardStateChanged(): Boolean {
        val accountId = AccountManager.getInstance().currentLoginAccountId
        var ret = 0
        val cursor = readableDatabase.rawQuery(sqlQueryRedDotCount, Array(1) { accountId.toString() })
        cursor?.use {
            if(it.moveToFirst()){
                ret = it.getInt(0)
            }
        }
        return ret > 0
    }

    fun removeCollageRedDots(collageIds: List<String>){
        val inStr = SqliteUtil.getInClause(collageIds)
        writableDatabase.execSQL(sqlDeleteCollageReDotByCollageIds + inStr)
    }

    @Nullable
    fun syncMemberCardInfo(): Observable<List<MemberShipCard>>?{
        return syncMemberCardInfos()?.
                map {
                    // This rereads the table whether the sync emitted true or false, so a failed
                    // sync still yields the cached cards.
                    return@map getLocalMemberCard()
                }
    }

    @NotNull
    fun getLocalMemberCard(): List<MemberShipCard> {
        val memberCards = ArrayList<MemberShipCard>()
        readableDatabase.rawQuery(sqlQueryMemberCard, null)?.use {
            if (it.moveToFirst()){
                do {
                    val memberShipCard = MemberShipCard()
                    memberShipCard.convertFrom(it)
                    memberCards.add(memberShipCard)
                }while (it.moveToNext())
            }
        }
        return memberCards
    }

    @NotNull
    fun getLocalCardBenefits(): List<CardBenefit> {
        val cardBenefits = ArrayList<CardBenefit>()
        val vid = AccountManager.getInstance().currentLoginAccountVid
        readableDatabase.rawQuery(sqlQueryCardBenefitsByAccountVid, Array(1) { vid })?.use {
            if (it.moveToFirst()){
                do {
                    val cardBenefit = CardBenefit()
                    cardBenefit.convertFrom(it)
                    cardBenefits.add(cardBenefit)
                }while (it.moveToNext())
            }
        }
        return cardBenefits
    }

    @NotNull
    fun syncMemberCardInfos(): Observable<Boolean>{
        return LoadMemberCardsInfo("android")
                .map {
                    // This wipes the whole table, not one account's rows, before storing the
                    // response.
                    writableDatabase.execSQL(sqlDeleteMemberCardItems)
                    it.handleResponse(writableDatabase)
                    //把promotion存起来
                    val promotion = it.promotion
                    // A missing promotion is stored as an empty string, which getPromotion reads
                    // back as null.
                    AccountSettingManager.getInstance().memberCardPromotion = promotion?.toJsonString() ?: ""
                    return@map true
                }
                .onErrorReturn {
                    WRLog.log(Log.ERROR, TAG, "Error syncMemberCardInfos(): $it")
                    return@onErrorReturn false
                }
                .onErrorResumeNext(Observable.empty())
    }

    /**
     * fetch coupons of [productId] from remote server
     */
    fun loadMemberCardCoupons(productId:String?): Observable<Boolean> {
        return WRKotlinService.of(ListInfoService::class.java)
                .getSynckeyNotNegative(MemberCardCouponResult.generateListInfoId())
                .flatMap {
                    MemberCardCoupons(0, productId)
                }
                .map {
                    val synckey = WRKotlinService.of(ListInfoService::class.java).getSynckey(MemberCardCouponResult.generateListInfoId())
                    if(synckey != it.synckey) {
                        clearMemberCardCoupons()
                    }
                    // The table is always emptied before writing, so stored coupons are exactly
                    // the latest response.
                    clearMemberCardCoupons()
                    it.handleResponse(writableDatabase)
                    // The helper gets coupons sorted by money, highest first, and card ids sorted
                    // by price, highest first.
                    MemberCardCouponHelper.helper.updateCoupons(getMemberCardCoupons(), getMemberCardIdOrderByPrice())
                    return@map true
                }
                .doOnError {
                    WRLog.log(Log.ERROR, TAG, "Error loadMemberCardCoupons: $it")
                }
    }
    
    private fun getMemberCardCoupons():List<CouponItem> {
        val coupons = ArrayList<CouponItem>()
        readableDatabase.rawQuery(sqlQueryMemberCardCoupons, null)?.use {
            if(it.moveToFirst()) {
                do {
                    val couponItem = CouponItem()
                    couponItem.convertFrom(it)
                    // convertSuitProductIds asserts non-null, which this check ensures.
                    if(!couponItem.suitProductIds.isNullOrEmpty()) {
                        couponItem.productIds = convertSuitProductIds(couponItem.suitProductIds)
                    }
                    coupons.add(couponItem)
                }while (it.moveToNext())
            }
        }
        return coupons
    }

    private fun convertSuitProductIds(productIds: String?): List<String>{
        // This splits on commas with no trimming, so "p1,p2" becomes ["p1", "p2"] and "p1,,p2"
        // keeps an empty entry.
        return Lists.newArrayList(*productIds!!.split(",".toRegex()).toTypedArray())
    }
    
    private fun clearMemberCardCoupons() {
        writableDatabase.execSQL(sqlDeleteAllCoupons)
    }
    
    private fun getMemberCardIdOrderByPrice():List<String> {
        val cardIds = ArrayList<String>()
        readableDatabase.rawQuery(sqlQueryMemberCardIdOrderPrice, null)?.use {
            if(it.moveToFirst()) {
                do {
                    val memberCard = MemberCard()
                    memberCard.convertFrom(it)
                    cardIds.add(memberCard.productId)
                }while (it.moveToNext())
            }
        }
        return cardIds
    }

    /** The stored cards, the stored benefits and the promotion, read as properties. */
    val localMemberCard: List<MemberShipCard>
        @JvmName("localMemberCardValue") get() = getLocalMemberCard()

    val localCardBenefits: List<CardBenefit>
        @JvmName("localCardBenefitsValue") get() = getLocalCardBenefits()

    val promotion: MemberCardPromotion?
        @JvmName("promotionValue") get() = getPromotion()

    /** The member cards stored by the last sync (the same rows as getLocalMemberCard()). */
    fun getMemberCardsFromDB(): List<MemberShipCard> = getLocalMemberCard()

    @Nullable fun getPromotion(): MemberCardPromotion? {
        val promotion = AccountSettingManager.getInstance().memberCardPromotion
        return if(promotion.isNullOrEmpty()) null else{
            JSON.parseObject(promotion, MemberCardPromotion::class.java)
        }
    }

    @Nullable
    fun receiveBounCouponPacketShare(packetId: String?): Observable<BooleanResult>?{
        return couponPacketOperate(packetId, "share")
    }

    @NotNull
    fun getLocalMemberCardInfo(productId: String): Observable<MemberShipCard?>{
        // The query runs on subscription, not at call time, and the item is null when no card
        // matches.
        return Observable.fromCallable { getLocalMemberCard(productId)}
    }
}
