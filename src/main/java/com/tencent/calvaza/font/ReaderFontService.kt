/*
 * Keeps the list of reader font providers, built from the font list stored in KVFontList and
 * refreshed from the server. doInitFont builds providers from the stored list at startup and first
 * promotes any finished downloads. requestNetFontList fetches the list on a background scheduler
 * and hands it to parseNetResult. parseNetResult stores the list, checks local font files against
 * the server versions, and schedules handleProviderList on the main thread. handleProviderList
 * replaces the shared provider list, registers each provider in FontDataSource and caches per-font
 * version counters. readerFontList and getFontTypeSettingVersion read that cached state.
 */
package com.tencent.calvaza.font

import android.util.Log

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.buscollect.WRBusCollect
import com.tencent.calvaza.kvDomain.generate.FontItem
import com.tencent.calvaza.kvDomain.generate.KVFontList
import com.tencent.calvaza.kvDomain.generate.KVFontVersion
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.parseutil.FileUtils
import com.tencent.calvaza.reader.layout.PaintManager
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.isSmallDevice

import java.io.File

import okhttp3.Request

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

object ReaderFontService {
    const val TAG = "ReaderFontService"
    val availableFilePath = FontRepo.readerAvailableFontsPath
    val downloadingFilePath = FontRepo.readerDownloadingFontsPath
    const val SI_YUAN_SONG_TI_FONT = "syst"
    const val FANG_ZHENG_LAN_TING_HEI_FONT = "fzlth"

    /**
     * Replaced as a whole by handleProviderList; readerFontProviderList exposes this same list
     * read-only rather than a copy.
     */
    private val mutableReaderFontProviderList = mutableListOf<FontProvider>()
    val readerFontProviderList: List<FontProvider>
        get() = mutableReaderFontProviderList

    private fun handleProviderList(fontProviderList: List<FontProvider>) {
        WRLog.log(Log.INFO, TAG, "handleProviderList ${fontProviderList.size}")
        mutableReaderFontProviderList.clear()
        mutableReaderFontProviderList.addAll(fontProviderList)

        // 所有的网络字体都要保存到 FontDataSource 里
        fontProviderList.forEach { FontDataSource.save(it.fontInfo.name, it) }

        val fontSetting = ReaderSQLiteStorage.sharedInstance()?.setting
        // With no stored setting this is empty, which matches no font name.
        val fontIdList = fontSetting?.fontName ?: ""
        val readerFont = FontRepo.mapOldNameToNewName(fontIdList)

        fontProviderList.forEach {
            val name = it.fontInfo.name
            KVFontVersion(name).also {
                // Caches the counter that doInitFont bumps each time a download is promoted;
                // getFontTypeSettingVersion reads it and gives 0 for unknown or null names.
                readerFontTypeSettingVersionList[name] = it.fontVersion
            }
            // Only when the current reader font's downloaded provider is ready is the setting
            // rewritten, storing the mapped name in place of whatever name was saved.
            if (it is ReaderNetDownloadFontProvider && it.isReady() && name == readerFont && fontSetting != null) {
                fontSetting?.fontName = readerFont
                ReaderSQLiteStorage.sharedInstance()?.saveSetting(fontSetting)
            }
        }
    }

    private val readerFontTypeSettingVersionList = mutableMapOf<String, Int>()
    fun getFontTypeSettingVersion(name: String?): Int {
        return readerFontTypeSettingVersionList[name ?: ""] ?: 0
    }

