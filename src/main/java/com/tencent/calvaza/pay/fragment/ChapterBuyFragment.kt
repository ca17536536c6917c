/*
 * Shows a book's chapters in an expandable list, twenty per group, and lets the user tick unpaid,
 * priced chapters to buy. ChapterExpandableAdapter reads chapters from a ChapterCursor, caches
 * each group's slice, and keeps the selection in a TreeMap from chapter uid to price. Every change
 * to that map goes through OnDataChangeListener, which redraws the total, the count and the
 * balance. Chapters being read are preselected when the adapter is built, and onCreateView then
 * refreshes the adapter and expands the group holding the first of them. On confirm, the selected
 * uids, a total summed in cents, the count and an all-bought flag go back as a fragment result
 * before the fragment pops itself.
 */
package com.tencent.calvaza.pay.fragment

import android.content.Context
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.chapterservice.model.ChapterService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.cursor.ChapterCursor
import com.tencent.calvaza.pay.fragment.ChapterBuyBaseFragment.TagType
import com.tencent.calvaza.pay.view.ExpandableListViewWithFixedHeader
import com.tencent.calvaza.pay.view.WRIndeterminateCheckBox
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog
import java.util.TreeMap
import kotlin.jvm.JvmField
import moai.core.utilities.Maths
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

/**
 * mBookId is kept here and also passed to the base fragment, which supplies mAdapter,
 * mChapterBuyBaseView, mBalance and the buy flow. Every use casts mAdapter to
 * ChapterExpandableAdapter, so it has to be an instance of that class, which initAdapter returns.
 */
