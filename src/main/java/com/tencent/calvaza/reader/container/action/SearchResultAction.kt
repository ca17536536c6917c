/*
 * Lets an implementer supply an optional search tip view; the default methods pass result text and
 * visibility changes to it, and do nothing while it returns null.
 */
package com.tencent.calvaza.reader.container.action

import android.view.View
import com.tencent.calvaza.reader.container.view.ReaderSearchView

interface SearchResultAction {

    fun getSearchTipView(): ReaderSearchView? = null

    fun setSearchResult(keyword: String, length: Int = 0){
        getSearchTipView()?.showSearchResult(keyword, length)
    }

    fun showResultTipsView(){
        getSearchTipView()?.visibility = View.VISIBLE
    }

    fun hideResultTipsView(){
        getSearchTipView()?.visibility = View.GONE
    }

}
