/*
 * Renders one home-shelf grid cell: a book cover with a selection checkbox, a title with an
 * offline-status icon beside it, and a text-to-speech overlay laid over the cover. render() runs
 * first for each bind. It toggles the checkbox and the cover badges, and the base class then calls
 * renderTitle(). Download callbacks store the latest percent on the current ShelfBook, so later
 * title renders reuse it. Each checked change goes through setChecked(), which keeps the checkbox,
 * the cover and this view's drawable state in step.
 */
package com.tencent.calvaza.bookshelf.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUISpanHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.ds.PlayerSeekBar
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.reader.container.view.DownloadingIcon
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.util.WRUIUtil
import org.jetbrains.anko.wrapContent

class HomeShelfItemView(context: Context) : BaseShelfItemView(context) {
    companion object {
        /**
         * Merged into this view's drawable state while the checkbox is checked, so state-list
         * backgrounds can react to selection.
         */
        val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
    }

    private val offlineFinishIconDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(context, R.drawable.icon_bookshelf_downloaded)
    }
    private val offlineErrorIconDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(context, R.drawable.icon_bookshelf_error)
    }
    private val halfFinishIconDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(context, R.drawable.icon_bookshelf_downloaded_partly)
    }
    private val waitOfflineIconDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(context, R.drawable.icon_bookshelf_pre_download)
    }
    private val offlineIconDrawable by lazy {
        DownloadingIcon(context, dimen(com.tencent.calvaza.qr.R.dimen.book_shelf_offline_icon_size))
    }

    private val mBookCover: BookCoverView by bindView(R.id.book_cover)
    private val mCheckBox: CheckBox by bindView(R.id.book_grid_item_checkbox)

    private val ttsPlayingMask = QMUIConstraintLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        visibility = View.GONE
    }
    private val ttsPlayingIcon = AppCompatImageView(context).apply {
        id = QMUIViewHelper.generateViewId()
        setImageResource(R.drawable.icon_tts_playing)
    }
    private val ttsPlayingDuration = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        setBackgroundColor(Color.BLACK)
        gravity = Gravity.CENTER
        minimumHeight = dip(28)
        setPadding(dip(2), dip(2), dip(2), dip(2))
        FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(11f) }

        setTextColor(Color.WHITE)
        typeface = FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf")
    }

    /**
     * Progress is ignored if no book is bound, if the id or offline type differs, or if the
     * percent is outside 0..100, for example -1 or 101.
     */
    override fun bookDownloadProgress(bookId: String?, type: Int, percent: Int) {
        val shelfBook = mCurShelfBook ?: return
        if (shelfBook.bookId == bookId && shelfBook.offlineBook?.type == type && percent in 0..100) {
            // The UI update is posted to the view so that it runs on the UI thread. The percent is
            // saved on the book so that renderTitle can draw the same progress again.
            post {
                shelfBook.downloadPercent = percent
                renderProgress(shelfBook, percent)
            }
        }
    }

    override fun initView(context: Context) {
        super.initView(context)
        // The duration bar spans the full width at the bottom of the mask.
        ttsPlayingMask.addView(ttsPlayingDuration, ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
            alignParentHor()
            bottomToBottom = constraintParentId
        })
        // The 48dp icon is centred horizontally and vertically between the mask top and the
        // duration bar.
        ttsPlayingMask.addView(ttsPlayingIcon, ConstraintLayout.LayoutParams(dip(48), dip(48)).apply {
            alignParentHor()
            bottomToTop = ttsPlayingDuration.id
            topToTop = constraintParentId
        })
        // The mask matches the cover's bounds, so the overlay covers only the cover image.
        addView(ttsPlayingMask, RelativeLayout.LayoutParams(matchParent, matchParent).apply {
            addRule(RelativeLayout.ALIGN_TOP, R.id.book_cover)
            addRule(RelativeLayout.ALIGN_BOTTOM, R.id.book_cover)
            addRule(RelativeLayout.ALIGN_LEFT, R.id.book_cover)
            addRule(RelativeLayout.ALIGN_RIGHT, R.id.book_cover)
        })

        mCheckBox.isFocusable = false
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Space is reserved for the extra state so that mergeDrawableStates has room to append it.
        val drawableState = super.onCreateDrawableState(extraSpace + CHECKED_STATE_SET.size)
        if (mCheckBox.isChecked) {
            View.mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        }
        return drawableState
    }

    override fun render(shelfBook: ShelfBook?, mode: ShelfGridAdapter.RenderMode, state: Int) {
        super.render(shelfBook, mode, state)
        if (shelfBook == null) {
            return
        }

        // The checkbox appears only in the two edit modes while the view is enabled. Outside them
        // it is cleared, so a reused cell does not keep an old selection.
        val show = isEnabled &&
                (mode == ShelfGridAdapter.RenderMode.EDIT_MANAGER
                        || mode == ShelfGridAdapter.RenderMode.EDIT_OFFLINE)
        ShelfItemView.showView(mCheckBox, show)
        if (show) {
            // Bit 0 of state is the selected flag. For example, state 3 gives checked and state 2
            // gives unchecked.
            setChecked(state and 1 > 0)
        } else {
            setChecked(false)
        }

        // The trail icon is shown only for books with shelfType 0.
        bookCoverView.showTrailIcon(BookHelper.isTrailPaperBook(shelfBook) && shelfBook.shelfType == 0)
        bookCoverView.showBookTopIcon(shelfBook.isTop == 1)
        renderChapterUpdateHint(shelfBook)
        mBookCover.showPrivacyIcon(shelfBook.secret)
    }

    private fun renderChapterUpdateHint(shelfBook: ShelfBook) {
        val chapterUpdateAndNotPaid = ShelfBook.isShelfBookUpdated(shelfBook)
        bookCoverView.showPromptNewIcon(chapterUpdateAndNotPaid)
    }

    override fun renderTitle(textView: TextView, book: Book?, state: Int) {
        // Anything that is not a ShelfBook leaves the title untouched.
        val shelfBook = book as? ShelfBook ?: return
        // Bit 1 of state (value 2) together with searchType 1 shows the search match highlighted
        // between searchStart and searchEnd, in place of the offline icon.
        if ((state and 2) > 0 && shelfBook.searchType == 1) {
            textView.text = WRUIUtil.highLightMatched(textView.context, shelfBook.title, shelfBook.searchStart, shelfBook.searchEnd)
        } else {
            renderProgress(shelfBook, shelfBook.downloadPercent)
        }
    }

    private fun renderProgress(shelfBook: ShelfBook, progress: Int) {
        // The status is null for books whose shelfType is non-zero, which falls through to the
        // plain title.
        val offlineStatus = shelfBook.getShelfOfflineStatus()
        val title: CharSequence = shelfBook.title ?: ""
        // 根据离线状态在标题旁显示对应图标
        if (offlineStatus == 3 || offlineStatus == 4) {
            mBookTitleView.text = QMUISpanHelper.generateSideIconText(true, dip(2), title, offlineFinishIconDrawable)
        } else if (offlineStatus == 5) {
            mBookTitleView.text = QMUISpanHelper.generateSideIconText(true, dip(2), title, offlineErrorIconDrawable)
        } else if (offlineStatus == 2) {
            // The percent is scaled to a fraction, so 40 becomes 0.4f.
            offlineIconDrawable.setPercent(progress / 100.0f, false)
            mBookTitleView.text = QMUISpanHelper.generateSideIconText(true, dip(2), title, offlineIconDrawable)
        } else if (offlineStatus == 1) {
            mBookTitleView.text = QMUISpanHelper.generateSideIconText(true, dip(2), title, waitOfflineIconDrawable)
        } else {
            mBookTitleView.text = title
        }
    }

    fun renderTTSPlaying(playing: Boolean, elapse: Long? = null, duration: Long? = null) {
        // The overlay's visibility is the only record of playback state that ttsPlaying() reads
        // back.
        ttsPlayingMask.visibility = if(playing) View.VISIBLE else View.GONE
        // Time text appears only when both values are given. Otherwise it is cleared so stale
        // times do not linger.
        if (elapse != null && duration != null) {
            ttsPlayingDuration.text = "${PlayerSeekBar.formatDuration(elapse)} / ${PlayerSeekBar.formatDuration(duration)}"
        } else {
            ttsPlayingDuration.text = ""
        }
    }

    fun ttsPlaying(): Boolean {
        return ttsPlayingMask.visibility == View.VISIBLE
    }

    private fun setChecked(checked: Boolean) {
        // Returning early on no change skips a needless drawable-state refresh.
        if (checked == mCheckBox.isChecked) {
            return
        }
        mCheckBox.isChecked = checked
        mBookCover.setChecked(checked)
        // Re-runs onCreateDrawableState so the checked state is merged or dropped.
        refreshDrawableState()
    }
}
