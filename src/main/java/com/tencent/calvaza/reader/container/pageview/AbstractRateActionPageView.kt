package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.reader.container.themeview.NotchInsetConsumedVirtualPageView
import com.tencent.calvaza.reader.domain.Page

abstract class AbstractRateActionPageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : NotchInsetConsumedVirtualPageView(context, attrs) {

    override var page: Page = Page()
    override var actionHandler: PageViewActionDelegate? = null

    /**
     * Does nothing while no actionHandler is set.
     */
    override fun invalidateCurrentPage() {
        actionHandler?.invalidateCurrentPage()
    }

    /**
     * Returns this view itself, not the topmost view of the window hierarchy.
     */
    override fun getRootView(): View = this

    /**
     * 收到评论更新回调
     */
    abstract fun notifyReviewInfoChanged(mixinReviews: List<Review>)

}
