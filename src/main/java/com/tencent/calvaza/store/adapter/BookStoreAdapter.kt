/*
 * Drives a vertical RecyclerView for a book-store screen built from mixed sections: a search bar,
 * a login prompt, the user's bookshelf, a titled horizontal row of books, and a strip of category
 * cards. Each element of data pairs a section type with a string-keyed map. getItemViewType turns
 * the type into an int, onCreateViewHolder builds the matching view in code with the Anko DSL, and
 * onBindViewHolder casts that view back and reads the map keys that section needs. Taps are not
 * handled here; they are passed out through the callback properties, whose defaults do nothing
 * until the host assigns them.
 */
package com.tencent.calvaza.store.adapter

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.os.Handler
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUISpanHelper
import com.tencent.calvaza.shelfservice.model.HomeShelf
import com.tencent.calvaza.shelfservice.model.ArchiveBooks
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.Bonus
import com.tencent.calvaza.model.domain.Account
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.store.view.BookStoreBooksRecyclerView
import com.tencent.calvaza.ui.WRSearchBar
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.base.WRButton
import com.tencent.calvaza.ui.imgloader.AvatarTarget
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.kotlin.onClick
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.action.GetAccountInfoAction
import moai.feature.Features
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.below
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.lines
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightOf
import org.jetbrains.anko.sameLeft
import org.jetbrains.anko.sameTop
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Implements GetAccountInfoAction only to get getAccountInfoText, which the bookshelf section uses
 * for its second line of text.
 */
