/*
 * Shows the topic list for one topicId, fed entirely by HotTopicViewModel. onCreateView inflates
 * and binds the views and sets up the bars and list. onActivityCreated then attaches the
 * observers. render switches between the list and the empty view, and the error flag switches to
 * the error view. Tapping a topic that has a review id opens its detail page, and reconnecting or
 * reloading asks the view model to load again.
 */
package com.tencent.calvaza.discover.fragment

import android.content.res.Resources
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.discover.hottopics.view.HotTopicListAdapter
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailMpFragment
import com.tencent.calvaza.hottopicservice.domain.TopicItem
import com.tencent.calvaza.hottopicservice.domain.Topics
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.review.mp.fragment.MPReviewDetailConstructorData
import com.tencent.calvaza.topstatusbar.itemview.TopStatusItemType
import com.tencent.calvaza.topstatusbar.watch.TopStatusActionWatcher
import com.tencent.calvaza.ui.base.MatchParentLinearLayoutManager
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.emptyView.EmptyPresenter
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.topbar.TopBarLayout
import com.tencent.calvaza.ui.topbar.TopBarShadowHelper
import com.tencent.calvaza.util.action.PhysicalButtonsTurnPageAction
import moai.core.watcher.Watchers

open class HotTopicFragment(private val topicId: String) : CalvaZaFragment(), EmptyPresenter, NetworkChangedWatcher, PhysicalButtonsTurnPageAction {
    private val mRecyclerView: RecyclerView by bindView(R.id.article_listView)
    private val mEmptyView : EmptyView by bindView(R.id.empty_view)
    private val mTopBar: TopBarLayout by bindView(R.id.topbar)
    private val mBottomBar: BottomBar by bindView(R.id.bottom_bar)

    /**
     * Built lazily because it needs context; every topic tap is forwarded to onTopicClick.
     */
    private val mAdapter: HotTopicListAdapter by lazy {
        
        HotTopicListAdapter(context).apply {
            setOnTopicClick {
                onTopicClick(it)
            }
        }
    }

    
    /**
     * Owned by this fragment through ViewModelProvider(this), so its LiveData outlives any single
     * view and is observed again on each new view lifecycle.
     */
    private val hotTopicViewModel: HotTopicViewModel by lazy {
        ViewModelProvider(this).get(HotTopicViewModel::class.java)
    }

    private fun gotoArticleDetailFragment(reviewId: String) {
        val constructorData = MPReviewDetailConstructorData(reviewId)
        startFragment(StoryDetailMpFragment(constructorData))
    }

    private fun initBottomBar() {
        val backBtn = BottomBarButton.generateBackButton(context) { popBackStack() }
        mBottomBar.addButton(backBtn, BottomBar.BottomBarButtonPosition.Left)
        mBottomBar.addPagingButtonToScrollView(mRecyclerView)
    }

    private fun initRecycleView() {
        mRecyclerView.layoutManager = MatchParentLinearLayoutManager(context)
        mRecyclerView.adapter = mAdapter
    }

    private fun initTopBar() {
        mTopBar.setTitle("今日热闻")
    }

    /**
     * Does nothing unless the topic has both baseInfo and a non-null reviewId; only that id is
     * passed on to the detail page.
     */
    fun onTopicClick(topic: TopicItem) {
        topic.baseInfo?.let {
            it.reviewId?.let {
                gotoArticleDetailFragment(it)
            }
        }
    }

    private fun render(data: List<Topics>?){
        // The adapter receives the list even when it is null or empty, so old rows are dropped
        // before the empty view is shown.
        mAdapter.data = data
        if (data.isNullOrEmpty()) {
            showEmpty()
        } else {
            hideEmptyView()
            mRecyclerView?.visibility = View.VISIBLE
        }
    }

    /**
     * Both overrides hand this fragment's own objects to EmptyPresenter; their setters discard any
     * assigned value.
     */
    override var emptyView: EmptyView?
        get() = mEmptyView
        set(value) {}

    override var resourcesFetcher: Resources
        get() = resources
        set(value) {}

    override fun initDataSource() {
        hotTopicViewModel.getTodayTopics(topicId)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observing with viewLifecycleOwner ties these subscriptions to the view, so callbacks
        // stop once the view is destroyed.
        hotTopicViewModel.hotTopicLiveData.observe(viewLifecycleOwner){
            render(it)
        }
        hotTopicViewModel.hotTopicErrorLiveData.observe(viewLifecycleOwner) {
            // A false value is ignored here; a successful sync shows up through hotTopicLiveData
            // instead.
            if (it) {
                showErrorView()
            }
        }
    }

    override fun onCreateView(): View {
        val layout = LayoutInflater.from(activity).inflate(R.layout.article_list_fragment, null) as ConstraintLayout
        // Binding has to come before the init calls below, since they read the bindView-backed
        // views.
        WRKotlinKnife.bind(this, layout)

        initTopBar()
        initRecycleView()
        initBottomBar()
        TopBarShadowHelper.init(mTopBar, mRecyclerView)

        mEmptyView.show(true)
        return layout
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The page-turn handler gets the key first; the base class sees it only if that handler
        // does not consume it.
        return (handleKeyDown(keyCode) || super.onKeyDown(keyCode, event))
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return ((handleKeyUp(mBottomBar, keyCode)) || super.onKeyUp(keyCode, event))
    }

    override fun onNetworkChanged(isConnected: Boolean, isWifi: Boolean, isMobile: Boolean) {
        // Reloads only while the empty or error view is up, so a list already on screen is left
        // alone on reconnect.
        if (isConnected && mEmptyView.isShowing) {
            reload()
        }
    }

    override fun reload() {
        // When offline it shows the error view and fires the top status bar's WifiItem action
        // instead of loading.
        if (NetworkUtil.isNetworkConnected()) {
            initDataSource()
        } else {
            showErrorView()
            Watchers.of(TopStatusActionWatcher::class.java).clickItem(TopStatusItemType.WifiItem)
        }
    }

    override fun showEmpty() {
        // The list is hidden first so only the empty view remains; showErrorView below does the
        // same.
        mRecyclerView?.visibility = View.GONE
        super<EmptyPresenter>.showEmpty()
    }

    override fun showErrorView() {
        mRecyclerView?.visibility = View.GONE
        super<EmptyPresenter>.showErrorView()
    }
}
