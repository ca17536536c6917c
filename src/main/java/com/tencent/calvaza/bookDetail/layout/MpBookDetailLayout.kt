/*
 * Adds a recycler list, with its own adapter and decorated by MpAndPenguinItemDecoration, as the
 * bottom area of the scrolling content below the book header. toggleSoldOut swaps the whole
 * content area for a sold-out view. That view is created on first use, then kept and shown or
 * hidden.
 */
package com.tencent.calvaza.bookDetail.layout

import com.tencent.calvaza.util.TextViewStyles
import com.tencent.calvaza.ui.kotlin.ConstraintLayoutHelper
import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.tencent.calvaza.R
import com.tencent.calvaza.bookDetail.fragment.MpAndPenguinBookDetailAdapter
import com.tencent.calvaza.home.storyFeed.view.StoryDetailSoldOutView
import com.tencent.calvaza.ui.base.MatchParentLinearLayoutManager
import com.tencent.calvaza.ui.base.WRRecyclerView

class MpBookDetailLayout(context: Context): BookDetailLayoutWithBottomBar(context) {

    private var soldOutView: StoryDetailSoldOutView? = null

    val recyclerView = WRRecyclerView(context).apply {
        id = View.generateViewId()
        TextViewStyles.setBackgroundColor(this, ContextCompat.getColor(context, R.color.survey_bg))
        // The list starts GONE, so only the header shows until the list is made visible.
        visibility = View.GONE
    }

    val layoutManager = MatchParentLinearLayoutManager(context)
    val adapter = MpAndPenguinBookDetailAdapter()

    init {
        recyclerView.apply {
            addItemDecoration(MpAndPenguinItemDecoration(context))
            // Inside apply, the bare names refer to the RecyclerView's own properties, so the
            // qualified this is needed to pick the outer fields of the same name.
            layoutManager = this@MpBookDetailLayout.layoutManager
            adapter = this@MpBookDetailLayout.adapter
        }

        contentLayout.setBottomAreaView(recyclerView, null)
    }


    fun toggleSoldOut(isSoldOut: Boolean) {
        if (isSoldOut) {
            contentBox.visibility = View.GONE
            emptyView.hide()
            if(soldOutView == null) {
                soldOutView = StoryDetailSoldOutView(context).apply {
                    // The sold-out view is added after the content box and the empty view, with
                    // the same constraints below the top bar. It therefore fills their area and
                    // draws above them.
                    this@MpBookDetailLayout.addView(this, ConstraintLayout.LayoutParams(0, 0).also {
                        ConstraintLayoutHelper.alignParentHorizontally(it)
                        it.topToBottom = topBar.id
                        it.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    })
                }
            }
            soldOutView!!.visibility = View.VISIBLE
        } else{
            // The empty view hidden in the sold-out branch is not shown again here.
            contentBox.visibility = View.VISIBLE
            soldOutView?.visibility = View.GONE
        }
    }

}
