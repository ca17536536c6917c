/*
 * Builds a lecture page header entirely in code. It is a vertical column holding a book cover, a
 * title, an optional rank image, info text, a player control, a row of buy, shelf and source
 * buttons, a slot where a toggle view and a progress view overlap, and a hidden
 * membership-purchase row. The constructor creates every child and assigns each lateinit field, so
 * all of them can be read as soon as the view exists. Taps leave through the optional listener,
 * from the membership row and from books in the nested BookLectureItemView, whose BookAdapter
 * builds BookItemView cells sized from the display width. The scroll overrides report no scroll of
 * their own and keep no state.
 */
package com.tencent.calvaza.lecture.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.nestedScroll.b_2
import com.qmuiteam.qmui.nestedScroll.c_2
import com.qmuiteam.qmui.widget.f_2
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.lecture.SketchLayout
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.ui.BookCoverView
import com.tencent.calvaza.ui.BookGridItemView
import com.tencent.calvaza.ui.base.RatioImageView
import com.tencent.calvaza.ui.base.WRButton
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.util.WRUIHelper
import com.tencent.calvaza.util.WRUIUtil
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.g_2
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

@SuppressLint("ViewConstructor")
class BookLectureHeadView(context: Context): _LinearLayout(context), c_2, g_2 {

    /**
     * Used only in BookLectureItemView's item width formula, where it is subtracted twice, once
     * for each side.
     */
    private val ph = h.a(context, com.tencent.calvaza.ui.R.dimen.content_padding_horizontal_medium)

    lateinit var bookCoverView: BookCoverView
    lateinit var titleView: WRTextView
    lateinit var mRankListInfoView: RatioImageView
    lateinit var infoView: WRQQFaceView
    lateinit var bookLecturePlayerControlView: BookLecturePlayerControlView
    lateinit var buyButton: WRButton
    lateinit var shelfButton: WRButton
    lateinit var sourceButton: WRButton
    lateinit var bookLectureToggleView: BookLectureToggleView
    lateinit var bookLectureProgressView: BookLectureProgressRecordView
    lateinit var bookLectureToggleViewGroup: FrameLayout
    lateinit var bookCoverViewGroup: LinearLayout
    /**
     * A val set once at the end of init, unlike the lateinit fields above; it starts GONE.
     */
    val memberShipBuyItemView: MemberShipBuyItemView

    /**
     * Every call goes through a safe call, so while this is null, book taps and membership taps
     * are silently dropped.
     */
    var listener: ActionListener? = null

