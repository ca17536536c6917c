/*
 * Adapts a list of best-mark entries into BestMarkListItemView rows and holds the book and theme
 * id that every row is rendered with. setData and updateTheme replace that state and call
 * notifyDataSetChanged to redraw.
 */
package com.tencent.calvaza.reader.container.catalog

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.tencent.calvaza.model.domain.BestMarkContent
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent
import com.tencent.calvaza.reader.theme.ThemeManager

open class BestMarkAdapter(var isPopup: Boolean = false) : BaseAdapter() {
    private val ITEM_TYPE_NORMAL = 1
    private val ITEM_TYPE_COUNT = 2

    private var data: List<BestMarkContent> = mutableListOf()
    private var book: Book? = null
    private var currentTheme = ThemeManager.getInstance().currentThemeResId

    override fun getViewTypeCount(): Int {
        return ITEM_TYPE_COUNT
    }

    override fun getItem(position: Int): BestMarkContent {
        return data[position]
    }

    /**
     * Overrides must return a BestMarkListItemView because getView casts to it.
     */
    open fun createView(parent: ViewGroup, type: Int): View {
        return BestMarkListItemView(parent.context)
    }

    override fun getCount(): Int {
        return data.size
    }

    val dataCount: Int
        get() = data.size

    override fun getItemId(position: Int): Long {
        // As defined here, getItemViewType reports ITEM_TYPE_NORMAL for every row, so the id comes
        // from the entry.
        return if (getItemViewType(position) == ITEM_TYPE_NORMAL) {
            getItem(position).id.toLong()
        } else {
            0
        }
    }

    override fun getItemViewType(position: Int): Int {
        return ITEM_TYPE_NORMAL
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val type = getItemViewType(position)
        val view = convertView ?: createView(parent, type)
        // A row starts a chapter group when it is row 0 or when its chapterUid differs from the
        // previous row's, so uids A, A, B make rows 0 and 2 first.
        val isFirstMark = position == 0 || getItem(position - 1).chapterUid != getItem(position).chapterUid
        val isLastMark = position == count - 1 || getItem(position + 1).chapterUid == getItem(position).chapterUid
        (view as BestMarkListItemView).render(getItem(position), book, currentTheme, isFirstMark, isLastMark, isPopup, position == 0)
        return view
    }

    fun setData(data: List<RangedBestMarkContent>, book: Book) {
        // The data is received as RangedBestMarkContent but stored as the base BestMarkContent
        // list, so getItem returns the base type.
        this.data = data
        this.book = book
        notifyDataSetChanged()
    }

    fun updateTheme(themeResId: Int) {
        currentTheme = themeResId
        notifyDataSetChanged()
    }
}
