/*
 * Shows one book inventory (a book list): a header with the author, name, description and collect
 * count, then the list's books, hot comments and comments, with a top bar and an operator toolbar
 * for liking, reposting, collecting, commenting and editing. Each constructor prepares the data
 * sources: a synckey future, futures for the local inventory and its hot comments, and a one-shot
 * RenderObservable that pairs the local load with a remote sync. refreshData reads the futures
 * when local data exists, renders it, and then subscribes once to that observable. The like,
 * collect, repost and comment actions change mBookInventory in place, call BookInventoryService,
 * and then re-render through renderBookInventory or renderToolBar. The keyboard height is measured
 * once from layout changes of the main container, and it is used to size the emoji panel and to
 * place a replied-to comment just above the input. All views are bound in onCreateView, so the
 * render methods only work after it has run.
 */
package com.tencent.calvaza.bookinventory.fragment

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView
import com.tencent.calvaza.R
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.blacklistservice.model.BlackListService
import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData
import com.tencent.calvaza.bookinventory.BookInventoryCommonHelper
import com.tencent.calvaza.bookinventory.adapter.BookInventoryDetailAdapter
import com.tencent.calvaza.bookinventory.view.BookInventoryHeaderAddView
import com.tencent.calvaza.bookinventoryservice.model.BookInventoryService
import com.tencent.calvaza.bookinventoryservice.watcher.BookInventoryWatcher
import com.tencent.calvaza.chat.view.ChatEditor
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.commonwatcher.UserBlackedWatcher
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.customize.BookInventory
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookInventoryComment
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.network.interceptor.BlockInterceptor
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.renderkit.RenderObservable
import com.tencent.calvaza.review.detail.view.DetailOperatorToolbar
import com.tencent.calvaza.review.model.domain.ReviewDetailDataChangeType
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.AvatarView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRFuture
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.WRListView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.qqface.QQFaceView
import com.tencent.calvaza.ui.qqface.QQFaceViewPager
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.topbar.TopBarShadowHelper
import com.tencent.calvaza.ui.topbar.WRImageButton
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.rxutilies.WRDataFuture
import com.tencent.calvaza.scheduler.simpleBackgroundSubscribe
import moai.concurrent.Threads
import moai.core.watcher.Watchers
import retrofit2.HttpException
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import java.util.LinkedList
import kotlin.jvm.JvmOverloads

/**
 * Acting as a UserBlackedWatcher and a BookInventoryWatcher, it receives block notices and the
 * "offline inventory was uploaded" callback. GetCurrentUserAction supplies the `currentUser` that
 * stands for the logged-in user in likes, collects, reposts and comments.
 */
class BookInventoryDetailFragment : CalvaZaFragment, UserBlackedWatcher, BookInventoryWatcher, GetCurrentUserAction {

    /**
     * The commentId to scroll to once the inventory has rendered. An empty string means no scroll
     * is wanted, and only the primary constructor sets it.
     */
    private val mScrollToComment: String
    /**
     * Set when the edit screen returns result code 200. refreshData then pops this page after the
     * transition animation instead of loading data.
     */
    private var isDelete : Boolean = false
    var mAfterNetWork: Boolean = false
    /**
     * refreshData clears this flag. While it is false and no inventory is held,
     * renderBookInventory keeps showing the loading state of the empty view.
     */
    var mDataIsLoaded: Boolean = false
    /**
     * Makes updateEmptyLayoutParam run only once per shown inventory. setBookInventoryNull resets
     * it so that the next inventory sets the empty view's margin again.
     */
    private var mHasSetNormalEmptyLayoutParam: Boolean = false
    /**
     * Tracks whether the emoji panel is open. toggleEmojiPallet keeps it in step, and
     * initMainContainer checks it so that the panel's own resize of the container is not taken for
     * the keyboard.
     */
    private var mIsQQFaceShown: Boolean = false


    /**
     * The inventory being shown. It is null until a constructor or a load provides one, and it
     * returns to null after an error or a deletion. The like, collect, share and comment paths
     * change it in place before re-rendering.
     */
    var mBookInventory: BookInventory? = null
    /**
     * Holds the id of the comment being replied to, or TYPE_COMMENT_NORMAL (-1) for a top-level
     * comment. createCommentFromEditor and generateDraftKey read it, and the comment() callable
     * can run off the thread that set it.
     */
    @Volatile
    private var mTargetCommentId: Int = 0
    /**
     * These bindView delegates resolve against the root view that WRKotlinKnife.bind attaches in
     * onCreateView, so none of them can be used before then.
     */
    private val mTopBar: TopBar by bindView(R.id.title)
    private val mMainContainer: LinearLayout by bindView(R.id.main_container)
    private val mToolBarContainer: ViewGroup by bindView(R.id.toolbar_container)
    private val mToolBar: DetailOperatorToolbar by bindView(R.id.toolbar)
    val mCommentEditor: ChatEditor by bindView(R.id.comment_editor)
    private val mQQFaceView: QQFaceView by bindView(R.id.function_enter_layout)
    private val mEmptyView: EmptyView by bindView(R.id.empty_view)
    private val mHeaderInventoryNameView: WRQQFaceView by bindView(R.id.book_inventory_title)
    private val mHeaderInventoryDescView: WRQQFaceView by bindView(R.id.book_inventory_desc)
    private val mHeaderUserNameView: WRQQFaceView by bindView(R.id.user_name)
    private val mAvatarView: AvatarView by bindView(R.id.avatar)
    private val mHeaderCollectedView: TextView by bindView(R.id.tip_collect)
    private val mGuideToAddBookLayout: BookInventoryHeaderAddView by bindView(R.id.header_edit_layout)
    val mListView: ListView by bindView(R.id.list_view)

    /**
     * Inflated with mListView as the parent only to get layout params, and not attached at that
     * point. onCreateView adds it as a list header, so every ListView position is the adapter
     * index plus headerViewsCount.
     */
    private val mHeaderView: LinearLayout by lazy {
        LayoutInflater.from(activity).inflate(R.layout.layout_book_inventory_header, mListView, false) as LinearLayout
    }

    /**
     * The first access adds the button to the top bar. initTopBar touches the collect button
     * before this one, which fixes their order on the bar.
     */
    private val mTopBarEditBtn: WRImageButton by lazy {
        mTopBar.addRightImageButton(R.drawable.icon_topbar_admin, R.id.topbar_edit)
    }

    private val mTopBarCollectBtn: WRImageButton by lazy {
        mTopBar.addRightImageButton(R.drawable.icon_topbar_fav, R.id.topbar_collect)
    }

    // region 数据区域
    val mAdapter: BookInventoryDetailAdapter by lazy {
        BookInventoryDetailAdapter(context)
    }

    /**
     * Handed to the adapter together with the inventory. When it is non-empty, scrollToTheComment
     * shifts comment positions by its size plus 2.
     */
    var mHotComments: List<BookInventoryComment> = ArrayList<BookInventoryComment>()
    /**
     * The height of the main container before any keyboard appears. It stays -1 until the first
     * layout with a positive height.
     */
    private var mViewOriginHeight = -1
    /**
     * Measured once as the original height minus the height after the keyboard shrinks the
     * container. It stays -1 while unknown, and then the emoji panel falls back to 300dp.
     */
    private var mKeyboardHeight = -1

