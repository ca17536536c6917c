/*
 * Holds per-chapter preload status; compareTo orders instances by idx for sorted lists.
 */
package com.tencent.calvaza.chapter.domain

class PreloadState(var uid: Int, var idx: Int, var price: Float, var isPaid: Boolean, val isContentDownload: Boolean) : Comparable<PreloadState> {

    override fun compareTo(another: PreloadState): Int {
        return idx - another.idx
    }
}
