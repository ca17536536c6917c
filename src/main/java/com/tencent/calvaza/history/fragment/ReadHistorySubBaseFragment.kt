/*
 * Shows a reading-history list with search, multi-select editing and delete, fed by a
 * ReadHistoryViewModel that is created in initDataSource. Results travel from
 * viewModel.dataLiveData through renderResult into the adapter. While search mode is on,
 * searchAction observes a search LiveData instead, and searchObserver renders what it emits. A
 * host toggles edit and search mode through doToggleEditMode and doToggleSearchMode, and this
 * fragment reports back through Callback. The adapter reads selection state through isItemSelected
 * and changes it through toggleSelectedState, both backed by selectedList. Subclasses supply
 * emptyWord and configure the view model, and they may override the no-op hooks.
 */
package com.tencent.calvaza.history.fragment

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.p
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.history.model.ReadHistoryViewModel
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailJumpForNormalFragment
import com.tencent.calvaza.home.storyFeed.util.StoryUIHelper
import com.tencent.calvaza.lecture.fragment.BookLectureFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFrom
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.model.domain.ReadHistoryItem
import com.tencent.calvaza.search.SearchPresenter
import com.tencent.calvaza.ui.CommonSearchScrollLayout
import com.tencent.calvaza.ui._QMUIWindowInsetLayout
import com.tencent.calvaza.ui._WRRecyclerView
import com.tencent.calvaza.ui.base.MatchParentLinearLayoutManager
import com.tencent.calvaza.ui.base.WRRecyclerView
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.kotlin.onGuestClick
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.topbar.TopBarLayout
import com.tencent.calvaza.ui.topbar.TopBarShadowHelper
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout

/**
 * Shared by the activity-result and fragment-result paths; a result carrying it in either path
 * makes the host resync through dispatchNeedSync.
 */
private const val REQUEST_CODE = 10001

