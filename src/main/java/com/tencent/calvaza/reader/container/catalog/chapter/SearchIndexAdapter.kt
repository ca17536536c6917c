/*
 * Builds sticky sections from a book's full-text search results, with one header per chapter
 * followed by that chapter's matching excerpts. Results enter through setData or loadMore and go
 * to convertToUIData, which rebuilds every section and hands them to the base adapter. A cursor
 * must be set first, because conversion does nothing without one. When more results exist, the
 * last section gets a loading item, and binding that item calls loadMore. Item binding trims each
 * excerpt so its first highlight lands near the first line, using a character limit measured from
 * the parent captured when the first header holder is created.
 */
package com.tencent.calvaza.reader.container.catalog.chapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.widget.section.QMUIDefaultStickySectionAdapter
import com.qmuiteam.qmui.widget.section.QMUISection
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.bookservice.model.ContentSearchResultListInterface
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager.fontAdaptive
import com.tencent.calvaza.fontsize.FontSizeManager.toFontSize
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.container.readerLayout.ReaderLayout
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.LoadMoreItemView
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRUIUtil
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import kotlin.math.min

class SearchIndexAdapter(val mContext: Context) : QMUIDefaultStickySectionAdapter<SearchUI, SearchUI>(), AnkoLogger {

    /**
     * Current result list. loadMore replaces it with the returned list and reset clears it.
     */
    var mContentSearchResultList: ContentSearchResultListInterface? = null
    /**
     * Keyword sent with load-more requests. An empty string is sent when it is null.
     */
    var mKeyWord: String? = null
    /**
     * The first parent passed to onCreateSectionHeaderViewHolder. onBindSectionItem dereferences
     * it, so a header holder must be created before any item is bound.
     */
    private var viewGroup: ViewGroup? = null

    private val ITEM_TYPE_TITLE = 1
    private val ITEM_TYPE_CONTENT = 2
    private var mInflater: LayoutInflater = LayoutInflater.from(mContext)
    private var mCursor: WRReaderCursor? = null
    /**
     * Adapter position of the selected excerpt. It is compared with the bound position, so -1
     * selects nothing.
     */
    var mChoosePos: Int = -1
    /**
     * -1 means not yet computed. Only getMaxIndexOfKeyword assigns it, so after the first
     * computation the value is kept even across reset.
     */
    private var mCachedMaxIndexOfKeyword = -1