    init {
        orientation = LinearLayout.VERTICAL
        setBackgroundResource(com.tencent.calvaza.aidl.R.color.white)
        // Only used as the bottom margin of the membership row.
        val bookLectureDes = h.b(context, 8)
        // Reserves bottom space equal to the bottombar_height dimension, below the membership row.
        setPadding(0, 0, 0, h.a(context, com.tencent.calvaza.eink.R.dimen.bottombar_height))
        frameLayout {
            linearLayout {
                orientation = LinearLayout.VERTICAL
                clipChildren = false
                clipToPadding = false
                val bookCover = ankoView({ BookCoverView(it) }, 0) {
                }.lparams(h.a(context, com.tencent.calvaza.eink.R.dimen.lecture_header_bookcover_width), wrapContent) {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
                bookCoverView = bookCover
                val bookTitle = ankoView({ WRTextView(it) }, 0) {
                    textSize = WRUIHelper.textSize(context, 21f).toFloat()
                    typeface = Typeface.DEFAULT_BOLD
                    setLineSpacing(h.b(context, 1).toFloat(), 1f)
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END
                    gravity = Gravity.CENTER_HORIZONTAL
                }.lparams(width = matchParent, height = wrapContent) {
                    topMargin = h.a(context, com.tencent.calvaza.eink.R.dimen.lecture_header_title_margin_top)
                }
                titleView = bookTitle
                // Starts GONE with a fixed height and wrapped width, so it takes no space until a
                // caller shows it.
                mRankListInfoView = ankoView({ RatioImageView(it) }, 0) {
                    this.ratio = 3.0f
                    visibility = View.GONE
                }.lparams(width = wrapContent, height = h.b(context, 20)) {
                    gravity = Gravity.CENTER_HORIZONTAL
                    topMargin = h.b(context, 8)
                    bottomMargin = h.b(context, 2)
                }
                val infoText = ankoView({ WRQQFaceView(it) }, 0) {
                    textSize = WRUIHelper.textSizeInPixel(context, 14f).toFloat()
                }.lparams(width = wrapContent, height = wrapContent) {
                    gravity = Gravity.CENTER_HORIZONTAL
                    topMargin = h.a(context, com.tencent.calvaza.eink.R.dimen.lecture_header_infotext_margin_top)
                }
                infoView = infoText
                val control = ankoView({ BookLecturePlayerControlView(it) }, 0) {
                }.lparams(matchParent, wrapContent) {
                    topMargin = h.a(context, com.tencent.calvaza.eink.R.dimen.lecture_header_control_margin_top)
                }
                bookLecturePlayerControlView = control
                ankoView({ SketchLayout(it) }, 0) {
                    val btnPh = h.a(context, com.tencent.calvaza.eink.R.dimen.lecture_header_sketch_btn_padding_horizontal)
                    val btnPv = h.a(context, com.tencent.calvaza.eink.R.dimen.lecture_header_sketch_btn_padding_vertical)
                    // A local helper for shared padding, 13f text and bold type; it is applied at
                    // the end, once all three buttons exist.
                    fun initButton(button: WRButton) = button.run {
                        h.d(this, btnPh)
                        h.h(this, btnPv)
                        textSize = WRUIHelper.textSize(context, 13f).toFloat()
                        typeface = Typeface.DEFAULT_BOLD
                    }
                    val buy = ankoView({ WRButton(ContextThemeWrapper(it, com.tencent.calvaza.ui.R.style.btn_small)) }, 0) {
                        setButtonType(8)
                        text = "购买"
                    }
                    buyButton = buy
                    // Only the buy button starts hidden; shelf and source are visible from
                    // construction.
                    buy.visibility = View.GONE
                    val shelf = ankoView({ WRButton(ContextThemeWrapper(it, com.tencent.calvaza.ui.R.style.btn_small)) }, 0) {
                        setButtonType(8)
                        text = "加入书架"
                    }
                    shelfButton = shelf
                    val source = ankoView({ WRButton(ContextThemeWrapper(it, com.tencent.calvaza.ui.R.style.btn_small)) }, 0) {
                        setButtonType(8)
                        text = "查看原文"
                    }
                    sourceButton = source
                    initButton(buyButton)
                    initButton(shelfButton)
                    initButton(sourceButton)
                }.lparams(width = wrapContent, height = wrapContent) {
                    gravity = Gravity.CENTER_HORIZONTAL
                    topMargin = h.a(context, com.tencent.calvaza.eink.R.dimen.lecture_header_sketch_margin_top)
                }
                // The toggle view and the progress view overlap in one frame of fixed height, and
                // both start GONE; the frame itself is kept in bookLectureToggleViewGroup.
                frameLayout {
                    bookLectureToggleView = ankoView({ BookLectureToggleView(it) }, 0) {
                        visibility = View.GONE
                    }.lparams(matchParent, matchParent)
                    bookLectureProgressView = ankoView({ BookLectureProgressRecordView(it) }, 0) {
                        visibility = View.GONE
                    }.lparams(matchParent, wrapContent)
                }.lparams(matchParent, h.b(context, 64)) {
                    topMargin = h.a(context, com.tencent.calvaza.eink.R.dimen.lecture_header_lastprogress_margin_top)
                    val horizontalMargin = h.a(context, com.tencent.calvaza.eink.R.dimen.lecture_header_lastprogress_margin_horizontal)
                    leftMargin = horizontalMargin
                    rightMargin = horizontalMargin
                }.let { bookLectureToggleViewGroup = it }
            }.lparams(width = FrameLayout.LayoutParams.MATCH_PARENT, height = FrameLayout.LayoutParams.WRAP_CONTENT).let { bookCoverViewGroup = it }
        }.lparams(width = matchParent, height = wrapContent) {
            val horizontalMargin = h.a(context, com.tencent.calvaza.eink.R.dimen.lecture_header_padding_horizontal)
            leftMargin = horizontalMargin
            rightMargin = horizontalMargin
            topMargin = h.a(context, com.tencent.calvaza.eink.R.dimen.lecture_header_padding_top)
        }
        val memberView = MemberShipBuyItemView(context).apply {
            layoutParams = LinearLayout.LayoutParams(matchParent, h.b(context, 64)).apply {
                bottomMargin = bookLectureDes
            }
            // Routes the row's buy tap to onClickBuyMembership on the listener, if one is set.
            this.onBuyClick = {
                this@BookLectureHeadView.listener?.onClickBuyMembership()
            }
        }
        addView(memberView)
        memberView.visibility = View.GONE
        memberShipBuyItemView = memberView

    }

    interface ActionListener {
        fun onClickBookLectureItem(book: Book)
        fun onClickBuyMembership()
    }

    /**
     * A member extension, because BookLectureItemView is an inner class and needs a
     * BookLectureHeadView instance in scope to be constructed.
     */
    inline fun ViewManager.bookLectureItemView(init: BookLectureItemView.() -> Unit): BookLectureItemView = ankoView(
            { BookLectureItemView(it) }, 0, init
    )

    inner class BookLectureItemView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): LinearLayout(context, attrs, defStyleAttr), g_2 {

        // The last measured width seen in onLayout; it starts at 0, so the first layout with a
        // real width counts as a change.
        private var mCurrentWidth = 0

        // Read by createView for the cell width and by BookItemView init for the cover size, so it
        // must be recomputed before the adapter creates views.
        private var itemWidth = h.a(context, com.tencent.calvaza.ui.R.dimen.book_cover_width_in_book_detail_recommend)
        private var itemSpace = h.b(context, 16)

        init {
            orientation = HORIZONTAL
            clipToPadding = false
            clipChildren = false
        }

        private val mBookAdapter = BookAdapter(this)

        // Computes the width before setup, because new cells size themselves from itemWidth when
        // they are built. Example: a display width of 1080, ph of 48 and itemSpace of 48 give
        // (1080 - 96 - 144) / 4 = 210 per cell, with four cells separated by three gaps. The list
        // is stored so that onLayout can rebuild it.
        fun render(books: List<Book>) {
            itemWidth = ((WRUIUtil.getAppDisplayWidth(context, this@BookLectureItemView) - ph * 2 - itemSpace * 3) / 4)
            mBookAdapter.clear()
            mCurrentBooks = books
            books.forEach {
                mBookAdapter.addItem(it)
            }
            mBookAdapter.setup()
        }

        // Empty until render is called, so onLayout skips rebuilding before any books arrive.
        private var mCurrentBooks: List<Book> = emptyList()

        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            super.onLayout(changed, left, top, right, bottom)
            // Rebuilds only when the measured width changes and books exist. The new item width
            // still comes from the app display width, not from measuredWidth, so the width change
            // serves only as the trigger.
            if (mCurrentWidth != measuredWidth) {
                mCurrentWidth = measuredWidth
                if (mCurrentBooks.isNotEmpty()) {
                    itemWidth = ((WRUIUtil.getAppDisplayWidth(context, this@BookLectureItemView) - ph * 2 - itemSpace * 3) / 4)
                    mBookAdapter.clear()
                    mCurrentBooks.forEach {
                        mBookAdapter.addItem(it)
                    }
                    mBookAdapter.setup()
                }
            }
        }

