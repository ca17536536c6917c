/*
 * Maps section-local positions onto an optional title header, the data rows and an optional footer
 * text; itemCount, getItemViewType and getItem share this layout, so they agree for each position.
 */
package com.tencent.calvaza.book.detail.view

import com.tencent.calvaza.book.model.BookLightReadList

open class Section(val listType: Int, val title: CharSequence, val dataItemViewType: Int,
                        val footerText: CharSequence, var hasFooter: Boolean, var hasHeader: Boolean = true) {

    val data: MutableList<BookLightReadList.BookLightReadData> = mutableListOf()

    open fun itemCount(): Int {
        // An empty section takes no rows at all, header and footer included; with a header, 3
        // items and a footer it takes 5.
        return if (data.isEmpty()) 0 else (if (hasHeader && data.isNotEmpty()) 1 else 0) + data.size + (if (hasFooter) 1 else 0)
    }

    open fun getItemViewType(position: Int): Int {
        //1. 判断是否是 Header View
        //2. 判断是否是 Data View
        //3. 判断是否是 Footer View
        var index = position
        // Without a header, position 0 is the first data row. With a header, 2 items and a footer:
        // 0 is the header, 1–2 are data, 3 is the footer and anything later is unknown.
        if (index == 0) {
            if (hasHeader) {
                return BookDetailAdapter.ITEM_TYPE_SECTION_HEADER
            }
        } else {
            //去除 Header 占用的打位置，后面之后按照Data 和 Footer 占用的位置来计算
            index--
        }
        if (index < data.size) {
            return dataItemViewType
        }
        index -= data.size
        if (hasFooter && index == 0) {
            return BookDetailAdapter.ITEM_TYPE_SECTION_FOOTER
        }
        return BookDetailAdapter.ITEM_TYPE_UNKNOW
    }

    open fun getItem(position: Int): Any? {
        var index = position
        if (index == 0) {
            if (hasHeader) {
                return title
            }
        } else {
            //去除 Header 占用的打位置，后面之后按照Data 和 Footer 占用的位置来计算
            index--
        }
        if (index < data.size) {
            return data[index]
        }
        index -= data.size
        if (hasFooter && index == 0) {
            return footerText
        }
        return null
    }

    open fun clone() : Section {
       // The copy has its own list holding the same data objects, and its hasHeader falls back to
       // the default true.
       return Section(listType, title, dataItemViewType, footerText, hasFooter).also { section -> section.data.addAll(this.data) }
    }
}