    val readerFontList: List<FontProvider>
        get() {
            // Until providers are loaded, for example before login or before the first fetch, the
            // list comes from FontRepo instead.
            if (mutableReaderFontProviderList.isNotEmpty()) {
                val defaultFont = FontRepo.getFontProvider("system_default")
                val fromNetFontProviderList = mutableReaderFontProviderList.filterNot {
                    // On the e-ink launcher the "fzlth" entry is hidden, and "system_default" is
                    // always put first when FontRepo has it.
                    it.fontInfo.name == "fzlth" && ModuleContext.isEinkLauncher()
                }.toMutableList()
                if (defaultFont != null) fromNetFontProviderList.add(0, defaultFont)
                return fromNetFontProviderList.map {
                    // 把assets字体的显示信息替换成网络的
                    val item = it
                    // On the e-ink launcher a bundled assets font stored under the old name is
                    // used in place of the downloaded one when both have the same non-null
                    // version. Its fontInfo is overwritten in place with the server's display
                    // fields, so the change persists in FontDataSource. If the versions differ,
                    // the downloaded provider is kept. Any other provider passes through
                    // unchanged.
                    if (item is ReaderNetDownloadFontProvider && ModuleContext.isEinkLauncher()) {
                        val defaultFont = FontDataSource.get(FontRepo.mapNewNameToOldName(item.fontInfo.name))
                        if (defaultFont is AssetsFontProvider ) {
                            if (defaultFont.fontInfo.version != null && defaultFont.fontInfo.version == item.fontInfo.version) {
                                defaultFont.fontInfo.apply {
                                    url = item.fontInfo.url
                                    displayText = item.fontInfo.displayText
                                    suffix = item.fontInfo.suffix
                                    previewImageUrl = item.fontInfo.previewImageUrl
                                    postScriptName = item.fontInfo.postScriptName
                                    zipSize = item.fontInfo.zipSize
                                    fileSize = item.fontInfo.fileSize
                                    baseRegularValue = item.fontInfo.baseRegularValue
                                    isVIPFont = item.fontInfo.isVIPFont
                                    fontType = item.fontInfo.fontType
                                    fontTypeIndex = item.fontInfo.fontTypeIndex
                                    singleTypeIndex = item.fontInfo.singleTypeIndex
                                }
                                return@map defaultFont
                            } else {
                                return@map item
                            }
                        }
                    }
                    it
                }
            }

            return FontRepo.getReaderFontList()
        }

    val FONT_LIST_URL: String
        get() {
            // The list type is picked per device: e-ink launcher first, then small devices, then
            // everything else.
            return when {
                ModuleContext.isEinkLauncher() -> WRKotlinService.microServiceUrl + "feconfig/font/list?type=einklauncher_new"
                isSmallDevice(WRApplicationContext.sharedContext()) -> WRKotlinService.microServiceUrl + "feconfig/font/list?type=android"
                else -> WRKotlinService.microServiceUrl + "feconfig/font/list?type=eink_new"
            }
        }


    fun parseNetResult(netList: List<FontItem>) {
        if (netList.isNullOrEmpty()) return
        val kvFontList = KVFontList()
        val localList = kvFontList.fontList
        // Counted as unchanged only when the sizes match and every item is equal at the same
        // index, so a simple reorder counts as a change.
        var hasNoChanges = localList.size == netList.size
        if (hasNoChanges) {
            localList.forEachIndexed { index, fontItem ->
                if (fontItem != netList.getOrNull(index)) {
                    hasNoChanges = false
                }
            }
        }
        // Skips work only when providers are already loaded; the first fetch after start still
        // rebuilds them even if nothing changed.
        if (hasNoChanges && readerFontProviderList.isNotEmpty()) {
            return
        }

        // The new list is stored before the files are checked, so the next doInitFont builds from
        // it.
        kvFontList.fontList = netList.toMutableList()
        kvFontList.update()

        val fontSetting = ReaderSQLiteStorage.sharedInstance()?.setting
        val enFontIdList = fontSetting?.enFontName ?: ""
        val fontIdList = fontSetting?.fontName ?: ""
        val readerFont = FontRepo.mapOldNameToNewName(fontIdList)
        val tempList = mutableListOf<FontProvider>()
        netList.forEach {
            // Items missing font, suffix or version are skipped entirely, without a provider.
            val font = it.font ?: return@forEach
            val suffix = it.suffix ?: return@forEach
            val version = it.version ?: return@forEach

            val localFilePath = "$availableFilePath${File.separator}$font.$suffix"
            val fontFile = File(localFilePath)
            // A null provider here, for example when url or fontCNName is missing, still lets the
            // local file be checked, but nothing is added to the list.
            val fontProvider = it.toFontProvider()
            if (fontProvider != null) {
                tempList.add(fontProvider)
            }
            val oldFontProvider = FontRepo.getFontProvider(FontRepo.mapNewNameToOldName(font))
            val sysFontVersion = oldFontProvider?.fontInfo?.version
            if (fontFile.exists()) {
                val parsedObject = TTFParsedObject(font)
                try {
                    parsedObject.parse(localFilePath)
                    val fontVersion = parsedObject.version

                    val errorReason = parsedObject.toString()
                    var invalidFont = ""
                    // A parsed version of -1 marks a file that could not be read as a font; its
                    // SHA-256 is then compared with the server's checksum.
                    val isInvalidFont = fontVersion == -1f
                    if (isInvalidFont) {
                        invalidFont = FileUtils.calSha256(fontFile)
                        WRBusCollect.logPerformance("TTF_PARSE_ERROR",
                            0, 0,
                            font, (invalidFont == it.Sha256).toString())
                    }
                    // A local file is stale when it is unreadable with a checksum that differs
                    // from the server's, or when it is readable but older. For example, parsed
                    // version 3 against server version 4 is stale. Stale files that are in use get
                    // reloaded, and the rest are deleted.
                    if (isInvalidFont && invalidFont != it.Sha256 ||
                        !isInvalidFont && fontVersion < version
                    ) {
                        // 非法字体文件，只自动加载默认字体和阅读字体，别的不用
                        if (font == enFontIdList || font == fontIdList || font == readerFont) {
                            fontProvider?.load(true)
                        } else {
                            fontFile.delete()
                        }
                    }
                } catch (err: Exception) {
                    // Parse failures are only logged, and the file is left as it is.
                    WRLog.log(Log.DEBUG, TAG, "parse $font fail")
                }
            } else {
                // 内置字体版本低于网络版本时，下载正在使用的字体
                if (ModuleContext.isEinkLauncher() && !fontFile.exists()
                    && sysFontVersion != null && sysFontVersion < version
                    && (font == enFontIdList || font == fontIdList || font == readerFont)) {
                    fontProvider?.load(true)
                }
            }
        }
        // handleProviderList runs on the main thread, while parseNetResult itself runs on the
        // background scheduler from requestNetFontList. Errors are swallowed.
        Observable.fromCallable { handleProviderList(tempList) }
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe({}) {}
    }

