/*
 * Lists the in-book content search hooks a reader screen can answer: showing results, resetting
 * them, toggling the search view and leaving search mode. Every hook defaults to a no-op, so
 * screens without search need no code.
 */
package com.tencent.calvaza.reader.container.delegate

import com.tencent.calvaza.bookservice.domain.ContentSearchResultInterface

interface SearchAction {


    /**
     * 退出内容搜索模式
     */
    fun exitSearchMode() {

    }


    /**
     * 处理内容搜索
     */
    fun showContentSearchResult(result: ContentSearchResultInterface, keyword: String?, count: Int = 0) {


    }

    /**
     * 重置内容搜索结果
     */
    fun resetContentSearchResult() {

    }
    /**
     * 显示搜索界面
     */
    fun showSearchView(show: Boolean) {}

    /**
     * Called when the search view goes away; the default does nothing.
     */
    fun onSearchDismiss() {

    }

}
