/*
 * Shows a category's books under an optional menu of its subcategories. initBookListDataSource
 * loads the parent category with its subcategories and builds a list with an optional "全部" entry
 * first, capped at eight. It then either renders a menu and selects the first entry, hides the
 * menu when there is one category, or shows an empty view. Selecting an entry sets mCategoryId and
 * mCategory before the parent's data source setup runs. mCategories holds the rendered entries and
 * drives click handling and whether the list hides while loading.
 */
package com.tencent.calvaza.store.fragment

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.util.e_2
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.base.TransitionType
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.store.service.StoreService
import com.tencent.calvaza.store.view.CategoryBookListMenu2View
import com.tencent.calvaza.store.view.CategoryBookListMenuView
import com.tencent.calvaza.store.view.ICategoryBookListMenuView
import com.tencent.calvaza.ui.WRTabSegmentContainer
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

class CategoryBookListWithMenuFragment(categoryId: String) : CategoryBookListFragment(categoryId) {
    private val mCategoryMenuContainer: WRTabSegmentContainer by bindView(this, R.id.category_menu_container)

    private var mCategoryBookListMenuView: ICategoryBookListMenuView? = null
    private var mCategories: List<Category> = ArrayList()
    private val mStoreService: StoreService
        get() = WRKotlinService.of<StoreService>()

    var defaultCategoryTitle = ""

    override fun canLoadDataWhenInit(): Boolean {
        return false
    }

    /**
     * Builds a new Category filled from the parent by cloneFrom and then retitled, so the parent
     * object keeps its own title.
     */
    private fun addWholeCategory(category: Category): Category {
        val allCategory = Category()
        allCategory.cloneFrom(category)
        allCategory.title = "全部"
        return allCategory
    }

    /**
     * The call to super.initBookListDataSource is needed because calling the override would reload
     * the subcategories instead of the chosen category's books.
     */
    private fun selectCategory(category: Category, index: Int) {
        OsslogCollect.logBookstore(OsslogDefine.BookStore.BookStore_Show_Category_Book, category.categoryId)
        // Integer.valueOf throws NumberFormatException when categoryId is not a decimal integer.
        OsslogCollect.logBookstore(OsslogDefine.BookStore.BOOKSTORE_CLICKNOVELLECTURE, Integer.valueOf(category.categoryId))
        mCategoryId = category.categoryId
        mCategory = category
        mCategoryBookListMenuView?.setSelectedIndex(index)
        super.initBookListDataSource()
    }

