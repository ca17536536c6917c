/*
 * Finds books marked traditional Chinese whose stored translation stylesheet has no rule
 * mentioning wr-cht2s, then deletes their data later. The first checkTraditionalLossZeroPacket
 * call for an id schedules a background check five seconds later, and a failing check adds the id
 * to a shared set. When FeatureRemoveCSSErrorBook is on, cleanErrorBook clears data for every
 * collected id except the book being read at call time. Nothing in this object removes ids from
 * either set.
 */
package com.tencent.calvaza.translate

import androidx.compose.runtime.internal.StabilityInferred

import com.galvito.cssparser.PropertyValue
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.cleaner.PathStorage
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.parser.epub.StyleList
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.util.WRLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import moai.feature.Features
import moai.io.Hashes

@StabilityInferred(parameters = 0)
object TraditionalErrorCheck {
    /**
     * Ids already scheduled for a check; a repeat call for the same id returns at once, so each
     * book is checked once per process.
     */
    private val traditionalCheckMap = HashSet<String>()
    /**
     * Ids flagged for deletion; it is written from IO coroutines, so every access synchronizes on
     * the set itself.
     */
    private val needDeleteBookId = HashSet<String>()

    fun checkTraditionalLossZeroPacket(bookId: String) {
        if (traditionalCheckMap.contains(bookId)) {
            return
        }
        traditionalCheckMap.add(bookId)

        GlobalScope.launch(Dispatchers.IO) {
            delay(5000)
            // runCatching swallows any exception from the book lookup or the style storage, which
            // leaves that book unflagged.
            runCatching {
                val book = WRKotlinService.of(BookService::class.java).getBook(bookId)
                val isTraditionalChinese = book?.isTraditionalChinese
                WRLog.log(
                    4, "TraditionalErrorCheck",
                    "checkTraditionalLossZeroPacket $isTraditionalChinese ${book?.otherType}"
                )
                if (isTraditionalChinese == true) {
                    val currBookPath = PathStorage.getBookPath(bookId)
                    val cssPath = "$currBookPath/0/wereadstyle/wrtranslation.css"
                    // The style row is keyed by the positive BKDR hash of this path, so the path
                    // string has to match the one used when the styles were stored.
                    val sID = Hashes.BKDRHashPositiveInt(cssPath)
                    val storage = ReaderSQLiteStorage.sharedInstance()
                    val loadedStyleList: StyleList? = storage?.loadStyle(sID)
                    if (loadedStyleList != null && !loadedStyleList.isEmpty()) {
                        // A traditional book whose translation style lacks the "wr-cht2s" rule is marked for deletion
                        val filter = loadedStyleList.any {
                            // Only the first entry of each style element is inspected; a null
                            // element or null property counts as not matching.
                            val value = it?.firstOrNull()
                            value?.property?.contains("wr-cht2s") == true
                        }
                        if (!filter) {
                            synchronized(needDeleteBookId) {
                                needDeleteBookId.add(bookId)
                            }
                        }
                    } else {
                        WRLog.log(4, "TraditionalErrorCheck", "no translation style")
                    }
                }
            }
        }
    }

    fun cleanErrorBook() {
        val isRemoveCSSErrorBook: Boolean = Features.get(FeatureRemoveCSSErrorBook::class.java)
        if (isRemoveCSSErrorBook) {
            // This id is read once on the calling thread, so the book that is open when
            // cleanErrorBook is called is the one kept.
            val readingBookId =
                AccountSettingManager.getInstance().readingBookId
            GlobalScope.launch(Dispatchers.IO) {
                synchronized(needDeleteBookId) {
                    // Deletion runs inside the lock, so any flagging attempted during cleanup
                    // waits until every clearBookData call returns.
                    needDeleteBookId.filter {
                        it != readingBookId
                    }.forEach {
                        WRKotlinService.of(BookService::class.java).clearBookData(it)

                    }
                }
            }
        }
    }

}
