package com.tencent.calvaza.util.imageextention

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Environment
import android.view.View

import androidx.core.content.FileProvider

import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.util.WRLog

import java.io.File
import java.io.IOException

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

    /**
     * The picture of [view]: drawn at its laid-out size and scaled to DEST_WIDTH wide, the width
     * of a shared picture; with DEST_WIDTH_ORIGINAL (-1) it keeps the view's own size. A view not
     * laid out yet is measured first, [previewWidth] wide when that is given. Null when the view
     * has no size or the bitmap cannot be made.
     */
    @JvmStatic
    fun createBitmap(context: Context?, view: View, previewWidth: Int): Bitmap? {
        if (view.width <= 0 || view.height <= 0) {
            val widthSpec = if (previewWidth > 0) {
                View.MeasureSpec.makeMeasureSpec(previewWidth, View.MeasureSpec.EXACTLY)
            } else {
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            }
            view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        val width = view.width
        val height = view.height
        if (width <= 0 || height <= 0) {
            return null
        }
        val scale = if (previewWidth == DEST_WIDTH_ORIGINAL) 1f else DEST_WIDTH.toFloat() / width
        return try {
            val bitmap = Bitmap.createBitmap(Math.max(1, (width * scale).toInt()),
                    Math.max(1, (height * scale).toInt()), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.scale(scale, scale)
            view.draw(canvas)
            bitmap
        } catch (e: Throwable) {
            WRLog.log(6, TAG, "error on create bitmap of view", e)
            null
        }
    }

    /**
     * The file a shared picture is saved to: [fileName] in this app's folder of the shared
     * pictures directory (made when missing); null when no external storage is mounted or the
     * folder cannot be made.
     */
    @JvmStatic
    fun getShareFile(fileName: String): File? {
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            return null
        }
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), DIR_NAME)
        if (!dir.exists() && !dir.mkdirs()) {
            return null
        }
        return File(dir, fileName)
    }

    /**
     * Writes [bitmap] to [file] (PNG for a ".png" name, JPEG otherwise) at [quality]; with
     * [makeVisibleInGallery] the media scanner is told about the file so galleries list it.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun saveImage(context: Context?, bitmap: Bitmap, file: File, quality: Int, makeVisibleInGallery: Boolean) {
        file.parentFile?.let { Files.mkdirs(it) }
        val dot = file.name.lastIndexOf('.')
        val suffix = if (dot >= 0) file.name.substring(dot) else SUFFIX_JPEG
        file.outputStream().use {
            bitmap.compress(convertFormatFromSuffix(suffix), quality, it)
        }
        if (makeVisibleInGallery && context != null) {
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
        }
    }

    /**
     * Saves [bitmap] as a new JPEG (quality 70) in the app's image folder, or in the shared
     * pictures folder when it is to be seen in galleries. The file, or null when it could not be
     * written.
     */
    @JvmStatic
    fun saveImage(context: Context, bitmap: Bitmap, makeVisibleInGallery: Boolean): File? {
        val parentDir = if (makeVisibleInGallery) {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        } else {
            ModuleContext.app.context.filesDir
        }
        val target = File(File(parentDir, DIR_NAME), "calvaza_image_${System.nanoTime()}.jpeg")
        return try {
            saveImage(context, bitmap, target, 70, makeVisibleInGallery)
            target
        } catch (e: Throwable) {
            WRLog.log(6, TAG, "error on save bitmap", e)
            null
        }
    }
}