class ChapterBuyFragment (

        /**
         * 当前书籍的bookId
         */
        var mBookId: String,

        /**
         * 当前正在阅读过程中章节Uid的 IntArray
         */
        var mChapterReadUids: IntArray,

        /**
         * 选中章节的价格
         */
        selectedChapterPrice: Float,

        /**
         * 书籍类型
         */
        var type: Int

): ChapterBuyBaseFragment(mBookId = mBookId) {

    /**
     * When the base class reports everything selected, only chapters with a nonzero price that are
     * not paid go into the map, so free and bought chapters never count toward the total.
     * Otherwise the whole map is cleared. refresh(false) then reloads the cursor, redraws the list
     * and reports the selection with prices treated as still valid.
     */
    override fun onClickSelectAll() {
        super.onClickSelectAll()
        if (isAllSelected()) {
            for (chapter in (mAdapter as ChapterExpandableAdapter).allChapters) {
                if(chapter.price != 0f && !chapter.paid){
                    (mAdapter as ChapterExpandableAdapter).addSelectedChapterUid(chapter.chapterUid,chapter.price)
                }
            }
        } else {
            (mAdapter as ChapterExpandableAdapter).removeAllSelectedChapterUids()
        }
        (mAdapter as ChapterExpandableAdapter).refresh(false)
    }

    /**
     * Splits chapters by cursor index into groups of GROUP_SIZE, so group g holds indices g*20 up
     * to g*20+19. Group rows and the pinned header are both drawn by prepareGroupView. Every
     * checkbox carries a CheckBoxTag, so the shared click listener knows whether it belongs to a
     * group or a child and where that item sits.
     */
    inner class ChapterExpandableAdapter(
        private val mContext: Context,
        bookId: String,
        /**
         * 监听数据变化，然后刷新价格
         * [ChapterBuyFragment.refreshData]
         */
        private val onDataChangeListener: OnDataChangeListener
    ) : BaseExpandableListAdapter(), ExpandableListViewWithFixedHeader.ExpandableListViewHeaderAdapter {

        /**
         * Chapters are read from this cursor by flat position, and its count is the total number
         * of chapters.
         */
        val mCursor: ChapterCursor = ChapterCursor(bookId = bookId)
        /**
         * Cache from group position to that group's chapters. getGroup fills it lazily, and
         * refresh clears it so groups are rebuilt from fresh cursor data.
         */
        private val mGroupDatas: SparseArray<List<Chapter>> = SparseArray()

        private val GROUP_SIZE = 20
        /**
         * The group title takes the first and last chapter numbers of a group, counted from 1. The
         * child title takes a chapter number and a title.
         */
        private val GROUP_TITLE_TEXT = "第%1\$s-%2\$s章"
        private val CHILD_TITLE_TEXT = "第%1\$s章 %2\$s"
        private val FREE_TEXT = "免费"
        private val BOUGHT_TEXT = "已购"

        /**
         * Copied from the cursor count in refresh. Until the first refresh it stays 0, so
         * getGroupCount returns 0.
         */
        private var mChapterCnt: Int = 0

        /**
         * 已选章节, <chapterUid,price>
         */
        val selectedChapterIds = TreeMap<Int, Float>()

        /**
         * Built on first access from whatever the cursor holds at that moment, skipping null
         * items, and never rebuilt. Later refresh calls do not change it.
         */
        val allChapters: List<Chapter> by lazy {
            val allList = mutableListOf<Chapter>()
            for (index in 0 until mCursor.count) {
                mCursor.getItem(index)?.let {
                    allList.add(it)
                }
            }
            allList
        }

        /**
         * Passing priceInvalid = true makes the listener discard the stored prices of selected
         * chapters and read them again from ChapterService. Clearing mGroupDatas forces getGroup
         * to read groups from the refreshed cursor.
         */
        fun refresh(priceInvalid: Boolean) {
            mCursor.refresh()
            this.notifyDataSetChanged()
            mChapterCnt =  mCursor.count
            mGroupDatas.clear()
            refreshPrice(priceInvalid)
        }

        private fun refreshPrice(priceInvalid: Boolean) {
            onDataChangeListener.onDataChange(selectedChapterIds, priceInvalid)
        }

        /**
         * refreshChapters subscribes to this on a background scheduler and calls refresh(false)
         * only when it emits true.
         */
        fun getUpdateObservable(): Observable<Boolean> {
            return mCursor.update()
        }

        /**
         * Shared by group checkboxes, child checkboxes and whole child rows. When a row is
         * clicked, the checkbox inside it is looked up. The state flips between 1 and 3, and any
         * state other than 1 becomes 1. For example, a partly checked group in state 2 turns fully
         * checked, and all of its buyable chapters are added.
         */
        private val mOnCheckClickListener = View.OnClickListener {

            val view: WRIndeterminateCheckBox = (it as? WRIndeterminateCheckBox) ?: it.findViewById(R.id.chapter_buy_item_check_box)
            //checkbox状态：1 选中，3 未选中
            view.state = if (view.state == 1) 3 else 1
            val checkBoxTag = view.tag as CheckBoxTag
            val isChecked = view.state == 1 //checkbox 状态

            // A group click applies the same rule as select-all: only unpaid chapters with a
            // nonzero price are added or removed, so free or bought chapters in the group are left
            // out of the map.
            if (checkBoxTag.tagType === TagType.Group) { //组
                val groupDatas = getGroup(checkBoxTag.groupPos)

                if (groupDatas != null) {
                    for (chapter in groupDatas) {
                        if(!chapter.paid && chapter.price != 0f) {
                            if (isChecked) {
                                addSelectedChapterUid(chapter.chapterUid, chapter.price)
                            } else {
                                removeSelectedChapterUids(chapter.chapterUid)
                            }
                        }
                    }
                }

                this.notifyDataSetChanged()
            } else { //子项

                // The decision is based on the map, not on the checkbox's previous drawn state, so
                // the map changes only when it disagrees with the new state. Free and paid rows
                // hide their checkbox and drop their row listener, so only buyable chapters reach
                // this branch.
                val chapter = getChild(checkBoxTag.groupPos, checkBoxTag.childPos) //可以处理选择记录不准确问题
                val isHasChapter = if(chapter != null) selectedChapterIds[chapter.chapterUid] != null else  false

                if (!isHasChapter && isChecked) {
                    if (chapter != null) addSelectedChapterUid(chapter.chapterUid,chapter.price)
                } else if(isHasChapter && !isChecked) {
                    if (chapter != null) removeSelectedChapterUids(chapter.chapterUid) //当前项被选中点击按钮时移除
                }
                this.notifyDataSetChanged()
            }
            (mAdapter as ChapterExpandableAdapter).refreshPrice(false)
        }

        /**
         * Uids that are not in the map are ignored.
         */
        private fun removeSelectedChapterUids(vararg chapterUid: Int) {
            chapterUid.forEach {
                selectedChapterIds.remove(it)
            }
        }

        fun removeAllSelectedChapterUids() {
            selectedChapterIds.clear()
        }

        /**
         * Each uid is looked up in allChapters with a linear search. Unknown uids, and chapters
         * that are paid or free, are skipped.
         */
        fun addSelectedChapters(chapterUids: IntArray) {
            for (chapterUid in chapterUids) {
                val chapter = containChapter(chapterUid, allChapters)
                if (chapter != null && !chapter.paid && chapter.price!= 0f) {
                    addSelectedChapterUid(chapterUid,chapter.price)
                }
            }
        }

        /**
         * Returns the first chapter with a matching uid, or null when none matches.
         */
        private fun containChapter(chapterUid: Int, chapters: List<Chapter>): Chapter? {
            for (chapter in chapters) if (chapter.chapterUid == chapterUid) {
                return chapter
            }
            return null
        }

        /**
         * Putting an existing uid again overwrites its price, so a chapter is never counted twice.
         */
        fun addSelectedChapterUid(chapterUid: Int, price: Float) {
            WRLog.log(Log.DEBUG,TAG,"addSelectedChapterUid:$chapterUid,price${price}")
            selectedChapterIds[chapterUid] = price
        }

        /**
         * Used both for ordinary group rows and for the pinned header (isForFixedView). Because
         * the view may be recycled, every visible property is set on every call.
         */
        private fun prepareGroupView(convertView: View, groupPosition: Int, isExpanded: Boolean, isForFixedView: Boolean) {
            val arrow = convertView.findViewById<ImageView>(R.id.chapter_group_item_arrow)
            arrow.visibility = View.VISIBLE
            arrow.setOnClickListener {
                val listView = mChapterBuyBaseView.mListView

                // The first visible child's top offset is captured before collapsing, so an
                // ordinary row can restore the same scroll position afterwards. Collapsing from
                // the pinned header instead scrolls that group to the top.
                if (listView.isGroupExpanded(groupPosition)) {
                    val view = listView.getChildAt(0)

                    listView.collapseGroup(groupPosition)

                    if (isForFixedView) {
                        listView.setSelectionFromTop(groupPosition, 0)
                    } else {
                        listView.setSelectionFromTop(listView.firstVisiblePosition, view.top)
                    }
                } else {
                    listView.expandGroup(groupPosition, false)

                    // Works out the group's flat list position by adding GROUP_SIZE rows for each
                    // expanded group before it. Every earlier group is full, since only the last
                    // group can be shorter. Example: with groups 0 and 2 expanded, tapping group 3
                    // gives childCount 40 and position 43.
                    var childCount = 0
                    for (index in mChapterBuyBaseView.mExpandedGroup) {
                        if (index < groupPosition) {
                            childCount += GROUP_SIZE
                        }
                    }

                    val position = groupPosition + childCount

                    listView.smoothScrollToPositionFromTop(position, 0, 200)
                }
            }

            // The arrow is rotated 90 degrees and shifted by the dimen offsets when the group is
            // expanded. All of this is reset to zero otherwise, because views are recycled.
            if (isExpanded) {
                //箭头向上
                arrow.rotation = 90f
                arrow.translationY = resources.getDimensionPixelSize(R.dimen.book_chapter_buy_list_item_arrow_translateY).toFloat()
                arrow.translationX = resources.getDimensionPixelSize(R.dimen.book_chapter_buy_list_item_arrow_translateX).toFloat()
            } else {
                //箭头向下
                arrow.rotation = 0f
                arrow.translationY = 0f
                arrow.translationX = 0f
            }

            //设置当前分组的起始id
            val start = groupPosition * GROUP_SIZE + 1 // start 从 1 开始
            // Example: group 2, with 20 children, is titled from 41 to 60. With 45 chapters, the
            // last group (group 2, 5 children) is titled from 41 to 45.
            val end = start + getChildrenCount(groupPosition) - 1
            val groupInfo = String.format(GROUP_TITLE_TEXT, start, end)

            val groupTitleTextView = convertView.findViewById<TextView>(R.id.chapter_name)
            groupTitleTextView.text = groupInfo

            //待付费
            val chaptersTipTextView = convertView.findViewById<TextView>(R.id.chapters_tip)
            chaptersTipTextView.visibility = View.VISIBLE
            // Chapters that are paid or free are counted together. The price sum includes paid
            // chapters too. allFree stays true only if every price is zero.
            var allFree = true
            var alreadyBoughtCount = 0
            var chapterPriceTotal = 0.0
            val chapters: List<Chapter>? = getGroup(groupPosition)
            if (chapters != null) {
                for (chapter in chapters) {
                    if (chapter.paid || chapter.price == 0f) {
                        alreadyBoughtCount++
                    }
                    chapterPriceTotal += chapter.price
                    if (allFree && chapter.price !=0f) {
                        allFree = false
                    }
                }
            }
            // Shows the group's summed price, rounded to two decimals, followed by the currency
            // unit. The lines below may replace this text with the free or bought label.
            chaptersTipTextView.text = UIUtil.regularizePrice(Maths.round2(chapterPriceTotal)) + getString(R.string.account_balance_unit)
            val checkBox = convertView.findViewById<WRIndeterminateCheckBox>(R.id.chapter_buy_item_check_box)
            val checkedTextView = convertView.findViewById<TextView>(R.id.chapters_buy)

            //set onClickListener
            checkBox.setOnClickListener(mOnCheckClickListener)

            //配置选中状态
            var hasChecked = false
            //是否存在未选中状态
            var hasNone = false
            // Only unpaid chapters with a nonzero price decide the tri-state. hasChecked means at
            // least one of them is selected, and hasNone means at least one is not. The loop stops
            // once both are true. A group with no buyable chapters ends in state 3.
            if(!chapters.isNullOrEmpty()) {
                for (chapter in chapters) {
                    if((chapter.price != 0f && !chapter.paid)) {
                        hasChecked = selectedChapterIds.containsKey(chapter.chapterUid) || hasChecked
                        hasNone = !selectedChapterIds.containsKey(chapter.chapterUid) || hasNone
                    }
                    if(hasChecked && hasNone) break
                }
            }

            if (hasChecked && hasNone) {
                checkBox.state = 2 // 部分选中
            } else if (hasChecked) {
                checkBox.state = 1 // 选中
            } else {
                checkBox.state = 3 // 未选中
            }

            // A recycled checkbox keeps its tag object, and the fields are rewritten for this
            // group.
            if (checkBox.tag != null) {
                val checkBoxTag = checkBox.tag as CheckBoxTag
                checkBoxTag.tagType = TagType.Group
                checkBoxTag.groupPos = groupPosition
                checkBoxTag.childPos = 0
            } else {
                checkBox.tag = CheckBoxTag(TagType.Group, groupPosition, 0)
            }

            // A zero total shows the free label when every price is zero, and the bought label
            // otherwise. The checkbox is made INVISIBLE, so it still takes up space. When every
            // chapter is paid or free, the checkbox is removed and the bought marker is shown
            // instead.
            if(chapterPriceTotal == 0.0) {
                if (allFree) {
                    chaptersTipTextView.text = FREE_TEXT
                } else {
                    chaptersTipTextView.text = BOUGHT_TEXT
                }
                checkBox.visibility = View.INVISIBLE
            } else {
                val isAllBought = chapters != null && alreadyBoughtCount == chapters.size
                if (isAllBought) {
                    chaptersTipTextView.text = BOUGHT_TEXT
                    checkBox.visibility = View.GONE
                    checkedTextView.visibility = View.VISIBLE
                } else {
                    checkBox.visibility = View.VISIBLE
                    checkedTextView.visibility = View.GONE
                }
            }
        }

        /**
         * Returns null for a position outside the group's list instead of throwing.
         */
        override fun getChild(groupPosition: Int, childPosition: Int): Chapter? {
            val chapters: List<Chapter>? = getGroup(groupPosition)
            return if (chapters != null && childPosition >= 0 && childPosition < chapters.size) {
                chapters[childPosition]
            } else null
        }

        /**
         * Every id is 0, and hasStableIds returns false.
         */
        override fun getChildId(groupPosition: Int, childPosition: Int): Long {
            return 0
        }

        override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
            var itemView = convertView
            if (itemView == null) {
                val inflater = LayoutInflater.from(mContext)
                itemView = inflater.inflate(R.layout.book_chapter_buy_list_child_item, parent, false)
            }
            // Flat cursor index: group 1, child 3 is index 23 and is labelled chapter 24.
            val chapterIdx = groupPosition * GROUP_SIZE + childPosition
            val chapterNameTextView = itemView!!.findViewById<TextView>(R.id.chapter_name)

            // Comic chapters show their raw title. Other books prefix the 1-based chapter number.
            val chapterTitle = if (type == BookHelper.BOOK_TYPE_COMIC) {
                //漫画的title
                mCursor.getItem(chapterIdx)!!.title
            } else {
                String.format(CHILD_TITLE_TEXT, chapterIdx + 1, mCursor.getItem(chapterIdx)!!.title)
            }
            chapterNameTextView.text = chapterTitle
            val chaptersTipTextView = itemView.findViewById<TextView>(R.id.chapter_tip)
            var chapterPrice = 0f

            val child = getChild(groupPosition, childPosition)
            if (child != null) {
                chapterPrice = child.price
            }

            val checkBox = itemView.findViewById<WRIndeterminateCheckBox>(R.id.chapter_buy_item_check_box)
            val checkedTextView = itemView.findViewById<TextView>(R.id.chapter_buy)
            // Checked exactly when the chapter's uid is in the map. The visibility is set again
            // below, according to the price and paid state.
            checkBox.state = if((child != null && selectedChapterIds[child.chapterUid] != null)) 1 else 3
            checkBox.visibility = View.VISIBLE
            checkBox.setOnClickListener(mOnCheckClickListener)

            if (checkBox.tag != null) {
                val checkBoxTag = checkBox.tag as CheckBoxTag
                checkBoxTag.tagType = TagType.Child
                checkBoxTag.groupPos = groupPosition
                checkBoxTag.childPos = childPosition
            } else {
                checkBox.tag = CheckBoxTag(TagType.Child, groupPosition, childPosition)
            }

            // Free and paid chapters hide the checkbox and clear the row listener, so tapping them
            // does nothing. Only unpaid priced rows show the price and let the whole row toggle
            // the selection.
            if(child!=null && child.price == 0f){//免费
                chaptersTipTextView.text = FREE_TEXT
                checkBox.visibility = View.GONE
                itemView.setOnClickListener(null)
            } else if(child != null && child.paid) { // 已购
                /**
                 * 已购章节显示已购,隐藏checkbox
                 */
                chaptersTipTextView.text = BOUGHT_TEXT
                checkBox.visibility = View.GONE
                itemView.setOnClickListener(null)
            } else {
                /**
                 * 未购的收费章节显示价格
                 */
                    chaptersTipTextView.text = UIUtil.regularizePrice(Maths.round2(chapterPrice.toDouble())) + getString(R.string.account_balance_unit)
                    checkedTextView.visibility = View.GONE
                    checkBox.visibility = View.VISIBLE
                    itemView.setOnClickListener(mOnCheckClickListener)
            }
            // Records the laid-out row height in the base view's mChildViewHeight each time this
            // row's layout changes.
            itemView.addOnLayoutChangeListener { v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int ->
                mChapterBuyBaseView.mChildViewHeight = bottom - top
            }

            return itemView
        }

        /**
         * Number of unpaid chapters with a nonzero price in allChapters. onClickPayConfirm
         * compares it with the selection size to decide buyall.
         */
        fun getChapterCntNeedBuy(): Int {
            var count = 0
            for(chapter in allChapters) {
                if(chapter.price != 0f && !chapter.paid) {
                    count++
                }
            }
            return count
        }

        /**
         * Example: with 45 chapters there are 3 groups, and the last has 45 - 40 = 5 children.
         * With exactly 40 chapters, the last group has 40 - 20 = 20.
         */
        override fun getChildrenCount(groupPosition: Int): Int {
            return if (groupPosition < groupCount - 1) {
                GROUP_SIZE
            } else {
                mChapterCnt!! - GROUP_SIZE * groupPosition
            }
        }

        /**
         * Returns a copy of the cached list, so changes made by callers never reach the cache. A
         * missing or empty entry is rebuilt from cursor indices start up to min(start +
         * GROUP_SIZE, mChapterCnt). Null items are skipped, so the list can be shorter than
         * getChildrenCount.
         */
        override fun getGroup(groupPosition: Int): List<Chapter>? {
            var chapters: MutableList<Chapter>? = mGroupDatas[groupPosition]?.toMutableList()

            if (chapters == null) {
                chapters = ArrayList()
            }
            if (chapters.isEmpty()) {
                val startChapterIdx = groupPosition * GROUP_SIZE
                var endChapterIdx = startChapterIdx + GROUP_SIZE
                if (endChapterIdx >= mChapterCnt) {
                    endChapterIdx = mChapterCnt
                }
                for (index in startChapterIdx until endChapterIdx) {
                    mCursor.getItem(index)?.let {
                        chapters.add(it)
                    }
                }
                mGroupDatas.put(groupPosition, chapters)
            }
            return chapters
        }

        /**
         * Rounds up: 45 chapters give 2 + 1 = 3 groups, 40 give 2, and 0 give 0.
         */
        override fun getGroupCount(): Int {
            val lastGroupCount: Int = if (mChapterCnt % GROUP_SIZE != 0) {
                1
            } else {
                0
            }
            return mChapterCnt / GROUP_SIZE + lastGroupCount
        }

        /**
         * Takes a 1-based chapter index: 1 to 20 map to group 0, and 21 maps to group 1. Zero or
         * negative values give group 0.
         */
        fun getGroupIdx(chapterIdx: Int): Int {
            return if (chapterIdx > 0) (chapterIdx - 1) / GROUP_SIZE else 0
        }

        override fun getGroupId(groupPosition: Int): Long {
            return 0
        }

        override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
            var groupView = convertView
            if (groupView == null) {
                val inflater = LayoutInflater.from(mContext)
                groupView = inflater.inflate(R.layout.book_chapter_buy_list_group_item, parent, false)
            }
            prepareGroupView(groupView!!, groupPosition, isExpanded, false)
            return groupView
        }

        override fun hasStableIds(): Boolean {
            return false
        }

        /**
         * Returning false here leaves clicks to the row listener set in getChildView.
         */
        override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
            return false
        }


        /**
         * Sums the prices stored in the map. These are the prices from selection time, or the ones
         * reloaded when priceInvalid was true.
         */
        fun getSelectedChaptersTotalPrice(): Double {
            var totalPrice = 0.0
            for(entry in selectedChapterIds.entries) {
                totalPrice += entry.value
            }

            return totalPrice
        }

        /**
         * Values come out in ascending uid order, the same order buildChapterIds uses for the
         * keys, so index i in both arrays refers to the same chapter.
         */
        fun getSelectedChaptersPrices(): DoubleArray {
            var priceArray: DoubleArray = DoubleArray(selectedChapterIds.size)
            var index = 0
            for(entry in selectedChapterIds.entries) {
                priceArray[index++] = entry.value.toDouble()
            }

            return priceArray
        }


        /**
         * The pinned header is drawn like a group row. Its expansion comes from mExpandedGroup
         * rather than the list view, and isForFixedView is true, so collapsing from the header
         * scrolls the group to the top.
         */
        override fun configureHeader(header: View, groupPosition: Int, childPosition: Int) {
            prepareGroupView(header, groupPosition, mChapterBuyBaseView.mExpandedGroup.contains(groupPosition), true)
        }

        /**
         * 0 隐藏, 1 普通, 2 固定
         */
        override fun getHeaderState(groupPosition: Int, childPosition: Int): Int {
            // Example: in a group of 20, childPosition 19 (the last child) returns 2. Position -1,
            // the group row itself, returns 0 only when the group is collapsed.
            val childCount = getChildrenCount(groupPosition)
            if (childPosition == childCount - 1) {
                return 2
            } else if (childPosition == -1 && !mChapterBuyBaseView.mListView.isGroupExpanded(groupPosition)) {
                return 0
            } else {
                return 1
            }
        }

        /**
         * Header clicks are forwarded to the base view's groupClick.
         */
        override fun headerViewClick(header: View, groupPosition: Int) {
            mChapterBuyBaseView.groupClick(header)
        }

        override fun isHeaderViewExpanded(groupPosition: Int): Int {
            return if (mChapterBuyBaseView.mExpandedGroup.contains(groupPosition)) 1 else 0
        }

        /**
         * Closes the cursor. onDestroy calls this, after which the adapter cannot read chapters.
         */
        fun close() {
            mCursor.close()
        }

        /**
         * The fields are mutable so that recycled views can reuse the same tag.
         */
        private inner class CheckBoxTag constructor(var tagType: TagType, var groupPos: Int, var childPos: Int)
    }

    interface OnDataChangeListener {
        /**
         * @param priceInValid 返回的价格是不是有效
         */
        fun onDataChange(selectedChapterUids: TreeMap<Int, Float>, priceInValid: Boolean)
    }

    /**
     * The result is stored under RESULT_CODE_ASK_TO_PAY_CHAPTERS before the fragment pops itself
     * from the back stack.
     */
    private fun backToBuyChapters(chapters: IntArray, totalPrice: Float, chapterCount: Int, buyall: Boolean) {
        val map = HashMap<String, Any?>().apply {
            put("chapters", chapters) // 选择章节uids
            put("totalPrice", totalPrice) // 需要支付的总价
            put("chapterCount", chapterCount) // 需要支付章节的总数
            put("buyall", buyall) // 是否全部购买
        }
        setFragmentResult(RESULT_CODE_ASK_TO_PAY_CHAPTERS, map)
        popBackStack()
    }

    /**
     * build chapterIds
     */
    private fun buildChapterIds(treeMap: TreeMap<Int,Float>): IntArray {
        // The TreeMap yields its keys in ascending order, so the uids come out sorted.
        val chapterIds: IntArray = IntArray(treeMap.size)
        var index = 0
        for(key in treeMap.keys) {
            chapterIds[index++] = key
        }
        return chapterIds
    }

    /**
     * The adapter is refreshed first so that mChapterCnt and the groups exist before a group is
     * expanded. Only the first uid in mChapterReadUids decides which group opens.
     */
    override fun onCreateView(): View {
        val view = super.onCreateView()

        (mAdapter as ChapterExpandableAdapter).refresh(false)

        if (mChapterReadUids.isNotEmpty()) {
            val chapter = WRKotlinService.of(ChapterService::class.java).getChapter(mBookId, mChapterReadUids[0])
            if(chapter != null) {
                val groupIdx = (mAdapter as ChapterExpandableAdapter).getGroupIdx(chapter.chapterIdx)
                // Chapter.chapterIdx is 1-based and 20 equals GROUP_SIZE. Example: chapterIdx 23
                // gives group 1 and child 23 - 20 - 1 = 2, which is cursor index 22.
                val childIdx = chapter.chapterIdx - groupIdx * 20 - 1

                mChapterBuyBaseView.expandCurrentGroup(groupIdx, childIdx)
            }
        }
        return view
    }

    /**
     * The update runs on a background scheduler, is bound to the fragment's lifecycle, and
     * delivers results on the main thread. Errors are only logged, and an emission of false leaves
     * the list unchanged.
     */
    private fun refreshChapters() {
        (mAdapter as ChapterExpandableAdapter).getUpdateObservable()
                .subscribeOn(WRSchedulers.background())
                .compose(this@ChapterBuyFragment.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Boolean>() {
                    override fun onCompleted() {}

                    override fun onError(e: Throwable) {
                        Log.e(TAG, "Exception on updating chapters:$e")
                    }

                    override fun onNext(aBoolean: Boolean?) {
                        if (aBoolean == true) {
                            (mAdapter as ChapterExpandableAdapter).refresh(false)
                        }
                    }
                })
    }

    /**
     * An empty selection shows a toast and returns before the confirm button is disabled.
     */
    override fun onClickPayConfirm() {
        //组织章节参数 （chapterIds action） 组织章节参数
        val selectedChapterUids = (mAdapter as ChapterExpandableAdapter).selectedChapterIds
        if(selectedChapterUids.size == 0) {
            Toasts.s("请至少选择一个章节")
            return
        }

        mChapterBuyBaseView.setConfirmButtonEnable(false)

        val chapterIds = buildChapterIds(selectedChapterUids)
        //calc totalPrice
        val selectedChaptersPrices = (mAdapter as ChapterExpandableAdapter).getSelectedChaptersPrices()
        // Prices are summed as integer cents, each one multiplied by 100 and truncated. Example:
        // 0.5 and 0.25 give 50 + 25 = 75, so the total is 0.75 and the count is 2.
        var intPrice = 0
        var chapterCount = 0

        for(price in selectedChaptersPrices) {
            intPrice+=(price*100).toInt()
            chapterCount++
        }

        // buyall is true when the number selected equals the number of buyable chapters in
        // allChapters.
        backToBuyChapters(chapters = chapterIds, totalPrice = (intPrice.toFloat() / 100), buyall = ((mAdapter as ChapterExpandableAdapter).getChapterCntNeedBuy() == chapterCount), chapterCount = chapterCount)
    }

    /**
     * 初始化Adapter
     */
    override fun initAdapter(): BaseExpandableListAdapter {
        // The chapters being read are preselected here if they are buyable, before onCreateView's
        // first refresh.
        val adapter = ChapterExpandableAdapter(context, mBookId,mOnDataChangeListener)
        adapter.addSelectedChapters(mChapterReadUids)
        return adapter
    }

    /**
     * When priceInValid is true, the adapter's own map is emptied and refilled with the prices
     * ChapterService now returns. Uids that are no longer returned drop out of the selection. The
     * total, the member-card discount, the selected count and the balance are then redrawn.
     */
    private val mOnDataChangeListener: OnDataChangeListener = object : OnDataChangeListener {

        /**
         * @param priceInValid 是否价格无效
         */
        override fun onDataChange(selectedChapterUids: TreeMap<Int, Float>, priceInValid: Boolean) {
            if(priceInValid) {
                val uids = getSelectedChapterUids(selectedChapterUids)
                selectedChapterUids.clear()

                val newChapters: List<Chapter> = WRKotlinService.of(ChapterService::class.java).getChapter(mBookId, uids)
                val sb = StringBuilder()
                sb.append("onDataChange priceInvalid:")

                for(i in 0 until newChapters.size) {
                    val newChapter = newChapters[i]
                    selectedChapterUids[newChapter.chapterUid] = newChapter.price
                    sb.append(newChapter.chapterUid).append("#").append(newChapter.price).append(",")
                }

                WRLog.timeLine(Log.DEBUG, TAG, sb.toString())
            }

            val totalPrice = (mAdapter as ChapterExpandableAdapter).getSelectedChaptersTotalPrice()
            WRLog.timeLine(Log.DEBUG, TAG, "selected chapters totalprice:$totalPrice")

            val book = WRKotlinService.of(BookService::class.java).getBook(mBookId)
            // Stays 0 when the book cannot be found or has no member-card discount.
            var discountRate = 0
            if (book != null) {
                if (MemberShipPresenter.isBookHasMemberCardDiscount(book)) {
                    discountRate = book.mcardDiscount
                }
            }

            mChapterBuyBaseView.setPriceText(Maths.round2(totalPrice), getString(R.string.account_balance_unit),discountRate)
            mChapterBuyBaseView.setPriceCountText(SELECTED_CHAPTER_COUNT_STRING, selectedChapterUids.size)

            refreshBalanceView(mBalance)
        }
    }

    /**
     * Collects the map's keys in ascending order, the same way buildChapterIds does.
     */
    private fun getSelectedChapterUids(selectedChapterIds: TreeMap<Int, Float>): IntArray {
        val chapterUids = IntArray(selectedChapterIds.size)
        var index = 0
        for (key in selectedChapterIds.keys) {
            chapterUids[index++] = key
        }
        return chapterUids
    }

    /**
     * Reloads the account balance, then starts the chapter update. The return value is always 0.
     */
    override fun refreshData(): Int {
        refreshAccountBalance()
        refreshChapters()
        return 0
    }

    /**
     * Closes the adapter's cursor after the base class has been destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        (mAdapter as ChapterExpandableAdapter).close()
    }

    companion object {


        /**
         * Used as the key under which backToBuyChapters stores its result map.
         */
        @JvmField
        val RESULT_CODE_ASK_TO_PAY_CHAPTERS = 2
    }
}
