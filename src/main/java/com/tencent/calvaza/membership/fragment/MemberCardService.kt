/*
 * Keeps member cards, card benefits, coupons and group-buy (collage) red-dot state in the local
 * database in step with the server, and runs balance purchases of cards and collages. Each sync
 * method calls a remote endpoint from the delegated BaseMemberCardService, clears the matching
 * table, lets the response write its rows through handleResponse, and reads them back with the SQL
 * held in the companion. Red-dot rows are stamped with the current login account on save and
 * filtered by that account when read, while card and coupon tables are shared by all accounts.
 * Purchase methods turn server refusals into PayOperation values so callers branch on an operation
 * instead of an error.
 */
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
import com.tencent.calvaza.model.domain.ErrorCode
import com.tencent.calvaza.model.domain.MemberCard
import com.tencent.calvaza.model.domain.MemberCardCoupon
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.model.PayOperation
import com.tencent.calvaza.util.WRLog

import java.util.ArrayList

import org.jetbrains.annotations.NotNull
import org.jetbrains.annotations.Nullable

import retrofit2.HttpException
import rx.Observable

/**
 * Remote calls such as LoadMemberCardsInfo or BuyCollageCard resolve to the delegated impl, while
 * database access goes through the inherited readableDatabase and writableDatabase; open so
 * subclasses can replace single steps.
 */
open class MemberCardService(impl: BaseMemberCardService): CalvaZaKotlinService(), BaseMemberCardService by impl {

    /** For the generated proxy (WRService.of): the endpoints come from the Retrofit service. */
    constructor() : this(WRKotlinService.of(BaseMemberCardService::class.java))

    companion object {
        private val TAG = "MemberCardService"
        // All cards in display order (showIndex ascending); getLocalMemberCard() turns each row
        // into a MemberShipCard.
        private val sqlQueryMemberCard = "SELECT " + MemberCard.getAllQueryFields() + " FROM " +
                "MemberCard" + " ORDER BY " +
                "showIndex" + " ASC"
        private val sqlQueryMemberCardInfo = "SELECT " + MemberCard.getAllQueryFields() + " FROM " +
                "MemberCard" + " WHERE " + "productId" + " = ? LIMIT 1"
        private val sqlQueryCollageHasRedDot = ("SELECT " + CollageRedDot.getQueryFields("collageId") +
                " FROM " + "CollageRedDot" + " WHERE " + "stateChange" + " = 1 AND " +
                "accountId" + " = ?")
        // The literal $collageIds$ is not a SQL parameter: saveStateChangedCollage replaces it
        // with an IN list from SqliteUtil.getInClause before running, and only the account id
        // stays a bound argument.
        private val sqlUpdateCollageReDot = "UPDATE " + "CollageRedDot" + " SET stateChange = 1" +
                " WHERE " + "collageId" + " IN \$collageIds\$ " + " AND " +
                "accountId" + " = ?"
        private val sqlDeleteCollageReDotByCollageId = "DELETE FROM " + "CollageRedDot" + " WHERE " + "collageId" + " = ?"
        // Ends with " IN " so removeCollageRedDots can append the parenthesised id list straight
        // after it.
        private val sqlDeleteCollageReDotByCollageIds = "DELETE FROM " + "CollageRedDot" + " WHERE " + "collageId" + " IN "
        private val sqlDeleteMemberCardItems = "DELETE FROM " + "MemberCard"
        private val sqlDeleteCardBenefitByAccountVid = "DELETE FROM " + "CardBenefit" + " WHERE " + "accountvid" + " = ?"
        private val sqlQueryCardBenefitsByAccountVid = "SELECT " + CardBenefit.allQueryFields + " FROM " +
                "CardBenefit" + " WHERE " + "accountvid" + " = ?  ORDER BY " +
                "showIndex" + " ASC"
        // Counts collages of one account whose state changed; hasCollageCardStateChanged only
        // checks that this count is above zero.
        private val sqlQueryRedDotCount = "SELECT COUNT(*) FROM " + "CollageRedDot" +
                " WHERE " + "stateChange" + " = 1 AND " +
                "accountId" + " = ?"
        // Highest money first, which is the order MemberCardCouponHelper.updateCoupons receives
        // the coupons in.
        private val sqlQueryMemberCardCoupons = "SELECT " + MemberCardCoupon.getAllQueryFields() +
                " FROM " + "MemberCardCoupon" + " ORDER BY " +
                "money" + " DESC"
        // Reads only productId and price, highest price first, so the rows carry just these two
        // columns when converted.
        private val sqlQueryMemberCardIdOrderPrice = ("SELECT " + MemberCard.getQueryFields("productId", "price") +
                " FROM " + "MemberCard" + " ORDER BY " + "price" + " DESC")
        private val sqlDeleteAllCoupons = "DELETE FROM " + "MemberCardCoupon"
        // Error code for failures that carry no server code, chosen as a value no server code is
        // expected to reach.
        private val ERROR_CODE_UNKNOWN = Integer.MIN_VALUE
    }

