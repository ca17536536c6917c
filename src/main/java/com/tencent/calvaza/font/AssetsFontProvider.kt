/*
 * Provides a typeface for one FontInfo, built once on first use from a bundled asset under fonts/,
 * else from the downloaded file in FontRepo.fontsPath, else Typeface.DEFAULT. Because the lazy
 * value always yields a typeface and nothing is fetched here, isReady() reports true
 * unconditionally.
 */
package com.tencent.calvaza.font

import android.graphics.Typeface
import com.tencent.calvaza.modulecontext.ModuleContext
import java.io.File

class AssetsFontProvider(fontInfo: FontInfo) : FontProvider(fontInfo){

    // Bundled asset first, then a previously downloaded file, otherwise the system default
    private val typefaceCache: Typeface?  by lazy{
        if (isAssetsFileExists(fontInfo.name)) {
            try {
                return@lazy Typeface.createFromAsset(ModuleContext.app.context.assets, "fonts" + File.separator + fontInfo.name)
            } catch (e: Exception) {
            }
        }
        if (!fontInfo.downloadedFileName.isNullOrEmpty()) {
            try {
                val file = File(FontRepo.fontsPath + File.separator + fontInfo.downloadedFileName)
                if (file.exists()) {
                    return@lazy Typeface.createFromFile(file)
                }
            } catch (e: Exception) {
            }
        }
        Typeface.DEFAULT
    }

    companion object {
        @JvmStatic
        fun isAssetsFileExists(name: String): Boolean {
            if (name.isEmpty()) {
                return false
            }
            return try {
                val files = ModuleContext.app.context.assets.list("fonts")
                files?.contains(name) ?: false
            } catch (e: Exception) {
                false
            }
        }
    }

    override fun typeface(): Typeface? = typefaceCache

    override fun isReady(): Boolean = true
}
