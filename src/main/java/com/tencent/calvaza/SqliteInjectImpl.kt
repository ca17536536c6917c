/*
 * Implements the SqliteInject database lifecycle hooks. On create it builds the feedback table and
 * the ReviewTag full-text index. On the drop-table pass it drops or rebuilds tables according to
 * the old schema version, then makes sure the review index exists again. On upgrade it resets one
 * book inventory list. Row-change notices are passed to ShelfCache.
 */
package com.tencent.calvaza

import android.util.Log

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.BestMarkContent
import com.tencent.calvaza.feedback.FeedbackMsgData
import com.tencent.calvaza.model.domain.MemberCard
import com.tencent.calvaza.model.domain.OfficialArticle
import com.tencent.calvaza.modelComponent.storage.SqliteInject
import com.tencent.calvaza.shelfservice.model.ShelfCache
import com.tencent.calvaza.upgrader.upgrade937
import com.tencent.calvaza.upgrader.upgrade938
import com.tencent.calvaza.util.WRLog

import moai.storage.Domain

object SqliteInjectImpl : SqliteInject {

    private val TAG = SqliteInjectImpl::class.java.simpleName

    /**
     * Builds an FTS4 table ReviewTag that mirrors Review.content, keyed by Review's rowid.
     * Triggers keep it in step: before an update or delete they drop the old row's entry, and
     * after an update or insert they add the new content. Every statement uses "if not exists", so
     * running this on a database that already has the index does not fail.
     */
    private fun createReviewIndex(db: SQLiteDatabase) {
        db.execSQL("create virtual table if not exists ReviewTag using fts4(tokenize=tag '#' '#')")
        // An update is handled as a delete followed by an insert, so the index also follows a row
        // whose rowid changes.
        db.execSQL("create trigger if not exists ReviewTagTriggerBeforeUpdate before update on Review begin delete from ReviewTag where docid=old.rowid; end")
        db.execSQL("create trigger if not exists ReviewTagTriggerBeforeDelete before delete on Review begin delete from ReviewTag where docid=old.rowid; end")
        db.execSQL("create trigger if not exists ReviewTagTriggerAfterUpdate after update on Review begin insert into ReviewTag(docid, content) values(new.rowid, new.content); end")
        db.execSQL("create trigger if not exists ReviewTagTriggerAfterInsert after insert on Review begin insert into ReviewTag(docid, content) values(new.rowid, new.content); end")
    }

    /**
     * Only databases older than 971 are touched. Any SQL error is logged and swallowed, so
     * onUpgrade still returns normally.
     */
    private fun onUpgradeBookInventory(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 971) {
            try {
                db.execSQL("UPDATE BookInventoryContent SET synckey = 0  WHERE booklistId = ?", arrayOf("mostwatched"))
            } catch (e: Exception) {
                WRLog.log(Log.ERROR, TAG, "onUpgradeBookInventory error", e)
            } finally {
            }
        }
    }

    /**
     * A fresh database gets only the feedback table and the review index from this hook.
     */
    override fun onCreate(db: SQLiteDatabase) {
        FeedbackMsgData.createTable(db)
        createReviewIndex(db)
    }

    override fun onDeleteTable(db: SQLiteDatabase, oldVersion: Int) {
    }

    /**
     * Each block is a separate if, not else-if, so each one runs whenever oldVersion is below its
     * threshold. For example, oldVersion 936 skips the 935 and 936 blocks but runs the 937, 938
     * and 962 blocks.
     */
    override fun onDropTable(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion < 935) {
            Domain.dropTable(db, "Discover")
            Domain.dropTable(db, "FriendRank")
            Domain.dropTable(db, "ChatGroup")
            Domain.dropTable(db, "LectureOutline")
            Domain.dropTable(db, "ReviewReward")
            // BestMarkContent, MemberCard and OfficialArticle are dropped and created again, which
            // leaves them empty with their current layout. Tables dropped only by name are not
            // recreated here.
            BestMarkContent.dropTable(db)
            BestMarkContent.createTable(db)
        }
        if (oldVersion < 936) {
            MemberCard.dropTable(db)
            MemberCard.createTable(db)
        }
        if (oldVersion < 937) {
            Domain.dropTable(db, "BuyBookHistory")
            Domain.dropTable(db, "PresentHistory")
            Domain.dropTable(db, "AutoBuyHistory")
            Domain.dropTable(db, "DepositHistory")
            Domain.dropTable(db, "ConsumeRecord")
            Domain.dropTable(db, "ReviewPayRecord")
            Domain.dropTable(db, "BuyHistory")
            Domain.dropTable(db, "MemberCardHistory")
            Domain.dropTable(db, "MemberCardConsumeHis")
            // upgrade937 runs only after the nine history tables above have been dropped.
            upgrade937(db)
        }
        if (oldVersion < 938) {
            upgrade938(db)
        }
        if (oldVersion < 962) {
            Domain.dropTable(db, "OfficialArticle")
            OfficialArticle.createTable(db)
        }

        // This runs for every old version, so the ReviewTag table and its triggers exist after
        // each drop pass.
        createReviewIndex(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, upgradeMap: LinkedHashMap<String, Set<String>>) {
        onUpgradeBookInventory(db, oldVersion)
    }

    override fun onUpgradeFinish(start: Long) {
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Every table and row id change notice goes straight to ShelfCache.
     */
    override fun updateHook(tableName: String, id: Int) {
        ShelfCache.updateHook(tableName, id)
    }
}
