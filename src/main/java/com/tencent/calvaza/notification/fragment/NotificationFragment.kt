/*
 * Hosts a two-page pager with a system-notification list and a chat-session list, switched by a
 * tab segment placed in the top bar. Notification data comes from the subclass-supplied
 * dataObservable. The first subscribe does a full fetch through a transformer tied to the enter
 * animation, and later loads refresh from the database. Each result is stored in mNotificationData
 * by NotificationSubscriber, and the RenderListener callbacks here then draw the list, loading,
 * empty or error state. Chat sessions come from ChatService into mSession and mChatAdapter and
 * reload on every chat watcher callback. Item clicks and long clicks lead to open, close, delete
 * and navigation helpers, and leaving marks unread notifications read once the notification tab
 * has been active.
 */
package com.tencent.calvaza.notification.fragment

import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.AbsListView
import android.widget.AbsListView.OnScrollListener.SCROLL_STATE_FLING
import android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.google.common.base.Strings
import com.qmuiteam.qmui.widget.QMUITabSegment
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.CalvaZaFragment
import com.tencent.calvaza.book.ReaderManager
import com.tencent.calvaza.book.reading.fragment.BaseReadingListFragment
import com.tencent.calvaza.book.reading.fragment.ReadingListFragment
import com.tencent.calvaza.book.reading.fragment.ReadingListScrollToUser
import com.tencent.calvaza.book.reading.fragment.SimpleListeningListFragment
import com.tencent.calvaza.book.reading.fragment.SimpleReadingListFragment
import com.tencent.calvaza.bookinventory.fragment.BookInventoryDetailFragment
import com.tencent.calvaza.chat.domain.ChatSession
import com.tencent.calvaza.chat.fragment.ChatFragment
import com.tencent.calvaza.chat.model.ChatService
import com.tencent.calvaza.chat.watcher.ChatWatcher
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.lecture.fragment.BookLectureFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFrom
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Notification
import com.tencent.calvaza.model.domain.NotificationList
import com.tencent.calvaza.model.domain.NotificationUIList
import com.tencent.calvaza.model.domain.Session
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.notification.view.ChatSessionItemView
import com.tencent.calvaza.notification.view.ChatSessionListAdapter
import com.tencent.calvaza.notification.view.NotificationAdapter
import com.tencent.calvaza.notification.view.NotificationItemView
import com.tencent.calvaza.review.detail.ReviewFragmentEntrance
import com.tencent.calvaza.review.detail.fragment.BaseReviewRichDetailFragment
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.review.detail.fragment.ReviewDetailFragment
import com.tencent.calvaza.ui.EmptyView
import com.tencent.calvaza.ui.ObservableListView
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.WRViewPager
import com.tencent.calvaza.ui.bindView
import com.tencent.calvaza.ui.renderkit.RenderListener
import com.tencent.calvaza.ui.renderkit.RenderObservable
import com.tencent.calvaza.ui.renderkit.RenderSubscriber
import com.tencent.calvaza.ui.renderkit.RenderTransformer
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.imgloader.ImageFetcher
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.util.userguide.GuideUtils

import java.util.HashMap

import moai.rx.ObservableResult

import org.jetbrains.anko.F

import rx.Observable
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

/**
 * Subclasses must supply dataObservable and may replace the notification adapter through
 * createNotificationAdapter.
 */
abstract class NotificationFragment protected constructor(): CalvaZaFragment(false), ChatWatcher, RenderListener<NotificationUIList> {
    /**
     * Latest loaded notification list, written only by NotificationSubscriber. It stays null until
     * the first load arrives, and subscribe uses that to choose between a full fetch and a
     * database refresh. Click and delete handlers index into it with list-view positions, so it
     * must stay in step with the adapter's rows.
     */
    var mNotificationData: NotificationUIList? = null
    /**
     * Mutable copy of the loaded chat sessions. deleteChatItem removes rows from it by list
     * position, so its order has to match what mChatAdapter shows.
     */
    var mSession: MutableList<ChatSession<*>>? = null
    /**
     * Created in initTopBar, so the scroll handler's !! accesses assume onCreateView has already
     * run.
     */
    private var mTopBarSegment: QMUITabSegment? = null
    val mTopBar: TopBar by bindView(this, R.id.topbar)
    private val mViewPager: WRViewPager by bindView(this, R.id.notification_viewpager)
    /**
     * Starts hidden. render, showLoading, renderEmptyView and renderErrorView switch it against
     * the notification list.
     */
    val mNotificationEmptyView: EmptyView by lazy {
        EmptyView(context).apply {
            setLoadingColor(resources.getColor(R.color.red))
            tip = resources.getString(R.string.notification_empty_prompt)
            visibility = View.GONE
        }
    }

