/*
 * Reads and deletes feedback messages in the FeedbackMsgData table through a caller-supplied
 * SQLiteOpenHelper. Both query strings are built once when the object initializes. The list query
 * skips rows whose seqid is -2; getFeedbackMsgData fetches such rows one at a time by seqid
 * instead. getFeedbackMsgDatas turns the rows into a display list: it rescales times to
 * milliseconds, inserts time-separator entries and marks stale sending messages as failed.
 */
package com.tencent.calvaza.feedback

import android.util.Log

import com.tencent.moai.database.sqlite.SQLiteOpenHelper
import com.tencent.calvaza.util.WRLog

object FBDBHelper {
    private const val FEEDBACK_AUTOREPLAY_INVISIBLE_SEQID = "-2"

    private const val TAG = "FBDBHelper"
    /**
     * Bind arguments for the list query, which has no placeholders.
     */
    private val EMPTY_STRING_ARRAY = arrayOfNulls<String>(0)
    private val sqlQueryFeedbackMsg: String
    private val sqlQueryFeedbackAutoReplayInvisible: String


    init {
        sqlQueryFeedbackMsg = ("SELECT " + FeedbackMsgData.getAllQueryFields() + " FROM "
                + "FeedbackMsgData" + " WHERE " + "FeedbackMsgData.seqid" + " <> " + FEEDBACK_AUTOREPLAY_INVISIBLE_SEQID + " ORDER BY "
                + "FeedbackMsgData.localtime" + " ASC")
        sqlQueryFeedbackAutoReplayInvisible = ("SELECT " + FeedbackMsgData.getAllQueryFields() + " FROM "
                + "FeedbackMsgData" + " WHERE " + "FeedbackMsgData.seqid" + " =? ")
    }


    /**
     * Description 针对收消息时间段，对时间段点进行修正
     */
    private fun fixMsgTime(fbData: FeedbackMsgData) {
        // Values below Integer.MAX_VALUE are taken as seconds, so 1,600,000 becomes 1,600,000,000;
        // larger values are left unchanged.
        if (fbData.localtime < Integer.MAX_VALUE) {
            val temp = fbData.localtime
            fbData.localtime = temp * 1000
        }
    }


    fun getFeedbackMsgData(autoReplyId: Int, sqliteOpenHelper: SQLiteOpenHelper): FeedbackMsgData? {

        // Matches seqid exactly and returns only the first row, or null when there is none; use
        // closes the cursor, and times are not rescaled here.
        sqliteOpenHelper.readableDatabase.rawQuery(sqlQueryFeedbackAutoReplayInvisible,
                arrayOf(autoReplyId.toString())).use { cursor ->
            if (cursor != null && cursor.moveToFirst()) {
                val msgData = FeedbackMsgData()
                msgData.convertFrom(cursor)

                return msgData
            }

            return null
        }
    }



    fun getFeedbackMsgDatas(sqliteOpenHelper: SQLiteOpenHelper): List<FeedbackMsgData> {

        val db = sqliteOpenHelper.getReadableDatabase()
        db.rawQuery(sqlQueryFeedbackMsg, EMPTY_STRING_ARRAY).use { cursor ->
            val msgDatas = ArrayList<FeedbackMsgData>()
            if (cursor != null && cursor.moveToFirst()) {
                var lastMsgTime: Long = 0

                do {
                    val msgData = FeedbackMsgData()
                    msgData.convertFrom(cursor)
                    fixMsgTime(msgData)
                    // A separator goes before the first message and before any message at least
                    // FIVE_MINUTE_SECONDS (300000 ms) after the last separator, not the previous
                    // message: rows at 1,000,000, 1,200,000 and 1,310,000 ms get separators before
                    // the first and the third.
                    if (lastMsgTime == 0L
                            || msgData.localtime - lastMsgTime >= FeedbackDefines.FIVE_MINUTE_SECONDS) {
                        lastMsgTime = msgData.localtime
                        val timeMsgData = FeedbackMsgData()
                        timeMsgData.setDatatype(FeedbackDefines.FEEDBACK_MSG_DATA_TYPE_TIME)
                        timeMsgData.setContent(lastMsgTime.toString())
                        msgDatas.add(timeMsgData)
                    }
                    // 如果底层超过20s还是发送状态，就改成发送失败，让用户重发
                    if (msgData.sendType == FeedbackDefines.FEEDBACK_MSG_DATA_SEND_TYPE_SENDING && System.currentTimeMillis() - msgData.localtime > FeedbackDefines.TWENTY_SECONDS) {
                        // Only the returned object changes; nothing here writes the new status
                        // back to the table.
                        msgData.sendType = FeedbackDefines.FEEDBACK_MSG_DATA_SEND_TYPE_ERROR
                        WRLog.log(Log.WARN, TAG, "Change msg sendtype from sending to error, content: " + msgData.content)
                    }
                    msgDatas.add(msgData)
                } while (cursor.moveToNext())
            }

            return msgDatas
        }
    }

    fun removeFeedbackMsgAfterSeqId(seqid: Int, sqliteOpenHelper: SQLiteOpenHelper) {
        val db = sqliteOpenHelper.writableDatabase
        // Deletes every row whose seqid is greater than the given one.
        db.execSQL(sqlRemoveFeedbackMsgAfterSeqId, arrayOf(seqid.toString()))
    }
    fun removeFeedbackMsgByLocalId(localId: Long, sqliteOpenHelper: SQLiteOpenHelper) {
        val db = sqliteOpenHelper.writableDatabase
        // Matches the stored localtime column, which holds the raw value before fixMsgTime
        // rescales it.
        db.execSQL(sqlRemoveFeedbackMsgByLocalId, arrayOf(localId.toString()))
    }

    private const val sqlRemoveFeedbackMsgAfterSeqId = ("DELETE FROM FeedbackMsgData "+
            "WHERE FeedbackMsgData.seqid > ? ")

    private const val sqlRemoveFeedbackMsgByLocalId = ("DELETE FROM FeedbackMsgData "+
            "WHERE FeedbackMsgData.localtime = ?")
}
