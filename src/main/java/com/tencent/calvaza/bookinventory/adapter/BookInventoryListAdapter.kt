/*
 * Lays out a sectioned list of book inventories: an optional first header, the owner's own
 * inventories, then either a single guide-tip row or a second header followed by collected
 * inventories. getCount, getItem and getItemViewType each rebuild the same position mapping from
 * the two lists and the header flag, so a change to one must be mirrored in the other two. getView
 * picks the row kind by view type and binds whatever getItem returns. setBookInventories replaces
 * both lists and refreshes, while whether the owner is the current user is fixed at construction.
 */
package com.tencent.calvaza.bookinventory.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.R
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.model.customizeDomain.BookInventory
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.ui.ListSectionView
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.bookcover.WRMutiBookCoverClipView
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.DensityUtil
import com.tencent.calvaza.util.DrawableUtils
import util.ThemeDrawableHelper

@StabilityInferred(parameters = 0)
class BookInventoryListAdapter(private val mContext: Context, private val mUser: User?, showMyBookInventorySectionAlways: Boolean = true) : BaseAdapter() {
    private var mShowMyBookInventorySectionAlways = true
    /**
     * Set once in init: true when no user was passed or the user's vid equals the logged-in
     * account's vid. It decides which title the first header shows.
     */
    private val mIsMyself: Boolean
    private var mBookInventories: List<BookInventory> = EMPTY_LIST
    private var mCollectedInventories: List<BookInventory> = EMPTY_LIST

    init {
        mShowMyBookInventorySectionAlways = showMyBookInventorySectionAlways
        mIsMyself = mUser == null || AccountManager.getInstance().currentLoginAccountVid == mUser.userVid
    }

    /**
     * True only when there are no collected inventories and the own list is either empty or holds
     * a single entry that is itself collected. For example, own = [one collected inventory] and
     * collected = [] gives true, and the tip row then takes the place of the collected section.
     */
    private fun needGuideTip(): Boolean {
        return mCollectedInventories.isEmpty() && (mBookInventories.isEmpty() || mBookInventories.size == 1 && mBookInventories[0].isCollected)
    }

    /**
     * Linear search by booklistId over both lists; returns false when both are empty.
     */
    fun contain(bookInventoryId: String): Boolean {
        for (inventory in mBookInventories) {
            if (inventory.booklistId == bookInventoryId) {
                return true
            }
        }
        for (inventory in mCollectedInventories) {
            if (inventory.booklistId == bookInventoryId) {
                return true
            }
        }
        return false
    }

    override fun getCount(): Int {
        // The first header appears whenever the constructor flag forces it; otherwise it appears
        // only when both lists are non-empty.
        var sectionCount = when {
            mShowMyBookInventorySectionAlways -> {
                1
            }
            mBookInventories.isEmpty() || mCollectedInventories.isEmpty() -> {
                0
            }
            else -> {
                1
            }
        }
        sectionCount += mBookInventories.size
        // Worked counts: flag on, 3 own, 2 collected gives 1 + 3 + (2 + 1) = 6. Flag off, 3 own, 0
        // collected gives 0 + 3 + 0 = 3. Flag off with both lists empty gives 0 + 0 + 1, counting
        // the tip row.
        sectionCount += if (needGuideTip()) {
            1
        } else {
            if (mCollectedInventories.size > 0) {
                mCollectedInventories.size + 1
            } else {
                0
            }
        }
        return sectionCount
    }

