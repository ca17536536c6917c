/*
 * Shows a book's chapter catalog as a foldable sticky-section list and marks the chapter the
 * reader is on. setCursor (or a subscription to refreshDataSetChanged) builds the section
 * structure on a background scheduler from BookStorage's chapter list via
 * ChapterService.expandChapterIndexes2, then on the main thread records two layout flags, installs
 * the data without diffing and runs any deferred selection. ItemView renders both headers and
 * items, asking the adapter's isActiveItem, isLock and title helpers for highlight, lock icon,
 * indentation and page number. setCursor must run before any row is bound, because binding
 * dereferences the cursor with !!.
 */
package com.tencent.calvaza.reader.container.catalog

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.a as ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.common.collect.Range
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.p
import com.qmuiteam.qmui.widget.section.QMUIStickySectionLayout
import com.qmuiteam.qmui.widget.section.QMUIDefaultStickySectionAdapter
import com.qmuiteam.qmui.widget.section.QMUISection
import com.qmuiteam.qmui.widget.section.QMUIStickySectionAdapter
import com.qmuiteam.qmui.widget.section.b_2
import com.tencent.calvaza.aidl.R as AidlR
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.ChapterService
import com.tencent.calvaza.book.model.BookPosition
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.reader.storage.BookStorage
import com.tencent.calvaza.reader.storage.ChapterIndex
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.WeTeX

