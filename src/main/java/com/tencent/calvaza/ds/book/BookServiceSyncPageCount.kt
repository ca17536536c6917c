/*
 * Requests page counts with a random request key; only a response that echoes the key, has code 0
 * and carries data is cached with the book version and typeset setting, and the book id is then
 * sent on the page count channel.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import com.tencent.calvaza.ds.kv.DataSourceLevelDBKey
import com.tencent.calvaza.ds.logger
import kotlinx.serialization.encodeToString
import kotlin.random.Random

internal suspend fun syncPageCount(
    req: PageCountReq,
    cached: Boolean,
    db: DataSourceLevelDB,
    dbKey: DataSourceLevelDBKey,
    bookVersion: Long,
    setting: TypesetSetting
): Boolean {
    val reqKey = Random.nextInt().toString()
    val resp = BookRemoteService.getPageCount(req.updateReqKey(reqKey))
    // A response with another key does not answer this request, so it is dropped and false
    // returned.
    val diff = reqKey != resp.reqKey
    return if (diff) {
        logger.warn("BookService", "syncPageCount: req key diff, maybe wrong ${req.reqKey} ${resp.reqKey}")
        false
    } else if (resp.code != 0) {
        logger.warn("BookService", "syncPageCount: req failed ${resp.code} ${resp.msg}")
        false
    } else if (resp.data.isEmpty()) {
        logger.debug("BookService", "syncPageCount: empty data $cached")
        false
    } else {
        val data = PageCountLocalData(bookVersion, setting, resp.data)
        // The put finishes before the send, so whatever reacts to the channel can read the new
        // cached counts.
        db.put(dbKey, KotlinxSerializer.defaultJson.encodeToString(data))
        logger.debug("BookService", "syncPageCount: resp ${resp.data}")
        BookService.innerPageCountChannel.send(req.bookId)
        true
    }
}