    /**
     * The empty view's top margin follows the header's height whenever that height changes and an
     * inventory is shown. For example, if the header grows from 300 to 420 px, the margin becomes
     * 420.
     */
    private val mEmptyViewOnLayoutChangeListener = View.OnLayoutChangeListener { _: View, _: Int, top: Int, _: Int, bottom: Int, _: Int, oldTop: Int, _: Int, oldBottom: Int ->
        // mEmptyView 设固定值时, mHeaderView 增高, 会导致 mEmptyView 和 mListView 发生覆盖
        val params: RelativeLayout.LayoutParams
        val viewHeight = bottom - top
        if (mBookInventory != null && viewHeight != (oldBottom - oldTop)) {
            params = mEmptyView.getLayoutParams() as RelativeLayout.LayoutParams
            params.topMargin = viewHeight
            mEmptyView.setLayoutParams(params)
        }
    }

    /**
     * Set when a scrollToComment id was given or after a comment is posted. renderBookInventory
     * clears it once the target comment is found in the inventory.
     */
    private var mShouldScrollToComment = false
    /**
     * The constructor turns an empty id into "-1". onAdded swaps it for the server id when the
     * offline inventory it names is uploaded.
     */
    lateinit var mBookInventoryId: String
    private lateinit var mSynckey: WRFuture<Long>
    private var mBookInventoryFuture: WRDataFuture<BookInventory>? = null
    var mBookInventoryHotCommentsFuture: WRDataFuture<List<BookInventoryComment>>? = null
    /**
     * A one-shot load. refreshData subscribes to it and then sets it to null, and
     * onErrorRetryClick builds a new one.
     */
    private var mBookInventoryLoadObs: RenderObservable<BookInventory>? = null

    /**
     * Binding has to happen first because every bindView field depends on it. The header is added
     * before initListView sets the adapter.
     */
    override fun onCreateView(): View {
        val rootView: View = LayoutInflater.from(activity).inflate(R.layout.fragment_book_inventory_detail, null, false)
        WRKotlinKnife.bind(this, rootView)
        mListView.addHeaderView(mHeaderView)
        mCommentEditor.extraFuncType = ChatEditor.ExtraFuncType.None

        initTopBar()
        initListView()
        TopBarShadowHelper.init(mTopBar, mListView)
        initMainContainer()
        initEvent()

        // If a constructor was given an inventory, the header renders at once instead of waiting
        // for the load.
        mBookInventory?.let { bookInventory ->
            renderAuthorAvatar()
            renderHeader()
            updateEmptyLayoutParam()
        }
        // The loading state is always shown here. renderBookInventory hides it once the adapter
        // has rows.
        mEmptyView.show(true)
        return rootView
    }

    /**
     * The back button hides the keyboard before popping, so the input method does not stay on the
     * previous page.
     */
    private fun initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener { v ->
            hideKeyBoard()
            popBackStack()
        }
        // Both right-hand buttons stay hidden until renderTopBar knows whether the current user is
        // the author.
        mTopBarCollectBtn.visibility = View.GONE
        mTopBarCollectBtn.setOnClickListener { v ->
            onCollectClick(v)
        }
        mTopBarEditBtn.setOnClickListener{ v ->
            onTopBarEditClick(v)
        }
        mTopBarEditBtn.visibility = View.GONE

