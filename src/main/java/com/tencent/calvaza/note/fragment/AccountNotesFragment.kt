/*
 * Shows the user's notes list with a search mode layered over it. NotesListController builds and
 * drives the list, while SearchPresenter owns the search state of the top bar. onCreateView wires
 * the two together through a controller listener that swaps between the results list and the empty
 * view. SearchPresenter.FragmentInf callbacks then toggle views and the back button as search mode
 * changes.
 */
package com.tencent.calvaza.note.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.search.SearchPresenter
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.WRListView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.topbar.WRImageButton
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

class AccountNotesFragment : CalvaZaFragment(), SearchPresenter.FragmentInf {
    private val mTopBar: TopBar by bindView(R.id.topbar)
    /**
     * Assigned only in onCreateView, so onSearchModeChanged would throw if it ran before the view
     * was created.
     */
    private lateinit var mTopBarBackButton: WRImageButton

    private val mSearchResultListView: WRListView by bindView(R.id.search_fragment_list_view)
    private val mEmptyView: EmptyView by bindView(R.id.search_fragment_empty_view)

    /**
     * Both objects are created on first use and receive this fragment.
     */
    private val mSearchPresenter: SearchPresenter by lazy { SearchPresenter(this) }
    private val mController: NotesListController by lazy { NotesListController(this) }

    init {
        // The entry event is reported when the fragment object is constructed, not when it is
        // displayed.
        OsslogCollect.logReport(OsslogDefine.MyNotes.Notebook_Enter_List)
    }

    override fun doSearch(text: CharSequence) {
        mController.search(text.toString())
    }

    override val topBar: TopBar
        get() = mTopBar

    override fun initDataSource() {
        mController.initDataSource()
    }

    override fun onCreateView(): View? {
        val rootView: View = LayoutInflater.from(activity).inflate(R.layout.search_fragment, null)
        // The bind call runs before the top bar, list and empty view properties are touched below.
        WRKotlinKnife.bind(this, rootView)

        mTopBar.setTitle(R.string.user_notes)
        mTopBarBackButton = mTopBar.addLeftBackImageButton()
        mTopBarBackButton.setOnClickListener({onBackPressed()})
        mSearchPresenter.initTopBar(mTopBar, resources.getString(R.string.search))

        mController.setListener(object : NotesListController.Listener {
            override fun onSearchResult(adapter: BaseAdapter) {
                mEmptyView.hide()
                mSearchResultListView.visibility = View.VISIBLE
                mSearchResultListView.adapter = adapter
            }

            override fun onSearchResultEmpty() {
                mSearchResultListView.visibility = View.GONE
                mEmptyView.show(resources.getString(R.string.search_book_no_result), null)
            }

            override fun onListDataChanged(isEmpty: Boolean) {
                // Search availability is updated only outside search mode, and an empty notes list
                // disables searching.
                if (!mSearchPresenter.isInSearchMode) {
                    mController.setCanSearch(!isEmpty)
                }
            }

            override fun onSearchBarClick() {
                mSearchPresenter.setSearchMode(true)
            }
        })

        val container = rootView.findViewById(com.tencent.calvaza.ui.R.id.container) as ViewGroup
        // The controller supplies its own view, which is placed inside the layout's container.
        container.addView(mController.onCreateView(requireActivity()))
        mTopBar.setOnClickListener({
            // Tapping the top bar scrolls the notes list to the top, but only while not searching.
            if (!mSearchPresenter.isInSearchMode) {
                mController.scrollToTop()
            }
        })
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        WRKotlinKnife.unBind(this)
    }

    override fun onExit() {
        // If the presenter consumes the back press it returns true and the fragment stays open.
        // Otherwise the normal exit runs.
        if (mSearchPresenter.onBackClick()) {
            return
        }

        super.onExit()
    }

    override fun onSearchModeChanged(isSearchMode: Boolean) {
        if (!isSearchMode) {
            mSearchResultListView.visibility = View.GONE
            mEmptyView.visibility = View.GONE
        }
        // The back button is hidden while searching, so leaving search goes through the presenter
        // instead.
        mTopBarBackButton.visibility = if (isSearchMode) View.GONE else View.VISIBLE

        mController.onSearchModeChanged(isSearchMode)
    }

    override fun onSearchTextEmpty() {
        mSearchResultListView.visibility = View.GONE
        mEmptyView.visibility = View.GONE
    }

    override fun requestHideKeyBoard() {
        hideKeyBoard()
    }

    override fun requestShowKeyBoard() {
        showKeyBoard()
    }

    companion object {
        private const val TAG: String = "AccountNotesFragment"
    }
}
