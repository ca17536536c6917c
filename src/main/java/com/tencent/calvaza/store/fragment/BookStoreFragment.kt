/*
 * Shows the book store screen as a Compose page and sends its clicks to the search, category list,
 * rank list and reader screens. The list state lives in a StoreViewModel owned by the parent
 * fragment, so it outlasts this fragment and is shared with others under the same parent. onStart
 * puts previous and next buttons on the host bottom bar that page that list. bottomBarEdgeChecker
 * enables or disables those buttons after layout and on resume. Only one category popup is kept in
 * a field; a tap on the full mask reaches onClick, which closes it.
 */
package com.tencent.calvaza.store.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.positionInRoot
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.wrapContent
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.CalvazaFragmentInjectImpl
import com.tencent.calvaza.compose.ComposeFragment
import com.tencent.calvaza.compose.FlexibleListType
import com.tencent.calvaza.compose.isBottom
import com.tencent.calvaza.compose.isTop
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.fragment.wereadfragment.CalvazaFragmentInjectInterface
import com.tencent.calvaza.home.fragment.HomeBottomBarListener
import com.tencent.calvaza.maskview.FullMaskClickWatcher
import com.tencent.calvaza.maskview.MaskCall
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.review.detail.fragment.BaseReviewRichDetailFragment
import com.tencent.calvaza.store.model.StoreViewModel
import com.tencent.calvaza.store.view.CategoryPopup
import com.tencent.calvaza.storeSearch.fragment.SearchFragment
import com.tencent.calvaza.storesearchservice.domain.SearchFrom
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.NextButton
import com.tencent.calvaza.ui.bottombar.PreviousButton
import com.tencent.calvaza.util.WRReadBookHelper
import kotlinx.coroutines.launch
import moai.core.watcher.Watchers

