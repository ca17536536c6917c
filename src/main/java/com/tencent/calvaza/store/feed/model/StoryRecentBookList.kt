/*
 * Recent-book list returned by getRecentBooks, which Fastjson fills through the items field and
 * which persists itself through the IncrementalDataList hooks. Books are written item by item,
 * updates are ignored, and the list's synckey is saved on a list info record.
 */
package com.tencent.calvaza.store.feed.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.home.storyFeed.domain.StoryRecentBook
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.modelComponent.network.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService

class StoryRecentBookList : IncrementalDataList<StoryRecentBook>() {
    @get:JSONField(name = "items")
    @set:JSONField(name = "items")
    override var data: List<StoryRecentBook>? = null

     override var updated: List<StoryRecentBook>? = null

     /**
      * Skips items with no book or with a null or blank bookId, so only identifiable books reach
      * updateOrReplace.
      */
     override fun handleData(db: SQLiteDatabase, data: List<StoryRecentBook>) {
        for (item in data) {
            item.book?.let {
                if (!it.bookId.isNullOrBlank()) {
                    it.updateOrReplace(db)
                }
            }
        }
    }

     override fun handleUpdated(db: SQLiteDatabase, updated: List<StoryRecentBook>): Boolean {
        return false
    }

     override fun handleSaveListInfo(db: SQLiteDatabase) {
        val listInfoService = WRKotlinService.of(ListInfoService::class.java)
        // Inside apply, this@StoryRecentBookList is needed, since plain synckey would be the
        // record's own field.
        val listInfo = listInfoService.getListInfo(generateListInfoId()).apply {
            synckey = this@StoryRecentBookList.synckey
        }
        listInfo.updateOrReplace(db)
    }

    companion object {
        @JvmStatic
        fun generateListInfoId(): String =
            IncrementalDataList.Companion.generateListInfoId(StoryRecentBook::class.java,
                StoryRecentBookList::class.java)
    }
}
