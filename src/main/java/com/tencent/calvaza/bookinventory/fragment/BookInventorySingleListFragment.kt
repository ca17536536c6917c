/*
 * Shows two lists of book inventories side by side in one list view: the one read with list id 1
 * and the one read with list id 3. Loading reads both from local storage first, renders them, then
 * syncs both with the server for the current user and renders again. Each list pair travels as a
 * two-element list through combineLatest into a render subscriber that fills the adapter or shows
 * the empty or error state. Clicks, long clicks, the add button, returning fragments and the
 * watcher's onAdded all re-read the local pair and render it again.
 */
package com.tencent.calvaza.bookinventory.fragment

import android.content.res.Resources
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import com.tencent.calvaza.bookinventory.BookInventoryCommonHelper
import com.tencent.calvaza.bookinventory.BookInventoryService
import com.tencent.calvaza.bookinventory.adapter.BookInventoryListAdapter
import com.tencent.calvaza.bookinventory.model.CollectBookInventoryList
import com.tencent.calvaza.bookinventory.model.MyBookInventoryList
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.customizeDomain.BookInventory
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.storage.WRBookSQLiteHelper
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.WRListView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.emptyView.EmptyPresenter
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.topbar.TopBarShadowHelper
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.bookinventoryservice.watcher.BookInventoryWatcher
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import rx.Observable
import rx.Subscriber

/**
 * A null user leaves mUser as a fresh User whose vid and avatar are set to blank strings, and that
 * blank vid is then used for syncing.
 */
open class BookInventorySingleListFragment(mUser: User?) : CalvaZaFragment(), BookInventoryWatcher, EmptyPresenter {
    protected val mBookInventoryService: BookInventoryService

    protected val mTopBar: TopBar by bindView(R.id.topbar)
    protected val mListView: WRListView by bindView(R.id.listview)
    private val mEmptyView: EmptyView by bindView(R.id.empty_view)
    /**
     * Lazy so the adapter is built on first use, which must come after the fragment is attached
     * because initAdapter calls requireActivity.
     */
    protected val mAdapter: BookInventoryListAdapter by lazy {
        initAdapter()
    }
    /**
     * Declared before the init block, so this default is created first and the init block then
     * replaces or edits it.
     */
    protected var mUser: User = User()

    companion object {
        private val TAG = BookInventorySingleListFragment::class.java.simpleName
        // Request codes that tell onFragmentResult which child fragment returned.
        const val REQUEST_DETAIL: Int = 100

        protected const val REQUEST_EDIT: Int = 101
    }

    init {
        mBookInventoryService = WRKotlinService.of(BookInventoryService::class.java)
        if (mUser != null) {
            this.mUser = mUser
        } else {
            this.mUser.userVid = ""
            this.mUser.avatar = ""
        }
    }

    /**
     * Errors are logged here and still passed downstream, where they end the combined stream and
     * show the error view.
     */
    private fun getLocalObs(): Observable<List<BookInventory>> {
        return getBookInventoryListObs(1)
                .doOnError { e ->
                    WRLog.log(Log.ERROR, TAG, "localObs error", e)
                }
    }

    /**
     * Syncs list id 1 for mUser.userVid, then re-reads the local list, so the emitted list
     * reflects storage after the sync.
     */
    private fun getSyncObs(): Observable<List<BookInventory>> {
        return mBookInventoryService.syncBookInventoryList(mUser.userVid, 1)
            .flatMap { getBookInventoryListObs(1) }
            .doOnError { e ->
                WRLog.log(Log.ERROR, TAG, "syncObs error", e)
            }
    }

    /**
     * Same sync-then-read chain for list id 3; open so subclasses can swap the source.
     */
    protected open fun getSyncCollectObs(): Observable<List<BookInventory>> {
        return mBookInventoryService.syncBookInventoryList(mUser.userVid, 3)
            .flatMap { getBookInventoryListObs(3) }
            .doOnError { e ->
                WRLog.log(Log.ERROR, TAG, "syncCollectObs error", e)
            }
    }