    /**
     * Built on first access through the open factory, normally when the pager first asks for the
     * notification page.
     */
    val mNotificationListView: ListView by lazy {
        createNotificationListView()
    }
    val mNotificationAdapter: NotificationAdapter by lazy {
        createNotificationAdapter()
    }

    /**
     * Receives false when the fragment's animation starts and true when it ends. subscribe hands
     * it to RenderTransformer, and onDestroy completes it.
     */
    private val mAnimationSubject = PublishSubject.create<Boolean>()
    private val mChatEmptyView: EmptyView by lazy {
        EmptyView(context).apply {
            setLoadingColor(resources.getColor(R.color.red))
            tip = resources.getString(R.string.chat_notification_empty)
            visibility = View.GONE
        }
    }
    private val mChatListView: ListView by lazy {
        createChatListView()
    }
    /**
     * If sessions arrived before the chat page was built, the new adapter starts with them instead
     * of staying empty.
     */
    val mChatAdapter: ChatSessionListAdapter by lazy {
        createChatAdapter().apply {
            if(mSession != null) {
                setData(mSession)
            }
        }
    }

    /**
     * One view per page type, so when the pager instantiates a position again it reuses the same
     * list and adapter instead of building new ones.
     */
    private val mCachedPageView = HashMap<NotificationPage,View>()
    protected abstract val dataObservable: RenderObservable<NotificationUIList>
    /**
     * 页面打开时默认选中的 Tab 下标。
     */
    var mDefaultTab = TAB_NOTIFICATION
    /**
     * Index 0 is the notification tab and index 1 the chat tab. An entry becomes true once that
     * tab has been shown and is never reset. markNotificationRead checks index 0, so notifications
     * are marked read only after the user has seen that tab.
     */
    val mTabActived = booleanArrayOf(false, false)

    /**
     * Inputs to the notification list's top-bar fade. onCreateView sets the begin offset to 0 and
     * the target offset to the top bar height.
     */
    var mTopbarAlphaBeginOffset: Int = 0
    var mTopbarAlphaTargetOffset: Int = 0

    /**
     * Runs at construction, so the open event is logged once per fragment instance, before any
     * view exists.
     */
    init {
        OsslogCollect.logMessage("Message_Open")
    }

    /**
     * Only takes effect if called before onCreateView, which reads mDefaultTab for the pager's
     * first page and the initially active tab.
     */
    fun setDefaultTab(defaultTab: Int) {
        mDefaultTab = defaultTab
    }

    override fun render(data: Int) {}

    override fun subscribe(compositeSubscription: CompositeSubscription) {
        // With no data yet, the first load is a full fetch on the background scheduler. Its result
        // is delivered on this fragment's context and gated by RenderTransformer through the
        // animation subject. Once data exists, a repeat subscribe only reloads from the database.
        if (mNotificationData == null) {
            compositeSubscription.add(dataObservable.fetch()
                    .compose(RenderTransformer<NotificationUIList>(this, mAnimationSubject))
                    .subscribeOn(WRSchedulers.background())
                    .observeOn(WRSchedulers.context(this))
                    .subscribe(NotificationSubscriber(this)))
        } else {
            bindObservable(dataObservable.refreshDB(), NotificationSubscriber(this))
        }
        // Every subscribe refreshes the chat sessions through updateSessionList. refreshData uses
        // loadSessionList.
        // updateSessionList syncs the sessions and emits whether anything changed; the list itself
        // is then read back with loadSessionList.
        bindObservable(WRKotlinService.of(ChatService::class.java).updateSessionList()
                .flatMap { WRKotlinService.of(ChatService::class.java).loadSessionList() }) { sessions ->
            mSession = sessions.toMutableList()
            // mSession keeps its own mutable copy for deletions, while the adapter gets the list
            // as emitted.
            mChatAdapter.setData(sessions)
            updateChatEmptyView()
        }
    }

    /**
     * Full fetch, used after a notification is opened successfully and by the error view's retry
     * action.
     */
    fun reFetchData() {
        val dataObservable = dataObservable.fetch()
        bindObservable(dataObservable, NotificationSubscriber(this))
    }

    /**
     * Database-only reload, used after a notification is closed successfully and by onUpdate.
     */
    private fun reloadData() {
        val dataObservable = dataObservable.refreshDB()
        bindObservable(dataObservable, NotificationSubscriber(this))
    }

    protected fun onUpdate() {
        reloadData()
    }

    override fun onAnimationStart(animation: Animation?) {
        super.onAnimationStart(animation)
        mAnimationSubject.onNext(false)
    }

    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        mAnimationSubject.onNext(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        mAnimationSubject.onCompleted()
    }

