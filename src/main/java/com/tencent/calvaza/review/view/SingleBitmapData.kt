/*
 * Bundles a selection bitmap clip with the book's title, author and id; bitmap holds the clip's
 * content as read at construction.
 */
package com.tencent.calvaza.review.view

import android.graphics.Bitmap

import com.tencent.calvaza.reader.container.touch.SelectionClip

data class SingleBitmapData(
        val bitmapClip: SelectionClip.BitmapClip,
        val bookTitle: String,
        val author: String,
        val bookId: String) {

    val bitmap: Bitmap = bitmapClip.content
}
