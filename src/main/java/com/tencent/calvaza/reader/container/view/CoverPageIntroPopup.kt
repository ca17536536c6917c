/*
 * Full-screen popup that hosts one CoverPageIntroView, forwards the action handler and refresh
 * calls to it, and closes from that view's close button.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import com.qmuiteam.qmui.widget.popup.QMUIFullScreenPopup
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate

open class CoverPageIntroPopup(context: Context): QMUIFullScreenPopup(context){
    private val pageView = CoverPageIntroView(context)

    var actionHandler: PageViewActionDelegate? = null
        set(value) {
            field = value
            pageView.actionHandler = value
        }


    init {
        pageView.mCloseBtn.setOnClickListener {
            dismiss()
            // After dismissing, asks the handler, if one is set, to hide the status bar.
            actionHandler?.hideStatusBar()
        }
        addView(pageView)

    }

    fun refreshData() = pageView.refreshData()

    fun refreshData(book: Book) = pageView.refreshData(book)


}