    override fun getItem(position: Int): Any? {
        val needSectionInMyBookInventories = when {
            mShowMyBookInventorySectionAlways -> {
                true
            }
            mBookInventories.isEmpty() || mCollectedInventories.isEmpty() -> {
                false
            }
            else -> {
                true
            }
        }
        var finalPosition = position
        // Position 0 is the header string only when a first header exists; mIsMyself chooses
        // between the fixed title and one built from the user's display name.
        if (finalPosition == 0 && needSectionInMyBookInventories) {
            // 我的书单
            return if (mIsMyself) {
                "我的书单"
            } else {
                ServiceHolder.userHelper.getUserNameShowForMySelf(mUser) + "的书单"
            }
        }
        if (needSectionInMyBookInventories) {
            finalPosition--
        }
        if (finalPosition < mBookInventories.size) {
            return mBookInventories[finalPosition]
        }
        finalPosition -= mBookInventories.size
        // The tip row has no data item, so null is returned here; getView recognises that row by
        // its view type instead.
        if (needGuideTip()) {
            // 提示点赞
            return null
        }
        if (finalPosition == 0) {
            return "收藏的书单"
        }
        // With the flag on, 3 own and 2 collected, position 4 maps to 0 and yields the
        // collected-header string. Position 5 maps to 1 and returns the first collected inventory.
        return mCollectedInventories[finalPosition - 1]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Must be greater than the highest type constant, 3, because the list expects view types in
     * the range 0 until this count.
     */
    override fun getViewTypeCount(): Int {
        return TYPE_COUNT
    }

    /**
     * Mirrors getItem branch for branch. A header gives TYPE_SECTION, own inventories give
     * TYPE_BOOK_INVENTORY_MINE, the tip gives TYPE_LIKE_BOOK_TIP, and collected inventories give
     * TYPE_BOOK_INVENTORY_COLLECTED.
     */
    override fun getItemViewType(position: Int): Int {
        val needSectionInMyBookInventories = when {
            mShowMyBookInventorySectionAlways -> {
                true
            }
            mBookInventories.isEmpty() || mCollectedInventories.isEmpty() -> {
                false
            }
            else -> {
                true
            }
        }
        var finalPosition = position
        if (finalPosition == 0 && needSectionInMyBookInventories) {
            return TYPE_SECTION
        }
        if (needSectionInMyBookInventories) {
            finalPosition--
        }
        if (finalPosition < mBookInventories.size) {
            return TYPE_BOOK_INVENTORY_MINE
        }
        finalPosition -= mBookInventories.size
        if (needGuideTip()) {
            return TYPE_LIKE_BOOK_TIP
        }
        return if (finalPosition == 0) {
            TYPE_SECTION
        } else TYPE_BOOK_INVENTORY_COLLECTED
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var bookInventoryViewHolder: ViewHolder
        var view: View
        return when (getItemViewType(position)) {
            // The tip row is built anew on every call rather than taken from convertView.
            TYPE_LIKE_BOOK_TIP -> {
                val textView = TextView(mContext)
                textView.setPadding(mContext.resources.getDimensionPixelSize(R.dimen.bookinventory_like_tip_padding_left_and_right), DensityUtil.dip2px(mContext, 18), mContext.resources.getDimensionPixelSize(R.dimen.bookinventory_like_tip_padding_left_and_right), DensityUtil.dip2px(mContext, 18))
                textView.textSize = 14f
                textView.setTextColor(ThemeDrawableHelper.getThemeColor(mContext, com.tencent.calvaza.R.attr.wrSectionDescForeground))
                textView.setText(R.string.go_books_inventory_like_tip)
                textView
            }
            TYPE_BOOK_INVENTORY_COLLECTED, TYPE_BOOK_INVENTORY_MINE -> {
                // A recycled view is reused only if it carries a ViewHolder tag; the cover view is
                // initialised once, when the cell is first inflated.
                if (convertView == null || convertView.tag !is ViewHolder) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.bookinventory_cell, parent, false)
                    bookInventoryViewHolder = ViewHolder(view)
                    bookInventoryViewHolder.mShowCovers.init(0, 2)
                    view.tag = bookInventoryViewHolder
                    view
                } else {
                    view = convertView
                    bookInventoryViewHolder = view.tag as ViewHolder
                    view
                }
                // If the item is not a BookInventory, the cell is returned without binding.
                val bookInventory = getItem(position) as? BookInventory ?: return view
                if (bookInventory.isCollected) {
                    // setCompoundDrawables draws nothing useful unless the drawable already has
                    // bounds, so they are set to its intrinsic size first.
                    bookInventoryViewHolder.mTitleView.compoundDrawablePadding = DensityUtil.dip2px(mContext, 6)
                    val drawable = DrawableUtils.getDrawable(mContext, R.drawable.icon_booklist_collection_with_margin)
                    if (drawable != null) {
                        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                    }
                    bookInventoryViewHolder.mTitleView.setCompoundDrawables(null, null, drawable, null)
                } else {
                    // The icon and padding must be cleared here because a recycled cell may still
                    // show the collection icon from a collected row.
                    bookInventoryViewHolder.mTitleView.compoundDrawablePadding = 0
                    bookInventoryViewHolder.mTitleView.setCompoundDrawables(null, null, null, null)
                }
                bookInventoryViewHolder.mTitleView.text = bookInventory.name
                // An empty description shows placeholder text for collected inventories and hides
                // the field for own ones.
                if (bookInventory.description.isNullOrEmpty()) {
                    if (bookInventory.isCollected) {
                        bookInventoryViewHolder.mDescView.visibility = View.VISIBLE
                        bookInventoryViewHolder.mDescView.setText(R.string.bookinventory_content_empty)
                    } else {
                        bookInventoryViewHolder.mDescView.visibility = View.GONE
                    }
                } else {
                    bookInventoryViewHolder.mDescView.text = bookInventory.description
                    bookInventoryViewHolder.mDescView.visibility = View.VISIBLE
                }
                // Uses an empty list when books is missing, so both the count text and the cover
                // view receive a size of 0.
                val books = if (bookInventory.books != null) bookInventory.books else ArrayList<Book>()
                val pics: MutableList<String?> = java.util.ArrayList()
                books?.let {
                    for (i in 0 until it.size) {
                        val book = it[i]
                        val cover = book.cover
                        if (i < 3 && cover != null) {
                            pics.add(cover)
                        }
                    }
                }
                bookInventoryViewHolder.mInfoView.text = "%1s本书".format(books?.size)
                bookInventoryViewHolder.mShowCovers.setBooks(books)
                view
            }
            else -> {
                // Section rows reuse a recycled ListSectionView when there is one; a new one is
                // given a 24dp top addon for when it is not the first row.
                view = if (convertView is ListSectionView) {
                    convertView
                } else {
                    ListSectionView(mContext, false).apply { setSectionAddonTopWhenNotFirst(DensityUtil.dip2px(mContext, 24)) }
                }
                val str = getItem(position)
                if (str is String) {
                    view.setText(str)
                }
                // Passes whether this header is row 0, the case the not-first top addon set at
                // creation depends on.
                view.setFirst(position == 0)
                view
            }
        }
    }

    /**
     * Holds the cell's child views. The bindView delegates are resolved through WRKotlinKnife.bind
     * in init, which has to run before any field is read.
     */
    class ViewHolder(view: View) {
        val mTitleView: EmojiconTextView by bindView(com.tencent.calvaza.R.id.bookinventory_cell_title)
        val mDescView: WRQQFaceView by bindView(com.tencent.calvaza.R.id.bookinventory_cell_description)
        val mInfoView: TextView by bindView(com.tencent.calvaza.R.id.bookinventory_cell_book_and_like_num)
        val mShowCovers: WRMutiBookCoverClipView by bindView(com.tencent.calvaza.R.id.bookinventory_cell_covers)

        init {
            WRKotlinKnife.bind(this, view)
            // When getIsLastLineSpaceExtraError returns true, the description gets a negative
            // bottom margin equal to the fix dimension; otherwise the margin is reset to 0, so
            // recycled layouts never keep a stale value.
            val layoutParams = mDescView.getLayoutParams() as LinearLayout.LayoutParams
            if (WRUIUtil.getIsLastLineSpaceExtraError()) {
                val fix = view.resources.getDimensionPixelSize(R.dimen.wr_qqface_last_line_error_fix)
                layoutParams.bottomMargin = -fix
            } else {
                layoutParams.bottomMargin = 0
            }
        }
    }

    /**
     * Keeps both lists by reference and refreshes; the header and tip decisions are recomputed
     * from them the next time the list lays out.
     */
    fun setBookInventories(bookInventories: List<BookInventory>, collectedInventories: List<BookInventory>) {
        mBookInventories = bookInventories
        mCollectedInventories = collectedInventories
        notifyDataSetChanged()
    }

    companion object {
        const val TYPE_BOOK_INVENTORY_MINE = 1
        private const val TYPE_SECTION = 0
        private const val TYPE_BOOK_INVENTORY_COLLECTED = 2
        private const val TYPE_LIKE_BOOK_TIP = 3
        private const val TYPE_COUNT = 4
        private val EMPTY_LIST: List<BookInventory> = ArrayList()
    }
}
