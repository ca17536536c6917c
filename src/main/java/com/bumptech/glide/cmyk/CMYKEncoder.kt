/*
 * Re-encodes JPEG streams whose scan header declares four components by decoding them to a Bitmap
 * and writing them to the target file as JPEG at quality 95. Every other stream goes to
 * StreamEncoder's own encode, and so does every stream when convertCMYKImage() is false. The
 * stream is marked first so that getModel can read markers through getUInt8 and getUInt16. It is
 * then reset, so the decoder or the base encoder sees it from its first byte.
 */
package com.bumptech.glide.cmyk

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.model.StreamEncoder
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream
import com.tencent.calvaza.imgloader.ImgLoaderModule

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * 处理 cmyk 编码
 */
internal class CMYKEncoder(private val byteArrayPool: ArrayPool) :
    StreamEncoder(byteArrayPool) {

    /**
     * Color model of a JPEG image.
     */
    enum class ImageModel {
        GRAY,
        RGB,
        CMYK,
        UNKNOWN
    }

    override fun encode(data: InputStream, file: File, options: Options): Boolean {
        return if (ImgLoaderModule.convertCMYKImage()) {
            // cannot mark data stream, use buffered stream.
            val e = if (!data.markSupported()) {
                RecyclableBufferedInputStream(data, byteArrayPool)
            } else {
                data
            }
            try {
                // Reset stays valid only while getModel reads at most MARK_READ_LIMIT bytes past
                // this mark, and bytes skipped over segments count toward it.
                e.mark(MARK_READ_LIMIT)
                val model = getModel(e)
                // Rewinds so both branches below start at the 0xFFD8 prefix.
                e.reset()

                when (model) {
                    ImageModel.CMYK -> {
                        var outputStream: OutputStream? = null
                        var bitmap: Bitmap? = null
                        try {
                            val startTime = System.currentTimeMillis()
                            outputStream = FileOutputStream(file)
                            // If decodeStream yields null, compress is skipped and this branch
                            // still returns true.
                            bitmap = BitmapFactory.decodeStream(e)
                            bitmap?.compress(Bitmap.CompressFormat.JPEG, 95, outputStream)
                            // The reported milliseconds cover opening the file, decoding and
                            // compressing.
                            ImgLoaderModule.logReportCMYK2RGB(
                                (System.currentTimeMillis() - startTime).toInt()
                            )
                        } catch (throwable: Throwable) {
                            // The bitmap and file are freed before rethrowing. An IOException is
                            // then turned into false by the outer catch, and any other throwable
                            // propagates.
                            if (bitmap != null) {
                                bitmap.recycle()
                            }

                            if (outputStream != null) {
                                outputStream.close()
                            }

                            throw throwable
                        }

                        if (bitmap != null) {
                            bitmap.recycle()
                        }

                        if (outputStream != null) {
                            outputStream.close()
                        }

                        true
                    }
                    else -> {
                        // GRAY, RGB and UNKNOWN images pass the rewound stream to the base encoder
                        // unchanged.
                        super.encode(e, file, options)
                    }
                }
            } catch (ioException: IOException) {
                // Both paths yield false.
                if (Log.isLoggable(TAG, 3)) {
                    return false
                }

                false
            } finally {
                // only release the buffered stream created here
                if (e !== data && e is RecyclableBufferedInputStream) {
                    e.release()
                }
            }
        } else {
            // With conversion off, the stream is passed on without marking or wrapping.
            super.encode(data, file, options)
        }
    }

    /**
     * Walks JPEG segments after the 0xFFD8 start. At SOS it skips the length and reads the
     * component count: 1 gives GRAY, 3 RGB, 4 CMYK. Any other segment's big-endian length includes
     * its own two bytes, so FF E0 00 10 skips 14 bytes.
     */
    private fun getModel(data: InputStream): ImageModel {
        return try {
            if (getUInt16(data) == EXIF_MAGIC_NUMBER) {
                // A byte other than 0xFF where a marker prefix belongs ends the walk with UNKNOWN.
                while (getUInt8(data) == SEGMENT_START_ID) {
                    val marker = getUInt8(data)
                    if (marker == SEGMENT_SOS) {
                        getUInt16(data)
                        when (getUInt8(data)) {
                            1 -> return ImageModel.GRAY
                            3 -> return ImageModel.RGB
                            4 -> return ImageModel.CMYK
                            else -> return ImageModel.UNKNOWN
                        }
                    } else if (marker == MARKER_EOI) {
                        return ImageModel.UNKNOWN
                    }
                    val len = getUInt16(data)
                    data.skip((len - 2).toLong())
                }
                ImageModel.UNKNOWN
            } else {
                ImageModel.UNKNOWN
            }
        } catch (e: Exception) {
            // Hitting end of stream or any other parse error gives UNKNOWN, which routes the
            // stream to the base encoder.
            ImageModel.UNKNOWN
        }
    }

    @Throws(IOException::class)
    private fun getUInt16(`in`: InputStream): Int {
        // Big-endian: bytes 0xFF then 0xD8 give 0xFFD8.
        return getUInt8(`in`) shl 8 or getUInt8(`in`)
    }

    @Throws(IOException::class)
    private fun getUInt8(data: InputStream): Int {
        val result = data.read()
        // read() signals end of stream with -1, so it is raised as an IOException rather than
        // returned as a byte value.
        if (result < 0) {
            throw IOException("end of stream")
        } else {
            return result and 255
        }
    }

    companion object {

        private const val TAG = "CMYKEncoder"

        /**
         * Maximum number of bytes read ahead while inspecting the image header.
         */
        private const val MARK_READ_LIMIT = 5 * 1024 * 1024

        /**
         * Prefix byte of every segment marker.
         */
        private const val SEGMENT_START_ID = 0xFF

        /**
         * End of image marker.
         */
        private const val MARKER_EOI = 0xD9

        /**
         * first segment marker, after which no other segment may occur.
         */
        private const val SEGMENT_SOS = 0xDA

        /**
         * Magic number to identify JPEG.
         */
        private const val EXIF_MAGIC_NUMBER = 0xFFD8

    }

}
