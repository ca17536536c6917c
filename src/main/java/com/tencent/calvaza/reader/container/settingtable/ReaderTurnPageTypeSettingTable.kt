/*
 * A reader settings panel for choosing between horizontal and vertical page turning, with a back
 * button and a two-row list. onFinishInflate binds the child views and installs the click
 * listeners. A tap on a row stores the chosen orientation in AccountSettingManager and asks
 * mActionHandler to relayout the fragment. updateTheme recolors the panel, title, back button and
 * list, and it is the only shown code that reads mAdapter, so the adapter is created and attached
 * to mListView on its first call. TurnPageTypeAdapter fills TurnPageTypeItemView rows and shows a
 * check icon only on the selected row.
 */
package com.tencent.calvaza.reader.container.settingtable

import com.tencent.calvaza.util.ShadowTools
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import butterknife.ButterKnife

import com.qmuiteam.qmui.c.g
import com.qmuiteam.qmui.c.r
import com.tencent.calvaza.book.fragment.AbsThemeListAdapter
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.container.themeview.ThemeLinearLayout
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.ui.topbar.WRImageButton
import com.tencent.calvaza.ui.WRTextView
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.ui.bindView
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRUIUtil

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class ReaderTurnPageTypeSettingTable : ThemeLinearLayout, ContainDragOrScrollView {
    /**
     * The order of the two strings sets the position rule used elsewhere: 0 is horizontal and 1 is
     * vertical. The apply block attaches the adapter to mListView, so the first read must come
     * after the views are bound.
     */
    private val mAdapter: TurnPageTypeAdapter by lazy {
        val list = listOf(context.resources.getString(R.string.setting_reading_pageturn_animation_horizontal),
            context.resources.getString(R.string.setting_reading_pageturn_animation_vertical))
        // For example, when the vertical setting is on, currentIndex is 1 and the second row gets
        // the check icon.
        val currentIndex= if (AccountSettingManager.getInstance().isLayoutPageVertically()) 1 else 0
        TurnPageTypeAdapter(context).apply {
            setData(list, currentIndex)
            mListView.adapter = this
        }
    }
    private val mBackButton: WRImageButton by bindView(R.id.reader_turnpage_back)
    private val mTitleTextView: WRTextView by bindView(R.id.reader_turnpage_title)
    private val mTitleDividerView: View by bindView(R.id.title_divider)
    internal val mListView: ListView by bindView(R.id.reader_turnpage_listview)
    /**
     * Stays null until setActionHandler is called; while it is null, a row tap still saves the
     * setting but no relayout is requested.
     */
    internal var mActionHandler: PageViewActionDelegate? = null
    var onButtonClickListener: View.OnClickListener? = null

    /**
     * Hands the list back to callers of ContainDragOrScrollView as the view that scrolls inside
     * this panel.
     */
    override fun getDragOrScrollView(): View? {
        return mListView
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, i: Int) : super(context, attrs, i)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The listeners below use the bound child views, so binding must happen first.
        ButterKnife.bind(this)
        shadowElevation = ShadowTools.SHADOW_ELEVATION_BOTTOM_BAR
        setShadowAlpha(0.9f)
        onlyShowTopDivider(0, 0, 1, ThemeManager.getInstance().getColorInCurrentTheme(33))
        mBackButton.setOnClickListener{
            onButtonClickListener?.onClick(it)
        }
        mListView.setOnItemClickListener { parent, view, position, id ->
            // position 1 is the vertical page-turn entry
            val isVertical = AccountSettingManager.getInstance().isLayoutPageVertically()
            // Writes only when the tapped row differs from the stored value. For example, if the
            // setting is horizontal (false) and row 1 is tapped, true differs from false, so
            // vertical is saved and a relayout is requested. Tapping the row that is already
            // current does nothing.
            if (isVertical != (position == 1)) {
                AccountSettingManager.getInstance().setLayoutPageVertically(!isVertical)
                mActionHandler?.relayoutFragment()
            }
        }
    }

    fun setActionHandler(actionHandler: PageViewActionDelegate) {
        mActionHandler = actionHandler
    }

    override fun updateTheme(themeId: Int) {
        super.updateTheme(themeId)
        // This first read of mAdapter builds it from the current setting and attaches it to the
        // list. The later calls here then reapply the theme to its rows.
        mAdapter.setThemeResId(themeId)
        mAdapter.notifyDataSetChanged()
        onlyShowTopDivider(0, 0, 1, ThemeManager.getInstance().getColorInTheme(themeId, 33))
        mTitleDividerView.setBackgroundColor(ThemeManager.getInstance().getColorInTheme(themeId, 7))
        val colorButton = ThemeManager.getInstance().getColorInTheme(themeId, 4)
        mTitleTextView.setTextColor(ThemeManager.getInstance().getColorInTheme(themeId, 3))
        UIUtil.DrawableTools.setDrawableTintColor(mBackButton.drawable, colorButton)
        r.t(this, ThemeManager.getInstance().getColorInTheme(themeId, 31))
    }

    class TurnPageTypeAdapter(
        private val context: Context
    ): AbsThemeListAdapter(context) {
        private val items = mutableListOf<String>()
        /**
         * -1 matches no position, so no row shows the check icon until setData runs.
         */
        private var selectedIndex = -1

        fun setData(items: List<String>, selectedIndex: Int) {
            this.items.clear()
            this.items.addAll(items)
            this.selectedIndex = selectedIndex
            notifyDataSetChanged()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val itemView = if (convertView == null) {
                TurnPageTypeItemView(context)
            } else {
                // The cast relies on every row in this list being created by this adapter.
                convertView as TurnPageTypeItemView
            }
            val selected = selectedIndex == position
            itemView.titleView.text = getItem(position)
            updateTextViewTheme(itemView.titleView, selected)
            // Both branches set the selected state, tint and visibility because recycled rows keep
            // whatever state the previous row left them in.
            if (selected) {
                itemView.iconView.isSelected = true
                g.d(itemView.iconView.drawable, mListItemIconColorSelected)
                itemView.iconView.visibility = View.VISIBLE
            } else {
                itemView.iconView.isSelected = false
                g.d(itemView.iconView.drawable, mListItemIconColorNormal)
                itemView.iconView.visibility = View.GONE
            }
            return itemView
        }

        override fun getItem(position: Int): String {
            return items[position]
        }

        override fun getCount(): Int {
            return items.size
        }

        /**
         * Ids are just positions, so they change whenever the item list changes.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
    }

    class TurnPageTypeItemView: _WRLinearLayout {
        val titleView: TextView
        val iconView: ImageView

        constructor(context: Context) : super(context)

        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

        constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

        /**
         * Only the height is overridden: every row is forced to exactly the item-height dimension,
         * while the width follows the parent's spec.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(context.resources.
                    getDimensionPixelSize(R.dimen.reader_fonttype_list_item_height), View.MeasureSpec.EXACTLY))
        }

        init {
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            titleView = ankoView(::WRTextView, 0) {
                textColor = ThemeManager.getInstance().getColorInCurrentTheme(14)
                textSize = 16f
            }.lparams(width = 0, height = wrapContent) {
                weight = 1f
                leftMargin = dip(20)
            }
            iconView = ankoView(::AppCompatImageView, 0) {
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                setImageDrawable(g.w(context, R.drawable.icon_checkmark))
            }.lparams(width = context.dimen(R.dimen.reader_fonttype_list_item_height),
                    height = context.dimen(R.dimen.reader_fonttype_list_item_height))
        }
    }
}
