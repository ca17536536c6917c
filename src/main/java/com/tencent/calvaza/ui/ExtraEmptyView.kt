/*
 * Extends the empty view with a show overload that places a lazily built HomeEmptyCustomView in
 * the custom-view slot, and reports each spinner visibility change to a callback.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.util.AttributeSet

class ExtraEmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : EmptyView(context, attrs, defStyleAttr) {

    private val mHomeEmptyCustomView by lazy {
        HomeEmptyCustomView(context)
    }

    /**
     * Receives the loading flag, including the false calls made by show, hide and
     * showCustomView(true).
     */
    var onLoadingShow: ((Boolean) -> Unit)? = null

    fun show(emptyInfo: CharSequence, detail: CharSequence?,
             listener: HomeEmptyCustomView.ActionListener?) {
        setCustomView(mHomeEmptyCustomView)
        mHomeEmptyCustomView.render(emptyInfo, detail)
        mHomeEmptyCustomView.setListener(listener)
        showCustomView(true)
    }

    override fun setLoadingShowing(loading: Boolean, uselist: Boolean) {
        super.setLoadingShowing(loading, uselist)
        onLoadingShow?.invoke(loading)
    }
}
