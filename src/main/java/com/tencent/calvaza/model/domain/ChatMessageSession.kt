/*
 * Defines the link table that relates ChatMessage rows to Session rows by their ids, with helpers
 * to create, upgrade, index and drop it and to add or remove links. Each row holds one chatmessage
 * id and one session id, plus offline and errorCount columns. A unique constraint on the pair with
 * on conflict ignore makes a repeated insert of the same pair do nothing. addRelation writes only
 * the two ids, so offline stays null and errorCount takes its default of 0.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues

import com.tencent.moai.database.sqlite.SQLiteDatabase

import moai.storage.Domain

object ChatMessageSession {

        const val tableName = "ChatMessageSession" //复数关系表名统一使用对象名拼接

        //表字段
        const val fieldNameChatMessageRaw = "chatmessage"
        const val fieldNameChatMessage = tableName + "." + fieldNameChatMessageRaw

        //表字段
        const val fieldNameSessionRaw = "session"
        const val fieldNameSession = tableName + "." + fieldNameSessionRaw

        //表字段
        const val fieldNameOfflineRaw = "offline"
        const val fieldNameOffline = tableName + "." + fieldNameOfflineRaw

        //表字段
        const val fieldNameErrorCountRaw = "errorCount"
        const val fieldNameErrorCount = tableName + "." + fieldNameErrorCountRaw


        //建表SQL语句
        private val COLUMNS = LinkedHashMap<String, String>()

        init {
            COLUMNS.put(fieldNameChatMessageRaw, "integer")
            COLUMNS.put(fieldNameSessionRaw, "integer")
            COLUMNS.put(fieldNameOfflineRaw, "integer")
            COLUMNS.put(fieldNameErrorCountRaw, "integer " + "default " + "0")

            // The entry under a blank key holds a table-level unique clause rather than a column
            // type.
            COLUMNS.put(" ",
                        "unique(chatmessage," + " " + "session)" + " " + "on" + " " + "conflict" + " " + "ignore")
        }


        //创建一对多表SQL
        @JvmStatic
        fun createTable(db: SQLiteDatabase) {
            Domain.createTable(db, tableName, COLUMNS)
        }

        //更新一对多表结构
        @JvmStatic
        fun upgradeTable(db: SQLiteDatabase): LinkedHashMap<String, String> {
            val computed = Domain.upgradeTable(db, tableName, COLUMNS)
            return computed
        }

        //创建索引
        @JvmStatic
        fun createIndex(db: SQLiteDatabase) {
            // session is the only column given its own index here.
            db.execSQL(
                    "create index if not exists ChatMessageSession_index on ChatMessageSession(session)")
        }

        //删除一对多表SQL
        @JvmStatic
        fun dropTable(db: SQLiteDatabase) {
            Domain.dropTable(db, tableName)
        }

        //添加关系
        @JvmStatic
        fun addRelation(db: SQLiteDatabase,
                        chatmessage: ChatMessage,
                        session: Session) {
            val cv = ContentValues()
            cv.put(fieldNameChatMessageRaw, chatmessage.id)
            cv.put(fieldNameSessionRaw, session.id)
            db.insert(tableName, null, cv)
        }


        //删除ChatMessage对应的关系
        @JvmStatic
        fun deleteRelation(db: SQLiteDatabase, obj: ChatMessage) {
            // Removes every link of this message across all sessions.
            db.delete(ChatMessageSession.tableName,
                      fieldNameChatMessageRaw + " = ?",
                      arrayOf(obj.id.toString()))
        }


        //删除Session对应的关系
        @JvmStatic
        fun deleteRelation(db: SQLiteDatabase, obj: Session) {
            // Removes every link of this session. Only rows in this link table are deleted.
            db.delete(ChatMessageSession.tableName,
                      fieldNameSessionRaw + " = ?",
                      arrayOf(obj.id.toString()))
        }

        @JvmStatic
        fun deleteRelation(db: SQLiteDatabase, session: Session, chatmessage: ChatMessage) {

            // Removes only this one pair. The parameters take session first, but the arguments
            // bind chatmessage first to match the order in the where clause.
            db.delete(ChatMessageSession.tableName,
                      "$fieldNameChatMessageRaw = ?"
                      + " AND " + fieldNameSessionRaw + " = ?",
                      arrayOf(chatmessage.id.toString(), session.id.toString()))
        }

        @JvmStatic
        fun addRelation(db: SQLiteDatabase, session: Session, chatmessage: ChatMessage) {
            // Does the same insert as the other addRelation with the parameters in reverse order.
            // A pair that is already present is dropped by the unique constraint.
            val cv = ContentValues()
            cv.put(fieldNameChatMessageRaw, chatmessage.id)
            cv.put(fieldNameSessionRaw, session.id)
            db.insert(tableName, null, cv)
        }

}
