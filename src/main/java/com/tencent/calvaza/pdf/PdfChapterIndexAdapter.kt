/*
 * Builds a foldable table of contents with sticky headers for a PDF reader. The flat bookmark list
 * held by a PdfInfo is grouped on a background thread into sections: a header plus the deeper
 * bookmarks under it. The result is then set on the main thread, together with two flags that
 * steer how rows are drawn. Every header and item row is an ItemView, indented by level and
 * inverted when its bookmark covers the current page. Fold states carry over between reloads, and
 * the active section is forced open. setSelection scrolls to the highlighted row, waiting for the
 * first load if needed, and setPdfInfo must run before any row is bound.
 */
package com.tencent.calvaza.pdf

import android.content.Context
import android.graphics.Typeface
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
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.section.QMUIDefaultStickySectionAdapter
import com.qmuiteam.qmui.widget.section.QMUISection
import com.qmuiteam.qmui.widget.section.QMUISectionDiffCallback
import com.qmuiteam.qmui.widget.section.QMUIStickySectionAdapter.ViewHolder
import com.qmuiteam.qmui.widget.section.QMUIStickySectionLayout
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.pdf.fragment.PdfInfo
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WeTeX
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import kotlin.math.max

@StabilityInferred(parameters = 0)
class PdfChapterIndexAdapter(val context: Context) :
    QMUIDefaultStickySectionAdapter<PdfBookMark, PdfBookMark>(), AnkoLogger {

    /**
     * Holds the load started by setPdfInfo, so that a newer call can cancel the older one before
     * it finishes.
     */
    private var subscription: Subscription? = null
    /**
     * A selection request made while the adapter had no rows; it is run once after each data load
     * completes.
     */
    private var pendingAction: Runnable? = null
    /**
     * Invoked when the footer row is clicked; the owner supplies it.
     */
    var onDismissAction: (() -> Unit)? = null

    private val TAG = "PdfChapterIndexAdapter"

    private var mPdfInfo: PdfInfo? = null
    /**
     * Recomputed on every load and read by getUIChapterNumberAndName: when true, rows show the
     * page index instead of titles.
     */
    private var mIsAllChapterTitleEmpty = false //是否所有的标题为空(不需要展示)
    /**
     * Also recomputed on every load; when true, the fold icon is removed from layout and
     * realSetSelection may use smooth scrolling.
     */
    private var mIsAllSectionEmpty = false //是否所有的section为空

    /**
     * One row view shared by section headers and section items; render must be called on each
     * bind, because recycled views keep their earlier state.
     */
    inner class ItemView(context: Context) : QMUILinearLayout(context) {
        var onFoldIconClick: (() -> Unit)? = null
        /**
         * Horizontal padding of 24dp, applied in init and reused for the divider inset in render.
         */
        val paddingHor = context.dip(24)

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
            // The layout is inflated into this view first, because the bindView lookups below
            // resolve against these children.
            LayoutInflater.from(context).inflate(R.layout.reader_book_chapter_list_item, this)
            setPadding(paddingHor, 0, paddingHor, 0)
            FontSizeManager.fontAdaptive(chapterName) {
                chapterName.textSize = FontSizeManager.toFontSize(16f).toFloat()
            }
            FontSizeManager.fontAdaptive(chapterTranslateName) {
                chapterTranslateName.textSize = FontSizeManager.toFontSize(16f).toFloat()
            }
            FontSizeManager.fontAdaptive(pageNumber) {
                pageNumber.textSize = FontSizeManager.toFontSize(16f).toFloat()
            }
            FontSizeManager.fontAdaptive(chapterStatusText) {
                pageNumber.textSize = FontSizeManager.toFontSize(16f).toFloat()
            }
            // Folding is only triggered while the icon is shown; render switches it between
            // visible, invisible and gone.
            chapterFoldContainer.setOnClickListener {
                if (it.visibility == View.VISIBLE) {
                    onFoldIconClick?.invoke()
                }
            }
        }

        /**
         * The bookmark from the last render, which setChapterTextColor reads to decide the
         * colours.
         */
        private var chapterIndex: PdfBookMark? = null

        /**
         * For an active bookmark only the page number colour is set, since render has already
         * coloured the name through spans. Other rows get the normal background and text colours
         * back on all their views.
         */
        private fun setChapterTextColor() {
            chapterIndex?.let {
                if (isActiveItem(it)) {
                    pageNumber.setTextColor(
                        ContextCompat.getColorStateList(
                            context,
                            R.color.eink_s_normal_text_color
                        )
                    )
                } else {

                    chapterNameLayout.setBackground(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.eink_s_normal_bg_drawable
                        )
                    )

                    chapterName.setTextColor(
                        ContextCompat.getColorStateList(
                            context,
                            R.color.eink_s_normal_text_color
                        )
                    )
                    chapterTranslateName.setTextColor(
                        ContextCompat.getColorStateList(
                            context,
                            R.color.eink_s_normal_text_color
                        )
                    )
                    pageNumber.setTextColor(
                        ContextCompat.getColorStateList(
                            context,
                            R.color.eink_s_normal_text_color
                        )
                    )
                }
            }
        }

        fun render(bookMark: PdfBookMark, pos: Int, pdfInfo: PdfInfo) {
            chapterIndex = bookMark
            // The section and index come from the adapter's position mapping, so pos must be the
            // adapter position of this row.
            val section = getSection(pos)
            val itemIndex = getItemIndex(pos)
            // -2: the position is a section header
            if (itemIndex == -2 && section != null && section.itemCount > 0) {
                chapterFoldContainer.visibility = View.VISIBLE
                // A rotation of 0 marks a folded section and 90 an expanded one.
                chapterFold.rotation = if (isSectionFold(pos)) 0F else 90F
            } else {
                //目录下没有内容：如果所有的部分都没有内容则隐藏，否则占位
                if (!mIsAllSectionEmpty) {
                    // INVISIBLE keeps the icon's width, so item names stay lined up with header
                    // names. GONE is used when no section has items, which means no row would ever
                    // show the icon.
                    chapterFoldContainer.visibility = View.INVISIBLE
                } else {
                    chapterFoldContainer.visibility = View.GONE
                }
            }
            // Empty parts are filtered out before joining, so that a blank number adds no leading
            // space. For example, ["4", "Intro"] becomes "4 Intro", while ["", "Intro"] becomes
            // "Intro".
            val chapterNumberAndName = getUIChapterNumberAndName(bookMark)

            val name: CharSequence
            // The active row has its whole text inverted, black behind and white in front, so the
            // highlight is drawn by the spans rather than by a background colour.
            if (isActiveItem(bookMark)) {
                val text = chapterNumberAndName.filter {
                    it.isNotEmpty()
                }.joinToString(" ").trim()
                val spanBg = SpannableString(text)
                spanBg.setSpan(
                    BackgroundColorSpan(ContextCompat.getColor(context, R.color.black)),
                    0,
                    spanBg.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spanBg.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.white)),
                    0,
                    spanBg.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                name = spanBg
            } else {
                name = chapterNumberAndName.filter {
                    it.isNotEmpty()
                }.joinToString(" ").trim()
            }

            chapterName.text = name
            chapterName.typeface = Typeface.DEFAULT_BOLD
            chapterTranslateName.typeface = Typeface.DEFAULT_BOLD

            // The translated name is always hidden and only its typeface is set.
            chapterTranslateName.visibility = View.GONE

            val levelSpace =
                resources.getDimensionPixelSize(R.dimen.book_chapter_name_level_space)
            val lp = chapterNameLayout.layoutParams as LinearLayout.LayoutParams
            // Indentation grows by one level space per level below 1. Level 1 or lower gets 0, and
            // level 3 gets twice book_chapter_name_level_space.
            lp.leftMargin = levelSpace * max(0, bookMark.level - 1)

            // Reset on every bind so that a recycled view does not keep an older status or
            // disabled state.
            chapterStatus.visibility = View.GONE
            isEnabled = true

            if (chapterStatus.visibility == View.GONE) {
                // pageIdx is zero-based and is shown as one-based, so a pageIdx of 0 is displayed
                // as "1".
                val pageIndex =
                    (if (bookMark.level > 1) bookMark.pageIdx else bookMark.pageIdx).toInt() + 1
                pageNumber.text = pageIndex.toString()
                pageNumber.visibility = View.VISIBLE
            } else {
                pageNumber.visibility = View.GONE
            }
            setChapterTextColor()
            UIUtil.setBackgroundKeepingPadding(this, R.drawable.eink_s_normal_bg_drawable)

            val paddingLeft = paddingHor
            val paddingRight = paddingRight
            // The last adapter row gets no divider height; every other row gets
            // list_divider_height.
            val paddingBottom = if (pos == itemCount - 1) {
                0
            } else {
                context.dimen(R.dimen.list_divider_height)
            }
            onlyShowBottomDivider(
                paddingLeft,
                paddingRight,
                paddingBottom,
                ContextCompat.getColor(context, R.color.divider)
            )
        }
    }

    /**
     * Linear search by equality through allBookMarks. It returns 0 when the bookmark is absent or
     * no PdfInfo is set, so an unknown bookmark is treated as the first one.
     */
    private fun findBookmarkIndex(bookMark: PdfBookMark): Int {
        val allBookMarks = mPdfInfo?.allBookMarks
        return (allBookMarks?.size ?: 0).let { length ->
            (0 until length).forEach {
                if (allBookMarks?.get(it) == bookMark) {
                    return it
                }
            }
            return 0
        }
    }

    /**
     * Returns [number, name]. When no title exists anywhere, the number is blank and the name is
     * the zero-based pageIdx. Otherwise level-2 bookmarks drop the number, and the name is the
     * title, which must be non-null because of the !! operator.
     */
    private fun getUIChapterNumberAndName(bookMark: PdfBookMark): Array<String> {
        var chapterNumber = bookMark.pageIdx.toString()
        var chapterName = chapterNumber
        if (mIsAllChapterTitleEmpty) {
            chapterNumber = ""
        } else {
            if (bookMark.level == 2) {
                chapterNumber = ""
            }
            chapterName = bookMark.title!!
        }
        return arrayOf(chapterNumber, chapterName)
    }

    /**
     * 书签是否覆盖当前页
     */
    private fun isActiveItem(bookMark: PdfBookMark): Boolean {
        // With no PdfInfo, page 0 counts as current.
        val currentPage = mPdfInfo?.currentPage ?: 0
        if (bookMark.pageIdx.toInt() == currentPage) {
            return true
        }
        // A bookmark before the current page is still active if the next bookmark in the flat list
        // starts after the current page, or if it is the last bookmark. With bookmarks at pages 3
        // and 10 and current page 7, index 0 is active because 7 < 10. With current page 12, only
        // the page-10 bookmark is active, as the last one.
        if (bookMark.pageIdx < currentPage) {
            val findBookmarkIndex = findBookmarkIndex(bookMark)
            val allBookMarks = mPdfInfo?.allBookMarks
            val length = allBookMarks?.size ?: 0
            if (findBookmarkIndex < length - 1) {
                if (currentPage < (allBookMarks?.get(findBookmarkIndex + 1)?.pageIdx ?: 0L)) {
                    return true
                }
            } else if (findBookmarkIndex == length - 1) {
                return true
            }
        }
        return false
    }

    /**
     * Footer row created for the custom view type. Its inflated content is hidden in init, and a
     * click on its container runs onDismissAction.
     */
    inner class ChapterFootMemberPayingView(context: Context) : QMUILinearLayout(context) {
        private var mCurrentThemeRes = -1
        private var mTitleColor = 0
        private var mSubTitleColor = 0
        private var mArrowColor = 0

        private val mTitle: TextView
        private val mSubTitle: TextView
        private val mArrow: ImageView
        private val mContainer: LinearLayout

        var onItemClick: (() -> Unit)? = null

        fun updateTheme(themeResId: Int) {
            // Colours are reapplied only when the theme id changes. The initial -1 lets the first
            // real id apply, and repeated calls with the same id do nothing.
            if (mCurrentThemeRes != themeResId) {
                mCurrentThemeRes = themeResId
                mTitle.textColor = mTitleColor
                mSubTitle.textColor = mSubTitleColor
                QMUIViewHelper.setImageViewTintColor(mArrow, mArrowColor)
            }
        }

        init {
            val rootView = LayoutInflater.from(context)
                .inflate(R.layout.reader_book_chapter_foot_member_paying_item, this)
            mTitle = findViewById(R.id.chapter_paying_member_title)
            mSubTitle = findViewById(R.id.chapter_paying_member_sub_title)
            mArrow = findViewById(R.id.chapter_paying_member_info_arrow)
            mContainer = findViewById(R.id.chapter_paying_container)
            mContainer.setOnClickListener { onItemClick?.invoke() }
            rootView.visibility = View.GONE
        }
    }

    /**
     * True only if every header and every item has a null or empty title. An empty list also
     * returns true.
     */
    private fun isAllChapterTitleEmpty(chapterIndexes: List<QMUISection<PdfBookMark, PdfBookMark>>): Boolean {
        chapterIndexes.forEach {
            if (!it.header.title.isNullOrEmpty()) {
                return false
            }
            (0 until it.itemCount).forEach { itemIndex ->
                if (!it.getItemAt(itemIndex).title.isNullOrEmpty()) {
                    return false
                }
            }
        }
        return true
    }

    private fun isAllSectionEmpty(chapterIndexes: List<QMUISection<PdfBookMark, PdfBookMark>>): Boolean {
        // True when no section has items, which happens when no bookmark is deeper than the header
        // before it; an empty list also gives true.
        return chapterIndexes.all { it.itemCount <= 0 }
    }

    /**
     * Runs before new sections replace the old ones and adjusts their isFold. A section whose
     * header or any item is active is forced open. A folded section with no active row stays
     * folded.
     */
    override fun beforeDiffInSet(
        oldData: MutableList<QMUISection<PdfBookMark, PdfBookMark>>,
        newData: MutableList<QMUISection<PdfBookMark, PdfBookMark>>
    ) {
        var oldIndex = 0
        for (newSection in newData) {
            if (isActiveItem(newSection.header)) {
                newSection.isFold = false
            } else if (newSection.isFold) {
                for (itemIndex in 0 until newSection.itemCount) {
                    if (isActiveItem(newSection.getItemAt(itemIndex))) {
                        newSection.isFold = false
                        break
                    }
                }
            } else {
                // An expanded new section takes its fold state from the old section with the same
                // header pageIdx. The search resumes after the previous match, so sections are
                // assumed to keep their order. A section with no later match keeps its expanded
                // state.
                for (i in oldIndex until oldData.size) {
                    if (newSection.header.pageIdx == oldData[i].header.pageIdx) {
                        if (oldData[i].isFold) {
                            newSection.isFold = true
                        }
                        oldIndex = i + 1
                        break
                    }
                }
            }
        }
    }

    override fun createDiffCallback(
        lastData: MutableList<QMUISection<PdfBookMark, PdfBookMark>>,
        currentData: MutableList<QMUISection<PdfBookMark, PdfBookMark>>
    ): QMUISectionDiffCallback<PdfBookMark, PdfBookMark> {
        // The hook for adding indexes after the section list is left empty, so this callback adds
        // nothing there.
        return object : QMUISectionDiffCallback<PdfBookMark, PdfBookMark>(
            lastData,
            currentData
        ) {
            override fun onGenerateCustomIndexAfterSectionList(
                generationInfo: QMUISectionDiffCallback.IndexGenerationInfo,
                list: MutableList<QMUISection<PdfBookMark, PdfBookMark>>?
            ) {
            }
        }
    }

    /**
     * 返回高亮的位置
     */
    fun currentHighLightPos(): Int {
        // Finds the first row whose bookmark is active: an item by its own bookmark, and a header
        // row (ind == null) by its section header. realSetSelection treats a negative result as no
        // match.
        return findPosition({ section, ind ->
            if (null != ind && isActiveItem(ind)) {
                true
            } else {
                null == ind && isActiveItem(section.header)
            }
        }, false)
    }

    /**
     * Groups the flat list into sections. Each bookmark that is not deeper than the current header
     * starts a new section, and deeper ones become items of that header. Levels [1,2,3,1,2] give
     * two sections: header 1 with [2,3], and header 1 with [2].
     */
    fun expandChapterIndexesForPdf(pdfInfo: PdfInfo): MutableList<QMUISection<PdfBookMark, PdfBookMark>> {
        val sectionList = mutableListOf<QMUISection<PdfBookMark, PdfBookMark>>()
        var lastPdfBookMark: PdfBookMark? = null
        var items: ArrayList<PdfBookMark?>? = null
        pdfInfo.allBookMarks?.forEach { pdfBookMark ->
            if (lastPdfBookMark == null) {
                items = arrayListOf()
            } else {
                items?.let {
                    // The comparison is always against the section header, because return@forEach
                    // skips the update of lastPdfBookMark for added items. A level-3 item after a
                    // level-2 item therefore still joins the same section.
                    if (pdfBookMark.level > lastPdfBookMark!!.level) {
                        it.add(pdfBookMark)
                        return@forEach
                    }
                }
                (sectionList as MutableList<QMUISection<PdfBookMark, PdfBookMark>>).add(
                    QMUISection(lastPdfBookMark, items)
                )
                items = arrayListOf()
            }
            lastPdfBookMark = pdfBookMark
        }
        // The section being built is only added when the next header appears, so the last one is
        // added here after the loop.
        if (lastPdfBookMark != null) {
            (sectionList as MutableList<QMUISection<PdfBookMark, PdfBookMark>>).add(
                QMUISection(
                    lastPdfBookMark,
                    items
                )
            )
        }
        return sectionList
    }

    override fun onCreateSectionItemViewHolder(viewGroup: ViewGroup): ViewHolder {
        return ViewHolder(ItemView(context))
    }

    override fun onCreateSectionHeaderViewHolder(viewGroup: ViewGroup): ViewHolder {
        return ViewHolder(ItemView(context))
    }

    override fun onBindSectionHeader(
        holder: ViewHolder,
        position: Int,
        section: QMUISection<PdfBookMark, PdfBookMark>
    ) {
        val itemView = holder.itemView
        if (itemView is ItemView) {
            val header = section.header
            // mPdfInfo is dereferenced with !!, so setPdfInfo must have been called before the
            // first bind.
            itemView.render(header, position, mPdfInfo!!)
            itemView.onFoldIconClick = {
                toggleFold(if (holder.isForStickyHeader) position else holder.adapterPosition, false)
            }
        }
    }

    override fun onBindSectionItem(
        holder: ViewHolder,
        position: Int,
        section: QMUISection<PdfBookMark, PdfBookMark>,
        itemIndex: Int
    ) {
        val itemView = holder.itemView
        if (itemView is ItemView) {
            val pdfBookMark = section.getItemAt(itemIndex)
            itemView.render(pdfBookMark, position, mPdfInfo!!)
        }
    }

    override fun onCreateCustomItemViewHolder(viewGroup: ViewGroup, type: Int): ViewHolder {
        return ViewHolder(ChapterFootMemberPayingView(context))
    }

    override fun getCustomItemViewType(itemIndex: Int, position: Int): Int {
        // Without a PdfInfo, the base class decides the view type.
        val pdfInfo = mPdfInfo ?: return super.getCustomItemViewType(itemIndex, position)
        val totalPage = pdfInfo.totalPage
        val currentPage = pdfInfo.currentPage
        // Type 1, the footer view, is used while pages remain after the current one. For example,
        // totalPage 100 and currentPage 40 give 1, and 100 and 100 fall back to the base class.
        if (totalPage - currentPage > 0) {
            return 1
        }
        return super.getCustomItemViewType(itemIndex, position)
    }

    override fun onBindCustomItem(holder: ViewHolder, position: Int, section: QMUISection<PdfBookMark, PdfBookMark>?, itemIndex: Int) {
        val itemView = holder.itemView
        if (itemView is ChapterFootMemberPayingView) {
            itemView.onItemClick = {
                onDismissAction?.invoke()
            }
        }
    }

    fun refreshDataSetChanged() {
        // Rebuilds the sections from the current PdfInfo. Without one it produces an empty list,
        // and any error also yields an empty list, so the index is cleared and
        // "empty_chapter_index" is logged.
        Observable.fromCallable {
            mPdfInfo?.let {
                expandChapterIndexesForPdf(it)
            } ?: mutableListOf()
        }.subscribeOn(WRSchedulers.background())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext(Observable.just(mutableListOf()))
            .doOnNext { sectionList ->
                mIsAllChapterTitleEmpty = isAllChapterTitleEmpty(sectionList)
                // Both flags are set before setDataWithoutDiff, because the rows bound by that
                // call read them in render.
                mIsAllSectionEmpty = isAllSectionEmpty(sectionList)
                if (sectionList.isEmpty()) {
                    WeTeX.WTLog.ossLog("empty_chapter_index")
                }
                setDataWithoutDiff(sectionList, true)
                // The queued selection runs only after the new rows exist, so currentHighLightPos
                // can find its target.
                pendingAction?.run()
            }
            .subscribe()
    }

    /**
     * The PdfInfo is stored before the background work starts, so the isActiveItem calls made
     * while the data is applied see the new current page.
     */
    fun setPdfInfo(pdfInfo: PdfInfo) {
        mPdfInfo = pdfInfo
        // Any earlier load is cancelled first, so a slower list built from an older PdfInfo cannot
        // overwrite this one.
        subscription?.unsubscribe()
        subscription =
            Observable.fromCallable {
                expandChapterIndexesForPdf(pdfInfo)
            }.subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Observable.just(mutableListOf()))
                .subscribe({
                    mIsAllChapterTitleEmpty = isAllChapterTitleEmpty(it)
                    mIsAllSectionEmpty = isAllSectionEmpty(it)
                    if (it.isEmpty()) {
                        WeTeX.WTLog.ossLog("empty_chapter_index")
                    }
                    setDataWithoutDiff(it, true)
                    pendingAction?.run()
                }, {
                    WRLog.log(Log.DEBUG, TAG, "expandChapterIndexes2 error")
                })
    }

    fun setSelection(folderLayout: QMUIStickySectionLayout, useAnimation: Boolean) {
        // With no rows yet, the request is queued. The Runnable clears itself before running, so
        // each queued request runs at most once.
        if (itemCount == 0) {
            pendingAction = Runnable {
                pendingAction = null
                realSetSelection(folderLayout, useAnimation)
            }
        } else {
            // Running now also drops any earlier queued request, so a stale one cannot run after
            // the next load.
            pendingAction = null
            realSetSelection(folderLayout, useAnimation)
        }
    }

    private fun realSetSelection(folderLayout: QMUIStickySectionLayout, useAnimation: Boolean) {
        val currentHighLightPos = currentHighLightPos()
        if (currentHighLightPos >= 0) {
            val layoutManager = folderLayout.recyclerView.layoutManager as LinearLayoutManager
            val firstPosition = layoutManager.findFirstVisibleItemPosition()
            val lastPosition = layoutManager.findLastVisibleItemPosition()
            // When the target row is already on screen, only the visible rows are redrawn, which
            // refreshes which one is highlighted.
            if (currentHighLightPos in firstPosition..lastPosition) {
                notifyItemRangeChanged(firstPosition, lastPosition - firstPosition + 1)
            } else {
                // Smooth scrolling is only used for a flat list with no folds, and SNAP_TO_START
                // puts the target row at the top.
                if (useAnimation && mIsAllSectionEmpty) {
                    val scrollTask = {
                        val recyclerView = object : LinearSmoothScroller(context) {
                            override fun getVerticalSnapPreference(): Int {
                                return SNAP_TO_START
                            }
                        }
                        recyclerView.targetPosition = currentHighLightPos
                        layoutManager.startSmoothScroll(recyclerView)
                    }
                    // Long distances are first jumped to within 16 rows of the target, and then
                    // the smooth scroll is posted so that it starts after the jump has been laid
                    // out. With the target at 100 and the first visible row at 200, the list jumps
                    // to 116 and then glides 16 rows.
                    if (currentHighLightPos + 16 < firstPosition) {
                        folderLayout.recyclerView.scrollToPosition(currentHighLightPos + 16)
                        folderLayout.recyclerView.post(scrollTask)
                    } else if (currentHighLightPos - 16 > lastPosition) {
                        folderLayout.recyclerView.scrollToPosition(currentHighLightPos - 16)
                        folderLayout.recyclerView.post(scrollTask)
                    } else {
                        scrollTask()
                    }
                } else {
                    // Without animation, the list jumps straight to the target and leaves a 60dp
                    // gap above it.
                    layoutManager.scrollToPositionWithOffset(
                        currentHighLightPos,
                        folderLayout.context.dip(60)
                    )
                }
            }
        }
    }
}
