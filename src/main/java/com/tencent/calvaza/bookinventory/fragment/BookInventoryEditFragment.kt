/*
 * Hosts the screen for creating a new book inventory or editing an existing one, working on a
 * private copy of the inventory that the caller passes in. onCreateView binds the views, then sets
 * up the top bar and the list. The list gets a header with the name and description inputs and the
 * add-book entry, and, for editable existing inventories, a delete footer. The add and delete
 * paths and the adapter's callbacks change the working copy and mContentChanged, and the save
 * button is re-enabled whenever the name text or the adapter data changes. Closing asks for
 * confirmation when something differs, and saving either creates or updates the inventory through
 * BookInventoryService before popping back.
 */
package com.tencent.calvaza.bookinventory.fragment

import com.tencent.calvaza.util.DensityUtil
import android.app.Activity
import android.content.Context
import android.database.DataSetObserver
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.R
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData
import com.tencent.calvaza.bookinventory.BookInventoryCommonHelper
import com.tencent.calvaza.bookinventory.adapter.BookInventoryEditAdapter
import com.tencent.calvaza.bookinventory.view.CommonListItemView
import com.tencent.calvaza.bookinventoryservice.model.BookInventoryService
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.fragment.ShelfSelectFragment
import com.tencent.calvaza.home.fragment.ShelfSelectFragmentConfig
import com.tencent.calvaza.model.customize.BookInventory
import com.tencent.calvaza.model.customize.InventoryAddItem
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.domain.ReviewDetailDataChangeType
import com.tencent.calvaza.review.write.fragment.WriteRecommendWebViewFragment
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.LengthInputFilter
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.WRListView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.emojicon.EmojiconEditText
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.Subscriber

/**
 * Acts as the adapter's listener, so book rows call back into this fragment to open details, write
 * reviews or report deletions.
 */
class BookInventoryEditFragment : CalvaZaFragment, BookInventoryEditAdapter.BookInventoryEditListener {
    private val mTopBar: TopBar by bindView(R.id.a5t)
    private val mListView: WRListView by bindView(R.id.qr)
    private val mEmptyView: EmptyView by bindView(R.id.dj)
    /**
     * Inflated with mListView as the parent for layout params but not attached to it. It depends
     * on bindView fields, so it must not be touched before WRKotlinKnife.bind runs in
     * onCreateView.
     */
    private val mHeaderView: LinearLayout by lazy {
        LayoutInflater.from(context).inflate(R.layout.n2,
                mListView, false) as LinearLayout
    }
    private val mInventoryNameInput: EmojiconEditText by lazy {
        mHeaderView.findViewById<EmojiconEditText>(R.id.asz).apply {
            typeface = FontRepo.getTypefaceIfReady("SourceHanSerifCN-Medium_FDK_motify_strip.otf")
        }
    }
    private val mInventoryDescInput: EmojiconEditText by lazy {
        mHeaderView.findViewById<EmojiconEditText>(R.id.asy)
    }
    private val mAddBookView: LinearLayout by lazy {
        mHeaderView.findViewById<LinearLayout>(R.id.k8)
    }

    /**
     * Set by addBooks and hasDeleteClicked. checkToPopBackStack uses it to ask before closing even
     * when both text fields still match the inventory.
     */
    private var mContentChanged = false

    /**
     * Adds the button to the top bar on first access, which is in initTopBar during onCreateView.
     */
    private val mSaveButton: Button by lazy { mTopBar.addRightTextButton(R.string.k8, R.id.qu) }

    /**
     * Working copy that every edit on this screen changes. When an inventory is passed in, it is
     * filled through cloneFrom and then given its own lists by deepCloneList.
     */
    private val mBookInventory: BookInventory = BookInventory()

    private var mTopbarAlphaBeginOffset: Int = 0

    private var mTopbarAlphaTargetOffset: Int = 0

    /**
     * Lazy, so it reads mIsAdd only on first use in initListView. By then the no-arg constructor
     * has already set mIsAdd to true.
     */
    private val mAdapter: BookInventoryEditAdapter by lazy { BookInventoryEditAdapter(context, mIsAdd) }