import org.jetbrains.anko.g_2

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class ChapterIndexAdapter(val context: Context) :
        QMUIDefaultStickySectionAdapter<ChapterIndex, ChapterIndex>(), g_2 {
    /**
     * Set only by setCursor; while null, isActiveItem and isLock return false and
     * refreshDataSetChanged yields an empty list.
     */
    private var mCursor: WRReaderCursor? = null
    /**
     * Recomputed only in setCursor: true when any loaded element's c() is nonzero.
     */
    var hasSticky = false
    /**
     * Deferred selection from setSelection, run after every data load until it clears itself.
     */
    private var pendingAction: Runnable? = null
    private var subscription: Subscription? = null
    /**
     * True when no loaded element has c() > 0; it switches rows to the flat style (no fold column)
     * and scrolls the highlight to offset 0.
     */
    private var mIsAllSectionEmpty = false
    /**
     * True when every header and item title is null or empty; rows then show only the formatted
     * sequence number.
     */
    private var mIsAllChapterTitleEmpty = false
    /**
     * When true, rows never show a page number.
     */
    var isForStoryDetail = false
    override val loggerTag: String
        get() = h.a(this)


    override fun onBindSectionHeader(holder: QMUIStickySectionAdapter.ViewHolder, position: Int, section: QMUISection<ChapterIndex, ChapterIndex>) {
        (holder.itemView as? ItemView)?.let { itemHeader ->
            itemHeader.render(section.header, position, mCursor!!, isForStoryDetail)
            // Hides the bottom divider only on the adapter's last row.
            itemHeader.setDivider(position != itemCount - 1)
            itemHeader.onFoldIconClick = {
                toggleFold(if (holder.isForStickyHeader) {
                    position
                } else {
                    holder.adapterPosition
                }, false)
            }
        }
    }

    /**
     * Items share ItemView with headers; render tells them apart by position, not by holder type.
     */
    override fun onBindSectionItem(holder: QMUIStickySectionAdapter.ViewHolder, position: Int, section: QMUISection<ChapterIndex, ChapterIndex>, itemIndex: Int) {
        (holder.itemView as? ItemView)?.let { itemView ->
            itemView.render(section.getItemAt(itemIndex), position, mCursor!!, isForStoryDetail)
            itemView.setDivider(position != itemCount - 1)
        }
    }

    override fun onCreateSectionHeaderViewHolder(viewGroup: ViewGroup): QMUIStickySectionAdapter.ViewHolder {
        return QMUIStickySectionAdapter.ViewHolder(ItemView(context))
    }

    override fun onCreateSectionItemViewHolder(viewGroup: ViewGroup): QMUIStickySectionAdapter.ViewHolder {
        return QMUIStickySectionAdapter.ViewHolder(ItemView(context))
    }

    /**
     * Carries fold state across a data reload: the section holding the current chapter gets isFold
     * false, and other sections copy isFold true from the matching old section.
     */
    override fun beforeDiffInSet(oldData: MutableList<QMUISection<ChapterIndex, ChapterIndex>>, newData: MutableList<QMUISection<ChapterIndex, ChapterIndex>>) {
        var oldPos = 0
        newData.forEach {
            // A header that is itself active never stays folded.
            if (isActiveItem(it.header)) {
                it.isFold = false
            } else if (it.isFold) {//如果新数据当前section是展开的
                val count = it.itemCount
                //如果section的子节点里包含当前章节，则将section折叠起来
                for (idx in 0 until count) {
                    if (isActiveItem(it.getItemAt(idx))) {
                        it.isFold = false
                        break
                    }
                }
            } else {
                // Matches by header id, searching forward from just past the previous match, so
                // both lists are expected in the same order; a header whose old twin lies before
                // oldPos is not found and keeps its isFold.
                for (idx in oldPos until oldData.size) {
                    if (it.header.id == oldData[idx].header.id) {//如果老数据当前section展开了，新的数据也要展开
                        if (oldData[idx].isFold) {
                            it.isFold = true
                        }
                        // Advancing oldPos keeps the whole pass linear when the orders agree.
                        oldPos = idx + 1
                        break
                    }
                }
            }
        }
    }

    /**
     * Returns a cold Observable: nothing loads and no state changes until the caller subscribes,
     * and each subscription repeats the load.
     */
    fun refreshDataSetChanged(onNextAction: (() -> Unit)?): Observable<List<b_2<ChapterIndex, ChapterIndex>>> {
        // Without a cursor the result is an empty list rather than an error.
        return Observable.fromCallable<List<b_2<ChapterIndex, ChapterIndex>>> {
            mCursor?.let { cursor ->
                WRKotlinService.of<ChapterService>().expandChapterIndexes2(BookStorage.sharedInstance().listChapter(cursor.bookId), cursor.isEPub())
            } ?: ArrayList<b_2<ChapterIndex, ChapterIndex>>()
        }.subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Observable.just(ArrayList<b_2<ChapterIndex, ChapterIndex>>()))
                .doOnNext {
                    mIsAllChapterTitleEmpty = isAllChapterTitleEmpty(it)
                    mIsAllSectionEmpty = isAllSectionEmpty(it)
                    if (it.isNullOrEmpty()){
                        WeTeX.WTLog.ossLog("empty_chapter_index")
                    }
                    // Data replaces the old set without a diff; the true flag is passed straight
                    // to setDataWithoutDiff.
                    setDataWithoutDiff(it, true)
                    // The pending selection runs after the data is in place, so
                    // currentHighLightPos can find the active row.
                    pendingAction?.run()
                    onNextAction?.invoke()
                }
    }

    fun setCursor(cursor: WRReaderCursor) {
        mCursor = cursor
        // Cancels any load still running, so an older book's result cannot overwrite the data for
        // this cursor.
        subscription?.unsubscribe()
        subscription = Observable.fromCallable {
            WRKotlinService.of<ChapterService>().expandChapterIndexes2(BookStorage.sharedInstance().listChapter(cursor.bookId), cursor.isEPub())
        }
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Observable.just(ArrayList<b_2<ChapterIndex, ChapterIndex>>()))
                .subscribe({ allChapter ->
                    mIsAllChapterTitleEmpty = isAllChapterTitleEmpty(allChapter)
                    mIsAllSectionEmpty = isAllSectionEmpty(allChapter)
                    if (allChapter.isNullOrEmpty()){
                        WeTeX.WTLog.ossLog("empty_chapter_index")
                    }
                    //计算下是否有有悬浮Header
                    hasSticky = if (allChapter.isNullOrEmpty()) {
                        false
                    } else {
                        allChapter.any {
                            it.c() != 0
                        }
                    }
                    // The loaded list is cast to the section type the adapter stores.
                    setDataWithoutDiff(allChapter as List<QMUISection<ChapterIndex, ChapterIndex>>, true)
                    pendingAction?.run()
                }, {
                    WRLog.log(Log.DEBUG, loggerTag, "expandChapterIndexes2 error")
                })
    }

    fun setSelection(folderLayout: QMUIStickySectionLayout) {
        // With no rows yet the selection is stored and run by the next data load, which happens on
        // the main thread after setCursor or refreshDataSetChanged.
        if (itemCount == 0) {
            pendingAction = Runnable {
                // Clears itself before running, so a stored selection fires at most once.
                pendingAction = null
                realSetSelection(folderLayout)
            }
        } else {
            // An immediate selection also drops any stale deferred one.
            pendingAction = null
            realSetSelection(folderLayout)
        }
    }

    private fun realSetSelection(folderLayout: QMUIStickySectionLayout) {
        // A negative result means no active row is in the list, and nothing happens.
        val pos = currentHighLightPos()
        if (pos >= 0) {
            val recyclerView = folderLayout.recyclerView
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val firstVisible = layoutManager.findFirstVisibleItemPosition()
            val lastVisible = layoutManager.findLastVisibleItemPosition()
            // When the active row is already on screen the visible rows are only rebound, so their
            // highlight updates without scrolling.
            if (firstVisible <= pos && lastVisible >= pos) { // 该位置于相对于可视的位置
                // The range starts at firstVisible with a count of lastVisible - firstVisible.
                notifyItemRangeChanged(firstVisible, lastVisible - firstVisible)
            } else {
                // In the flat layout the row is scrolled to the top edge; otherwise it is placed
                // at the offset h.b returns for 60.
                if (mIsAllSectionEmpty) {
                    layoutManager.scrollToPositionWithOffset(pos, 0)
                } else {
                    layoutManager.scrollToPositionWithOffset(pos, h.b(folderLayout.context, 60))
                }
            }
        }
    }


    fun currentHighLightPos(): Int {
        // A header matches when the finder is called with a null index and the header is active;
        // an item matches when its own index is active.
        return findPosition(object : QMUIStickySectionAdapter.PositionFinder<ChapterIndex, ChapterIndex> {
            override fun find(selection: QMUISection<ChapterIndex, ChapterIndex>, index: ChapterIndex?): Boolean {
                return if (index != null && isActiveItem(index)) {
                    true
                } else index == null && isActiveItem(selection.header)
            }
        }, false)
    }

    /**
     * Three checks in order: chapterIndex.id must equal the cursor's current chapter uid, the
     * cursor's position for that uid must equal chapterIndex.pos, and chapterIndex.isActive must
     * accept the char range of the page now shown.
     */
    private fun isActiveItem(chapterIndex: ChapterIndex): Boolean {
        val cursor = mCursor ?: return false
        val pos = cursor.currentChapterUid()
        val uid = if (pos == chapterIndex.id) {
            val chapterPos = cursor.getChapterPos(pos)
            // Entries sharing a chapter id are told apart by pos, so only the entry at the
            // cursor's chapter position can match.
            if (chapterPos == chapterIndex.pos) {
                pos
            } else {
                null
            }
        } else {
            null
        }
        val order = uid ?: return false
        // The range comes from the container's current data page, so the highlight follows page
        // turns once rows are rebound.
        val activeRange = cursor.getCharPosRangeInPage(cursor.viewContainer().currentDataPage)
        return chapterIndex.isActive(activeRange)
    }

    /**
     * Locked when the cursor reports the chapter unreadable, or when the book is a trial paper
     * book and the chapter lies past the free limit, e.g. maxFreeChapter 5 locks sequence 6 and
     * up.
     */
    private fun isLock(chapterIndex: ChapterIndex): Boolean {
        var isLock = false
        val cursor = mCursor ?: return false
        if (!cursor.isChapterCanRead(chapterIndex.id)) {
            isLock = true
        } else if (BookHelper.isTrailPaperBook(cursor.book)
                && chapterIndex.sequence > cursor.book.maxFreeChapter) {
            isLock = true
        }
        return isLock
    }

    /**
     * 当所有的title序号为空时特殊处理UI
     */
    private fun getUIChapterNumberAndName(chapterIndex: ChapterIndex, isEPub: Boolean): Array<String> {
        // The number text is always built from the sequence; it is the only text kept when all
        // titles are empty.
        var chapterNumber = context.resources.getString(R.string.category_number, chapterIndex.sequence)
        var chapterName = ""
        if (!mIsAllChapterTitleEmpty) {
            if (isEPub) {//EPUB 不显示章节序号
                chapterNumber = ""
            }
            // The name is the anchor title at the entry's own anchorCharPos, with all spaces
            // removed by trimAllSpace.
            chapterName = chapterIndex.getAnchorTitle(Range.singleton(chapterIndex.anchorCharPos))
            chapterName = WRUIUtil.trimAllSpace(chapterName)
        }
        return arrayOf(chapterNumber, chapterName)
    }

    /**
     * 当所有section为空时使用新样式
     */
    private fun isAllSectionEmpty(structure: List<b_2<ChapterIndex, ChapterIndex>>): Boolean {
        // An empty list counts as all empty and returns true.
        structure.forEach {
            if (it.c() > 0) {
                return false
            }
        }
        return true
    }

    /**
     * 当所有的title序号为空时特殊处理UI
     */
    private fun isAllChapterTitleEmpty(structure: List<b_2<ChapterIndex, ChapterIndex>>): Boolean {
        // Returns false at the first non-empty title, checking each header before its items; an
        // empty list returns true.
        structure.forEach {
            val header = it.b()
            if (!header.title.isNullOrEmpty()) {
                return false
            }
            for (i in 0 until it.c()) {
                if (!(it.a(i).title.isNullOrEmpty())) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * One view class serves headers and items; it reads the adapter's flags and helpers and keeps
     * the rendered entry for setChapterTextColor.
     */
    inner class ItemView(context: Context) : QMUILinearLayout(context) {
        private val paddingHorLeft = h.a(context, R.dimen.reader_chapter_item_padding_hor_left)
        private val chapterName by bindView<TextView>(R.id.chapter_name)
        private val chapterLock by bindView<ImageView>(R.id.chapter_lock)
        private val pageNumber by bindView<TextView>(R.id.chapter_page_number)
        private val chapterFoldContainer by bindView<FrameLayout>(R.id.chapter_fold_container)
        private val chapterFold by bindView<ImageView>(R.id.chapter_fold)
        private val paddingHorRight = h.a(context, R.dimen.reader_chapter_item_padding_hor_right)
        private var chapterIndex: ChapterIndex? = null
        var onFoldIconClick: (() -> Unit)? = null

        init {
            // Inflates into this layout, so bindView lookups resolve against the inflated
            // children.
            LayoutInflater.from(context).inflate(R.layout.reader_book_chapter_list_item, this)
            setPadding(0, 0, paddingHorRight, 0)
            minimumHeight = h.b(context, 60)
            chapterFoldContainer.setOnClickListener {
                // An INVISIBLE fold column still takes space and receives clicks, so the
                // visibility check stops taps from folding item rows.
                if (chapterFoldContainer.visibility == View.VISIBLE) {
                    onFoldIconClick?.invoke()
                }
            }
        }

        /**
         * Without a divider the same call is made with a zero height, so a recycled row does not
         * keep an old divider.
         */
        fun setDivider(divider: Boolean) {
            if (divider) {
                onlyShowBottomDivider(paddingHorLeft, paddingHorRight, h.a(context, AidlR.dimen.list_divider_height),
                        ContextCompat.a(context, AidlR.color.black))
            } else {
                onlyShowBottomDivider(paddingHorLeft, paddingHorRight, 0,
                        ContextCompat.a(context, AidlR.color.black))
            }
        }

        fun render(chapterIndex: ChapterIndex, position: Int, cursor: WRReaderCursor, isForStoryDetail: Boolean) {
            this.chapterIndex = chapterIndex

            val section = getSection(position)
            // -2 表示 section header
            if (getItemIndex(position) == -2
                    && section != null && section.itemCount > 0) {

                chapterFoldContainer.visibility = View.VISIBLE
                // Arrow angle is 0 when the section is folded and 90 when it is open.
                chapterFold.rotation = if (isSectionFold(position)) 0f else 90f
                p.e(this@ItemView, 0)
            } else {
                // In the flat layout the fold column is removed and paddingHorLeft is passed to
                // p.e instead of 0.
                if (mIsAllSectionEmpty) {
                    chapterFoldContainer.visibility = View.GONE
                    p.e(this@ItemView, paddingHorLeft)
                } else {
                    // INVISIBLE keeps the fold column's width, so item titles line up with their
                    // headers.
                    chapterFoldContainer.visibility = View.INVISIBLE
                    p.e(this@ItemView, 0)
                }
            }

            // Number and name are joined by one space with empty parts dropped, e.g. an EPUB entry
            // shows only its name and an all-empty-title book only its number.
            val chapterNumberAndName = getUIChapterNumberAndName(chapterIndex, cursor.isEPub())
            // The active row gets the whole text in white on black through spans covering 0 to
            // length.
            val text: CharSequence = if (isActiveItem(chapterIndex)) {
                val sb = SpannableString(chapterNumberAndName.filterNot { it.isEmpty() }
                        .joinToString(" ").trim())
                sb.setSpan(BackgroundColorSpan(ContextCompat.a(context, AidlR.color.black)), 0, sb.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                sb.setSpan(ForegroundColorSpan(ContextCompat.a(context, AidlR.color.white)), 0, sb.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                sb
            } else {
                chapterNumberAndName.filterNot { it.isEmpty() }
                        .joinToString(" ").trim()
            }
            chapterName.text = text

            val padding = resources.getDimensionPixelSize(R.dimen.book_chapter_name_level_space)
            val layoutParams = chapterName.layoutParams as LinearLayout.LayoutParams
            // Indents by level: levels 0 and 1 get no margin, level 3 gets twice
            // book_chapter_name_level_space.
            layoutParams.leftMargin = Math.max(0, chapterIndex.level - 1) * padding

            // 锁
            chapterLock.visibility = if (isLock(chapterIndex)) View.VISIBLE else View.GONE
            // 页数
            if (chapterLock.visibility == View.GONE && !isForStoryDetail) {
                // Sub-chapters ask the cursor for the page at their anchor and, when that page is
                // above zero, shift it by estimateOffset - pageOffset; top-level entries use
                // estimateOffset directly.
                val pageBeforeChapter = if (chapterIndex.level > 1) {
                    var page = cursor.getPageWithChapterAtPosition(BookPosition(chapterIndex.id, chapterIndex.anchorCharPos))
                    if (page > 0) {
                        // E.g. page 10, pageOffset 4, estimateOffset 2 gives 8, shown as 9.
                        page = page - chapterIndex.pageOffset + chapterIndex.estimateOffset
                    }
                    page
                } else {
                    chapterIndex.estimateOffset
                }

                // The stored page is zero-based, so one is added for display.
                pageNumber.text = (pageBeforeChapter + 1).toString()
                pageNumber.visibility = View.VISIBLE
            } else {
                pageNumber.visibility = View.GONE
            }

            setChapterTextColor()
            // Sets the background while keeping the padding set in init and by the fold logic
            // above.
            UIUtil.setBackgroundKeepingPadding(this, R.drawable.eink_s_normal_bg_drawable)
        }

        private fun setChapterTextColor() {
            if (chapterIndex == null) return
            when {
                // For the active row only the page number colour is set; the name's colours come
                // from the spans applied in render.
                chapterIndex?.let { isActiveItem(it) } == true -> { //当前章节的颜色
                    pageNumber.setTextColor(ContextCompat.b(context, R.color.eink_s_normal_text_color))
                }
                // Downloaded chapters use the normal text colour; others fall through to the half
                // colour below.
                chapterIndex?.isChapterDownload == true -> {
                    chapterName.background = ContextCompat.c(context, R.drawable.eink_s_normal_bg_drawable)
                    chapterName.setTextColor(ContextCompat.b(context, R.color.eink_s_normal_text_color))
                    pageNumber.setTextColor(ContextCompat.b(context, R.color.eink_s_normal_text_color))
                }
                else -> {
                    chapterName.background = ContextCompat.c(context, R.drawable.eink_s_normal_bg_drawable)
                    chapterName.setTextColor(ContextCompat.b(context, R.color.eink_s_half_text_color))
                    pageNumber.setTextColor(ContextCompat.b(context, R.color.eink_s_half_text_color))
                }
            }
        }
    }
}
