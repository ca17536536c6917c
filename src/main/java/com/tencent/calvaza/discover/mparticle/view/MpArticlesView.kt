/*
 * Shows a fixed set of article entry rows in a grid that measures to its full content height. The
 * layout type is chosen from device size in initExtra: one column on small devices, two otherwise.
 * That same layoutType sets the item spacing and the span count, and picks the row view class the
 * adapter creates, so refresh() reruns initExtra to keep all three in step. The adapter holds one
 * bind lambda per row; render() swaps in new data and rebinds, and clicks go to actionListener and
 * are logged.
 */
package com.tencent.calvaza.discover.mparticle.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.exposure.simpleExposure
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.officialarticleservice.domain.MpArticleData
import com.tencent.calvaza.ui.base.WRRecyclerView
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.isLargeDevice
import com.tencent.calvaza.util.isSmallDevice
import org.jetbrains.anko.custom.ankoView

class MpArticlesView(context: Context) : WRRecyclerView(context) {

    /**
     * Receives row clicks; while it is null, clicks are still logged but nothing else happens.
     */
    var actionListener: MpClickAction? = null

    private var layoutType = LayoutType.GRID

    /**
     * spanCount is the column count given to GridLayoutManager and to the margin calculation; only
     * a spanCount of 3 makes the adapter create MpItemView2.
     */
    private enum class LayoutType(val spanCount: Int) {
        VERTICAL(1), HORIZON(3), GRID(2)
    }

    private val myAdapter: GridAdapter by lazy { GridAdapter() }

    init {
        isNestedScrollingEnabled = false
        addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: androidx.recyclerview.widget.RecyclerView,
                state: androidx.recyclerview.widget.RecyclerView.State
            ) {
                // Read on every offset query, so a refresh that changes layoutType changes spacing
                // on the next layout pass; e.g. GRID on a large device gets 20dp both ways, and on
                // other devices 16dp.
                val verticalSpacing = if(layoutType == LayoutType.HORIZON){
                    dip(20)
                }else{
                    if(context.isLargeDevice()){
                        dip(20)
                    }else{
                        dip(16)
                    }
                }
                WRUIUtil.calculateItemMarginInGridLayout(
                    outRect,
                    parent.getChildLayoutPosition(view),
                    layoutType.spanCount,
                    verticalSpacing,
                    verticalSpacing
                )
            }
        })
        initExtra()
    }

    private fun getLayoutType(): LayoutType {
        return if (context.isSmallDevice()) {
            LayoutType.VERTICAL
        } else {
            LayoutType.GRID
        }
    }

    private fun initExtra() {
        layoutType = getLayoutType()
        val spanCount = layoutType.spanCount
        // Reuses an existing GridLayoutManager on refresh so only its span count changes.
        val gridLayoutManager = layoutManager as? GridLayoutManager
        if (gridLayoutManager == null) {
            layoutManager = GridLayoutManager(context, spanCount)
        } else {
            gridLayoutManager.spanCount = spanCount
        }
        // Rebuilds the row binders before the adapter is attached, so itemCount matches what the
        // layout will request.
        myAdapter.refreshBindList()
        adapter = myAdapter

        if (myAdapter.itemCount == 0) {
            visibility = View.GONE
        }
    }

    // Lay out every row: measure against a very large AT_MOST height instead of the given one
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // Integer.MAX_VALUE shr 3 is 268435455, which fits in the size bits a MeasureSpec keeps
        // beside its mode, so makeMeasureSpec does not corrupt the value.
        super.onMeasure(
            widthSpec,
            MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE shr 3, MeasureSpec.AT_MOST)
        )
    }


    fun refresh() {
        initExtra()
    }

    /**
     * Rows show the new counts only after this rebind, because the bind lambdas read mpArticleData
     * when they run.
     */
    fun render(data: MpArticleData) {
        myAdapter.mpArticleData = data
        myAdapter.notifyDataSetChanged()
    }

    inner class GridAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<VH>() {

        var mpArticleData = MpArticleData()
        /**
         * One binder per row, indexed by adapter position; its size is the item count.
         */
        private val bindList = ArrayList<(view: MpItemView) -> Unit>()

        init {
            refreshBindList()
        }

        override fun getItemCount(): Int {
            return bindList.size
        }

        fun refreshBindList() {
            bindList.clear()
            bindList.add { itemView ->
                itemView.setIcon(R.drawable.icon_find_folder_collection)
                itemView.setTitle("\u6587\u7ae0\u6536\u85cf")
                itemView.onClick {
                    actionListener?.onCollectArticleClick()
                    BusLog.HomeDiscover.click_article_collection.report()
                }
                // When favourite is null the count is not set, so the row keeps whatever count it
                // was last given.
                val favourite = mpArticleData.favourite
                if (favourite != null) {
                    itemView.setNewMsgCount(favourite.count)
                }
                itemView.simpleExposure(key = "article_collection") {
                    BusLog.HomeDiscover.exposure_article_collection.report()
                }
            }
            bindList.add { itemView ->
                itemView.setIcon(R.drawable.icon_find_folder_window)
                itemView.setTitle("\u5fae\u4fe1\u6d6e\u7a97\u6587\u7ae0")
                itemView.onClick {
                    actionListener?.onFloatingArticleClick()
                    BusLog.HomeDiscover.click_article_floating.report()
                }
                // Same rule as the first row, reading mpArticleData.floating.
                val floating = mpArticleData.floating
                if (floating != null) {
                    itemView.setNewMsgCount(floating.count)
                }
                itemView.simpleExposure(key = "article_floating") {
                    BusLog.HomeDiscover.exposure_article_floating.report()
                }
            }
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val itemView = holder.itemView
            // Views that are not MpItemView are left unbound.
            if (itemView is MpItemView) {
                bindList[position](itemView)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            // viewType is ignored; the row class depends only on the current spanCount.
            return if(layoutType.spanCount != 3){
                VH(MpItemView1(parent.context))
            }else{
                VH(MpItemView2(parent.context))
            }
            
        }
        
    }

    /**
     * Callbacks for the two rows, called before each click is logged.
     */
    interface MpClickAction {
        fun onCollectArticleClick()
        fun onFloatingArticleClick()
    }

}

/**
 * Builds the view inside a view-builder block with no theme override (0), adds it to the receiver,
 * then applies init.
 */
inline fun ViewManager.mpBooksView(init: MpArticlesView.() -> Unit) =
    ankoView({ MpArticlesView(it) }, 0, init)
