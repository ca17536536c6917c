/*
 * Builds the header bar of a notes catalog as a frame holding two full-size layers. The tab layer
 * shows the note count and a "show bookmarks only" toggle. The edit layer starts hidden and shows
 * a selection tip, a cancel button and a check-all button. setEditMode swaps which layer is
 * visible. User actions reach the host through Listener, and the host must send selection counts
 * back through updateCheckedInfo so the check-all state and labels stay current.
 */
package com.tencent.calvaza.reader.container.catalog.note

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.ui._QMUIFrameLayout
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

/**
 * Both layers are stacked in the same frame, and only one of them is visible at a time.
 */
class NoteCatalogHeaderBar(context: Context) : _QMUIFrameLayout(context) {
    /**
     * The normal layer is visible while not in edit mode and hidden by setEditMode(true).
     */
    private val mTabContainer: ViewGroup
    /**
     * The selection layer starts GONE and is made visible only by setEditMode(true).
     */
    private val mShareContainer: ViewGroup
    private lateinit var tagImageView: ImageView
    private lateinit var bookMarkTextView: TextView
    private lateinit var notesCountView: TextView
    private lateinit var notesTipTextView: TextView
    private lateinit var cancelButton: TextView
    /**
     * Changed only by updateCheckedInfo. The check-all click reads it to ask the listener for the
     * opposite state.
     */
    private  var isCheckedAll = false
    private lateinit var checkAllButton: TextView

    /**
     * The bar calls this but never sets it. Without a listener, clicks update only local state.
     */
    var listener: Listener? = null
        private set

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    interface Listener {
        fun onClickCancel()
        /**
         * Receives the requested state, not a confirmed one. The bar changes its label only when
         * updateCheckedInfo is called later.
         */
        fun onCheckAllClick(isCheckedAll: Boolean)
        fun onShowOnlyBookMark(show: Boolean)
    }

    var noteCounts = 0
    set(value) {
        field = value
        // Counts of zero or below drop the suffix: 3 gives "笔记 · 3", and 0 gives "笔记".
        if (field > 0) {
           notesCountView.text = "笔记 · $field"
        } else {
            notesCountView.text = "笔记"
        }
    }


    var onlyShowBookMark = false
    set(value) {
        field = value
        // Notifies the listener on every assignment, even when the value is unchanged. It does not
        // refresh the icon, so code that sets this directly should also call updateTagImageview.
        listener?.onShowOnlyBookMark(field)
    }
    /**
     * Kept public so that hideBookMarkContainer and callers can hide the toggle without hiding the
     * count.
     */
    lateinit var bookMarkContainer: ViewGroup