    /**
     * The top-bar height becomes the fade target before any list view exists. Views must be bound
     * before the pager adapter is set and before initTopBar, because both read the bound mTopBar
     * and mViewPager.
     */
    override fun onCreateView(): View? {
        mTopbarAlphaBeginOffset = 0
        mTopbarAlphaTargetOffset = resources.getDimensionPixelSize(R.dimen.topbar_height)

        val contentView = LayoutInflater.from(context).inflate(R.layout.account_notification_fragment, null)
        WRKotlinKnife.bind(this, contentView)
        // The adapter is assigned before currentItem, so the default tab selects a page that the
        // adapter can already instantiate.
        mViewPager.adapter = mPagerAdapter
        mViewPager.currentItem = mDefaultTab
        initTopBar()
        return contentView
    }

    private fun initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }

        // Built in code with the large tab style and placed as the top bar's center view, sized to
        // its content width and the bar's full height.
        mTopBarSegment = QMUITabSegment(context, null, R.attr.CalvaZaTabSegmentStyleLarge)
        // 0：可滚动模式
        mTopBarSegment!!.setMode(0)
        val paramsLeft = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mTopBarSegment!!.layoutParams = paramsLeft
        mTopBar.setCenterView(mTopBarSegment!!)
        mTopBarSegment!!.setItemSpaceInScrollMode(activity!!.F(R.dimen.tab_panel_scrollable_item_space))

        val tab1 = QMUITabSegment.e(resources.getString(R.string.user_notifications_from_system))
        val tab2 = QMUITabSegment.e(resources.getString(R.string.user_notifications_from_friend))

        // Unread badge for the chat tab: it sits right of the tab item, vertically centered, 4dp
        // away, with bold text. It stays hidden until setChatUnreadCount receives a positive
        // count.
        mChatUnreadView = TextView(ContextThemeWrapper(context, R.style.unread_count_point))
        val paramsRight = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                resources.getDimensionPixelSize(R.dimen.unread_count_red_point_view_size_small))
        paramsRight.addRule(RelativeLayout.RIGHT_OF, R.id.qmui_tab_segment_item_id)
        paramsRight.addRule(RelativeLayout.CENTER_VERTICAL)
        paramsRight.leftMargin = UIUtil.dpToPx(4)
        mChatUnreadView!!.visibility = View.GONE
        mChatUnreadView!!.layoutParams = paramsRight
        val pain = mChatUnreadView!!.paint
        pain.isFakeBoldText = true
        tab2.bF(mChatUnreadView!!)

        mTopBarSegment!!.addTab(tab1)
        mTopBarSegment!!.addTab(tab2)
        // Selecting the chat tab logs entry, sets the chat flag and calls markNotificationRead,
        // which sends anything only if the notification tab was already active. Selecting any
        // other index sets the notification flag.
        mTopBarSegment!!.addOnTabSelectedListener(object : QMUITabSegment.c_2 {
            override fun onTabSelected(index: Int) {
                if (index == NotificationPage.Chat.ordinal) {
                    OsslogCollect.logReport(OsslogDefine.Chat.Chat_Enter_Session_List)
                    mTabActived[1] = true
                    markNotificationRead()
                } else {
                    mTabActived[0] = true
                }
            }

            override fun onTabUnselected(p0: Int) {
            }

            override fun onTabReselected(p0: Int) {
            }

            override fun onDoubleTap(p0: Int) {
            }

        })

        // The flag and log for the starting tab are set directly here, since this page was chosen
        // through mDefaultTab rather than by a tab selection.
        if (mDefaultTab == TAB_CHAT) {
            OsslogCollect.logReport(OsslogDefine.Chat.Chat_Enter_Session_List)
            mTabActived[1] = true
        } else {
            mTabActived[0] = true
        }

        mTopBarSegment!!.setupWithViewPager(mViewPager, false)
        // Tapping anywhere on the top bar selects the currently selected tab again.
        mTopBar.setOnClickListener {
            mTopBarSegment!!.select(mTopBarSegment!!.selectedIndex)
        }
    }

    private var mChatUnreadView: TextView? = null

    /**
     * Only a positive count shows the badge; for example 3 shows "3", while 0 or a negative count
     * hides it. initTopBar must have run first, since the badge is created there.
     */
    fun setChatUnreadCount(count: Int) {
        if (count > 0) {
            mChatUnreadView!!.text = count.toString()
            mChatUnreadView!!.visibility = View.VISIBLE
        } else {
            mChatUnreadView!!.visibility = View.GONE
        }
    }

    /**
     * The list is added after the empty view, so it draws on top. Both fill the page, and the
     * render methods toggle their visibility.
     */
    private fun createNotificationPageView(): View {
        val rl = FrameLayout(context)
        mNotificationEmptyView.visibility = View.GONE
        rl.addView(mNotificationEmptyView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        mNotificationListView.adapter = mNotificationAdapter
        rl.addView(mNotificationListView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        return rl
    }

    fun createNotificationListView(): ListView {
        val listView = ObservableListView(context)
        listView.divider = null
        listView.dividerHeight = 0
        // Only positions inside the loaded data, 0 through totalSize - 1, trigger an action. With
        // 5 items, position 5 opens nothing.
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            if (position in 0..(mNotificationData!!.totalSize - 1)) {
                when (mNotificationData!![position]!!.type) {
                    // This type opens the app market instead of the open-notification request
                    // (an UNDEFINED type opens the market, as in NotificationItemClickListener).
                    NotificationList.NotificationType.UNDEFINED.ordinal -> {
                        gotoAppMarket()
                    }
                    else -> {
                        openNotification(mNotificationData!![position]!!, position)
                    }
                }
            }
            // The adapter records the clicked position and redraws, so the row can show its
            // clicked state.
            mNotificationAdapter.setClicked(position, true)
            mNotificationAdapter.notifyDataSetChanged()

        }

        // Bounds come from the adapter's count, not from mNotificationData. Out-of-range positions
        // still consume the long press by returning true.
        listView.onItemLongClickListener = AdapterView.OnItemLongClickListener { _, _, position, _ ->
            if (position < 0 || position >= mNotificationAdapter.count) {
                return@OnItemLongClickListener true
            }
            val notification = mNotificationAdapter.getItem(position)
            onNotificationLongClick(notification, position)
            true
        }
        // 监听Item 复用事件，为控件释放资源
        listView.setRecyclerListener(object : AbsListView.RecyclerListener {
            // Only rows whose tag is a NotificationItemView.ViewModel hide their avatar when moved
            // to the scrap heap. Other rows are left as they are.
            override fun onMovedToScrapHeap(view: View?) {
                if (view == null || view.tag !is NotificationItemView.ViewModel) {
                    return
                }
                (view.tag as NotificationItemView.ViewModel).avatarView.hide()
            }

        })
        // Image loading is blocked only while the list flings. Idle and touch scrolling both
        // unblock it.
        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            // First visible position from the previous onScroll call, used to tell which way the
            // list moved.
            private var lastFirstItem = 0

            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                when (scrollState) {
                    SCROLL_STATE_IDLE -> {
                        //listView 停止滚动时进行资源加载
                        WRImgLoader.blockImgLoader(context!!, false)
                    }
                    SCROLL_STATE_FLING -> {
                        //listView 正在快速滚动时阻止资源加载
                        WRImgLoader.blockImgLoader(context!!, true)
                    }
                    else -> {
                        //listView 正在滚动与停止滚动时都需要加载资源
                        WRImgLoader.blockImgLoader(context!!, false)
                    }
                }
            }

            // A first visible item below the previous one fades the bar and tabs by the first
            // child's top, applied only when the result is under 1. An unchanged first item
            // restores full opacity, and a higher one hides both completely.
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                val topbarAlphaOffset = resources.getDimensionPixelSize(R.dimen.topbar_height)
                if (firstVisibleItem < lastFirstItem) {  // 上滑
                    val alpha = (topbarAlphaOffset +
                            mTopbarAlphaBeginOffset - view!!.getChildAt(0).top).toFloat() /
                            (mTopbarAlphaTargetOffset.toFloat() - topbarAlphaOffset.toFloat())
                    if (alpha < 1) {
                        mTopBar.alpha = alpha
                        mTopBarSegment!!.alpha = alpha
                    }
                } else if (firstVisibleItem == lastFirstItem) { // 上下滑动
                    mTopBar.alpha = 1f
                    mTopBarSegment!!.alpha = 1f
                } else { // 下滑
                    mTopBar.alpha = 0f
                    mTopBarSegment!!.alpha = 0f
                }
                lastFirstItem = firstVisibleItem
            }

        })

        return listView
    }

    /**
     * operateType 0 means the notification cannot be closed, and nothing is sent. Type 1 sends a
     * review id: REFERENCE_REVIEW prefers refReviewId and falls back to reviewId when that is null
     * or empty. Type 2 sends the booklist id. Any other type sends both ids empty. On success the
     * list reloads from the database; a false result or an error shows a toast.
     */
    fun closeNotification(notification: Notification, position: Int) {
        if (!Networks.isNetworkConnected(context)) {
            Toasts.s("设置失败，请检查网络")
            return
        }
        val type = NotificationList.NotificationType.fromInteger(notification.type)
        val expand = type.operateType

        if (expand == 0) {
            return
        }
        OsslogCollect.logMessage("Message_NoNotice_OpenSuccessfully")
        var reviewId = ""
        var bookListId = ""
        if (expand == 1) {
            if (notification.type == NotificationList.NotificationType.REFERENCE_REVIEW.ordinal) {
                reviewId = notification.refReviewId
                if (Strings.isNullOrEmpty(reviewId)) {
                    reviewId = notification.reviewId
                }
            } else {
                reviewId = notification.reviewId
            }
        } else if (expand == 2) {
            bookListId = notification.booklistId
        }

        ReaderManager.getInstance().closeNotification(notification.notifId, reviewId, bookListId)
                .map { booleanCalvaZaResponse ->
                    booleanCalvaZaResponse.result
                }
                .subscribeOn(WRSchedulers.background())
                .observeOn(WRSchedulers.context(this))
                .subscribe({ success ->
                    if (!success) {
                        Toasts.s("设置失败")
                    } else {
                        reloadData()
                    }
                }, { e ->
                    Toasts.s(e.message)
                })
    }

    /**
     * Uses the same id selection as closeNotification, but a successful open triggers a full
     * refetch through reFetchData instead of a database reload.
     */
    fun openNotification(notification: Notification, position: Int) {
        if (!Networks.isNetworkConnected(context)) {
            Toasts.s("设置失败，请检查网络")
            return
        }
        val type = NotificationList.NotificationType.fromInteger(notification.type)
        val expand = type.operateType

        if (expand == 0) {
            return
        }
        OsslogCollect.logMessage("Message_ReceiveNotice_Click")
        var reviewId = ""
        var bookListId = ""
        if (expand == 1) {
            if (notification.type == NotificationList.NotificationType.REFERENCE_REVIEW.ordinal) {
                reviewId = notification.refReviewId
                if (Strings.isNullOrEmpty(reviewId)) {
                    reviewId = notification.reviewId
                }
            } else {
                reviewId = notification.reviewId
            }
        } else if (expand == 2) {
            bookListId = notification.booklistId
        }

        ReaderManager.getInstance().openNotification(notification.notifId, reviewId, bookListId)
                .map { booleanCalvaZaResponse ->
                    booleanCalvaZaResponse.result
                }
                .subscribeOn(WRSchedulers.background())
                .observeOn(WRSchedulers.context(this))
                .subscribe({ success ->
                    if (success) {
                        reFetchData()
                    } else {
                        Toasts.s("设置失败")
                    }
                }, { e ->
                    Toasts.s(e.message)
                })
    }

    /**
     * Override point for subclasses that need a different adapter. It is called once, through the
     * lazy mNotificationAdapter.
     */
    open fun createNotificationAdapter(): NotificationAdapter {
        return NotificationAdapter(context)
    }

    /**
     * Fills the adapter here as well, which covers sessions that loaded before this page existed.
     */
    private fun createChatPageView():View {
        val rl = FrameLayout(context)
        mChatEmptyView.visibility = View.GONE
        rl.addView(mChatEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mChatListView.adapter = mChatAdapter
        if (mSession != null) {
            mChatAdapter.setData(mSession)
            updateChatEmptyView()
        }
        rl.addView(mChatListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return rl
    }

    /**
     * The empty view shows only when there are no sessions and no header views. Any header keeps
     * the list visible.
     */
    fun updateChatEmptyView() {
        if (mChatAdapter.count == 0 && mChatListView.headerViewsCount == 0) {
            mChatListView.visibility = View.GONE
            mChatEmptyView.show(resources.getString(R.string.chat_notification_empty), "")
        } else {
            mChatListView.visibility = View.VISIBLE
            mChatEmptyView.hide()
        }
    }

    /**
     * Rows map to adapter items by position. A long press opens the delete dialog only for a
     * non-null session and always consumes the event.
     */
    fun createChatListView():ListView {
        val sessionListView = ObservableListView(context)
        sessionListView.divider = null
        sessionListView.dividerHeight = 0
        sessionListView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            goToChatFragment(mChatAdapter.getItem(position))
        }
        sessionListView.onItemLongClickListener = AdapterView.OnItemLongClickListener { _, _, position, _ ->
            val session = mChatAdapter.getItem(position)
            if (session != null) {
                showChatItemDeleteDialog(session.session, position)
            }
            true
        }

        // Session rows are Recyclable: a scrapped row releases its resources itself.
        sessionListView.setRecyclerListener(ChatListRecyclerListener)
        // Same image-loading policy as the notification list; this list has no top-bar fade.
        sessionListView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                when (scrollState) {
                    SCROLL_STATE_IDLE -> {
                        //listView 停止滚动时进行资源加载
                        WRImgLoader.blockImgLoader(context!!, false)
                    }
                    SCROLL_STATE_FLING -> {
                        //listView 正在快速滚动时阻止资源加载
                        WRImgLoader.blockImgLoader(context!!, true)
                    }
                    else -> {
                        //listView 正在滚动与停止滚动时都需要加载资源
                        WRImgLoader.blockImgLoader(context!!, false)
                    }
                }
            }

            override fun onScroll(view: AbsListView?, firstItem: Int, visible: Int, total: Int) {
            }
        })
        return sessionListView
    }

    /**
     * Only the confirm action deletes; cancel just dismisses.
     */
    fun showChatItemDeleteDialog(session: Session, position: Int) {
        QMUIDialog.f(context)
                .setTitle(R.string.remind)
                .dU(R.string.notification_chat_delete_confirm)
                .addAction(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .addAction(R.string.sure) { dialog, _ ->
                    deleteChatItem(session, position)
                    dialog.dismiss()
                }
                .show()
    }

    /**
     * The delete request goes to the service class chosen from the session's sid, and its result
     * is not awaited. The row is dropped locally by position right away. A position outside
     * mSession leaves the list unchanged, but the adapter and empty view are reset either way.
     * mSession must already be loaded.
     */
    fun deleteChatItem(session: Session, position: Int) {
        WRKotlinService.of(ChatService.getServiceCLass(session.sid)).deleteSession(session.sid)
        if (position >= 0 && position < mSession!!.size) {
            mSession!!.removeAt(position)
        }
        mChatAdapter.setData(mSession)
        updateChatEmptyView()
    }

    fun createChatAdapter(): ChatSessionListAdapter {
        return ChatSessionListAdapter(ImageFetcher(context))
    }

    /**
     * Builds each page once and caches it in mCachedPageView.
     */
    fun getPageView(type: NotificationPage): View {
        var view = mCachedPageView[type]
        if (view == null) {
            view = createPageView(type)
            mCachedPageView[type] = view
        }
        return view
    }

    /**
     * Size, or any other value, falls back to a blank View.
     */
    private fun createPageView(type: NotificationPage):View {
        when(type) {
            NotificationPage.Notification -> return createNotificationPageView()
            NotificationPage.Chat -> return createChatPageView()
            else -> return View(context)
        }
    }

    /**
     * Unread notifications are marked before leaving, both on back press and when a drag gesture
     * starts.
     */
    override fun onBackPressed() {
        markNotificationRead()
        super.onBackPressed()
    }

    override fun onDragStart() {
        super.onDragStart()
        markNotificationRead()
    }

    /**
     * A null book does nothing. Otherwise the reader activity opens with a right-to-left slide.
     */
    fun gotoReadBook(book: Book?) {
        if (book == null) {
            return
        }
        startActivity(ReaderFragmentActivity.createIntentForReadBook(context, book.bookId, book.type))
        activity!!.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * A null reviewId opens the lecture without a review to play.
     */
    fun gotoBookLecture(bookId: String, reviewId: String?) {
        val lectureData = LectureConstructorData(bookId, BookLectureFrom.Notification)
        if (reviewId != null) {
            lectureData.shouldPlayReviewId = reviewId
        }
        startFragment(BookLectureFragment(lectureData))
    }

    /**
     * Checks run in this order. A likeType of 1 opens the listening list. Otherwise, a book type
     * outside 3, 6 and 2 with a non-empty reviewId opens the review detail, which is flagged as
     * deleted when isReviewDelete is set and the fragment is a BaseReviewRichDetailFragment.
     * Without a reviewId, that book type opens the full reading list. The list pages scroll to the
     * user given by vid.
     */
    fun gotoReadingListFragment(notification: Notification) {
        val bookId = notification.book.bookId
        
        val reviewId = notification.vid
        val scrollToUser = ReadingListScrollToUser(reviewId, 0)
        if (notification.likeType == 1) {
            startFragment(SimpleListeningListFragment.create(
                    bookId, BaseReadingListFragment.PageType.friendsPage, scrollToUser))
            return
        }
        // 类型为 3、6、2 的书籍使用简易阅读列表
        if (notification.book.type != 3
                && notification.book.type != 6
                && notification.book.type != 2) {
            if (!Strings.isNullOrEmpty(notification.reviewId)) {
                val reviewDetailConstructorData = ReviewDetailConstructorData(notification.reviewId,
                        notification.reviewType)
                val reviewFragment = ReviewFragmentEntrance.getReviewRichDetailFragment(reviewDetailConstructorData)
                if (notification.isReviewDelete && reviewFragment is BaseReviewRichDetailFragment) {
                    reviewFragment.alreadyDeleted = true
                }
                startFragment(reviewFragment)
                return
            }
            startFragment(ReadingListFragment.create(
                    bookId, BaseReadingListFragment.PageType.friendsPage, scrollToUser))
            return
        }
        startFragment(SimpleReadingListFragment.create(
                bookId, BaseReadingListFragment.PageType.friendsPage, SimpleReadingListFragment.From.OTHER, scrollToUser))
    }

    fun gotoReviewDetail(reviewId: String, type: Long, upContent: String?) {
        // A null upContent becomes an empty string before it is passed on.
        var upContent = upContent
        if (upContent == null) {
            upContent = ""
        }
        val finalUpContent = upContent

        // type is the notification's id: the stored notification decides which page opens, and
        // upContent is the comment to scroll to.
        bindObservable(Observable.fromCallable(LoadNotificationCallable(type)),
                NotificationItemReviewFunc(this, finalUpContent, reviewId))
        OsslogCollect.logMessage("Message_OpenDiscuss")
    }

    fun gotoBookInventoryDetail(bookInventoryId: String, upContent: String?) {
        startFragment(BookInventoryDetailFragment(bookInventoryId, upContent ?: ""))
    }

    fun gotoAppMarket() {
        GuideUtils.jumpToMarket(context)
    }

    fun goToChatFragment(session: ChatSession<*>) {
        startFragment(ChatFragment(session))
    }

    /**
     * Requires loaded data, a non-null unread list and a notification tab that has been active.
     * The request runs on the background scheduler, errors become null, and the result is not
     * used.
     */
    fun markNotificationRead() {
        if (mNotificationData != null && mNotificationData!!.unReadData != null && mTabActived[0]) {
            WRLog.log(Log.ERROR, "Notification", "mark notification read:" + mNotificationData!!.unReadData.size)
            ReaderManager.getInstance().markNotificationsRead(mNotificationData!!.unReadData)
                    .subscribeOn(WRSchedulers.background())
                    .onErrorReturn { null }
                    .subscribe()
        }
    }

    /**
     * Notifications that cannot be opened or closed (operateType 0) go straight to the delete
     * confirmation. Others get a menu with a toggle, close when isOpen is 1 and open otherwise,
     * plus delete.
     */
    fun onNotificationLongClick(notification: Notification?, position: Int) {
        if (notification == null) {
            return
        }
        val type = NotificationList.NotificationType.fromInteger(notification.type)
        if (type.operateType == 0) {
            showNotificationItemDeleteDialog(notification, position)
            return
        }
        val openText = getString(if (notification.isOpen == 1) R.string.notification_close else R.string.notification_open)
        QMUIDialog.e(context)
                .a(openText) { dialog, _ ->
                    if (notification.isOpen == 1) {
                        showNotificationCloseDialog(notification, position)
                    } else {
                        openNotification(notification, position)
                    }
                    dialog.dismiss()
                }
                .a(getString(R.string.delete)) { dialog, _ ->
                    showNotificationItemDeleteDialog(notification, position)
                    dialog.dismiss()
                }
                .show()
    }

    fun showNotificationItemDeleteDialog(notification: Notification?, position: Int) {
        if (notification == null) {
            return
        }
        QMUIDialog.f(context)
                .setTitle(R.string.remind)
                .dU(R.string.notification_delete_confirm)
                .addAction(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .addAction(R.string.sure) { dialog, _ ->
                    deleteNotificationItem(notification, position)
                    dialog.dismiss()
                }
                .show()
    }

    /**
     * A notification with operateType 0 logs the click and stops. For others, expand 1 shows the
     * review confirmation text and any other value the booklist text.
     */
    fun showNotificationCloseDialog(notification: Notification?, position: Int) {
        if (notification == null) {
            return
        }
        OsslogCollect.logMessage("Message_NoNotice_Click")
        val type = NotificationList.NotificationType.fromInteger(notification.type)
        val expand = type.operateType
        if (expand == 0) {
            return
        }
        QMUIDialog.f(context)
                .setTitle(R.string.remind)
                .dU(if (expand == 1) R.string.notification_review_close_confirm else R.string.notification_booklist_close_confirm)
                .addAction(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .addAction(R.string.notification_close) { dialog, _ ->
                    closeNotification(notification, position)
                    dialog.dismiss()
                }
                .show()
    }

    /**
     * The server delete is not awaited and its errors are dropped. The row is removed locally at
     * once, and an empty list switches to the empty view. mNotificationData must already be
     * loaded.
     */
    fun deleteNotificationItem(notification: Notification, position: Int) {
        ReaderManager.getInstance().deleteNotification(notification.notifId)
                .onErrorReturn { null }
                .subscribe()
        mNotificationData!!.remove(position)
        mNotificationAdapter.notifyDataSetChanged()
        if (mNotificationData!!.isEmpty()) {
            renderEmptyView()
        }
    }

    /**
     * Reloads only the stored session list without calling updateSessionList first, so it is
     * lighter than the refresh done in subscribe.
     */
    override fun refreshData(): Int {
        bindObservable(WRKotlinService.of(ChatService::class.java).loadSessionList()) { sessions ->
            mSession = sessions.toMutableList()
            mChatAdapter.setData(sessions)
            updateChatEmptyView()
        }
        return 0
    }

    /**
     * Null or empty data shows the empty view. Otherwise the adapter gets the data, and the empty
     * view and list are switched only when their state differs.
     */
    override fun render(count: NotificationUIList?) {
        if (count == null || count.isEmpty()) {
            renderEmptyView()
        } else {
            mNotificationAdapter.setData(count)
            if (mNotificationEmptyView.isShowing) {
                mNotificationEmptyView.hide()
            }
            if (mNotificationListView.visibility != View.VISIBLE) {
                mNotificationListView.visibility = View.VISIBLE
            }
        }
    }

    override fun isLoading(): Boolean {
        return mNotificationEmptyView.isLoading
    }

    /**
     * The list is hidden while the empty view shows its loading state.
     */
    override fun showLoading() {
        if (mNotificationListView.visibility == View.VISIBLE) {
            mNotificationListView.visibility = View.GONE
        }
        mNotificationEmptyView.show(true)
    }

    override fun cancelLoading() {
        mNotificationEmptyView.show(false)
    }

    override fun renderEmptyView() {
        mNotificationEmptyView.show(resources.getString(R.string.notification_empty_prompt), "")
        if (mNotificationListView.visibility == View.VISIBLE) {
            mNotificationListView.visibility = View.GONE
        }
    }

    override fun hideEmptyView() {
        mNotificationEmptyView.hide()
    }

    /**
     * The error text depends on connectivity when the error arrives: load_error when connected,
     * network_invalid otherwise. The retry action does a full refetch.
     */
    override fun renderErrorView(throwable: Throwable) {
        val errorTip = resources.getString(if (Networks.isNetworkConnected(WRApplicationContext
                .sharedInstance()))R.string.load_error else R.string.network_invalid)
        mNotificationEmptyView.show(false, errorTip, null, resources.getString(R.string.tryagain))
        { reFetchData() }
    }

    /**
     * Every chat event (received, sending, send finished) reloads the stored session list.
     */
    override fun onReceiveChat() {
        refreshData()
    }

    override fun onSending() {
        refreshData()
    }

    override fun onSendFinish() {
        refreshData()
    }

    /**
     * The tab indexes match NotificationPage ordinals: Notification is 0 and Chat is 1.
     */
    companion object {
        val TAB_NOTIFICATION = 0
        val TAB_CHAT = 1
        val TAG = NotificationFragment::class.java.simpleName
    }

    /**
     * Size is a count marker rather than a page, so the pager has 2 pages.
     */
    enum class NotificationPage {
        Notification,
        Chat,
        Size;
        companion object {
            private val sValues = NotificationPage.values()
            /**
             * Index 0 maps to Notification and 1 to Chat. Index 2 or higher falls back to
             * Notification.
             */
            fun from(index:Int): NotificationPage {
                if(index < NotificationPage.Size.ordinal) {
                    return sValues[index]
                }
                return NotificationPage.Notification
            }
        }
    }

    /**
     * Stores each result in mNotificationData before rendering. Its empty and loading checks read
     * that field, so loading shows only while no non-empty data exists.
     */
    private inner class NotificationSubscriber constructor(renderListener: RenderListener<NotificationUIList>) : RenderSubscriber<NotificationUIList>() {

        init {
            setRenderListener(renderListener)
        }

        override fun onDataReceive(observableResult: ObservableResult<NotificationUIList>) {
            mNotificationData = observableResult.result
        }

        override fun isNeedRenderEmpty(): Boolean {
            return mNotificationData == null || mNotificationData!!.isEmpty()
        }

        override fun isNeedLoading(): Boolean {
            return mNotificationData == null || mNotificationData!!.isEmpty()
        }
    }

    /**
     * Each page object is the page view itself, so identity comparison is enough. destroyItem only
     * detaches the view, and the cache keeps it for the next instantiateItem.
     */
    private val mPagerAdapter = object : PagerAdapter() {
        override fun isViewFromObject(view: View, any: Any): Boolean {
            return view === any
        }

        override fun getCount(): Int {
            return NotificationPage.Size.ordinal
        }

        override fun instantiateItem(collection: ViewGroup, position: Int): Any {
            val type = NotificationPage.from(position)
            val view = getPageView(type)
            collection.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
