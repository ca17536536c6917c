/*
 * Stacks a full-size list and an empty-state view in one frame layout, and declares the callbacks
 * that list controllers use to report back to their host. Both views are created in the init
 * block, which runs with every constructor. The empty view is added after the recycler view, so
 * when shown it draws on top of the list.
 */
package com.tencent.calvaza.book.reading.fragment

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.ui._QMUIFrameLayout
import com.tencent.calvaza.ui.base.MatchParentLinearLayoutManager
import com.tencent.calvaza.ui.base.WRRecyclerView
import com.tencent.calvaza.ui.emptyView.EmptyView

class BaseReadingOrListeningPageView : _QMUIFrameLayout {
    /**
     * The host implements this interface. The friends controllers call goToWeChatFriend when their
     * empty-state button is clicked.
     */
    interface ListViewAction {
        fun onDataReceive(hasData: Boolean, pageType: BaseReadingListFragment.PageType)
        fun goToWeChatFriend()
        fun onListScroll(recyclerView: RecyclerView)
    }

    val emptyView: EmptyView
    val recyclerView: RecyclerView

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attributeSet,
            defStyleAttr)

    init {
        recyclerView = WRRecyclerView(context).apply {
            setBackgroundColor(ContextCompat.getColor(context, 2131099796))
            setLayoutManager(MatchParentLinearLayoutManager(context))
        }
        addView(recyclerView)
        val recyclerLayoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
        recyclerView.setLayoutParams(recyclerLayoutParams)

        emptyView = EmptyView(context).apply {
            // Stays hidden until something makes it visible, so a new page shows only the list.
            setVisibility(View.GONE)
        }
        addView(emptyView)
        emptyView.setLayoutParams(FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT))
    }
}
