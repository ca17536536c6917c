/*
 * Builds and binds a foldable, sticky-header chapter catalog for the book a reader cursor points
 * at. setCursor or refreshDataSetChanged turns the cursor's chapters into sections on a background
 * scheduler. The result is applied on the main thread, and any selection request queued while the
 * list was empty then runs. Every row, header or child, is an ItemView that draws title,
 * translated title, indentation, lock state and page number. The one isActiveItem check decides
 * the inverted highlight, which sections stay unfolded across a data change, and where the list
 * scrolls. Rows dereference mCursor with !!, so setCursor must come before any binding.
 */
package com.tencent.calvaza.reader.container.catalog.chapter

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.common.collect.Lists
import com.google.common.collect.Range
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.section.QMUIDefaultStickySectionAdapter
import com.qmuiteam.qmui.widget.section.QMUISection
import com.qmuiteam.qmui.widget.section.QMUIStickySectionAdapter
import com.qmuiteam.qmui.widget.section.QMUIStickySectionLayout
import com.tencent.calvaza.book.domain.TranslateHelper
import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.book.model.BookPosition
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.chapterservice.model.ChapterService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.noteservice.actioin.ifNullOrEmpty
import com.tencent.calvaza.reader.cursor.VirtualPage
import com.tencent.calvaza.reader.cursor.WRBookCursor
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.storage.ChapterIndex
import com.tencent.calvaza.storage.ChapterIndexInterface
import com.tencent.calvaza.storage.setting.ChapterSetting
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WeTeX

