/*
 * Copies a shape file into the app's files directory under a name derived from the MD5 of the
 * shape key. The same key always maps to the same target file, so a later copy replaces the
 * earlier one.
 */
package com.tencent.calvaza

import com.tencent.bugly.common.utils.MD5Utils
import moai.io.Files
import java.io.File

object PencilNoteShapeCopier : (File, String) -> Unit {
    override fun invoke(source: File, shapeKey: String) {
        // A missing source does nothing, and any exception is silently swallowed, so the caller
        // cannot tell whether the copy happened.
        try {
            if (source.exists()) {
                // The key is hashed as UTF-8 bytes and prefixed with "shape" to form the file
                // name.
                val md5 = MD5Utils.getMD5(shapeKey.toByteArray(Charsets.UTF_8))
                val target = File(WRApplicationContext.sharedContext().filesDir, "shape$md5")
                // An existing target is deleted and recreated empty before the copy writes over
                // it.
                if (target.exists()) {
                    target.delete()
                    target.createNewFile()
                }
                Files.copyFile(source, target)
            }
        } catch (_: Exception) {
        }
    }
}