        // Refreshes the play state of cells that already exist without rebinding them. Each view
        // is cast to BookItemView, and a view whose index has no item is skipped.
        fun updateCenterIcon() {
            val viewList = mBookAdapter.views
            viewList.forEachIndexed { index, v ->
                (v as BookItemView).let {
                    mBookAdapter.getItem(index)?.let { book ->
                        it.updateCenterIcon(AudioUIHelper.isBookLecturePlaying(book.bookId))
                    }
                }
            }
        }

        inner class BookAdapter(parentView: ViewGroup): f_2<Book, BookItemView>(parentView) {

            /**
             * Each bind re-reads the playing state, so a rebuild also refreshes icons. The click
             * handler captures this item, so a tap reports the book the cell was bound to.
             */
            override fun bind(item: Book, view: BookItemView, position: Int) {
                view.renderBook(item)
                view.updateCenterIcon(AudioUIHelper.isBookLecturePlaying(item.bookId))
                view.setOnClickListener {
                    this@BookLectureHeadView.listener?.onClickBookLectureItem(item)
                }
            }

            override fun createView(parentView: ViewGroup): BookItemView {
                return BookItemView(parentView.context).apply {
                    layoutParams = LinearLayout.LayoutParams(itemWidth, -2).apply {
                        // The margin depends on how many children the parent holds when this view
                        // is created: with fewer than 4, the cell gets the itemSpace gap;
                        // otherwise it gets 0.
                        rightMargin = if (parentView.childCount < 4) {
                            itemSpace
                        } else {
                            0
                        }
                    }
                }
            }

        }

        inner class BookItemView(context: Context): BookGridItemView(context) {

            init {
                mBookCoverView.showCenterIcon(1, 1)
                mBookAuthorView.visibility = View.GONE
                // The cover height is itemWidth times 1.44, truncated; for example, 210 gives 302.
                // itemWidth is read here, at construction, so later width changes only reach new
                // cells.
                mBookCoverView.layoutParams = RelativeLayout.LayoutParams(itemWidth, (itemWidth * 1.44f).toInt())
                setTag(com.tencent.calvaza.ui.R.id.qmui_view_can_not_cache_tag, true)
            }

            fun updateCenterIcon(isPlaying: Boolean) {
                // Type 2 marks a playing book and type 1 a stopped one, the same value init uses,
                // so a fresh cell starts as not playing.
                val centerIconType = if (isPlaying) 2 else 1
                mBookCoverView.showCenterIcon(centerIconType, 1)
            }

            override fun getLayoutId(): Int {
                return com.tencent.calvaza.eink.R.layout.book_detail_book_recommend_item
            }

        }

    }

    /**
     * Returns the whole dy unchanged and keeps no scroll position of its own.
     */
    override fun consumeScroll(dy: Int) = dy

    /**
     * Always reports position 0 with no scroll range, matching consumeScroll keeping no offset.
     */
    override fun getCurrentScroll() = 0

    override fun getScrollOffsetRange() = 0

    /**
     * Saving and restoring do nothing, because this view holds no scroll state.
     */
    override fun saveScrollInfo(bundle: Bundle) {
    }

    override fun restoreScrollInfo(bundle: Bundle) {
    }

    override fun injectScrollNotifier(notifier: b_2.a?) {
    }

}
