/*
 * A chapter catalog header view that places a search bar under the last-update-time text, draws a
 * bottom divider, and shows a jump button whose icon and label depend on a scroll type. setCursor
 * and delayInit both run renderProgress, which passes the book and its chapter count to the base
 * render and then reapplies the search-mode state. For EPUB books the count comes from expanding
 * the reader cursor's chapter list with its chapter batches. enterSearchMode and exitSearchMode
 * share showScrollBox, so the scroll box can be restored after search mode hides it.
 */
package com.tencent.calvaza.reader.container.catalog.chapter

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.tencent.qbar.R
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.chapterservice.model.ChapterService
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.container.catalog.BaseBookChapterHeaderView
import com.tencent.calvaza.reader.cursor.WRBookCursor
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.storage.ChapterIndex
import com.tencent.calvaza.ui.base.Drawables

import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

import kotlin.math.roundToInt

class ChapterCatalogHeaderBar(context: Context) : BaseBookChapterHeaderView(context) {
    private var mCursor: WRBookCursor? = null

    private var showDivider = true
    private var insetDivider = true
    private var dividerLeftInset = 0
    private var dividerRightInset = 0
    /**
     * Visibility of the scroll box to restore when search mode ends; init leaves it true, so
     * exitSearchMode shows the box if enterSearchMode has not run yet.
     */
    private var showScrollBox = false

    val mSearchBar: SearchBar

    init {
        dividerLeftInset = dip(20)
        dividerRightInset = dip(20)

        // init mSearchBar
        mSearchBar = SearchBar(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).also {
            AnkoInternals.addView(this, it)
            it.layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                topMargin = dip(21)
                // The search bar hangs below mLastUpdateTimeTv, so that view's id must already be
                // set up by the base class when this constraint is built.
                topToBottom = mLastUpdateTimeTv.id
            }
        }

        // Padding must be set before renderDivider, because an inset divider takes its left and
        // right insets from this padding, which gives 24dp on each side.
        setPadding(dip(24), dip(2), dip(24), dip(20))
        with(FontSizeManager) {
            mBookTitle.fontAdaptive {
                textSize = toFontSize(19f)
            }
        }

        renderDivider()