import kotlin.math.max

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class ChapterIndexAdapter(val context: Context): QMUIDefaultStickySectionAdapter<ChapterIndex, ChapterIndex>(), AnkoLogger  {

    /**
     * Holds only the load started by setCursor, so a new cursor cancels a previous load before its
     * stale result can replace the data; refreshDataSetChanged does not store its load here.
     */
    private var subscription: Subscription? = null
    /**
     * A selection deferred by setSelection while no rows existed; both load paths run it after
     * applying data, and it clears itself when it runs.
     */
    private var pendingAction: Runnable? = null
    private var mCursor: WRReaderCursor? = null
    /**
     * Recomputed on every load; when true, names are blank and rows show only the numbered label.
     */
    private var mIsAllChapterTitleEmpty = false
    /**
     * True when no section has child rows, including when there are no sections. The list is then
     * flat, so the fold column is removed and scrolling uses no top offset.
     */
    private var mIsAllSectionEmpty = false
    /**
     * Returns [number label, name]. When every title is empty, the name is "" and the number
     * stays. Otherwise EPUB entries drop the number and keep the trimmed anchor title. render
     * removes empty entries and joins the rest with a space, so an EPUB entry gives just its
     * title.
     */
    private fun getUIChapterNumberAndName(chapter: ChapterIndexInterface, isEpub: Boolean): Array<String> {
        var chapterNumber = context.resources.getString(R.string.category_number, chapter.sequence)
        val chapterName: String = if (mIsAllChapterTitleEmpty) {
            ""
        } else {
            if (isEpub) {
                chapterNumber = ""
            }
            UIUtil.trimAllSpace(
                chapter.getAnchorTitle(
                    Range.singleton(chapter.anchorCharPos)
                )
            )
        }
        return arrayOf(chapterNumber, chapterName)
    }

    /**
     * Without a cursor nothing is active. Any head virtual page is mapped to the cover uid, so the
     * cover row lights on all of them.
     */
    private fun isActiveItem(index: ChapterIndexInterface): Boolean {
        val cursor = mCursor ?: return false

        var uid = cursor.viewContainer().firstChapterUid
        if (VirtualPage.isHeadVirtualUid(uid)) {
            uid = VirtualPage.BOOK_COVER.chapterUid()
        }
        // A virtual uid matches on id alone. A real chapter also needs the cursor's chapter
        // position to equal index.pos and index.isActive to accept the char range of the current
        // page. That way only the entry whose anchor lies on the current page is picked among
        // entries of one chapter.
        return (uid == index.id
                && (VirtualPage.isVirtualUid(uid)
                || cursor.getChapterPos(uid) == index.pos
                && index.isActive(
                    cursor.getCharPosRangeInPage(
                        cursor.viewContainer().currentDataPage
                    )
                )))
    }

    /**
     * 判断是否所有目录标题都为空
     */
    private fun isAllChapterTitleEmpty(chapterIndexes: List<QMUISection<ChapterIndex, ChapterIndex>>): Boolean {
        // Stops at the first header or child with a non-empty title; an empty list counts as all
        // empty.
        for (section in chapterIndexes) {
            if (!TextUtils.isEmpty(section.getHeader().title)) {
                return false
            }
            val dataCount = section.getItemCount()
            for (j in 0 until dataCount) {
                val chapterIndex = section.getItemAt(j)
                if (!TextUtils.isEmpty(chapterIndex.title)) {
                    return false
                }
            }
        }
        return true
    }

    private fun isAllSectionEmpty(chapterIndexes: List<QMUISection<ChapterIndex, ChapterIndex>>): Boolean {
        if (chapterIndexes.isEmpty()) {
            return true
        }
        for (section in chapterIndexes) {
            if (section.getItemCount() > 0) {
                return false
            }
        }
        return true
    }

    /**
     * Locked when the cursor says the chapter cannot be read, or when the book is a trial paper
     * book and the sequence is past maxFreeChapter. For example, with maxFreeChapter 5, sequence 6
     * is locked.
     */
    private fun isLock(chapter: ChapterIndexInterface): Boolean {
        val cursor = mCursor ?: return false
        return (!cursor.isChapterCanRead(chapter.id)
            || BookHelper.isTrailPaperBook(cursor.book) && chapter.sequence > cursor.book.maxFreeChapter)
    }

    /**
     * 是否被下架/缺货
     */
    private fun isSoldOut(): Boolean {
        // Reports not sold out when no cursor is set.
        val cursor: WRBookCursor = mCursor ?: return false
        val book = cursor.book
        return BookHelper.isSoldOut(book)
    }

    /**
     * Scrolls only when the highlighted row is off screen; a negative position from
     * currentHighLightPos does nothing.
     */
    private fun realSetSelection(folderLayout: QMUIStickySectionLayout) {
        val position = currentHighLightPos()
        if (position >= 0) {
            val layoutManager = folderLayout.recyclerView.layoutManager
            // The cast assumes the sticky layout's list uses a LinearLayoutManager; any other
            // manager throws here.
            val manager = layoutManager as LinearLayoutManager
            val firstVisible = manager.findFirstVisibleItemPosition()
            val lastVisible = manager.findLastVisibleItemPosition()
            if (!(firstVisible <= position && position <= lastVisible)) {
                if (mIsAllSectionEmpty) {
                    // A flat list has no sticky header, so the row is scrolled to the top;
                    // otherwise a 60dp offset leaves room for the header.
                    manager.scrollToPositionWithOffset(position, 0)
                } else {
                    val context = folderLayout.context
                    manager.scrollToPositionWithOffset(
                        position,
                        context.dip(60)
                    )
                }
            } else {
                // 当前位置已在可见范围内，只刷新可见项的高亮
                notifyItemRangeChanged(firstVisible, lastVisible - firstVisible + 1)
            }
        }
    }

    /**
     * Sets fold state on the new sections before the diff. A section whose header or any child is
     * active is unfolded. A section already folded with no active child stays folded. An unfolded
     * section copies a folded state from the old section with the same header id.
     */
    override fun beforeDiffInSet(
        oldData: List<QMUISection<ChapterIndex, ChapterIndex>>,
        newData: List<QMUISection<ChapterIndex, ChapterIndex>>
    ) {
        var listScanStart = 0
        for (section in newData) {
            val isActive = isActiveItem(section.header)
            if (isActive) {
                section.setFold(false)
            } else if (section.isFold) {
                val chapterCount = section.itemCount
                for (k in 0 until chapterCount) {
                    if (isActiveItem(section.getItemAt(k))) {
                        section.setFold(false)
                        break
                    }
                }
            } else {
                // old 和 new 已经按照 chapterIndex 顺序排列好了，遍历的时候不需要全部遍历，两个列表可以共用一个遍历坐标，前面遍历
                // 过的 item 遍历时直接跳过
                for (i in listScanStart until oldData.size) {
                    // Matching is by header id, so a section keeps its fold across rebuilds even
                    // when its object is new.
                    if (section.header.id == oldData[i].header.id) {
                        if (oldData[i].isFold) {
                            section.setFold(true)
                        }
                        // The next search starts after this match; a section absent from the old
                        // data leaves the pointer unchanged. For example, with old [A,B,C] and new
                        // [A,C], A matches at 0 and C's search starts at 1 and finds it at 2.
                        listScanStart = i + 1
                        break
                    }
                }
            }
        }
    }

    /**
     * The predicate is given a null item for headers. It accepts an active child, or a header that
     * is active itself, and rejects inactive children, so the adapter position of the current row
     * is returned.
     */
    fun currentHighLightPos(): Int {
        return findPosition({ section, item ->
            if (item == null || !isActiveItem(item)) {
                item == null && isActiveItem(section.header)
            } else true
        }, false)
    }

    /**
     * 展开由扁平化的目录结构，升级为结构化目录结构
     *
     * @return 结构化的目录
     */
    fun expandChapterIndexes2(cursor: WRReaderCursor): List<QMUISection<ChapterIndex, ChapterIndex>> {
        // The cast is unchecked, so elements are only type-checked where they are used.
        @Suppress("UNCHECKED_CAST")
        val chapterIndexInterfaces = cursor.chapters() as List<ChapterIndex>
        val isEPub = cursor.isEPub()
        val chapterList = ArrayList<QMUISection<ChapterIndex, ChapterIndex>>()
        if (!isEPub) {
            val emptyList = ArrayList<ChapterIndex>()
            for (chapterIndexInterface in chapterIndexInterfaces) {
                chapterList.add(QMUISection<ChapterIndex, ChapterIndex>(chapterIndexInterface, emptyList))
            }
        } else {
            val chapterService = WRKotlinService.of(ChapterService::class.java)
            var parent: ChapterIndex? = null
            var children = ArrayList<ChapterIndex>()
            val expandChapterIndexes = ChapterIndex.expandChapterIndexes(
                chapterIndexInterfaces,
                cursor.chapterBatchs,
                isEPub
            )
            for (chapterIndex in expandChapterIndexes) {
                if (parent == null) {
                    parent = chapterIndex
                    continue
                }
                if (chapterIndex.level > parent.level) {
                    children.add(chapterIndex)
                } else {
                    chapterList.add(QMUISection<ChapterIndex, ChapterIndex>(parent, children))
                    parent = chapterIndex
                    children = ArrayList()
                }
            }
            if (parent != null) {
                chapterList.add(QMUISection<ChapterIndex, ChapterIndex>(parent,children))
            }
        }
        // The cover section is prepended only when the cover page can show and there is at least
        // one chapter, so an empty catalog stays empty.
        if (VirtualPage.BOOK_COVER.canShow(cursor) && chapterList.size > 0) {
            val cover = ChapterIndex(
                cursor.bookId,
                VirtualPage.BOOK_COVER.chapterUid(),
                0,
                IntArray(0),
                IntArray(0),
                IntArray(0),
                IntArray(0),
                "扉页",
                0,
                true, 0, ChapterSetting(), IntArray(0), null, null, ""
            )
            val children = ArrayList<ChapterIndex>()
            chapterList.add(0, QMUISection<ChapterIndex, ChapterIndex>(cover, children))
        }
        return chapterList
    }

    /**
     * A sticky copy of a header is not a row in the list, so it toggles by its bound position. A
     * normal header reads adapterPosition at click time, so it stays right after rows shift.
     */
    override fun onBindSectionHeader(holder: QMUIStickySectionAdapter.ViewHolder, position: Int, section: QMUISection<ChapterIndex, ChapterIndex>) {
        val itemView = holder.itemView as? ItemView ?: return
        // Throws if rows bind before setCursor has stored a cursor.
        itemView.render(section.header, position, mCursor!!)
        itemView.onFoldIconClick = {
            toggleFold(if (holder.isForStickyHeader) position else holder.adapterPosition, false)
        }
    }

    override fun onBindSectionItem(holder: QMUIStickySectionAdapter.ViewHolder, position: Int, section: QMUISection<ChapterIndex, ChapterIndex>, itemIndex: Int) {
        val itemView = holder.itemView as? ItemView ?: return
        itemView.render(section.getItemAt(itemIndex), position, mCursor!!)
    }

    /**
     * Headers and children share ItemView; render tells them apart by the item index of the
     * position.
     */
    override fun onCreateSectionHeaderViewHolder(viewGroup: ViewGroup): QMUIStickySectionAdapter.ViewHolder {
        return QMUIStickySectionAdapter.ViewHolder(ItemView(context))
    }

    override fun onCreateSectionItemViewHolder(viewGroup: ViewGroup): QMUIStickySectionAdapter.ViewHolder {
        return QMUIStickySectionAdapter.ViewHolder(ItemView(context))
    }

    /**
     * Inner class so each row can read the adapter's cursor, flags and fold state while rendering.
     */
    inner class ItemView(context: Context) : QMUILinearLayout(context) {
        var onFoldIconClick: (() -> Unit)? = null
        /**
         * Used both as the row's side padding and as the left inset of the bottom divider.
         */
        val paddingHor = context.dip(24)
        private var chapterIndex : ChapterIndexInterface? = null
        private val chapterName: TextView by bindView(R.id.chapter_name)
        private val chapterTranslateName: WRTextView by bindView(R.id.chapter_translate_name)
        private val chapterNameLayout: ViewGroup by bindView(R.id.chapter_name_layout)
        private val chapterStatus: FrameLayout by bindView(R.id.chapter_status)
        private val chapterStatusIcon: ImageView by bindView(R.id.chapter_status_icon)
        private val chapterStatusText: TextView by bindView(R.id.chapter_status_text)
        private val pageNumber: TextView by bindView(R.id.chapter_page_number)
        private val chapterFoldContainer: FrameLayout by bindView(R.id.chapter_fold_container)
        private val chapterFold: ImageView by bindView(R.id.chapter_fold)

        init {
            LayoutInflater.from(context).inflate(R.layout.reader_book_chapter_list_item, this, true)
            setPadding(paddingHor, 0, paddingHor, 0)
            FontSizeManager.fontAdaptive(chapterName) {
                chapterName.setTextSize(FontSizeManager.toFontSize(16f))
            }
            FontSizeManager.fontAdaptive(chapterTranslateName) {
                chapterTranslateName.setTextSize(FontSizeManager.toFontSize(16f))
            }
            FontSizeManager.fontAdaptive(pageNumber) {
                pageNumber.setTextSize(FontSizeManager.toFontSize(16f))
            }
            FontSizeManager.fontAdaptive(chapterStatusText) {
                chapterStatusText.setTextSize(FontSizeManager.toFontSize(16f))
            }
            // The fold callback fires only while the container is visible; the container stays in
            // place but hidden for rows without children.
            chapterFoldContainer.setOnClickListener { view ->
                if (view.visibility == View.VISIBLE) {
                    onFoldIconClick?.invoke()
                }
            }
        }
        /**
         * Colors name and page number by state. For the active row only the page number is set,
         * since the name's colors come from spans in render. Rows that are not downloaded use the
         * half color.
         */
        private fun setChapterTextColor() {
            val chapterIndex = this.chapterIndex ?: return
            // 判断是不是正在看的章节
            if (isActiveItem(chapterIndex)) {
                pageNumber.setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
            } else {
                // 判断是不是已下载
                if (chapterIndex.isChapterDownload) {
                    chapterNameLayout.setBackground(ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable))
                    chapterName.setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
                    chapterTranslateName.setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
                    pageNumber.setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
                } else {
                    chapterNameLayout.setBackground(ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable))
                    chapterName.setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_half_text_color))
                    chapterTranslateName.setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_half_text_color))
                    pageNumber.setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_half_text_color))
                }
            }
        }

        /**
         * Reads fold state and item index from the adapter by position, then sets the fold icon,
         * text, indent, lock status, page number, colors and divider, in that order.
         */
        fun render(chapter: ChapterIndexInterface, pos: Int, cursor: WRReaderCursor) {
            chapterIndex = chapter
            val section = getSection(pos)
            val itemIndex = getItemIndex(pos)

            // An item index of -2 marks a header row here; only headers with children get a fold
            // icon, rotated 0 when folded and 90 when open.
            if (itemIndex == -2 && section != null && section.itemCount > 0) {
                //绘制折叠的icon
                if (isSectionFold(pos)) {
                    chapterFold.rotation = 0f
                } else {
                    chapterFold.rotation = 90f
                }

                chapterFoldContainer.visibility = View.VISIBLE
            } else {
                // INVISIBLE keeps the fold column's width so titles align when some sections have
                // children; GONE drops it when the list is flat.
                if (!mIsAllSectionEmpty) {
                    chapterFoldContainer.visibility = View.INVISIBLE
                } else {
                    chapterFoldContainer.visibility = View.GONE
                }
            }

            val title = getUIChapterNumberAndName(chapter, cursor.isEPub())
            val mode = TranslateHelper.showingTranslateMode(mCursor?.book)
            val simplifiedTitles = title.filter {
                (it.isNotEmpty())
            }
            val simplifiedTitle = simplifiedTitles.joinToString(" ")

            val trimmedTranslateTitle = chapter.translateTitle?.trim()
            var translateTitle: CharSequence? = trimmedTranslateTitle

            // In TRADITION_SHOW_TRANSLATE mode the main line prefers the trimmed translated title.
            // The simplified title is the fallback, also through the elvis when the result is
            // null.
            var afterChapterTitle: CharSequence = if (mode == TranslateMode.TRADITION_SHOW_TRANSLATE) {
                trimmedTranslateTitle.ifNullOrEmpty {
                    simplifiedTitle
                } ?: simplifiedTitle
            } else {
                simplifiedTitle
            }
            // The active row's whole title is drawn white on black.
            if (isActiveItem(chapter)) {
                val sp: Spannable = SpannableString(afterChapterTitle)
                sp.setSpan(BackgroundColorSpan(ContextCompat.getColor(context, com.tencent.qbar.R.color.black)), 0, sp.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                sp.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, com.tencent.qbar.R.color.white)), 0, sp.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                afterChapterTitle = sp
            }
            chapterName.text = afterChapterTitle
            chapterName.typeface = Typeface.DEFAULT_BOLD
            chapterTranslateName.typeface = Typeface.DEFAULT_BOLD
            // The second line is hidden when there is no translated title or it equals the main
            // title, and is shown only when isShowTranslateMode returns true; a null result hides
            // it.
            if (translateTitle.isNullOrEmpty() || simplifiedTitle == translateTitle) {
                chapterTranslateName.visibility = View.GONE
            } else {
                if (BookHelper.isShowTranslateMode(cursor.book) == true) {
                    chapterTranslateName.visibility = View.VISIBLE
                    if (isActiveItem(chapter)) {
                        val sp: Spannable = SpannableString(translateTitle)
                        sp.setSpan(BackgroundColorSpan(ContextCompat.getColor(context, com.tencent.qbar.R.color.black)), 0, sp.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        sp.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, com.tencent.qbar.R.color.white)), 0, sp.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        translateTitle = sp
                    }
                    chapterTranslateName.text = translateTitle
                } else {
                    chapterTranslateName.visibility = View.GONE
                }
            }
            // Level 1 gets no indent and level 3 gets two steps; levels below 1 clamp to 0.
            val levelSpace = resources.getDimensionPixelSize(R.dimen.book_chapter_name_level_space)
            val chapterNameLayoutParams = chapterNameLayout.layoutParams
            val params = chapterNameLayoutParams as LinearLayout.LayoutParams
            // 按目录层级缩进，一级目录不缩进
            params.leftMargin = max(0, chapter.level - 1) * levelSpace
            // 未解锁的章节，已被下架/缺货时不可点击
            if (isLock(chapter)) {
                chapterStatus.visibility = View.VISIBLE
                if (isSoldOut()) {
                    chapterStatusIcon.visibility = View.GONE
                    chapterStatusText.visibility = View.VISIBLE
                    isEnabled = false
                } else {
                    if (BookHelper.isTrailPaperBook(cursor.book)) {
                        chapterStatusIcon.visibility = View.GONE
                    } else {
                        chapterStatusIcon.visibility = View.VISIBLE
                    }
                    chapterStatusText.visibility = View.GONE
                    isEnabled = true
                }
            } else {
                chapterStatus.visibility = View.GONE
                isEnabled = true
            }

            // 页码
            if (chapterStatus.visibility == View.GONE) {
                // Rows with a status shown get no page number. For levels above 1 the cursor's
                // page for the anchor is rebased when positive. For example, index 30, pageOffset
                // 28 and estimateOffset 10 give page 12. Level 1 uses estimateOffset directly.
                val page = if (chapter.level > 1) {
                    // 2, 3 级目录也通过游标获取页码
                    val index = cursor.getPageWithChapterAtPosition(BookPosition(chapter.id, chapter.anchorCharPos))
                    if (index > 0) {
                        index - chapter.pageOffset + chapter.estimateOffset
                    } else index
                } else {
                    chapter.estimateOffset
                }
                // Shown 1-based, and shifted by the head virtual pages for every row but the
                // cover. With estimateOffset 4 and 2 head pages a chapter shows 7, while the cover
                // shows 1.
                val pageNumberValue = page + 1
                if (chapter.id != VirtualPage.BOOK_COVER.chapterUid()) {
                    pageNumber.text = (pageNumberValue + cursor.headVirtualPages).toString()
                } else {
                    pageNumber.text = (pageNumberValue).toString()
                }
                pageNumber.visibility = View.VISIBLE
            } else {
                pageNumber.visibility = View.GONE
            }
            setChapterTextColor()
            UIUtil.setBackgroundKeepingPadding(this, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
            // Every row but the last gets a bottom divider inset by the side padding.
            onlyShowBottomDivider(
                paddingHor, paddingRight, if (pos != itemCount - 1) context.dimen(com.tencent.qbar.R.dimen.list_divider_height) else 0, ContextCompat.getColor(context, com.tencent.qbar.R.color.divider)
            )
        }
    }

    /**
     * Rebuilds from whatever cursor is current; with no cursor, or on a build error, the catalog
     * becomes empty. Its subscription is not kept, so setCursor cannot cancel it.
     */
    fun refreshDataSetChanged() {
        Observable.fromCallable {
            val cursor = mCursor
            if (cursor != null) {
                expandChapterIndexes2(cursor)
            } else {
                ArrayList<QMUISection<ChapterIndex, ChapterIndex>>()
            }
        }.subscribeOn(WRSchedulers.background())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext(Observable.just(ArrayList()))
            .doOnNext{
                // The flags are set before the data is applied, so rows rebound afterwards read
                // values that match the new sections.
                mIsAllChapterTitleEmpty = isAllChapterTitleEmpty(it)
                mIsAllSectionEmpty = isAllSectionEmpty(it)
                if (it.isEmpty()) {
                    WeTeX.WTLog.ossLog("empty_chapter_index")
                }
                setDataWithoutDiff(it, true)
                // Runs a selection queued while the list was empty, now that positions exist.
                pendingAction?.run()
            }.subscribe()
    }

    /**
     * The cursor is stored before the load starts, so isActiveItem and row binding see it at once.
     * A pending earlier load is cancelled, and build errors become an empty catalog.
     */
    fun setCursor(cursor: WRReaderCursor) {
        mCursor = cursor
        subscription?.unsubscribe()
        subscription = Observable.fromCallable { expandChapterIndexes2(cursor) }
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Observable.just(Lists.newArrayList()))
                .subscribe({ chapterIndexes ->
                    mIsAllChapterTitleEmpty = isAllChapterTitleEmpty(chapterIndexes)
                    mIsAllSectionEmpty = isAllSectionEmpty(chapterIndexes)
                    if (chapterIndexes.isEmpty()) {
                        WeTeX.WTLog.ossLog("empty_chapter_index")
                    }
                    setDataWithoutDiff(chapterIndexes, true)
                    pendingAction?.run()
                }) { throwable -> WRLog.log(3, loggerTag, "expandChapterIndexes2 error") }
    }

    /**
     * With no rows yet, the scroll is queued and a later call replaces an earlier one; the
     * Runnable clears itself first, so it runs once. With rows present, any stale queued scroll is
     * dropped and the scroll happens now.
     */
    fun setSelection(folderLayout: QMUIStickySectionLayout) {
        if (itemCount == 0) {
            // 尚无任何数据，在 setData 的时候执行下 realSetSelection
            pendingAction = Runnable {
                pendingAction = null
                realSetSelection(folderLayout)
            }
        } else {
            pendingAction = null
            realSetSelection(folderLayout)
        }
    }
}