    /**
     * Only the no-arg constructor sets this. Its body runs after this(null), so a null inventory
     * alone does not mean add mode.
     */
    private var mIsAdd = false

    constructor(inventory: BookInventory?) : super() {
        if (inventory != null) {
            mBookInventory.cloneFrom(inventory)
            deepCloneList()
        }
    }

    constructor() : this(null) {
        mIsAdd = true
    }

    /**
     * Inserts the new books at the front. The limit is checked on the combined size: 498 existing
     * plus 3 new is 501, more than 500, so it shows a toast and adds nothing. 497 plus 3 gives
     * exactly 500 and is accepted. It does not notify the adapter itself.
     */
    private fun addBooks(books: List<Book>) {
        val bookList = mBookInventory.books?.toMutableList() ?: mutableListOf()

        if (bookList.size + books.size > BOOK_MAX_COUNT) {
            Toasts.s("书籍数量已达上限，添加失败")
            return
        }

        bookList.addAll(0, books)
        mBookInventory.books = bookList
        mContentChanged = true
    }

    /**
     * The confirmation dialog can appear only for collected inventories or when the input is
     * legal. Otherwise the screen closes at once and unsaved edits are dropped. A null description
     * compares as an empty string, so an untouched empty description field counts as unchanged.
     */
    private fun checkToPopBackStack() {
        if (mBookInventory.isCollected || isInputLegal()) {
            val description = mBookInventory.description.orEmpty()
            if (mInventoryNameInput.text.toString() != mBookInventory.name ||
                    mInventoryDescInput.text.toString() != description ||
                    mContentChanged) {
                with(QMUIDialog.MessageDialogBuilder(activity).setTitle(R.string.jz)) {
                    setMessage(R.string.jw)
                    // First action dismisses and leaves the screen. The second action only
                    // dismisses, so the user stays on the editor.
                    addAction(R.string.jy, { dialog, _ ->
                        dialog.dismiss()
                        popBackStack()
                    })
                    addAction(R.string.jx, { dialog, _ -> dialog.dismiss() })
                }.create().show()
            } else {
                popBackStack()
            }
        } else {
            popBackStack()
        }
    }

    /**
     * Always returns a new list, so a null source becomes an empty mutable list rather than null.
     */
    private fun <T> cloneList(list: List<T>?): MutableList<T> {
        val result = mutableListOf<T>()
        if (list.isNullOrEmpty()) {
            return result
        }
        result.addAll(list)
        return result
    }

    private fun deepCloneList() {
        mBookInventory.books = cloneList(mBookInventory.books)
        mBookInventory.comments = cloneList(mBookInventory.comments)
        mBookInventory.likes = cloneList(mBookInventory.likes)
        // Each item is cloned one by one. A null bookItems stays null.
        mBookInventory.bookItems = mBookInventory.bookItems?.map {
            it.clone()
        }?.toMutableList()
    }

