/*
 * Gives the top section a QMUIContinuousNestedTopDelegateLayout as its view, with the base
 * controller's footerView attached as that layout's footer. Both clear and doRefresh are empty
 * here, so subclasses must override them to do any work.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.content.Context
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedTopDelegateLayout
import com.tencent.calvaza.home.storyFeed.model.StoryDetailViewModel
import com.tencent.calvaza.review.model.ReviewWithExtra
import org.jetbrains.anko.AnkoLogger

abstract class StoryDetailTopDelegateController(
        context: Context,
        viewModel: StoryDetailViewModel,
        callback: StoryDetailTopBaseController.Callback) : StoryDetailTopBaseController(context, viewModel, callback), AnkoLogger {

    /**
     * The base class properties are initialized before this one, so footerView already exists when
     * it is assigned here.
     */
    val topView = QMUIContinuousNestedTopDelegateLayout(context).apply {
        footerView = this@StoryDetailTopDelegateController.footerView
    }

    override fun clear(coordinatorLayout: CoordinatorLayout) {

    }

    override val view: View
        get() = topView

    override fun doRefresh(reviewWithExtra: ReviewWithExtra) {

    }

}
