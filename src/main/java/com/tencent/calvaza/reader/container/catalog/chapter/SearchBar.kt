/*
 * Builds a horizontal search row for a chapter catalog that switches between a non-editable
 * placeholder bar and an editable search bar with a cancel button. The child views are created in
 * the constructor, but they are added to the layout only when delayInit runs the stored runnable.
 * setSearchMode is the one place that flips mIsInSearchMode, swaps which views are visible, moves
 * focus and the keyboard, and notifies the SearchBarListener. Taps on the row, the cancel button,
 * mockSearch and toggleSearchMode all go through it, and keyboard searches reach the listener as
 * trimmed keywords through onSearch.
 */
package com.tencent.calvaza.reader.container.catalog.chapter

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.common.base.Strings
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.reader.container.themeview.ThemeLinearLayout
import com.tencent.calvaza.ui.search.WRFakeSearchBar
import com.tencent.calvaza.ui.search.WRSearchBar
import com.tencent.calvaza.util.isLargeDevice
import com.tencent.calvaza.util.isSmallDevice
import moai.core.utilities.string.StringExtention
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.integer

class SearchBar(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ThemeLinearLayout(context, attrs, defStyleAttr) {
    private var mCancelButton: TextView? = null
    private var mDelayInitRunnable: Runnable? = null
    private var mFakeSearchBar: WRFakeSearchBar? = null
    private var mFocusThiefView: View? = null
    /**
     * Only setSearchMode writes this flag, so outside code can read it to learn which bar is
     * showing.
     */
    var mIsInSearchMode = false
        private set
    private var mSearchBar: WRSearchBar? = null
    private var mSearchBarListener: SearchBarListener? = null

    interface SearchBarListener {
        fun exitSearchMode()
        fun onClear()
        fun onSearch(keyword: String)
        fun onSearchModeChanged(intoSearchMode: Boolean)
    }

    init {
        init()
    }

    private fun hideKeyBoard(): Boolean {
        return (context.applicationContext.getSystemService("input_method") as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
    }

    /**
     * The children are built eagerly so that setSearchMode and the other public methods can act on
     * them even before delayInit attaches them.
     */
    private fun init() {
        initFakeView()
        initCancelButton()
        initSearchBar()
        initFocusThiefView()

        // The child views are only attached once delayInit() is called
        mDelayInitRunnable = Runnable {
            setOrientation(HORIZONTAL)
            // A tap on the row enters search mode only when it is not already active, but the tap
            // is reported either way.
            setOnClickListener { _ ->
                if (!mIsInSearchMode) {
                    setSearchMode(true)
                }
                KVLog.EInkLauncher.Reading_Catalog_Search_Bar_Touch.report()
            }
            addView(mFakeSearchBar, LayoutParams(matchParent, context.dip(40)).apply {
                rightMargin = context.dip(5)
            })

            // The editable bar has zero base width and weight 1, so it takes whatever width the
            // cancel button leaves.
            addView(mSearchBar, LayoutParams(0, context.dip(40)).apply {
                weight = 1f
            })
            // A 0 by 0 size lets the focus thief take focus without using any space in the row.
            addView(mFocusThiefView, 0, 0)
            addView(mCancelButton, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                leftMargin = QMUIDisplayHelper.dp2px(context, 7)
                gravity = Gravity.CENTER_VERTICAL
            })
            // If setSearchMode(true) ran before delayInit, the cancel button is already visible
            // and is left that way; otherwise it starts hidden.
            if (!mIsInSearchMode) {
                mCancelButton?.setVisibility(GONE)
            }
        }
    }

    private fun initCancelButton() {
        var canceButton = TextView(context)
        canceButton.run{
            setText(R.string.cancel_without_space)
            textSize = 15f
            typeface = Typeface.DEFAULT_BOLD
            val colorStateList = ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color)
            setTextColor(colorStateList)

            val drawable =  ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
            setBackground(drawable)
            setPadding(context.dip(5), context.dip(2), context.dip(5), context.dip(2))
            // Leaving search mode first clears the text and hides the keyboard, so the listener
            // receives onSearchModeChanged(false) before exitSearchMode.
            setOnClickListener {
                setSearchMode(false)
                mSearchBarListener?.exitSearchMode()
            }
        }

        mCancelButton = canceButton
    }

    private fun initFakeView() {
        mFakeSearchBar = WRFakeSearchBar(context).apply {
            setTextSize(context.integer(com.tencent.calvaza.qr.R.integer.wr_search_text_size).toFloat())
            val hint = getResources().getString(R.string.reader_search_all)
            this.hint = hint
            // The icon is chosen by device size: large, then small, else the default. The editable
            // bar repeats the same choice.
            if (context.isLargeDevice()) {
                setIcon(com.tencent.calvaza.qr.R.drawable.icon_search_large)
            } else if (context.isSmallDevice()) {
                setIcon(com.tencent.calvaza.qr.R.drawable.icon_search_small)
            } else {
                setIcon(com.tencent.calvaza.qr.R.drawable.icon_search)
            }
            setTextHeight(context.dip(40))
            val paddingLeft = context.dimen(com.tencent.calvaza.qr.R.dimen.wr_search_bar_paddingLeft)
            val paddingRight = context.dip(14)
            setPadding(paddingLeft, 0, paddingRight, 0)
        }
    }

    // Invisible focusable view used to take the focus away from the edit text
    private fun initFocusThiefView() {
        mFocusThiefView = View(context).apply {
            isFocusable = true
            isFocusableInTouchMode = true
        }
    }

    private fun initSearchBar() {
        mSearchBar = WRSearchBar(context).apply {
            // The editable bar starts hidden, and setSearchMode(true) reveals it.
            visibility = GONE
            setHint(getResources().getString(R.string.reader_search_all))
            callback = object : WRSearchBar.SearchBarCallback {
                override fun onClearClick() {
                    mSearchBarListener?.onClear()
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // An edit that leaves the text empty reports onClear, just as the clear button
                    // does.
                    if (s.isEmpty()) {
                        mSearchBarListener?.onClear()
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun afterTextChanged(s: Editable) {}
            }
            // For the search action, the keyboard is hidden and focus moves to the thief view
            // before the keyword is read; all other actions are ignored. Returning false leaves
            // the event unconsumed.
            editText.setOnEditorActionListener { v, actionId, event ->
                when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        hideKeyBoard()
                        mFocusThiefView?.requestFocus()
                        // Trimming drops every character at or below a space, so "  abc \n"
                        // becomes "abc". Blank input becomes empty and sends no onSearch.
                        val keyword = mSearchBar?.editText?.text.toString().trim { it <= ' ' }
                        if (!Strings.isNullOrEmpty(keyword)) {
                            mSearchBarListener?.onSearch(keyword)
                        }
                    }
                    else -> {
                    }
                }
                false
            }
            // The size comes from the same integer resource as the placeholder bar, passed through
            // FontSizeManager.toFontSize.
            FontSizeManager.fontAdaptive(editText) {
                setTextSize(FontSizeManager.toFontSize(context.integer(com.tencent.calvaza.qr.R.integer.wr_search_text_size).toFloat()))
            }
        }
        if (this@SearchBar.context.isLargeDevice()) {
            mSearchBar?.setIcon(com.tencent.calvaza.qr.R.drawable.icon_search_large)
        } else if (this@SearchBar.context.isSmallDevice()) {
            mSearchBar?.setIcon(com.tencent.calvaza.qr.R.drawable.icon_search_small)
        } else {
            mSearchBar?.setIcon(com.tencent.calvaza.qr.R.drawable.icon_search)
        }
    }

    /**
     * The layout step runs at most once, because the runnable is dropped afterwards and later
     * calls do nothing.
     */
    fun delayInit() {
        mDelayInitRunnable?.run()
        mDelayInitRunnable = null
    }

    fun hasSearchContent(): Boolean {
        val searchBar = mSearchBar ?: return false
        // Returns false when the editable bar is absent or its text is null or empty.
        return !StringExtention.isNullOrEmpty(searchBar.editText?.getText())
    }

    /**
     * The listener sees onSearch before onSearchModeChanged(true), and the keyword is passed
     * untrimmed, unlike on the keyboard path.
     */
    fun mockSearch(keyword: String) {
        mSearchBar?.editText?.setText(keyword)
        mSearchBar?.editText?.requestFocus()
        mSearchBarListener?.onSearch(keyword)
        setSearchMode(true)
    }

    fun setSearchBarListener(listener: SearchBarListener?) {
        mSearchBarListener = listener
    }

    fun setSearchMode(toSearchMode: Boolean) {
        // Calls that repeat the current mode return early, so listeners hear only real changes.
        if (mIsInSearchMode == toSearchMode) {
            return
        }
        mIsInSearchMode = toSearchMode
        if (toSearchMode) {
            mFakeSearchBar?.visibility = View.GONE
            mSearchBar?.visibility = View.VISIBLE
            mCancelButton?.visibility = VISIBLE
        } else {
            mFakeSearchBar?.visibility = View.VISIBLE
            // Focus is cleared, the keyboard hidden and focus handed to the thief view before the
            // bar is hidden and its text wiped, so no hidden field keeps focus.
            mSearchBar?.clearFocus()
            QMUIKeyboardHelper.hideKeyboard(mSearchBar)
            mFocusThiefView?.requestFocus()
            mSearchBar?.visibility = View.GONE
            mSearchBar?.editText?.setText(null)
            mCancelButton?.visibility = GONE
        }
        mSearchBarListener?.onSearchModeChanged(toSearchMode)

        // The keyboard is shown only after the listener has been told about entering search mode.
        if (toSearchMode) {
            QMUIKeyboardHelper.showKeyboard(mSearchBar?.editText, false)
        }
    }

    /**
     * The exit branch also calls exitSearchMode, as the cancel button does, while the enter branch
     * focuses the field before switching modes.
     */
    fun toggleSearchMode(isSearchMode: Boolean) {
        if (isSearchMode) {
            mSearchBar?.editText?.requestFocus()
            setSearchMode(true)
        } else {
            setSearchMode(false)
            mSearchBarListener?.exitSearchMode()
        }
    }
}
