/*
 * Looks up words in a Chinese dictionary and an English-Chinese dictionary, both SQLite files
 * attached to the shared DictionaryStorage database. While either dictionary is not yet attached,
 * queryLocalDictionary copies any missing file from the app assets into the download directory,
 * attaches every file found there under an alias built from its name, and then records whether the
 * cc_db and ec_db aliases are present. A query picks the table by whether the text contains
 * Chinese and builds SQL with single quotes doubled. It then maps each row into a result object.
 * Deleting an item clears its download flag, may detach it, and removes its file.
 */
package com.tencent.calvaza.dictionary

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.util.Log

import com.google.common.collect.Lists
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.dictionary.local.DictionaryBaseResult
import com.tencent.calvaza.dictionary.local.DictionaryCCResult
import com.tencent.calvaza.dictionary.local.DictionaryECResult
import com.tencent.calvaza.dictionary.local.DictionaryLocalResult
import com.tencent.calvaza.dictionary.net.DictionaryList
import com.tencent.calvaza.model.domain.DictionaryItem
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import moai.core.utilities.string.StringExtention
import moai.io.Files

import rx.Observable

/**
 * Members of BaseDictionaryService not defined here are forwarded to impl by Kotlin delegation.
 */
class DictionaryService( impl: BaseDictionaryService ): CalvaZaKotlinService(),BaseDictionaryService by impl {


    /**
     * Deletes every listed item flagged download, and all items from localDictionaryItem are
     * flagged. The list is built on a background scheduler, and any error ends the stream silently
     * through onErrorResumeNext.
     */
    private fun deleteAllLocalDictionary() {
        val dictionaryItemEnumeration =  allDictionaryItem
        dictionaryItemEnumeration.filter { it != null }
                .flatMap{ Observable.from(it.data)  }
                .filter{it.download}
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(Observable.empty())
                .subscribe{deleteDictionary(it)}
    }

    companion object {
        const val DIC_CC_NAME = "cc.db"
        const val DIC_EC_NAME = "ec.db"
        const val DIC_CC_ITEM_NAME = "汉语词典"
        const val DIC_EC_ITEM_NAME = "英汉词典"
        const val DIC_ASSETS_PATH = "dictionary"
        private const val CC_TABLE = "WRCHWord"
        private const val EC_TABLE = "WRENWord"
        /**
         * Shared by both the CC and EC queries, the template takes a table and a name whose quotes
         * are already doubled: O'Neil becomes name='O''Neil'.
         */
        private const val sqlQueryWordCC = "select * from %s where name='%s'"
        private const val sqlDeleteDictionaryItem = "DELETE FROM DictionaryItem"
    }

    /**
     * These flags stay false until DictionaryStorage reports the cc_db or ec_db alias, and while
     * either is false every query reruns the copy-and-attach step.
     */
    private var isCCAttached = false
    private var isECAttached = false

    /**
     * Copies in 1024-byte chunks. Any failure is logged and swallowed, so callers learn of it only
     * from the log.
     */
    fun copyFileFromAssets(context: Context, assetFileName:String, destinationPath:String){

        WRLog.log(Log.INFO, TAG, "copyFileFromAssets assetFileName=$assetFileName destinationPath=$destinationPath")
        var os: FileOutputStream? = null;
        var inputStream: InputStream? = null;
        try {
            val assets = context.assets
            inputStream = assets.open(assetFileName)

            // 目标文件
            val file = File(destinationPath)
            // createNewFile returns false without error when the file already exists, and the
            // FileOutputStream below then truncates it.
            file.createNewFile()

            os = FileOutputStream(file)

            // 复制
            val buffer = ByteArray(1024)
            var len = 0
            // The lambda assigns len and returns it, standing in for Java's assignment inside a
            // condition. read returns -1 at end of stream, which ends the loop.
            while ({len = inputStream.read(buffer);len}() > 0) {
                os.write(buffer, 0, len)
            }
            os.flush()
        } catch (t: Throwable) {
            WRLog.log(Log.ERROR, TAG, "copyFileFromAssets fail", t)
        }finally {
            try {
                os?.close()
                inputStream?.close()
            } catch (t: Throwable) {
                WRLog.log(Log.ERROR, TAG, "close stream fail", t)
            }
        }
    }

