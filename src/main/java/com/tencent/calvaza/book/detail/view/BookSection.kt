/*
 * A section that shows all its data as one row: the header at 0, the whole data list at 1 and an
 * optional footer at 2.
 */
package com.tencent.calvaza.book.detail.view

class BookSection constructor(type: Int, title: CharSequence, viewType: Int, footer: CharSequence, hasFooter: Boolean): Section(type, title, viewType, footer, hasFooter) {
    override fun clone(): BookSection {
        // The new section's data receives the same element references, so only the list itself is
        // separate.
        return BookSection(listType, title, dataItemViewType, footerText, hasFooter).apply {
            data.addAll(this@BookSection.data)
        }
    }

    override fun itemCount(): Int {
        // For example, nonempty data with a footer gives 3 and without one gives 2, so position 2
        // is never requested; empty data hides the whole section, header included.
        return if (data.isNotEmpty()) (1 + (if(hasFooter) 1 else 0) + 1) else 0
    }

    override fun getItemViewType(pos: Int): Int {
        return when (pos) {
            0 -> BookDetailAdapter.ITEM_TYPE_SECTION_HEADER
            1 -> dataItemViewType
            2 -> BookDetailAdapter.ITEM_TYPE_SECTION_FOOTER
            else -> BookDetailAdapter.ITEM_TYPE_UNKNOW
        }
    }

    override fun getItem(pos: Int): Any? {
        return when (pos) {
            0 -> title
            1 -> data
            2 -> footerText
            else -> null
        }
    }
}
