/*
 * Adds a search bar, a cancel button and a hidden focus holder to a top bar, and switches the bar
 * between title and search mode, reporting each change through FragmentInf. initTopBar must run
 * before onBackClick or setSearchMode, because both touch the lateinit views it creates. Typed
 * text goes to doSearch only while the bar is shown and the text differs from the last search.
 * Empty text goes to onSearchTextEmpty instead.
 */
package com.tencent.calvaza.search

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.search.WRSearchBar
import com.tencent.calvaza.ui.topbar.TopBar

@StabilityInferred(parameters = 0)
class SearchPresenter(val fragment: SearchPresenter.FragmentInf) {
    /**
     * Zero-sized focusable view that takes focus off the edit text after a search action.
     */
    private lateinit var blurSearchView: View
    private lateinit var searchBar: WRSearchBar
    private lateinit var searchCancelButton: TextView
    var isInSearchMode: Boolean = false
    /**
     * Last text sent to doSearch. It is reset to an empty string so that the same query typed
     * again after clearing is searched anew.
     */
    private var previousSearchText: CharSequence? = null

    interface FragmentInf {
        fun doSearch(s: CharSequence)
        val topBar: TopBar?
            get() = null

        fun onSearchModeChanged(isSearch: Boolean)

        fun onSearchTextEmpty()

        fun requestHideKeyBoard()

        fun requestShowKeyBoard()
    }

    companion object {
        val SEARCH_FRAGMENT_LAYOUT: Int = R.layout.search_fragment
    }

    fun initTopBar(topBar: TopBar, searchBarHint: CharSequence?) {
        val context = topBar.context
        // The cancel button is made first because the search bar's layout rules refer to its id.
        searchCancelButton = topBar.addRightTextButton(R.string.cancel_without_space, com.tencent.calvaza.qr.R.id.topbar_right_cancel)
        searchCancelButton.visibility = View.GONE
        searchCancelButton.setOnClickListener { onBackClick() }
        searchBar = WRSearchBar(context)
        searchBar.visibility = View.GONE

        searchBar.layoutParams = RelativeLayout.LayoutParams(-1, -2).apply {
            addRule(15, -1)
            addRule(9)
            addRule(0, searchCancelButton.id)
            leftMargin = context.resources.getDimensionPixelSize(com.tencent.calvaza.qr.R.dimen.wr_search_bar_marginHorizontalToTopBar)
        }

        topBar.addView(searchBar)
        blurSearchView = View(context)
        // Zero size keeps it invisible while it can still hold focus.
        blurSearchView.layoutParams = RelativeLayout.LayoutParams(0, 0)
        blurSearchView.isFocusable = true
        topBar.addView(blurSearchView)
        val editText = searchBar.editText
        editText.hint = searchBarHint
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Changes made while the bar is hidden, such as the reset in setSearchMode, are
                // ignored and reach no callback.
                if (editText.isShown) {
                    if (s == null || s.isEmpty()) {
                        previousSearchText = ""
                        fragment.onSearchTextEmpty()
                        return
                    }
                    val previous = previousSearchText
                    if (previous != s.toString()) {
                        previousSearchText = s.toString()
                        fragment.doSearch(s)
                    }
                }
            }
        })
        editText.setOnEditorActionListener { _, actionId, _ ->
            // 3: IME search action
            if (actionId == 3) {
                fragment.requestHideKeyBoard()
                blurSearchView.requestFocus()
            }
            // Returning false leaves the action to the default handling as well.
            false
        }
    }

    /**
     * Returns true when the back press was consumed by leaving search mode. Otherwise it hides the
     * keyboard and returns false.
     */
    fun onBackClick(): Boolean {
        return if (isInSearchMode) {
            setSearchMode(false)
            true
        } else {
            fragment.requestHideKeyBoard()
            false
        }
    }

    fun setSearchMode(toSearch: Boolean) {
        // Repeated calls with the current mode do nothing, so the fragment is notified once per
        // change.
        if (toSearch == isInSearchMode) {
            return
        }
        isInSearchMode = toSearch
        fragment.onSearchModeChanged(toSearch)
        if (toSearch) {
            searchBar.visibility = android.view.View.VISIBLE
            searchCancelButton.visibility = android.view.View.VISIBLE
            fragment.topBar?.showTitleView(false)
            searchBar.editText.requestFocus()
            fragment.requestShowKeyBoard()
            return
        }
        fragment.requestHideKeyBoard()
        searchBar.visibility = android.view.View.GONE
        searchCancelButton.visibility = android.view.View.GONE
        fragment.topBar?.showTitleView(true)
        // The text is cleared after the bar is hidden, so the watcher skips it and
        // onSearchTextEmpty is not called.
        searchBar.editText.setText("")
        previousSearchText = ""
    }
}
