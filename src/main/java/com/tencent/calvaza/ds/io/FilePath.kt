/*
 * Wraps an Android Uri; strForLog and toString both yield uri.toString(), with strForLog computed
 * once at construction.
 */
package com.tencent.calvaza.ds.io

import android.net.Uri

class FilePath(val uri: Uri) {

    val strForLog = uri.toString()


    override fun toString(): String {
        return uri.toString()
    }

}
