/*
 * Callback that draws the cover drawable into a bitmap half its width and height and writes the
 * result as a PNG at quality 75. It then publishes the book id on ReadBookService's cover flow.
 * The Boolean it receives is not read. It does nothing when check is set and the file already
 * exists, and failures are logged without the error.
 */
package com.tencent.calvaza.ds.book

import android.graphics.Bitmap
import android.graphics.Canvas
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.officialarticle.view.MPCoverDrawable
import java.io.File
import java.io.FileOutputStream

internal class SaveMpCoverCallback(
    private val file: File,
    private val check: Boolean,
    private val width: Int,
    private val height: Int,
    private val drawable: MPCoverDrawable,
    private val bookId: String
): (Boolean) -> Unit {

    override fun invoke(result: Boolean) {
        if (file.exists() && check){
            return
        }
        try {
            // The cover is rendered at half size
            val bitmap: Bitmap =
                Bitmap.createBitmap(width / 2, height / 2, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // Halving the canvas scale lets the full-size drawing fit the half-size bitmap; a 600
            // by 800 cover is saved as 300 by 400.
            canvas.scale(0.5f, 0.5f)
            drawable.draw(canvas)
            val fos = FileOutputStream(file).buffered(DEFAULT_BUFFER_SIZE)
            fos.use {
                bitmap.compress(
                    Bitmap.CompressFormat.PNG,
                    75,
                    fos
                )
                fos.flush()
            }
            ReadBookService.innerMpCoverRefreshFlow.value = bookId
            logger.info("ReadBookService", "saveMpCover: over $bookId ${file.absoluteFile}")
        }
        catch (e: Throwable){
            logger.warn("ReadBookService", "saveMpCover: failed $bookId")
        }
    }
}
