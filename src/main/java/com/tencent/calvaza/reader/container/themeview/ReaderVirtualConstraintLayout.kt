/*
 * Merges bursts of layout requests into one deferred refresh. Height-wrapping pages redraw through
 * the subclass's invalidateCurrentPage; all others refresh at fixed size.
 */
package com.tencent.calvaza.reader.container.themeview

import android.annotation.SuppressLint
import android.content.Context

import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.tencent.calvaza.reader.container.PageViewRefreshHelper
import com.tencent.calvaza.reader.container.pageview.HeightWrapContentPageView

abstract class ReaderVirtualConstraintLayout(context: Context): QMUIConstraintLayout(context){

    private var refreshCount = 0
    val pageViewRefreshHelper by lazy{
        PageViewRefreshHelper(this)
    }

    fun refreshAll(){
        refresh(true)
    }

    open fun refresh(whole: Boolean = false){
        if (this is HeightWrapContentPageView) {
            pageViewRefreshHelper.refreshHeightWrapContent({ _: Int, _: Int ->
               invalidateCurrentPage()
            })
        }else{
            pageViewRefreshHelper.refreshFixSize(whole)
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun requestLayout() {
        super.requestLayout()
        refreshCount++
        if(refreshCount == 1){
            // Only the first request since the last refresh posts a task. Three requests in one
            // frame give one refresh() call with whole set to false.
            post {
                refreshCount = 0
                refresh()
            }
        }
    }

    abstract fun invalidateCurrentPage()

}
