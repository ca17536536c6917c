/*
 * A vertical panel shows an FM program list: a clickable header with a title and an expand arrow
 * sits above a RecyclerView of program rows, and an optional loading row can follow them. setData
 * feeds both the header, whose title count comes from the first item's column, and the adapter.
 * Tapping a row asks the AudioPlayContext to play that review, unless it is already the playing or
 * loading audio, and then informs FMProgramListListener. Rows implement AudioPlayUi, so the play
 * context drives their loading, playing and paused visuals. The play context is handed to each row
 * only when the row is created.
 */
package com.tencent.calvaza.fm.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.alpha.QMUIAlphaLinearLayout
import com.qmuiteam.qmui.c.f
import com.qmuiteam.qmui.widget.QMUILoadingView
import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fm.model.FMService
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.tts.view.TTSSoundWaveDrawable
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.WRTextView
import com.tencent.calvaza.ui.bindView
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.WRUIUtil

import java.util.ArrayList
import java.util.Date

import kotlin.jvm.JvmOverloads

/**
 * The container owns the header and the list, and forwards configuration calls to the header view
 * or the adapter.
 */
class FMProgramListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * The setter forwards the listener to the adapter for row clicks. The header click reads this
     * property when the click happens, so the listener can be set or replaced at any time.
     */
    var listener: FMProgramListListener? = null
        set(value) {
            field = value
            mAdapter.setListener(value)
        }
    private val mAdapter = ProgramListAdapter()
    private val mHeaderView: ProgramListHeaderView
    private val mRecyclerView: RecyclerView  = RecyclerView(context)

    init {
        this.orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.WHITE)
        ViewCompat.setElevation(this, f.dpToPx(12).toFloat())

        // The view is inflated without attaching and then added first, so it sits above the list.
        // The layout's root must be a ProgramListHeaderView or the cast throws.
        mHeaderView = LayoutInflater.from(context).inflate(R.layout.fm_program_header_view, this, false) as ProgramListHeaderView
        addView(mHeaderView)
        mHeaderView.setOnClickListener { listener?.onClickExpandOrCollapse() }

        // The 12dp top padding, together with clipToPadding off, lets rows scroll through the
        // padded area instead of being clipped at it.
        mRecyclerView.setPadding(0, f.dpToPx(12), 0, 0)
        mRecyclerView.clipToPadding = false
        // The list matches the parent in both directions and fills the space below the header.
        addView(mRecyclerView, -1, -1)
        mRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.adapter = mAdapter
    }

    val headerView: View
        get() = mHeaderView
    fun setAudioPlayContext(context: AudioPlayContext) {
        mAdapter.setAudioPlayContext(context)
    }

    fun setData(list: List<ReviewWithExtra>, isPlayingDefaultColumn: Boolean, columnId: String?) {
        // The total count is taken from the first item's column audioCount. An empty list or a
        // missing column gives 0, and the header then leaves the number out. For example, if the
        // first item's column has audioCount 35, the header shows 35.
        val totalCount = if (list.isEmpty()) 0 else list[0].audioColumn?.audioCount ?: 0
        mHeaderView.setTitle(isPlayingDefaultColumn, columnId, totalCount)
        mAdapter.setData(list, isPlayingDefaultColumn, columnId)
    }

    fun setArrowCanExpand(canExpand: Boolean) {
        mHeaderView.setArrowCanExpand(canExpand)
    }

    /**
     * Turning this on or off adds or removes the trailing loading row and refreshes the whole
     * list.
     */
    fun setCanLoadMore(canLoadMore: Boolean) {
        mAdapter.setCanLoadMore(canLoadMore)
    }

    fun setLoadMoreListener(listener: LoadMoreListener) {
        mAdapter.setLoadMoreListener(listener)
    }
    interface FMProgramListListener {
        fun onStartPlayReview(review: Review)
        fun onClickExpandOrCollapse()
    }

    interface LoadMoreListener {
        /**
         * The position passed is the index of the data row being bound. It is never the loading
         * row's position.
         */
        fun tryToLoadMore(position: Int)
    }

    /**
     * The adapter holds the current reviews and the column mode, and appends one loading row when
     * mCanLoadMore is set.
     */
    private class ProgramListAdapter : RecyclerView.Adapter<VH>() {
        private var mData: List<ReviewWithExtra>  = ArrayList()
        private var audioPlayContext: AudioPlayContext? = null

        private var listener: FMProgramListListener? = null
        private var mIsPlayingDefaultColumn = true
        private var mPlayingColumnId: String? = null
        private var loadMoreListener: LoadMoreListener? = null
        /**
         * The default is true, so the loading row shows until it is turned off, even while the
         * data is empty.
         */
        private var mCanLoadMore = true

        companion object {
            val TYPE_NORMAL = 1
            val TYPE_LOAD_MORE = 0

        }

        fun setAudioPlayContext(audioPlayContext: AudioPlayContext?) {
            this.audioPlayContext = audioPlayContext
        }

        /**
         * The list reference is replaced, not copied, and the whole list is redrawn.
         */
        fun setData(list: List<ReviewWithExtra>, isPlayingDefaultColumn: Boolean, columnId: String?) {
            mIsPlayingDefaultColumn = isPlayingDefaultColumn
            mPlayingColumnId = columnId
            this.mData = list
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            // For example, 10 reviews with load-more on give 11 items, and with load-more off they
            // give 10.
            return mData.size + if (mCanLoadMore) 1 else 0
        }

        override fun getItemViewType(position: Int): Int {
            // Only the last position can be the loading row, and only while mCanLoadMore is set.
            // With 10 reviews that is position 10.
            return if (mCanLoadMore && position == getItemCount() - 1) {
                TYPE_LOAD_MORE
            } else TYPE_NORMAL
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            if (viewType == TYPE_LOAD_MORE) {
                val context = parent.context
                val layout = FrameLayout(context)
                val loadingView = QMUILoadingView(context)
                val layoutParams = FrameLayout.LayoutParams(-2, -2)
                layoutParams.gravity = Gravity.CENTER
                layout.addView(loadingView, layoutParams)
                // The loading row has a fixed height from resources and full width, with the
                // spinner centred inside.
                val loadMoreHeight = context.resources.getDimensionPixelSize(R.dimen.loadmore_item_height)
                layout.layoutParams = RecyclerView.LayoutParams(-1, loadMoreHeight)
                return VH(layout)
            } else {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.fm_program_list_item, parent, false) as ProgramListItemView
                // Each row receives the play context known at creation. Calling
                // setAudioPlayContext later does not reach rows already created.
                view.setAudioPlayContext(audioPlayContext)
                return VH(view)
            }
        }

        fun setListener(listener: FMProgramListListener?) {
            this.listener = listener
        }

        fun setCanLoadMore(canLoadMore: Boolean) {
            mCanLoadMore = canLoadMore
            notifyDataSetChanged()
        }

        fun setLoadMoreListener(listener: LoadMoreListener?) {
            this.loadMoreListener = listener
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            // The loading row has nothing to bind.
            if (getItemViewType(position) == TYPE_LOAD_MORE) {
                // load more
            } else {
                val view = holder.itemView as ProgramListItemView
                // Every other position is below mData.size, because the loading row is always
                // last.
                val review = mData[position]
                // The displayed index is 1-based, so position 0 renders as "1.".
                view.render(review, position + 1, mIsPlayingDefaultColumn)
                // The click handler is replaced on every bind, so it always captures the review
                // currently shown by this recycled row.
                view.setOnClickListener {
                    audioPlayContext?.apply {
                        val currentAudioItem = getCurrentAudioItem()
                        if (currentAudioItem != null) {
                            val audioId = review.audioId
                            // A tap on the audio that is already Playing or Loading is ignored. A
                            // paused or stopped audio falls through and goes to audioPlay again.
                            if (currentAudioItem.isSameAudio(audioId)) {
                                val playState = getPlayState(currentAudioItem.audioId)
                                if (playState == AudioPlayState.Playing || playState == AudioPlayState.Loading) {
                                    // nothing to do
                                    return@setOnClickListener
                                }
                            }
                        }
                        // The tapped view itself is passed as the AudioPlayUi, so the context can
                        // update this row's visuals. The last argument is the negation of
                        // mIsPlayingDefaultColumn.
                        ReviewUIHelper.audioPlay(review as Review, this, it as AudioPlayUi, true, !mIsPlayingDefaultColumn)
                        // The listener runs only after audioPlay. When no play context is set, the
                        // tap does nothing at all.
                        listener?.onStartPlayReview(review)
                    }
                }
                // This runs on every bind of a data row, not only the last one, so the receiver
                // gets each bound position while load-more is on.
                if (mCanLoadMore && loadMoreListener != null) {
                    loadMoreListener?.tryToLoadMore(position)
                }
            }
        }

    }
    /**
     * The header shows the list title and an arrow that the container rotates to show the expand
     * or collapse state.
     */
    class ProgramListHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : QMUIAlphaLinearLayout(context, attrs, defStyleAttr) {
        private val mProgramListTitle: WRTextView by bindView<WRTextView>(R.id.program_list_title)
        private val mExpandIconView: ImageView by bindView<ImageView>(R.id.program_list_expand_icon)

        internal fun setArrowCanExpand(canExpand: Boolean) {
            // The rotation is 0 degrees when the list can expand and 180 degrees otherwise.
            mExpandIconView.setRotation((if (canExpand) 0 else 180).toFloat())
        }

        internal fun setTitle(isPlayingDefaultColumn: Boolean, columnId: String?, totalCount: Int) {
            var handled = false
            // A column-specific title is tried only when a non-default column with a non-empty id
            // is playing.
            if (!isPlayingDefaultColumn && !columnId.isNullOrEmpty()) {
                // The column is looked up synchronously through FMService on the calling thread.
                val column = WRKotlinService.of(FMService::class.java).getColumnByColumnId(columnId)
                if (column.columnId != null && !column.columnId.isEmpty()) {
                    // For example, a column named X with 35 programs gives "X · 全部节目 35". A count
                    // of 0 leaves a trailing space and no number.
                    mProgramListTitle.text = "${column.columnName} · 全部节目 ${if (totalCount > 0) totalCount else ""}"
                    handled = true
                }
            }
            // Any case not handled above falls back to a title with today's date formatted by
            // DateUtil.
            if (!handled) {
                mProgramListTitle.text = "节目单 ${DateUtil.getFormat_yyyy_p_MM_p_dd(Date())}"
            }
        }
    }
    /**
     * A single program row shows its index, title and description. While the row is the current
     * audio, the index is swapped for an animated sound-wave icon or a loading spinner.
     */
    class ProgramListItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), AudioPlayUi {
        private val mLeftContainer: FrameLayout by bindView<FrameLayout>(R.id.program_list_left_container)
        private val mIndexView: TextView by bindView<TextView>(R.id.program_list_item_index)
        private val mTitleView: TextView by bindView<TextView>(R.id.program_list_item_title)
        private val mDescriptionView: TextView by bindView<TextView>(R.id.program_list_item_description)
        private val mCurrentImageView: ImageView by bindView<ImageView>(R.id.program_list_column_current)
        private var mLoadingView: QMUILoadingView? = null

        /**
         * The review last rendered lets render skip rebinding when the same review arrives again.
         */
        private var mReview: Review? = null
        private var audioPlayContext: AudioPlayContext? = null
        private var mAudioId: String? = null
        /**
         * The drawable is created lazily, on first use in onFinishInflate.
         */
        private val mSoundWaveDrawable: TTSSoundWaveDrawable by lazy {
            TTSSoundWaveDrawable(context)
        }

        override fun onFinishInflate() {
            super.onFinishInflate()
            // The wave drawable is attached once and stopped, so an idle row shows no animation
            // until setIsCurrent(true).
            mCurrentImageView.setImageDrawable(mSoundWaveDrawable)
            mSoundWaveDrawable.stop()
        }

        fun render(review: ReviewWithExtra, index: Int, isPlayingDefaultColumn: Boolean) {
            // Re-rendering a review equal to the previous one only refreshes the play state and
            // leaves the texts untouched.
            if (review == mReview) {
                if (audioPlayContext != null) {
                    audioPlayContext?.apply {
                        updateUiState(this@ProgramListItemView)
                    }
                }
                return
            }

            this.mReview = review as Review
            // mAudioId is what getAudioId reports to the play context when it matches this row to
            // the current audio.
            this.mAudioId = review.getAudioId()

            // index
            mIndexView.text = String.format("%d.", index)

            // title
            mTitleView.text = AudioUIHelper.getAudioTitle(review)

            // description
            val builder = StringBuilder()
            // In the default column the description is "author · column · 收听 N", and the author
            // part is dropped when there is none. In other columns it is "收听N" with no space. The
            // count is formatted by formatNumberToTenThousand.
            if (isPlayingDefaultColumn) {
                if (review.author != null) {
                    builder.append(review.getAuthor().getName())
                    builder.append(" · ")
                }
                var columnName = ""
                val column = review.audioColumn
                if (column != null) {
                    columnName = column.columnName ?: ""
                }
                builder.append(columnName)
                builder.append(" · 收听 ")
                builder.append(WRUIUtil.formatNumberToTenThousand(review.listenCount.toLong()))
            } else {
                builder.append("收听")
                builder.append(WRUIUtil.formatNumberToTenThousand(review.listenCount.toLong()))
            }
            mDescriptionView.text = builder

            // After a rebind the play context sets the row's visuals, so recycled rows do not keep
            // another review's state.
            audioPlayContext?.apply {
                updateUiState(this@ProgramListItemView)
            }
        }

        /**
         * The current row is tinted in the theme colour and shows the animated wave instead of the
         * index. A row that is not current reverts to gray text and shows its index.
         */
        fun setIsCurrent(isCurrent: Boolean) {
            val titleColor = ContextCompat.getColor(context, if (isCurrent) R.color.app_theme else R.color.config_color_gray_0)
            mTitleView.setTextColor(titleColor)
            val descriptionColor = ContextCompat.getColor(context, if (isCurrent) R.color.app_theme else R.color.config_color_gray_5)
            mDescriptionView.setTextColor(descriptionColor)
            if (isCurrent) {
                mCurrentImageView.visibility = View.VISIBLE
                mSoundWaveDrawable.start()
                mIndexView.visibility = View.GONE
            } else {
                mCurrentImageView.visibility = View.GONE
                mSoundWaveDrawable.stop()
                mIndexView.visibility = View.VISIBLE
            }
        }

        /**
         * While loading, both the index and the wave are hidden, so only the spinner occupies the
         * left container.
         */
        override fun loading(position: Int) {
            showLoadingView(true)
            mIndexView.visibility = View.GONE
            mCurrentImageView.visibility = View.GONE
        }

        /**
         * The spinner is created and added to the left container only the first time it is shown.
         * Later calls only toggle its visibility and animation, and hide calls before that point
         * do nothing.
         */
        private fun showLoadingView(show: Boolean) {
            if (show && mLoadingView == null) {
                mLoadingView = QMUILoadingView(context, resources.getDimensionPixelSize(R.dimen.loading_size_mini), ContextCompat.getColor(context, R.color.loading_color))
                val layoutParams = FrameLayout.LayoutParams(-2, -2)
                layoutParams.gravity = Gravity.CENTER
                mLeftContainer.addView(mLoadingView, layoutParams)
            }
            if (mLoadingView != null) {
                if (mLoadingView != null) {
                    mLoadingView?.visibility = if (show) View.VISIBLE else View.GONE
                }
                if (show) {
                    mLoadingView?.start()
                } else {
                    mLoadingView?.stop()
                }
            }
        }

        /**
         * Playing hides the spinner and marks the row as current.
         */
        override fun start(position: Int) {
            showLoadingView(false)
            setIsCurrent(true)
        }

        /**
         * Pausing and stopping both hide the spinner and restore the non-current look.
         */
        override fun onPaused(position: Int) {
            showLoadingView(false)
            setIsCurrent(false)
        }

        override fun stop() {
            showLoadingView(false)
            setIsCurrent(false)
        }

        /**
         * Every row returns the same key, 0.
         */
        override fun getKey(): Int = 0

        override fun getAudioId(): String? = mAudioId

        override fun setAudioId(audioId: String) {
            this.mAudioId = audioId
        }

        fun setAudioPlayContext(context: AudioPlayContext?) {
            this.audioPlayContext = context
        }
    }
}