    /**
     * Silences the lint warning that getColumnIndex can return -1.
     */
    @SuppressLint("Range")
    fun queryLocalDictionary(text: String): DictionaryLocalResult {
        // 动态加载DB
        if (!isCCAttached || !isECAttached) {
            val directory = File(DictionaryLoader.DICT_DOWNLOAD_PATH)
            val ccPath = "${directory.path}${File.separator}${DIC_CC_NAME}"
            val ecPath = "${directory.path}${File.separator}${DIC_EC_NAME}"

            val ccAssetsFile = "${DIC_ASSETS_PATH}${File.separator}${DIC_CC_NAME}"
            val ecAssetsFile = "${DIC_ASSETS_PATH}${File.separator}${DIC_EC_NAME}"

            if (!File(ccPath).exists()){
                // isAssetsFileExists lists the DIC_ASSETS_PATH folder itself, so it takes the bare
                // file name, not ccAssetsFile.
                if (isAssetsFileExists(DIC_CC_NAME)) {
                    copyFileFromAssets(ModuleContext.app.context, ccAssetsFile, ccPath)
                } else {
                    WRLog.log(Log.ERROR, TAG, "asset $ccPath not exist")
                }
            }

            if (!File(ecPath).exists()){
                if (isAssetsFileExists(DIC_EC_NAME)) {
                    copyFileFromAssets(ModuleContext.app.context, ecAssetsFile, ecPath)
                } else {
                    WRLog.log(Log.ERROR, TAG, "asset $ecAssetsFile not exist")
                }
            }

            // 目录下没有词典文件，则直接返回空
            val dicFiles = directory.listFiles()
            // listFiles returns null when the directory is missing, and nothing is attached in
            // that case.
            if (dicFiles.isNullOrEmpty()) {
                WRLog.log(Log.ERROR, TAG, "dicFiles null")
                return DictionaryLocalResult(ArrayList<DictionaryBaseResult>(), false)
            }

            try {
                dicFiles.forEach {
                    val dbFileName = Files.getName(it.absolutePath)
                    // The dot becomes an underscore, so cc.db attaches as cc_db and ec.db as
                    // ec_db, the aliases checked below. Any other file in the directory is
                    // attached too, and aliases already attached are skipped inside attachDB.
                    DictionaryStorage.instance.attachDB(it.absolutePath, dbFileName.replace("\\.".toRegex(), "_"))
                }
            } catch (e: Exception) {
                WRCrashReport.reportToRDM("attach dic DB failed${e.message}")
                // Removes the dictionary files in the background, so a later query that runs after
                // the deletion finds them missing and copies them again from assets.
                deleteAllLocalDictionary()
                return DictionaryLocalResult(ArrayList<DictionaryBaseResult>(), false)
            }

            if (!isCCAttached) {
                isCCAttached = DictionaryStorage.instance.isDBAttached( "cc_db")
            }
            if (!isECAttached) {
                isECAttached = DictionaryStorage.instance.isDBAttached("ec_db")
            }
        }

        var isCC: Boolean = false;
        var sql: String? = null;
        text.run {
            // Any Chinese character routes the query to WRCHWord. Text like "apple" goes to
            // WRENWord instead.
            isCC = StringExtention.containChinese(this)// 搜索中文
            // 转义单引号
            if (isCC) {
                if ( isCCAttached) {
                    sql =  String.format(sqlQueryWordCC, CC_TABLE, text.replace("'", "''"))
                }
            } else {
                if ( isECAttached) {
                    sql =  String.format(sqlQueryWordCC, EC_TABLE, text.replace("'", "''"))
                }
            }
        }

        // sql stays null when the needed dictionary is not attached. The flag passed is !isCC, so
        // it is true for non-Chinese text.
        if (sql.isNullOrEmpty()){
            return DictionaryLocalResult(ArrayList<DictionaryBaseResult>(), !isCC)
        }

        var cursor: Cursor? = null
        try {
            // A failed query is only logged and leaves cursor null, which leads to the empty
            // result at the end.
            cursor = DictionaryStorage.instance.readableDatabase.rawQuery(sql, EMPTY_STRING_ARRAY)
        } catch (e: Exception) {
            WRLog.log(Log.ERROR, TAG, "query local word failed $text", e)
        }

        cursor?.apply {
            // use closes the cursor even though the block returns from inside it.
            use {
                val wordResultList = ArrayList<DictionaryBaseResult>()
                if (it.moveToFirst()) {
                    if (isCC) {
                        // 汉语词典
                        do {
                            val wordCCResult = DictionaryCCResult()
                            wordCCResult.type = it.getInt(it.getColumnIndex("type"))
                            wordCCResult.name = it.getString(it.getColumnIndex("name")).trim()
                            wordCCResult.ampersand = it.getString(it.getColumnIndex("ampersand")).trim()
                            wordCCResult.percent = it.getString(it.getColumnIndex("percent")).trim()
                            wordCCResult.backslash = it.getString(it.getColumnIndex("backslash")).trim()
                            wordCCResult.star = it.getString(it.getColumnIndex("star")).trim()
                            wordCCResult.polo = it.getString(it.getColumnIndex("polo")).trim()
                            wordCCResult.mark = it.getString(it.getColumnIndex("mark")).trim()
                            wordCCResult.sharp = it.getString(it.getColumnIndex("sharp")).trim()
                            // The column is named sentences, while the field is sentence.
                            wordCCResult.sentence = it.getString(it.getColumnIndex("sentences")).trim()
                            wordCCResult.setTransType(DictionaryBaseResult.TransType.CC)
                            wordResultList.add(wordCCResult)
                        } while (it.moveToNext())
                    } else {
                        // 英汉词典
                        do {
                            val wordECResult = DictionaryECResult()
                            wordECResult.name = it.getString(it.getColumnIndex("name")).trim()
                            wordECResult.category = it.getString(it.getColumnIndex("part")).trim()
                            wordECResult.spell_en = it.getString(it.getColumnIndex("en")).trim()
                            wordECResult.spell_am = it.getString(it.getColumnIndex("am")).trim()
                            wordECResult.means = it.getString(it.getColumnIndex("means")).trim()
                            wordECResult.setTransType(DictionaryBaseResult.TransType.EC)
                            wordResultList.add(wordECResult)
                        } while (it.moveToNext())
                    }
                }
                // Lists.reverse yields the rows in reverse order, so rows A, B, C come back as C,
                // B, A.
                return DictionaryLocalResult(Lists.reverse(wordResultList), !isCC)
            }
        }

        return DictionaryLocalResult(ArrayList<DictionaryBaseResult>(), !isCC)
    }


