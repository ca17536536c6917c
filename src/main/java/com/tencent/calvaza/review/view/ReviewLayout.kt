/*
 * An open list screen for reviews whose top bar has a back button and a write-review button, with
 * no bottom view. The list container takes its layout from getLayoutId, so a subclass can change
 * the list layout by overriding that one method.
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

open class ReviewLayout : ListLayout {

    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle)

    override fun initListContainer(): ListContainer {
        return object : ReviewListContainer(context) {
            override fun getLayoutId(): Int {
                return this@ReviewLayout.getLayoutId()
            }
        }
    }

    override fun initTopbar(): TopBar? {
        val topbar = TopBar(context)
        topbarLeftButton = topbar.addLeftBackImageButton()
        topbarRightButton = topbar.addRightImageButton(R.drawable.icon_topbar_write_review, com.tencent.calvaza.ui.R.id.topbar_review_write_button)
        return topbar
    }

    fun getBackButton(): ImageButton = topbarLeftButton

    /**
     * Returns the right-hand button that initTopbar created with the write-review icon and id.
     */
    fun getWriteNoteButton(): ImageButton = topbarRightButton

    /**
     * Sets the title through the top bar's emoji-aware setter.
     */
    fun setTitle(title: String) {
        topBar.setEmojiTitle(title)
    }

    open fun getLayoutId(): Int {
        return R.layout.review_list_layout
    }

    override fun initBottomView(): View? {
        return null
    }
}