class BookStoreFragment :
    ComposeFragment(),
    FullMaskClickWatcher, HomeBottomBarListener {
    /**
     * Both owner and factory come from requireParentFragment, which throws if this fragment is not
     * nested in another fragment.
     */
    private val viewModel: StoreViewModel by viewModels(
        ownerProducer = { requireParentFragment() },
        factoryProducer = { requireParentFragment().defaultViewModelProviderFactory }
    )

    /**
     * Until a host assigns this, it returns null, so the button setup in onStart and the edge
     * checker do nothing.
     */
    override var getBottomBar: () -> BottomBar? = { null }
    override var togglePlayerToolBar: (Boolean) -> Unit = {}
    override var resetButtons: () -> Unit = {}
    private var categoryPopup: CategoryPopup? = null

    /**
     * Example: list at top but not at bottom gives previous disabled, next enabled, and the next
     * drawable rendered with false.
     */
    private val bottomBarEdgeChecker: (Boolean, Boolean) -> Unit =
        { isFirst: Boolean, isTail: Boolean ->
            getBottomBar()?.apply {
                preButton?.isEnabled = !isFirst
                nextButton?.isEnabled = !isTail
                (nextButton as? NextButton)?.renderDrawable(!isFirst)
            }
        }

    @Composable
    override fun PageContent() {
        BookStoreScreen(
            viewModel = viewModel,
            listState = viewModel.storeListState,
            onSearchClick = {
                startFragment(SearchFragment.createSearchFragment(SearchFrom.SEARCH_FROM_STORE).apply {
                    arguments = Bundle().apply {
                        // The tapped text is passed to the search screen under the "title" key.
                        putString("title", it)
                    }
                })
                KVLog.EInkLauncher.Bookstore_Search_Bar_Touch.report()
            },
            onCategoryClick = {
                startFragment(CategoryBookListFragment(categoryId = it.categoryId))
            },
            onBookClick = {
                WRReadBookHelper.ReadBook(
                    this,
                    it,
                    {
                        // ReadBook decides when to run this lambda, which opens the reader
                        // activity for the clicked book's id.
                        startActivity(
                            ReaderFragmentActivity.createIntentForReadBook(
                                context,
                                it.bookId
                            )
                        )
                    },
                    from = BaseReviewRichDetailFragment.RichDetailFrom.BookStore
                )
            },
            onRightActionClick = {
                KVLog.EInkLauncher.Bookstore_All_Button_Touch.report(it.type.toString())
                when (it.type) {
                    in 101..199 -> {
                        // Types 101 to 199 open the first category, so first() needs a non-empty
                        // category list. Types 1001 to 1099 open a rank list for category 0 and do
                        // nothing if it is absent. Any other type is only logged.
                        startFragment(CategoryBookListFragment(it.categories.first().categoryId))
                    }
                    in 1001..1099 -> {
                        it.getCategoryItem(0)?.let { categoryItem ->
                            startFragment(
                                RankListFragment(
                                    categoryId = categoryItem.categoryId,
                                    storeType = it.storeType
                                )
                            )
                        }
                    }
                }
            },
            onListGloballyPositioned = {
                bottomBarEdgeChecker(viewModel.storeListState.isTop(), viewModel.storeListState.isBottom(dip(context, 20)))
            },
            onAllCategoryClick = { data, coordinates ->
                // Null coordinates (no layout yet) ignore the click.
                val layoutCoordinates = coordinates ?: return@BookStoreScreen
                val offsetInRoot = layoutCoordinates.positionInRoot()
                categoryPopup?.dismiss()
                categoryPopup = CategoryPopup(
                    context,
                    wrapContent,
                    wrapContent
                ).apply {
                    // Any earlier popup was dismissed above, so only one is referenced. show
                    // receives the anchor's rectangle in root coordinates: an anchor at (40, 300)
                    // sized 200 by 60 gives 40, 300, 240, 360. The full mask then catches outside
                    // taps.
                    content {
                        BookStoreCategoryPopup(banners = data, onCategoryClick = {
                            startFragment(CategoryBookListFragment(it.categoryId))
                            KVLog.EInkLauncher.Bookstore_Category_Popup_Touch.report()
                        })
                    }
                }
                categoryPopup?.show(
                    rootLayout!!,
                    offsetInRoot.x.toInt(),
                    offsetInRoot.y.toInt(),
                    (offsetInRoot.x + layoutCoordinates.size.width).toInt(),
                    (offsetInRoot.y + layoutCoordinates.size.height).toInt()
                )
                Watchers.of(MaskCall::class.java).showFullMask(true)
            }
        )
    }

    override fun attachToHomeBottomBar(view: View) {
        super<HomeBottomBarListener>.attachToHomeBottomBar(view)
    }

    /**
     * Called on a full-mask click: closes the popup and drops the reference so the next click
     * builds a new one.
     */
    override fun onClick() {
        categoryPopup?.dismiss()
        categoryPopup = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        KVLog.EInkLauncher.Summary_Enter_Bookstore.report()
    }

    override fun onPauseAction() {
        super<HomeBottomBarListener>.onPauseAction()
    }

    override fun onResume() {
        super.onResume()
        // 30 * 1000L is thirty seconds in milliseconds. The silent refetch runs on every resume.
        viewModel.reFetch(silent = true, miniTimeout = 30 * 1000L)
        // The bottom check uses a 20 dp inset, the same as the bottomInset given to pageDown in
        // onStart, so the button state matches where paging stops.
        bottomBarEdgeChecker(viewModel.storeListState.isTop(), viewModel.storeListState.isBottom(dip(context, 20)))
    }

    override fun onResumeAction() {
        super<HomeBottomBarListener>.onResumeAction()
    }

    /**
     * The getter always returns 0 and the setter discards its value.
     */
    override var lastOnResumeOrPauseTime: Long
        get() = 0L
        set(value) {}

    override fun onStart() {
        super.onStart()
        // The buttons are rebuilt on each start and placed on the right side of the bar.
        getBottomBar()?.apply {
            this.setButtons(
                listOf(
                    PreviousButton(this@BookStoreFragment.context) {
                        with(FlexibleListType) {
                            // indexAdapter turns a target index of 0 or 1 into 0, so paging up
                            // near the top lands on the first item: 1 becomes 0, 5 stays 5.
                            pageUp(viewModel.storeListState, lifecycleScope, indexAdapter = { if (it > 1) it else 0 })
                        }
                    },
                    NextButton(this@BookStoreFragment.context) {
                        with(FlexibleListType) {
                            pageDown(viewModel.storeListState, lifecycleScope, bottomInset = this@apply.dip(20))
                        }
                    }
                ),
                BottomBar.BottomBarButtonPosition.Right
            )
        }
        // The system swipe-from-left gesture is turned off whenever this screen starts.
        SFB.systemHelper.setSwipeFromLeftEnable(false)
    }

    override fun scrollTop() {
        // scrollToItem suspends, so it runs in lifecycleScope, which cancels it if the fragment is
        // destroyed first.
        lifecycleScope.launch {
            viewModel.storeListState.scrollToItem(0, 0)
        }
    }

    /**
     * Built lazily on first access. The override only passes through to the default behaviour.
     */
    override val imp: CalvazaFragmentInjectInterface by lazy {
        object : CalvazaFragmentInjectImpl() {
            override fun onFragmentOrientationChanged(
                newConfig: Configuration,
                superOnFragmentOrientationChanged: () -> Unit
            ) {
                super.onFragmentOrientationChanged(newConfig, superOnFragmentOrientationChanged)
            }
        }
    }

    /**
     * Always returns true, whatever the state.
     */
    override fun translucentFull(): Boolean {
        return true
    }
}
