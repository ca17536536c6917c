/*
 * Extracts a zip archive onto disk and skips any entry whose canonical path would fall outside the
 * target folder. It also adapts a Java Enumeration to a Kotlin Iterator, so the zip entries can be
 * walked as a sequence.
 */
package com.tencent.calvaza.ds.io

import java.io.File
import java.io.FileOutputStream
import java.util.Enumeration
import java.util.zip.ZipFile

fun File.unzipTo(dest: File) {
    dest.mkdirs()
    val destDir = dest.canonicalFile
    ZipFile(this).use { zipFile: ZipFile ->
        zipFile.entries().asIterator.asSequence().filterNotNull().forEach { entry ->
            val f = File(dest, entry.name)
            // An entry name that climbs out through ../ resolves outside destDir and is skipped
            // silently.
            if (!f.isInside(destDir)) {
                return@forEach
            }
            if (entry.isDirectory) {
                f.mkdirs()
            } else if (!entry.name.startsWith("__MACOSX")) {
                zipFile.getInputStream(entry).use { input ->
                    FileOutputStream(f).buffered().use { output ->
                        input.copyTo(output)
                        output.flush()
                    }
                }
            }
        }
    }
}

private fun File.isInside(baseDir: File): Boolean {
    val target = canonicalFile
    // Adding a separator stops a sibling such as /data/out2 from matching the base /data/out.
    return target == baseDir || target.path.startsWith(baseDir.path.trimEnd(File.separatorChar) + File.separator)
}

/**
 * hasNext and next delegate to the Enumeration, so the iterator shares its single-pass state.
 */
val <E> Enumeration<E>.asIterator: Iterator<E>
    get() = object : Iterator<E> {
        override fun hasNext(): Boolean {
            return this@asIterator.hasMoreElements()
        }

        override fun next(): E {
            return this@asIterator.nextElement()
        }

    }
