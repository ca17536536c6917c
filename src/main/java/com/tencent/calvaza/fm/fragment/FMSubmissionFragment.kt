/*
 * Lists the audio columns the user can submit a recording to and walks them through picking a book
 * or bookmark for the tapped column. The tapped column's id and type are stored in fields, read
 * back in onFragmentResult once the picker returns, and then passed to the lecture editor. Results
 * from the editor or the bookmark picker are handed back unchanged as this fragment's own result.
 * The list is filled by first syncing contributions through FMService and then reading the columns
 * from the local database.
 */
package com.tencent.calvaza.fm.fragment

import android.app.Activity
import android.graphics.Rect
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tencent.calvaza.CalvaZaFragment
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fm.model.FMService
import com.tencent.calvaza.home.fragment.ShelfSelectFragment
import com.tencent.calvaza.home.fragment.ShelfSelectFragmentConfig
import com.tencent.calvaza.model.customize.BookWithListenInfo
import com.tencent.calvaza.model.domain.AudioColumn
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.lecture.fragment.LectureEditFragment
import com.tencent.calvaza.ui.EmptyView
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.topbar.TopBarShadowHelper
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.WRRecyclerView
import com.tencent.calvaza.ui.bindView
import com.tencent.calvaza.ui.kotlin.EmptyPresenter
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import java.util.HashMap

import rx.Subscriber

class FMSubmissionFragment : CalvaZaFragment(false), EmptyPresenter {
    /**
     * Together with mColumnType, this holds the column tapped in the list until the book picker
     * returns; the pair is reset to "" and -1 once the editor is opened.
     */
    private var mColumnId = ""
    private var mColumnType: Int = -1
    private val mTopBar: TopBar by bindView(R.id.topbar)
    private val mColumnListView: WRRecyclerView by bindView(R.id.fm_column_list)
    private val mEmptyView: EmptyView by bindView(R.id.empty_view)
    /**
     * Created on first access, which needs an attached activity; onCreateView is where it is first
     * touched.
     */
    private val mColumnAdapter: FMColumnAdapter by lazy {
        FMColumnAdapter(activity!!)
    }

    private var savedEmptyView:EmptyView?=null

    

    /**
     * Reads always return the bound view, while an assigned value is kept only in savedEmptyView.
     */
    override var emptyView: EmptyView?
        get() {
            return mEmptyView
        }
        set(emptyView) {
            savedEmptyView = emptyView
        }

    /**
     * Reads return this fragment's resources, and any assigned value is discarded.
     */
    override var resourcesFetcher: Resources
        get() {
            return resources
        }
        set(value) {
    
        }

    

    /**
     * Reload runs the whole sync-then-read pipeline again.
     */
    override fun reload() {
        initDataSource()
    }

