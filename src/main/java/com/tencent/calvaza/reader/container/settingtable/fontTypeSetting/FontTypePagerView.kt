package com.tencent.calvaza.reader.container.settingtable.fontTypeSetting

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.font.DownloadFontProvider
import com.tencent.calvaza.font.FontProvider
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.container.settingtable.FontSettingTable
import com.tencent.calvaza.reader.container.settingtable.FontTypeAdapter
import com.tencent.calvaza.reader.font.FontTypeManager
import org.jetbrains.anko.dip

/**
 * One page of the font type table: the fonts of one tag in a grid. Tapping a font selects it and,
 * once it is on the device, sets it as the reader's font (a member-only font, without a paying
 * member card, as a trial); a font still downloading is set when its download ends, and the
 * selection goes back to the current font if that fails. The table is told of each selection
 * (its subtitle names the chosen font).
 */
class FontTypePagerView(context: Context, private val isNewMode: Boolean) : FrameLayout(context) {
    private var mActionHandler: PageViewActionDelegate? = null
    private var updateSubTitleTextView: ((FontProvider?) -> Unit)? = null
    private var isEn = false

    private val listView = NestedTopRecyclerView(context)
    private val layoutManager = GridLayoutManager(context, 3)

    private val callback: FontTypeAdapter.Callback = object : FontTypeAdapter.Callback {
        override fun onItemClick(holder: FontTypeAdapter.FontItemHolder) {
            val fontProvider = holder.fontProvider ?: return
            val fileName = fontProvider.fontInfo.name
            // A font still downloading is saved when onSelectedItemDownloadResult reports it ready.
            if (fontProvider !is DownloadFontProvider || !fontProvider.isDownloading()) {
                if (fontProvider.isReady()) {
                    saveFontSetting(fontProvider)
                }
            }
            adapter.setSelectedFontFileName(fileName)
            adapter.notifyDataSetChanged()
            updateSubTitleTextView?.invoke(fontProvider)
        }

        override fun onClickMore() {
            mActionHandler?.showMoreFontTypeTable()
        }

        override fun onSelectedItemDownloadResult(holder: FontTypeAdapter.FontItemHolder, success: Boolean) {
            val fontProvider = holder.fontProvider ?: return
            if (success) {
                saveFontSetting(fontProvider)
            } else {
                adapter.setSelectedFontFileName(FontTypeManager.getInstance().fontName)
            }
            adapter.notifyDataSetChanged()
        }
    }

    private val adapter: FontTypeAdapter = FontTypeAdapter(context, callback, Int.MAX_VALUE, isNewMode)

    init {
        listView.layoutManager = layoutManager
        listView.adapter = adapter
        val itemSpacing = dip(6)
        listView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // The spacing is shared out so every cell gives up the same width and the grid's
                // outer edges stay flush.
                val position = parent.getChildAdapterPosition(view)
                if (position == RecyclerView.NO_POSITION) return
                val spanCount = layoutManager.spanCount
                val spanIndex = layoutManager.spanSizeLookup.getSpanIndex(position, spanCount)
                outRect.left = spanIndex * itemSpacing / spanCount
                outRect.right = itemSpacing - (spanIndex + 1) * itemSpacing / spanCount
                outRect.bottom = itemSpacing
            }
        })
        addView(listView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Told of the font chosen on this page. */
    fun setUpdateSubTitleTextView(action: (FontProvider?) -> Unit) {
        updateSubTitleTextView = action
    }

    fun setMActionHandler(actionHandler: PageViewActionDelegate?) {
        mActionHandler = actionHandler
    }

    /** Shows [fonts], with the current reader font selected; English books get a narrower grid. */
    fun updateAdapter(fonts: List<FontProvider>, isEn: Boolean) {
        this.isEn = isEn
        layoutManager.spanCount = if (isEn) 2 else 3
        adapter.setSelectedFontFileName(FontTypeManager.getInstance().fontName)
        adapter.setData(fonts, isNewMode)
        adapter.notifyDataSetChanged()
    }

    fun setSelectedFontFileName(fontFileName: String) {
        adapter.setSelectedFontFileName(fontFileName)
        adapter.notifyDataSetChanged()
    }

    /** Whether the grid is scrolled to its top (the table's pull-down closes it only then). */
    fun isAtTopWithListView(): Boolean = listView.isAtTop()

    fun release() {
        adapter.release()
    }

    /** Sets the font as FontSettingTable does: a member-only font is a trial without a paying member card. */
    private fun saveFontSetting(fontProvider: FontProvider) {
        FontSettingTable.saveFontSetting(fontProvider.fontInfo.name, FontSettingTable.isTrialFont(fontProvider), isEn)
    }
}