    /**
     * Builds a new subscriber for every binding, since an RxJava 1 Subscriber stays unsubscribed
     * once it has been unsubscribed.
     */
    fun getRenderSubscriber(): Subscriber<List<List<BookInventory>>> {
        return object : Subscriber<List<List<BookInventory>>>() {
            override fun onCompleted() {
            }

            override fun onError(e: Throwable) {
                showErrorView()
            }

            override fun onNext(t: List<List<BookInventory>>) {
                // Only a pair is rendered: index 0 is the list from id 1 and index 1 the list from
                // id 3. Any other size is ignored.
                if (t.size == 2) {
                    renderBookInventories(t.get(0), t.get(1))
                }
            }
        }
    }

    /**
     * Single hook for reading a list by id, shared by the local and sync observables.
     */
    protected open fun getBookInventoryListObs(id: Int): Observable<List<BookInventory>> {
        return mBookInventoryService.getBookInventoryList(id)
    }

    /**
     * Two phases: the local pair renders at once, and each local emission starts a sync whose
     * result renders again through a second subscriber.
     */
    private fun loadBookInventories() {
        bindObservable(refreshLocalBookInventory()
                .doOnNext {
                    WRLog.log(Log.DEBUG, TAG, "syncLocalBookInventory,size:" + it.get(0).size + ",collect size:" + it.get(1).size)
                    // An empty local list resets its sync key so the next sync fetches everything again
                    if (it.get(0).isEmpty()) {
                        val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(MyBookInventoryList.generateListInfoId())
                        listInfo.synckey = 0L
                        listInfo.updateOrReplace(WRBookSQLiteHelper.sharedInstance().writableDatabase)
                    }
                    // The list from id 3 has its sync key cleared only when it is not already
                    // zero, while the list from id 1 is cleared unconditionally.
                    if (it.get(1).isEmpty() && WRKotlinService.of(ListInfoService::class.java)
                                    .getSynckey(CollectBookInventoryList.generateListInfoId()) != 0L) {
                        val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(CollectBookInventoryList.generateListInfoId())
                        listInfo.synckey = 0L
                        listInfo.updateOrReplace(WRBookSQLiteHelper.sharedInstance().writableDatabase)
                    }
                    bindObservable(syncBookInventory()
                            .doOnNext {
                                WRLog.log(Log.DEBUG, TAG, "syncBookInventory,size:" + it.get(0).size + ", collect size:" + it.get(1).size)
                            },
                            getRenderSubscriber())
                }
                , getRenderSubscriber())
    }

    /**
     * combineLatest emits nothing until both sources have emitted once. After that it emits a new
     * pair each time either source emits.
     */
    fun refreshLocalBookInventory(): Observable<List<List<BookInventory>>> {
        return Observable.combineLatest(getLocalObs(), getLocalCollectObs(),
                { stat1: List<BookInventory>, stat2: List<BookInventory> ->
                    val list = ArrayList<List<BookInventory>>()
                    list.add(stat1)
                    list.add(stat2)
                    list
                })
    }

    /**
     * Open so subclasses can supply a different adapter; it needs an attached activity.
     */
    protected open fun initAdapter(): BookInventoryListAdapter {
        return BookInventoryListAdapter(requireActivity(), mUser)
    }

    protected open fun getLocalCollectObs(): Observable<List<BookInventory>> {
        return getBookInventoryListObs(3)
                .doOnError { e ->
                    WRLog.log(Log.ERROR, TAG, "localCollectObs error", e)
                }
    }

    private fun renderBookInventories(bookInventories: List<BookInventory>, collectBookInventories: List<BookInventory>) {
        // The adapter is attached on the first render rather than in onCreateView.
        if (null == mListView.adapter) {
            mListView.adapter = mAdapter
        }
        // Both lists empty: online shows the empty state, offline shows the error view. If only
        // one list has items, the adapter still gets both lists.
        if (bookInventories.isEmpty() && collectBookInventories.isEmpty()) {
            if (NetworkUtil.isNetworkConnected()) {
                showEmpty()
            } else {
                showErrorView()
            }
        } else {
            mAdapter.setBookInventories(bookInventories, collectBookInventories)
            hideEmptyView()
        }
    }

    /**
     * Same pair shape as refreshLocalBookInventory, but each side syncs before it reads.
     */
    internal fun syncBookInventory(): Observable<List<List<BookInventory>>> {
        return Observable.combineLatest(getSyncObs(),
                getSyncCollectObs(),
                { stat1: List<BookInventory>, stat2: List<BookInventory> ->
                    val list = ArrayList<List<BookInventory>>()
                    list.add(stat1)
                    list.add(stat2)
                    list
                }
        )
    }