    /**
     * The delete footer is shown only for existing inventories that are not collected. The result
     * code and the pop run only when the observable from showDeleteDialog emits.
     */
    private fun initFooter() {
        if (!mIsAdd && !mBookInventory.isCollected) {
            val footerLayout = FrameLayout(requireContext())
            val layoutPadding = DensityUtil.dp2px(activity, 16)
            footerLayout.setPadding(0, layoutPadding, 0, layoutPadding)

            val view = CommonListItemView(activity, 1)
            view.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.h_)
            )
            view.setImageDrawable(null)
            view.setText(getString(R.string.iz))
            view.setDetailText(null)
            view.setAccessoryType(0)
            view.textView.gravity = Gravity.CENTER
            view.textView.setTextColor(ContextCompat.getColor(context, R.color.qp))
            view.setBackgroundResource(R.drawable.uv)
            view.setOnClickListener {
                bindObservable(BookInventoryCommonHelper.showDeleteDialog(context, mBookInventory)) {
                    setFragmentResult(RESULT_DELETE, BaseFragment.EMPTY_RESULT)
                    popBackStack()
                }
            }
            footerLayout.addView(view)
            mListView.addFooterView(footerLayout)
        }
    }

    /**
     * Copies the working copy's name and description into the inputs and caps their length. It
     * wires the add-book entry and adds the header to the list.
     */
    private fun initHeader() {
        mInventoryNameInput.setText(mBookInventory.name)
        mInventoryNameInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                mSaveButton.isEnabled = isInputLegal()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // LengthInputFilter(60) limits the name, while the description uses the standard
        // LengthFilter of 300 chars.
        mInventoryNameInput.filters = arrayOf<InputFilter>(LengthInputFilter(60))
        mInventoryDescInput.setText(mBookInventory.description)
        mInventoryDescInput.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(300))
        mAddBookView.setOnClickListener {
            hideKeyBoard()
            // Null books count as size 0 here, so the picker opens. The check blocks at 500 or
            // more books, before the picker is shown.
            if (mBookInventory.books != null && (mBookInventory.books?.size ?: 0) >= BOOK_MAX_COUNT) {
                Toasts.s("书籍数量已达上限，添加失败")
                return@setOnClickListener
            }
            // Books already in the inventory are excluded from the picker, and multiple selection
            // is enabled. The result returns through onFragmentResult under REQUEST_SELECT_BOOK.
            val config = ShelfSelectFragmentConfig.Builder().titleId(2131689609)
                    .exculdeBooks(mBookInventory.books ?: emptyList())
                    .isMuti(true)
                    .isRich(true)
                    .build()
            startFragmentForResult(ShelfSelectFragment(config), REQUEST_SELECT_BOOK)
        }
        // For collected inventories the name is locked, so only the description can be edited.
        if (mBookInventory.isCollected) {
            mInventoryNameInput.isEnabled = false
            mInventoryDescInput.hint = "一句话介绍书单"
        }
        // The header is added before setAdapter, and initFooter also runs before it; ListView on
        // older Android versions requires that order.
        mListView.addHeaderView(mHeaderView)
    }

    private fun initListView() {
        initHeader()
        initFooter()

        mAdapter.listener = this
        mAdapter.setData(mBookInventory)
        // Re-evaluates the save button after every data change, such as a row deletion reported
        // through the adapter.
        mAdapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                super.onChanged()
                mSaveButton.isEnabled = isInputLegal()
            }
        })
        mListView.setAdapter(mAdapter)
        mListView.setItemsCanFocus(true)
        if (mIsAdd) {
            mListView.setBackgroundResource(R.color.jk)
        } else {
            mListView.setBackgroundResource(R.color.je)
        }

        // When the first visible child is the header at position 0, the divider alpha is set from
        // mTopbarAlphaTargetOffset.
        mListView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                val child = view.getChildAt(0)
                if (child != null) {
                    if (view.getPositionForView(child) == 0) {
                        mTopBar.setDividerAlpha(mTopbarAlphaTargetOffset)
                    }
                }
            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // Starting a touch scroll hides the keyboard and moves focus to the list, so the
                // inputs stop taking keystrokes.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    hideKeyBoard()
                    mListView.requestFocus()
                }
            }
        })
    }

    private fun initTopBar() {
        mTopbarAlphaBeginOffset = resources.getDimensionPixelSize(R.dimen.bn)
        mTopbarAlphaTargetOffset = resources.getDimensionPixelSize(R.dimen.nv)

        // Close goes through the same confirmation path as the back key.
        mTopBar.addLeftCloseImageButton().setOnClickListener { checkToPopBackStack() }
        mTopBar.setTitle(if (mIsAdd) R.string.iv else R.string.iy)
        mSaveButton.setOnClickListener { saveBookInventory() }
    }

    /**
     * In add mode, `isEmpty() != false` is true both for null books and for an empty list, so a
     * new inventory needs at least one book. After that the name only has to be non-blank: "  a "
     * passes, "   " fails.
     */
    private fun isInputLegal(): Boolean {
        if (mIsAdd && mBookInventory.books?.isEmpty() != false) {
            return false
        }

        return mInventoryNameInput.text.toString().trim().isNotEmpty()
    }

    /**
     * A null booklistId means the inventory does not exist yet, so it is created from the raw
     * input texts. Otherwise the working copy is updated in place and sent. Either way the result
     * is set and the screen pops right after the service call returns.
     */
    private fun saveBookInventory() {
        val name = mInventoryNameInput.text.toString()
        val description = mInventoryDescInput.text.toString()
        if (mBookInventory.booklistId == null) {
            WRKotlinService.of<BookInventoryService>().addBookInventory(name, description, mBookInventory.books)
        } else {
            mBookInventory.name = name
            mBookInventory.description = description

            // sync items
            val items = mutableListOf<InventoryAddItem>()
            val matchedItems = mutableSetOf<InventoryAddItem>()
            val originItems = mBookInventory.bookItems ?: mutableListOf()
            mBookInventory.books?.forEach { book ->
                val matchedItem = originItems.find { BookInventoryCommonHelper.match(it, book) }
                if (matchedItem !== null) {
                    if (matchedItems.contains(matchedItem)) {
                        return@forEach
                    }
                    matchedItems.add(matchedItem)
                }
                items.add(matchedItem ?: BookInventoryCommonHelper.generateInventoryAddItem(book))
            }
            mBookInventory.bookItems = items
            mAdapter.notifyDataSetChanged()

            WRKotlinService.of<BookInventoryService>().updateBookInventory(mBookInventory, mBookInventory.booklistId)
        }
        setFragmentResult(Activity.RESULT_OK, BaseFragment.EMPTY_RESULT)
        popBackStack()
    }

    /**
     * Public entry for a single book. It goes through the same 500 limit and sets mContentChanged.
     */
    fun addBook(book: Book) {
        addBooks(listOf(book))
    }

    @Override
    override fun gotoBookDetail(book: Book?) {
        // Marks the detail entrance as coming from a book inventory.
        BookEntrance.gotoBookDetailFragment(this,
                book,
                BookDetailEntranceData(BookDetailFrom.BookInventory))
    }

    @Override
    override fun gotoWriteReview(bookId: String) {
        val tag = TAG
        startFragment(WriteRecommendWebViewFragment(tag, bookId))
    }

    @Override
    override fun hasDeleteClicked() {
        // A row deletion makes closing ask for confirmation even when the texts are unchanged.
        mContentChanged = true
    }

    @Override
    override fun onBackPressed() {
        // Back takes the same path as the close button.
        checkToPopBackStack()
    }

    @Override 
    override fun onCreateView(): View {
        // bind must run before initTopBar and initListView, because the bindView fields and the
        // lazy header views need the bound layout. The save button's initial state is set last,
        // once the inputs hold the inventory's values.
        val view = LayoutInflater.from(activity).inflate(R.layout.n1, null, false)
        WRKotlinKnife.bind(this, view)
        initTopBar()
        initListView()
        mEmptyView.hide()
        mSaveButton.isEnabled = isInputLegal()
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag lives in the companion, so destroying any instance resets it for all of them.
        isCreateFromScheme = false
    }

    @Override
    override fun onFragmentResult(requestCode: Int, resultCode: Int, dataBundle: HashMap<String, Any>?) {
        super.onFragmentResult(requestCode, resultCode, dataBundle)
        // REQUEST_SELECT_BOOK handles the picker result, and REQUEST_RECOMMEND_DETAIL handles
        // returns from a review detail.
        when (requestCode) {
            REQUEST_SELECT_BOOK -> {
                if (resultCode == Activity.RESULT_OK && dataBundle != null) {
                    val bookArray = dataBundle["book_id"] as Array<Book>
                    val selectBooks: ArrayList<Book> = ArrayList()
                    // The add-book entry stays unclickable until the fetch completes or fails, so
                    // a second picker cannot start meanwhile.
                    mAddBookView.isClickable = false
                    val bookIdList = bookArray.toMutableList()
                    val originBooks = mBookInventory.books ?: arrayListOf()
                    // intersect uses equals, so books already in the inventory are moved behind
                    // the new ones. For example, selecting [A, X] with A already present gives [X,
                    // A].
                    val updateBooks: Set<Book> = originBooks.intersect(bookIdList)
                    bookIdList.removeAll(updateBooks)
                    bookIdList.addAll(updateBooks)
                    // Fetches each book's info, drops null results and folds them into
                    // selectBooks. flatMap merges the requests, so the collected order follows
                    // arrival and may differ from bookIdList.
                    bindObservable(Observable.from(bookIdList)
                                        .flatMap {
                                            WRKotlinService.of<BookService>()
                                                    .getBookInfo(it.bookId)
                                        }
                                        .filter {
                                            it != null
                                        }
                                        .reduce<List<Book>>(selectBooks) { acc, book ->
                                            (acc as MutableList<Book>).apply {
                                                add(book)
                                            }
                                        }, object : Subscriber<List<Book>>() {
                        override fun onCompleted() {
                            mAddBookView.isClickable = true
                        }

                        override fun onError(e: Throwable) {
                            mAddBookView.isClickable = true
                            WRLog.log(Log.ERROR, TAG, "select book deal result failed", e)
                        }

                        override fun onNext(t: List<Book>) {
                            for (book in t) {
                                if (BookHelper.isOuterBook(book, null)) {
                                    break
                                }
                            }

                            val map = Observable.from(t).map {
                                val service = WRKotlinService.of<BookInventoryService>()
                                Pair(service.getMyReviewByBookId(it.bookId), it.bookId)
                            }
                            bindObservable(map)
                            { (myReview, bookId) ->
                            }
                            // Redraws the list once all fetched books have been delivered.
                            mAdapter.notifyDataSetChanged()
                        }
                    })
                }
            }
            REQUEST_RECOMMEND_DETAIL -> {
                if (dataBundle != null) {
                    val reviewId = dataBundle["return_modify_review_id"] as Int
                    // The change type is stored as an ordinal index into values(), so an index out
                    // of range throws.
                    val changeType = ReviewDetailDataChangeType.values()[dataBundle["return_data_change_type"] as Int]
                    when (changeType) {
                        ReviewDetailDataChangeType.DeleteReview -> {
                        }
                        else -> {
                        }
                    }
                } else {
                    // With no bundle the list is simply redrawn.
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun popBackStack() {
        // Every exit path, whether save, delete, close or back, hides the keyboard first.
        hideKeyBoard()
        super.popBackStack()
    }

    /**
     * Used by handleSchemeJump before the view exists. initHeader later copies the value into the
     * input.
     */
    fun setDescription(desc: String) {
        mBookInventory.description = desc
    }

    fun setTitle(title: String) {
        mBookInventory.name = title
    }

    /**
     * Fetches the book by id, skips a null result and then adds it under the 500 limit. Failures
     * are only logged.
     */
    fun addBook(addBookId: String) {
        bindObservable(WRKotlinService.of<BookService>().getBookInfo(addBookId)
                .filter {
                    it != null
                }, {
            addBook(it)
        }, {
            WRLog.log(Log.ERROR, TAG, "addBook failed", it)
        })
    }

    companion object {
        /**
         * The two request codes are kept apart so onFragmentResult can route each result.
         */
        private const val REQUEST_SELECT_BOOK = 100
        private const val REQUEST_RECOMMEND_DETAIL = 101
        /**
         * Public so callers can tell a deletion apart from RESULT_OK after a save.
         */
        const val RESULT_DELETE = 200
        const val BOOK_MAX_COUNT = 500
        /**
         * Set after every scheme jump, in both branches, and cleared in onDestroy.
         */
        private var isCreateFromScheme = false
        fun handleSchemeJump(context: Context, fragment: CalvaZaFragment?, title: String, desc: String) {
            // Inside a CalvaZaFragmentActivity the editor is pushed as a fragment; otherwise a new
            // activity is started with the same title and description.
            if (fragment != null && fragment.activity is CalvaZaFragmentActivity) {
                fragment.startFragment(BookInventoryEditFragment().apply {
                    setTitle(title)
                    setDescription(desc)
                })
            } else {
                // The two null arguments precede the title and description.
                context.startActivity(CalvaZaFragmentActivity
                        .createIntentForBookInventoryEditFragment(context, null, null, title, desc))
            }
            isCreateFromScheme = true
        }

        /**
         * Used for log entries and passed as the tag when opening the review writer.
         */
        private val TAG = "BookInventoryEditFragment"
    }

}
