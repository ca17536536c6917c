/*
 * Builds a File for the mp_cover folder under the app's files directory on each call.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.WRApplicationContext
import java.io.File

private object ImgDir : () -> File {
    override fun invoke(): File {
        return File(WRApplicationContext.sharedContext().filesDir, "mp_cover")
    }
}
