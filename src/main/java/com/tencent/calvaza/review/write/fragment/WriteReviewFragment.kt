/*
 * Lets the user write a review with body text, an optional title, a star rating and a secret
 * state, attached either to a book picked from the shelf, a preset book and quoted passage, or a
 * review being quoted. onCreateView loads the book and sets up inputs, subscribe wires every click
 * and focus stream, and render refreshes the info box and rating bar from the current book.
 * sendReview chooses one of three service calls from the constructor arguments and the current
 * book, starts it in the background and closes the screen without waiting. The emoji pallet
 * resizes the main container using two heights measured shortly after the opening animation.
 */
package com.tencent.calvaza.review.write.fragment

import android.content.Context
import android.content.res.Configuration
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding.view.RxView
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.home.fragment.ShelfSelectFragment
import com.tencent.calvaza.home.fragment.ShelfSelectFragmentConfig
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.write.view.WriteReviewInfoLayout
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.singlereviewservice.model.AddReviewBuilder
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.LengthInputFilter
import com.tencent.calvaza.ui.RichUIEditText
import com.tencent.calvaza.ui.qqface.QQFaceViewPager
import com.tencent.calvaza.ui.WRRatingBar
import com.tencent.calvaza.ui.topbar.WRImageButton
import com.tencent.calvaza.util.ShadowTools
import com.tencent.calvaza.util.UIUtil
import java.util.HashMap
import java.util.concurrent.TimeUnit
import moai.core.utilities.string.StringExtention
import rx.Observable
import rx.subscriptions.CompositeSubscription