    /**
     * The setter ignores its value, so the bound empty view is always returned.
     */
    override var emptyView: EmptyView?
        get() = mEmptyView
        set(value) {
        }

    /**
     * Shares the full local-then-sync load with reload.
     */
    override fun initDataSource() {
        loadBookInventories()
    }

    protected open fun initListView() {
        mListView.setOnItemClickListener { _: AdapterView<*>, _: View?, position: Int, _: Long ->
            val o = mAdapter.getItem(position)
            // Only BookInventory items open the detail page; other rows do nothing on click.
            if (o != null && o is BookInventory) {
                val fragment = BookInventoryDetailFragment(o)
                startFragmentForResult(fragment, REQUEST_DETAIL)
                OsslogCollect.logReport(OsslogDefine.BookInventory.BooklistDetail_Enterance_From_Booklists)
            }
        }
        mListView.setOnItemLongClickListener { _: AdapterView<*>, _: View?, position: Int, _: Long ->
            val o = mAdapter.getItem(position)
            if (o != null && o is BookInventory) {
                // Rows of view type 1 get the delete dialog; all other rows get the uncollect
                // dialog.
                if (mAdapter.getItemViewType(position) == 1) {

                    bindObservable(BookInventoryCommonHelper.showDeleteDialog(
                            activity, o), {
                        // After the dialog emits, only local storage is re-read; no server sync
                        // runs here.
                        bindObservable(refreshLocalBookInventory()
                                , getRenderSubscriber())
                    })
                } else {
                    bindObservable(BookInventoryCommonHelper.showUnCollectDialog(activity, o)
                            .filter { it }
                            .doOnNext {
                                mBookInventoryService.collectBookInventory(o, false, null)
                            }, {
                        bindObservable(refreshLocalBookInventory()
                                , getRenderSubscriber())
                    })
                }
                // Returning true consumes the long press on BookInventory rows.
                true
            } else {
                false
            }
        }
    }

    protected open fun initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener { popBackStack() }
        mTopBar.setTitle(R.string.book_inventory)
        // The created inventory comes back through REQUEST_EDIT, which triggers a local refresh.
        mTopBar.addRightImageButton(R.drawable.icon_topbar_add, com.tencent.calvaza.ui.R.id.topbar_right_add).setOnClickListener {
            val fragment = BookInventoryEditFragment()
            startFragmentForResult(fragment, REQUEST_EDIT)
            OsslogCollect.logReport(OsslogDefine.BookInventory.Booklist_Create)
        }
    }

    override fun onAdded(bookInventoryId: String, source: String?) {
        // Skips the reload when the adapter already holds this id, for example one added from this
        // screen and already refreshed.
        if (!mAdapter.contain(bookInventoryId)) {
            bindObservable(refreshLocalBookInventory(), getRenderSubscriber())
        }
    }

    override fun onCreateView(): View? {
        val view = LayoutInflater.from(activity).inflate(R.layout.profile_book_inventory_layout, null, false)
        // Binding must run before initTopBar and initListView, which read the bound mTopBar and
        // mListView.
        WRKotlinKnife.bind(this, view)
        initTopBar()
        initListView()
        TopBarShadowHelper.init(mTopBar, mListView)
        // The loading state stays until the first render replaces it with the list, the empty
        // state or the error view.
        showLoading()
        return view
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: HashMap<String, Any?>?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Both known request codes re-read the local pair; any other code only reaches the
        // superclass.
        if (requestCode == REQUEST_DETAIL) {
            bindObservable(refreshLocalBookInventory(), getRenderSubscriber())
        } else if (requestCode == REQUEST_EDIT) {
            bindObservable(refreshLocalBookInventory(), getRenderSubscriber())
        }
    }

    override fun reload() {
        // Runs the full load again, including the server sync, unlike the refreshes after dialogs
        // and results.
        loadBookInventories()
    }

    /**
     * The setter ignores its value; the fragment's own resources are always returned.
     */
    override var resourcesFetcher: Resources
        get() = resources
        set(value) {
        }

}
