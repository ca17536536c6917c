/*
 * Debug Compose page listing a heading and two click items. Each click item queries ShelfService
 * through WRKotlinService and writes the results to the Timber log under TAG. The results are
 * never rendered, so they appear only in the logs. The companion, a CalvaZaKotlinService, holds
 * database handles taken when it initializes and prebuilt SQL for shelf queries bound to one vid.
 * A separate top-level list item calls RefreshPdfBookTask.refresh() when clicked.
 */
package com.tencent.calvaza.me.eink

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.tencent.calvaza.book.preload.RefreshPdfBookTask
import com.tencent.calvaza.systemsetting.view.SystemItemWithRightArrow
import androidx.compose.foundation.text.BasicText
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.compose.ComposeFragment
import com.tencent.calvaza.compose.LazyColumnWithBottomBar
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.ShelfItem
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.shelfservice.model.ShelfService
import timber.log.Timber
import java.util.Date

// List item that triggers a refresh of the PDF books
internal val EinkTestRefreshItem: @Composable LazyItemScope.() -> Unit = {
    SystemItemWithRightArrow(mainText = "refresh") {
        RefreshPdfBookTask.refresh()
    }
}

class EinkTestFragment : ComposeFragment() {

    @Composable
    override fun PageContent() {
        LazyColumnWithBottomBar(
            title = "Debug",
            onBack = {
                popBackStack()
            }
        ) {
            item {
                BasicText(text = "转PDF的id")
            }
            item {
                SystemItemWithRightArrow("select") {
                    // Runs synchronously in the click handler. The size is logged first, then one
                    // line per id, so an empty result logs only a size of 0.
                    val supportTransPdfBookIds = WRKotlinService.of(ShelfService::class.java).getSupportTransPdfBookIds()
                    Timber.tag(TAG).d("supportTransPdf size: ${supportTransPdfBookIds.size}")
                    supportTransPdfBookIds.forEach {
                        Timber.tag(TAG).d("supportTransPdf: $it")
                    }
                }
            }
            item {
                SystemItemWithRightArrow("测试书架") {
                    // Date(0) is the Unix epoch, so the time bound sits at the earliest possible
                    // update time. Each returned item logs its ids, type, format and otherType.
                    WRKotlinService.of(ShelfService::class.java)
                        .getShelfBooksByUpdateTime(Date(0), 100)
                        .forEach {
                            Timber.tag(TAG).d("bookId:${it.bookId} type:${it.type} format:${it.format} otherType:${it.otherType}")
                        }
                }
            }
        }
    }

    companion object : CalvaZaKotlinService() {
        private const val SQL_GET_BOOK = "SELECT * FROM ShelfItem WHERE vid = ?"

        /**
         * Both handles are read once from inherited properties when the companion initializes, and
         * are kept for its lifetime.
         */
        private val wdb: SQLiteDatabase = writableDatabase
        private val rdb: SQLiteDatabase = readableDatabase

        /**
         * Selects the named ShelfItem and Book columns for a single vid placeholder and joins each
         * shelf item to its book. Only rows with show = 1, with offline either NULL or its 2 bit
         * clear, and with type 0 are kept.
         */
        private val sqlGetShelfList = ("SELECT "
                + ShelfItem.getQueryFields("archiveId", "readUpdateTime", "finishReading", "readProgress", "madarinLatin", "authorLatin", "type", "secret", "intergrateAttr")
                + ","
                + Book.getQueryFields("id", "cover", "bookId", "title", "type", "bookStatus", "updateTime", "payType", "category", "soldout", "author", "ispub",
                "offlineStatus", "ttsOfflineStatus", "intergrateAttr", "otherType")
                + " FROM ShelfItem JOIN Book " +
                "ON ShelfItem.book = Book.id AND ShelfItem.vid = ? " +
                " AND ShelfItem.show = 1 " +
                " AND (ShelfItem.offline IS NULL OR (ShelfItem.offline & 2) <= 0)" +
                " AND ShelfItem.type = 0")
        /**
         * Appends the ordering after the last AND condition: newest readUpdateTime first, with idx
         * descending breaking ties. For equal times, a row with idx 7 comes before a row with idx
         * 3.
         */
        private val sqlGetShelfListOrdered = sqlGetShelfList + " ORDER BY ShelfItem.readUpdateTime DESC, ShelfItem.idx DESC"
    }
}