        renderTopBar()
    }

    private fun initListView() {
        mGuideToAddBookLayout.setOnClickListener { v ->
            onHeaderEditClick(v)
        }
        // A tap on the description lifts its line limit so that the full text shows.
        mHeaderInventoryDescView.setOnClickListener(object : AntiTrembleClickListener(){
            override fun onAntiTrembleClick(view: View): Boolean {
                mHeaderInventoryDescView.maxLine = Integer.MAX_VALUE
                return false
            }
        })
        mAdapter.listener = InventoryDetailListener(this)
        mListView.adapter = mAdapter
        mListView.onItemClickListener = AdapterView.OnItemClickListener { parent, view1, position, id ->
            val actualPosition = position - mListView.headerViewsCount
            if (actualPosition < 0) {
                return@OnItemClickListener
            }
            // Tapping your own comment opens the comment dialog, while tapping anyone else's opens
            // the editor to reply at that row.
            if (mAdapter.getItemViewType(actualPosition) == 1) {
                val comment = mAdapter.getItem(actualPosition)
                if (comment != null && comment is BookInventoryComment) {
                    if (BookInventoryCommonHelper.isMyBookInventoryComment(comment)) {
                        showCommentDialog(comment)
                    } else {
                        showCommentEditor(comment, actualPosition, view1)
                    }
                }
            } else if (mAdapter.getItemViewType(actualPosition) == 0) {
                // Tapping a book row opens book detail, tagged with the BookInventory entrance
                // source.
                val book = mAdapter.getItem(actualPosition)
                if (book != null && book is Book) {
                    hideKeyBoard()
                    val detailFrom = BookDetailFrom.BookInventory
                    val source = detailFrom.source.completeSource()
                    BookEntrance.gotoBookDetailFragment(this@BookInventoryDetailFragment, book, BookDetailEntranceData(detailFrom, source))
                }
            }
        }
        (mListView as WRListView).setWRListViewEvent(object : WRListView.WRListViewEvent {
            override fun onHideEditor() {
                hideCommentEditor()
                hideKeyBoard()
            }

            // The list grows when the keyboard closes. After a 300 ms delay, the editor is closed
            // only if the growth is at least the measured keyboard height. For example, with an
            // 800 px keyboard, growth of 800 closes the editor, while growth of 100 does not.
            override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
                if (oldh < h) {
                    val heightDiff = h - oldh
                    if (mCommentEditor.isShown) {
                        Threads.runOnMainThread({
                            if (mKeyboardHeight > -1 && heightDiff >= mKeyboardHeight && mCommentEditor.isShown) {
                                hideCommentEditor()
                            }
                        }, 300)
                    }
                }
            }
        })
        mListView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // Image loading is blocked while the list is not idle (state 0). A touch scroll
                // (state 1) also closes the editor and the keyboard.
                WRImgLoader.blockImgLoader(context, scrollState != 0)
                if (scrollState == 1) {
                    hideCommentEditor()
                    hideKeyBoard()
                }
            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

            }
        })
    }

    /**
     * Finds both heights from the container's layouts. For example, a first layout of 1800 px sets
     * the original height, and a later 1000 px layout with the keyboard up sets the keyboard
     * height to 800. After that, the listener removes itself.
     */
    private fun initMainContainer() {
        mMainContainer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                val newHeight = bottom - top
                if (newHeight <= 0) {
                    return
                }
                if (mViewOriginHeight == -1) {
                    mViewOriginHeight = newHeight
                }
                if (mKeyboardHeight == -1 && newHeight != mViewOriginHeight && !mIsQQFaceShown) {
                    mKeyboardHeight = mViewOriginHeight - newHeight
                }
                if (mViewOriginHeight != -1 && mKeyboardHeight != -1) {
                    mMainContainer.removeOnLayoutChangeListener(this)
                }
            }
        })
    }

    private fun initEvent() {
        // Finds the child index of the first normal comment relative to the first visible row. For
        // example, with position 5, one header and the first visible row at 2, it uses child 4. If
        // that row is not on screen, position + 1 is passed to the editor.
        mToolBar.onCommentClick = { view ->
            val firstCommentPosition = mAdapter.firstNormalCommentPos
            val position = firstCommentPosition + mListView.headerViewsCount - mListView.firstVisiblePosition
            val commentView = mListView.getChildAt(position)
            val commentPosition = if (commentView == null) {
                firstCommentPosition + 1
            } else {
                firstCommentPosition
            }
            showCommentEditor(null, commentPosition, commentView)
        }

        // Shows a one-item menu whose label depends on whether the user has already reposted.
        // Choosing it runs share(), and ShareResultAction receives the removeItem flag captured
        // before the change.
        mToolBar.onRepostClick = { view ->
            val removeItem: Boolean = BookInventoryCommonHelper.isRePosted(mBookInventory)
            QMUIDialog.MenuDialogBuilder(getActivity()).addItem({ context: Context ->
                QMUIDialogMenuItemView.TextItemView(context, (getResources().getString(if (removeItem) R.string.repost_remove else R.string.repost)))
            }, { dialog, index ->
                dialog.dismiss()
                bindObservable(share(), ShareResultAction(removeItem, this@BookInventoryDetailFragment))
            }).create().show()
        }


        // like() changes the inventory, and LikeResultAction re-renders the page afterwards.
        mToolBar.onPraiseClick = { view ->
            bindObservable(like(), LikeResultAction(this@BookInventoryDetailFragment))
        }

        // Tapping the collect count opens the aggregation page on its collect tab.
        mHeaderCollectedView.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                goToFuncAggregationFragment(BookInventoryFuncAggregationFragment.TARGET.COLLECT)
                return false
            }

        })

        mCommentEditor.setCallback(object : ChatEditor.ChatEditorCallback {
            override fun requireShowKeyboard(needShowIt: Boolean) {
                if (needShowIt) {
                    showKeyBoard()
                } else {
                    hideKeyBoard()
                }
            }

            override fun requireShowEmojiPanel(needShowIt: Boolean) {
                toggleEmojiPallet(needShowIt)
            }

            override fun requireCompose() {
                bindObservable(comment(), CommentResultAction(this@BookInventoryDetailFragment))
            }

            override fun onCheckChanged(isChecked: Boolean) {
            }

            // Only empty text is rejected here. Whitespace-only text passes and is trimmed in
            // createCommentFromEditor.
            override fun isInputLegal(text: String?): Boolean {
                return !TextUtils.isEmpty(text)
            }

        })
        initEmoji()
    }


    /**
     * Emoji picked in the pager are written into the comment editor's EditText.
     */
    private fun initEmoji() {
        val receiver = mQQFaceView.findViewById<View>(R.id.emoji_pager) as QQFaceViewPager
        receiver.bindWithEditText(mCommentEditor.editText)
    }

    /**
     * Rebuilds all four data sources for the current mBookInventoryId, this time with the full
     * BookInventoryFuture rather than the simple one the constructor uses. It does not load
     * anything itself, and the next refreshData reads the new sources.
     */
    private fun initData() {
        mSynckey = getBookInventorySynckeyFuture()
        mBookInventoryFuture = getBookInventoryFuture()
        mBookInventoryHotCommentsFuture = getBookInventoryHotCommentFuture()
        mBookInventoryLoadObs = getBookInventoryLoadObs()
    }

    /**
     * A -1 from the edit screen reloads the data, and a 200 marks the inventory as deleted. Either
     * way, a -1 result is passed back so that the previous page can refresh.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: HashMap<String, Any>?) {
        super.onFragmentResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_EDIT -> {
                if (resultCode == -1) {
                    initData()
                } else if (resultCode == 200) {
                    this.isDelete = true
                }
                setFragmentResult(-1, BaseFragment.EMPTY_RESULT)
            }
            REVIEW_DETAIL -> {
                if (data != null) {
                    // The returned integer indexes ReviewDetailDataChangeType.values(). A missing
                    // or out-of-range value becomes null through getOrNull and changes nothing.
                    val type: Int? = data.get("return_data_change_type") as Int?
                    when (ReviewDetailDataChangeType.values().getOrNull(type ?: -1)) {
                        ReviewDetailDataChangeType.DeleteReview -> initData()
                        else -> {}
                    }
                }
            }
            BOOK_DETAIL -> {
                if (resultCode == -1) {
                    initData()
                }
            }
        }
    }

    /**
     * The toast depends on which side did the blocking. The re-render is posted to the root view,
     * and it is skipped if that view is already gone.
     */
    override fun onUserBlacked(isUserBlocked: Boolean, isMeUserBlocked: Boolean) {
        val toastStrId = if (isMeUserBlocked) R.string.comment_has_been_block else R.string.comment_has_blocked
        Toasts.s(toastStrId)
        val rootView = getView()
        rootView?.post { onUserBlackedRefresh() }
    }

    private fun onUserBlackedRefresh() {
        renderBookInventory()
    }

    /**
     * Only reacts when this page shows an offline inventory whose id matches the uploaded one. It
     * then switches to the server id and reloads.
     */
    override fun onAdded(bookInventoryId: String, offlineBookInventoryId: String?) {
        if (WRKotlinService.Companion.of(BookInventoryService::class.java).isOfflineBookInventory(mBookInventoryId) && offlineBookInventoryId == mBookInventoryId) {
            mBookInventoryId = bookInventoryId
            initData()
            refreshData()
        }
    }

    /**
     * First shows whatever local data exists (an offline inventory, or a non-zero synckey), then
     * starts the one-shot load. It always returns 0.
     */
    override fun refreshData(): Int {
        // A deleted inventory pops this page instead of loading.
        if(isDelete){
            runAfterAnimation {refreshDataRunnable() }
            return 0
        }
        this.mDataIsLoaded = false
        // a synckey of 0 means the inventory has never been synced, so there is no local data to show yet
        if (WRKotlinService.Companion.of(BookInventoryService::class.java).isOfflineBookInventory(mBookInventoryId) || mSynckey.`get`() != 0L) {
            mBookInventoryFuture?.let { bookInventoryFuture ->
                mBookInventory = bookInventoryFuture.`get`()
                mHotComments = mBookInventoryHotCommentsFuture?.`get`() ?: ArrayList()
                runAfterAnimation { renderBookInventory() }
            }
        }
        // The remote load runs only once per load observable. Setting the field to null stops
        // later refreshData calls from subscribing again until a retry builds a new observable.
        mBookInventoryLoadObs?.let { loadObs ->
            val subscriber = RefreshSubscriber(this)
            subscriber.setRenderListener(RefreshRenderListener())
            bindObservable(loadObs.fetch(), subscriber)
            mBookInventoryLoadObs = null
        }
        return 0
    }

    private fun refreshDataRunnable() {
        hideKeyBoard()
        this.popBackStack()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        hideCommentEditor()
        hideKeyBoard()
    }

    private fun onLikeError(e: Throwable) {
        WRLog.log(6, TAG, "like onError", e)
    }

    /**
     * onLikeError returns Unit, so a failure is logged and still reaches LikeResultAction, which
     * re-renders the current state.
     */
    private fun like(): Observable<Unit> {
        return Observable.fromCallable { actionLike(this) }.onErrorReturn {e -> onLikeError(e)}
    }

    /**
     * Toggles isLike and updates a mutable copy of the likes list with the current user. When
     * unliking, the service is called before the user is removed from the list. When liking, the
     * user is added before the call.
     */
    private fun actionLike(fragment: BookInventoryDetailFragment) {
        fragment.mBookInventory?.let { inventory ->
            val likes: MutableList<User> = inventory.likes?.toMutableList() ?: ArrayList()
            inventory.likes = likes
            if (inventory.isLike) {
                inventory.isLike = false
                WRKotlinService.Companion.of(BookInventoryService::class.java).likeBookInventory(inventory)
                BookInventoryCommonHelper.removeUserFromList(getCurrentLoginUser(), likes)
            } else {
                inventory.isLike = true
                likes.add(getCurrentLoginUser())
                WRKotlinService.Companion.of(BookInventoryService::class.java).likeBookInventory(inventory)
            }
        }
    }


    /**
     * Every render of a loaded inventory goes through here: the top bar, header, toolbar,
     * empty-view margin and adapter data. When the adapter is empty, the empty view shows "no
     * books" instead of the list.
     */
    fun renderBookInventory() {
        mBookInventory?.let { bookInventory ->
            mToolBarContainer.visibility = View.VISIBLE
            renderTopBar()
            renderHeader()
            renderToolBar()
            updateEmptyLayoutParam()
            mAdapter.setData(mBookInventory, mHotComments)
            if (mAdapter.count == 0) {
                showEmptyView()
            } else {
                mEmptyView.hide()
                if (mShouldScrollToComment) {
                    // The scroll is scheduled only when the target comment is already in the
                    // comments list. Otherwise the flag stays set for a later render. The 100 ms
                    // delay gives the adapter time to lay out its rows.
                    bookInventory.comments?.find { it.commentId == mScrollToComment }?.let {
                        mShouldScrollToComment = false
                        runOnMainThread({
                            scrollToTheComment(mScrollToComment)
                        }, 100)
                    }
                }
            }
        } ?: run {
            if (!mDataIsLoaded) {
                mEmptyView.show(true)
            }
        }
    }


    /**
     * The author sees the edit button, and everyone else sees the collect button with a filled or
     * empty icon. The "someone's inventory" title is set only for inventories that are not flagged
     * isCollected.
     */
    private fun renderTopBar() {
        mBookInventory?.let { bookInventory ->
            if (AccountManager.getInstance().isMySelf(bookInventory.author)) {
                this.mTopBarCollectBtn.visibility = View.GONE
                this.mTopBarEditBtn.visibility = View.VISIBLE
            } else {
                this.mTopBarCollectBtn.visibility = View.VISIBLE
                this.mTopBarCollectBtn.setImageResource(if (BookInventoryCommonHelper.isCollect(bookInventory)) R.drawable.icon_topbar_fav_collected else R.drawable.icon_topbar_fav)
                this.mTopBarEditBtn.visibility = View.GONE
                if (!bookInventory.isCollected) {
                    mTopBar.setTitle(String.format(getString(R.string.book_inventory_someone_inventory), ServiceHolder.userHelper.getUserNameShowForMySelf(bookInventory.author)))
                }
            }
        }
    }

    private fun onTopBarEditClick(view: View) {
        hideKeyBoard()
        startFragmentForResult(BookInventoryEditFragment(mBookInventory), REQUEST_EDIT)
    }

    /**
     * The callback receives the state the user asked for. If the helper's current state does not
     * match it, the change did not take: one toast pair is shown and nothing else happens.
     * Otherwise the top bar and header re-render, and a -1 result tells the previous page that the
     * list changed.
     */
    private fun onCollectClick(view: View) {
        this.collect { isToCollect: Boolean ->
            if (BookInventoryCommonHelper.isCollect(mBookInventory) != isToCollect) {
                Toasts.s(if (isToCollect) 2131689815 else 2131689816)
                return@collect
            }
            Toasts.s(if (isToCollect) 2131689818 else 2131689817)
            renderTopBar()
            renderHeader()
            setFragmentResult(-1, BaseFragment.EMPTY_RESULT)
        }
    }

    /**
     * If the header already has a height, the empty view's margin is set from its measured height
     * once. Otherwise the layout listener takes over and follows later height changes.
     */
    private fun updateEmptyLayoutParam() {
        if (mHasSetNormalEmptyLayoutParam) {
            return
        }
        mHasSetNormalEmptyLayoutParam = true
        val params = mEmptyView.layoutParams as RelativeLayout.LayoutParams
        if (mHeaderView.height > 0) {
            params.topMargin = mHeaderView.measuredHeight
            mEmptyView.layoutParams = params
        } else {
            mHeaderView.addOnLayoutChangeListener(mEmptyViewOnLayoutChangeListener)
        }
    }

    /**
     * The "add books" guide is hidden first and shown again only when the inventory has comments
     * but no books. If comments is null, the guide stays hidden.
     */
    private fun renderHeader() {
        this.mGuideToAddBookLayout.visibility = View.GONE
        mBookInventory?.let { bookInventory ->
            renderAuthorAvatar()
            mHeaderInventoryNameView.text = bookInventory.name
            // The description row is hidden for inventories flagged isCollected and for empty
            // descriptions.
            if (bookInventory.isCollected || bookInventory.description.isNullOrEmpty() || TextUtils.isEmpty(bookInventory.description)) {
                mHeaderInventoryDescView.visibility = View.GONE
            } else {
                mHeaderInventoryDescView.text = bookInventory.description
                mHeaderInventoryDescView.visibility = View.VISIBLE
            }
            if (bookInventory.collectCount <= 0) {
                mHeaderCollectedView.visibility = View.GONE
            } else {
                mHeaderCollectedView.text = String.format(getString(R.string.book_Inventory_collect_count), bookInventory.collectCount)
                mHeaderCollectedView.visibility = View.VISIBLE
            }
            bookInventory.comments?.let { comments ->
                if (comments.size > 0 && ((bookInventory.books?.size ?: 0) <= 0)) {
                    this.mGuideToAddBookLayout.visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * Passes the inventory's likes, shares and collects lists, which may be null, together with
     * the tab to open.
     */
    fun goToFuncAggregationFragment(target: BookInventoryFuncAggregationFragment.TARGET) {
        hideKeyBoard()
        startFragment(BookInventoryFuncAggregationFragment(mBookInventory?.likes, mBookInventory?.shares, mBookInventory?.collects, target))
    }

    /**
     * The avatar and name are redrawn only when the author's userVid differs from the user already
     * shown, so that repeated renders do not reload the image.
     */
    private fun renderAuthorAvatar() {
        mBookInventory?.let { bookInventory ->
            bookInventory.author?.let { author ->
                if (mAvatarView.getUser() == null || author.userVid != mAvatarView.getUser().userVid) {
                    mHeaderUserNameView.text = author.name
                    mAvatarView.renderAvatar(author, object : AvatarView.AvatarHandler {
                        override fun renderAvatar(targetView: ImageView, user: User?): Subscription? {
                            WRImgLoader.getAvatar(getContext(), user?.avatar?:"").into(targetView, Drawables.extraLarge())
                            // The image request is bound to the view, so there is no subscription to cancel.
                            return null
                        }

                        override fun onAvatarClick(user: User?) {
                            hideKeyBoard()
                        }

                    })
                }
            }
        }

    }

    /**
     * Takes one of two paths. Online, it updates the collect list and count at once, then calls
     * the service, whose callback delivers the new state. If the callable fails, the current state
     * is delivered instead. Offline, it first checks the local blacklist. A blocked relation
     * raises onUserBlacked and ends the stream empty, so the action never runs. Otherwise it
     * toggles locally, queues the service call without a callback, and emits the new state.
     */
    private fun collect(action: Action1<Boolean>) {
        val inventory = mBookInventory
        if (inventory == null) {
            return
        } else {
            if (NetworkUtil.isNetworkConnected()) {
                val collectObservable: Observable<Unit> = Observable.fromCallable<Unit> {
                    val isCollected = BookInventoryCommonHelper.isCollect(mBookInventory)
                    val collects: MutableList<User> = inventory.collects?.toMutableList() ?: ArrayList()
                    inventory.collects = collects
                    if (isCollected) {
                        inventory.collectCount = (inventory.collectCount - 1)
                        BookInventoryCommonHelper.removeUserFromList(getCurrentLoginUser(), collects)
                    } else {
                        collects.add(getCurrentLoginUser())
                        inventory.collectCount = (inventory.collectCount + 1)
                    }
                    WRKotlinService.Companion.of(BookInventoryService::class.java).collectBookInventory(inventory, !isCollected) {
                        bindObservable(Observable.just(!isCollected), action)
                    }
                }.onErrorReturn { throwable ->
                    WRLog.log(6, TAG, "collect onError", throwable)
                    bindObservable(Observable.just(BookInventoryCommonHelper.isCollect(mBookInventory)), action)
                }
                // The online callable runs in the background. The result reaches the action later
                // through bindObservable inside the service callback.
                collectObservable.simpleBackgroundSubscribe()
            } else {
                val collectObservable: Observable<Boolean> = Observable.fromCallable {
                    val isCurrentUserBlackedUser = WRKotlinService.Companion.of(BlackListService::class.java).isBlackUserFromDB(inventory.author?.userVid)
                    val isCurrentUserBlackedMeUser = WRKotlinService.Companion.of(BlackListService::class.java).isBlackMeUserFromDB(inventory.author?.userVid)
                    if (isCurrentUserBlackedUser || isCurrentUserBlackedMeUser) {
                        runOnMainThread({
                            onUserBlacked(isCurrentUserBlackedUser, isCurrentUserBlackedMeUser)
                        }, 0)
                    }
                    isCurrentUserBlackedUser || isCurrentUserBlackedMeUser
                }.flatMap { isUserBlacked -> if (isUserBlacked) Observable.empty() else Observable.just(Unit) }
                        .map {
                            val isCollected = BookInventoryCommonHelper.isCollect(mBookInventory)
                            mBookInventory?.let { bookInventory ->
                                val collects: MutableList<User> = bookInventory.collects?.toMutableList() ?: ArrayList()
                                bookInventory.collects = collects
                                if (isCollected) {
                                    bookInventory.collectCount = (bookInventory.collectCount - 1)
                                    BookInventoryCommonHelper.removeUserFromList(getCurrentLoginUser(), collects)
                                    WRKotlinService.Companion.of(BookInventoryService::class.java).collectBookInventory(bookInventory, false, null)
                                } else {
                                    collects.add(getCurrentLoginUser())
                                    bookInventory.collectCount = (bookInventory.collectCount + 1)
                                    WRKotlinService.Companion.of(BookInventoryService::class.java).collectBookInventory(bookInventory, true, null)
                                }
                            }
                            !isCollected
                        }
                        .onErrorReturn { throwable ->
                            WRLog.log(6, TAG, "collect onError", throwable)
                            BookInventoryCommonHelper.isCollect(mBookInventory)
                        }
                bindObservable(collectObservable, action)
            }
        }
    }

    private fun comment(): Observable<BookInventoryComment?> {
        val commentObservable: Observable<BookInventoryComment?> = Observable.fromCallable {createCommentFromEditor()}
                .onErrorReturn {throwable -> onCommentError(throwable) };
        return commentObservable
    }

    /**
     * Builds the comment from the trimmed editor text and inserts it into a mutable copy of the
     * comments. A reply goes right after its target (target at index 2 gives a new comment at 3),
     * and a top-level comment goes to index 0. It returns null when no inventory is loaded.
     */
    private fun createCommentFromEditor(): BookInventoryComment? {
        mBookInventory?.let { inventory ->
            val comments: MutableList<BookInventoryComment> = inventory.comments?.toMutableList() ?: ArrayList<BookInventoryComment>()
            inventory.comments = comments
            val comment = BookInventoryComment()
            comment.author = getCurrentLoginUser()
            var targetCommentIndex = -1
            if (mTargetCommentId != TYPE_COMMENT_NORMAL) {
                val targetComment: BookInventoryComment? = comments.find { it.id == mTargetCommentId }
                comment.replyUser = targetComment?.author
                comment.toCommentId = targetComment?.commentId
                targetComment?.let { targetCommentIndex = comments.indexOf(it) }
            }
            comment.content = mCommentEditor.editTextText.toString().trim()
            comment.bookListId = inventory.booklistId
            if (targetCommentIndex < 0) {
                comments.add(0, comment)
            } else {
                comments.add(targetCommentIndex + 1, comment);
            }
            inventory.comments = comments
            WRKotlinService.Companion.of(BookInventoryService::class.java).commentBookInventory(inventory, comment)

            return comment
        }
        return null
    }

    /**
     * Returning null lets CommentResultAction still reset the editor, but it skips the re-render.
     */
    private fun onCommentError(e: Throwable): BookInventoryComment? {
        WRLog.log(6, TAG, "comment onError", e)
        return null
    }

    /**
     * Without a network, it shows a toast and returns an empty stream, so ShareResultAction never
     * runs. A missing inventory also gives an empty stream.
     */
    fun share(): Observable<BooleanResult> {
        val book = mBookInventory
        return if (!NetworkUtil.isNetworkConnected()) {
            Toasts.s(resources.getString(R.string.toast_no_network_connected))
            Observable.empty()
        } else if (book == null) {
            Observable.empty()
        } else {
            // Wrapping the work in flatMap moves shareAction into the subscription, so anything it
            // throws reaches onErrorResumeNext.
            Observable.just(null as Any?).flatMap { aVoid -> shareAction(book, aVoid) }
                    .onErrorResumeNext { throwable -> onShareError(book, throwable) }
        }
    }

    /**
     * Toggles the repost. Removing lowers shareCount and drops the current user, while adding
     * raises the count only if the user was not already listed. The returned observable carries
     * the server result.
     */
    private fun shareAction(book: BookInventory, aVoid: Any?): Observable<BooleanResult> {
        val share: Observable<BooleanResult>
        val shares: MutableList<User> = book.shares?.toMutableList() ?: ArrayList()
        book.shares = shares
        if (BookInventoryCommonHelper.isRePosted(book)) {
            book.shareCount = (book.shareCount - 1)
            BookInventoryCommonHelper.removeUserFromList(getCurrentLoginUser(), shares)
            share = WRKotlinService.Companion.of(BookInventoryService::class.java).shareBookInventory(book, false)
        } else {
            if (!shares.contains(getCurrentLoginUser())) {
                shares.add(getCurrentLoginUser())
                book.shareCount = (book.shareCount + 1)
            }
            share = WRKotlinService.Companion.of(BookInventoryService::class.java).shareBookInventory(book, true)
        }
        return share
    }

    /**
     * If the state still counts as reposted, the count and list are rolled back. An HttpException
     * with errorCode -2050 passes its JSON's two block flags to every UserBlackedWatcher and ends
     * empty. Any other error is logged and emits a default BooleanResult.
     */
    private fun onShareError(book: BookInventory, e: Throwable): Observable<BooleanResult> {
        if (BookInventoryCommonHelper.isRePosted(book)) {
            book.shareCount = (book.shareCount - 1)
            book.shares = book.shares?.toMutableList()?.also { BookInventoryCommonHelper.removeUserFromList(getCurrentLoginUser(), it) }
        }
        if (e is HttpException) {
            val exception = e as HttpException
            if (-2050 == exception.errorCode) {
                val info = JSON.parseObject(exception.jsonInfo)
                Watchers.of(UserBlackedWatcher::class.java).onUserBlacked(info.getBoolean(BlockInterceptor.BLACK_USER_KEY) as Boolean, info.getBoolean(BlockInterceptor.BLACK_ME_KEY) as Boolean)
                return Observable.empty<BooleanResult>()
            }
        }
        WRLog.log(6, TAG, "share onError", e)
        return Observable.just(BooleanResult())
    }

    /**
     * Runs the helper's dialog, and then re-renders on the main thread whatever the result.
     */
    fun showCommentDialog(comment: BookInventoryComment) {
        val book = mBookInventory
        if (book != null) {
            BookInventoryCommonHelper.showCommentDialog(context, book, comment)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ bool ->
                        if(bool){
                            book.comments?.toMutableList()?.remove(comment)
                        }
                        renderBookInventory()
                    }, {throwable -> onCommentDialogError(throwable) })
        }
    }

    private fun onCommentDialogError(e: Throwable) {
        WRLog.log(6, TAG, "showCommentDialog error", e)
    }

    /**
     * Hides the toolbar, shows the editor and the keyboard, and loads the draft. Then it checks
     * every 200 ms until the main container is shorter than its original height, meaning the
     * keyboard is up, before placing the list.
     */
    private fun showCommentEditor(bookComment: BookInventoryComment?, commentPosition: Int, view: View?) {
        mToolBar.visibility = View.GONE
        if (!mCommentEditor.isShown) {
            mCommentEditor.visibility = View.VISIBLE
            showKeyBoard()
            mCommentEditor.editText.requestFocus()
        }
        showDraft()
        // keyboardHeight 的获取时机是在第一次点击输入框时, 此时布局变化, 获取完后需要重新 showCommentEditor
        val process = Runnable { showCommentEditorPosition(commentPosition, bookComment, view) }
        val showCommentRunnable: Runnable? = object : Runnable {
            override fun run() {
                // 当第一次点击到点评输入框时会弹出软键盘, 如果点评位置不正确, 再处理定位
                if (mMainContainer.height < mViewOriginHeight) {
                    process.run()
                } else {
                    mMainContainer.postDelayed(this, 200)
                }
            }
        }
        mMainContainer.postDelayed(showCommentRunnable, 200)

    }

    /**
     * For a reply, it records the target, sets the reply hint, and scrolls so that the comment
     * sits just above the input. For example, with an original height of 1800, a keyboard of 800,
     * a comment of 150 and a top bar of 120, the offset is 730. Without measurements, it uses the
     * list height minus the comment height. Any other call clears the target and scrolls to the
     * end.
     */
    private fun showCommentEditorPosition(commentPosition: Int, bookComment: BookInventoryComment?, view: View?) {
        if (commentPosition != Int.MAX_VALUE && bookComment != null) {
            mTargetCommentId = bookComment.id
            val target = mCommentEditor.editText
            val format: String = resources.getString(R.string.review_comment_reply_hint)
            val res: String = String.format(format, ServiceHolder.userHelper.getUserNameShowForMySelf(bookComment.author))
            target.setHint(res)
            val selectIndex: Int
            val commentHeight: Int = if (view != null) view.height else 0
            if (mKeyboardHeight != -1 && mViewOriginHeight != -1) {
                selectIndex = mViewOriginHeight - mKeyboardHeight - commentHeight - resources.getDimensionPixelSize(R.dimen.topbar_height)
            } else {
                selectIndex = mListView.height - commentHeight
            }
            // A position beyond the adapter's rows is passed to setSelection as it is, without the
            // header offset.
            if (commentPosition >= mAdapter.count) {
                mListView.setSelection(commentPosition)
            } else {
                mListView.setSelectionFromTop(mListView.headerViewsCount + commentPosition, selectIndex)
            }
        } else {
            mTargetCommentId = TYPE_COMMENT_NORMAL
            mCommentEditor.editText.setHint("")
            val bottom = mAdapter.count
            mListView.setSelection(mListView.headerViewsCount + bottom)
        }
    }

    /**
     * The toolbar always comes back. If the editor was open, the old draft is dropped and any
     * non-empty text is saved as the new draft under the current key, and then the editor is
     * cleared.
     */
    fun hideCommentEditor() {
        mToolBar.visibility = View.VISIBLE
        if (!mCommentEditor.isShown) {
            return
        }
        mCommentEditor.visibility = View.GONE
        toggleEmojiPallet(false)
        removeDraft()
        if (mCommentEditor.editTextText != "") {
            addDraft()
        }
        mCommentEditor.setEditTextText("")
    }

    private fun addDraft() {
        val draftKey: String? = generateDraftKey()
        if (draftKey != null) {
            WRKotlinService.Companion.of(BookInventoryService::class.java).addBookInventoryDraft(draftKey, mCommentEditor.editTextText.toString())
        }
    }

    private fun removeDraft() {
        val draftKey: String? = generateDraftKey()
        if (draftKey != null) {
            WRKotlinService.Companion.of(BookInventoryService::class.java).removeBookInventoryDraft(draftKey)
        }
    }

    /**
     * Restores the draft for the current reply target. With no draft, the text and hint are
     * cleared.
     */
    private fun showDraft() {
        val draftKey: String? = generateDraftKey()
        if (draftKey != null) {
            val draft = WRKotlinService.Companion.of(BookInventoryService::class.java).getBookInventoryDraftMap().get(draftKey) as String?
            if (draft != null) {
                mCommentEditor.setEditTextText(draft)
                mCommentEditor.editText.setSelection(draft.length)
            } else {
                mCommentEditor.setEditTextText("")
                mCommentEditor.editText.hint = ""
            }
        }
    }

    /**
     * The key is the inventory id, an underscore, and then the replied comment author's id, or the
     * inventory author's id for a top-level comment. For example, inventory 42 replying to user 7
     * gives "42_7". It returns null without an inventory, so no draft is read or written.
     */
    private fun generateDraftKey(): String? {
        val book = mBookInventory
        if (book == null) {
            return null
        } else {
            var targetCommentAuthor: User? = null
            if (mTargetCommentId != TYPE_COMMENT_NORMAL) {
                val targetComment: BookInventoryComment? = book.comments?.find { it ->
                    mTargetCommentId == it.id
                }
                targetCommentAuthor = targetComment?.author
            }
            val draftKey = StringBuilder(book.id.toString())
            draftKey.append("_")
            if (targetCommentAuthor != null) {
                draftKey.append(targetCommentAuthor.id)
            } else {
                draftKey.append(book.author?.id)
            }
            return draftKey.toString()
        }
    }

    /**
     * Does nothing if the panel is already in the requested state. Opening the panel shrinks the
     * container by the keyboard height, or by 300dp if that is unknown, so the panel takes the
     * keyboard's place. For example, 1800 - 800 gives 1000. Closing it restores the original
     * height.
     */
    private fun toggleEmojiPallet(needShowEmoji: Boolean) {
        if (mIsQQFaceShown && needShowEmoji || !mIsQQFaceShown && !needShowEmoji) {
            return
        }
        if (needShowEmoji) {
            val pannelHeight = if (mKeyboardHeight == -1) UIUtil.dpToPx(300) else mKeyboardHeight
            mMainContainer.getLayoutParams().height = mViewOriginHeight - pannelHeight
            mQQFaceView.visibility = View.VISIBLE
        } else {
            mMainContainer.getLayoutParams().height = mViewOriginHeight
            mQQFaceView.visibility = View.GONE
        }
        mIsQQFaceShown = needShowEmoji
        mCommentEditor.setEmojiButtonSelected(mIsQQFaceShown)
    }

    /**
     * Builds a fresh one-shot load, because refreshData sets the old one to null.
     */
    private fun onErrorRetryClick() {
        mBookInventoryLoadObs = getBookInventoryLoadObs()
        refreshData()
    }

    fun showEmptyView() {
        mToolBarContainer.visibility = View.GONE
        mGuideToAddBookLayout.visibility = View.GONE
        mEmptyView.show(false, "暂无书籍", null, null, null)
    }

    /**
     * Clears the held inventory and resets the empty view's margin before showing the error with a
     * retry action.
     */
    fun showErrorView() {
        mListView.visibility = View.GONE
        mToolBarContainer.visibility = View.GONE
        setBookInventoryNull()
        mEmptyView.show(false, "加载出错", null, "重新加载", object : View.OnClickListener {
            override fun onClick(v: View) {
                onErrorRetryClick()
            }

        })
    }

    /**
     * Also removes the local copy in the background, hides both top-bar buttons, and returns -1 so
     * that the previous page refreshes.
     */
    fun showDeletedView() {
        mListView.visibility = View.GONE
        mToolBarContainer.visibility = View.GONE
        deleteLocalBookInventory(mBookInventory)
        setBookInventoryNull()
        mEmptyView.show("该书单已被删除", null)
        mTopBarEditBtn.visibility = View.GONE
        mTopBarCollectBtn.visibility = View.GONE
        setFragmentResult(-1, BaseFragment.EMPTY_RESULT)
    }

    /**
     * Unhooks the header listener and resets the once-only flag, so that a later inventory sets
     * the empty view's margin again from zero.
     */
    private fun setBookInventoryNull() {
        mBookInventory = null
        val params = mEmptyView.layoutParams as RelativeLayout.LayoutParams
        params.topMargin = 0
        mHeaderView.removeOnLayoutChangeListener(mEmptyViewOnLayoutChangeListener)
        mHasSetNormalEmptyLayoutParam = false
        mEmptyView.layoutParams = params
    }


    private fun getBookInventoryFuture(): WRDataFuture<BookInventory> {
        return  BookInventoryFuture(this)
    }

    private fun getBookInventoryHotCommentFuture(): WRDataFuture<List<BookInventoryComment>> {
        return BookInventoryHotCommentFuture(this)
    }

    private fun getSimpleBookInventoryFuture(): WRDataFuture<BookInventory> {
        return SimpleBookInventoryFuture(this)
    }

    /**
     * Pairs a local read of the inventory with the service's remote sync for the current id.
     * refreshData subscribes to it through RefreshSubscriber.
     */
    private fun getBookInventoryLoadObs(): RenderObservable<BookInventory> {
        val inventoryLocalObservable: Observable<BookInventory?> = Observable.fromCallable { loadBookInventoryLocal() }
        val inventoryRemoteObservable:  Observable<Boolean> = WRKotlinService.Companion.of(BookInventoryService::class.java).synBookInventoryByBookInventoryId(mBookInventoryId)
        return RenderObservable(inventoryLocalObservable, inventoryRemoteObservable)
    }

    // 本地数据加载 WRDataFuture<BookInventory>
    private fun loadBookInventoryLocal(): BookInventory? {
        mBookInventoryFuture = getBookInventoryFuture()
        mBookInventoryHotCommentsFuture = getBookInventoryHotCommentFuture()
        mBookInventoryHotCommentsFuture?.`get`()
        return mBookInventoryFuture?.`get`()
    }


    /**
     * The future reads the stored synckey for the current id through init. refreshData treats 0 as
     * never synced.
     */
    private fun getBookInventorySynckeyFuture(): WRFuture<Long> {
        return object : WRFuture<Long>() {
            override fun init(): Long {
                return WRKotlinService.Companion.of(BookInventoryService::class.java).getBookInventorySynckeyByBookInventoryId(mBookInventoryId)
            }
        }
    }

    private fun getCurrentLoginUser(): User {
        return `currentUser`
    }

    /**
     * Opens the same edit screen as the top-bar button, with the same request code, so
     * onFragmentResult handles both alike.
     */
    private fun onHeaderEditClick(v: View) {
        startFragmentForResult(BookInventoryEditFragment(mBookInventory), REQUEST_EDIT)
    }

    /**
     * The database delete runs in the background and its result is ignored.
     */
    private fun deleteLocalBookInventory(inventory: BookInventory?) {
        Observable.fromCallable { deleteLocalInventory(inventory) }
                .simpleBackgroundSubscribe()
    }

    private fun deleteLocalInventory(inventory: BookInventory?): BookInventory? {
        inventory?.let {
            WRKotlinService.Companion.of(BookInventoryService::class.java).deleteLocalBookInventory(it)
        }
        return inventory
    }

    /**
     * Re-renders the whole page after a like or unlike, including after a failure that was logged.
     */
    class LikeResultAction(fragment: BookInventoryDetailFragment) : Action1<Unit> {

        private val mFragment: BookInventoryDetailFragment = fragment

        override fun call(t: Unit) {
            mFragment.renderBookInventory()
        }
    }

    /**
     * Only a successful result refreshes the toolbar and shows the repost or unrepost toast chosen
     * by the captured flag.
     */
    internal class ShareResultAction(private val mIsRemoveAction: Boolean, fragment: BookInventoryDetailFragment) : Action1<BooleanResult> {

        private val mFragment: BookInventoryDetailFragment = fragment

        override fun call(t: BooleanResult?) {
            if (t?.isSuccess == true) {
                mFragment.renderToolBar()
                Toasts.s(if (mIsRemoveAction) com.tencent.calvaza.R.string.bookinventory_unrepost_toast else com.tencent.calvaza.R.string.bookinventory_repost_toast)
            }
        }
    }

    /**
     * Resets the editor first. Because the text is cleared before hideCommentEditor runs, no draft
     * is saved again. Setting the scroll flag makes the next render scroll to the new comment. A
     * null comment skips the re-render.
     */
    internal class CommentResultAction(fragment: BookInventoryDetailFragment) : Action1<BookInventoryComment?> {
        private val mFragment: BookInventoryDetailFragment = fragment
        override fun call(t: BookInventoryComment?) {
            mFragment.mBookInventory?.isCollected = false
            mFragment.mCommentEditor.setEditTextText("")
            mFragment.mCommentEditor.requestCommitState = false
            mFragment.mCommentEditor.setEmojiButtonSelected(false)
            mFragment.mCommentEditor.hideCommentLayout()
            mFragment.removeDraft()
            mFragment.hideKeyBoard()
            mFragment.hideCommentEditor()
            mFragment.mShouldScrollToComment = true
            t?.let { comment ->
                mFragment.mBookInventory?.let { bookInventory ->
                    val comments = if (bookInventory.comments == null) {
                        LinkedList<BookInventoryComment>()
                    } else {
                        bookInventory.comments
                    }
                    bookInventory.comments = comments
                    mFragment.renderBookInventory()
                }
            }
        }
    }

    /**
     * The toolbar shows only when the inventory has books. Otherwise the editor and keyboard are
     * closed as well. Repost, comment and like counts are hidden when they are zero, and the icons
     * show the user's own repost and like state.
     */
    fun renderToolBar() {
        val book = mBookInventory
        if (book?.books != null && book.books!!.size > 0) {
            mToolBarContainer.visibility = View.VISIBLE
        } else {
            hideCommentEditor()
            hideKeyBoard()
            mToolBarContainer.visibility = View.GONE
        }
        mToolBar.repostIcon.setSelected(BookInventoryCommonHelper.isRePosted(book))
        if (book != null) {
            val repostCount = book.shareCount
            mToolBar.repostCountTv.setText(if (repostCount > 0) repostCount.toString() else "")
            mToolBar.repostCountTv.setVisibility(if (repostCount > 0) View.VISIBLE else View.GONE)
            val commentCount = if (book.comments != null) book.comments!!.size else 0
            mToolBar.commentCount.setText(if (commentCount > 0) commentCount.toString() else "")
            mToolBar.commentCount.setVisibility(if (commentCount > 0) View.VISIBLE else View.GONE)
            val likeCount = book.likedCount
            mToolBar.praiseCountTv.setText(if (likeCount > 0) likeCount.toString() else "")
            mToolBar.praiseCountTv.setVisibility(if (likeCount > 0) View.VISIBLE else View.GONE)
        }
        mToolBar.praiseIcon.setSelected(book != null && book.isLike)
    }

    /**
     * Works out the comment's ListView position from the adapter layout. For example, 3 books plus
     * a book-count row and a praise row gives 5. Comment index 2 gives 7, four hot comments add 4
     * + 2 for 13, and one header makes 14. It scrolls only if that row is off screen, and then
     * checks again after layout.
     */
    private fun scrollToTheComment(id: String) {
        mBookInventory?.let { bookInventory ->
            var commentTotalSize = bookInventory.books?.size ?: 0
            var isFound = false
            bookInventory.comments?.let { comments ->
                if (comments.size > 0) {
                    var index = 0
                    while (index < comments.size) {
                        if (comments.get(index).getCommentId() != id) {
                            ++index
                        } else {
                            isFound = true
                            break
                        }

                    }

                    if (isFound) {
                        if (mAdapter.hasBookCountShowView()) {
                            ++commentTotalSize
                        }

                        if (mAdapter.hasPraiseAndRepostView()) {
                            ++commentTotalSize
                        }

                        var position = commentTotalSize + index
                        if (!mHotComments.isEmpty()) {
                            position = position + mHotComments.size + 2
                        }

                        val listPosition = mListView.headerViewsCount + position
                        if (listPosition < mListView.firstVisiblePosition || listPosition > mListView.lastVisiblePosition) {
                            mListView.setSelectionFromTop(listPosition, 0)
                            mListView.post(object : Runnable {
                                override fun run() {
                                    scrollToCommentAfterLayout(id, listPosition)
                                }

                            })
                        }
                    }

                    mShouldScrollToComment = false
                    if (!isFound) {
                        Toasts.s(R.string.book_inventory_error_comment_not_found)
                    }
                }
            }
        }

    }

    /**
     * When the row is visible, it clears the list's focus. Otherwise it computes the position
     * again in 100 ms, because rows laid out since then can shift it.
     */
    private fun scrollToCommentAfterLayout(id: String, index: Int) {
        if (mListView.lastVisiblePosition >= index && mListView.firstVisiblePosition <= index) {
            mListView.clearFocus()
        } else {
            mListView.postDelayed(object : Runnable {
                override fun run() {
                    scrollToTheComment(id)
                }
            }, 100)
        }
    }

    /**
     * Removes the book through minus, which builds a new list, and then re-renders so that the
     * toolbar and guide reflect the new book count.
     */
    internal class RemoveBookListener(fragment: BookInventoryDetailFragment) : OnBookRemoveListener {

        private val mFragment: BookInventoryDetailFragment = fragment

        override fun onRemove(book: Book) {
            mFragment.mBookInventory?.let { it.books = it.books?.minus(book) }
            mFragment.renderBookInventory()
        }
    }

    companion object {
        private val TAG : String = "BookInventoryDetailFragment"
        /**
         * Marks "no reply target". mTargetCommentId holds this value for top-level comments.
         */
        private var TYPE_COMMENT_NORMAL = -1
        private const val INIT_HEIGHT = -1
        /**
         * showCommentEditorPosition compares against Int.MAX_VALUE in the same sense, as "scroll
         * to the bottom".
         */
        private const val SCROLL_TO_BOTTOM = Int.MAX_VALUE
        /**
         * Request codes that onFragmentResult uses to tell the edit, review detail and book detail
         * results apart.
         */
        private const val REQUEST_EDIT = 100
        private const val REVIEW_DETAIL = 101
        private const val BOOK_DETAIL = 102

        fun handleSchemeJump(context: Context, fragment: CalvaZaFragment?, bookInventoryId: String) {
            // Inside a CalvaZaFragmentActivity the page is pushed as a fragment. Otherwise a new
            // activity is started.
            if (fragment != null && fragment.getActivity() is CalvaZaFragmentActivity) {
                fragment.startFragment(BookInventoryDetailFragment(bookInventoryId))
            } else {
                context.startActivity(CalvaZaFragmentActivity.createIntentForBookInventoryDetail(context, bookInventoryId))
            }

        }
    }

    /**
     * Delegates with the inventory's booklistId, which must not be null, and then keeps the given
     * inventory so that onCreateView can render the header before any load.
     */
    @JvmOverloads
    constructor(bookInventory: BookInventory, scrollToComment: String = ""): this(bookInventory.booklistId!!, scrollToComment) {
        mBookInventory = bookInventory
    }

    /**
     * An inventory of the older model (shelf and profile lists) is carried over through its stored
     * form, so the header renders at once as with the constructor above.
     */
    @JvmOverloads
    constructor(bookInventory: com.tencent.calvaza.model.customizeDomain.BookInventory, scrollToComment: String = ""): this(bookInventory.booklistId!!, scrollToComment) {
        mBookInventory = BookInventory().apply { convertFrom(bookInventory.convertToDao()) }
    }

    /**
     * An empty id becomes "-1". All data sources are built here with the simple inventory future,
     * so refreshData can run without initData. The reply target starts as a top-level comment.
     */
    @JvmOverloads
    constructor(bookInventoryId: String, scrollToComment: String = ""): super() {
        mScrollToComment = scrollToComment
        mTargetCommentId = TYPE_COMMENT_NORMAL
        mShouldScrollToComment = !scrollToComment.isEmpty()
        mBookInventoryId = if (bookInventoryId.isEmpty()) "-1" else bookInventoryId
        mSynckey = getBookInventorySynckeyFuture()
        mBookInventoryFuture = getSimpleBookInventoryFuture()
        mBookInventoryHotCommentsFuture = getBookInventoryHotCommentFuture()
        mBookInventoryLoadObs = getBookInventoryLoadObs()
    }
}
