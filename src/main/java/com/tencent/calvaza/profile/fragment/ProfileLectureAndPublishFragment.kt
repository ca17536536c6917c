/*
 * Shows one user's lectures and published books in a list and reloads them on request.
 * onCreateView binds the views, sets up the top bar, scroll handling and item click routing, then
 * shows the empty view before any data arrives. Both initDataSource and reload call loadData.
 * loadData binds the adapter refresh together with a shelf sync for the same user. A render
 * reveals the list, while an error with no items swaps the list for the error view.
 */
package com.tencent.calvaza.profile.fragment

import android.app.Activity
import android.content.res.Resources
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.article.SimpleRenderSubscriber
import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFrom
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.model.domain.ProfilePublishBook
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.profile.model.FriendShelfService
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.emptyView.EmptyPresenter
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.renderkit.RenderObservable
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.user.model.UserService
import com.tencent.calvaza.util.WRLog
import moai.rx.ObservableResult

class ProfileLectureAndPublishFragment(user: User) : CalvaZaFragment(), EmptyPresenter {
    // init attribute
    private val mTopBar: TopBar by bindView(R.id.topbar)
    private val mLectureListView: RecyclerView by bindView(R.id.profile_lecture_list)
    private val mEmptyView: EmptyView by bindView(R.id.profile_lecture_empty_view)

    /**
     * Uses the user that UserService returns for the same id, falling back to the passed-in object
     * when that lookup gives null.
     */
    private val mUser: User = WRKotlinService.of<UserService>().getUserById(user.id) ?: user

    /**
     * Lazy, so requireActivity() runs on first use, in onCreateView, when the fragment is
     * attached; requireActivity() throws if it runs while detached.
     */
    private val mProfileLectureAdapter: ProfileLectureAndPublishAdapter by lazy {
        ProfileLectureAndPublishAdapter(requireActivity(), mUser.userVid)
    }

    /**
     * 初始化topbar
     */
    private fun initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        // The profile_work_title string is a format pattern filled with the user's name.
        val title = String.format(
                resources.getString(R.string.profile_work_title),
                mUser.name
        )
        mTopBar.setTitle(title)
    }

    /**
     * Gives EmptyPresenter the bound empty view.
     */
    override var emptyView: EmptyView?
        get() = mEmptyView
        set(value) {

        }

    override var resourcesFetcher: Resources
        get() = resources
        set(value) {

        }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the view bindings after the base class has finished its own teardown.
        WRKotlinKnife.unBind(this)
    }

    private fun isHasLecture(): Boolean {
        // The error handler uses this to tell whether earlier data is still on screen.
        return mProfileLectureAdapter.itemCount > 0
    }

    override fun onBackPressed() {
        // Sets an OK result with the empty payload before the base class handles the back press.
        setFragmentResult(Activity.RESULT_OK, BaseFragment.EMPTY_RESULT)
        super.onBackPressed()
    }

    private fun loadData() {
        val loadNwObservable = mProfileLectureAdapter.refreshObservable()
        val updateShelfObservable = WRKotlinService.of<FriendShelfService>().syncSomeoneShelf(mUser.userVid, true)
        // Wraps the adapter refresh and the shelf sync for mUser.userVid into one
        // RenderObservable, then binds it to this fragment.
        val renderObservable = RenderObservable(loadNwObservable, updateShelfObservable).refreshDBAfterNW()
        bindObservable(renderObservable, object : SimpleRenderSubscriber<Boolean>() {
            override fun render(data: Boolean?, resultType: ObservableResult.ResultType) {
                // Every render, whatever its data or result type, makes the list visible and hides
                // the empty view.
                if (mLectureListView.visibility != View.VISIBLE) {
                    mLectureListView.visibility = View.VISIBLE
                }
                hideEmptyView()
            }

            override fun onErrorReceive(error: Throwable) {
                WRLog.log(Log.ERROR, this@ProfileLectureAndPublishFragment.TAG, "fail load userBookLecture ${mUser.userVid}", error)
                // Errors keep items already shown. For example, a failed reload after five items
                // loaded leaves them visible; only with zero items is the list hidden and the
                // error view shown.
                if (!isHasLecture()) {
                    mLectureListView.visibility = View.GONE
                    showErrorView()
                }
            }
        })

    }

    override fun reload() {
        loadData()
    }

    override fun onCreateView(): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.profile_lecture_fragment, null, false)
        // Binding has to happen here, before any bindView-backed property below is read.
        WRKotlinKnife.bind(this, view)
        initTopBar()
        @Suppress("UNUSED_VARIABLE")
        val topbarHeight = resources.getDimensionPixelSize(com.tencent.calvaza.aidl.R.dimen.topbar_height)
        mLectureListView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Blocks image fetching while the list is dragged or settling and unblocks it once
                // scrolling is idle.
                mProfileLectureAdapter.blockImageFetcher(newState != RecyclerView.SCROLL_STATE_IDLE)
            }

            override fun onScrolled(recyclerView: RecyclerView, x: Int, y: Int) {
                // Feeds the list's scrollY into the top bar, which derives its divider alpha from
                // it.
                mTopBar.computeAndSetDividerAlpha(mLectureListView.scrollY)
            }
        })
        mProfileLectureAdapter.setOnItemClick { service: ProfilePublishBook? ->
            if (service != null) {
                // Items of type 1 open the lecture page for that book, tagged with this user's
                // vid. Any other type opens the book detail page with the Profile source.
                if (service.type == 1) {
                    startFragment(BookLectureFragment(LectureConstructorData(service.book.bookId,
                            BookLectureFrom.Profile).apply { userVid = mUser.userVid }))
                } else {
                    BookEntrance.gotoBookDetailFragment(this, service.book,
                            BookDetailEntranceData(BookDetailFrom.Profile), null)
                }
            }
        }
        mLectureListView.adapter = mProfileLectureAdapter
        // Calls show(true) on the empty view before the first load completes; the first render
        // hides it again.
        mEmptyView.show(true)
        return view
    }

    override fun initDataSource() {
        // First load, through the same path that reload uses.
        loadData()
    }
    companion object {
        private const val TAG = "ProfileLectureAndPublishFragment"
    }
}
