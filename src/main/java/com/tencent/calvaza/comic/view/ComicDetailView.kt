/*
 * Builds a comic detail screen as one frame layout that stacks a chapter list, a bottom action
 * bar, an empty view, a top bar and a pinned copy of the section header. Callers push book, extra,
 * chapter, reading-count and related data through the refresh methods, which store it on the
 * adapter and, where needed, re-render the pinned header, the title and the bottom buttons. An
 * item decoration drives the scroll-linked state: on every draw it fades the top-bar title in or
 * out and shows the pinned header once the list reaches the adapter's section-bar position. Taps
 * are forwarded to one ActionListener that the adapter and the pinned header share.
 */
package com.tencent.calvaza.comic.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.f_2
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.readingstatservice.model.BookRelated
import com.tencent.calvaza.review.view.TopBaSuperScriptButtonHolder
import com.tencent.calvaza.ui.GuestOnClickWrapper
import com.tencent.calvaza.ui._WRFrameLayout
import com.tencent.calvaza.ui.base.DoubleClickListener
import com.tencent.calvaza.ui.base.MatchParentLinearLayoutManager
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.topbar.TopBarShadowHelper
import com.tencent.calvaza.util.WRUIUtil
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.layoutInflater

class ComicDetailView(context: Context) : _WRFrameLayout(context) {

    /**
     * Setting the listener also hands it to the adapter and the pinned header. The click lambdas
     * below read this property at tap time, so a listener assigned after construction still
     * receives every tap without rebinding.
     */
    var actionListener: ComicDetailView.ActionListener? = null
        set(value) {
            field = value
            mAdapter.actionListener = value
            mFakeSectionBar.actionListener = value
        }
    /**
     * True as soon as the adapter reports at least one item, whatever its type.
     */
    val hasData: Boolean
        get() = mAdapter.itemCount > 0
    private val mAdapter: ComicDetailAdapter
    private val mRecyclerView: RecyclerView
    val emptyView: EmptyView
    private val mBottomBar: ViewGroup
    private lateinit var mBottomReadButton: View
    private lateinit var mBottomAddToShelfButton: TextView
    private lateinit var mBottomPromoteButton: View
    private lateinit var mBottomRSSButton: TextView
    private val mTopBar: TopBar
    /**
     * Pinned copy of the section header under the top bar; onDrawOver shows it only while the top
     * visible row is at or past the adapter's section-bar position.
     */
    private val mFakeSectionBar: ComicDetailSectionHeaderView
    private lateinit var mTopBarReviewButtonHolder: TopBaSuperScriptButtonHolder
    private var mTopBarShadowHelper: TopBarShadowHelper
    /**
     * Loaded on first use by refreshShelfButtonState, and only for the in-shelf state.
     */
    private val mShelfDrawable: Drawable? by lazy {
        f_2.a(getContext(), com.tencent.calvaza.eink.R.drawable.icon_follow_followed)
    }
    /**
     * Chooses the direction of the next scrollToBottomOrNot jump. The setter flips the pinned
     * header's icon, and getItemOffsets copies the value onto in-list section headers as they are
     * laid out, so both copies agree.
     */
    private var mIsScrollToBottom = false
        set(value) {
            field = value
            mFakeSectionBar.updateOperateIconState(value)
        }
    /**
     * Distance in pixels the header row must scroll above the list top before the title is
     * animated in.
     */
    private val mTitleBeginAlphaTop = resources.getDimensionPixelOffset(com.tencent.calvaza.eink.R.dimen.article_topbar_start_animate_offset)

