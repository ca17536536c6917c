/*
 * Feeds a book-store search ListView with up to four stacked sections: an optional row of search
 * tags, a promoted-books block (header plus at most three books), and suggestion or history
 * entries with an optional header. getCount, getItem and getItemViewType each walk the same
 * section order, subtracting each section's size from the position, so all three must change
 * together. getView picks or recycles a row view in createItemView and then fills it in
 * renderItemView. User actions on headers, tags and swipeable rows go out through ActionListener,
 * and swipe state is shared across rows through one remembered view. The promo and history headers
 * appear only while userInput is null or empty.
 */
package com.tencent.calvaza.storeSearch.adapter

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import androidx.core.content.ContextCompat
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.customize.SuggestBook
import com.tencent.calvaza.util.log.osslog.OssSourceAction
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.store.domain.SearchTag
import com.tencent.calvaza.store.view.SwipeAbleItemAction
import com.tencent.calvaza.storeSearch.view.BookItemSwipeAbleView
import com.tencent.calvaza.storeSearch.view.BookStoreSearchHistoryItemView
import com.tencent.calvaza.storeSearch.view.BookStoreSearchListSectionHeaderView
import com.tencent.calvaza.storeSearch.view.BookStoreSearchSuggestBookItemView
import com.tencent.calvaza.storeSearch.view.BookStoreSearchTagLayout
import com.tencent.calvaza.storeSearch.view.SuggestDetail
import com.tencent.calvaza.storesearchservice.domain.SuggestItemType
import com.tencent.calvaza.storesearchservice.model.PromoBookList
import com.tencent.calvaza.util.log.osslog.OsslogCollect

