/*
 * Shows the books of one store category as a paged list, with a top bar and a search entry above
 * it. The category is resolved first, from the held object, from a local lookup by id or from a
 * network load. Only then is the base list data source set up and the first page requested. Pages
 * come from the store service in steps of 20. Each step reports the category's stored total count,
 * which decides between the empty, error and normal states, and the empty view's retry action is
 * also fired when connectivity returns.
 */
package com.tencent.calvaza.store.fragment

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.store.adapter.AbstractSearchCursorAdapter
import com.tencent.calvaza.store.adapter.CategoryBookListAdapter
import com.tencent.calvaza.store.service.StoreService
import com.tencent.calvaza.storeSearch.fragment.SearchFragment
import com.tencent.calvaza.storesearchservice.domain.SearchFrom
import com.tencent.calvaza.storeservice.domain.BookIntegration
import com.tencent.calvaza.topstatusbar.itemview.TopStatusItemType
import com.tencent.calvaza.topstatusbar.watch.TopStatusActionWatcher
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.booklist.BaseLoadMoreBookListFragment
import com.tencent.calvaza.store.view.WRFakeSearchBar
import com.tencent.calvaza.ui.topbar.TopBarLayout
import moai.core.watcher.Watchers
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.internals.AnkoInternals
import rx.Observable

