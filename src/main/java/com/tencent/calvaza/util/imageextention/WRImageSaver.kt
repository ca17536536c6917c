package com.tencent.calvaza.util.imageextention

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri

import androidx.core.content.FileProvider

import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.util.WRLog

import java.io.File

import moai.io.Files

object WRImageSaver {
    private const val DIR_NAME = "CalvaZaImage"
    private const val TAG = "WRImageSaver"
    const val SUFFIX_JPEG = "."
    const val DEST_WIDTH = 1125
    const val DEST_WIDTH_ORIGINAL = -1
    const val DEST_HEIGHT = 1848

    /**
     * ".png" selects PNG; every other suffix, including the default ".jpeg", is compressed as
     * JPEG.
     */
    private fun convertFormatFromSuffix(suffix: String) = if (suffix == ".png") {
        Bitmap.CompressFormat.PNG
    } else {
        Bitmap.CompressFormat.JPEG
    }

    /**
     * Returns null for a null or missing file; otherwise a content URI under the
     * "<package>.fileprovider" authority, with read access granted to the package named in the
     * call.
     */
    private fun getFileUri(context: Context, file: File?): Uri? {
        file ?: return null
        if (file.exists()) {
            val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            return uri
        }
        return null
    }

    fun saveInnerImage(
        context: Context,
        bitmap: Bitmap,
        tag: String = "",
        saveInCacheDir: Boolean = false,
        suffix: String = ".jpeg",
        quality: Int = 70
    ): Uri? {
        // nanoTime keeps names distinct across repeated saves with the same tag; a blank tag is
        // left out of the name.
        val name = if (tag.isBlank()) {
            "calvaza_image_${System.nanoTime()}$suffix"
        } else {
            "calvaza_image_${tag}_${System.nanoTime()}$suffix"
        }
        // The directory always comes from the application context; the passed context is used only
        // to build the URI.
        val parentDir = if (saveInCacheDir) {
            ModuleContext.app.context.cacheDir
        } else {
            ModuleContext.app.context.filesDir
        }
        val dir = File(parentDir, DIR_NAME)
        Files.mkdirs(dir)
        val target = File(dir, name)
        // Any failure while writing or building the URI is logged and returns null instead of
        // throwing.
        return try {
            target.outputStream().use {
                bitmap.compress(
                    convertFormatFromSuffix(suffix),
                    quality,
                    it
                )
            }
            getFileUri(context, target).also {
                WRLog.log(4, TAG, "saveInnerImage res $it")
            }
        } catch (e: Throwable) {
            WRLog.log(6, TAG, "error on save Inner bitmap", e)
            null
        }
    }
}