        showScrollBox = true
    }

    private fun renderDivider() {
        // With showDivider true and insetDivider false, left and right are 0 and the divider spans
        // the full width; with showDivider false, the height is 0 as well.
        val left = if (showDivider && insetDivider) this.paddingLeft else 0
        val right = if (showDivider && insetDivider) this.paddingRight else 0
        val height = if (showDivider) context.dimen(R.dimen.list_divider_height) else 0
        onlyShowBottomDivider(left, right, height, ContextCompat.getColor(context, R.color.divider))
    }

    private fun renderProgress() {
        mCursor?.apply {
            // For EPUB books the cursor must be a WRReaderCursor, or the cast below throws a
            // ClassCastException.
            val chapterCount = if (!BookHelper.isEPUB(book)) {
                this.chapterCount
            } else {
                WRKotlinService.of(ChapterService::class.java)
                val cursor = this as WRReaderCursor
                // The chapter count is the size of the expanded index list, not the cursor's own
                // chapterCount.
                val indexes = ChapterIndex.expandChapterIndexes(cursor.chapters() as List<ChapterIndex>, cursor.chapterBatchs, true)
                indexes.size
            }
            // Skipped entirely while mCursor is null, but the search-mode check below still runs.
            super.render(book, chapterCount)
        }

        // Reapplies the scroll box visibility that matches the search bar's current mode after
        // each render.
        if (mSearchBar.mIsInSearchMode) {
            enterSearchMode()
        } else {
            exitSearchMode()
        }
    }

    /**
     * Runs the base setup first, then the search bar's own delayed setup, and renders last so the
     * render sees both.
     */
    override fun delayInit() {
        super.delayInit()
        mSearchBar.delayInit()
        renderProgress()
    }

    fun enterSearchMode() {
        // Records the visibility before hiding the box, so exitSearchMode can put back what was
        // there.
        showScrollBox = mScrollBox.visibility == View.VISIBLE
        mScrollBox.visibility = View.GONE
    }

    fun exitSearchMode() {
        mScrollBox.visibility = if (showScrollBox) View.VISIBLE else View.GONE
    }

    fun toggleDividerWithInset(show: Boolean, needInset: Boolean) {
        // Redraws only when a flag actually changes; repeated calls with the same values do
        // nothing.
        if (showDivider != show || insetDivider != needInset) {
            showDivider = show
            insetDivider = needInset
            renderDivider()
        }
    }

    override fun renderPdf(title: String) {
        super.renderPdf(title)
        // PDF headers never show the search bar.
        mSearchBar.visibility = View.GONE
    }

    /**
     * Bottom, Current and Top show the icon and label and give the icon a three-state drawable;
     * None hides both views.
     */
    fun renderScrollButton(type: ChapterCatalog.ClickScrollType) {
        mScrollToBottomIv.visibility = View.VISIBLE
        mScrollTv.visibility = View.VISIBLE
        if (type == ChapterCatalog.ClickScrollType.Bottom) {
            mScrollToBottomIv.apply {
                val imageDrawableNormal = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_reading_jump_to_end)!!
                val imageDrawableActive = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_reading_jump_to_end, com.tencent.qbar.R.color.white)
                // mutate() gives this copy its own state, so lowering its alpha does not fade
                // other users of the same drawable.
                val imageDrawableUnenable = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_reading_jump_to_end)!!.mutate()
                // 0.5f * 255 is 127.5, which rounds to an alpha of 128.
                imageDrawableUnenable.alpha = (0.5f * 255).roundToInt()

                val stateListDrawable = StateListDrawable()
                // StateListDrawable picks the first state that matches, so disabled wins over
                // pressed, and the empty catch-all set must come last.
                stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), imageDrawableUnenable)
                stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), imageDrawableActive)
                stateListDrawable.addState(intArrayOf(), imageDrawableNormal)

                setImageDrawable(stateListDrawable)
            }
            mScrollTv.text = "去底部"
        } else if (type == ChapterCatalog.ClickScrollType.Current) {
            mScrollToBottomIv.apply {
                val imageDrawableNormal = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_reading_jump_to_current)!!
                val imageDrawableActive = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_reading_jump_to_current, com.tencent.qbar.R.color.white)
                val imageDrawableUnenable = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_reading_jump_to_current)!!.mutate()
                imageDrawableUnenable.alpha = (0.5f * 255).roundToInt()

                val stateListDrawable = StateListDrawable()
                stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), imageDrawableUnenable)
                stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), imageDrawableActive)
                stateListDrawable.addState(intArrayOf(), imageDrawableNormal)

                setImageDrawable(stateListDrawable)
            }
            mScrollTv.text = "去当前"
        } else if (type == ChapterCatalog.ClickScrollType.Top) {
            mScrollToBottomIv.apply {
                val imageDrawableNormal = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_reading_jump_to_start)!!
                val imageDrawableActive = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_reading_jump_to_start, com.tencent.qbar.R.color.white)
                val imageDrawableUnenable = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_reading_jump_to_start)!!.mutate()
                imageDrawableUnenable.alpha = (0.5f * 255).roundToInt()

                val stateListDrawable = StateListDrawable()
                stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), imageDrawableUnenable)
                stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), imageDrawableActive)
                stateListDrawable.addState(intArrayOf(), imageDrawableNormal)

                setImageDrawable(stateListDrawable)
            }
            mScrollTv.text = "去顶部"
        } else if (type == ChapterCatalog.ClickScrollType.None) {
            mScrollToBottomIv.visibility = View.GONE
            mScrollTv.visibility = View.GONE
        }
    }

    fun setCursor(cursor: WRBookCursor) {
        // Setting a cursor triggers a full re-render of the book and chapter count.
        mCursor = cursor
        renderProgress()
    }

    /**
     * Stores the two insets and redraws the divider with the current show and inset flags.
     */
    fun setDividerInset(leftInset: Int, rightInset: Int) {
        dividerLeftInset = leftInset
        dividerRightInset = rightInset
        renderDivider()
    }

    companion object {
        private const val TAG = "ChapterCatalogHeaderBar"
    }
}