    fun requestNetFontList() {
        // The request runs on the background scheduler. A non-success response throws, so it ends
        // in the error handler and is logged there.
        Networks.fireRequest(Request.Builder().url(FONT_LIST_URL))
            .map {
                if (!it.isSuccessful) {
                    throw RuntimeException(it.message())
                }
                // An empty or missing body yields no items, so parseNetResult is not called.
                val fontRes = JSON.parseObject(it.body()?.string() ?: "", FontListRes::class.java)
                fontRes?.items?.let {
                    parseNetResult(it)
                }
            }
            .subscribeOn(WRSchedulers.background())
            .subscribe({
            }, {
                WRLog.log(Log.ERROR, TAG, "requestNetFontList fail", it)
            })
    }

    fun doInitFont() {
        WRLog.log(Log.INFO, TAG, "doInitFont start")
        // Without a logged-in account nothing is loaded, so readerFontList keeps falling back to
        // FontRepo.
        if (!AccountManager.hasLoginAccount()) return
        val start = System.currentTimeMillis()
        val localFontList = KVFontList().fontList
        val tempList = mutableListOf<FontProvider>()

        localFontList.forEach {
            val fontProvider = it.toFontProvider() ?: return@forEach
            val fontId = fontProvider.fontInfo.name
            tempList.add(fontProvider)
            //本地字体表里的字体ID
            // 下载中正在下载的未完成文件
            val downloadingFile = File("$downloadingFilePath${File.separator}$fontId.${fontProvider.fontInfo.suffix}")
            // 本地可用的文件
            val fontFile = File("$availableFilePath${File.separator}$fontId.${fontProvider.fontInfo.suffix}")
            try {
                // A completed download left in the downloading folder is promoted. It is copied
                // over the available file, then deleted, and the version counter is bumped. If the
                // copy fails, the downloading file stays and the counter is not changed.
                if (downloadingFile.exists()) {
                    downloadingFile.copyTo(fontFile, overwrite = true)
                    downloadingFile.delete()
                    KVFontVersion(fontId).also {
                        it.fontVersion++
                        it.update()
                    }
                }
            } catch (err: Exception) {
                WRLog.log(Log.ERROR, TAG, "downloadingFile copyTo onError", err)
            }
        }

        // This runs on the caller's thread, after all promotions, so the bumped counters are the
        // ones cached.
        handleProviderList(tempList)

        val cost = System.currentTimeMillis() - start
        WRLog.log(Log.INFO, TAG, "doInitFont cost $cost")
        WRBusCollect.logPerformance("doInitFont", cost, 0)
        // Referencing PaintManager on the background scheduler makes its object initialiser run
        // off the caller's thread. Errors are dropped.
        Observable.fromCallable { PaintManager }
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { t -> Observable.empty() }
                .subscribe()
    }
}