class SearchSuggestListAdapter(
    private val mContext: Context,
    data: List<SuggestDetail>,
    highLightParts: List<String>?,
    isFromLocal: Boolean,
    userInput: String?,
    private val mActionListener: ActionListener?
): BaseAdapter() {

    /**
     * Both caps are 3, so the promo block shows at most three books whether or not suggestion
     * entries exist; a list of 5 books yields 3 rows.
     */
    private val PROMO_BOOK_MAX_COUNT_WHEN_HAS_HISTORY = 3
    private val PROMO_BOOK_MAX_COUNT_WHEN_NO_HISTORY = 3

    /**
     * Owned copy of the suggestion entries; setupDataSet refills it in place, so later changes to
     * the caller's list do not show up here.
     */
    private var mSuggestDetails: MutableList<SuggestDetail> = mutableListOf()
    /**
     * The one swipeable row currently left displaced, so that starting to swipe another row can
     * snap this one back.
     */
    private var mStillInSightItemView: View? = null
    private var highLightParts: List<String>? = null
    private var userInput: String? = null
    /**
     * True when some author suggestion's keyword equals the typed input exactly; renderItemView
     * then indents book rows by that same author and hides their author line.
     */
    private var isAuthorMatched = false

    /**
     * Assigning these public fields directly does not refresh the list; renderPromoBookList and
     * renderSearchTag assign and also call notifyDataSetChanged.
     */
    var mPromoBookList: PromoBookList? = null
    var mSearchTags: List<SearchTag> = listOf()
    /**
     * When true, position 0 is always the tag row, even if mSearchTags is empty.
     */
    var isNeedShowSuggestTag = true

    init {
        setupDataSet(data, highLightParts, isFromLocal, userInput)
    }

    private fun setupDataSet(data: List<SuggestDetail>,
                             highLightParts: List<String>?,
                             isFromLocal: Boolean,
                             userInput: String?) {
        // Clearing before adding makes a second call replace the entries rather than append to
        // them.
        mSuggestDetails.clear()
        mSuggestDetails.addAll(data)
        this.highLightParts = highLightParts
        this.userInput = userInput

        // 判断一个精准匹配的suggestDetail是否存在，方便让对应的view缩进
        val matchedAuthorSuggestDetail = data.find {
            it.type == SuggestItemType.search_author && it.keyword == userInput
        }
        // The match compares against the raw input, so a null userInput matches only an author
        // entry whose keyword is also null.
        isAuthorMatched = matchedAuthorSuggestDetail != null
    }

    private fun suggestDetailNumberToShow(): Int {
        return mSuggestDetails.size
    }

    /**
     * Returns 0 unless the promo block is visible; otherwise it returns the book count capped at 3
     * (the cap is the same whether or not suggestions exist).
     */
    fun promoBooksCount(): Int {
        return if (isNeedShowPromoBookList()) {
            if (suggestDetailNumberToShow() > 0) (mPromoBookList?.books?.size ?: 0).coerceAtMost(PROMO_BOOK_MAX_COUNT_WHEN_HAS_HISTORY)
            else (mPromoBookList?.books?.size ?: 0).coerceAtMost(PROMO_BOOK_MAX_COUNT_WHEN_NO_HISTORY)
        } else 0
    }

    /**
     * Example: tags on, 5 promo books, empty input, 4 suggestions gives 1 + (1 + 3) + (1 + 4) = 10
     * rows. Position 0 is the tags, 1 the promo header, 2–4 the books, 5 the history header and
     * 6–9 the suggestions.
     */
    override fun getCount(): Int {
        var total = 0
        if (isNeedShowSuggestTag) {
            total += 1
        }
        if (isNeedShowPromoBookList()) {
            total += 1 + promoBooksCount()
        }
        val suggestDetailNumberToShow = suggestDetailNumberToShow()
        if (suggestDetailNumberToShow > 0) {
            if (isNeedShowSuggestDetailSectionHeader()) {
                ++total
            }
            total += suggestDetailNumberToShow
        }
        return total
    }

    override fun getViewTypeCount() = TYPE_COUNT

    /**
     * Returns the tag list, the HEADER_PROMO or HEADER_SUGGEST marker string, a promo book, or a
     * suggestion entry, and returns null for a position past the end; the marker strings let
     * getItemId tell headers apart from data.
     */
    override fun getItem(pos: Int): Any? {
        var position = pos
        if (isNeedShowSuggestTag) {
            if (position == 0) {
                return mSearchTags
            } else {
                position--
            }
        }
        if (isNeedShowPromoBookList()) {
            if (position == 0) {
                return HEADER_PROMO
            }else {
                position--
            }
            // Position is now relative to the first promo book; past the capped count, it moves on
            // into the suggestion section.
            if (position < promoBooksCount()) {
                return mPromoBookList?.books?.getOrNull(position)
            } else {
                position -= promoBooksCount()
            }
        }
        val suggestDetailNumberToShow = suggestDetailNumberToShow()
        if (suggestDetailNumberToShow > 0) {
            if (isNeedShowSuggestDetailSectionHeader()) {
                if (position == 0) {
                    return HEADER_SUGGEST
                } else {
                    position--
                }
            }
            if (position < suggestDetailNumberToShow) {
                return mSuggestDetails[position]
            }
        }
        return null
    }

    /**
     * Headers get fixed ids and books hash their bookId, so an entry keeps its id when rows shift.
     * A null item, a book with no bookId and the tag row all fall back to the position.
     */
    override fun getItemId(position: Int): Long {
        val item = getItem(position) ?: return position.toLong()
        if (item == HEADER_SUGGEST) {
            return 1952652242
        } else if (item == HEADER_PROMO) {
            return -1949421347.toLong()
        }
        // Suggestion ids hash a prefix joined with bookId, so suggestion entries with the same or
        // a missing bookId share one id.
        return when (item) {
            is SuggestBook -> {
                item.bookId?.hashCode() ?: position
            }

            is SuggestDetail -> {
                ("31" + item.bookId).hashCode()
            }

            else -> {
                position
            }
        }.toLong()
    }
    /**
     * Tells ListView that an id names the same entry across data changes, which getItemId backs
     * with content-based ids rather than raw positions.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * Values returned here must stay within 0 until getViewTypeCount (TYPE_COUNT), which ListView
     * needs to keep its recycled-view pools apart.
     */
    override fun getItemViewType(pos: Int): Int {
        var position = pos
        if (isNeedShowSuggestTag) {
            if (position == 0) {
                return TYPE_SUGGEST_TAG
            } else {
                position--
            }
        }
        if (isNeedShowPromoBookList()) {
            if (position == 0) {
                return TYPE_SECTION_HEADER
            } else {
                position--
            }
            if (position < promoBooksCount()) {
                return TYPE_PROMO_BOOK_LIST_ITEM
            } else {
                position -= promoBooksCount()
            }
        }
        // After the tag and promo sections, only local position 0 with a visible history header is
        // a header; any other position, including one past the end, counts as a suggestion row.
        return if (suggestDetailNumberToShow() > 0 && isNeedShowSuggestDetailSectionHeader() && position == 0) TYPE_SECTION_HEADER else TYPE_SUGGEST_DETAIL
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val itemViewType = getItemViewType(position)
        val view = createItemView(convertView, itemViewType, parent)
        // Recycled swipeable rows may still be displaced from a previous swipe; resetting
        // translationX makes every bound row start at rest.
        view.translationX = 0f
        renderItemView(view, position)
        // Row clicks are forwarded to the ListView's own item-click listener with this adapter's
        // stable id, so parent must be a ListView or the cast throws.
        view.setOnClickListener {
            val listView = parent as ListView
            listView.onItemClickListener?.onItemClick(parent, view, position, getItemId(position))
        }
        return view
    }

    private fun createItemView(convertView: View?, itemViewType: Int, parent: ViewGroup): View {
        return when(itemViewType) {
            TYPE_PROMO_BOOK_LIST_ITEM -> {
                // When the recycled view cannot be reused, a promo list of type 2 or 3 gets
                // swipeable rows and any other type gets plain book rows.
                if (convertView == null || convertView !is BookStoreSearchSuggestBookItemView) {
                    if (mPromoBookList != null
                        && (mPromoBookList?.type == 2
                                ||  mPromoBookList?.type == 3)) {
                        BookItemSwipeAbleView(mContext).apply {
                            mListener = object : SwipeAbleItemAction.Listener {
                                override fun onStartMove(view: View) {
                                    // 在滑动的时候，上一次未复位的item更新状态
                                    val itemView: View? = mStillInSightItemView
                                    // Only one row stays open at a time: touching a different row
                                    // snaps the previously open one back with an animation.
                                    if (itemView != null && itemView != view) {
                                        if (itemView is BookItemSwipeAbleView) {
                                            itemView.resetWithAnimate()
                                        }
                                    }
                                }

                                override fun onMove() {
                                    mActionListener?.onGuessLikeMove()
                                }

                                override fun onRemainToSight(view: View) {
                                    // 已经滑动的item记录下来
                                    mStillInSightItemView = view
                                }

                                override fun onRemoveFromSight(view: View) {
                                    // 回滑到起点，清空记录
                                    if (mStillInSightItemView == view) {
                                        mStillInSightItemView = null
                                    }
                                }

                                // Deletion is handed to the listener; this adapter does not remove
                                // the entry itself.
                                override fun onDeleteItem(view: View) {
                                    mActionListener?.onDeleteItem(view)
                                }
                            }
                        }
                    } else BookStoreSearchSuggestBookItemView(mContext)
                } else {
                    convertView
                }
            }

            TYPE_SECTION_HEADER -> {
                if (convertView is BookStoreSearchListSectionHeaderView) {
                    convertView
                } else {
                    BookStoreSearchListSectionHeaderView(mContext)
                }
            }

            TYPE_SUGGEST_DETAIL -> {
                // A fresh suggestion row comes from the layout inflated with the list as parent
                // but not attached, which ListView requires for rows.
                if (convertView == null || convertView !is BookStoreSearchHistoryItemView) {
                        LayoutInflater.from(mContext).inflate(R.layout.bookstore_search_suggest_item, parent, false)
                } else {
                    convertView
                }
            }

            TYPE_SUGGEST_TAG -> {
                if(convertView is BookStoreSearchTagLayout){
                    convertView
                }else {
                    // Tag taps go straight to the listener with the tag's position and value; the
                    // adapter keeps no selection state.
                    BookStoreSearchTagLayout(mContext).apply {
                        onClickTag = { position, item ->
                            mActionListener?.onClickSearchTag(position, item)
                        }
                    }
                }
            }

            else -> {
                // Fallback for any unknown view type, so getView never returns null.
                View(mContext)
            }
        }
    }

    private fun renderItemView(convertView: View, position: Int) {
        val itemViewType = getItemViewType(position)
        when (itemViewType) {
            TYPE_PROMO_BOOK_LIST_ITEM -> {
                val item = getItem(position)
                // The flag passed to render is true for the last promo book when a section header
                // follows it. Exposure logs fire on each bind, so scrolling a book back into view
                // logs it again; a missing session or batch is sent as -1.
                if (item != null) {
                    (convertView as BookStoreSearchSuggestBookItemView).render(item as SuggestBook, position + 1 < count && getItemViewType(position + 1) == TYPE_SECTION_HEADER)
                    if (!item.bookId.isNullOrEmpty()) {
                        OsslogCollect.logNewOssClickStream(OssSourceFrom.BookStore_Search_GuessYouLike, "", OssSourceAction.NewOssAction.NewOss_Exposure, item.bookId)
                        OsslogCollect.logBookStoreRecommend(OssSourceAction.GuessLikeAction.Guess_Exposure,
                            mPromoBookList?.session ?: -1L,
                            position,
                            mPromoBookList?.batch ?: -1,
                            item.bookId)
                    }
                }
            }

            TYPE_SECTION_HEADER -> {
                // The promo header is the first row after the optional tag row, at position 1 with
                // tags and 0 without; every other header is the history header.
                if (isNeedShowPromoBookList() && ((isNeedShowSuggestTag && position == 1) || (!isNeedShowSuggestTag && position == 0))) {
                    val header = (convertView as BookStoreSearchListSectionHeaderView)
                    header.setBackground(null)
                    // Types 2 and 3 show the same title with a refresh action; type 1 shows a
                    // different title and clears the action.
                    when (mPromoBookList!!.type) {
                        2 -> {
                            header.setTitle("猜你喜欢")
                            header.setSeeMore("换一批"){
                                mActionListener?.onSeeMore()
                            }
                        }
                        1 -> {
                            header.setTitle("赠一得一")
                            header.setSeeMore(null, null)
                        }
                        3 -> {
                            header.setTitle("猜你喜欢")
                            header.setSeeMore("换一批"){
                                mActionListener?.onSeeMore()
                            }
                        }
                    }
                } else {
                    val header = (convertView as BookStoreSearchListSectionHeaderView)
                    header.setTitle("搜索历史")
                    val lineTxt = SpannableString(mContext.getString(R.string.clear_history))
                    // Underlines the whole clear-history label so that it reads as a link; tapping
                    // it asks the listener to clear history and reports a touch event.
                    lineTxt.setSpan(UnderlineSpan(), 0, lineTxt.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    header.setSeeMore(lineTxt){
                        mActionListener?.onClearHistory()
                        KVLog.EInkLauncher.Bookstore_Search_Clear_History_Touch.report()
                    }
                }
            }

            TYPE_SUGGEST_DETAIL -> {
                val view = convertView as BookStoreSearchHistoryItemView
                // The very last row of the list gets the plain background; every other suggestion
                // row gets the divider background.
                view.setBackground(ContextCompat.getDrawable(mContext,
                    if (position == count - 1) com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable
                else R.drawable.eink_s_bookstore_list_divider_bg_color))
                val item = getItem(position) as SuggestDetail?
                if (item != null) {
                    if (!item.bookId.isNullOrEmpty()) {
                        OsslogCollect.logNewBookDetailExposure(OssSourceFrom.BookStore_Suggest_Word, "", item.bookId)
                    }
                    view.setIcon(suggestDetailIcon(item))
                    // Indent is reset on every bind because recycled rows may still carry the
                    // indent from an earlier author match.
                    view.setIndent(false)
                    // Keyword-style suggestions show the keyword over a type label. Category jumps
                    // show only the label, which already contains the keyword. Every other type
                    // falls to the book-like branch below.
                    when(item.type) {
                        SuggestItemType.search_author,
                        SuggestItemType.search_press,
                        SuggestItemType.search_category,
                        SuggestItemType.search_associate_tag,
                        SuggestItemType.search_article_book -> {
                            view.setLine1Text(item.keyword)
                            view.setLine2Text(suggestTypeTips(item))
                        }
                        SuggestItemType.goto_category -> {
                            view.setLine1Text(suggestTypeTips(item))
                            view.setLine2Text(null)
                        }
                        else -> {
                            // suggestTypeTips returns "" for book-like types, so the first line
                            // falls back to the keyword, or to "" when the keyword is null.
                            view.setLine1Text(suggestTypeTips(item).ifEmpty {
                                item.keyword ?: ""
                            })
                            // Example: input equals an author suggestion's keyword and this book's
                            // author equals that input, so the row is indented and the second line
                            // stays empty, avoiding a repeat of the matched author.
                            view.setLine2Text(if (item.author.isNullOrEmpty()) {
                                null
                            } else if (isAuthorMatched && item.author == userInput) {
                                view.setIndent(true)
                                null
                            } else {
                                item.author
                            })
                        }
                    }
                }
            }
            // The safe cast leaves any non-tag view untouched instead of throwing.
            TYPE_SUGGEST_TAG -> {
                (convertView as? BookStoreSearchTagLayout)?.render(mSearchTags)
            }
        }
    }

    /**
     * Promo books show only while nothing is typed and the promo list has at least one book.
     */
    private fun isNeedShowPromoBookList(): Boolean {
        return userInput.isNullOrEmpty() && !mPromoBookList?.books.isNullOrEmpty()
    }

    /**
     * The history header shows only while nothing is typed; once text is entered the entries are
     * listed without a header.
     */
    private fun isNeedShowSuggestDetailSectionHeader(): Boolean {
        return userInput.isNullOrEmpty()
    }

    /**
     * Setting this can add or remove the whole promo block, so the list is refreshed right away.
     */
    fun renderPromoBookList(promoBookList: PromoBookList) {
        mPromoBookList = promoBookList
        notifyDataSetChanged()
    }

    fun renderSearchTag(tags: List<SearchTag>){
        mSearchTags = tags
        notifyDataSetChanged()
    }

    /**
     * Re-derives the author match from the new input and refreshes the list; highLightParts is
     * stored, and isFromLocal is not kept.
     */
    fun updateDataSet(dataList: List<SuggestDetail>,
                      highLightParts: List<String>?,
                      isFromLocal: Boolean,
                      userInput: String?
    ) {
        setupDataSet(dataList, highLightParts, isFromLocal, userInput)
        notifyDataSetChanged()
    }
    
    /**
     * onGuessLikeMove and onDeleteItem have empty defaults, so implementers must provide only tag
     * clicks, see-more and clear-history.
     */
    interface ActionListener {
        fun  onClickSearchTag(position: Int, item: SearchTag)
        fun onSeeMore()
        fun onClearHistory()
        fun onGuessLikeMove() {}
        fun onDeleteItem(view: View) {}
    }
    

    companion object {
        /**
         * Row view type ids; each must stay below TYPE_COUNT.
         */
        const val TYPE_SUGGEST_DETAIL = 0
        const val TYPE_SECTION_HEADER = 1
        const val TYPE_PROMO_BOOK_LIST_ITEM = 2
        const val TYPE_SUGGEST_TAG = 3
        const val TYPE_COUNT = 4

        /**
         * Marker items that getItem returns for the two headers, compared with == in getItemId.
         */
        const val HEADER_SUGGEST: String = "header_suggest"
        const val HEADER_PROMO: String = "header_promo"

        /**
         * Maps each suggestion type to its row icon; category jumps and associated tags share the
         * category icon, and unknown types get a small search icon.
         */
        fun suggestDetailIcon(suggestDetail: SuggestDetail): Int {
            return when (suggestDetail.type) {
                SuggestItemType.search_category, SuggestItemType.goto_category, SuggestItemType.search_associate_tag -> R.drawable.icon_search_suggest_category
                SuggestItemType.search_author -> R.drawable.icon_search_suggest_author
                SuggestItemType.search_press -> R.drawable.icon_search_suggest_publisher
                SuggestItemType.search_article_book -> R.drawable.icon_search_suggest_public_account
                SuggestItemType.goto_book -> R.drawable.icon_search_suggest_book
                SuggestItemType.search_tag -> R.drawable.icon_search_suggest_tag
                SuggestItemType.search_lecture -> R.drawable.icon_search_suggest_lecture
                SuggestItemType.search_chat_story -> R.drawable.icon_search_suggest_chat_story
                else -> com.tencent.calvaza.qr.R.drawable.icon_search_small
            }
        }

        /**
         * Builds the label shown under or instead of a keyword; category jumps embed the keyword,
         * and types not listed get "", which renderItemView treats as no label.
         */
        fun suggestTypeTips(detail: SuggestDetail): String {
            return when (detail.type) {
                SuggestItemType.goto_category, SuggestItemType.search_associate_tag ->  "在 " + detail.keyword + " 分类中查看"
                SuggestItemType.search_category -> "在 " + detail.keyword + " 分类下搜索"
                SuggestItemType.search_author -> "作者"
                SuggestItemType.search_press -> "出版社"
                SuggestItemType.search_article_book -> "公众号"
                else -> ""
            }
        }
    }
}