    override fun onCreateView(): View? {
        val layoutInflater = LayoutInflater.from(activity)
        val view = layoutInflater.inflate(R.layout.fm_submission_fragment, null, false)

        // The bound properties are read in the very next steps, so binding has to happen first.
        WRKotlinKnife.bind(this, view)

        initTopBar()
        TopBarShadowHelper.init(mTopBar, mColumnListView)

        mColumnListView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Image fetching stays blocked while the list is dragging or settling and resumes
                // only when scrolling reaches idle.
                mColumnAdapter.blockImageFetcher(newState != RecyclerView.SCROLL_STATE_IDLE)
            }
        })

        mColumnListView.layoutManager = object : LinearLayoutManager(context) {
            // New rows default to the full list width and to the height of their own content.
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }

        mColumnListView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Each row gets the horizontal content padding on both sides and a 16dp gap below
                // it, with nothing above.
                val padding = resources.getDimensionPixelSize(R.dimen.content_padding_horizontal)
                outRect.left = padding
                outRect.right = padding

                outRect.bottom = com.qmuiteam.qmui.c.f.dp2px(context, 16)
                outRect.top = 0
            }
        })
        mColumnAdapter.onItemClickListener = object : WRRecyclerView.OnItemClickListener<FMColumnAdapter.ViewHolder> {
            override fun onItemClick(holder: FMColumnAdapter.ViewHolder) {
                // The column comes from the holder's current adapter position, so the click maps
                // to whatever item is at that position now.
                val audioColumn = mColumnAdapter.getItem(holder.adapterPosition)
                // A null columnId is stored as "", which is the same value as the reset state.
                mColumnId = audioColumn.columnId ?: ""
                mColumnType = audioColumn.type
                // Type 0 shows shelf items of type BookWithListenInfo, and type 1 also drops paid
                // and pre-order books. Both types use REQUEST_CODE_SELECT_BOOK, so their results
                // are handled the same way. Type 2 opens a bookmark picker for this column. Any
                // other type does nothing.
                when (mColumnType) {
                    0 -> {
                        val shelfSelectFragmentConfig = ShelfSelectFragmentConfig.Builder()
                                .titleId(R.string.fm_program_record_title)
                                .filter {
                                    it is BookWithListenInfo
                                }
                                .build()
                        val shelfSelectFragment = ShelfSelectFragment(shelfSelectFragmentConfig)
                        startFragmentForResult(shelfSelectFragment, REQUEST_CODE_SELECT_BOOK)
                    }
                    1 -> {
                        val shelfSelectFragmentConfig = ShelfSelectFragmentConfig.Builder()
                                .titleId(R.string.lecture_edit_title)
                                .filter {
                                    it is BookWithListenInfo && !it.paid && !BookHelper.isPreOrderBook(it)
                                }
                                .build()
                        val shelfSelectFragment = ShelfSelectFragment(shelfSelectFragmentConfig)
                        startFragmentForResult(shelfSelectFragment, REQUEST_CODE_SELECT_BOOK)
                        OsslogCollect.logReport(OsslogDefine.AudioColumn.LECTURE_IN_FM_COLUMNS)
                    }
                    2 -> {
                        val bookMarkFragment = FMPickBookMarkFragment(mColumnId)
                        startFragmentForResult(bookMarkFragment, REQUEST_CODE_SELECT_BOOK_MARK)
                        OsslogCollect.logReport(OsslogDefine.AudioColumn.ALOUD_IN_FM_COLUMNS)
                    }
                }
            }
        }
        mColumnListView.adapter = mColumnAdapter

        // The loading state stays up until the subscriber in initDataSource either hides it on
        // completion or swaps in the error view.
        showLoading()
        return view
    }

    private fun initTopBar() {
        mTopBar.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.config_color_bg_white))
        mTopBar.addLeftBackImageButton().setOnClickListener {
            popBackStack()
        }
        mTopBar.setTitle(R.string.audio_do_record_lecture)
        mTopBar.setSubTitle("选择一个栏目")
    }

    override fun initDataSource() {
        // The database read runs once for each item that loadContributions emits, so the list
        // shows the stored columns after the sync. If the sync emits nothing, the database is
        // never read, and onCompleted still hides the empty view over whatever the adapter held
        // before.
        bindObservable(WRKotlinService.of(FMService::class.java)
                .loadContributions()
                .flatMap {
                    WRKotlinService.of(FMService::class.java).getContributionColumnsFromDB()
                },
                object : Subscriber<List<AudioColumn>>() {
                    override fun onCompleted() {
                        hideEmptyView()
                    }

                    override fun onError(e: Throwable) {
                        showErrorView()
                    }

                    override fun onNext(audioColumns: List<AudioColumn>) {
                        // Each emission replaces the adapter's whole data set and then redraws
                        // every row.
                        mColumnAdapter.setData(audioColumns)
                        mColumnAdapter.notifyDataSetChanged()
                    }
                })
    }

    /**
     * Results that are not RESULT_OK are ignored for all three request codes.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, result: HashMap<String, Any>?) {
        if (requestCode == REQUEST_CODE_SELECT_BOOK && resultCode == Activity.RESULT_OK) {
            // When the result map is null, bookId is null and the editor is opened without a book.
            val bookId = result?.let { it["book_id"] as String }
            val lectureEditFragment = LectureEditFragment(bookId, R.string.fm_program_record_title)
            lectureEditFragment.columnId = mColumnId
            lectureEditFragment.columnType = mColumnType
            // The column is cleared before the editor starts so that a later pick cannot reuse an
            // old column.
            mColumnId = ""
            mColumnType = -1
            startFragmentForResult(lectureEditFragment, REQUEST_CODE_EDIT_AUDIO)
        } else if (requestCode == REQUEST_CODE_EDIT_AUDIO && resultCode == Activity.RESULT_OK) {
            setFragmentResult(Activity.RESULT_OK, result)
        }else if (requestCode == REQUEST_CODE_SELECT_BOOK_MARK && resultCode == Activity.RESULT_OK) {
            setFragmentResult(Activity.RESULT_OK, result)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        WRKotlinKnife.unBind(this)
    }

    companion object {
        /**
         * The three codes are kept distinct so onFragmentResult can tell the book picker, the
         * bookmark picker and the editor apart.
         */
        private val REQUEST_CODE_SELECT_BOOK = 1
        private val REQUEST_CODE_EDIT_AUDIO = 3
        private val REQUEST_CODE_SELECT_BOOK_MARK = 2
    }
}
