/*
 * Holds a preload entry's fields, and compareTo orders entries by idx, ascending.
 */
package com.tencent.calvaza.book

class PreloadState(var uid: Int, var idx: Int, var price: Float, var isPaid: Boolean, val isContentDownload: Boolean) : Comparable<PreloadState> {
    override fun compareTo(another: PreloadState): Int {
        return idx - another.idx
    }
}
