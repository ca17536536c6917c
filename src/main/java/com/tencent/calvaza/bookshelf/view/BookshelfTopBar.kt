/*
 * Builds the bookshelf header as a ConstraintLayout. It holds a search bar at the top, a title
 * block with an edit/cancel button below it, and a selection toolbar that overlaps the title
 * block's area. Click handlers are registered after construction and are read from nullable fields
 * at click time. setEditing switches between two editing presentations, and setSelectCount sends
 * the same count text to both the subtitle and the toolbar.
 */
package com.tencent.calvaza.bookshelf.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.alignParentRightTop
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUIFrameLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.search.TopSearchBar
import com.tencent.calvaza.util.WRCoverSizeCalculator
import com.tencent.calvaza.util.parseNumberToLs
import kotlin.jvm.JvmOverloads
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import android.view.ViewManager

class BookshelfTopBar @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null
) : _QMUIConstraintLayout(context, attrs) {

    /**
     * The toolbar for home-shelf editing. It is added last in init with its own layout params, so
     * it sits over the select part's area rather than inside it.
     */
    private val shelfToolBar = ShelfToolBar(context)

    private val searchView: TopSearchBar
    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView
    private lateinit var editText: TextView
    private lateinit var editButton: FrameLayout
    private val selectPart: View //选中模式下的其他view
    /**
     * This starts false, so the select part is created hidden.
     */
    private var selectPartAlwaysShow = false

    private var onEditClick: (() -> Unit)? = null
    private var onCancelClick: (() -> Unit)? = null
    /**
     * Only setEditing writes this. The edit button reads it on each click to choose the cancel or
     * edit callback, so those callbacks must call setEditing for the toggle to flip.
     */
    var isEditing = false
        private set

    private var onSelectAllClick: (() -> Unit)? = null

    private var onSearchClick: (() -> Unit)? = null

    /**
     * This starts at 0, so a first request for a 0-height divider is skipped by the override.
     */
    private var lastBottomDividerHeight: Int = 0

    init {
        // The toolbar starts in cancel mode and stays hidden until setEditing shows it for the
        // home shelf.
        shelfToolBar.id = QMUIViewHelper.generateViewId()
        shelfToolBar.cancelMode()
        shelfToolBar.visibility = View.GONE
        shelfToolBar.onCancelClick {
            onCancelClick?.invoke()
        }

        shelfToolBar.onSelectAllClick {
            onSelectAllClick?.invoke()
        }

        // Used as the edit button's right margin, minus the text padding.
        val TITLE_MARGIN_RIGHT = context.dimen(com.tencent.qbar.R.dimen.home_tab_horizontal_padding)
        backgroundColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.white)
        clipChildren = false
        // A width of 0 with both horizontal sides bound makes the search bar stretch across the
        // parent. It is pinned to the top and hidden at the end of init.
        searchView = ankoView({ TopSearchBar(it) }, 0) {
            id = QMUIViewHelper.generateViewId()
        }.lparams(0, wrapContent) {
            alignParentHor()
            topToTop = constraintParentId
        }
        selectPart = ankoView({ _QMUIConstraintLayout(it) }, 0) {
            // selectPartAlwaysShow is still false here, so this always resolves to GONE.
            visibility = if(selectPartAlwaysShow) View.VISIBLE else View.GONE
            ankoView({ _QMUILinearLayout(it) }, 0) {
                id = QMUIViewHelper.generateViewId()
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                verticalPadding = dip(3)
                titleView = ankoView({ WRTextView(it) }, 0) {
                    maxLines = 1
                    text = context.getString(com.tencent.calvaza.eink.R.string.home_tab_shelf)
                    FontSizeManager.fontAdaptive(this) {
                        textSize = FontSizeManager.toFontSize(17f)
                    }
                    setTypeface(Typeface.DEFAULT_BOLD)
                    setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_pure_black))
                    gravity = Gravity.CENTER_HORIZONTAL
                }.lparams(matchParent, wrapContent)

                subtitleView = ankoView({ WRTextView(it) }, 0) {
                    FontSizeManager.fontAdaptive(this) {
                        textSize = FontSizeManager.toFontSize(13f)
                    }
                    setTypeface(Typeface.DEFAULT_BOLD)
                    setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_pure_black))
                    bottomPadding = dip(2)
                }.lparams(wrapContent, wrapContent) {
                    topMargin = dip(-1)
                }
            }.lparams(0, wrapContent) {
                // Equal side margins keep the column's centre at the parent's centre whatever the
                // button's width.
                alignParent4()
                leftMargin = dip(66) //为了让文字居中
                rightMargin = dip(66) //为了让文字居中
            }

            // Horizontal padding of the edit text, also subtracted from the button's right margin
            val editTextPaddingHor = dip(3)
            editButton = ankoView({ _QMUIFrameLayout(it) }, 0) {
                editText = ankoView({ WRTextView(it) }, 0) {
                    setPadding(editTextPaddingHor,dip(1),editTextPaddingHor,dip(0.5f))
                    background = ContextCompat.getDrawable(context,com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
                    FontSizeManager.fontAdaptive(this) {
                        textSize = FontSizeManager.toFontSize(17f)
                    }
                    setTypeface(Typeface.DEFAULT_BOLD)
                    setTextColor(ContextCompat.getColorStateList(context,com.tencent.qbar.R.color.eink_s_normal_text_color))
                    // The text takes its pressed state from the enclosing frame, so its colour
                    // list and background react when the larger frame is tapped.
                    isDuplicateParentStateEnabled = true
                }.lparams(wrapContent, wrapContent) {
                    gravity = Gravity.CENTER
                }
                // The callback is chosen at click time from isEditing. If the chosen callback is
                // null, the click does nothing.
                onClick {
                    if (isEditing) onCancelClick?.invoke() else onEditClick?.invoke()
                }
            }.lparams(wrapContent, 0) {
                alignParentRightTop()
                bottomToBottom = constraintParentId
                // Example: if the dimen is 48px and 3dp is 9px at 3x density, the margin is 39px.
                // The padded background then ends 39px from the edge, while the glyphs line up
                // 48px in.
                rightMargin = TITLE_MARGIN_RIGHT - editTextPaddingHor
            }
        }.lparams(0, dip(56) - WRCoverSizeCalculator.coverBgMargin) {
                alignParentHor()
                topToBottom = searchView.id
            }
        // The toolbar shares the select part's top anchor but has its own 56dp height and 16dp
        // side margins. Because it is added after the select part, it draws on top.
        val layoutParams: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(0,
                dip(56)).also {
            it.alignParentHor()
            it.topToBottom = searchView.id
            it.leftMargin = dip(16)
            it.rightMargin = dip(16)
            it.topMargin = dip(4)
        }
        addView(shelfToolBar, layoutParams)
        setMinHeight(dip(44))
        // Both of these start hidden; showSearchBar and setEditing reveal them.
        searchView.visibility = View.GONE
        subtitleView.visibility = View.GONE
    }

    /**
     * This reports the height last applied through the divider override, not a measured value.
     */
    val bottomSeparatorHeight: Int
        get() = lastBottomDividerHeight

    fun getSelectPartAlwaysShow(): Boolean = selectPartAlwaysShow

    fun onCancelClick(block: () -> Unit) {
        onCancelClick = block
    }

    fun onEditClick(block: () -> Unit) {
        onEditClick = block
    }

    fun onSelectAllClick(block: () -> Unit) {
        onSelectAllClick = block
    }

    fun onSearchClick(block: () -> Unit) {
        onSearchClick = block
    }

    /**
     * In the home-shelf branch, the subtitle, button label and select part keep their current
     * state.
     */
    fun setEditing(editing: Boolean, homeShelf: Boolean) {
        isEditing = editing
        if (homeShelf) {
            shelfToolBar.visibility = if (editing) View.VISIBLE else View.GONE
        } else {
            // When the select part is always shown, editing only changes the subtitle and the
            // button label.
            if(!selectPartAlwaysShow) {
                selectPart.visibility = if (editing) View.VISIBLE else View.GONE
            }
            if (editing) {
                subtitleView.visibility = View.VISIBLE
                editText.text = resources.getString(com.tencent.calvaza.eink.R.string.cancel_without_space)
            } else {
                subtitleView.visibility = View.GONE
                editText.text = "选择"
            }
        }
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    /**
     * Example: (2, 0) gives the two-book text, which then goes through parseNumberToLs. (0, 0)
     * gives an empty string and falls back to the zero-count resource.
     */
    fun setSelectCount(bookCount: Int, archiveCount: Int) {
        val format = formatCheckCount(bookCount, archiveCount)
        val amount =
            if (format.isEmpty()) resources.getString(com.tencent.calvaza.eink.R.string.bookshelf_checked_book_zero)
            else context.parseNumberToLs(format)

        subtitleView.text = amount
        shelfToolBar.selectCountView.text = amount
    }

    /**
     * The both-positive case is tested before the archive-only case. Every remaining case ends in
     * the books-only text.
     */
    protected fun formatCheckCount(bookCount: Int, archiveCount: Int): String {
        return when {
            bookCount == 0 && archiveCount == 0 -> ""
            archiveCount > 0 && bookCount > 0 -> "已选择 $bookCount 本书籍和 $archiveCount 个分组"
            archiveCount > 0 -> "已选择 $archiveCount 个分组"
            else -> "已选择 $bookCount 本书籍"
        }
    }

    /**
     * This goes through the override below, so repeating the same height does nothing.
     */
    fun showBottomSeparator(height: Int) {
        onlyShowBottomDivider(
                bottomInsetLeft = 0,
                bottomInsetRight = 0,
                bottomDividerHeight = height,
                bottomDividerColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.divider)
        )
    }

    /**
     * A blank hint leaves both the hint and the click listener unchanged.
     */
    fun setSearchHint(hint: String) {
        if (hint.isNotBlank()) {
            searchView.hint = hint
            searchView.onClick {
                onSearchClick?.invoke()
            }
        }
    }

    override fun onlyShowBottomDivider(
            bottomInsetLeft: Int,
            bottomInsetRight: Int,
            bottomDividerHeight: Int,
            bottomDividerColor: Int
    ) {
        // Only the height is compared, so a call that changes just the colour or insets at the
        // same height is dropped.
        if (lastBottomDividerHeight != bottomDividerHeight) {
            lastBottomDividerHeight = bottomDividerHeight
            super.onlyShowBottomDivider(
                    bottomInsetLeft,
                    bottomInsetRight,
                    bottomDividerHeight,
                    bottomDividerColor
            )
        }
    }

    /**
     * This sets the select part's visibility directly, ignoring both the editing state and the
     * always-show flag.
     */
    fun showSearchBar(isShow: Boolean){
        if (isShow) {
            searchView.visibility = View.VISIBLE
            selectPart.visibility = View.GONE
        } else {
            searchView.visibility = View.GONE
            selectPart.visibility = View.VISIBLE
        }
    }

    fun updateSelectAll(isSelectAll:Boolean){
        shelfToolBar.updateSelectAll(isSelectAll)
    }

    /**
     * Passing false does not hide the select part. It stays as it is until setEditing or
     * showSearchBar changes it.
     */
    fun setSelectPartAlwaysShow(alwaysShow:Boolean){
        this.selectPartAlwaysShow  = alwaysShow
        if(alwaysShow){
            selectPart.visibility = View.VISIBLE
        }
    }

}

/**
 * A layout builder that creates the bar with the parent's context, applies init, and adds it to
 * the receiver.
 */
public inline fun ViewManager.bookshelfTopBar(init: BookshelfTopBar.() -> Unit): BookshelfTopBar {
    return ankoView({ ctx: Context -> BookshelfTopBar(ctx)}, 0, init)
}
