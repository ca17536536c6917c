/*
 * Shows every feature known to Features in one screen, grouped into sticky sections with one
 * section per Groups value, and lets the user change each feature from its row. allFeatures is
 * built once and never changes. currentFeatures is the list the adapter shows, and searchAction
 * rebuilds it from allFeatures. SearchPresenter calls back into this fragment through the
 * FragmentInf methods; doSearch stores the query and debounces searchAction on the top bar. A tap
 * on a row toggles a boolean, opens an edit dialog for a key-value feature, or moves any other
 * feature to its next value. onCreateView must run before any search, because searchAction uses
 * adapter and doSearch posts through topBarLayout, both lateinit.
 */
package com.tencent.calvaza.account.fragment

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListSectionHeaderFooterView
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout
import com.qmuiteam.qmui.widget.section.QMUIDefaultStickySectionAdapter
import com.qmuiteam.qmui.widget.section.QMUISection
import com.qmuiteam.qmui.widget.section.QMUIStickySectionAdapter
import com.qmuiteam.qmui.widget.section.QMUIStickySectionLayout
import com.tencent.calvaza.account.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.search.SearchPresenter
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.base.MatchParentLinearLayoutManager
import com.tencent.calvaza.ui.search.CommonSearchScrollLayout
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.topbar.TopBarLayout
import com.tencent.calvaza.ui.topbar.WRImageButton
import moai.feature.Feature
import moai.feature.Features
import moai.feature.Groups
import moai.feature.wrapper.FeatureWrapper
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class BonusAllFeatureFragment : CalvaZaFragment(), SearchPresenter.FragmentInf {
    /**
     * Pairs a feature class with its wrapper. The diff treats rows with the same storage key as
     * the same row, and treats them as changed when their storage values differ.
     */
    class Item(
        val featureCls: Class<out Feature>,
        val featureWrapper: FeatureWrapper<out Feature, out Any>,
    ) : QMUISection.Model<Item> {
        /**
         * The clone shares the same class and wrapper objects; it does not copy the stored value.
         */
        override fun cloneForDiff() = Item(featureCls, featureWrapper)

        override fun isSameItem(other: Item?): Boolean {
            return featureWrapper.storageKey() == other?.featureWrapper?.storageKey()
        }

        override fun isSameContent(other: Item?): Boolean {
            return featureWrapper.storageValue() == other?.featureWrapper?.storageValue()
        }
    }

    /**
     * One header per group. Its text comes only from the group, so isSameContent can always report
     * true.
     */
    class Header(
        val group: Groups
    ) : QMUISection.Model<Header> {
        override fun cloneForDiff() = Header(group)

        override fun isSameItem(other: Header?): Boolean {
            return group == other?.group
        }

        override fun isSameContent(other: Header?): Boolean {
            return true
        }
    }

    class Adapter() : QMUIDefaultStickySectionAdapter<Header, Item>() {

        override fun onCreateSectionHeaderViewHolder(parent: ViewGroup): ViewHolder {
            // Each header uses the configured background color.
            val header = QMUIGroupListSectionHeaderFooterView(parent.context)
            header.setBackgroundColor(ContextCompat.getColor(parent.context, R.color.config_color_background))
            return ViewHolder(header)
        }

        override fun onBindSectionHeader(holder: ViewHolder, position: Int, section: QMUISection<Header, Item>) {
            (holder.itemView as? QMUIGroupListSectionHeaderFooterView)?.let {
                section.header.run {
                    it.setText(group.description())
                }
            }
        }

        override fun onCreateSectionItemViewHolder(parent: ViewGroup): ViewHolder {
            val itemView = object : QMUICommonListItemView(parent.context) {
                override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                    // Forces every row to exactly 56dp high, whatever height spec the parent
                    // passes.
                    val height = context.dip(56)
                    super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
                }
            }
            return ViewHolder(itemView)
        }

        override fun onBindSectionItem(holder: ViewHolder, position: Int, section: QMUISection<Header, Item>, itemIndex: Int) {
            val item = section.getItemAt(itemIndex)
            val featureCls = item.featureCls
            val featureWrapper = item.featureWrapper

            (holder.itemView as? QMUICommonListItemView)?.run {
                text = featureWrapper.alias()
                // Only features whose wrapper type is the primitive boolean get a switch; every
                // other type shows its value as detail text.
                if (item.featureWrapper.type() == Boolean::class.javaPrimitiveType) {
                    // Clears detail text that a recycled view may still carry from a non-boolean
                    // row.
                    detailText = ""
                    accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_SWITCH
                    switch.isChecked = Features.get<Boolean>(featureCls)
                    // Toggling the switch writes straight through Features, with no confirmation.
                    switch.setOnCheckedChangeListener { _, isChecked ->
                        Features.set(featureCls, isChecked)
                    }
                } else {
                    // Key-value features read their value with Features.get, and all others with
                    // Features.of.
                    if (Features.isKVFeature(featureCls)) {
                        detailText = Features.get<Any>(featureCls).toString()
                        accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_NONE
                    } else {
                        detailText = Features.of(featureCls).toString()
                        accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_NONE
                    }
                }
            }
        }
    }

    override val topBar: TopBar
        get() = topBarLayout.topBar

    /**
     * Entering search mode ends any pull in progress and hides the back button. Leaving it shows
     * the button again and clears the query, so every feature comes back. Pulling is disabled
     * while searching.
     */
    override fun onSearchModeChanged(searchMode: Boolean) {
        if (searchMode) {
            searchLayout.finishRefresh()
            topBarBackButton.visibility = View.GONE
        } else {
            topBarBackButton.visibility = View.VISIBLE
            doSearch("")
        }
        searchLayout.isEnabled = !searchMode
    }

    private lateinit var searchLayout: CommonSearchScrollLayout
    private lateinit var topBarLayout: TopBarLayout
    private lateinit var adapter: Adapter
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var sectionLayout: QMUIStickySectionLayout
    private lateinit var topBarBackButton: WRImageButton

    /**
     * Evaluated on first access, which is the currentFeatures initializer at construction.
     * Sections follow the order of Groups.values(). A group with no features still gets an empty
     * section, and null entries from groupFeatures are dropped.
     */
    private val allFeatures: List<QMUISection<Header, Item>> by lazy {
        val dataList = mutableListOf<QMUISection<Header, Item>>()
        Groups.values().forEach { group ->
            dataList.add(
                QMUISection(
                    Header(group),
                    Features.groupFeatures(group).filterNotNull().map { Pair(it, Features.wrapper(it)) }.map { Item(it.first, it.second) },
                )
            )
        }
        dataList
    }

    /**
     * Starts as the full list; searchAction swaps it for a filtered copy and back again.
     */
    private var currentFeatures = allFeatures
    private var currentSearchValue: CharSequence = ""
    private val mSearchPresenter by lazy {
        SearchPresenter(this)
    }
    /**
     * Runs on the UI thread after doSearch posts it. A blank query restores every section.
     * Otherwise an item matches when its alias or storage key contains the query, ignoring case. A
     * query that starts with ":" also matches the rest of the query against the stored value's
     * string, so ":true" keeps items whose value prints as "true". A lone ":" has nothing after
     * it, so only alias and key matching apply. Sections left with no items are dropped.
     */
    private val searchAction = Runnable {
        if (currentSearchValue.isBlank()) {
            currentFeatures = allFeatures
        } else {
            val searchValue = currentSearchValue.toString()
            val filteredFeatures = mutableListOf<QMUISection<Header, Item>>()
            // map is used only for its side effects; its result is discarded.
            allFeatures.map { section ->
                val items = mutableListOf<Item>()
                for (i in 0 until section.itemCount) {
                    val item = section.getItemAt(i)
                    // 搜索条件可以是 alias 也可以是 feature storageKey()
                    val aliasMatched = item.featureWrapper.alias().indexOf(searchValue, ignoreCase = true) >= 0
                    if (aliasMatched) {
                        items.add(item)
                        continue
                    }
                    val storageKeyMatched = item.featureWrapper.storageKey().indexOf(searchValue, ignoreCase = true) >= 0
                    if (storageKeyMatched) {
                        items.add(item)
                        continue
                    }
                    // 以 : 开头，匹配 featureWrapper.storageValue()
                    if (searchValue.startsWith(":")) {
                        val text = searchValue.substring(1)
                        // A blank remainder after ":" skips value matching, and the item stays out
                        // unless its alias or key matched.
                        if (!text.isBlank()) {
                            val storageValueMatched = item.featureWrapper.storageValue().toString().indexOf(text, ignoreCase = true) >= 0
                            if (storageValueMatched) {
                                items.add(item)
                            }
                            continue
                        }
                    }
                }
                if (items.isNotEmpty()) {
                    filteredFeatures.add(QMUISection(section.header, items))
                }
            }
            currentFeatures = filteredFeatures
        }
        // Replaces the whole list without diffing, so filtered and full lists switch at once.
        adapter.setDataWithoutDiff(currentFeatures, true)
    }

    private fun initSearchLayout() {
        searchLayout = CommonSearchScrollLayout(context)
        searchLayout.setEnableOverPull(false)
        // The pull gesture starts only when the list can no longer scroll up.
        searchLayout.setChildScrollUpCallback { _, _ ->
            QMUIPullRefreshLayout.defaultCanScrollUp(sectionLayout.recyclerView)
        }
        searchLayout.setActionListener(object : CommonSearchScrollLayout.ActionListener {
            // Tapping the search bar switches the presenter into search mode.
            override fun onSearchBarClick() {
                mSearchPresenter.setSearchMode(true)
            }
        })
    }

    private fun initSectionLayout() {
        sectionLayout = QMUIStickySectionLayout(context)
        layoutManager = MatchParentLinearLayoutManager(context)
        sectionLayout.setLayoutManager(layoutManager)

        adapter = Adapter()
        adapter.setCallback(object : QMUIStickySectionAdapter.Callback<Header, Item> {
            override fun loadMore(section: QMUISection<Header, Item>?, loadMoreBefore: Boolean) {
            }

            override fun onItemClick(holder: QMUIStickySectionAdapter.ViewHolder, position: Int) {
                // 1 is the view type of a section item
                if (adapter.getItemViewType(position) == 1) {
                    val view = holder.itemView as? QMUICommonListItemView ?: return
                    val item = adapter.getSectionItem(position) ?: return
                    // Flips the stored boolean read fresh from Features, not the switch's state.
                    // Setting isChecked also fires the listener bound in onBindSectionItem, which
                    // stores the same value again.
                    if (view.getAccessoryType() == QMUICommonListItemView.ACCESSORY_TYPE_SWITCH) {
                        val value = !Features.get<Boolean>(item.featureCls)
                        Features.set(item.featureCls, value)
                        view.switch.isChecked = value
                    } else {
                        if (Features.isKVFeature(item.featureCls)) {
                            val wrapper = item.featureWrapper
                            // The dialog starts with the current stored value. On confirm, only
                            // Int and String wrappers store the text, and any other type keeps its
                            // value. Text that does not parse, such as "abc" for an Int, shows the
                            // exception message as a toast. In every case the dialog closes and
                            // the row shows the typed text.
                            val builder = QMUIDialog.EditTextDialogBuilder(context)
                            builder.setDefaultText(wrapper.storageValue().toString())
                            builder.addAction(com.tencent.calvaza.qr.R.string.confirm) { dialog, index ->
                                val text = builder.editText.text.toString()
                                try {
                                    if (wrapper.type() == Int::class.javaPrimitiveType) {
                                        wrapper.store(text.toInt())
                                    } else if (wrapper.type() == String::class.java) {
                                        wrapper.store(text)
                                    }
                                } catch (e: Exception) {
                                    Toasts.s("Error: ${e.message}")
                                }
                                dialog.dismiss()
                                view.setDetailText(text)
                            }
                            builder.show()
                        } else {
                            // Features that are neither boolean nor key-value move to the
                            // wrapper's next value, which is stored and shown.
                            val wrapper = item.featureWrapper
                            val newValue = wrapper.next()
                            wrapper.storeInstance(newValue)
                            view.detailText = newValue.toString()
                        }
                    }
                }
            }

            // Long presses are not consumed.
            override fun onItemLongClick(holder: QMUIStickySectionAdapter.ViewHolder?, position: Int): Boolean {
                return false
            }
        })
        sectionLayout.setAdapter(adapter)
        // The first load uses setData; later searches replace the data with setDataWithoutDiff.
        adapter.setData(currentFeatures)
    }

    private fun initTopBar() {
        topBarLayout = TopBarLayout(context)
        topBarLayout.fitsSystemWindows = true
        // The back button goes through popBackStack, so it leaves search mode before it leaves the
        // fragment.
        topBarBackButton = topBarLayout.addLeftBackImageButton()
        topBarBackButton.setOnClickListener {
            popBackStack()
        }
        topBarLayout.setTitle("全部 Feature")
        // Hands the top bar to the presenter along with the search hint text.
        mSearchPresenter.initTopBar(topBarLayout.topBar, "以:开头，可以根据 value 搜索")
    }

    /**
     * The root holds a container pushed down by the top bar's height; the container holds
     * searchLayout, which holds the list. The top bar is added last, so it sits above the rest.
     */
    override fun onCreateView(): View {
        val rootLayout = QMUIWindowInsetLayout(context)
        rootLayout.setBackgroundColor(Color.WHITE)
        initSectionLayout()
        initSearchLayout()
        initTopBar()
        val topBarContainer = FrameLayout(context)
        topBarContainer.fitsSystemWindows = true
        topBarContainer.addView(searchLayout, FrameLayout.LayoutParams(matchParent, matchParent))
        rootLayout.addView(topBarContainer, FrameLayout.LayoutParams(matchParent, matchParent).apply {
            topMargin = dimen(R.dimen.topbar_height)
        })
        // Index 0 puts the list beneath any children searchLayout already has.
        searchLayout.addView(sectionLayout, 0, FrameLayout.LayoutParams(matchParent, matchParent))
        rootLayout.addView(topBarLayout, FrameLayout.LayoutParams(matchParent, wrapContent))
        return rootLayout
    }

    override fun onSearchTextEmpty() {
        doSearch("")
    }

    /**
     * Each call cancels the pending action and reposts it, so typing quickly filters once, 200ms
     * after the last change.
     */
    override fun doSearch(value: CharSequence) {
        currentSearchValue = value
        topBar.apply {
            removeCallbacks(searchAction)
            postDelayed(searchAction, 200)
        }
    }

    override fun onBackPressed() {
        // If the presenter handles the back press, for example by leaving search mode, the
        // fragment stays open.
        if (mSearchPresenter.onBackClick()) {
            return
        }
        super.onBackPressed()
    }

    override fun popBackStack() {
        // popBackStack uses the same rule as onBackPressed.
        if (mSearchPresenter.onBackClick()) {
            return
        }
        super.popBackStack()
    }

    override fun requestHideKeyBoard() {
        // The presenter asks for the keyboard through the fragment's own helpers.
        hideKeyBoard()
    }

    override fun requestShowKeyBoard() {
        showKeyBoard()
    }
}
