/*
 * Placeholder row at the end of a comic list that shows a tappable error text, a loading spinner,
 * or neither. Each of the three methods sets both children's visibility together, so at most one
 * child is visible. Tapping the error text calls onClickReload if it is set.
 */
package com.tencent.calvaza.comic.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.qmuiteam.qmui.widget.QMUILoadingView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.bindView

/**
 * 用来显示加载中或加载失败的占位 itemView
 */
class ComicLoadMoreItemView: LinearLayout {
    /**
     * If this is null, taps on the error text do nothing.
     */
    var onClickReload: (() -> Unit)? = null
    private val errorView: TextView by bindView(R.id.comic_load_more_error)
    private val loadingView: QMUILoadingView by bindView(R.id.comic_load_more_loading)

    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    /**
     * errorView comes from the inflated layout, so inflation must run before its listener is
     * attached.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.comic_page_loading_more, this, true)
        orientation = VERTICAL
        gravity = Gravity.CENTER
        errorView.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                onClickReload?.invoke()
            }
        })
    }

    /**
     * Both children are gone, for when neither loading nor error applies.
     */
    fun hideChildren() {
        errorView.visibility = GONE
        loadingView.visibility = GONE
    }

    fun showError() {
        errorView.visibility = VISIBLE
        loadingView.visibility = GONE
    }

    fun showLoading() {
        errorView.visibility = GONE
        loadingView.visibility = VISIBLE
    }
}