class BookStoreAdapter : RecyclerView.Adapter<VH>(),
        GetAccountInfoAction {

    /**
     * The setter refreshes the whole list on every assignment, so the host must assign a new list
     * to show changes; no finer-grained notify is ever sent.
     */
    var data: List<BookStoreSectionData> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Host-supplied handlers. The bookshelf section passes null to onStartBookshelf when the
     * section itself is tapped, and an ArchiveBooks when an archive entry in its book row is
     * tapped.
     */
    var onStartReader: (book: Book) -> Unit = {}
    var onStartBonus: () -> Unit = {}
    var onLogin: () -> Unit = {}
    var onStartBookshelf: (book: ArchiveBooks?) -> Unit = {}

    /**
     * Created on the first BOOKSHELF bind from that view's context, then reused for every later
     * bind.
     */
    private var mImageFetch: ImageFetcher? = null

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The returned ints are the BookStoreSectionType values, which onCreateViewHolder matches
     * against to pick the view class.
     */
    override fun getItemViewType(position: Int): Int {
        return data[position].sectionType?.value ?: -1
    }

    /**
     * Each branch casts holder.itemView to the class that onCreateViewHolder built for the same
     * type. LOGIN falls into the empty else branch because its card is static and has nothing to
     * bind.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = data[position]
        when (item.sectionType) {
            BookStoreSectionType.SEARCH -> {
                val view = holder.itemView as SearchSectionView
                // The "hint" key is optional. A missing or null value falls back to the literal
                // default.
                view.searchBar.hint = (item.data["hint"] as String?) ?: "搜索"
            }
            BookStoreSectionType.BOOKSHELF -> {
                val view = holder.itemView as BookshelfSectionView
                // For BOOKSHELF, both "account" and "books" must be in the map, because these
                // casts allow no null.
                val account = item.data["account"] as Account
                if (mImageFetch == null) {
                    mImageFetch = ImageFetcher(view.context)
                }
                mImageFetch?.getAvatar(account.avatar, AvatarTarget(view.avatarView, Drawables.largeAvatar()))
                view.usernameTextView.text = account.userName
                view.infoTextView.text = getAccountInfoText(account)
                // Collapses the info line when getAccountInfoText returns an empty string, so it
                // takes up no space under the user name.
                view.infoTextView.visibility = if (view.infoTextView.text.isNullOrEmpty()) { View.GONE } else { View.VISIBLE }
                val books = item.data["books"] as List<Book>
                // With an empty list, the old books stay in the hidden row. setBooks always runs
                // before the row is made visible again, so stale covers are never shown.
                if (books.size > 0) {
                    view.booksRecyclerView.setBooks(books)
                    view.booksRecyclerView.visibility = View.VISIBLE
                } else {
                    view.booksRecyclerView.visibility = View.GONE
                }
            }
            BookStoreSectionType.BOOKS_HORIZONTAL -> {
                val view = holder.itemView as HorizontalBooksSectionView
                view.titleTextView.text = item.data["title"] as String
                // Binding an empty list when "books" is absent stops a recycled view from still
                // showing the previous section's books.
                if (item.data.containsKey("books")) {
                    val books = item.data["books"] as List<Book>
                    view.booksRecyclerView.setBooks(books)
                } else {
                    view.booksRecyclerView.setBooks(listOf())
                }
            }
            BookStoreSectionType.BOOKS_VERTICAL -> {
                val view = holder.itemView as VerticalBooksSectionView
                // The lists setter schedules the inner adapter's refresh; it does not redraw right
                // away.
                view.lists = item.data["categories"] as List<Category>
            }
            else -> { }
        }
    }

    /**
     * Builds a new section view for each view type. LOGIN has no class of its own and is put
     * together inline here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val sectionView = when (viewType) {
            BookStoreSectionType.SEARCH.value -> SearchSectionView(parent.context)
            // The whole login card is one tap target that calls onLogin.
            BookStoreSectionType.LOGIN.value -> _RelativeLayout(parent.context).apply {
                horizontalPadding = dimen(R.dimen.bookstore_horizontal_padding)
                background = ContextCompat.getDrawable(parent.context, R.drawable.eink_s_normal_bg_drawable)
                onClick {
                    onLogin()
                }

                // The states are added in this order because StateListDrawable uses the first
                // entry that matches. A disabled view that is also pressed gets the half-alpha
                // copy (alpha 127), and the empty set at the end catches every other state. Put
                // first, the empty set would match everything.
                val bookCardIcon = imageView {
                    // RelativeLayout rules such as rightOf and sameTop point to siblings by id, so
                    // views that others use as anchors need a generated id.
                    id = View.generateViewId()
                    val normalDrawable = Drawables.getDrawable(context, R.drawable.icon_infinite_card_logo_oval)!!
                    // mutate() before tinting keeps the white tint on this copy and away from the
                    // other drawables loaded from the same resource.
                    val pressDrawable = Drawables.getDrawable(context, R.drawable.icon_infinite_card_logo_oval)!!.mutate().apply {
                        setTint(ContextCompat.getColor(context, R.color.white))
                    }
                    // half-transparent copy for the disabled state
                    val disableDrawable = Drawables.getDrawable(context, R.drawable.icon_infinite_card_logo_oval)!!.mutate().apply {
                        alpha = (255 * 0.5).toInt()
                    }
                    setImageDrawable(StateListDrawable().apply {
                        addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
                        addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
                        addState(intArrayOf(), normalDrawable)
                    })
                }.lparams {
                    // The 34dp top and bottom margins around the icon set the height of the card.
                    topMargin = dip(34)
                    bottomMargin = dip(34)
                }

                val loginTitle = textView {
                    id = View.generateViewId()
                    textSize = 23f
                    setTypeface(typeface, Typeface.BOLD)
                    setTextColor(ContextCompat.getColorStateList(parent.context, R.color.eink_s_normal_text_color))
                    text = QMUISpanHelper.generateSideIconText(false, dip(4), "登录领取 7 天无限卡", QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_arrow))
                }.lparams {
                    // The title sits to the right of the icon with matching tops. The subtitle
                    // below takes its left edge from the title.
                    rightOf(bookCardIcon)
                    sameTop(bookCardIcon)
                    leftMargin = dip(20)
                }

                textView {
                    textSize = 16f
                    setTextColor(ContextCompat.getColorStateList(parent.context, R.color.eink_s_normal_text_color))
                    text = "全场书籍免费读"
                }.lparams {
                    below(loginTitle)
                    sameLeft(loginTitle)
                    topMargin = dip(6)
                }

                // A full-width divider along the bottom of the card.
                view {
                    backgroundColor = ContextCompat.getColor(parent.context, R.color.list_divider)
                }.lparams(matchParent, dimen(R.dimen.list_divider_height)) {
                    alignParentBottom()
                }
            }
            BookStoreSectionType.BOOKSHELF.value -> BookshelfSectionView(parent.context)
            BookStoreSectionType.BOOKS_HORIZONTAL.value -> HorizontalBooksSectionView(parent.context)
            BookStoreSectionType.BOOKS_VERTICAL.value -> VerticalBooksSectionView(parent.context)
            else -> null
        }
        return VH(sectionView!!)
    }

    /**
     * An inner class, so the emblem's long press can reach the adapter's onStartBonus.
     */
    private inner class SearchSectionView(context: Context) : _LinearLayout(context) {
        lateinit var searchBar: WRSearchBar

        init {
            orientation = VERTICAL
            topPadding = dip(4)
            lparams(matchParent, wrapContent)
            horizontalPadding = dimen(R.dimen.bookstore_horizontal_padding)

            imageView {
                // The flag is read once, when the view is built. A view created while Bonus is off
                // never gets the long-press listener.
                if (Features.get<Boolean>(Bonus::class.java)) {
                    setOnLongClickListener {
                        onStartBonus()
                        true
                    }
                }
                setImageResource(R.drawable.ic_icon_calvaza_emblem_small)
            }.lparams {
                bottomMargin = dip(20)
                gravity = Gravity.CENTER_HORIZONTAL
            }

            // Kept in a field so onBindViewHolder can set the hint. The bar is 44dp tall.
            searchBar = ankoView({ WRSearchBar(it) }, 0) {
            }.lparams(matchParent, dip(44))
        }
    }

    private inner class BookshelfSectionView(context: Context) : _RelativeLayout(context) {
        lateinit var avatarView: CircularImageView
        lateinit var usernameTextView: TextView
        lateinit var infoTextView: TextView
        lateinit var booksRecyclerView: BookStoreBooksRecyclerView

        init {
            topPadding = dip(24)
            // The side padding is cut by book_cover_bg_margin, and the avatar, the label and the
            // divider add that margin back as their own margins. As a result the book row spans
            // book_cover_bg_margin further on each side than the text.
            horizontalPadding = dimen(R.dimen.bookstore_horizontal_padding) -
                    dimen(R.dimen.book_cover_bg_margin)
            bottomPadding = dip(4)
            lparams(matchParent, wrapContent)
            // A tap on any part of the section that no child consumes opens the bookshelf with no
            // archive selected.
            onClick { onStartBookshelf(null) }

            avatarView = ankoView({ CircularImageView(it) }, 0) {
                id = View.generateViewId()
            }.lparams(
                    width = dip(40),
                    height = dip(40)
            ) {
                leftMargin = dimen(R.dimen.book_cover_bg_margin)
                rightMargin = dip(16)
                bottomMargin = dip(20)
            }

            usernameTextView = textView {
                id = View.generateViewId()
                textSize = 17f
            }.lparams {
                rightOf(avatarView)
            }

            infoTextView = textView {
                id = View.generateViewId()
                textSize = 12f
            }.lparams {
                below(usernameTextView)
                rightOf(avatarView)
            }

            textView {
                text = QMUISpanHelper.generateSideIconText(
                        false,
                        dip(4),
                        "进入书架",
                        QMUIDrawableHelper.getVectorDrawable(
                                context,
                                R.drawable.icon_arrow
                        )
                )
                textSize = 15f
                // The label takes the section's pressed state, so its color state list and button
                // background react when the whole section is pressed.
                isDuplicateParentStateEnabled = true
                setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
                background = UIUtil.DrawableTools.getCommonButtonBackgroundDrawable(context)
            }.lparams {
                alignParentRight()
                topMargin = dip(9)
                rightMargin = dimen(R.dimen.book_cover_bg_margin)
            }

            booksRecyclerView = BookStoreBooksRecyclerView(context).apply {
                bookCoverWidth = dip(80)
                lparams {
                    below(avatarView)
                    // The negative top margin pulls the row up toward the avatar by the cover
                    // background margin.
                    topMargin = dimen(R.dimen.book_cover_bg_margin_negative)
                    bottomMargin = dip(22)
                }
                // ArchiveBooks is checked as a kind of Book. Archives go to the bookshelf
                // callback, and all other books go to the reader.
                onBookItemClick = { book ->
                    if (book is ArchiveBooks) {
                        onStartBookshelf(book)
                    } else {
                        onStartReader(book)
                    }
                }
            }
            // The row is built outside the DSL, so unlike the textView and view blocks it has to
            // be added by hand.
            addView(booksRecyclerView)

            view {
                backgroundColor = ContextCompat.getColor(context, R.color.list_divider)
            }.lparams(matchParent, dimen(R.dimen.list_divider_height)) {
                alignParentBottom()
                val horizontalMargin = dimen(R.dimen.book_cover_bg_margin)
                leftMargin = horizontalMargin
                rightMargin = horizontalMargin
            }
        }
    }

    private inner class HorizontalBooksSectionView(context: Context) : _RelativeLayout(context) {
        lateinit var titleTextView: TextView
        lateinit var booksRecyclerView: BookStoreBooksRecyclerView

        init {
            topPadding = dip(20)
            horizontalPadding = dimen(R.dimen.bookstore_horizontal_padding) -
                    dimen(R.dimen.book_cover_bg_margin)
            titleTextView = textView {
                id = View.generateViewId()
                textSize = 23f
            }.lparams {
                leftMargin = dimen(R.dimen.book_cover_bg_margin)
            }
            // Right-aligned across from the title, with a 1dp top margin to line it up with the
            // title text.
            ankoView({ WRButton(ContextThemeWrapper(it, R.style.btn_small)) }, 0) {
                text = "换一批"
                setButtonType(8,
                        dimen(R.dimen.btn_radius))
            }.lparams(wrapContent, dimen(R.dimen.btn_height)) {
                alignParentRight()
                topMargin = dip(1)
                rightMargin = dimen(R.dimen.book_cover_bg_margin)
            }
            booksRecyclerView = BookStoreBooksRecyclerView(context).apply {
                lparams(matchParent, wrapContent) {
                    below(titleTextView)
                    // The net gap is 14dp minus book_cover_bg_margin, which offsets the extra
                    // space the cover backgrounds add above the books.
                    topMargin = dip(14) -
                            dimen(R.dimen.book_cover_bg_margin)
                    bottomMargin = dip(4)
                }
                // Sets every item's title to two lines so the items in the row line up.
                bookItemViewFormatter = { _, itemView ->
                    itemView.titleView.lines = 2
                }
                onBookItemClick = { book ->
                    onStartReader(book)
                }
            }
            addView(booksRecyclerView)
            view {
                backgroundColor = ContextCompat.getColor(context, R.color.list_divider)
            }.lparams(matchParent, dimen(R.dimen.list_divider_height)) {
                alignParentBottom()
                val horizontalMargin = dimen(R.dimen.book_cover_bg_margin)
                leftMargin = horizontalMargin
                rightMargin = horizontalMargin
            }
        }
    }

    /**
     * A horizontal RecyclerView whose items are category cards, each 230dp wide. It is bound by
     * assigning lists.
     */
    private inner class VerticalBooksSectionView(context: Context) : RecyclerView(context) {

        var lists: List<Category> = emptyList()
        set(value) {
            field = value
            // Posts the notify to the current thread's looper instead of calling it inside the
            // outer adapter's bind, so the inner list refreshes on a later message.
            Handler().post {
                adapter?.notifyDataSetChanged()
            }
        }

        init {
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = RecyclerView.HORIZONTAL
            setLayoutManager(layoutManager)
            setLayoutParams(RecyclerView.LayoutParams(matchParent, wrapContent))
            horizontalPadding = dimen(R.dimen.bookstore_horizontal_padding)
            // Reads lists on every call, so once the posted notify runs it shows whatever list was
            // assigned last.
            adapter = object : RecyclerView.Adapter<VH>() {
                override fun getItemCount(): Int {
                    return lists.size
                }

                override fun onBindViewHolder(holder: VH, position: Int) {
                    val item = lists[position]
                    val categoryView = holder.itemView as VerticalBooksView
                    categoryView.titleTextView.text = item.title
                    categoryView.booksRecyclerView.setBooks(item.books)
                }

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
                    val view = VerticalBooksView(parent.context)
                    // A fixed width of 230dp and a height that wraps the card's content.
                    view.layoutParams = RecyclerView.LayoutParams(
                            view.dip(230),
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    return VH(view)
                }
            }
        }
    }

    /**
     * One category card, stacked top to bottom: the title, a non-scrolling list of books, then a
     * full-width row to view everything.
     */
    private inner class VerticalBooksView(context: Context) : LinearLayout(context) {
        lateinit var titleTextView: TextView
        lateinit var booksRecyclerView: BookStoreBooksRecyclerView
        lateinit var viewAllTextView: TextView

        init {
            orientation = VERTICAL
            titleTextView = textView {
                textSize = 16f
            }
            // Assigned to the lateinit field from inside apply, then added by hand because the
            // view is not created through the DSL.
            BookStoreBooksRecyclerView(context, false).apply {
                layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                    topMargin = dip(6)
                    bottomMargin = dip(10)
                }
                // Turns off nested scrolling so this list does not send nested scroll events to
                // the scrolling containers around it.
                isNestedScrollingEnabled = false
                booksRecyclerView = this@apply
            }
            addView(booksRecyclerView)
            viewAllTextView = textView {
                text = QMUISpanHelper.generateSideIconText(
                        false,
                        dip(4),
                        "查看全部",
                        QMUIDrawableHelper.getVectorDrawable(
                                context,
                                R.drawable.icon_arrow
                        )
                )
                textSize = 16f
                setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
                background = context.getDrawable(R.drawable.eink_s_normal_bg_drawable)
                // A 52dp full-width tap row below the books.
                layoutParams = LinearLayout.LayoutParams(matchParent, dip(52))
            }
        }
    }

    /**
     * Calls the interface's default, whose result decides whether the bookshelf info line is
     * shown.
     */
    override fun getAccountInfoText(account: Account): String {
        return super.getAccountInfoText(account)
    }

    /**
     * These ints are the adapter's view types and must stay distinct, because both getItemViewType
     * and onCreateViewHolder match on them.
     */
    enum class BookStoreSectionType(val value: Int) {
        SEARCH(0),
        LOGIN(1),
        BOOKSHELF(2),
        BOOKS_HORIZONTAL(3),
        BOOKS_VERTICAL(4)
    }

}