    /**
     * Children are added in this order, so later ones draw on top: list, bottom bar, empty view,
     * top bar, then pinned header.
     */
    init {
        mAdapter = ComicDetailAdapter(context)
        backgroundColor = androidx.core.content.a.a(context, com.tencent.calvaza.aidl.R.color.config_color_white)
        mRecyclerView = RecyclerView(context).apply {
            adapter = mAdapter
            setBackgroundColor(androidx.core.content.a.a(getContext(), com.tencent.calvaza.ui.R.color.config_color_background))
            setPadding(0, 0, 0, h.b(getContext(), 8))
            // Lets rows draw through the bottom padding while the padding still leaves space after
            // the final item.
            clipToPadding = false

            layoutManager = MatchParentLinearLayoutManager(context).apply {
                orientation = RecyclerView.VERTICAL
            }
        }

        // The margins keep the list between the top bar and the bottom bar, which are separate
        // children of this same frame and would otherwise cover its ends.
        addView(mRecyclerView, ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT).apply {
            topMargin = resources.getDimensionPixelOffset(com.tencent.calvaza.aidl.R.dimen.topbar_height)
            bottomMargin = resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.toolbar_height_higher)
        })

        mBottomBar = context.layoutInflater.inflate(com.tencent.calvaza.eink.R.layout.book_information_toolbar_view, this, false) as ViewGroup
        mBottomReadButton = mBottomBar.findViewById<View>(com.tencent.calvaza.eink.R.id.book_information_operation_read).apply {
            setOnClickListener { actionListener?.onClickReadButton() }
        }
        // The listen button is always hidden on this screen.
        mBottomBar.findViewById<View>(com.tencent.calvaza.eink.R.id.book_information_operation_listen).apply {
            visibility = View.GONE
        }
        mBottomAddToShelfButton = mBottomBar.findViewById<TextView>(com.tencent.calvaza.eink.R.id.book_information_operation_addShelf).apply {
            setOnClickListener { actionListener?.onClickAddtoShelfButton() }
        }
        mBottomPromoteButton = mBottomBar.findViewById(com.tencent.calvaza.eink.R.id.book_information_operation_promote)
        mBottomRSSButton = mBottomBar.findViewById<TextView>(com.tencent.calvaza.eink.R.id.book_information_operation_rss).apply {
            setOnClickListener { actionListener?.onBookSubscribe() }
        }
        addView(mBottomBar)

        emptyView = EmptyView(context).apply {
            setBackgroundColor(androidx.core.content.a.a(context, com.tencent.calvaza.aidl.R.color.app_bg))
            // Being clickable, the empty view consumes taps so they do not reach the list beneath
            // it. It stays hidden until a caller shows it through the public property.
            isClickable = true
            visibility = View.GONE
        }
        addView(emptyView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT).apply {
            topMargin = resources.getDimensionPixelOffset(com.tencent.calvaza.aidl.R.dimen.topbar_height)
        })

        mTopBar = TopBar(context).apply {
            setTitleGravity(Gravity.LEFT)
            setTitle(null)
            handleTitleContainerVisibilityIfNeeded()
            addRightImageButton(com.tencent.calvaza.eink.R.drawable.icon_topbar_share, com.tencent.calvaza.ui.R.id.topbar_share_button).setOnClickListener {
                actionListener?.onClickShareButton()
            }
            mTopBarReviewButtonHolder = TopBaSuperScriptButtonHolder.getReadingTodayButtonAndSuperScriptHolder(getContext(), this)
            // Hidden until refreshReadingCount receives a positive count.
            mTopBarReviewButtonHolder.setShow(false)
            mTopBarReviewButtonHolder.button.setOnClickListener(GuestOnClickWrapper.wrap {
                actionListener?.goToReadingToday()
            })
            addLeftBackImageButton().setOnClickListener {
                actionListener?.onClickBackButton()
            }

            // A double tap on the top bar jumps to the top and resets the toggle, so the next
            // scrollToBottomOrNot call goes to the end again.
            setOnClickListener(object : DoubleClickListener() {
                override fun onDoubleClick(v: View?) {
                    mIsScrollToBottom = false
                    mRecyclerView.layoutManager?.scrollToPosition(0)

                }
            })
            // The top bar's height uses the same dimension as the top margin of the list, the
            // empty view and the pinned header.
            this@ComicDetailView.addView(this, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, resources.getDimensionPixelOffset(com.tencent.calvaza.aidl.R.dimen.topbar_height)))
        }

        mFakeSectionBar = ComicDetailSectionHeaderView(context).apply {
            // Passing null still marks the view clickable, so taps on the pinned bar are consumed
            // instead of reaching the rows underneath.
            setOnClickListener(null)
            h.b(this, androidx.core.content.a.a(context, com.tencent.calvaza.aidl.R.color.app_bg))
            onlyShowBottomDivider(
                    0,
                    0,
                    1,
                    androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.config_color_separator)
            )
            setShadowElevation(WRUIUtil.ShadowTools.SHADOW_ELEVATION)
            setShadowAlpha(0.1f)
            // Hidden until onDrawOver finds the list scrolled to the section bar.
            visibility = View.GONE
        }
        addView(mFakeSectionBar, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, h.b(getContext(), 48)).apply {
            topMargin = resources.getDimensionPixelOffset(com.tencent.calvaza.aidl.R.dimen.topbar_height)
        })

        mTopBarShadowHelper = TopBarShadowHelper.init(mTopBar, mRecyclerView)

        mRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val pos = parent.getChildAdapterPosition(view)
                // getItemOffsets serves as a hook to style each row when it is laid out. Section
                // headers get a top gap and the current scroll-toggle icon state, so a recycled
                // header matches the pinned copy.
                if (view is ComicDetailSectionHeaderView) {
                    outRect.set(0, h.b(getContext(), 8), 0, 0)
                    view.updateOperateIconState(mIsScrollToBottom)
                    view.onlyShowBottomDivider(
                            0,
                            0,
                            1,
                            androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.config_color_separator)
                    )
                } else if (view is ComicDetailChapterView) {
                    // Example: with 10 items and a chapter at position 9, pos + 1 = 10 falls
                    // outside 0 until 10, so the last chapter gets no divider.
                    val count = parent.adapter!!.itemCount
                    // only draw the divider when the next item is a chapter (view type 2)
                    if ((pos + 1) in 0 until count &&
                            parent.adapter?.getItemViewType(pos + 1) == 2) {
                        val padding = resources.getDimensionPixelOffset(com.tencent.calvaza.aidl.R.dimen.content_padding_horizontal)
                        view.onlyShowBottomDivider(
                                padding,
                                padding,
                                1,
                                androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.config_color_separator)
                        )
                    }
                }
            }

            // Runs after every list draw, so it acts as a per-frame scroll hook.
            override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                super.onDrawOver(c, parent, state)
                // The row under the horizontal centre of the top edge is the top visible row; when
                // no row is there, position 0 is assumed.
                val child = parent.findChildViewUnder((parent.width / 2).toFloat(), 0f)
                val position = if (child == null) {
                    0
                } else {
                    parent.getChildAdapterPosition(child)
                }
                // Minus child.top is how far the header has scrolled above the list. With
                // mTitleBeginAlphaTop at 100, a header at top -40 keeps the title hidden, while a
                // header at -120, or any non-header row on top, shows it. An empty adapter also
                // hides it.
                if (child is ComicDetailHeaderView && -child.top < mTitleBeginAlphaTop) {
                    mTopBar.animateTitleView(false)
                } else {
                    if (parent.adapter?.itemCount == 0) {
                        mTopBar.animateTitleView(false)
                    } else {
                        mTopBar.animateTitleView(true)
                    }
                }

                // Example: with mSectionBarPosition 3, once row 3 or later is on top, the pinned
                // bar appears and the top-bar divider is set to zero alpha. Otherwise the bar is
                // hidden and the top bar is handed back to the shadow helper.
                if (position >= (parent.adapter as ComicDetailAdapter).mSectionBarPosition) {
                    mFakeSectionBar.visibility = View.VISIBLE
                    mRecyclerView.clearOnScrollListeners()
                    mTopBar.setDividerAlpha(0)
                } else {
                    mFakeSectionBar.visibility = View.GONE
                    mTopBarShadowHelper.handle(mRecyclerView)
                }
            }
        })
    }

    /**
     * True only when BookHelper reports the book sold out, neither the book nor its chapters are
     * paid, and it is not permanently sold out; a null book gives false.
     */
    private fun isSoldOut(book: Book?): Boolean {
        return book?.run {
            BookHelper.isSoldOut(this) &&
                    !this.paid && !this.isChapterPaid &&
                    !BookHelper.isPermanentSoldOut(this)
        } ?: false
    }

    /**
     * Sold-out books show only the subscribe button; otherwise read and add-to-shelf show and
     * subscribe is hidden.
     */
    private fun renderSoldOutOrNot(IsSoldOut: Boolean) {
        mBottomReadButton.visibility = if (IsSoldOut) View.GONE else View.VISIBLE
        mBottomAddToShelfButton.visibility = if (IsSoldOut) View.GONE else View.VISIBLE
        mBottomRSSButton.visibility = if (IsSoldOut) View.VISIBLE else View.GONE
    }

    /**
     * With a null book the pinned header is left as it was. Both refreshBook and refreshData call
     * this, so the header is re-rendered whichever of the book or the chapters arrives last.
     */
    private fun updateFakeSectionBar(book: Book?, data: List<Chapter>) {
        book?.let {
            mFakeSectionBar.render(book, data)
        }
    }

    /**
     * Every method has an empty default, so implementers override only the ones they need;
     * extending the adapter's listener lets one object serve this view, the adapter and the pinned
     * header.
     */
    interface ActionListener: ComicDetailAdapter.ActionListener {
        fun onClickBackButton() {}
        fun onClickReadButton() {}
        fun onClickShareButton() {}
        fun onClickAddtoShelfButton() {}
        fun onBookSubscribe() {}
    }

    /**
     * The book is stored on the adapter first because updateFakeSectionBar reads it back from
     * there. A null book clears the adapter's book but keeps the previous title and button state.
     */
    fun refreshBook(book: Book?) {
        mAdapter.mBook = book
        updateFakeSectionBar(mAdapter.mBook, mAdapter.mData)
        book?.let {
            mTopBar.setTitle(it.title)
            mAdapter.mIsSoldOut = isSoldOut(book)
            renderSoldOutOrNot(isSoldOut(book))
        }
    }

    /**
     * Only stores the value on the adapter; nothing here re-renders.
     */
    fun refreshBookExtra(bookExtra: BookExtra?) {
        mAdapter.mBookExtra = bookExtra
    }

    fun refreshData(mutableList: MutableList<Chapter>) {
        mAdapter.mData = mutableList
        updateFakeSectionBar(mAdapter.mBook, mAdapter.mData)
    }

    /**
     * A count of zero or less leaves the button as it was, so once shown it stays visible.
     */
    fun refreshReadingCount(count: Int) {
        mAdapter.mReadingCount = count
        if (count > 0) {
            mTopBarReviewButtonHolder.setShow(true)
            mTopBarReviewButtonHolder.showSuperScriptCount(count)
        }
    }

    fun refreshRelated(bookRelated: BookRelated?) {
        mAdapter.mBookRelated = bookRelated
    }

    /**
     * The in-shelf label is built together with the followed icon; the other state uses the plain
     * resource string.
     */
    fun refreshShelfButtonState(alreadyInShelf: Boolean) {
        mBottomAddToShelfButton.text = if (alreadyInShelf) {
            h.a(true, h.b(context, 5),
                    "\u5df2\u52a0\u5165\u4e66\u67b6",
                    mShelfDrawable)
        } else {
            context.resources.getString(com.tencent.calvaza.eink.R.string.add_to_shelf)
        }
    }

    /**
     * The subscribed string is formatted with subscribeCount. The button is disabled and made
     * unclickable while subscribed, so a second subscribe tap does nothing.
     */
    fun renderSubscribe(subscribed: Boolean, subscribeCount: Int) {
        mBottomRSSButton.text = if (subscribed) {
            resources.getString(com.tencent.calvaza.eink.R.string.book_subscribed).format(subscribeCount)
        } else {
            resources.getString(com.tencent.calvaza.eink.R.string.book_subscribe)
        }
        mBottomRSSButton.isEnabled = !subscribed
        mBottomRSSButton.isClickable = !subscribed
    }

    /**
     * Alternates between two jumps. The first goes to the last item. The next puts the row just
     * after the section bar directly below the pinned bar; with mSectionBarPosition 3, row 4 lands
     * mFakeSectionBar.height pixels from the top, so the pinned bar does not hide it. The flag
     * flips after each jump.
     */
    fun scrollToBottomOrNot() {
        if (mIsScrollToBottom) {
            (mRecyclerView.layoutManager as LinearLayoutManager)
                    .scrollToPositionWithOffset((mRecyclerView.adapter as ComicDetailAdapter).mSectionBarPosition + 1, mFakeSectionBar.height)
        } else {
            mRecyclerView
                    .layoutManager
                    ?.scrollToPosition( (mRecyclerView.adapter?.itemCount ?: 0)  - 1)
        }
        mIsScrollToBottom = !mIsScrollToBottom
    }
}