    private fun setupBookListMenuView(showTab: Boolean) {
        // Clearing the container first keeps repeated loads from stacking menus.
        mCategoryMenuContainer.removeAllViews()

        mCategoryBookListMenuView = if (showTab) {
            CategoryBookListMenuView(context).apply {
                childVerticalSpacing = e_2.a(context, 4)
            }
        } else {
            CategoryBookListMenu2View(context).apply {
                layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, e_2.a(context, 32))
            }
        }
        mCategoryBookListMenuView?.setListener(object : ICategoryBookListMenuView.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Guards against a position beyond mCategories, which is reset to an empty list
                // whenever no menu is shown.
                if (position < mCategories.size) {
                    OsslogCollect.logBookstore(OsslogDefine.BookStore.BookStore_Category_Subcategory_Click)
                    OsslogCollect.logBookstore(OsslogDefine.BookStore.BookStore_Show_Subcategory_Book,
                            mCategories[position].categoryId)
                    selectCategory(mCategories[position], position)
                }
            }
        })
        // The cast assumes each ICategoryBookListMenuView implementation used here is a View.
        mCategoryMenuContainer.addView(mCategoryBookListMenuView as View)
    }

    override fun initBookListDataSource() {
        // The first load uses the categoryId given to the constructor.
        val observable = mStoreService.loadSubCategory(mCategoryId)
                .map { pair ->
                    pair.first.run {
                        // A blank server title falls back to defaultCategoryTitle, which
                        // handleSchemeJump sets.
                        if (title.isNullOrEmpty() && defaultCategoryTitle.isNotEmpty()) {
                            title = defaultCategoryTitle
                        }
                        runAfterAnimation {
                        }
                    }
                    // With subcategories, the "全部" entry is put first when the parent has showAll
                    // set. Without them, the list holds just the parent.
                    if (pair.second.isNotEmpty()) {
                        pair.second.toMutableList().also { list ->
                            if (pair.first.showAll) {
                                list.add(0, addWholeCategory(pair.first))
                            }
                        }
                    } else {
                        arrayListOf(pair.first)
                    }
                }.map {
                    // Example: 10 subcategories under a showAll parent give 11 entries, trimmed to
                    // the first 8, with "全部" still first.
                    if (it.size > MAX_CATEGORY_SHOW) it.subList(0, MAX_CATEGORY_SHOW) else it
                }

        bindObservable(observable, { categories: List<Category> ->
            if (categories.count() > 1) {
                // Five or more entries pick the tab-style CategoryBookListMenuView; two to four
                // pick CategoryBookListMenu2View.
                val showTab = categories.count() > 4
                setupBookListMenuView(showTab)
                // Assigned right after the menu is built, so click positions index the same list
                // whose titles are rendered below.
                mCategories = categories
                mCategoryMenuContainer.visibility = View.VISIBLE
                mCategoryBookListMenuView?.also {
                    it.render(ArrayList<String>(categories.size).apply {
                        categories.forEach { add(it.title) }
                    })
                }

                if (categories.count() > 1) {
                    mCategoryBookListMenuView?.setVisibility(View.VISIBLE)
                } else {
                    mCategoryBookListMenuView?.setVisibility(View.GONE)
                }
                // The first entry, which is "全部" when showAll added it, is selected and loaded at
                // once.
                selectCategory(categories[0], 0)

            } else if (categories.count() == 1) {
                // With one category there is no menu, so clicks are ignored and the list hides
                // while loading. The parent loads the category directly.
                mCategories = ArrayList()
                mCategoryMenuContainer.visibility = View.GONE
                mCategory = categories[0]
                super@CategoryBookListWithMenuFragment.initBookListDataSource()
            } else {
                // An empty result hides the menu and shows the no-result text. A failed load shows
                // the same text.
                mCategories = ArrayList()
                mCategoryMenuContainer.visibility = View.GONE
                val emptyViewText = resources.getString(R.string.bookstore_category_no_result)
                showEmptyView(emptyViewText, null, null)
            }
        }, { error: Throwable ->
            WRLog.log(Log.ERROR, TAG, "error initBookListDataSource()", error)
            val emptyViewText = resources.getString(R.string.bookstore_category_no_result)
            showEmptyView(emptyViewText, null, null)
        })
    }

    override fun needHideListViewWhenLoadingOrError(): Boolean {
        // Once a menu exists, the list stays visible while another category loads or fails.
        return mCategories.isEmpty()
    }

    override fun getContentLayout(): Int = R.layout.category_book_list_with_menu_fragment

    companion object {
        /**
         * Upper bound on menu entries, applied after the "全部" entry is inserted.
         */
        private val MAX_CATEGORY_SHOW = 8

        /**
         * Starts this fragment over rootFragment when that fragment sits in a
         * CalvaZaFragmentActivity. Otherwise it launches that activity for the category. If
         * rootFragment is already this type, nothing new opens.
         */
        fun handleSchemeJump(context: Context, rootFragment: CalvaZaFragment?, categoryId: String, animType: TransitionType, categoryTitle: String, @Suppress("UNUSED_PARAMETER") useDefaultAnimForCategoryBookListFragment: Int) {
            rootFragment?.also {
                if (rootFragment.activity is CalvaZaFragmentActivity) {
                    if (rootFragment is CategoryBookListWithMenuFragment) {
                    } else {
                        CategoryBookListWithMenuFragment(categoryId).apply {
                            defaultCategoryTitle = categoryTitle
                            transitionType = animType
                        }.also {
                            rootFragment.startFragment(it)
                        }

                    }
                    return
                }
            }
            // This path passes only categoryId, so categoryTitle is not used here.
            context.startActivity(CalvaZaFragmentActivity.createIntentForBookStoreCategory(context, categoryId))
        }
    }

    override fun onCreateView(): View {
        return super.onCreateView().apply {
            mBooksRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // While a menu is present, the list's scroll offset sets the container's
                    // divider and shadow alpha. Otherwise the default scroll handling runs.
                    if (mCategoryMenuContainer.childCount > 0) {
                        val num = mBooksRecyclerView.getScrollY()
                        mCategoryMenuContainer.setDividerAndShadowAlpha(num)
                    } else {
                        super.onScrolled(recyclerView, dx, dy)
                    }
                }
            })
        }
    }

    /**
     * Left empty, so the parent's top bar update does not run for this fragment.
     */
    override fun updateTopBar() {
    }

}