    init {
        backgroundColor = ContextCompat.getColor(context, R.color.white)
        val padding = resources.getDimensionPixelOffset(
            com.tencent.calvaza.qr.R.dimen.content_padding_horizontal_medium)
        // Bottom padding is one dip larger than top padding. Horizontal padding comes from a
        // shared dimension resource.
        setPadding(padding, dip(16), padding, dip(17))
        minimumHeight = resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.reader_catalog_header_height)
        // Both layers use matchParent size, so they overlap completely inside the frame.
        mTabContainer = relativeLayout {  // 头部的tab 态
            notesCountView = ankoView({ WRTextView(it) }, 0) {
                FontSizeManager.fontAdaptive(this) {
                    textSize = FontSizeManager.toFontSize(19f).toFloat()
                }
                setTextColor(ContextCompat.getColor(context, R.color.black))
                setTextStyle(4)
            }.lparams {
                alignParentLeft()
                centerVertically()
            }

            bookMarkContainer = linearLayout {
                gravity = Gravity.CENTER_VERTICAL
                orientation = LinearLayout.HORIZONTAL
                background = ContextCompat.getDrawable(context,
                    R.drawable.eink_s_normal_bg_drawable)
                tagImageView = imageView {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    setImageDrawable(getColorSwitchDrawable(this.context,
                        com.tencent.calvaza.eink.R.drawable.icon_note_header_bookmark,
                        com.tencent.calvaza.eink.R.drawable.icon_note_header_bookmark,
                        R.color.white))
                    // Lets the icon and label follow the container's pressed state so they match
                    // its state-aware background.
                    isDuplicateParentStateEnabled = true

                }.lparams {
                    rightMargin = dip(2)
                }
                bookMarkTextView = ankoView({ WRTextView(it) }, 0) {
                    FontSizeManager.fontAdaptive(this) {
                        textSize = FontSizeManager.toFontSize(14f).toFloat()
                    }
                    setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
                    text = "仅显示书签"
                    setTextStyle(4)
                    isDuplicateParentStateEnabled = true

                }

                // Flips the flag, which also notifies the listener, and then swaps the icon. The
                // label color changes only on the next updateTheme call.
                setOnClickListener {
                    onlyShowBookMark = !onlyShowBookMark
                    updateTagImageview()

                }
            }.lparams(wrapContent, wrapContent) {
                alignParentRight()
                centerVertically()
            }
        }.lparams(matchParent, matchParent)
        // 分享操作区域
        mShareContainer = relativeLayout {
            // Hidden at construction, so the bar opens in tab mode.
            visibility = View.GONE
            notesTipTextView = ankoView({ WRTextView(it) }, 0) {
                textSize = 17f
                textColor = ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_03)
                isSingleLine = true
                setTextStyle(4)
            }.lparams(wrapContent, wrapContent) {
                centerInParent()
            }
            cancelButton = ankoView({ WRTextView(it) }, 0) {
                topBarButtonStyle(this)
                text = context.resources.getString(com.tencent.calvaza.eink.R.string.cancel_without_space)
                // Leaves edit mode locally before telling the listener, so the host does not need
                // to call setEditMode(false) itself.
                setOnClickListener {
                    setEditMode(false)
                    listener?.onClickCancel()
                }
            }.lparams(wrapContent, matchParent) {
                alignParentRight()
            }
            checkAllButton = ankoView({ WRTextView(it) }, 0) {
                topBarButtonStyle(this)
                // Sends the negation of the last state reported by updateCheckedInfo. With no
                // earlier report, that request is true.
                setOnClickListener {
                    listener?.onCheckAllClick(!isCheckedAll)
                }
            }.lparams(wrapContent, matchParent) {
                alignParentLeft()
            }
        }.lparams(matchParent, matchParent)
    }

    private fun topBarButtonStyle(v: TextView) {
        v.textSize = 15f
        v.setTextColor(ThemeManager.getInstance().getColorInCurrentTheme(4))
        v.gravity = Gravity.CENTER
    }

    /**
     * The two layers always get opposite visibilities.
     */
    fun setEditMode(edit: Boolean) {
        mTabContainer.visibility = if (edit) View.GONE else View.VISIBLE
        mShareContainer.visibility = if (edit) View.VISIBLE else View.GONE
    }

    /**
     * Writes the tip, for example "已选择2个" for two items, and picks the button label. Equality
     * alone decides "check all": 5 of 5 sets true with the cancel-select label. When both counts
     * are 0, it also sets true.
     */
    fun updateCheckedInfo(checkedCount: Int, checkableCount: Int) {
        notesTipTextView.text = "已选择${checkedCount}个"
        isCheckedAll = if (checkedCount == checkableCount) {
            checkAllButton.text = context.resources.getString(com.tencent.calvaza.eink.R.string.cancle_select_all_btn)
            true
        } else {
            checkAllButton.text = context.resources.getString(com.tencent.calvaza.eink.R.string.select_all_btn)
            false
        }
    }

    /**
     * Chooses the selected or unselected bookmark icon from onlyShowBookMark. The icon is built
     * the same way as at construction.
     */
    fun updateTagImageview() {
        if (onlyShowBookMark) {
            tagImageView.setImageDrawable(getColorSwitchDrawable(tagImageView.context,
                com.tencent.calvaza.eink.R.drawable.icon_note_header_bookmark_selected,
                com.tencent.calvaza.eink.R.drawable.icon_note_header_bookmark_selected,
                R.color.white))
        } else {
            tagImageView.setImageDrawable(getColorSwitchDrawable(tagImageView.context,
                com.tencent.calvaza.eink.R.drawable.icon_note_header_bookmark,
                com.tencent.calvaza.eink.R.drawable.icon_note_header_bookmark,
                R.color.white))
        }
    }

    /**
     * Sets GONE rather than INVISIBLE, so the hidden toggle takes no space in the layout.
     */
    fun hideBookMarkContainer(hide: Boolean) {
        bookMarkContainer.visibility = if (hide) View.GONE else View.VISIBLE
    }

    /**
     * Reads every color for the given theme id rather than the current theme. Cancel and check-all
     * both use the same color as the count view.
     */
    fun updateTheme(themeResId: Int) {
        val mActionbarTextColor = ThemeManager.getInstance().getColorInTheme(themeResId, 4)
        val mEditActionbarTextColor = ThemeManager.getInstance().getColorInTheme(themeResId, 4)
        setBackgroundColor(ThemeManager.getInstance().getColorInTheme(themeResId, 31))
        notesTipTextView.textColor = ThemeManager.getInstance().getColorInTheme(themeResId, 3)

        notesCountView.textColor = mActionbarTextColor
        cancelButton.textColor = mEditActionbarTextColor
        checkAllButton.textColor = mEditActionbarTextColor

        val tagViewTextColor = ThemeManager.getInstance().getColorInTheme(themeResId, 5)
        val selectedTagViewTextColor = ThemeManager.getInstance().getColorInTheme(themeResId, 0)
        // The label color depends on onlyShowBookMark at the time of this call only, so a later
        // toggle keeps the old color until updateTheme runs again.
        bookMarkTextView.textColor = if (onlyShowBookMark) selectedTagViewTextColor else tagViewTextColor
    }


}