    /**
     * Each new chapter uid or title opens a new section, and results whose chapter the cursor
     * cannot resolve are skipped. For example, results in chapters A, A, B, A give sections A[2],
     * B[1], A[1], because only adjacent results are merged.
     */
    private fun convertToUIData(bookContentSearchResultList: ContentSearchResultListInterface?) {
        bookContentSearchResultList?.let { bookContentSearchResultList ->
            mCursor?.let { mCursor ->
                val data = bookContentSearchResultList.data ?: return
                var tmpTitle: String? = null
                var tmpChapterUid = -1
                var tmpListData: ArrayList<SearchUI>? = null
                var tmpTitleUI: SearchUI? = null
                val tmpSections = ArrayList<QMUISection<SearchUI, SearchUI>>()

                data.forEach { result ->
                    val chapterUid = result.chapterUid
                    val chapterIndex = mCursor.getChapterIndex(chapterUid)
                    chapterIndex?.let { chapterIndex ->
                        val sequence = chapterIndex.sequence
                        val title = chapterIndex.title
                        if (tmpChapterUid != chapterUid || title != tmpTitle) {
                            tmpTitleUI?.let {
                                // Closes the previous group before starting a new one. tmpListData
                                // is always assigned in the same step as tmpTitleUI, so the !!
                                // holds.
                                tmpSections.add(QMUISection(it, tmpListData!!))
                            }
                            val isLocked = !mCursor.isChapterCanRead(chapterUid)
                            tmpTitleUI = SearchUI(ITEM_TYPE_TITLE, title, sequence, isLocked, null)
                            tmpListData = ArrayList()
                            tmpTitle = title
                            tmpChapterUid = chapterUid
                        }
                        tmpListData?.let {
                            val searchUI = SearchUI(ITEM_TYPE_CONTENT, title, sequence, false, result)
                            tmpListData!!.add(searchUI)
                        }

                    }
                }
                // The final group is only added after the loop, and only if it has at least one
                // excerpt.
                if (tmpTitleUI != null && tmpListData != null && tmpListData!!.isNotEmpty()) {
                    tmpSections.add(QMUISection(tmpTitleUI!!, tmpListData!!))
                }
                // Only the last section carries the has-more flag, so the loading item appears
                // once, at the end of the list.
                val lastSection = tmpSections.lastOrNull()
                lastSection?.let {
                    it.setExistAfterDataToLoad(bookContentSearchResultList.hasMore)
                }
                // Replaces all sections at once. notifyDataSetChanged then redraws the full list.
                setDataWithoutDiff(tmpSections, true)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Estimates how many characters fit on one line, then adds 3. For example, an 800px list with
     * 20px padding on each side and a 30px glyph gives 760 / 30 = 25 in integer division, and the
     * limit is 28. Because the result is cached, later size or orientation changes are not
     * reflected.
     */
    private fun getMaxIndexOfKeyword(textView: TextView, listView: ViewGroup): Int {
        if (mCachedMaxIndexOfKeyword < 0) {
            val textWidth = textView.paint.measureText("测").toInt()
            var itemRealWidth = listView.measuredWidth - textView.paddingLeft - textView.paddingRight
            // An unmeasured list reports width 0, so the width is derived from the screen instead.
            if (itemRealWidth <= 0) {
                // The list is not measured yet, estimate its width from the screen
                val reserveSpacing = ReaderLayout.CATALOG_SPACING_MIN
                var maxWidth = UIUtil.DeviceInfo.getDeviceScreenWidth() - reserveSpacing
                // In portrait, the catalog width is also capped by the portrait maximum.
                if (mContext.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    maxWidth = min(maxWidth, ReaderLayout.CATALOG_MAX_WIDTH_WHEN_PORTRAIT)
                }
                itemRealWidth = maxWidth - textView.paddingLeft - textView.paddingRight
            }
            val maxItemCountOfLine = itemRealWidth / textWidth
            mCachedMaxIndexOfKeyword = maxItemCountOfLine + 3
        }
        return mCachedMaxIndexOfKeyword
    }

    @SuppressLint("CheckResult")
    fun loadMore() {
        // Sends the results loaded so far along with the book id and keyword. On success the
        // returned list replaces the stored one and all sections are rebuilt on the main thread.
        // On failure a toast is shown and the data stays unchanged.
        val bookService = WRKotlinService.of(BookService::class.java)
        val bookId = mCursor?.bookId ?: ""
        val key = mKeyWord ?: ""
        val list = mContentSearchResultList?.data?.toMutableList()
        bookService.contentSearchLoadMore(bookId, key, list)
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<ContentSearchResultListInterface>() {
                    override fun onCompleted() {
                    }

                    override fun onNext(list: ContentSearchResultListInterface?) {
                        mContentSearchResultList = list
                        convertToUIData(mContentSearchResultList)
                    }

                    override fun onError(e: Throwable) {
                        Toasts.s("获取失败")
                    }

                })
    }

    override fun onBindSectionHeader(
            holder: ViewHolder,
            position: Int,
            section: QMUISection<SearchUI, SearchUI>
    ) {
        val nameTv = holder.itemView.findViewById<View>(R.id.bookmark_name) as WRTextView
        val lock = holder.itemView.findViewById<View>(R.id.bookmark_lock)
        section.let {
            val headerUI = it.header
            // EPUB headers show only the chapter title. Other formats format the chapter sequence
            // and title into the section title string.
            val title = if (mCursor != null && mCursor?.isEPub() == true) {
                headerUI.chapterTitle
            } else {
                String.format(mContext.resources.getString(R.string.bookmark_section_title), headerUI.chapterIdx, headerUI.chapterTitle)
            }
            nameTv.text = title
            // isLocked is compared with true, so a null value hides the lock icon.
            lock.visibility = if (headerUI.isLocked == true) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    override fun onBindSectionItem(
            holder: ViewHolder,
            position: Int,
            section: QMUISection<SearchUI, SearchUI>,
            itemIndex: Int
    ) {
        val tv = holder.itemView.findViewById<View>(R.id.bookmark_abstract) as TextView
        val dividerView = holder.itemView.findViewById<View>(R.id.item_divider)
        section.let {
            val itemData = it.getItemAt(itemIndex)
            val contentSearchResult = itemData.contentSearchResult
            var abstract = contentSearchResult.abs
            var highLightList = contentSearchResult.getHighLightList()
            // Trimming only runs when a highlight exists. The first entry is taken as the earliest
            // keyword position.
            if (highLightList != null && highLightList.size > 0) {
                val maxIndexOfKeyword = getMaxIndexOfKeyword(tv, viewGroup!!)
                val minHighLightIndex = highLightList[0].first
                // Example: with a limit of 28 and the first highlight at 50, start is 22, so the
                // cut text begins 22 characters later and the highlight moves to index 28. The
                // shortened abstract is written back into the result, so later binds see the
                // already trimmed text.
                if (minHighLightIndex > maxIndexOfKeyword) {
                    // Cut the abstract so that the first keyword stays visible
                    val start = minHighLightIndex - maxIndexOfKeyword
                    // Keeps substring within bounds. A start equal to the length yields an empty
                    // abstract.
                    if (start <= (abstract?.length ?: 0)) {
                        abstract = abstract?.substring(start)
                        contentSearchResult.abs = abstract
                        // Highlights are re-read after abs is changed, rather than reusing the old
                        // list.
                        highLightList = contentSearchResult.getHighLightList()
                    }
                }
            }
            // Matches are drawn with white and black, and the result is trimmed before display.
            val str = WRUIUtil.highLightMatched(mContext, abstract, highLightList, ContextCompat.getColor(mContext, com.tencent.qbar.R.color.white), ContextCompat.getColor(mContext, com.tencent.qbar.R.color.black), 0)
            tv.text = str?.trim() ?: ""
            val layoutParams = tv.layoutParams
            val lp = layoutParams as FrameLayout.LayoutParams
            // The first excerpt in a section gets no top margin, and later ones get the abstract
            // padding.
            if (itemIndex == 0) {
                lp.topMargin = 0
            } else {
                lp.topMargin = mContext.dimen(R.dimen.bookmark_abstract_padding_top)
            }
            tv.layoutParams = lp
            tv.isSelected = position == mChoosePos
            dividerView.run {
                    // Here `it` is still the section from the enclosing let, so the divider is
                    // hidden only under the section's last excerpt.
                    if (itemIndex == it.itemCount - 1) {
                        dividerView.visibility = View.GONE
                    } else {
                        dividerView.visibility = View.VISIBLE
                    }
            }
        }
    }

    override fun onBindSectionLoadingItem(
            holder: ViewHolder?,
            position: Int,
            section: QMUISection<SearchUI, SearchUI>?,
            loadingBefore: Boolean
    ) {
        // Each bind of the loading item starts a new request, so a rebind while a request is
        // pending sends another.
        loadMore()
    }

    override fun onCreateSectionHeaderViewHolder(viewGroup: ViewGroup): ViewHolder {
        // Only the first parent is kept, and later calls do not replace it.
        if (this.viewGroup == null) {
            this.viewGroup = viewGroup
        }
        val view = mInflater.inflate(R.layout.bookmark_list_section_title, viewGroup, false)
        val nameTv = view.findViewById<View>(R.id.bookmark_name) as WRTextView
        nameTv.typeface = Typeface.DEFAULT_BOLD
        nameTv.fontAdaptive {
            nameTv.textSize = (17f.toFontSize() )
        }
        return ViewHolder(view)
    }

    override fun onCreateSectionItemViewHolder(viewGroup: ViewGroup): ViewHolder {
        val view = mInflater.inflate(R.layout.bookmark_list_abstract, viewGroup, false)
        val tv = view.findViewById<View>(R.id.bookmark_abstract) as TextView
        tv.fontAdaptive {
            tv.textSize = (15f.toFontSize())
        }
        return ViewHolder(view)
    }

    override fun onCreateSectionLoadingViewHolder(viewGroup: ViewGroup): ViewHolder {
        val loadMoreItemView = LoadMoreItemView(mContext)
        // Fixed 40dp row showing the loading tip.
        val params = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mContext.dip(40))
        loadMoreItemView.layoutParams = params
        loadMoreItemView.showTips(mContext.getString(R.string.loading_tips))
        return ViewHolder(loadMoreItemView)
    }

    fun refresh(forceReload: Boolean = false) {
        // Without forceReload nothing happens. With it, sections are rebuilt from the stored
        // results.
        if (forceReload) {
            convertToUIData(mContentSearchResultList)
        }
    }

    fun reset() {
        mKeyWord = null
        mContentSearchResultList = null
        mChoosePos = -1
        // Calls the base adapter's setData with null to clear the sections. This is not the
        // two-argument overload below.
        setData(null)
        notifyDataSetChanged()
    }

    /**
     * EPUB 和 TXT 的展示方式不一样
     */
    fun setCursor(cursor: WRReaderCursor) {
        // Must be called before setData or loadMore, since conversion, lock state and the header
        // format all read this cursor.
        this.mCursor = cursor
    }

    /**
     * Stores the keyword and the results for later load-more requests, then rebuilds all sections.
     */
    fun setData(keyWord: String, bookContentSearchResultList: ContentSearchResultListInterface) {
        mKeyWord = keyWord
        mContentSearchResultList = bookContentSearchResultList
        convertToUIData(mContentSearchResultList)
    }
}
