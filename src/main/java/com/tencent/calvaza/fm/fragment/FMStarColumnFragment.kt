package com.tencent.calvaza.fm.fragment

import android.app.Activity
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import com.tencent.calvaza.CalvaZaFragment
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fm.model.FMService
import com.tencent.calvaza.model.domain.AudioColumn
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.ui.EmptyView
import com.tencent.calvaza.ui.base.MatchParentLinearLayoutManager
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.WRRecyclerView
import com.tencent.calvaza.ui.bindView
import com.tencent.calvaza.ui.kotlin.EmptyPresenter
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.imgloader.ImageFetcher
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import rx.Observable
import java.util.HashMap

/**
 * The list of the columns the user collected, opened from the edit button of the FM page's column
 * bar (StarColumnAdapter rows). Tapping a row returns its id as "column_id" and closes the page,
 * so the FM page switches to that column; the star of a row collects or drops the column. When a
 * star changed, closing returns RESULT_OK without a column, so the FM page reloads its bar and
 * programs.
 */
class FMStarColumnFragment : CalvaZaFragment(false), EmptyPresenter {
    // the page has the same parts as the submission page: top bar, column list, empty view
    private val mTopBar: TopBar by bindView(R.id.topbar)
    private val mColumnListView: WRRecyclerView by bindView(R.id.fm_column_list)
    private val mEmptyView: EmptyView by bindView(R.id.empty_view)

    private val mImageFetcher: ImageFetcher by lazy { ImageFetcher(activity) }
    private val mAdapter: StarColumnAdapter by lazy { StarColumnAdapter(mImageFetcher) }
    private val mFMService = WRKotlinService.of(FMService::class.java)

    /** Set once a star was changed here. */
    private var mStarChanged = false

    override var emptyView: EmptyView?
        get() = mEmptyView
        set(emptyView) {}

    override var resourcesFetcher: Resources
        get() = resources
        set(value) {}

    override fun onCreateView(): View? {
        val view = LayoutInflater.from(activity).inflate(R.layout.fm_submission_fragment, null, false)
        WRKotlinKnife.bind(this, view)

        mTopBar.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.config_color_bg_white))
        mTopBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        mTopBar.setTitle(R.string.fm_name)

        mColumnListView.layoutManager = MatchParentLinearLayoutManager(context)
        mAdapter.listener = object : StarColumnAdapter.StarColumnListListener {
            override fun onItemClick(audioColumn: AudioColumn) {
                val data = HashMap<String, Any>()
                data["column_id"] = audioColumn.columnId ?: ""
                setFragmentResult(Activity.RESULT_OK, data)
                popBackStack()
            }

            override fun toggleColumnStar(view: View, audioColumn: AudioColumn) {
                toggleStar(view, audioColumn)
            }
        }
        mColumnListView.adapter = mAdapter

        showLoading()
        return view
    }

    override fun reload() {
        showLoading()
        initDataSource()
    }

    override fun initDataSource() {
        // the stored list first, then the list again once the server's list is stored
        val local = mFMService.getCollectColumnListFromDB(true)
        val remote = mFMService.loadCollectColumnList(true).flatMap { mFMService.getCollectColumnListFromDB(true) }
        bindObservable(Observable.concat(local, remote), { columns: List<AudioColumn> ->
            mAdapter.setAudioColumns(columns)
            if (columns.isEmpty()) {
                showEmpty()
            } else {
                hideEmptyView()
            }
        }, { _: Throwable ->
            if (mAdapter.itemCount == 0) {
                showErrorView()
            }
        })
    }

    private fun toggleStar(view: View, column: AudioColumn) {
        val columnId = column.columnId ?: return
        val star = !column.isStared
        // disabled until the server answers, so one tap sends one request
        view.isEnabled = false
        bindObservable(mFMService.starColumn(columnId, star), { success: Boolean ->
            view.isEnabled = true
            if (success) {
                column.isStared = star
                view.isSelected = star
                mStarChanged = true
                OsslogCollect.logReport(if (star) OsslogDefine.AudioColumn.COLLECT_IN_COLLECT_LIST
                else OsslogDefine.AudioColumn.CANCEL_COLLECT_IN_COLLECT_LIST)
            } else {
                Toasts.s("收藏失败")
            }
        }, { _: Throwable ->
            view.isEnabled = true
            Toasts.s("收藏失败")
        })
    }

    override fun onBackPressed() {
        if (mStarChanged) {
            setFragmentResult(Activity.RESULT_OK, HashMap<String, Any>())
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        WRKotlinKnife.unBind(this)
    }
}