class WriteReviewFragment @JvmOverloads constructor(requestId: String, private var bookId: String = "", private val abs: String = "", private val chapterTitle: String = "",
                          private val chapterUid: Int = Int.MIN_VALUE, private val chapterIdx: Int = Int.MIN_VALUE,
                          private val startPos: Int = -1, private val endPos: Int = -1, private val refReviewId: String? = null,
                          private val refReview: ReviewWithExtra? = null) : BaseWriteReviewFragment(requestId) {
    /**
     * Assigned when the view is created, after a shelf pick and when the book is deleted; the
     * setter can only raise the secret state to 2, so clearing the book or choosing a non-secret
     * one leaves the state as it was.
     */
    private var mBook: Book? = null
        set(value) {
            field = value
            // A secret book forces the review to be secret as well
            if (value != null && value.secret) {
                mSecretTextView.mState = 2
            }
        }

    /**
     * Each of these is -1 until measured; keyboardHeight is the container's height lost to the
     * keyboard, e.g. 1200 before and 700 after gives 500.
     */
    private var keyboardHeight = -1
    private var viewOriginHeight = -1
    /**
     * Holds the container's layout height from just before the emoji pallet opened, so
     * hideEmojiPallet can restore it.
     */
    private var defaultHeight = -1

    private var isShowEmojiPallet = false
    /**
     * Fixed at construction: true only with no bookId and no quoted review, so picking a book
     * later keeps the choose buttons available.
     */
    private val mCanChooseBook = bookId.isNullOrEmpty() && refReview == null

    /**
     * Builds a quote of an existing review: bookId comes from the review's book or stays empty,
     * and chapter and position arguments keep their defaults, so generateRange returns an empty
     * string.
     */
    constructor(requestId: String, refReview: ReviewWithExtra) : this(
            requestId,
            bookId = if (refReview.book == null) "" else refReview.book.bookId,
            abs = refReview.content ?: "",
            refReviewId = refReview.reviewId,
            refReview = refReview
    )

    companion object {
        // The filter allows 30 * 2 = 60 length units, and the toast text is formatted with both 30
        // and 60.
        private const val TITLE_MAX_CHINESE_LENGTH = 30
        // Shared by both shelf-select launches so onFragmentResult handles them in one branch.
        private const val REQUEST_WRITE_REVIEW = 100
    }

    /**
     * False when the title field is hidden, even if it still holds text, or when its editable is
     * null.
     */
    override fun isHasTitle(): Boolean =
            mReviewTitle.isShown && mReviewTitle.editableText?.toString()?.isNotEmpty() ?: false

    /**
     * A first back press only closes an open emoji pallet; the exit dialog appears only when no
     * pallet is shown.
     */
    override fun onBackPressed() {
        if (isShowEmojiPallet) {
            hideEmojiPallet()
        } else {
            back()
        }
    }

    private fun back() {
        showExitDialog {
            popBackStack()
        }
    }

    /**
     * Both the info box icon and the toolbar book button open the shelf picker under the same
     * request code, but the icon uses a default config while the button sets a title and rich
     * mode.
     */
    private fun checkChooseBookMode() {
        mInfoLayout.toggleCanChooseBookIcon(mCanChooseBook) {
            hideKeyBoard()
            val config = ShelfSelectFragmentConfig.Builder().build()
            startFragmentForResult(ShelfSelectFragment(config), REQUEST_WRITE_REVIEW)
        }
        mChooseBookBtn.visibility = if (mCanChooseBook) View.VISIBLE else View.GONE
    }

    /**
     * A null result means nothing was picked; otherwise the chosen book is loaded from the local
     * database, which through the mBook setter may force the secret state, and the screen is
     * re-rendered and refocused.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: HashMap<String, Any>?) {
        super.onFragmentResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_WRITE_REVIEW -> {
                if (data == null) {
                    return
                }
                bookId = data["book_id"] as String
                mBook = WRKotlinService.of<BookService>().getBookInfoFromDB(bookId)
                render(0)
                focusEditTextViewAndShowKeyBoard()
            }
        }
    }

    /**
     * Applies only when the device screen height is below 800: it trims the top padding to 3dp,
     * hides the secret toggle and removes the info box's top margin.
     */
    private fun fitSmallScreen() {
        if (UIUtil.DeviceInfo.getDeviceScreenHeight() >= 800) return
        mMainContainer.setPadding(mMainContainer.paddingLeft, UIUtil.dpToPx(3),
                mMainContainer.paddingRight, mMainContainer.paddingBottom)

        if (mSecretTextView.visibility == View.VISIBLE) {
            mSecretTextView.visibility = View.GONE
        }
        val params = mInfoLayout.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = 0
    }

    /**
     * The container height is read in the same call that shows the keyboard, before a layout pass
     * can apply the resize, and only the first reading is kept.
     */
    private fun focusEditTextViewAndShowKeyBoard() {
        mContentEditText.focusAndShowKeyBoard()
        if (viewOriginHeight == -1) {
            viewOriginHeight = mMainContainer.height
        }
    }

    /**
     * The book has to be loaded before the rest of setup because later steps and render read
     * mBook.
     */
    override fun onCreateView(): View {
        val root = LayoutInflater.from(activity).inflate(R.layout.write_review_fragment, null)
        ButterKnife.bind(this, root)
        // An empty bookId means no book yet; the user can still pick one later.
        mBook = if (bookId != "") WRKotlinService.of<BookService>().getBookInfoFromDB(bookId) else null

        initRatingBar()
        initContentEdit()
        fitSmallScreen()


        mRatingContainer.setShadowElevation(ShadowTools.SHADOW_ELEVATION)
        mRatingContainer.setShadowAlpha(0.1f)

        // Sets the initial send state; the text watcher and the rating listener keep it updated
        // afterwards.
        mSendButton.isEnabled = isInputLegal()

        val filter = LengthInputFilter(TITLE_MAX_CHINESE_LENGTH * 2)
        filter.setOnInputStringCutListener {
            val text = String.format(resources.getString(R.string.review_set_title_max_toast),
                    TITLE_MAX_CHINESE_LENGTH, TITLE_MAX_CHINESE_LENGTH * 2)
            Toasts.s(text)
        }
        mReviewTitle.filters = arrayOf<InputFilter>(filter)
        // Focus runs at 100ms and records viewOriginHeight; at 500ms the keyboard has resized the
        // container, so the difference becomes keyboardHeight. Both are needed before
        // showEmojiPallet can size the container in portrait.
        runAfterAnimation {
            mMainContainer.postDelayed({
                focusEditTextViewAndShowKeyBoard()
            }, 100)
            mMainContainer.postDelayed({
                if (keyboardHeight == -1) {
                    keyboardHeight = viewOriginHeight - mMainContainer.height
                }
            }, 500)
        }
        // The title toggle is only offered when the book can still be chosen.
        if (!mCanChooseBook) {
            mTitleButton.visibility = View.GONE
        }
        // Toggling the secret state takes focus from the content field, so focus and the keyboard
        // are restored after 100ms.
        mSecretTextView.setOnStateChangeListener {
            mMainContainer.postDelayed({
                focusEditTextViewAndShowKeyBoard()
            }, 100)
        }
        if (refReview != null) {
            mSecretTextView.showFollowItem = false
        }
        // Quoting an existing review hides the secret toggle entirely, overriding fitSmallScreen's
        // choice.
        if (!refReviewId.isNullOrBlank()) {
            mSecretTextView.visibility = View.GONE
        }
        return root
    }

    /**
     * toggleSoftInput switches the keyboard's shown state without giving focus to any view; here
     * it is called while the pallet is open so the keyboard shows.
     */
    private fun showKeyBordButNotRequsetFocus() {
        val imm = WRApplicationContext.sharedContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    /**
     * True for the 200ms between bringing back the keyboard and closing the pallet; emoji clicks
     * in that window are ignored.
     */
    private var emojiIconAntiShake = false

    override fun subscribe(subscription: CompositeSubscription) {
        // Closing the pallet brings the keyboard up first and shrinks the container back 200ms
        // later; opening it shows the pallet and then hides the keyboard.
        subscription.add(RxView.clicks(mEmojiIconButton).subscribe {
            if (!emojiIconAntiShake) {
                if (isShowEmojiPallet) {
                    emojiIconAntiShake = true
                    showKeyBordButNotRequsetFocus()
                    runOnMainThread({
                        emojiIconAntiShake = false
                        hideEmojiPallet()
                    }, 200)
                } else {
                    showEmojiPallet()
                    hideKeyBoard()
                }
            }
        })
        // Tapping or focusing the content field closes the pallet after the same 200ms delay the
        // emoji button uses.
        subscription.add(RxView.clicks(mContentEditText).subscribe {
            runOnMainThread({ hideEmojiPallet() }, 200)
        })
        subscription.add(RxView.focusChanges(mContentEditText).subscribe({ view ->
            if (view) {
                runOnMainThread({ hideEmojiPallet() }, 200)
            }
        }))
        // Done, Next and Go only close the keyboard and consume the action; any other action is
        // left to the default handling.
        mContentEditText.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_GO -> {
                    hideKeyBoard()
                    true
                }
                else -> false
            }
        }
        mQqFaceViewPager.bindWithEditText(mContentEditText)

        // throttleFirst passes the first tap and drops taps in the following 500ms. Content longer
        // than 4096 characters shows a toast instead of sending.
        subscription.add(RxView.clicks(mSendButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            if (isInputLegal()) {
                mContentEditText.isEnabled = false
                if (mContentEditText.text.toString().length > 4096) {
                    Toasts.s("输入的内容过长")
                } else {
                    sendReview()
                }
            }
        })

        // While the title has focus, emoji can't be inserted there, so the button is disabled and
        // the pallet closed; leaving the title enables it again.
        subscription.add(RxView.focusChanges(mReviewTitle).subscribe {
            if (it) {
                mEmojiIconButton.isEnabled = false
                mEmojiIconButton.isSelected = false
                hideEmojiPallet()
            } else {
                mEmojiIconButton.isEnabled = true
                mEmojiIconButton.isSelected = true
            }
        })
        // Hiding the title keeps its text, but sendReview and isHasTitle skip it because they
        // check isShown.
        subscription.add(RxView.clicks(mToolBarTitle).subscribe {
            if (mReviewTitle.visibility == View.VISIBLE) {
                mReviewTitle.visibility = View.GONE
                mToolBarTitle.setTintColor(0)
            } else {
                mReviewTitle.visibility = View.VISIBLE
                mReviewTitle.requestFocus()
                mToolBarTitle.setTintColor(ContextCompat.getColor(context, com.tencent.weread.qr.R.color.config_color_blue))
            }
        })
        // showRatingBar(false) also resets the stars to 0, so a hidden rating is never sent.
        subscription.add(RxView.clicks(mHideRatingBarBtn).subscribe {
            showRatingBar(false)
        })
        // Clears the book and lets render recompute the info box; a secret state forced by the old
        // book stays as set.
        subscription.add(RxView.clicks(mDeleteBtn).subscribe {
            mBook = null
            bookId = ""
            showRatingBar(false)
            render(0)
        })
        subscription.add(RxView.clicks(mToolBarCloseBtn).subscribe {
            back()
        })
        subscription.add(RxView.clicks(mChooseBookBtn).subscribe {
            hideKeyBoard()
            val config = ShelfSelectFragmentConfig.Builder().titleId(R.string.timeline_shelf_select_title).isRich(true).build()
            startFragmentForResult(ShelfSelectFragment(config), REQUEST_WRITE_REVIEW)
        })
        // The info box adds its own subscriptions to the same composite.
        mInfoLayout.subscribe(subscription)
    }


    @BindView(R.id.write_review_toolbar_title)
    lateinit var mToolBarTitle: WRImageButton

    @BindView(R.id.write_review_toolbar_close)
    lateinit var mToolBarCloseBtn: WRImageButton

    @BindView(R.id.write_review_toolbar_book)
    lateinit var mChooseBookBtn: WRImageButton

    @BindView(R.id.write_review_toolbar_emoji)
    lateinit var mEmojiIconButton: WRImageButton

    @BindView(R.id.write_review_toolbar_compose)
    lateinit var mSendButton: TextView

    @BindView(R.id.main_container)
    lateinit var mMainContainer: LinearLayout

    @BindView(R.id.book_info_delete)
    lateinit var mDeleteBtn: WRImageButton

    @BindView(R.id.write_review_hide_rating_bar)
    lateinit var mHideRatingBarBtn: WRImageButton

    @BindView(R.id.write_review_rating_container)
    lateinit var mRatingContainer: QMUIFrameLayout

    @BindView(R.id.write_review_rating_bar)
    lateinit var mRatingBar: WRRatingBar

    @BindView(R.id.book_review_edittext)
    lateinit var mContentEditText: RichUIEditText

    @BindView(com.tencent.weread.qr.R.id.qqface_viewpager)
    lateinit var mQqFaceViewPager: QQFaceViewPager

    @BindView(com.tencent.weread.qr.R.id.emoji_container)
    lateinit var mEmojiContainer: LinearLayout

    @BindView(R.id.info_box)
    lateinit var mInfoLayout: WriteReviewInfoLayout

    private fun initRatingBar() {
        mRatingBar.setOnRatingChangedListener(object : WRRatingBar.OnRatingChangedListener {
            // Only live rating changes update the send button; confirmation needs no extra work
            // here.
            override fun onRangeChanged(number: Int) {
                mSendButton.isEnabled = isInputLegal()
            }

            override fun onChangeConfirm(number: Int) {

            }
        })
    }

    /**
     * Either non-blank text or a visible rating above 0 is enough, e.g. empty text with 3 stars
     * can be sent.
     */
    internal override fun isInputLegal(): Boolean {
        return !StringExtention.isBlank(mContentEditText.text.toString()) || rating > 0
    }

    private fun initContentEdit() {
        mContentEditText.addTextChangedListener(object : TextWatcher {
            // Re-checks after every edit so clearing the text with no rating disables sending.
            override fun afterTextChanged(s: Editable) {
                mSendButton.isEnabled = isInputLegal()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })
    }

    private fun sendReview() {
        // Trims every character up to and including the space code point from both ends, not just
        // spaces.
        var reviewContent = mContentEditText.text.toString().trim { it <= ' ' }
        val reviewTitle = mReviewTitle.text.toString()

        val addPageReview = AddReviewBuilder().setContent(reviewContent)
        // A title is sent only when its field is shown; a hidden title's text is dropped.
        if (mReviewTitle.isShown) {
            addPageReview.setTitle(reviewTitle)
        }
        addPageReview.setSecretType(mSecretTextView.mState)

        val addReviewObservable: Observable<Review>
        // Three cases: with no quoted review id and no book, a plain review with abs; with a book
        // and a full chapter position, a passage review; with a book but no position, a
        // recommendation; otherwise a quote review.
        if (refReviewId.isNullOrEmpty()) {
            if (bookId.isEmpty()) {
                addPageReview.setAbs(abs)
                addReviewObservable = Observable.fromCallable {
                    WRKotlinService.of<SingleReviewService>().addReview(addPageReview, requestId)
                }
            } else {
                addPageReview.setBook(mBook)
                val rangeStr = generateRange()
                // The chapter uid, chapter index and a non-empty range are all required; if any is
                // missing the review is sent as a recommendation.
                if (chapterUid != Int.MIN_VALUE && chapterIdx != Int.MIN_VALUE && rangeStr != "") {
                    addPageReview.setChapterUid(chapterUid)
                            .setChapterIdx(chapterIdx)
                            .setChapterTitle(chapterTitle)
                            .setRange(rangeStr)
                            .setContent(reviewContent)
                            .setAbs(abs)
                    addReviewObservable = Observable.fromCallable {
                        WRKotlinService.of<SingleReviewService>().addReview(addPageReview, requestId)
                    }
                } else {
                    // Stars are only attached on the recommendation path; the other paths never
                    // send a rating.
                    if (rating > 0) {
                        addPageReview.setStar(rating)
                    }
                    addReviewObservable = Observable.fromCallable {
                        WRKotlinService.of<SingleReviewService>().addRecommend(addPageReview, requestId)
                    }
                }
            }
        } else {
            // The original review id comes from the quoted review's originalReviewId, or if that
            // is blank its refReviewId; when both are blank none is set.
            addPageReview.setBookId(bookId).setRefReviewId(refReviewId)
            refReview?.let {
                if (!it.originalReviewId.isNullOrBlank()) {
                    addPageReview.setOriginalReviewId(it.originalReviewId)
                } else if (!it.refReviewId.isNullOrBlank()) {
                    addPageReview.setOriginalReviewId(it.refReviewId)
                }
            }
            addReviewObservable = Observable.fromCallable {
                WRKotlinService.of<SingleReviewService>().addQuoteReview(addPageReview, requestId)
            }
        }
        // The call runs on the background scheduler and any error ends the stream empty, so this
        // screen never sees the result or a failure.
        addReviewObservable.subscribeOn(WRSchedulers.background())
                .onErrorResumeNext {
                    Observable.empty()
                }.subscribe()
        if (mBook?.secret == true) {
            mSecretTextView.mState = 2
        }
        // Closes immediately, without waiting for the background call to finish.
        popBackStack()
    }

    /**
     * Reads 0 whenever the rating container is hidden, whatever the bar holds.
     */
    private val rating: Int
        get() = if (mRatingContainer.visibility == View.VISIBLE && mRatingBar.getCurrentNumber() > 0) {
            mRatingBar.getCurrentNumber()
        } else {
            0
        }

    /**
     * Hiding also resets the bar to 0 so a hidden rating can't count toward isInputLegal.
     */
    private fun showRatingBar(show: Boolean) {
        mRatingContainer.visibility = if (show) View.VISIBLE else View.GONE
        if (!show) {
            mRatingBar.setCurrentNumber(0)
        }
    }

    override fun onPause() {
        super.onPause()
        mInfoLayout.onPause()
    }

    /**
     * The keyboard and pallet are closed first; the real pop waits 300ms.
     */
    override fun popBackStack() {
        hideKeyBoard()
        hideEmojiPallet()
        runOnMainThread({ super.popBackStack() }, 300)
    }

    /**
     * Encodes the quoted position, e.g. 10 and 25 give "10-25", 10 and -1 give "10", and a start
     * of -1 gives an empty string.
     */
    private fun generateRange(): String {
        if (startPos == -1) {
            return ""
        }
        val sb = StringBuilder()
        sb.append(startPos)
        if (endPos != -1) {
            sb.append("-").append(endPos)
        }
        return sb.toString()
    }

    /**
     * In portrait the container keeps the height it had with the keyboard, e.g. 1200 - 500 = 700,
     * and the pallet fills the rest; in landscape it takes half of the original height and the
     * info box is hidden. Any other orientation leaves the height unchanged.
     */
    private fun showEmojiPallet() {
        isShowEmojiPallet = true
        var lp = mMainContainer.layoutParams as RelativeLayout.LayoutParams
        defaultHeight = lp.height
        when (context.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                lp.height = viewOriginHeight - keyboardHeight
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                lp.height = viewOriginHeight / 2
                mInfoLayout.visibility = View.GONE
            }
        }
        mMainContainer.layoutParams = lp

        mEmojiContainer.visibility = View.VISIBLE
        mEmojiIconButton.isSelected = true
        mEmojiIconButton.setTintColor(ContextCompat.getColor(context, com.tencent.weread.qr.R.color.config_color_blue))
    }

    /**
     * Does nothing when the pallet is closed. The info box returns only if there is something to
     * show: a quoted review, an abstract, a chapter, or a loaded book with a non-empty id.
     */
    fun hideEmojiPallet() {
        if (!isShowEmojiPallet) {
            return
        }
        if ((refReview != null && refReviewId != null) || !StringExtention.isBlank(abs) || chapterIdx != Int.MIN_VALUE
                || (mBook != null && bookId.isNotEmpty())) {
            mInfoLayout.visibility = View.VISIBLE
        }
        var lp = mMainContainer.layoutParams as RelativeLayout.LayoutParams

        lp.height = defaultHeight
        isShowEmojiPallet = false
        mMainContainer.layoutParams = lp

        mEmojiContainer.visibility = View.GONE
        mEmojiIconButton.isSelected = false
        mEmojiIconButton.setTintColor(ContextCompat.getColor(context, com.tencent.weread.qr.R.color.config_color_gray_1))
    }

    /**
     * The info box decides whether the rating bar is needed; in choose mode the book button's icon
     * reflects whether a book with a rating bar is shown.
     */
    override fun render(refreshState: Int) {
        mContentEditText.setHint(R.string.reader_publish_write_review_hint)
        checkChooseBookMode()
        val needShowRatingBar = mInfoLayout.render(mBook, refReview, refReviewId, abs, chapterIdx, endPos, chapterTitle, bookId)
        showRatingBar(needShowRatingBar)
        if (mCanChooseBook) {
            if (needShowRatingBar) {
                mChooseBookBtn.setImageResource(R.drawable.icon_write_review_book_selected)
            } else {
                mChooseBookBtn.setImageResource(R.drawable.icon_write_review_book_select)
            }
        }
    }
}
