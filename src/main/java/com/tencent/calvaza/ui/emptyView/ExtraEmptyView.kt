/*
 * Extends EmptyView so callers can observe loading-state changes through a callback and can show a
 * lazily built HomeEmptyCustomView with a message and an optional action button.
 */
package com.tencent.calvaza.ui.emptyView

import android.content.Context
import android.util.AttributeSet

class ExtraEmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : EmptyView(context, attrs, defStyle) {
    var onLoadingShow: ((show: Boolean) -> Unit)? = null
    private val mHomeEmptyCustomView: HomeEmptyCustomView by lazy {
        HomeEmptyCustomView(context)
    }

    override fun setLoadingShowing(show: Boolean, isQMUILoadingView: Boolean) {
        super.setLoadingShowing(show, isQMUILoadingView)
        // Called after the base update, so the callback sees the new state; if no callback is set,
        // nothing else happens.
        onLoadingShow?.invoke(show)
    }

    fun show(emptyInfo: CharSequence, emptyActionText: CharSequence?, clickListener: HomeEmptyCustomView.ActionListener?){
        setCustomView(mHomeEmptyCustomView)
        mHomeEmptyCustomView.render(emptyInfo, emptyActionText)
        mHomeEmptyCustomView.setListener(clickListener)
        showCustomView(true)
    }
}
