/*
 * Keeps the logged-in account's member card data in step between load calls and local SQLite
 * tables, and answers reads from those tables. The card-list and benefit syncs clear the matching
 * rows, pass the writable database to the response's handleResponse, and emit a Boolean. The
 * summary sync saves the new card onto the current account, stores expiry stamps in account
 * settings and notifies MemberCardWatcher when the card status changes. Local reads run the
 * companion's SQL against readableDatabase and build objects row by row with convertFrom.
 */
package com.tencent.calvaza.membercardservice.model

import android.util.Log

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.hasEverGottenMemberCard
import com.tencent.calvaza.accountservice.domain.remainDays
import com.tencent.calvaza.accountservice.domain.isExpiredToday
import com.tencent.calvaza.accountservice.domain.memberCardValid
import com.tencent.calvaza.membercardservice.domain.MemberCardInfo
import com.tencent.calvaza.membercardservice.domain.MemberCardPromotion
import com.tencent.calvaza.membercardservice.domain.MemberShipCard
import com.tencent.calvaza.membercardservice.model.watcher.MemberCardWatcher
import com.tencent.calvaza.model.domain.CardBenefit
import com.tencent.calvaza.model.domain.CollageRedDot
import com.tencent.calvaza.model.domain.MemberCard
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog

import moai.core.watcher.Watchers

import rx.Observable

/**
 * Forwards every BaseMemberCardService call to impl by Kotlin delegation and adds storage and sync
 * logic on top.
 */
class MemberCardService(impl: BaseMemberCardService) : CalvaZaKotlinService(), BaseMemberCardService by impl, MemberCardServiceInterface {
    /**
     * Turns relative remaining times into absolute stamps: with lastLocalTime 1000 and remainTime
     * 86400, expirationDate becomes 87400, while a remainTime of zero or less stores 0; the paying
     * expiry follows the same rule.
     */
    private fun saveMemberShipVerifyInfo(lastLocalTime: Long, remainTime: Long, payingRemainTime: Long) {
        ServiceHolder.accountSettingManager.apply {
            if (remainTime > 0) {
                expirationDate = lastLocalTime + remainTime
            } else {
                expirationDate = 0
            }
            if (payingRemainTime > 0) {
                payingMemberCardExpirationDate = lastLocalTime + payingRemainTime
            } else {
                payingMemberCardExpirationDate = 0
            }
            if (payingRemainTime > 0) {
                payingMemberCardExpirationDate = lastLocalTime + payingRemainTime
            } else {
                payingMemberCardExpirationDate = 0
            }
            this.lastLocalTime = lastLocalTime
        }
    }

    /**
     * Returns ids of collages with stateChange = 1 for the current account, skipping null or empty
     * ids; a null cursor or no match gives an empty list.
     */
    override fun getCollageIdsHasRedDot(): MutableList<String> {
        val result = mutableListOf<String>()
        val loginUserId = AccountManager.getInstance().currentLoginAccountId
        // rawQuery binds only string arguments, so the numeric id is converted.
        readableDatabase.rawQuery(sqlQueryCollageHasRedDot, arrayOf(loginUserId.toString()))?.use {
            if (it.moveToFirst()) {
                do {
                    val collageId = it.getString(0)
                    if (!collageId.isNullOrEmpty()) {
                        result.add(collageId)
                    }
                } while (it.moveToNext())
            }
        }
        return result
    }

    /**
     * Reads the rows syncMemCardBenefits stored for the current account vid, in ascending
     * showIndex order.
     */
    override fun getLocalCardBenefits(): List<CardBenefit> {
        val result = mutableListOf<CardBenefit>()
        val accountVid = AccountManager.getInstance().currentLoginAccountVid
        readableDatabase.rawQuery(sqlQueryCardBenefitsByAccountVid, arrayOf(accountVid))?.use {
            if (it.moveToFirst()) {
                do {
                    val cardBenefit = CardBenefit()
                    cardBenefit.convertFrom(it)
                    result.add(cardBenefit)
                } while (it.moveToNext())
            }
        }
        return result
    }

    /**
     * This query has no account filter: it returns every MemberCard row, ordered by showIndex.
     */
    override fun getLocalMemberCard(): MutableList<MemberShipCard> {
        val result = mutableListOf<MemberShipCard>()
        readableDatabase.rawQuery(sqlQueryMemberCard, null)?.use {
            if (it.moveToFirst()) {
                do {
                    val memberShipCard = MemberShipCard()
                    memberShipCard.convertFrom(it)
                    result.add(memberShipCard)
                } while (it.moveToNext())
            }
        }
        return result
    }

