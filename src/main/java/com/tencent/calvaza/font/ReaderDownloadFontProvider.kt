/*
 * Chooses which file a reader font loads from. When a versioned font is the current reader font
 * and its current-version file is not ready, the version-0 file is loaded instead, so the reader
 * still gets a typeface while the newer file is missing or downloading.
 */
package com.tencent.calvaza.font

import android.graphics.Typeface
import android.util.Log

import com.tencent.calvaza.easylog.ELog

import java.io.File

import moai.io.Files

open class ReaderDownloadFontProvider(fontInfo: FontInfo, url: String, version:Int = 0): DownloadFontProvider(fontInfo, url, version) {

    private val defaultFontPath by lazy { getVersionStoragePath(0) }

    private fun isReaderFont() = getCurrentReaderFont() == fontInfo.name

    override fun clearCache() {
        super.clearCache()
        try {
            // The version-0 file is removed as well; a failure is only logged, so clearCache still
            // completes.
            Files.forceDelete(File(defaultFontPath))
        } catch (err: Exception) {
            ELog.log(Log.ERROR, "DownloadFontProvider", "delete font file failed", err)
        }
    }

    override fun typeface(): Typeface? {
        if (version > 0 && getCurrentReaderFont() == fontInfo.name && !super.isReady()) {
            loadFromPath(defaultFontPath)
        } else {
            loadFromPath(storagePath)
        }
        return cache
    }

    override fun isReady(): Boolean {
        return if (version == 0) {
            super.isReady()
        } else if (getCurrentReaderFont() == fontInfo.name) {
            // The version-0 file counts only while no download runs, so a partly written update
            // never reports ready.
            super.isReady() || !isDownloading() && File(defaultFontPath).exists()
        } else {
            !isDownloading() && File(storagePath).exists()
        }
    }
}
