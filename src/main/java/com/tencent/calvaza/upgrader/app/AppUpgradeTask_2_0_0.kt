/*
 * Migration with an app-wide step and a per-account step. appUpgrade removes several resource
 * directories under the app's cache and files directories, plus one database, and reports any
 * exception without rethrowing. accountUpgrade branches on the e-ink launcher flag. On those
 * devices it wipes the user's offline-book data, the shelf list info and the subscribed-MP
 * key-value data. Elsewhere it removes the story-feed book, its list info and its shelf entry for
 * the logged-in account.
 */
package com.tencent.calvaza.upgrader.app

import android.util.Log
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.ReaderManager
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.kvDomain.generate.KVSubscribedMP
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.Account
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.ShelfItem
import com.tencent.calvaza.modelComponent.storage.WRBookSQLiteHelper
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.shelfservice.model.ShelfList
import com.tencent.calvaza.store.service.RecommendBannerHomeInfoList
import com.tencent.calvaza.upgrader.UpgradeTask
import com.tencent.calvaza.util.WRLog
import java.io.File

class AppUpgradeTask_2_0_0 : UpgradeTask() {
    companion object {
        const val VERSION = 1888888
    }

    override fun getVersion(): Int {
        return VERSION
    }

    /**
     * A false result from deleteRecursively is ignored, so partial deletions go unreported; only
     * thrown exceptions reach the crash report.
     */
    private fun deleteFiles() {
        try {
            val cacheDir = WRApplicationContext.sharedContext().cacheDir
            val filesDir = WRApplicationContext.sharedContext().filesDir
            File(cacheDir, "resourceImage").deleteRecursively()
            File(filesDir, "fonts").deleteRecursively()
            File(filesDir, "css").deleteRecursively()
            File(filesDir, "html").deleteRecursively()
            File(cacheDir, "mp_images").deleteRecursively()
            WRApplicationContext.sharedContext().deleteDatabase("WxArticleRecord.db")
        } catch (th: Exception) {
            WRCrashReport.reportToRDM("delete file failed", th)
        }
    }

    /**
     * Builds in-memory Book and ShelfItem objects whose fields are handed to their delete calls;
     * nothing is inserted. It uses the currently logged-in account's vid, not the account passed
     * to accountUpgrade.
     */
    private fun deleteStoryFeedBook() {
        val topStoriesListInfoId = RecommendBannerHomeInfoList.generateListInfoId(0)
        WRKotlinService.of(ListInfoService::class.java).deleteListInfoByListInfoId(topStoriesListInfoId)
        // The ReaderManager is set up for the logged-in account before the book database handle is
        // taken below, the same order accountUpgrade uses.
        ReaderManager.createInstance(AccountManager.getInstance().currentLoginAccountVid)
        val db: SQLiteDatabase = WRBookSQLiteHelper.sharedInstance().writableDatabase
        val storyFeedBook = Book()
        storyFeedBook.bookId = "storyFeedbook"
        storyFeedBook.title = "看一看"
        storyFeedBook.cover = "https://assets.example/static/icon_top_stories_cover.png"
        storyFeedBook.secret = true
        storyFeedBook.author = ""
        storyFeedBook.delete(db)
        val shelfItem = ShelfItem()
        shelfItem.book = storyFeedBook
        shelfItem.vid = AccountManager.getInstance().currentLoginAccountVid
        shelfItem.type = 0
        shelfItem.show = 1
        shelfItem.archiveId = 0
        shelfItem.authorLatin = ""
        shelfItem.delete(db)
        WRLog.log(Log.INFO, loggerTag, AccountManager.getInstance().currentLoginAccountVid + " upgrade to 1.6.0, delete storyFeedbook")
    }

    override fun accountUpgrade(user: Account) {
        if (ModuleContext.isEinkLauncher()) {
            // 清空离线书籍数据及离线状态
            ReaderManager.createInstance(user.vid)
            val db = WRBookSQLiteHelper.sharedInstance().writableDatabase
            // Offline records are deleted first, then the offline markers on shelf items and books
            // are reset to NULL and 0, so no row still marks a book as offline.
            db.execSQL("DELETE FROM OfflineBook")
            db.execSQL("UPDATE ShelfItem SET offline = NULL")
            db.execSQL("UPDATE Book SET offlineStatus = 0")

            // 删除书架的ListInfo
            WRKotlinService.of(ListInfoService::class.java).deleteListInfoByListInfoId(ShelfList.generateListInfoId())
            // 清空KVSubscribedMP数据
            val kvSubscribedMP = KVSubscribedMP()
            kvSubscribedMP.clearDB()
        } else {
            deleteStoryFeedBook()
        }
    }

    override fun appUpgrade() {
        deleteFiles()
    }
}