    /**
     * Only the first matching row is read; no match or a null cursor gives null.
     */
    override fun getLocalMemberCard(productId: String): MemberShipCard? {
        readableDatabase.rawQuery(sqlQueryMemberCardInfo, arrayOf(productId))?.use {
            if (it.moveToFirst()) {
                val memberShipCard = MemberShipCard()
                memberShipCard.convertFrom(it)
                return memberShipCard
            }
        }
        return null
    }

    /**
     * The query is deferred until subscription, so it runs on the scheduler the caller subscribes
     * on.
     */
    override fun getLocalMemberCardInfo(productId: String): Observable<MemberShipCard> {
        return Observable.fromCallable {
            return@fromCallable getLocalMemberCard(productId)
        }
    }

    override fun getNetworkMemberShipInfo(): Observable<MemberCardInfo> {
        return loadMemberInfoAndSummary()
    }

    /**
     * syncMemberCardInfos writes an empty string when the response has no promotion, so null or
     * empty text yields null rather than a parse.
     */
    override fun getPromotion(): MemberCardPromotion? {
        return ServiceHolder.accountSettingManager.getMemberCardPromotion().takeIf { !it.isNullOrEmpty() }?.let {
            JSON.parseObject(it, MemberCardPromotion::class.java)
        }
    }

    /**
     * COUNT(*) always returns one row, so the result is true only when at least one changed red
     * dot exists for the account.
     */
    override fun hasCollageCardStateChanged(): Boolean {
        val loginUserId = AccountManager.getInstance().currentLoginAccountId
        readableDatabase.rawQuery(sqlQueryRedDotCount, arrayOf(loginUserId.toString()))?.use {
            if (it.moveToFirst()) {
                val state = it.getInt(0) > 0
                return state
            }
        }
        return false
    }

    override fun loadMemberInfoAndSummary(): Observable<MemberCardInfo> {
        // The no-argument form asks for the snapshot (1), as PayService's does.
        return loadMemberInfoAndSummary(1)
    }

    /**
     * Passes an empty source, unlike syncMemberCard.
     */
    override fun loadMemberInfoAndSummary(snapshot: Int): Observable<MemberCardInfo> {
        return syncMemberCardSummary("", snapshot)
    }

    /**
     * The statement has no accountId condition, so matching red dots are deleted for all accounts.
     */
    override fun removeCollageRedDots(collageIds: MutableList<String>) {
        val selection = SqliteUtil.getInClause(collageIds)
        val statement = sqlDeleteCollageReDotByCollageIds + selection
        writableDatabase.execSQL(statement)
    }

    /**
     * Sends 0 when the summary shows the account ever had a member card, else 1. Errors become an
     * empty stream, so a failure completes without a value. Null or empty data emits false and
     * keeps stored rows; otherwise the account's rows are deleted first and handleResponse's
     * result is emitted.
     */
    override fun syncMemCardBenefits(): Observable<Boolean> {
        return with(AccountManager.getInstance()) {
            // Read before the request, so the delete targets the account current when the sync
            // started.
            val accountVid = currentLoginAccountVid
            LoadMemCardBenefits("android", if (memberCardSummary.hasEverGottenMemberCard()) 0 else 1).onErrorResumeNext(Observable.empty()).map {
                if (it == null || it.data.isNullOrEmpty()) {
                    return@map false
                }
                writableDatabase.apply {
                    execSQL(sqlDeleteCardBenefitByAccountVid, arrayOf(accountVid))
                }.let { database ->
                    return@let it.handleResponse(database)
                }
            }
        }
    }

    /**
     * Uses snapshot 0 with the caller's source.
     */
    override fun syncMemberCard(source: String): Observable<MemberCardInfo> {
        return syncMemberCardSummary(source, 0)
    }

    /**
     * Reads the local list after the sync emits, whatever its Boolean.
     */
    override fun syncMemberCardInfo(): Observable<MutableList<MemberShipCard>> {
        return syncMemberCardInfos().map {
            getLocalMemberCard()
        }
    }