    @Nullable
    open fun getLocalMemberCard(productId: String): MemberShipCard? {
        // LIMIT 1 means a duplicated productId yields only the first row; no row gives null.
        readableDatabase.rawQuery(sqlQueryMemberCardInfo, Array(1) { productId }
        )?.use {
            // Returning from inside use still closes the cursor.
            if(it.moveToFirst()) {
                val memberShipCard = MemberShipCard()
                memberShipCard.convertFrom(it)
                return memberShipCard
            }
        }
        return null
    }

    open fun removeCollageRedDot(collageId: String) {
        // Matches on collageId alone, so the row is removed whatever account stored it.
        writableDatabase.execSQL(sqlDeleteCollageReDotByCollageId, Array(1){ collageId})
    }

    open fun saveCollageRedDot(redDot: CollageRedDot) {
        // The account id is set before writing because every red-dot query filters on accountId; a
        // row saved without it would never be found.
        redDot.setAccountId(AccountManager.getInstance().currentLoginAccountId)
        redDot.updateOrReplace(writableDatabase)
    }

    open fun saveStateChangedCollage(collageIds: List<String>){
        val accountId = AccountManager.getInstance().currentLoginAccountId
        // Marks the listed collages of the current account as changed (stateChange = 1), which is
        // what the red-dot queries look for.
        writableDatabase.execSQL(sqlUpdateCollageReDot.replace("\$collageIds\$", SqliteUtil.getInClause(collageIds)),
                                    Array(1) { accountId.toString() })
    }

    open fun syncMemCardBenefits(): Observable<Boolean> {
        var isAll = 0
        val vid = AccountManager.getInstance().currentLoginAccountVid
        val memberCardSummary = AccountManager.getInstance().memberCardSummary
        // isAll becomes 1 only when the summary shows no member card was ever held; otherwise 0 is
        // sent.
        if(!memberCardSummary.hasEverGottenMemberCard()) {
            isAll = 1
        }
        // Request errors are swallowed into an empty stream, so on failure subscribers see
        // completion with no value and stored benefits stay untouched.
        return LoadMemCardBenefits("android", isAll)
                .onErrorResumeNext(Observable.empty())
                .map { list ->
                    if (list?.data != null && !list.data.isNullOrEmpty()) {
                        // Old benefits of this vid are deleted only once a non-empty list has
                        // arrived, so an empty answer keeps the previous rows and emits false.
                        writableDatabase.execSQL(sqlDeleteCardBenefitByAccountVid, Array(1) { vid })
                        return@map list.handleResponse(writableDatabase)
                    } else {
                        return@map false
                    }
                }

    }

    @NotNull
    open fun getCollageIdsHasRedDot():List<String> {
        val collageIds = ArrayList<String>()
        val accountId = AccountManager.getInstance().currentLoginAccountId
        // Only rows with stateChange = 1 for the current account are read; column 0 is the
        // collageId selected by the query.
        readableDatabase.rawQuery(sqlQueryCollageHasRedDot, Array(1) { accountId.toString() })?.use {
            if (it.moveToFirst()){
                do {
                    val collageId = it.getString(0)
                    // Null or empty ids are skipped, so the list may be shorter than the row
                    // count.
                    if (!collageId.isNullOrEmpty()){
                        collageIds.add(collageId)
                    }
                }while (it.moveToNext())
            }

        }
        return collageIds
    }

    open fun hasCollageCardStateChanged(): Boolean {
        val accountId = AccountManager.getInstance().currentLoginAccountId
        var ret = 0
        val cursor = readableDatabase.rawQuery(sqlQueryRedDotCount, Array(1) { accountId.toString() })
        cursor?.use {
            // A cursor with no row leaves ret at 0, which reports no change.
            if(it.moveToFirst()){
                ret = it.getInt(0)
            }
        }
        return ret > 0
    }

