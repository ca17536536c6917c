/*
 * Builds the header bar above the notes catalog. It holds two rows stacked in one frame. The
 * normal row shows the note count, a bookmark-only toggle and an export action. The edit row shows
 * a centred selection tip, a cancel button and a select-all button, and setEditMode keeps exactly
 * one of the two rows visible. Taps go out through the optional Listener, and the owner pushes
 * state back in through noteCounts, updateCheckedInfo and updateTheme. All child views are created
 * in init, so the lateinit fields are set before any setter or method can run.
 */
package com.tencent.calvaza.reader.container.catalog

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.a

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.f_2
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui._WRFrameLayout
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.ui.base.WRTextView

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.leftOf
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class NoteCatalogHeaderBar(context: Context) : _WRFrameLayout(context) {
    private lateinit var notesCountView: TextView
    private lateinit var notesAction: TextView
    private lateinit var tagImageView: WRStateListImageView
    private lateinit var bookMarkTextView: TextView
    private lateinit var bookMarkContainer: ViewGroup
    private lateinit var notesTipTextView: TextView
    private lateinit var cancelButton: TextView
    private lateinit var checkAllButton: TextView
    private val mTabContainer: ViewGroup
    private val mShareContainer: ViewGroup

    /**
     * Holds whether the last updateCheckedInfo call had every item checked. The select-all click
     * only sends the negation of this value to the listener and never changes it itself.
     */
    private var isCheckedAll: Boolean = false

    var listener: Listener? = null

    /**
     * mutate() gives each of these lazily loaded drawables its own state, so the changes
     * updateTheme makes to them stay off other drawables loaded from the same resource.
     */
    private val tagDrawableNormal: Drawable? by lazy {
        f_2.a(context, com.tencent.calvaza.eink.R.drawable.icon_note_header_bookmark)?.mutate()
    }
    private val tagDrawableSelected: Drawable? by lazy {
        f_2.a(context, com.tencent.calvaza.eink.R.drawable.icon_note_header_bookmark_selected)?.mutate()
    }
    private val notesActionDrawable: Drawable? by lazy {
        f_2.a(context, com.tencent.calvaza.eink.R.drawable.icon_note_header_share)?.mutate()
    }

    /**
     * Setting this rewrites the count label and hides the whole bar when the value is 0. For
     * example, 0 gives GONE, while 3 gives VISIBLE with the label ending in 3.
     */
    var noteCounts:  Int = 0
        set(value) {
            field = value
            notesCountView.text = "笔记 · $value"
            visibility = if (value == 0) View.GONE else View.VISIBLE
        }

    /**
     * Each assignment, even of the same value, updates the icon's selected state and the label
     * colour, then notifies the listener. The label takes colour index 0 of the current theme when
     * on and index 5 when off.
     */
    var onlyShowBookMark: Boolean = false
        set(value) {
            field = value
            tagImageView.isSelected = value
            bookMarkTextView.setTextColor(ThemeManager.getInstance().getColorInCurrentTheme(if (value) 0 else 5))
            listener?.onShowOnlyBookMark(value)
        }

    init {
        setBackgroundColor(a.a(context, R.color.config_color_reader_white_01))
        val padding = resources.getDimensionPixelOffset(R.dimen.content_padding_horizontal_medium)
        setPadding(padding, 0, padding, 0)
        mTabContainer = relativeLayout {
           ankoView({ WRTextView(it) }, 0) {
               textSize = 17f
               textColor  = a.a(context, R.color.config_color_reader_white_04)
               setTextStyle(4)
           }.apply {
               layoutParams = RelativeLayout.LayoutParams(wrapContent, wrapContent).apply {
                   addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                   addRule(RelativeLayout.CENTER_VERTICAL)
               }
               notesCountView = this
           }

            ankoView({ WRTextView(it) }, 0) {
                gravity = Gravity.CENTER
                setTextColor(ThemeManager.getInstance().getColorInCurrentTheme(5))
                textSize = 13f

                text = "导出"
                setTextStyle(4)
                setCompoundDrawablesWithIntrinsicBounds(notesActionDrawable, null, null, null)
                compoundDrawablePadding = h.b(context, 2)
                // The order matters here. Clearing the filter first fires
                // onShowOnlyBookMark(false); then the edit row is shown; only then is
                // onClickAction reported.
                setOnClickListener {
                    onlyShowBookMark = false
                    setEditMode(true)
                    listener?.onClickAction()
                }
            }.apply {
                // The generated id lets the bookmark container below be placed with
                // leftOf(notesAction). That rule also needs this view to be built before the
                // container.
                id = View.generateViewId()
                layoutParams = RelativeLayout.LayoutParams(wrapContent, matchParent).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                }
                notesAction = this
            }

            linearLayout {
                gravity = Gravity.CENTER_VERTICAL
                orientation = LinearLayout.HORIZONTAL

                ankoView({ WRStateListImageView(it) }, 0) {
                    scaleType = ImageView.ScaleType.CENTER_CROP

                    // Hands both lazily loaded drawables to the image. The onlyShowBookMark setter
                    // flips isSelected on this view.
                    updateDrawable(tagDrawableNormal, tagDrawableSelected)
                }.lparams(wrapContent,wrapContent) {
                    rightMargin = h.b(context, 2)
                }.apply {
                    tagImageView = this
                }

                ankoView({ WRTextView(it) }, 0) {
                    textColor = a.a(context, R.color.config_color_reader_white_05)
                    textSize = 13f
                    text = "仅显示书签"
                    setTextStyle(4)
                }.apply {
                    bookMarkTextView = this
                }
                // The whole container, icon and label together, acts as one toggle that goes
                // through the onlyShowBookMark setter.
                setOnClickListener {
                    onlyShowBookMark = !onlyShowBookMark
                }
            }.apply {
                bookMarkContainer = this
            }.lparams(wrapContent, matchParent) {
                // Keeps the toggle just left of the export action with a gap, whatever the export
                // label's width.
                leftOf(notesAction)
                addRule(RelativeLayout.CENTER_VERTICAL)
                rightMargin = h.b(context, 20)
            }

        }.apply {
            layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
        }

        // Edit row, which overlaps the normal row in the same frame and stays hidden until
        // setEditMode(true).
        mShareContainer = relativeLayout {
            visibility = View.GONE
            ankoView({ WRTextView(it) }, 0) {
                textSize = 17f
                textColor = a.a(context, R.color.config_color_reader_white_03)
                setSingleLine(true)
                setTextStyle(4)
            }.lparams {
               addRule(RelativeLayout.CENTER_IN_PARENT)
            }.apply {
                notesTipTextView = this
            }

            ankoView({ WRTextView(it) }, 0) {
                topBarButtonStyle()
                text = context.getResources().getString(com.tencent.calvaza.eink.R.string.cancel_without_space)
                // Leaves edit mode before the listener hears about the cancel.
                setOnClickListener {
                    setEditMode(false)
                    listener?.onClickCancel()
                }
            }.lparams(wrapContent, matchParent) {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            }.apply {
                cancelButton = this
            }

            // No text is set here. The label comes only from updateCheckedInfo, so the button
            // stays blank until that is first called.
            ankoView({ WRTextView(it) }, 0) {
                topBarButtonStyle()

                setOnClickListener {
                    // Sends the wanted state, the opposite of the current one. isCheckedAll and
                    // the label change only when the owner answers with updateCheckedInfo.
                    listener?.onCheckAllClick(!isCheckedAll)
                }
            }.lparams(wrapContent, matchParent) {
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)

            }.apply {
                checkAllButton = this
            }
        }.apply {
            layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
        }
    }

    /**
     * Shared look for the cancel and select-all buttons, using colour index 4 of the current
     * theme.
     */
    private fun TextView.topBarButtonStyle(){
        textSize = 15f
        setTextColor(ThemeManager.getInstance().getColorInCurrentTheme(4))
        gravity = Gravity.CENTER
    }

    /**
     * GONE rather than INVISIBLE, so a hidden toggle also gives up its space next to the export
     * action.
     */
    fun hideBookMarkContainer(isHide: Boolean) {
        bookMarkContainer.visibility = if (isHide) View.GONE else View.VISIBLE
    }

    /**
     * true shows only the edit row and false only the normal row. Neither value touches
     * onlyShowBookMark or the selection.
     */
    fun setEditMode(mode: Boolean) {
        mTabContainer.visibility = if (mode) View.GONE else View.VISIBLE
        mShareContainer.visibility = if (mode) View.VISIBLE else View.GONE
    }

    /**
     * isCheckedAll is true whenever the two counts match, including 0 of 0. For example, 3 of 5
     * picks the select-all string, while 5 of 5 picks the cancel string.
     */
    fun updateCheckedInfo(checkedCount: Int, totalCount: Int) {
        notesTipTextView.text = "已选择${checkedCount}个"
        isCheckedAll = checkedCount == totalCount
        checkAllButton.text = context.resources.getString(if (isCheckedAll) com.tencent.calvaza.eink.R.string.cancle_select_all_btn else com.tencent.calvaza.eink.R.string.select_all_btn)
    }

    /**
     * Uses the theme passed in, not the current one, for every part. The bookmark label reads
     * onlyShowBookMark at call time, and later toggles recolour it through the setter, which uses
     * the current theme.
     */
    fun updateTheme(theme: Int) {
        val textColor = ThemeManager.getInstance().getColorInTheme(theme, 4)
        val highLightTextColor = ThemeManager.getInstance().getColorInTheme(theme, 4)

        setBackgroundColor(ThemeManager.getInstance().getColorInTheme(theme, 31));
        notesTipTextView.setTextColor(ThemeManager.getInstance().getColorInTheme(theme, 3));
        notesCountView.setTextColor(textColor)
        notesActionDrawable?.apply {
            f_2.a(this, ThemeManager.getInstance().getColorInTheme(theme, 5))
        }
        notesAction.setTextColor(ThemeManager.getInstance().getColorInTheme(theme, 5))

        cancelButton.setTextColor(highLightTextColor)
        checkAllButton.setTextColor(highLightTextColor)

        val tagTextColor = ThemeManager.getInstance().getColorInTheme(theme, 5)
        val tagSelectedColor = ThemeManager.getInstance().getColorInTheme(theme, 0)

        bookMarkTextView.setTextColor(if (onlyShowBookMark) tagSelectedColor else tagTextColor)

        f_2.a(tagDrawableNormal, tagTextColor)
        f_2.a(tagDrawableSelected, tagSelectedColor)
    }

    /**
     * Callbacks for taps in either row. onShowOnlyBookMark also fires when the export tap clears
     * the filter.
     */
    interface Listener {
        fun onShowOnlyBookMark(show: Boolean)
        fun onClickAction()
        fun onCheckAllClick(isChecked: Boolean)
        fun onClickCancel()
    }
}

/** The call form of [NoteCatalogHeaderBar.listener], as `setListener(listener)`. */
fun NoteCatalogHeaderBar.setListener(listener: NoteCatalogHeaderBar.Listener?) {
    this.listener = listener
}
