/*
 * A shelf grid cell that shows a fixed store image and an optional title, and is enabled only in
 * NORMAL render mode. initView inflates the layout into this view, sets the image ratio and shows
 * the title when one is given. render maps the mode to setEnabled, which also fades the image and
 * name to 0.3 alpha when disabled.
 */
package com.tencent.calvaza.bookshelf.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.RatioImageView
import com.tencent.calvaza.util.imgloader.ImageFetcher

class StoreShelfItemView @JvmOverloads constructor(context: Context, private val mTitle: String = "") : ShelfItemView(context) {

    /**
     * Looked up on every access, so it is usable only after initView has inflated the layout.
     */
    private val mStoreView: RatioImageView
        get() = findViewById(R.id.book_grid_item_image)

    override fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.book_grid_store_item, this, true)
        mStoreView.ratio = 0.6948052f
        if (mTitle.isNotEmpty()) {
            findViewById<TextView>(R.id.book_grid_item_name).apply {
                text = mTitle
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * shelfBook and state are ignored. Only the edit modes change this view: it is disabled and
     * dimmed outside normal browsing.
     */
    override fun render(shelfBook: ShelfBook?, mode: ShelfGridAdapter.RenderMode, state: Int) {
        setEnabled(mode == ShelfGridAdapter.RenderMode.NORMAL)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        mStoreView.alpha = if (enabled) 1.0f else 0.3f
        // The name view is faded whether or not a title made it visible.
        findViewById<View>(R.id.book_grid_item_name).alpha = if (enabled) 1.0f else 0.3f
    }
}