abstract class ReadHistorySubBaseFragment : CalvaZaFragment(),
        SearchPresenter.FragmentInf,
        ReadHistoryAdapter.Callback {

    /**
     * Host contract. checkEditBtnNeedShow runs after every renderResult. toggleEditMode(false) is
     * requested on cancel, on back, and when the list becomes empty while editing.
     */
    interface Callback {
        fun checkEditBtnNeedShow()
        fun dispatchNeedSync()
        fun toggleEditMode(isEdit: Boolean)
        fun toggleSearchMode(isSearchMode: Boolean)
        fun bindTopBarShadow(recyclerView: WRRecyclerView)
    }

    /**
     * Every call through it is skipped while it is null, so bindTopBarShadow reaches the host only
     * if this is set before onCreateView.
     */
    var callback: Callback? = null

    /**
     * Written only by renderResult: true for load-more results and non-empty lists, false for a
     * failed load or an empty list.
     */
    var shouldShowEditBtn = false
        private set
    /**
     * These three lateinit views are assigned in onCreateView; reading any of them earlier throws.
     */
    private lateinit var recyclerView: WRRecyclerView
    private lateinit var emptyView: EmptyView
    private lateinit var rootView: QMUIWindowInsetLayout

    protected abstract val emptyWord: String
    private lateinit var searchScrollLayout: CommonSearchScrollLayout
    private lateinit var editTopBar: TopBarLayout
    /**
     * Both stay null until edit mode is first entered, because showEditToolBar builds them lazily;
     * null-checked calls do nothing before then.
     */
    private var deleteBtn: QMUIAlphaTextView? = null
    private var editToolBar: QMUILinearLayout? = null
    private val imageFetcher: ImageFetcher by lazy { ImageFetcher(context) }
    private val adapter: ReadHistoryAdapter by lazy { ReadHistoryAdapter(this, imageFetcher) }
    private val layoutManager: MatchParentLinearLayoutManager by lazy { MatchParentLinearLayoutManager(context) }
    /**
     * Items checked while editing. It is emptied on leaving edit mode and after a confirmed
     * delete, and membership relies on ReadHistoryItem equality.
     */
    private val selectedList: MutableList<ReadHistoryItem> = mutableListOf()
    private val searchPresenter: SearchPresenter by lazy { SearchPresenter(this) }
    private var editCancelBtn: Button? = null
    private var clearAllBtn: Button? = null
    private lateinit var viewModel: ReadHistoryViewModel
    /**
     * Kept so that the next search can detach searchObserver from the previous query's LiveData.
     */
    private var currentSearchLiveData: LiveData<List<ReadHistoryItem>>? = null
    private var currentSearchValue: CharSequence = ""
    /**
     * Drops any emission that arrives after search mode has ended. A null list leaves the screen
     * as it is, and an empty list shows a no-result message in emptyView.
     */
    private val searchObserver = Observer<List<ReadHistoryItem>> {
        if (adapter.isSearchMode) {
            adapter.searchKeyword = currentSearchValue
            if (it != null) {
                when {
                    it.isEmpty() -> emptyView.show("没有找到相关的记录", "")
                    else -> {
                        emptyView.hide()
                        adapter.setData(it, true)
                    }
                }
            }
        }
    }
    /**
     * Removes the old observer before anything else, so late results for an earlier keyword cannot
     * render. A blank keyword, including one that is only spaces, re-renders the cached main
     * result instead of querying.
     */
    private val searchAction = object : Runnable {
        override fun run() {
            currentSearchLiveData?.removeObserver(searchObserver)
            if (currentSearchValue.isBlank()) { // end search
                renderCurrentResult()
            } else {
                currentSearchLiveData = viewModel.getSearchLiveData(currentSearchValue.toString())
                currentSearchLiveData?.observe(lazyViewLifecycleOwner, searchObserver)
            }
        }
    }

    /**
     * Hooks with empty defaults that subclasses may override; this class calls them around the
     * matching user actions.
     */
    open fun onEditClick() {}

    protected open fun onSearchClick() {}

    protected open fun onClearAllClick() {}

    protected open fun onGoToReadBook() {}

    protected open fun onGoToLecture() {}

    protected open fun onGoToStoryDetail() {}

    /**
     * SearchPresenter entry point; typing is always debounced.
     */
    override fun doSearch(searchValue: CharSequence) {
        doSearch(searchValue, true)
    }

    /**
     * Each call cancels any pending searchAction before posting a new one. Typing "a", "ab", "abc"
     * within 250 ms therefore runs a single query for "abc". With delay false the action runs at
     * once, and the cancel still stops an older delayed run from firing afterwards.
     */
    private fun doSearch(searchValue: CharSequence, delay: Boolean) {
        currentSearchValue = searchValue
        topBar!!.removeCallbacks(searchAction)
        if (delay) {
            topBar!!.postDelayed(searchAction, 250)
        } else {
            searchAction.run()
        }
    }

    private fun hideEditToolBar() {
        editToolBar?.visibility = View.GONE
    }

    /**
     * The first call builds a white bar with a shadow and pins it to the bottom of rootView at
     * full width. Later calls only make it visible again.
     */
    private fun showEditToolBar() {
        if (editToolBar == null) {
            editToolBar = QMUILinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                setBackgroundColor(ContextCompat.getColor(context, com.tencent.calvaza.aidl.R.color.config_color_white))
                setRadiusAndShadow(0, dip(32), 1f)
                deleteBtn = QMUIAlphaTextView(context).apply {
                    textSize = 15f
                    setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_red))
                    text = getString(R.string.delete_with_space)
                    gravity = Gravity.CENTER
                    // Deletion needs confirmation. The message uses the singular form for one
                    // selected item and includes the count otherwise, and only the confirm action
                    // reaches onDeleteBtnClick.
                    onGuestClick {
                        QMUIDialog.e_2(it.context).apply {
                            a(if (selectedList.size == 1) "确定删除这个记录？"
                            else "确定删除所选的${selectedList.size}个记录？")
                            addAction(com.tencent.calvaza.aidl.R.string.cancel, QMUIDialogAction.b_2 { dialog, _ ->
                                dialog.dismiss()
                            })
                            addAction(R.string.sure, QMUIDialogAction.b_2 { dialog, _ ->
                                dialog.dismiss()
                                onDeleteBtnClick()
                            })
                            create().show()
                        }
                    }
                }
                // A width of 0 with weight 1 makes the button span the whole bar.
                addView(deleteBtn, LinearLayout.LayoutParams(0,
                        dimen(R.dimen.read_history_toolbar_height), 1f))
                this@ReadHistorySubBaseFragment.rootView.addView(this, FrameLayout.LayoutParams(-1, -2).apply {
                    gravity = Gravity.BOTTOM
                })
            }
        }
        editToolBar?.visibility = View.VISIBLE
    }

    /**
     * For example, two selected items put the count 2 in the title; with no selection a prompt
     * text is shown.
     */
    private fun updateEditTitle() {
        if (selectedList.isEmpty()) {
            editTopBar.setTitle("选择记录")
        } else {
            editTopBar.setTitle("已选中 ${selectedList.size} 条")
        }
    }

    /**
     * Entering edit mode stops any pull-refresh and enables clear-all only if the adapter holds
     * rows. It also disables the search scroll layout so pulling cannot start a search while
     * selecting.
     */
    fun doToggleEditMode(isEdit: Boolean) {
        if (isEdit) {
            searchScrollLayout.finishRefresh()
            clearAllBtn?.isEnabled = adapter.itemCount > 0
        }
        searchScrollLayout.setEnabled(!isEdit)
        editTopBar.visibility = View.VISIBLE
        adapter.isEditMode = isEdit
        if (isEdit) {
            showEditToolBar()
            // Stays disabled until toggleSelectedState records a selection.
            deleteBtn?.isEnabled = false
            editCancelBtn?.visibility = View.VISIBLE
            clearAllBtn?.visibility = View.VISIBLE
            p.d(searchScrollLayout, activity!!.resources.getDimensionPixelSize(R.dimen.read_history_toolbar_height))
        } else {
            hideEditToolBar()
            editCancelBtn?.visibility = View.GONE
            clearAllBtn?.visibility = View.GONE
            // Leaving edit mode empties the selection, so re-entering starts with nothing checked.
            selectedList.clear()
            p.d(searchScrollLayout, 0)
        }
        updateEditTitle()
    }

    /**
     * Search mode disables the scroll layout and hides the edit-only buttons. Leaving search mode
     * runs doSearch("", false), which re-renders the main result synchronously, and then drops the
     * highlight keyword.
     */
    fun doToggleSearchMode(isSearch: Boolean) {
        if (isSearch) {
            searchScrollLayout.finishRefresh()
        }
        searchScrollLayout.setEnabled(!isSearch)
        editTopBar.visibility = View.VISIBLE
        editCancelBtn?.visibility = View.GONE
        clearAllBtn?.visibility = View.GONE
        adapter.isSearchMode = isSearch
        if (!isSearch) {
            doSearch("", false)
            adapter.searchKeyword = null
        }
    }

    /**
     * The selection is copied before clearing, so the list handed to the view model does not
     * change with later selection changes.
     */
    private fun onDeleteBtnClick() {
        if (selectedList.isNotEmpty()) {
            val list = ArrayList(selectedList)
            selectedList.clear()
            viewModel.deleteItems(list)
            updateEditTitle()
        }
    }

    fun syncAndRefresh() {
        viewModel.syncAndRefresh()
    }

    /**
     * When dataLiveData has no value yet, renderResult returns without changing the screen.
     */
    private fun renderCurrentResult() {
        renderResult(viewModel.dataLiveData.value)
    }

    /**
     * Load-more results are passed to setDataForLoadMore along with hasMore and loadMoreFailed. A
     * failed full load empties the list and shows a retry action that calls viewModel.load(). An
     * empty list shows emptyWord and asks the host to leave edit mode, since nothing is left to
     * select.
     */
    private fun renderResult(result: ReadHistoryViewModel.Result?) {
        result ?: return

        if (result.isLoadMoreResult) {
            shouldShowEditBtn = true
            adapter.setDataForLoadMore(result.dataList, result.hasMore, result.loadMoreFailed)
            emptyView.hide()
        } else {
            if (result.loadFailed) {
                adapter.setData(emptyList(), false)
                recyclerView.visibility = View.GONE
                shouldShowEditBtn = false
                emptyView.show(false, "加载失败", "", "点击重试", View.OnClickListener {
                    viewModel.load()
                })
            } else {
                val list = result.dataList
                if (list.isEmpty()) {
                    adapter.setData(emptyList(), result.hasMore)
                    recyclerView.visibility = View.GONE
                    emptyView.show(emptyWord, "")
                    if (adapter.isEditMode) {
                        callback?.toggleEditMode(false)
                    }
                    shouldShowEditBtn = false
                } else {
                    // Scrolls to the top only when the first row changes. If the old first idx is
                    // 5 and the new one is still 5, the position is kept. If a newer item with idx
                    // 9 now leads, or nothing was shown before (old is null), the list jumps to
                    // position 0.
                    val old = adapter.getItem(0)
                    adapter.setData(list, result.hasMore)
                    recyclerView.visibility = View.VISIBLE
                    emptyView.hide()
                    if (old?.idx != list.firstOrNull()?.idx) {
                        recyclerView.scrollToPosition(0)
                    }
                    shouldShowEditBtn = true
                }
            }
        }
        callback?.checkEditBtnNeedShow()
    }

    abstract fun initViewModel(viewModel: ReadHistoryViewModel)

    /**
     * Obtains a ViewModel scoped to this fragment. initViewModel runs before load(), so subclass
     * configuration applies to the very first load.
     */
    override fun initDataSource() {
        super.initDataSource()
        viewModel = ViewModelProvider(this).get(ReadHistoryViewModel::class.java)
        initViewModel(viewModel)
        viewModel.load()
    }

    /**
     * Outside edit mode every item reports unselected, whatever selectedList still holds.
     */
    override fun isItemSelected(item: ReadHistoryItem) = if (adapter.isEditMode) selectedList.contains(item) else false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Main results are ignored while searching so they cannot overwrite search results. Under
        // a BaseFragment parent, rendering is delayed until that parent's runAfterAnimation fires.
        viewModel.dataLiveData.observe(lazyViewLifecycleOwner, Observer { result ->
            if (adapter.isSearchMode) {
                return@Observer
            }
            val parent = parentFragment
            if (parent is com.tencent.calvaza.fragment.base.BaseFragment) {
                parent.runAfterAnimation {
                    renderResult(result)
                }
            } else {
                renderResult(result)
            }
        })
    }

    /**
     * Any result with REQUEST_CODE triggers a host sync; the result code and data are not
     * inspected.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE) {
            callback?.dispatchNeedSync()
        }
    }

    /**
     * The content frame gets a top margin of topbar_height and editTopBar is added after it, so
     * the bar sits above the content. The list starts GONE behind a loading emptyView until the
     * first result renders.
     */
    override fun onCreateView(): View {
        rootView = _QMUIWindowInsetLayout(context).apply {
            frameLayout {
                fitsSystemWindows = true
                layoutParams = FrameLayout.LayoutParams(-1, -1).apply {
                    topMargin = dimen(com.tencent.calvaza.aidl.R.dimen.topbar_height)
                }
                ankoView({ CommonSearchScrollLayout(it) }, 0) {
                    layoutParams = FrameLayout.LayoutParams(-1, -1)
                    setEnableOverPull(false)
                    setActionListener(object : CommonSearchScrollLayout.ActionListener {
                        override fun onSearchBarClick() {
                            onSearchClick()
                            searchPresenter.setSearchMode(true)
                        }
                    })
                    ankoView({ _WRRecyclerView(it) }, 0) {
                        layoutParams = ViewGroup.LayoutParams(-1, -1)
                        adapter = this@ReadHistorySubBaseFragment.adapter
                        layoutManager = this@ReadHistorySubBaseFragment.layoutManager
                        visibility = View.GONE
                        // Any drag or fling hides the soft keyboard.
                        addOnScrollListener(object : RecyclerView.OnScrollListener() {
                            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                                    hideKeyBoard()
                                }
                            }
                        })
                    }.also {
                        recyclerView = it
                    }
                }.also {
                    searchScrollLayout = it
                }
                ankoView({ EmptyView(it) }, 0) {
                    setBackgroundColor(ContextCompat.getColor(context, com.tencent.calvaza.aidl.R.color.config_color_white))
                    // Being clickable keeps taps on the empty view from reaching the list
                    // underneath.
                    isClickable = true
                }.also {
                    emptyView = it
                }
            }
        }
        // Second top bar, hidden until a mode toggle shows it. Cancel asks the host to leave edit
        // mode. For clear-all, onClearAllClick fires as soon as the dialog is shown, before the
        // user confirms, while viewModel.clearAll runs only on confirm.
        rootView.ankoView({ TopBarLayout(it) }, 0) {
            fitsSystemWindows = true
            setBackgroundColor(ContextCompat.getColor(context, com.tencent.calvaza.aidl.R.color.config_color_white))
            layoutParams = FrameLayout.LayoutParams(-1, -2)
            editCancelBtn = addRightTextButton(R.string.cancel_without_space, p.a())?.apply {
                setOnClickListener { callback?.toggleEditMode(false) }
            }
            clearAllBtn = addLeftTextButton("清空", View.generateViewId())?.apply {
                onGuestClick {
                    QMUIDialog.e_2(this@ankoView.context).apply {
                        a("确定清空全部记录？")
                        addAction(com.tencent.calvaza.aidl.R.string.cancel, QMUIDialogAction.b_2 { dialog, _ ->
                            dialog.dismiss()
                        })
                        addAction(R.string.clear, QMUIDialogAction.b_2 { dialog, _ ->
                            dialog.dismiss()
                            viewModel.clearAll()
                        })
                        create().show()
                    }
                    onClearAllClick()
                }
            }
            visibility = View.GONE
            setDividerAlpha(0)
        }.also {
            editTopBar = it
        }

        // Must come after editTopBar and recyclerView exist, because topBar reads
        // editTopBar.topBar.
        TopBarShadowHelper.init(editTopBar, recyclerView)
        searchPresenter.initTopBar(topBar, "搜索")
        callback?.bindTopBarShadow(recyclerView)
        emptyView.show(true)
        return rootView
    }

    /**
     * Swipe delete removes one item immediately, without confirmation, and also drops it from the
     * selection. A view with no adapter position is ignored.
     */
    override fun onDeleteItem(view: ReadHistoryAdapter.MySwipeDeleteWrapperLayout) {
        val index = recyclerView.getChildAdapterPosition(view)
        if (index != RecyclerView.NO_POSITION) {
            adapter.getItem(index)?.let {
                viewModel.deleteItems(listOf(it))
                selectedList.remove(it)
                updateEditTitle()
            }
        }
    }

    /**
     * If searchPresenter.onBackClick() returns true, handling stops there. Otherwise back leaves
     * edit mode when it is active.
     */
    override fun onExit() {
        super.onExit()
        if (searchPresenter.onBackClick()) {
            return
        }
        if (adapter.isEditMode) {
            callback?.toggleEditMode(false)
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, result: HashMap<String, Any>?) {
        if (requestCode == REQUEST_CODE) {
            callback?.dispatchNeedSync()
        }
    }

    /**
     * With a non-blank reviewId and a bookType of 0, 3, 5 or 7, the reviewType chooses the target.
     * 19 or 21 opens the reader activity's story detail, 13 or 15 opens
     * StoryDetailJumpForNormalFragment, and any other value opens a no-chapter detail. Otherwise a
     * non-blank bookId opens the lecture page for TTS items or the reader for the rest. With both
     * ids blank nothing happens. For example, reviewId "r" with bookType 2 falls through to the
     * bookId branch.
     */
    override fun onItemClickInNormalState(item: ReadHistoryItem) {
        val reviewId = item.reviewId ?: ""
        val bookId = item.bookId ?: ""
        if (reviewId.isNotBlank() && (item.bookType == 0 || item.bookType == 5 || item.bookType == 3 || item.bookType == 7)) {
            when {
                item.reviewType == 21 || item.reviewType == 19 -> {
                    startActivityForResult(ReaderFragmentActivity.createIntentForJumpToStoryDetail(context, item.reviewId,
                            null), REQUEST_CODE)
                    onGoToStoryDetail()
                }
                item.reviewType == 13 || item.reviewType == 15 -> {
                    startFragmentForResult(StoryDetailJumpForNormalFragment(reviewId, null), REQUEST_CODE)
                    onGoToLecture()
                }
                else -> {
                    startFragmentForResult(StoryUIHelper.getNoChapterStoryDetailFragment(reviewId, item.reviewType, null, false), REQUEST_CODE)
                    onGoToStoryDetail()
                }
            }
        } else if (bookId.isNotBlank()) {
            val bookType = item.bookType
            // The lecture page is opened without a result request and calls no hook, so returning
            // from it never triggers a sync.
            if (item.isTTS) {
                startFragment(BookLectureFragment(LectureConstructorData(bookId,
                        BookLectureFrom.READ_HISTORY)))
            } else {
                startActivityForResult(ReaderFragmentActivity.createIntentForReadBook(context,
                        bookId, bookType), REQUEST_CODE)
                onGoToReadBook()
            }
        }
    }

    /**
     * Called by the adapter when the user reaches the end of the list.
     */
    override fun onLoadMore() {
        viewModel.loadMore()
    }

    /**
     * Forwards search-mode changes from the presenter to the host, which is expected to call
     * doToggleSearchMode.
     */
    override fun onSearchModeChanged(isSearchMode: Boolean) {
        callback?.toggleSearchMode(isSearchMode)
    }

    /**
     * Clearing the search text skips the debounce and restores the main result at once.
     */
    override fun onSearchTextEmpty() {
        doSearch("", false)
    }

    /**
     * Reads the bar inside editTopBar, so it throws before onCreateView has run.
     */
    override val topBar: TopBar
        get() = editTopBar.topBar

    override fun requestHideKeyBoard() {
        hideKeyBoard()
    }

    override fun requestShowKeyBoard() {
        showKeyBoard()
    }

    /**
     * The delete button is enabled exactly when at least one item is selected, and the title is
     * refreshed after every change.
     */
    override fun toggleSelectedState(item: ReadHistoryItem, selected: Boolean) {
        if (selected) {
            selectedList.add(item)
        } else {
            selectedList.remove(item)
        }
        deleteBtn?.isEnabled = selectedList.isNotEmpty()
        updateEditTitle()
    }

    /**
     * Swipe-to-go-back is turned off for this fragment.
     */
    override fun canDragBack(): Boolean {
        return false
    }

}
