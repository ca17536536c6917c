/*
 * Declares the search screen's view, presenter and click-listener contracts; the view is typed by
 * its listener, and none of the three adds members.
 */
package com.tencent.calvaza.storeSearch.fragment

import com.tencent.calvaza.base.BasePresenter
import com.tencent.calvaza.base.BaseView

interface SearchContract {

    interface View : BaseView<ViewOnClickListener> {

    }

    interface Presenter: BasePresenter

    interface ViewOnClickListener
}