@Suppress("LeakingThis", "PropertyName", "VariableNaming")
open class CategoryBookListFragment(
    categoryId: String
) : BaseLoadMoreBookListFragment<BookIntegration>(), NetworkChangedWatcher {
    /**
     * Id used to look up or fetch the category when no category object is held; it is also handed
     * to the adapter when the adapter is built.
     */
    protected var mCategoryId: String = categoryId
    /**
     * Stays null until resolution in initBookListDataSource succeeds; loadBookList produces
     * nothing while it is null.
     */
    protected var mCategory: Category? = null

    /**
     * Asks for loading at init when no category is held, or when the held one has a null or blank
     * id.
     */
    override fun canLoadDataWhenInit(): Boolean {
        return if (mCategory != null) {
            mCategory?.categoryId.isNullOrBlank()
        } else {
            true
        }
    }

    /**
     * Empty until a category is resolved.
     */
    override fun getTitleText(): CharSequence? = mCategory?.title ?: ""

    override fun initBookAdapter(): AbstractSearchCursorAdapter<BookIntegration> {
        // Load-more requests from the adapter go back through loadData(true), which ends in
        // loadBookList with isLoadMore set.
        return CategoryBookListAdapter(this, mCategoryId, object : AbstractSearchCursorAdapter.ActionListener {
            override fun loadMore() {
                loadData(true)
            }
        })
    }

    override fun initBookListDataSource() {
        // The held category is read once, when this chain is built; a null one falls through to
        // the local store and then to the network.
        val loadCategoryObservable: Observable<Category?> = Observable.just(mCategory).flatMap {
            if (it == null) {
                Observable.fromCallable {
                    WRKotlinService.of<StoreService>().getCategoryById(mCategoryId)
                }.flatMap { cate ->
                    if (cate == null) {
                        // Network fallback, used only when the local lookup finds nothing.
                        WRKotlinService.of<StoreService>().loadCategory(mCategoryId)
                    } else {
                        Observable.just(cate)
                    }
                }
            } else {
                Observable.just(it)
            }
        }

        bindObservable(loadCategoryObservable, {
            // A null result from all three sources counts as a missing category rather than a
            // failure, so no retry action is given.
            if (it == null) {
                showEmptyView(resources.getString(R.string.bookstore_category_no_result), null, null)
            } else {
                 // Order matters here: the category must be stored before the base setup and the
                 // first load, since loadBookList returns nothing while it is null.
                 mCategory = it
                super.initBookListDataSource()
                (booksAdapter as? CategoryBookListAdapter)?.let { adapter ->
                    adapter.mCategory = mCategory
                    adapter.notifyDataSetChanged()
                }
                updateTopBar()
                loadData(false)
            }
        }, { e ->
            showEmptyView(errorTitle, errorBtnText) {
                if (NetworkUtil.isNetworkConnected()) {
                    initBookListDataSource()
                } else {
                    showErrorView {
                        initBookListDataSource()
                    }
                    Watchers.of(TopStatusActionWatcher::class.java).clickItem(TopStatusItemType.WifiItem)
                }
            }
        })
    }

    override fun loadBookList(isLoadMore: Boolean): Observable<Int> {
        val category: Category? = mCategory
        if (category == null) {
            return Observable.empty()
        }
        // A first load uses syncCategoryBooks and a load-more uses loadCategoryBooks, both with a
        // page size of 20.
        return (if (!isLoadMore) {
            WRKotlinService.of<StoreService>()
                    .syncCategoryBooks(category, 20)
        } else {
            WRKotlinService.of<StoreService>()
                    .loadCategoryBooks(category, 20)
        })
                .map {
                    // The emitted value is dropped; the result is the total count read back from
                    // the service after the page has been stored.
                    WRKotlinService.of<StoreService>()
                            .getCategoryBooksTotalCount(category)
                }
    }

    override fun loadDataFailed(totalCount: Int) {
        // When rows are already shown, a failed load leaves them in place and shows nothing.
        if (totalCount == 0) {
            showEmptyView(errorTitle, errorBtnText) {
                if (NetworkUtil.isNetworkConnected()) {
                    loadData(false)
                } else {
                    showErrorView {
                        loadData(false)
                    }
                    Watchers.of(TopStatusActionWatcher::class.java).clickItem(TopStatusItemType.WifiItem)
                }
            }
        }
    }

    override fun loadDataSuccess(totalCount: Int) {
        // A success with a total of zero means the category has no books.
        if (totalCount == 0) {
            showEmptyView(resources.getString(R.string.bookstore_category_no_result), null, null)
        }
    }

    override fun onCreateView(): View {
        val view: View = super.onCreateView()
        // The base view must be a ConstraintLayout; the cast throws otherwise.
        val container: ViewGroup = view as ConstraintLayout
        container.addView(topContainer)
        val ui = topContainer
        ui.id = QMUIViewHelper.generateViewId()
        // Each child gets a context taken from the container, with theme 0 meaning no theme
        // override.
        val topbarContext: Context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(ui), 0)
        val topbarLayout = TopBarLayout(topbarContext)
        topbarLayout.id = QMUIViewHelper.generateViewId()
        AnkoInternals.addView(ui, topbarLayout)
        topbarLayout.layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
            topToTop = constraintParentId
        }
        // Assigned here so that updateTopBar can reach it later.
        topbar = topbarLayout
        val searchBarContext: Context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(ui), 0)
        val fakeSearchBar = WRFakeSearchBar(searchBarContext)
        fakeSearchBar.onClick {
            startFragment(SearchFragment.createSearchFragmentForCategory(
                false,
                mCategory?.title,
                0,
                mCategory?.categoryId ?: "",
                SearchFrom.SEARCH_FROM_STORE
            ))
        }
        AnkoInternals.addView(ui, fakeSearchBar)
        fakeSearchBar.layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
            topToBottom = topbar.id
            bottomToBottom = constraintParentId
            topMargin = ui.dip(10)
            // This sets padding on the top container itself, not on the search bar's layout
            // params.
            ui.horizontalPadding = ui.dip(20)
            bottomMargin = ui.dip(12)
        }
        this.fakeSearchBar = fakeSearchBar
        ui.layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
            topToTop = constraintParentId
        }
        mBooksRecyclerView.layoutParams = (mBooksRecyclerView.layoutParams as ConstraintLayout.LayoutParams).apply {
            // -1 clears the list's top-to-parent constraint, so the list sits below the top
            // container instead.
            topToTop = -1
            topToBottom = topContainer.id
        }
        // Show a divider under the search area once the list is scrolled away from the top
        mBooksRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lp = fakeSearchBar.layoutParams as ConstraintLayout.LayoutParams
                // Checking the margin first makes the change happen once per crossing of the top
                // edge, not on every scroll event.
                if (recyclerView.canScrollVertically(-1) && lp.bottomMargin != dip(14)) {
                    topContainer.onlyShowBottomDivider(
                        0,
                        0,
                        dimen(com.tencent.qbar.R.dimen.list_divider_height),
                        ContextCompat.getColor(context, com.tencent.qbar.R.color.divider)
                    )
                    // Editing the params in place does not relayout by itself, so a layout is
                    // requested and posted to run after this callback.
                    lp.bottomMargin = dip(14)
                    fakeSearchBar.post {
                        fakeSearchBar.requestLayout()
                    }
                } else if (!recyclerView.canScrollVertically(-1)
                    && lp.bottomMargin != dip(12)) {
                    // Back at the top, a divider height of 0 hides the divider and the margin
                    // returns to its 12 dp start value.
                    topContainer.onlyShowBottomDivider(
                        0,
                        0,
                        0,
                        ContextCompat.getColor(context, com.tencent.qbar.R.color.divider)
                    )
                    lp.bottomMargin = dip(12)
                    fakeSearchBar.post {
                        fakeSearchBar.requestLayout()
                    }
                }
            }
        })
        return container
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the adapter so the list no longer holds it after the fragment is destroyed.
        mBooksRecyclerView.adapter = null
    }

    override fun onNetworkChanged(isConnected: Boolean, isWifi: Boolean, isMobile: Boolean) {
        if (isConnected) {
            // Reuses whatever retry action the empty view currently holds, so a reconnect resumes
            // either the category resolution or the list load.
            if (mEmptyView.isShowing) {
                mEmptyView.retryButton.callOnClick()
            }
        }
    }

    /**
     * Needs onCreateView to have run first, because the lateinit bar fields throw if they are read
     * earlier.
     */
    protected open fun updateTopBar() {
        topbar.setTitle(mCategory?.title)
        fakeSearchBar.setHint("搜索 ${mCategory?.title } 的书籍")
    }

    /**
     * Created on first access, which happens in onCreateView.
     */
    protected val topContainer by lazy {
        _QMUIConstraintLayout(context)
    }

    protected lateinit var topbar: TopBarLayout
    protected lateinit var fakeSearchBar: WRFakeSearchBar
}
