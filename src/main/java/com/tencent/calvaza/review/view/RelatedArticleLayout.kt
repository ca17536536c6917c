/*
 * A list screen for related articles: a review list container fixed to review_list_layout, a top
 * bar with a back button and the related-article title, and no bottom view.
 */
package com.tencent.calvaza.review.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.listlayout.ListContainer
import com.tencent.calvaza.ui.listlayout.ListLayout
import com.tencent.calvaza.ui.topbar.TopBar

class RelatedArticleLayout : ListLayout {

    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle)

    override fun initListContainer(): ListContainer {
        return object : ReviewListContainer(context) {
            override fun getLayoutId(): Int {
                return R.layout.review_list_layout
            }
        }
    }

    override fun initTopbar(): TopBar {
        val topbar = TopBar(context)
        topbarLeftButton = topbar.addLeftBackImageButton()
        topbar.setTitle(resources.getString(R.string.article_related))
        return topbar
    }

    fun setSubTitle(text: String) {
        // Throws if the top bar has not been created yet, since mTopBar is force-unwrapped.
        mTopBar!!.setSubTitle(text)
    }

    fun getBackButton(): ImageButton = topbarLeftButton

    override fun initBottomView(): View? = null
}
