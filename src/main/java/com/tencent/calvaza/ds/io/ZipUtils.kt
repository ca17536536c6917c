/*
 * Packs a directory tree into a zip file. zip first checks that the source is a directory, then
 * zipFiles walks it recursively. Each file's bytes go under a path relative to the source root,
 * and each subdirectory gets an entry ending in a separator.
 */
package com.tencent.calvaza.ds.io

import com.tencent.calvaza.ds.error.DataSourceException
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@Throws(IOException::class)
fun zip(sourceDirPath: String, outputPath: String) {
    val sourceDir = File(sourceDirPath)
    if (!sourceDir.isDirectory) {
        throw DataSourceException(10009, "$sourceDirPath is not dir")
    }
    ZipOutputStream(BufferedOutputStream(FileOutputStream(outputPath), 8192)).use { out ->
        zipFiles(out, sourceDir, "")
        // Closes the last open entry before flushing; use then closes the stream, which finishes
        // the archive.
        out.closeEntry()
        out.flush()
    }
}

private fun zipFiles(
    out: ZipOutputStream,
    sourceDir: File,
    parentDirPath: String
) {
    // listFiles returns null on an I/O error, so such a folder adds nothing.
    val files = sourceDir.listFiles() ?: return
    for (file in files) {
        if (!file.isDirectory) {
            val entry = ZipEntry(parentDirPath + file.name)
            entry.time = file.lastModified()
            entry.size = file.length()
            out.putNextEntry(entry)
            // Streams the file in chunks and writes only the bytesRead valid bytes of each buffer.
            file.forEachBlock { buffer: ByteArray, bytesRead: Int ->
                out.write(buffer, 0, bytesRead)
            }
        } else {
            // A directory entry such as sub/ ends in a separator, and the same prefix is passed
            // down to the recursion.
            val entry = ZipEntry(parentDirPath + file.name + File.separator)
            entry.time = file.lastModified()
            entry.size = file.length()
            out.putNextEntry(entry)
            zipFiles(out, file, parentDirPath + file.name + File.separator)
        }
    }
}
