/*
 * Wraps a pdfium bookmark as a QMUI section model for diffing. Items match by page index alone,
 * while content matches by title and page. Parcelling carries only level.
 */
package com.tencent.calvaza.pdf

import android.os.Parcel
import android.os.Parcelable
import com.qmuiteam.qmui.widget.section.QMUISection
import com.shockwave.pdfium.PdfDocument

class PdfBookMark() : Cloneable, QMUISection.Model<PdfBookMark>, Parcelable {

    override fun isSameContent(other: PdfBookMark): Boolean {
        return other.title == title && other.pageIdx == pageIdx
    }

    override fun isSameItem(other: PdfBookMark): Boolean {
        // Two bookmarks that point at the same page count as the same item, even if their titles
        // differ.
        return other.pageIdx==pageIdx
    }

    var bookMark: PdfDocument.Bookmark? = null

     var level: Int = 0
     /**
      * This holds the raw pdfium children, not wrapped PdfBookMark objects.
      */
     var children:List<PdfDocument.Bookmark> = ArrayList<PdfDocument.Bookmark>()
    var title: String? = null

    fun hasChildren() = children.size != 0
    var pageIdx: Long = 0

    constructor(bookMark: PdfDocument.Bookmark) : this() {
        children = bookMark.children
        title = bookMark.title
        pageIdx = bookMark.pageIdx
        this.bookMark = bookMark
    }

    constructor(parcel: Parcel) : this() {
        level = parcel.readInt()
    }

    /**
     * Only level is written here, and createFromParcel reads it back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(level)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares children and bookMark with the
     * original.
     */
    override fun clone(): PdfBookMark {
        return super.clone() as PdfBookMark
    }

    override fun cloneForDiff(): PdfBookMark {
        return clone()
    }
    companion object CREATOR : Parcelable.Creator<PdfBookMark> {
        override fun createFromParcel(parcel: Parcel): PdfBookMark {
            return PdfBookMark(parcel)
        }

        override fun newArray(size: Int): Array<PdfBookMark?> {
            return arrayOfNulls(size)
        }
    }

}
