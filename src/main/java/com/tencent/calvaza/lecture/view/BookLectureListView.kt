package com.tencent.calvaza.lecture.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.reader.container.catalog.chapter.ChapterCatalog
import com.tencent.calvaza.ui.EmptyView
import com.tencent.calvaza.ui.base.WRRecyclerView

/**
 * The play-list panel of the lecture screen (BookLectureListPresenter drives it): a dim mask over
 * the screen and, at the bottom, a container with the list header (BookLectureListHeaderView,
 * id headerView: book title and the jump link), the list (id recyclerView) with an empty view for
 * its loading and error states, and a close button. A tap on the mask or on close closes the
 * panel (the listener's onClickClose); taps inside the container stay there.
 */
class BookLectureListView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** What the panel's clicks ask of its presenter; the header's jump and author clicks too. */
    interface ViewClickListener : BookLectureListHeaderView.Listener {
        override fun onClickAuthor(user: User)

        override fun onClickJump(position: ChapterCatalog.ClickScrollType)

        /** Close (mask or close button) was tapped. */
        fun onClickClose()

        /** The panel was shown. */
        fun onShow()

        /** Retry on the error view was tapped. */
        fun reLoad()
    }

    var listener: ViewClickListener? = null

    private val mMaskView = View(context)
    private val mContainer = LinearLayout(context)
    private val mHeaderView = BookLectureListHeaderView(context)
    private val mRecyclerView = WRRecyclerView(context)
    private val mEmptyView = EmptyView(context)
    private val mCloseButton = ImageView(context)

    init {
        mMaskView.id = R.id.maskView
        mMaskView.setBackgroundColor(MASK_COLOR)
        addView(mMaskView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        mContainer.id = com.tencent.calvaza.ui.R.id.container
        mContainer.orientation = LinearLayout.VERTICAL
        mContainer.setBackgroundColor(Color.WHITE)

        mCloseButton.setImageResource(R.drawable.icon_lecture_close)
        mCloseButton.scaleType = ImageView.ScaleType.CENTER
        val closeSize = (resources.displayMetrics.density * CLOSE_BUTTON_DP).toInt()
        mContainer.addView(mCloseButton, LinearLayout.LayoutParams(closeSize, closeSize).apply {
            gravity = Gravity.END
        })

        mHeaderView.id = R.id.headerView
        mContainer.addView(mHeaderView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT))

        val listArea = FrameLayout(context)
        mRecyclerView.id = R.id.recyclerView
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        listArea.addView(mRecyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        mEmptyView.visibility = View.GONE
        listArea.addView(mEmptyView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        mContainer.addView(listArea, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))

        // the container covers the lower part of the screen, the mask shows above it
        addView(mContainer, LayoutParams(LayoutParams.MATCH_PARENT,
                (resources.displayMetrics.heightPixels * CONTAINER_HEIGHT_RATIO).toInt(), Gravity.BOTTOM))
        visibility = View.GONE
    }

    /** Connects the panel's clicks (mask, container, close, header) to the listener. */
    fun addEvent() {
        mMaskView.setOnClickListener { onClickMaskView(it) }
        mContainer.setOnClickListener { onClickContainer(it) }
        mCloseButton.setOnClickListener { listener?.onClickClose() }
        mHeaderView.listener = object : BookLectureListHeaderView.Listener {
            override fun onClickJump(level: ChapterCatalog.ClickScrollType) {
                listener?.onClickJump(level)
            }

            override fun onClickAuthor(author: User) {
                listener?.onClickAuthor(author)
            }
        }
    }

    fun onClickMaskView(view: View) {
        listener?.onClickClose()
    }

    /** Taps inside the list area are taken here so they do not reach the mask. */
    fun onClickContainer(view: View) {
    }

    fun show() {
        visibility = View.VISIBLE
        listener?.onShow()
    }

    fun hide() {
        visibility = View.GONE
    }

    fun displayHeaderView(display: Boolean) {
        mHeaderView.visibility = if (display) View.VISIBLE else View.GONE
    }

    fun showLoading() {
        mEmptyView.show(true)
        mRecyclerView.visibility = View.GONE
    }

    fun hideLoading() {
        mEmptyView.hide()
        mRecyclerView.visibility = View.VISIBLE
    }

    /** The load failed: the error text with a retry that reloads through the listener. */
    fun showErrorView() {
        mRecyclerView.visibility = View.GONE
        mEmptyView.show(false, resources.getString(R.string.load_error), null,
                ERROR_BUTTON_TEXT, OnClickListener {
            showLoading()
            listener?.reLoad()
        })
    }

    companion object {
        private const val MASK_COLOR = 0x80000000.toInt()
        private const val CONTAINER_HEIGHT_RATIO = 0.7f
        private const val CLOSE_BUTTON_DP = 44
        // the retry text the app's other error views (EmptyPresenter) show
        private const val ERROR_BUTTON_TEXT = "重试"
    }
}
