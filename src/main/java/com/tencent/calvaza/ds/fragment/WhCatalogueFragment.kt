/*
 * Shows the audio track catalogue of one book as a list between a header and a bottom bar, and
 * starts or toggles playback when a track is tapped. The activity-scoped view model supplies the
 * chapters, album info, play order and latest played track as flows. Collectors started in
 * onViewCreated write play state into tracksProgressInfo and redraw the whole adapter on every
 * emission. Scroll events and adapter data changes both feed clickScrollType, which picks the
 * header's jump button (top, bottom, current or none). Tapping that button runs
 * scrollToBottomOrTopOrCurrent, which uses the same decision to scroll.
 */
package com.tencent.calvaza.ds.fragment

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.fullscreendialog.FullScreenAction
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.domain.notFreePayingMemberCardValid
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.context.AudioToggleContext
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.ds.album.AlbumWithTracksVO
import com.tencent.calvaza.ds.album.ChapterVO
import com.tencent.calvaza.ds.album.MpChapterVO
import com.tencent.calvaza.ds.album.PlayListType
import com.tencent.calvaza.ds.album.TrackListItem
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.tts.AudioChangeWatcher
import com.tencent.calvaza.feature.FeatureUploadTtsNeedMember
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.weread.qr.R
import com.tencent.calvaza.reader.container.catalog.chapter.ChapterCatalog
import com.tencent.calvaza.topstatusbar.watch.TopStatusShowWatcher
import com.tencent.calvaza.ui.base.MatchParentLinearLayoutManager
import com.tencent.calvaza.ui.base.WRRecyclerView
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.emptyView.EmptyView
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import moai.core.watcher.Watchers
import moai.feature.Features

/**
 * bookId initialises the view model both in initDataSource and in onViewCreated. chapterUid seeds
 * tracksProgressInfo.latestPlayTrackId and is what the adapter gets back as its initial chapter.
 */