    open fun removeCollageRedDots(collageIds: List<String>){
        val inStr = SqliteUtil.getInClause(collageIds)
        // No account filter here: the listed collages are removed for every account.
        writableDatabase.execSQL(sqlDeleteCollageReDotByCollageIds + inStr)
    }

    @Nullable
    open fun syncMemberCardInfo(): Observable<List<MemberShipCard>>?{
        // syncMemberCardInfos never returns null, so this always yields a stream; it emits the
        // stored cards whether the sync wrote new rows or failed and emitted false.
        return syncMemberCardInfos()?.
                map {
                    return@map getLocalMemberCard()
                }
    }

    @NotNull
    open fun getLocalMemberCard(): List<MemberShipCard> {
        val memberCards = ArrayList<MemberShipCard>()
        // Rows are read in showIndex order; an empty table gives an empty list, never null.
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
    open fun getLocalCardBenefits(): List<CardBenefit> {
        val cardBenefits = ArrayList<CardBenefit>()
        val vid = AccountManager.getInstance().currentLoginAccountVid
        // Benefits are kept per account vid, so switching accounts shows only the new vid's rows.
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
    open fun syncMemberCardInfos(): Observable<Boolean>{
        return LoadMemberCardsInfo("android")
                .map {
                    // All stored cards are deleted before the response writes its own, so cards
                    // dropped by the server disappear locally.
                    writableDatabase.execSQL(sqlDeleteMemberCardItems)
                    it.handleResponse(writableDatabase)
                    //把promotion存起来
                    val promotion = it.promotion
                    // The promotion is kept as JSON text, or "" when the response has none;
                    // getPromotion reads "" back as null.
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
    open fun loadMemberCardCoupons(productId:String?): Observable<Boolean> {
        // Waits for the coupon list's synckey from ListInfoService before requesting coupons with
        // 0 and productId.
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
                    clearMemberCardCoupons()
                    // After writing, the helper is rebuilt from the stored coupons and card ids,
                    // so it reflects only what was just saved.
                    it.handleResponse(writableDatabase)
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
                    // Coupons with no suitProductIds keep whatever productIds CouponItem starts
                    // with.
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
        // Only called after a non-empty check, which the !! relies on. Kotlin's split keeps empty
        // pieces: "p1,,p2" gives ["p1", "", "p2"] and "p1," gives ["p1", ""].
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
                    // convertFrom sees only productId and price here, so other MemberCard fields
                    // stay at their defaults.
                    memberCard.convertFrom(it)
                    cardIds.add(memberCard.productId)
                }while (it.moveToNext())
            }
        }
        return cardIds
    }

    /** The stored cards, the stored benefits and the promotion, read as properties. */
    val localMemberCard: List<MemberShipCard>
        /**
         * The JVM name differs because a plain getter would be getLocalMemberCard(), clashing with
         * the function of the same name; the same holds for the two properties below.
         */
        @JvmName("localMemberCardValue") get() = getLocalMemberCard()

    val localCardBenefits: List<CardBenefit>
        @JvmName("localCardBenefitsValue") get() = getLocalCardBenefits()

    val promotion: MemberCardPromotion?
        @JvmName("promotionValue") get() = getPromotion()

    /** The member cards stored by the last sync (the same rows as getLocalMemberCard()). */
    fun getMemberCardsFromDB(): List<MemberShipCard> = getLocalMemberCard()

    @Nullable open fun getPromotion(): MemberCardPromotion? {
        val promotion = AccountSettingManager.getInstance().memberCardPromotion
        // Null or empty text gives null; otherwise fastjson builds the object from the JSON stored
        // by syncMemberCardInfos.
        return if(promotion.isNullOrEmpty()) null else{
            JSON.parseObject(promotion, MemberCardPromotion::class.java)
        }
    }

    /**
     * Buys [card] with the account balance, [coupon] taken off its price when given. A refused
     * purchase comes back as an operation, never as an error: -2112 asks for a deposit, -2281
     * (price changed) for a refresh of the buy infos; anything else is a failure with its code.
     */
    open fun buyMemberCardWithCoupon(card: MemberCard, coupon: CouponItem?): Observable<PayOperation> {
        // A missing coupon is sent as an empty coupon id; the card's own price goes along with the
        // request.
        return BuyMemberCardWithCoupon(card.productId, coupon?.couponId ?: "", card.price)
                .map {
                    if (it.isSuccess) {
                        PayOperation.createSuccessOperation(card.price, null)
                    } else {
                        // A response that is not successful and carries no code becomes a failure
                        // with ERROR_CODE_UNKNOWN.
                        PayOperation.createErrorOperation(ERROR_CODE_UNKNOWN)
                    }
                }
                .onErrorReturn {
                    WRLog.log(Log.ERROR, TAG, "Error buyMemberCardWithCoupon: $it")
                    if (it is HttpException) {
                        when (val errorCode = it.errorCode) {
                            -2112 -> PayOperation.createBalanceNotEnoughOperation(errorCode)
                            -2281 -> PayOperation.createRefreshPayOperation(errorCode, card.price)
                            else -> PayOperation.createErrorOperation(errorCode)
                        }
                    } else {
                        PayOperation.createErrorOperation(ERROR_CODE_UNKNOWN)
                    }
                }
    }

    /**
     * The account's open group buys (collages); an empty list means none is running.
     */
    open fun syncCollageCardInfos(): Observable<MemberCardList> {
        // Identical to syncCollageRedDot apart from the second argument, 0 here and 1 there.
        return LoadCollageInfos("android", 0)
    }

    /**
     * The account's group buys with their states, for the red dots of the consume history
     * (CollageRedDotHelper stores them).
     */
    open fun syncCollageRedDot(): Observable<MemberCardList> {
        return LoadCollageInfos("android", 1)
    }

    /**
     * One group buy by its id, as the card that carries its state, members and expiry.
     */
    open fun syncCollageCardInfo(collageId: String?): Observable<MemberShipCard> {
        return CollageDetail(collageId)
                .map {
                    // A response without an item is thrown inside map, which the stream delivers
                    // to the subscriber as an error.
                    it.item ?: throw IllegalStateException("CollageDetail($collageId) answered no collage")
                }
    }

    /**
     * Opens a group buy of [productId] (empty [collageId]) or joins [collageId], paid from the
     * balance at [collagePrice]. A refusal comes back as an operation: -2112 asks for a deposit,
     * -2281 for fresh prices, -2992 tells the collage has expired, anything else is a failed
     * collage with its code. Other errors (network) pass on to the caller.
     */
    open fun buyOrJoinCollageCard(productId: String, collageId: String?, collagePrice: Int, price: Int): Observable<PayOperation> {
        // A null collageId is sent as "", which the server treats as opening a new collage.
        return BuyCollageCard(productId, collagePrice, price, collageId ?: "")
                .map {
                    // An opened collage gets its id from the server; a joined one keeps the id sent.
                    val newCollageId = it.item?.collageId
                    // For example, a server id "c9" gives "c9"; an empty server id with collageId
                    // "c5" gives "c5"; both missing give "".
                    PayOperation.createSuccessCollageOperate(productId,
                            if (newCollageId.isNullOrEmpty()) collageId ?: "" else newCollageId)
                }
                .onErrorResumeNext {
                    WRLog.log(Log.ERROR, TAG, "Error buyOrJoinCollageCard($productId, $collageId): $it")
                    if (it is HttpException) {
                        val errorCode = it.errorCode
                        // Matches the ErrorCode constants, unlike buyMemberCardWithCoupon, which
                        // compares literal codes.
                        Observable.just<PayOperation>(when (errorCode) {
                            ErrorCode.ErrorPayBalanceNotEnough -> PayOperation.createBalanceNotEnoughOperation(errorCode)
                            ErrorCode.ErrorPayPriceChanged -> PayOperation.createPayPriceChangedOperation(errorCode)
                            ErrorCode.ErrorCollageExpired -> PayOperation.createCollageExpiredOperation(errorCode)
                            else -> PayOperation.createErrorCollageOperate(errorCode, productId, collageId)
                        })
                    } else {
                        Observable.error<PayOperation>(it)
                    }
                }
    }

    @NotNull
    open fun receiveBounCouponPacketShare(packetId: String?): Observable<BooleanResult> {
        // Runs the "share" operation of couponPacketOperate on the given packet.
        return couponPacketOperate(packetId, "share")
    }

    @NotNull
    open fun getLocalMemberCardInfo(productId: String): Observable<MemberShipCard?>{
        // The database read waits until subscription and runs on whatever scheduler the caller
        // picks; it emits null when no card has that productId.
        return Observable.fromCallable { getLocalMemberCard(productId)}
    }
}