    /**
     * markDictionaryDownload runs first, which also detaches the database when possible. Only
     * IOException from the delete is caught, and it is logged at debug level.
     */
    fun deleteDictionary(item: DictionaryItem) {
        markDictionaryDownload(item, false)
        try {
            val dictionaryFilePath = DictionaryLoader.instance.getDictionaryPath(item)
            val file = File(dictionaryFilePath)
            Files.forceDelete(file)
        } catch (e: IOException) {
            WRLog.log(Log.DEBUG, TAG, "deleteDictionary fail:" + item.itemId
                    + ",url:" + item.url + ",e:" + e)
        }
    }

    /**
     * The callable runs on each subscription, so every subscriber gets a freshly built list.
     */
    val allDictionaryItem: Observable<DictionaryList> get() {
            return   Observable.fromCallable{
             DictionaryList().also {
                 it.data = localDictionaryItem
             }
            }
    }

    /**
     * Always returns the same two items, ids 0 and 1 with fixed sizes, with url holding the file
     * name and download set true, whether or not the files exist.
     */
    val localDictionaryItem: MutableList<DictionaryItem> get() {
        var cacheDirectory = File(DictionaryLoader.DICT_DOWNLOAD_PATH)
        val ccPath = "${cacheDirectory.path}${File.separator}${DIC_CC_NAME}"
        val ecPath = "${cacheDirectory.path}${File.separator}${DIC_EC_NAME}"
        val list = mutableListOf<DictionaryItem>()

        var item  = DictionaryItem().apply {
            itemId = 0
            name = DIC_CC_ITEM_NAME
            size = 4853752
            url = DIC_CC_NAME
            download = true
        }
        list.add(item)

        item  = DictionaryItem().apply {
            itemId =  1
            name = DIC_EC_ITEM_NAME
            size = 10680884
            url = DIC_EC_NAME
            download = true
        }
        list.add(item)

        return list
    }

    fun deleteAllDictionaryList() {
        // Removes every row of the DictionaryItem table through writableDatabase.
        writableDatabase.execSQL(sqlDeleteDictionaryItem)
    }

    /**
     * Persists the flag through item.update. On false, the value from getDictionaryPath is checked
     * against DictionaryStorage's alias set and detached under that same value.
     */
    fun markDictionaryDownload(item: DictionaryItem, download: Boolean) {
        item.setDownload(download)
        item.update(writableDatabase)
        if (!download) {
            var dbPath = DictionaryLoader.instance.getDictionaryPath(item)
            if ( DictionaryStorage.instance.isDBAttached(dbPath)) {
                DictionaryStorage.instance.detachDB(dbPath)
            }
        }
    }

    fun isAssetsFileExists(name: String): Boolean {

        // Returns false for an empty name, a null listing, or any exception from the asset
        // manager.
        if (name.isNullOrEmpty()) return false
        try {
            var asset = ModuleContext.app.context.assets
            val list = asset.list(DIC_ASSETS_PATH)

            return list?.contains(name) ?: false
        }catch (e: Exception) {
            WRLog.log(Log.ERROR, TAG, "isAssetsFileExists fail $name", e)
        }
        return false
    }


}