    /**
     * On success all MemberCard rows are deleted before handleResponse writes the new ones, the
     * promotion is saved as JSON or an empty string, and true is emitted; any error is logged and
     * emitted as false.
     */
    override fun syncMemberCardInfos(): Observable<Boolean> {
        return LoadMemberCardsInfo("android")
            .map {
                return@map writableDatabase.apply { execSQL(sqlDeleteMemberCardItems) }.let { database ->
                    it.handleResponse(database)
                    val promotion = it.promotion
                    ServiceHolder.accountSettingManager.setMemberCardPromotion(promotion?.toJsonString() ?: "")
                    return@let true
                }
            }.onErrorReturn {
                WRLog.log(Log.ERROR, TAG, "Error syncMemberCardInfos(): $it")
                return@onErrorReturn false
            }.onErrorResumeNext(Observable.empty())
    }

    /**
     * The status is read before the account is saved and again after, and memberCardChange fires
     * only when the two differ, for example FREE_CARD (1) before and PAYING_CARD (2) after.
     */
    override fun syncMemberCardSummary(source: String, snapshot: Int): Observable<MemberCardInfo> {
        // Taken in seconds when the call is made, before the response arrives, and used as the
        // anchor for the expiry stamps.
        val lastLocalTime = System.currentTimeMillis() / 1000
        return memberCardService().LoadMemberCardSummary("android", snapshot, source).map {
            val cardStatus = AccountManager.getInstance().memberCardSummary.status()
            val accountSettingManager = ServiceHolder.accountSettingManager
            val remainDays = AccountManager.getInstance().memberCardSummary.remainDays
            // remainDays comes from the summary held before this response is saved, so the flag is
            // set when the earlier card still had days left and the new one expires today.
            if (remainDays > 0 && it.isExpiredToday()) {
                accountSettingManager.personalMemberShipHasNew = true
            }
            // With no logged-in account the card and recharge hints are not persisted.
            AccountManager.getInstance().currentLoginAccount?.let { accountWithExtra ->
                accountWithExtra.memberCard = it
                accountWithExtra.hintsForRecharge = it.hintsForRecharge
                AccountManager.getInstance().saveAccount(accountWithExtra)
            }
            saveMemberShipVerifyInfo(lastLocalTime, it.remainTime, it.payingRemainTime)
            if (cardStatus != AccountManager.getInstance().memberCardSummary.status()) {
                Watchers.of(MemberCardWatcher::class.java).memberCardChange()
            }
            WRLog.log(Log.DEBUG, "syncMemberCardSummary", "cardInfo : $it [ source = $source, snapshot = $snapshot ], memberCardValid:${it.memberCardValid()}, lastLocalTime:${accountSettingManager.lastLocalTime}, expiration:${accountSettingManager.expirationDate}")
            it
        }
    }

    /**
     * SQL shared by the reads and deletes above; SELECT strings are built once from each domain
     * class's field list.
     */
    companion object {
        private const val ERROR_CODE_UNKNOWN = Int.MIN_VALUE

        private const val sqlDeleteCollageReDotByCollageId = "DELETE FROM CollageRedDot WHERE collageId = ?"

        /**
         * Ends with IN, so the caller appends the value list, as removeCollageRedDots does.
         */
        private const val sqlDeleteCollageReDotByCollageIds = "DELETE FROM CollageRedDot WHERE collageId IN "

        /**
         * No WHERE clause: clears the cards of every account.
         */
        private const val sqlDeleteMemberCardItems = "DELETE FROM MemberCard"

        private const val sqlQueryRedDotCount = "SELECT COUNT(*) FROM CollageRedDot WHERE stateChange = 1 AND accountId = ?"

        private const val sqlDeleteCardBenefitByAccountVid = "DELETE FROM CardBenefit WHERE accountvid = ?"

        private val sqlQueryCardBenefitsByAccountVid: String = StringBuilder().apply {
            append("SELECT ")
            append(CardBenefit.allQueryFields)
            append(" FROM CardBenefit WHERE accountvid = ? ")
            append(" ORDER BY showIndex ASC")
        }.toString()

        private val sqlQueryMemberCard: String = StringBuilder().apply {
            append("SELECT ")
            append(MemberCard.getAllQueryFields())
            append(" FROM MemberCard ORDER BY showIndex ASC")
        }.toString()

        private val sqlQueryMemberCardInfo: String = StringBuilder().apply {
            append("SELECT ")
            append(MemberCard.getAllQueryFields())
            append(" FROM MemberCard WHERE productId = ? LIMIT 1")
        }.toString()

        private val sqlQueryCollageHasRedDot: String = StringBuilder().apply {
            append("SELECT ")
            append(CollageRedDot.getQueryFields("collageId"))
            append(" FROM CollageRedDot WHERE stateChange = 1 AND accountId = ?")
        }.toString()
    }

}
