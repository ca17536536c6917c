/*
 * Contract for the adapter that supplies Page objects by position, receives data-change notices
 * and takes page size updates.
 */
package com.tencent.calvaza.reader.container.pagecontainer

import com.tencent.calvaza.reader.domain.Page

interface PageAdapterAction {

    fun getPage(position: Int): Page

    fun notifyDataSetInvalidated()

    fun notifyDataSetChanged(newPage: Int)

    fun updatePageSize(width: Int, height: Int)

    val mutablePageInfo: BasePageContainer.PageInfo
}
