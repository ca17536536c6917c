package com.tencent.calvaza.comic.view

import android.view.ViewGroup
import com.qmuiteam.qmui.widget.QMUIItemViewsAdapter
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.review.model.ReviewWithExtra

/**
 * Keeps one [ComicReviewItemView] per review in [parentView] (clear, addItem, then setup), each
 * reporting its clicks to [listener] and drawn in the last theme given to [updateTheme].
 */
class ComicReviewItemViewsAdapter(
        parentView: ViewGroup,
        private val listener: ComicReviewItemView.Listener
) : QMUIItemViewsAdapter<ReviewWithExtra, ComicReviewItemView>(parentView) {

    private var themeResId = ThemeManager.getInstance().currentThemeResId

    override fun createView(parentView: ViewGroup): ComicReviewItemView {
        return ComicReviewItemView(parentView.context).apply {
            listener = this@ComicReviewItemViewsAdapter.listener
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun bind(item: ReviewWithExtra, view: ComicReviewItemView, position: Int) {
        view.render(item)
        view.updateTheme(themeResId)
    }

    fun updateTheme(themeResId: Int) {
        this.themeResId = themeResId
        views.forEach { it.updateTheme(themeResId) }
    }
}