class WhCatalogueFragment(
    val bookId: String,
    val chapterUid: String? = null,
    val playListType: PlayListType = PlayListType.tts,
    val trackId: String? = null
) : CalvaZaFragment(), FullScreenAction {

    @Volatile
    var cacheAlbumWithTracksVO: AlbumWithTracksVO? = null

    @Volatile
    var cacheBookWithChapterVO: BookWithChapterVO? = null

    /**
     * Stays null until the adapter first reports no items, at which point initEmptyView creates
     * it.
     */
    protected var mCatalogEmptyView: EmptyView? = null

    var scrollToCurrentJob: Job? = null

    /**
     * A generated id is needed because the recycler view's constraints refer to headerView.id.
     */
    val headerView: TTSCatalogueHeaderView = TTSCatalogueHeaderView(context).apply {
        id = QMUIViewHelper.generateViewId()
    }

    val mRecyclerView: WRRecyclerView = WRRecyclerView(context).apply {
        id = QMUIViewHelper.generateViewId()
        overScrollMode = View.OVER_SCROLL_NEVER
        isVerticalScrollBarEnabled = false
    }

    private val rootContainer: QMUIConstraintLayout = QMUIConstraintLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
    }

    /**
     * Its generated id is the lower constraint anchor of the recycler view.
     */
    private val mBottomBar: BottomBar = BottomBar(context).apply {
        id = QMUIViewHelper.generateViewId()
    }

    val adapter: TTSCatalogueAdapter = TTSCatalogueAdapter(context)

    private val layoutManager: MatchParentLinearLayoutManager = MatchParentLinearLayoutManager(context)

    /**
     * Obtained with activityViewModels, so this instance is shared with the host activity and with
     * any other fragment of that activity that asks for the same type.
     */
    val viewModel: WHCatalogueViewModel by activityViewModels()

    /**
     * A mutable holder that the flow collectors update. onClickTrack reads its play status to
     * decide between toggling playback and starting a new track.
     */
    val tracksProgressInfo: TrackPlayProgressInfo = TrackPlayProgressInfo(null, null, null, 0)

    var playingPosition: Int = -1
        set(value) {
            TAG
            field = value
        }

    @Volatile
    var cacheChapterVOList: List<ChapterVO> = emptyList()

    @Volatile
    var cacheMpChapterVOList: List<MpChapterVO> = emptyList()

    var shouldScrollToPlayPosition: Boolean = true

    /**
     * init must run before loadData and refreshPlayOrder. onViewCreated calls init again with the
     * same bookId.
     */
    override fun initDataSource() {
        super.initDataSource()
        viewModel.init(bookId)
        viewModel.loadData()
        viewModel.refreshPlayOrder()
    }

    /**
     * The recycler view is added with height 0, which means match constraints here. It fills
     * exactly the space between the bottom of the header and the top of the bottom bar.
     */
    override fun onCreateView(): View {
        mBottomBar.addButton(BottomBarButton.generateBackButton(context) { popBackStack() }, BottomBar.BottomBarButtonPosition.Left)
        mBottomBar.addPagingButtonToScrollView(mRecyclerView)
        mRecyclerView.adapter = adapter
        mRecyclerView.layoutManager = layoutManager
        headerView.setListener(object : TTSCatalogueHeaderView.Listener {
            override fun clickPlayOrder(order: Int) {
                viewModel.updatePlayOrder(order)
            }

            override fun scrollToBottomOrTop(toBottom: Boolean) {
                scrollToBottomOrTopOrCurrent()
            }
        })
        rootContainer.addView(headerView, ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
            alignParentHor()
            topToTop = constraintParentId
        })
        rootContainer.addView(mBottomBar, ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
            alignParentHor()
            bottomToBottom = constraintParentId
        })
        rootContainer.addView(mRecyclerView, ConstraintLayout.LayoutParams(matchParent, 0).apply {
            alignParentHor()
            topToBottom = headerView.id
            bottomToTop = mBottomBar.id
        })
        return rootContainer
    }

    /**
     * On an e-ink launcher the top status bar is shown; otherwise the window is taken out of
     * full-screen mode.
     */
    override fun onResume() {
        super.onResume()
        if (ModuleContext.isEinkLauncher) {
            Watchers.of(TopStatusShowWatcher::class.java).showTopStatus(true, false)
        } else {
            changeToNotFullScreen(requireActivity().window)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.init(bookId)
        // The adapter asks for these values on demand, so it always sees the constructor's
        // chapterUid and the view model's current latest track id.
        adapter.listener = object : TTSCatalogueAdapter.TTSCatalogueAdapterListener {
            override fun getInitChapterUid(): String? {
                return chapterUid
            }

            override fun getLatestPlayTrackId(): String? {
                return viewModel.latestPlayTrackId.value
            }
        }
        // If reading the feature flag throws, membership is treated as required.
        adapter.onItemClickAction = { _, _, track ->
            val needMember: Boolean = try {
                Features.get(FeatureUploadTtsNeedMember::class.java)
            } catch (e: Exception) {
                true
            }
            // Uploaded books may only be listened to with a paying membership
            if (needMember && BookHelper.isUploadBook(track.bookOrAlbumId)
                && !AccountManager.getInstance().memberCardSummary.notFreePayingMemberCardValid()
            ) {
                // The tip is shown on the main dispatcher because the click may lead to UI work.
                loginStatusScope.launch(dispatcher.main) {
                    ModuleContext.showNeedMemberTips()
                }
            } else {
                onClickTrack(track)
            }
        }
        tracksProgressInfo.latestPlayTrackId = chapterUid
        // Sets the header divider from how far the list has moved. The threshold is 16dp in
        // pixels, for example 32px at density 2. If the first item's top is at -20px, then 20 > 32
        // is false, scrolled stays false and toggleDividerWithInset gets (true, true).
        val scrollListener = object : RecyclerView.OnScrollListener() {
            val titleBeginAnimateTop = this@WhCatalogueFragment.dip(16)

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The jump button is recomputed only when scrolling comes to rest, not on every
                // frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onScrollEnd(clickScrollType())
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val manager = recyclerView.layoutManager as LinearLayoutManager
                val firstVisiblePosition = manager.findFirstVisibleItemPosition()
                var scrolled = false
                if (firstVisiblePosition == 0) {
                    val firstView = manager.getChildAt(0)
                    if (-(firstView?.top ?: 0) > titleBeginAnimateTop) {
                        scrolled = true
                    }
                } else if (firstVisiblePosition > 0) {
                    scrolled = true
                }
                headerView.toggleDividerWithInset(true, !scrolled)
            }
        }
        // Every kind of data change re-evaluates emptiness. It always reports "not loading" and
        // "no error", so only toggleEmptyView's other callers can show those states.
        val dataObserver = object : RecyclerView.AdapterDataObserver() {
            fun isEmpty(): Boolean {
                return adapter.itemCount == 0
            }

            override fun onChanged() {
                toggleEmptyView(isEmpty(), false, false)
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                toggleEmptyView(isEmpty(), false, false)
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                toggleEmptyView(isEmpty(), false, false)
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                toggleEmptyView(isEmpty(), false, false)
            }
        }
        adapter.registerAdapterDataObserver(dataObserver)
        mRecyclerView.addOnScrollListener(scrollListener)
        // combine emits only after both flows have produced a value, then again whenever either
        // one changes. collectLatest cancels an unfinished applyCatalogue if a newer pair arrives.
        // These first two collectors use the fragment's lifecycle; the later ones use the view's
        // lifecycle.
        lifecycleScope.launchWhenStarted {
            viewModel.chapterListFlow.combine(viewModel.bookAlbumInfoFlow) { chapterList, albumInfo ->
                chapterList to albumInfo
            }.collectLatest { (chapterList, albumInfo) ->
                applyCatalogue(chapterList to albumInfo)
                adapter.notifyDataSetChanged()
            }
        }
        lifecycleScope.launchWhenStarted {
            viewModel.book.asFlow().combine(viewModel.bookExtra.asFlow()) { book, bookExtra ->
                book to bookExtra
            }.collectLatest {
                adapter.notifyDataSetChanged()
            }
        }
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // The play status is kept so onClickTrack can tell whether the tapped track is the one
            // currently playing.
            PlayStatus.mCurrentPlayStatus.collectLatest { status ->
                tracksProgressInfo.rnGetPlayStatusResult = status
                adapter.notifyDataSetChanged()
            }
        }
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.latestPlayTrackId.collectLatest { playTrackId ->
                tracksProgressInfo.latestPlayTrackId = playTrackId
                adapter.notifyDataSetChanged()
            }
        }
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.playOrder.collectLatest {
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Example with 50 items: if the highlight is at 30 and the last visible item is 12, the result
     * is Current. With the highlight at 5 and last visible 12, it is Bottom. With last visible 49,
     * it is Top. If items 0 and 49 are both completely visible, the whole list fits and the result
     * is None.
     */
    private fun clickScrollType(): ChapterCatalog.ClickScrollType {
        if (adapter.itemCount == 0 || (layoutManager.findLastCompletelyVisibleItemPosition() == adapter.itemCount - 1
                    && layoutManager.findFirstCompletelyVisibleItemPosition() == 0)
        ) {
            return ChapterCatalog.ClickScrollType.None
        }
        val currentHighLightPos = adapter.currentHighLightPos()
        val lastVisPosition = layoutManager.findLastVisibleItemPosition()
        if (lastVisPosition < 0) {
            return ChapterCatalog.ClickScrollType.None
        }
        return if (currentHighLightPos > lastVisPosition) {
            ChapterCatalog.ClickScrollType.Current
        } else if (lastVisPosition != adapter.itemCount - 1) {
            ChapterCatalog.ClickScrollType.Bottom
        } else {
            ChapterCatalog.ClickScrollType.Top
        }
    }

    /**
     * Unless the empty view reports it is showing, the header button is recomputed 100 ms later so
     * the new layout has settled. The error message is applied last, so it takes over from the
     * loading state just set.
     */
    fun toggleEmptyView(isEmpty: Boolean, isLoading: Boolean, isError: Boolean) {
        if (isEmpty) {
            if (mCatalogEmptyView == null) {
                initEmptyView()
            }
            mCatalogEmptyView?.visibility = View.VISIBLE
            if (isLoading) {
                mCatalogEmptyView?.show(true)
            }
            mCatalogEmptyView?.setLoadingShowing(isLoading, false)
            mCatalogEmptyView?.setLoadingStart(isLoading, false)
        } else {
            mCatalogEmptyView?.visibility = View.GONE
        }
        if (mCatalogEmptyView?.isShowing != true) {
            rootContainer.postDelayed({ onScrollEnd(clickScrollType()) }, 100)
        }
        if (isError) {
            mCatalogEmptyView?.show(resources.getString(R.string.load_error), null)
        }
    }

    /**
     * It fills the root container and is added after the other children, so it is drawn on top of
     * them.
     */
    protected fun initEmptyView() {
        val emptyView = EmptyView(context)
        mCatalogEmptyView = emptyView
        rootContainer.addView(emptyView, ConstraintLayout.LayoutParams(matchParent, matchParent).apply {
            alignParent4()
        })
    }

    /**
     * The header button is recomputed 100 ms after the jump. Example: with 100 items and the last
     * visible item at 60, 60 < 79, so the scroll is posted instead of run at once.
     */
    fun doScrollBottom() {
        val lastIndex = adapter.itemCount - 1
        val scrollTask = {
            mRecyclerView.postDelayed({ onScrollEnd(clickScrollType()) }, 100)
            mRecyclerView.scrollToPosition(lastIndex)
        }
        // Far jumps are posted so the list can finish its current layout first
        if (layoutManager.findLastVisibleItemPosition() < lastIndex - 20) {
            mRecyclerView.post { scrollTask() }
        } else {
            scrollTask()
        }
    }

    fun doScrollTop() {
        val scrollTask = {
            mRecyclerView.postDelayed({ onScrollEnd(clickScrollType()) }, 100)
            mRecyclerView.scrollToPosition(0)
        }
        // Same rule as doScrollBottom, mirrored: the jump is posted when the first visible item is
        // more than 20 positions from the top.
        if (layoutManager.findFirstVisibleItemPosition() > 20) {
            mRecyclerView.post { scrollTask() }
        } else {
            scrollTask()
        }
    }

    /**
     * For a view strictly between the first and last visible items, it scrolls by the offset
     * between the view's centre and the list's centre. Example: top 400, height 100 and list
     * height 1000 give scrollBy(-50). Otherwise it places the position at half the list height
     * minus half the height of the first child, so a 100px child in a 1000px list gets offset 450.
     */
    fun scrollToPositionCentered(position: Int) {
        val recyclerView = mRecyclerView
        if (position > layoutManager.findFirstVisibleItemPosition() && position < layoutManager.findLastVisibleItemPosition()) {
            val view = layoutManager.findViewByPosition(position)
            if (view != null) {
                recyclerView.scrollBy(0, view.top + view.height / 2 - recyclerView.height / 2)
            }
        } else {
            val height = recyclerView.height / 2
            val firstView = recyclerView.getChildAt(0)
            layoutManager.scrollToPositionWithOffset(position, height - (firstView?.let { it.height / 2 } ?: 0))
        }
    }

    fun onScrollEnd(clickScrollType: ChapterCatalog.ClickScrollType) {
        headerView.renderScrollButton(clickScrollType)
    }

    /**
     * Returns the type computed before scrolling. None and any other value cause no scroll.
     */
    fun scrollToBottomOrTopOrCurrent(): ChapterCatalog.ClickScrollType {
        val clickScrollType = clickScrollType()
        when (clickScrollType) {
            ChapterCatalog.ClickScrollType.Top -> doScrollTop()
            ChapterCatalog.ClickScrollType.Bottom -> doScrollBottom()
            ChapterCatalog.ClickScrollType.Current -> setSelection()
            else -> {
            }
        }
        return clickScrollType
    }

    /**
     * Posted so the scroll happens after pending layout. scrollToPosition only brings the
     * highlighted item into view; it does not centre it.
     */
    fun setSelection() {
        mRecyclerView.post {
            layoutManager.scrollToPosition(adapter.currentHighLightPos())
        }
    }

    /**
     * A tap on the track that is already playing pauses it through the global audio context, and
     * only when the current player state is Playing. Any other tap launches playClickedTrack and
     * pops the fragment straight away. Because the launch uses loginStatusScope's context, a Job
     * in that context becomes the parent instead of the fragment's lifecycle.
     */
    private fun onClickTrack(track: TrackListItem) {
        val isPlaying = tracksProgressInfo.rnGetPlayStatusResult?.isPlaying() == true
        if (isPlaying && tracksProgressInfo.rnGetPlayStatusResult?.trackId == track.itemId) {
            // Clicking the track that is already playing toggles playback and stays on the catalogue
            val currentAudioItem = AudioPlayService.getCurrentAudioItem()
            val globalContext = AudioPlayService.getGlobalContext()
            if (currentAudioItem != null && globalContext != null) {
                if (AudioPlayService.getCurAudioPlayer()?.state == AudioPlayState.Playing) {
                    globalContext.toggle(currentAudioItem.audioId, AudioToggleContext(AudioChangeWatcher.From.GLOBAL))
                }
            }
            return
        }
        lifecycleScope.launch(loginStatusScope.coroutineContext) {
            playClickedTrack(track)
        }
        popBackStack()
    }

    /**
     * Order 0 means the next track, 1 the previous track, and any other value keeps the current
     * one. Example with [a, b, c] and current b: order 0 gives c, 1 gives a, 2 gives b. With a
     * null list or a null id, orders 0 and 1 return null.
     */
    fun getNextPlayTrackId(trackItems: List<TrackListItem?>?, currentPlayedTrackId: String?, order: Int): String? {
        return when (order) {
            0 -> if (trackItems != null && currentPlayedTrackId != null) {
                getNextTrack(trackItems, currentPlayedTrackId)?.itemId
            } else {
                null
            }
            1 -> if (trackItems != null && currentPlayedTrackId != null) {
                getPrevTrack(trackItems, currentPlayedTrackId)?.itemId
            } else {
                null
            }
            else -> currentPlayedTrackId
        }
    }

    /**
     * Nulls are skipped, then everything up to and including the first item whose id matches. The
     * first later item with a non-empty id is returned. Example: in [a, null, b, "", c] with
     * current b, the result is c. If the id is absent or is last, the result is null.
     */
    fun getNextTrack(list: List<TrackListItem?>, currentTrackId: String): TrackListItem? {
        return list.asSequence()
            .filterNotNull()
            .dropWhile { it.itemId != currentTrackId }
            .drop(1)
            .filterNot { it.itemId.isNullOrEmpty() }
            .firstOrNull()
    }

    /**
     * Reversing the list makes the next track the previous one. With duplicate ids, the match
     * nearest the end of the list is used.
     */
    fun getPrevTrack(list: List<TrackListItem?>, currentTrackId: String): TrackListItem? {
        return getNextTrack(list.reversed(), currentTrackId)
    }
}
