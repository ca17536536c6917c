/*
 * Runs a rich-text review editor, shown in a web view, that may be tied to a book and a star
 * rating. A WRRichEditor taken from the shared mContentContainer pool reports each edit through
 * the inner WriteReviewJsApi, which keeps mReviewTextContent and mReviewHtmlContent current.
 * Sending parses that HTML with Jsoup to decide whether HTML goes out at all and to find @-mention
 * ranges, then hands an AddReviewBuilder to SingleReviewService. Layout code measures the keyboard
 * height from the main container's height before and after the keyboard opens, and uses it to size
 * the emoji palette. onCreateView must run first, because ButterKnife fills the view fields that
 * subscribe and render use.
 */
package com.tencent.calvaza.review.write.fragment

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import butterknife.BindView
import butterknife.ButterKnife
import com.alibaba.fastjson.JSON
import com.jakewharton.rxbinding.view.RxView
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.home.fragment.ShelfSelectFragment
import com.tencent.calvaza.home.fragment.ShelfSelectFragmentConfig
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.note.fragment.NotesSelectFragment
import com.tencent.calvaza.noteservice.domain.BookMarkNote
import com.tencent.calvaza.noteservice.domain.Note
import com.tencent.calvaza.noteservice.domain.ReviewNote
import com.tencent.calvaza.review.RecyclerObjectPool
import com.tencent.calvaza.review.write.view.WriteReviewInfoLayout
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.singlereviewservice.model.AddReviewBuilder
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.LengthInputFilter
import com.tencent.calvaza.ui.WRWriteReviewToolBarActionContainer
import com.tencent.calvaza.ui.emojicon.EmojiconHandler
import com.tencent.calvaza.ui.qqface.QQFaceViewPager
import com.tencent.calvaza.ui.WRRatingBar
import com.tencent.calvaza.ui.topbar.WRImageButton
import com.tencent.calvaza.util.jsapi.JSApiHandler
import com.tencent.calvaza.ui.webview.WRRichEditor
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.DensityUtil
import com.tencent.calvaza.util.DensityUtil as DimensionUtil
import java.util.Stack
import java.util.concurrent.TimeUnit
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action2
import rx.functions.Func1
import rx.subscriptions.CompositeSubscription

open class WriteReviewWebViewFragment @JvmOverloads constructor(
        requestId: String,
        bookId: String? = "",
        defaultText: String? = ""
) : BaseWriteReviewFragment(requestId) {

    /**
     * These views are bound by ButterKnife.bind in onCreateView. They are lateinit, so reading any
     * of them earlier throws UninitializedPropertyAccessException.
     */
    @BindView(2131297657)
    lateinit var mToolBarCloseBtn: WRImageButton

    @BindView(2131297658)
    lateinit var mSendButton: TextView

    @BindView(2131297651)
    lateinit var mRatingBar: WRRatingBar

    @BindView(2131297652)
    lateinit var mRatingContainer: QMUILinearLayout

    @BindView(2131296917)
    lateinit var mMainContainer: LinearLayout

    @BindView(2131297656)
    lateinit var mChooseBookBtn: WRImageButton

    @BindView(2131296855)
    lateinit var mInfoLayout: WriteReviewInfoLayout

    @BindView(2131296426)
    lateinit var mDeleteBtn: WRImageButton

    @BindView(2131296461)
    lateinit var mContentEditTextWarpper: ViewGroup

    @BindView(2131297136)
    lateinit var mQqFaceViewPager: QQFaceViewPager

    @BindView(2131297655)
    lateinit var mToolBarActionContainer: WRWriteReviewToolBarActionContainer

    @BindView(2131297659)
    lateinit var mEmojiIconButton: WRImageButton

    @BindView(2131297666)
    lateinit var mToolBarStyleBtn: WRImageButton

    @BindView(2131297667)
    lateinit var mToolBarTitleBtn: WRImageButton

    @BindView(2131296716)
    lateinit var mEmojiContainer: LinearLayout

    /**
     * Evaluated once per fragment. It reuses the editor held in the shared pool if there is one,
     * otherwise it creates one whose placeholder string depends on whether mBookId was empty at
     * first access. A reused editor is re-enabled, because the send handler disables it, and
     * reInit attaches a fresh WriteReviewJsApi so its callbacks reach this fragment rather than a
     * previous one.
     */
    protected val mContentEditText: WRRichEditor by lazy {
        var editText = mContentContainer.get()
        if (editText == null) {
            editText = WRRichEditor(activity, WriteReviewJsApi(),
                    getString(if (mBookId.isEmpty()) 2131690656 else 2131691062))
            mContentContainer.add(editText)
        } else {
            editText.isEnabled = true
            editText.reInit(WriteReviewJsApi())
        }
        editText
    }

    private var mNeedDeleteHashTagBefore = false

    /**
     * Fixed in init from whether a book id was passed in. Choosing or deleting a book later does
     * not change it, so the choose-book controls stay in the mode the fragment opened with.
     */
    private var mCanChooseBook: Boolean

    /**
     * The trimmed plain text last reported by onTextChange. The send handler trims it again with
     * specialTrim before the length check.
     */
    protected var mReviewTextContent: String = ""
        protected set
    private var mBookId = ""

    private var mDefaultText: String? = ""

    /**
     * 0 means not measured yet. It is computed as viewOriginHeight minus the main container's
     * height once the keyboard is up. For example, 1800 minus 1100 gives 700.
     */
    private var keyboardHeight = 0

    /**
     * True while the emoji palette is open. hideEmojiPallet returns early while it is false, so
     * repeated hide calls do nothing.
     */
    private var isShowEmojiPallet = false

    /**
     * When true, onStart hides the palette and resets this flag.
     */
    private var isCloseHiddenEmoji = false

    /**
     * Set while the delayed hide from an emoji-button click is pending. Clicks arriving during
     * those 200 ms are ignored, so the palette is not reopened mid-transition.
     */
    private var emojiIconAntiShake = false

    /**
     * The main container's height when focusEditTextViewAndShowKeyBoard first runs, or -1 until
     * then. Later code treats it as the height without the keyboard.
     */
    private var viewOriginHeight = -1

    /**
     * The container's layout-param height saved when the palette is opened from the button, and
     * restored by hideEmojiPallet.
     */
    private var defaultHeight = -1

    /**
     * Starts true. hasNoKeyCode sets it to false when the editor reports "yes", and nothing shown
     * sets it back.
     */
    private var isKeyCode = true

    /**
     * Text of the node parseFromNode visited most recently, or "\n" after a block element. atUsers
     * puts it in front of a user name to search the plain text with more context.
     */
    private var mLastNodeText = ""

    /**
     * Raw editor HTML as last reported by onHtmlChange. It is null until the first report, which
     * makes atUsers return an empty list.
     */
    protected var mReviewHtmlContent: String? = null

    /**
     * Once true, the compact layout has been applied and the layout listener in fitSmallScreen
     * stops measuring.
     */
    private var mIsSmallHeightScreenDetected = false
    /**
     * Cache behind the document getter. It is filled on the first read and reused after that.
     */
    private var mDocument: Document? = null

    protected val atUsers: List<String>
        get() {
            if (mReviewHtmlContent == null) {
                return ArrayList()
            }
            // For each name, records where the next search should begin. A second mention of the
            // same name is then matched after the first one instead of at it again.
            val userToOffset = HashMap<String, Int>()
            userToOffset.clear()
            // parseFromNode overwrites this for every node. Resetting it keeps the first keyword
            // from carrying text left over from an earlier traversal.
            mLastNodeText = ""
            val atUsers = arrayListOf<String>()
            parseFromNode({ it.tagName() == "a" && it.attr("href").startsWith("at") },
                    { node, offset ->
                        val userName = node.text()
                        if (userName.isNullOrEmpty()) {
                            return@parseFromNode
                        }
                        val nodeUrl = node.attr("href")
                        val id = nodeUrl.substring("at:".length)
                        val searchStart = userToOffset[userName] ?: 0
                        val keyword = mLastNodeText + userName
                        val posInReviewText = mReviewTextContent.indexOf(keyword, searchStart)
                        val rangeHelper = StringBuilder(id)
                        rangeHelper.append("-")
                        if (posInReviewText >= 0) {
                            val curOffset = posInReviewText + userName.length
                            // Continuing the example, the next search for "@bob" starts at 0+4+3 =
                            // 7, just past this mention.
                            userToOffset[userName] = curOffset + mLastNodeText.length
                            rangeHelper.append(posInReviewText + mLastNodeText.length)
                            // Both range checks leave the entry out (the early return skips
                            // atUsers.add) when the computed span reaches past the plain text.
                            // They log at level 6 with both texts.
                            if (posInReviewText + mLastNodeText.length > mReviewTextContent.length) {
                                WRLog.log(6, TAG, "OOB at getAtUsers," +
                                        "mReviewTextContent:$mReviewTextContent," +
                                        "mReviewHtmlContent:$mReviewHtmlContent")
                                return@parseFromNode
                            }
                            if (posInReviewText + userName.length + mLastNodeText.length
                                    > mReviewTextContent.length) {
                                WRLog.log(6, TAG, "OOB at getAtUsers," +
                                        "mReviewTextContent:$mReviewTextContent," +
                                        "mReviewHtmlContent:$mReviewHtmlContent")
                                return@parseFromNode
                            }
                        } else {
                            // Fallback when the keyword is not in the plain text. The running
                            // offset counts one character per block element, so it can differ from
                            // the real position.
                            rangeHelper.append(offset)
                        }
                        rangeHelper.append("-").append(userName.length)
                        atUsers.add(rangeHelper.toString())
                    })
            return atUsers
        }

    /**
     * The HTML is cleaned with specialTrimForHtml, and "<br></div>" is collapsed to "</div>". A
     * trailing br inside a div then yields no extra br element, which parseFromNode would
     * otherwise count as one more line break.
     */
    private val document: Document
        get() {
            if (mDocument == null) {
                val content = WRRichEditor.specialTrimForHtml(mReviewHtmlContent)
                mDocument = Jsoup.parse(content.replace("<br></div>", "</div>"))
            }
            return mDocument!!
        }

    /**
     * A secret book forces mSecretTextView into state 2. A null or non-secret book leaves the
     * current state as it was.
     */
    protected var mBook: Book? = null
        set(book) {
            field = book
            if (book != null) {
                if (book.secret) {
                    mSecretTextView.mState = 2
                }
            }
        }


    /**
     * Runs before any view exists, so it only normalizes the arguments. A blank or null book id
     * makes the book choosable.
     */
    init {
        this.mBookId = bookId ?: ""
        mCanChooseBook = mBookId.isEmpty()
        this.mDefaultText = defaultText ?: ""
        WRLog.log(4, TAG, "bookId[$mBookId],defaultText[$mDefaultText]")
    }

    /**
     * Shows the exit dialog and passes popBackStack as its callback, so leaving goes through the
     * same keyboard and palette cleanup as any other exit.
     */
    private fun back() {
        showExitDialog {
            popBackStack()
        }
    }

    /**
     * The info layout's choose icon and mChooseBookBtn both follow mCanChooseBook. The icon opens
     * the shelf with a default config, while the top button in subscribe also sets a title id and
     * isRich.
     */
    private fun checkChooseBookMode() {
        mInfoLayout.toggleCanChooseBookIcon(mCanChooseBook, {
            hideKeyBoard()
            startFragmentForResult(ShelfSelectFragment(ShelfSelectFragmentConfig.Builder().build()), REQUEST_CODE_FOR_CHOOSE_BOOK)
        })
        mChooseBookBtn.visibility = if (mCanChooseBook) View.VISIBLE else View.GONE
    }

    /**
     * Works only when cur is exactly one character shorter than last. It finds the deleted
     * character by comparing last[i] with cur[i-1] from the end. If the deleted character was ']'
     * ending a known face code of at most four characters, the rest of the code is removed with
     * repeated delete calls, so one backspace removes the whole face.
     */
    private fun compare(last: String?, cur: String?) {
        if (last == null || cur == null) {
            return
        }
        if (!isKeyCode) {
            val oldWords = last.replace("\n", "")
            val newWords = cur.replace("\n", "")
            if (newWords.length - oldWords.length == 1) {
                var curChar = '\u0000'.toChar()
                for (i in newWords.length - 1 downTo 1) {
                    if (newWords[i] != oldWords[i - 1]) {
                        curChar = newWords[i]
                        break
                    }
                }
                if (curChar == '\u0000'.toChar()) {
                    curChar = newWords[0]
                }
            }
        }
        // Inserts and multi-character edits fall through without action.
        if (cur.length + 1 == last.length) {
            var curChar = '\u0000'.toChar()
            var loc = -1
            for (i in last.length - 1 downTo 1) {
                if (last[i] != cur[i - 1]) {
                    curChar = last[i]
                    loc = i
                    break
                }
            }
            // No mismatch means the first character was deleted. loc stays -1, so no face-code
            // handling follows.
            if (curChar == '\u0000'.toChar()) {
                curChar = last[0]
                loc = -1
            }
            if (curChar == ']') {
                if (loc != -1) {
                    // a face code spans at most 4 characters, brackets included
                    for (i in loc - 1 downTo 0) {
                        if (loc - i <= 4 && last[i] == '[') {
                            if (loc - i <= 4) {
                                val faceCode = last.substring(i, loc + 1)
                                if (EmojiconHandler.isQQFaceCodeExist(faceCode)) {
                                    // The ']' is already gone, and loc - i characters of the code
                                    // remain. For last "ab[ok]", loc is 5 and '[' is at 2, so
                                    // delete runs 3 times to remove "[ok".
                                    for (j in 0 until loc - i) {
                                        mContentEditText.delete()
                                    }
                                }
                            }
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on every layout of the container until a small screen is detected. It adds up the
     * heights and vertical margins of visible children. If they exceed the container's height (say
     * 1100 px needed in 1000 px), or the editor wrapper is under 30 dp, it tightens paddings and
     * margins once. Every child's layoutParams must be MarginLayoutParams, or the cast throws.
     */
    private fun fitSmallScreen(view: View) {
        val container = view.findViewById<View>(2131296643) as ViewGroup
        container.addOnLayoutChangeListener { _, _, top, _, bottom, _, _, _, _ ->
            if (mIsSmallHeightScreenDetected) {
                return@addOnLayoutChangeListener
            }
            val childCount = container.childCount
            var totalHeightNeeded = 0
            for (i in 0 until childCount) {
                container.getChildAt(i).run {
                    if (visibility == View.GONE) {
                        return@run
                    }
                    val lp = layoutParams as ViewGroup.MarginLayoutParams
                    totalHeightNeeded += height + lp.topMargin + lp.bottomMargin
                }
            }
            if (totalHeightNeeded > bottom - top
                    || mContentEditTextWarpper.height < DensityUtil.dp2px(context, 30)) {
                mIsSmallHeightScreenDetected = true
            } else {
                return@addOnLayoutChangeListener
            }
            mRatingContainer.setPadding(mRatingContainer.paddingLeft, DensityUtil.dp2px(context, 4),
                    mRatingContainer.paddingRight, DensityUtil.dp2px(context, 10))
            mMainContainer.setPadding(mMainContainer.paddingLeft, UIUtil.dpToPx(3),
                    mMainContainer.paddingRight, mMainContainer.paddingBottom)
            (mInfoLayout.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
            mInfoLayout.fitSmallScreen(true)
            (mSecretTextView.layoutParams as ViewGroup.MarginLayoutParams).run {
                topMargin = DensityUtil.dp2px(context, 4)
                bottomMargin = DensityUtil.dp2px(context, 4)
            }
            (mReviewTitle.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                    DensityUtil.dp2px(context, 10)
            (mContentEditTextWarpper.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                    DensityUtil.dp2px(context, 6)
        }
    }

    /**
     * The height is read right after the keyboard request, and only the first reading is kept,
     * because keyboardHeight is later derived from it.
     */
    private fun focusEditTextViewAndShowKeyBoard() {
        showKeyBordButNotRequsetFocus()
        mContentEditText.focusEditor()
        if (viewOriginHeight == -1) {
            viewOriginHeight = mMainContainer.height
        }
    }

    /**
     * The book must be non-null, or the !! throws. The note item that leads here is only shown
     * when updateToolBarNoteItem finds a book.
     */
    private fun gotoNotesSelectFragment(book: Book?) {
        mContentEditText.clearFocusEditor()
        hideKeyBoard()
        startFragmentForResult(NotesSelectFragment(book!!), REQUEST_CODE_FOR_NOTE_SELECT)
    }

    /**
     * Sends each toolbar click to an editor command chosen by the clicked view's id. Ids not
     * listed are ignored.
     */
    private fun initToolBar() {
        mToolBarActionContainer.onItemClickListener = View.OnClickListener { v ->
            when (v.id) {
                2131297661 -> mContentEditText.setBold()
                2131297662 -> mContentEditText.setHeading("h2")
                2131297663 -> mContentEditText.setUnorderedList()
                2131297664 -> gotoNotesSelectFragment(mBook)
                2131297665 -> mContentEditText.setBlockquote()
                else -> {
                }
            }
        }
    }

    /**
     * Strips every bracket before passing the name on, so "[ok]" becomes "ok".
     */
    private fun insertEmoji(word: String?) {
        if (word == null) return
        val emoji = word.replace("[", "").replace("]", "")
        mContentEditText.insertEmoji(emoji)
    }

    /**
     * A ReviewNote becomes a paragraph of its HTML plus a quote of abs, or of the referenced
     * review's content when abs is empty. A BookMarkNote becomes a quote of its mark text, or an
     * empty quote. Other note types insert nothing. The trailing empty paragraph leaves a fresh
     * line after the inserted block.
     */
    private fun insertNote(note: Note) {
        val html = StringBuilder()
        if (note is ReviewNote) {
            html.append(String.format("<p>%s</p>", note.htmlContent))
            if (!note.abs.isNullOrEmpty()) {
                html.append(String.format("<blockquote>%s</blockquote>", note.abs))
            } else if (!note.refReview?.content.isNullOrEmpty()) {
                html.append(String.format("<blockquote>%s</blockquote>", note.refReview?.content))
            }
        } else if (note is BookMarkNote) {
            html.append(String.format("<blockquote>%s</blockquote>",
                    if (!note.markText.isNullOrEmpty()) note.markText else ""))
        }
        if (html.isNotEmpty()) {
            html.append("<p><br/></p>")
            mContentEditText.insertHtml(html.toString())
        }
    }

    /**
     * Walks up the ancestors, stopping at body. It returns true if any of them is li, blockquote
     * or p, the wrappers after which parseFromNode shifts the offset it reports.
     */
    private fun isInLiOrBl(element: Element?): Boolean {
        if (element == null) {
            return false
        }
        var cur: Element? = element.parent()
        while (cur != null && cur.tagName() != "body") {
            if (cur.tagName() == "li"
                    || cur.tagName() == "blockquote"
                    || cur.tagName() == "p") {
                return true
            }
            cur = cur.parent()
        }
        return false
    }

    /**
     * Depth-first walk of the body that allows only div, body, br and span elements and skips text
     * nodes. "<div>hi<br></div>" is plain, but "<div><b>hi</b></div>" or any link or heading is
     * not. sendReview sends an empty HTML string when this returns true.
     */
    protected fun isPlainText(): Boolean {
        val stack = Stack<Node>()
        stack.push(document.body())
        while (!stack.empty()) {
            val node = stack.pop() ?: return true
            if (node is Element) {
                if (node.tagName().equals("div", true) ||
                        node.tagName().equals("body", true) ||
                        node.tagName().equals("br", true) ||
                        node.tagName().equals("span", true)) {
                    val childNodes = node.childNodes()
                    if (childNodes != null && !childNodes.isEmpty()) {
                        for (i in childNodes.indices.reversed()) {
                            stack.push(childNodes[i])
                        }
                    }
                } else {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Pre-order walk that pushes children in reverse so they pop in document order. currentOffset
     * estimates the plain-text position: text nodes add their length, and each div, li,
     * blockquote, br or p adds one for its line break. A matching element is passed to action and
     * not descended into. Inside li, blockquote or p the reported offset is one less, and the net
     * offset is unchanged afterwards.
     */
    private fun parseFromNode(filter: Func1<Element, Boolean>,
                              action: Action2<Element, Int>) {
        var currentOffset = 0
        val nodeStack = Stack<Node>()
        nodeStack.push(document.body())
        while (!nodeStack.empty()) {
            val node = nodeStack.pop() ?: return
            if (node is TextNode) {
                currentOffset += node.text().length
                mLastNodeText = node.text()
                continue
            }
            if (node is Element) {
                if (filter.call(node)) {
                    val isOffsetMinus = isInLiOrBl(node)
                    if (isOffsetMinus) {
                        // Example: in "<p>hi <a href=at:1>@bob</a></p>", p takes the offset to 1
                        // and "hi " to 4. The anchor inside p is then reported at 3, after which
                        // the offset becomes 3+4, then back to 8.
                        currentOffset--
                    }
                    val userName = node.text()
                    action.call(node, currentOffset)
                    currentOffset += userName.length
                    if (isOffsetMinus) {
                        currentOffset++
                    }
                    mLastNodeText = userName
                } else {
                    if (node.tagName() == "div"
                            || node.tagName() == "li"
                            || node.tagName() == "blockquote"
                            || node.tagName() == "br"
                            || node.tagName() == "p") {
                        mLastNodeText = "\n"
                        currentOffset++
                    }
                    val value = node.childNodes()
                    if (value != null && !value.isEmpty()) {
                        for (i in value.size - 1 downTo 0) {
                            nodeStack.push(value[i])
                        }
                    }
                }
            }
        }
    }

    /**
     * The palette takes the keyboard's place. When the keyboard height is still unknown, it
     * toggles the keyboard and retries after 200 ms on the main thread, bound to the lifecycle.
     * When called with fromKeyBoard true, the palette stays invisible but the container is still
     * shrunk. Portrait height is viewOriginHeight - keyboardHeight, for example 1800-700=1100.
     * Landscape uses half the original height and hides the info layout.
     */
    private fun showEmojiPallet(fromKeyBoard: Boolean) {
        isShowEmojiPallet = true
        if (keyboardHeight == 0) {
            keyboardHeight = viewOriginHeight - mMainContainer.height
        }
        if (keyboardHeight == 0) {
            isShowEmojiPallet = false
            showKeyBordButNotRequsetFocus()
            Observable.timer(200, TimeUnit.MILLISECONDS)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        showEmojiPallet(fromKeyBoard)
                        hideKeyBoard()
                    }
            return
        }
        val layoutParams = mMainContainer.layoutParams as RelativeLayout.LayoutParams
        if (fromKeyBoard) {
            mEmojiContainer.visibility = View.INVISIBLE
        } else {
            mEmojiContainer.visibility = View.VISIBLE
            // Saved only on a button open, and restored by hideEmojiPallet.
            defaultHeight = layoutParams.height
            mEmojiIconButton.isSelected = true
            mEmojiIconButton.setTintColor(ContextCompat.getColor(requireActivity(), 2131099799))
        }
        when (requireActivity().resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                layoutParams.height = viewOriginHeight / 2
                mInfoLayout.visibility = View.GONE
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                layoutParams.height = viewOriginHeight - keyboardHeight
            }
        }
        mMainContainer.layoutParams = layoutParams
    }

    /**
     * Toggles the soft keyboard through the application's InputMethodManager without moving focus.
     * Because it toggles, calling it while the keyboard is shown hides it instead.
     */
    private fun showKeyBordButNotRequsetFocus() {
        val imm =
                WRApplicationContext.sharedInstance().getSystemService(
                        Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    /**
     * Hiding resets the stars to 0, so getRating and isInputLegal never count a rating the user
     * can no longer see.
     */
    private fun showRatingBar(show: Boolean) {
        mRatingContainer.visibility = if (show) View.VISIBLE else View.GONE
        if (!show) {
            mRatingBar.currentNumber = 0
        }
    }

    private fun showRichTextToolBar() {
        mToolBarActionContainer.setRichTextMode(true)
        updateToolBarNoteItem()
    }

    /**
     * The note item needs a loaded book and a non-empty book id, and BookHelper must report the
     * book as neither isMPArticleBook nor isKBArticleBook.
     */
    private fun updateToolBarNoteItem() {
        val book = mBook
        val shouldShowNoteIcon = (book != null && !mBookId.isEmpty() && !BookHelper.isMPArticleBook(book)
                && !BookHelper.isKBArticleBook(book))
        mToolBarActionContainer.showNoteItem(shouldShowNoteIcon)
    }

    /**
     * Returns 0 when the rating row is hidden or no star is set, so sendReview adds a star only
     * for a visible, non-zero rating.
     */
    protected fun getRating(): Int {
        return if (mRatingContainer.visibility == View.VISIBLE && mRatingBar.currentNumber > 0) {
            mRatingBar.currentNumber
        } else {
            0
        }
    }

    /**
     * Restores the height saved on opening. It shows the info layout again only when a book is
     * attached, because landscape mode hid it. It also resets the emoji icon's selection and tint.
     */
    fun hideEmojiPallet() {
        if (!isShowEmojiPallet) {
            return
        }
        isShowEmojiPallet = false
        val layoutParams = mMainContainer.layoutParams as RelativeLayout.LayoutParams
        layoutParams.height = defaultHeight
        if (mBook != null && !mBookId.isEmpty()) {
            mInfoLayout.visibility = View.VISIBLE
        }
        mMainContainer.layoutParams = layoutParams
        mEmojiContainer.visibility = View.GONE
        mEmojiIconButton.isSelected = false
        mEmojiIconButton.setTintColor(ContextCompat.getColor(requireActivity(), 2131099803))
    }

    /**
     * The pooled editor may still belong to a previous fragment's layout. Android lets a view have
     * only one parent, and addView throws IllegalStateException otherwise, so it is detached
     * first.
     */
    protected open fun initContentEditor() {
        if (mContentEditText.parent != null
                && mContentEditText.parent is ViewGroup) {
            (mContentEditText.parent as ViewGroup).removeView(mContentEditText)
        }
        mContentEditTextWarpper.addView(mContentEditText)
    }

    /**
     * Every change to the rating range re-evaluates whether sending is allowed. A rating alone can
     * make a review sendable.
     */
    open fun initRatingBar() {
        mRatingBar.onRatingChangedListener = object : WRRatingBar.OnRatingChangedListener {
            override fun onChangeConfirm(number: Int) {

            }

            override fun onRangeChanged(number: Int) {
                mSendButton.isEnabled = isInputLegal()
            }
        }
    }

    /**
     * True only when the title field is shown and holds non-empty text.
     */
    override fun isHasTitle(): Boolean {
        return mReviewTitle.isShown && mReviewTitle.editableText != null &&
                !mReviewTitle.editableText.toString().isNullOrEmpty()
    }

    /**
     * Legal when the trimmed text is non-empty or the rating is above 0. For example, empty text
     * with 3 stars is sendable.
     */
    override fun isInputLegal(): Boolean {
        return (WRRichEditor.specialTrim(mReviewTextContent).isNotEmpty() || getRating() > 0)
    }

    /**
     * The first back press only closes an open palette. A later one goes through the exit dialog.
     */
    override fun onBackPressed() {
        if (isShowEmojiPallet) {
            hideEmojiPallet()
        } else {
            back()
        }
    }

    /**
     * ButterKnife.bind must come first, because every later step touches bound views. The book is
     * loaded from the database before the toolbar and editor are set up, since those read mBook
     * and mBookId.
     */
    protected override fun onCreateView(): View {
        val view = LayoutInflater.from(activity).inflate(2131493151, null)
        ButterKnife.bind(this, view)
        mBook = WRKotlinService.of(BookService::class.java).getBookInfoFromDB(mBookId)
        initToolBar()
        initContentEditor()
        initRatingBar()
        fitSmallScreen(view)
        mRatingContainer.onlyShowBottomDivider(DimensionUtil.dip(context, 20), DimensionUtil.dip(context, 20), 1,
                ContextCompat.getColor(context, 2131099962))

        mSendButton.isEnabled = isInputLegal()

        // The length limit is TITLE_MAX_CHINESE_LENGTH * 2, which is 60. When input is cut, a
        // toast formatted with 30 and 60 is shown.
        val inputFilter = LengthInputFilter(TITLE_MAX_CHINESE_LENGTH * 2)
        inputFilter.setOnInputStringCutListener {
            val string = resources.getString(2131690768)
            Toasts.s(String.format(string, TITLE_MAX_CHINESE_LENGTH, TITLE_MAX_CHINESE_LENGTH * 2))
        }
        mReviewTitle.filters = arrayOf(inputFilter)
        // After the enter animation, focus and the keyboard request come 400 ms later. At 2000 ms,
        // keyboardHeight is measured if it is still 0, so the palette has a size before the first
        // emoji click.
        runAfterAnimation {
            mMainContainer.postDelayed({ focusEditTextViewAndShowKeyBoard() }, 400)
            mMainContainer.postDelayed(fun() {
                if (keyboardHeight == 0) {
                    keyboardHeight = viewOriginHeight - mMainContainer.height
                }
            }, 2000)
        }
        // Changing the secret state refocuses the editor and asks for the keyboard again after 400
        // ms.
        mSecretTextView.setOnStateChangeListener {
            mMainContainer.postDelayed({ focusEditTextViewAndShowKeyBoard() }, 400)
        }
        return view
    }

    /**
     * Detaches the shared editor from this fragment's wrapper and clears it before passing it to
     * mContentContainer.remove, so this fragment's views no longer hold it.
     */
    override fun onDestroy() {
        mContentEditTextWarpper.removeView(mContentEditText)
        mContentEditTextWarpper.removeAllViews()
        mContentEditText.clear()
        mContentContainer.remove(mContentEditText)
        super.onDestroy()
    }

    /**
     * A book choice is applied whenever data is present, and book_id must hold a String or the
     * cast throws. A note is inserted only with RESULT_OK and only when the result is a Note. The
     * editor is focused first so the insertion lands in it.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: java.util.HashMap<String, Any>?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        if (requestCode == REQUEST_CODE_FOR_CHOOSE_BOOK) {
            mBookId = data["book_id"] as String
            mBook = WRKotlinService.of(BookService::class.java).getBookInfoFromDB(mBookId)
            render(0)
            focusEditTextViewAndShowKeyBoard()
        } else if (requestCode == REQUEST_CODE_FOR_NOTE_SELECT && resultCode == Activity.RESULT_OK) {
            focusEditTextViewAndShowKeyBoard()
            val note = data["select_note_result"]
            if (note is Note) {
                insertNote(note)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        if (isCloseHiddenEmoji) {
            hideEmojiPallet()
            isCloseHiddenEmoji = false
        }
    }

    /**
     * The keyboard and palette are dismissed first, and the real pop runs 300 ms later on the main
     * thread.
     */
    override fun popBackStack() {
        hideKeyBoard()
        hideEmojiPallet()
        runOnMainThread({ super@WriteReviewWebViewFragment.popBackStack() }, 300.toLong())
    }

    /**
     * mDefaultText is cleared once rendered. The info layout's render result decides whether the
     * rating row shows. When a book can be chosen, the choose button's image follows that result.
     */
    override fun render(flag: Int) {
        checkChooseBookMode()
        if (!mDefaultText.isNullOrEmpty()) {
            mDefaultText = null
        }
        val showRating = mInfoLayout.render(mBook, null, null, "", Int.MIN_VALUE, -1, "", mBookId)
        showRatingBar(showRating)
        if (mCanChooseBook) {
            if (showRating) {
                mChooseBookBtn.setImageResource(2131232455)
            } else {
                mChooseBookBtn.setImageResource(2131232454)
            }
        }
    }

    /**
     * HTML is sent only for rich content, after rewriting topic links, then at-user links. The
     * title is sent only if its field is shown. Without a book, addReview runs on a background
     * scheduler, errors are swallowed, and the page closes at once without waiting. With a book,
     * addRecommend carries the book and any star rating. The page closes on both success and
     * failure after a toast.
     */
    protected open fun sendReview() {
        val atUserIds = atUsers
        val rawHtmlContent = if (!isPlainText()) { // 当笔记只有文字时，不传HtmlContent
            updateAtUserLinkAttr(updateTopicLinkAttr(WRRichEditor.specialTrimForHtml(mReviewHtmlContent)))
        } else {
            ""
        }
        val builder = AddReviewBuilder()
                .setContent(mReviewTextContent)
        if (mReviewTitle.isShown) {
            builder.setTitle(mReviewTitle.text.toString())
        }
        builder.setSecretType(mSecretTextView.mState)
        if (mBookId.isEmpty()) {
            builder.setHtmlContent(rawHtmlContent)
            Observable.fromCallable { WRKotlinService.of(SingleReviewService::class.java).addReview(builder, requestId) }
                    .subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext { Observable.empty<Review>() }
                    .subscribe()
            // Re-applies secret state 2 for a secret book just before leaving.
            if (mBook?.secret == true) {
                mSecretTextView.mState = 2
            }
            popBackStack()
        } else {
            builder.setBook(mBook).setHtmlContent(rawHtmlContent)
            val rating = getRating()
            if (rating > 0) {
                builder.setStar(rating)
            }
            bindObservable(
                    Observable
                            .fromCallable {
                                WRKotlinService.of(SingleReviewService::class.java)
                                        .addRecommend(builder, requestId)
                            },
                    {
                        Toasts.l("点评成功")
                        if (mBook?.secret == true) {
                            mSecretTextView.mState = 2
                        }
                        popBackStack()
                    },
                    {
                        // The failure toast differs depending on whether the network is connected.
                        // The error is logged either way.
                        if (!NetworkUtil.isNetworkConnected()) {
                            Toasts.l("点评失败，请检查网络后重试")
                        } else {
                            Toasts.l("点评失败")
                        }
                        popBackStack()
                        WRLog.log(Log.ERROR, TAG, "Error on send book review ", it)
                    }
            )
        }
    }

    /**
     * Every subscription goes into the given CompositeSubscription. The face pager callback is set
     * directly on the pager and is not part of it.
     */
    override fun subscribe(subscription: CompositeSubscription) {
        subscription.add(RxView.clicks(mEmojiIconButton)
                .subscribe {
                    if (emojiIconAntiShake) return@subscribe
                    // With the palette open, a click toggles the keyboard back up and closes the
                    // palette after 200 ms, while emojiIconAntiShake blocks further clicks.
                    if (isShowEmojiPallet) {
                        emojiIconAntiShake = true
                        showKeyBordButNotRequsetFocus()
                        mEmojiIconButton.postDelayed({
                            emojiIconAntiShake = false
                            hideEmojiPallet()
                        }, 200)
                    } else {
                        showEmojiPallet(false)
                        hideKeyBoard()
                    }
                })
        // Tapping or focusing the editor closes the palette after 200 ms, letting the keyboard
        // take its place first.
        subscription.add(RxView.clicks(mContentEditText)
                .subscribe {
                    mContentEditText.postDelayed({ hideEmojiPallet() }, 200)
                })
        subscription.add(RxView.focusChanges(mContentEditText)
                .subscribe {
                    if (it) {
                        mContentEditText.postDelayed({ hideEmojiPallet() }, 200)
                    }
                })
        // throttleFirst drops repeated taps within 500 ms. The editor is disabled before sending.
        // Text longer than 4096 characters after trimming is refused with a toast.
        subscription.add(RxView.clicks(mSendButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            if (isInputLegal()) {
                mContentEditText.isEnabled = false
                mReviewTextContent = WRRichEditor.specialTrim(mReviewTextContent)
                if (mReviewTextContent.length > 4096) {
                    Toasts.s("输入的内容过长")
                    return@subscribe
                }
                sendReview()
            }
        })
        // Detaches the book: it clears mBook and the id, hides the rating (which resets stars),
        // hides the note item and re-renders. mCanChooseBook is left unchanged.
        subscription.add(RxView.clicks(mDeleteBtn)
                .subscribe {
                    mBook = null
                    mBookId = ""
                    showRatingBar(false)
                    updateToolBarNoteItem()
                    render(0)
                })
        subscription.add(RxView.clicks(mToolBarCloseBtn).subscribe { back() })
        subscription.add(
                RxView.clicks(mChooseBookBtn)
                        .subscribe {
                            mContentEditText.clearFocusEditor()
                            hideKeyBoard()
                            startFragmentForResult(ShelfSelectFragment(ShelfSelectFragmentConfig
                                    .Builder()
                                    .titleId(2131690939)
                                    .isRich(true)
                                    .build()), REQUEST_CODE_FOR_CHOOSE_BOOK)
                        }
        )
        subscription.add(RxView.clicks(mToolBarStyleBtn).subscribe {
            showRichTextToolBar()
        })
        // Toggles the title field. Showing it focuses it and tints the button, and hiding it
        // clears the tint.
        subscription.add(RxView.clicks(mToolBarTitleBtn).subscribe {
            if (mReviewTitle.visibility == View.VISIBLE) {
                mReviewTitle.visibility = View.GONE
                mToolBarTitleBtn.setTintColor(Color.TRANSPARENT)
            } else {
                mReviewTitle.visibility = View.VISIBLE
                mReviewTitle.requestFocus()
                mToolBarTitleBtn.setTintColor(ContextCompat.getColor(requireActivity(), 2131099799))
            }
        })
        mQqFaceViewPager.setCallBack { key ->
            if ("delete" == key) {
                mContentEditText.delete()
            } else {
                insertEmoji(key)
            }
        }

        // While the title has focus, the emoji button is disabled and the palette closed, so
        // emojis can only go into the editor.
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
        mInfoLayout.subscribe(subscription)
    }

    /**
     * Groups: 1 runs up to "topic:", 2 is the href value, 3 is the title opening, 4 the title, 5
     * the class and opening '#', 6 the visible text and 7 the closing tag. Both the href value and
     * the title are replaced with the visible text. In that text, face codes "[x]" of one to three
     * characters become "l_f_s" x "r_f_s". For example, "#a[ok]#" gives href "topic:al_f_sokr_f_s"
     * while the visible text stays as it is.
     */
    protected fun updateTopicLinkAttr(html: String): String {
        val matcher = Pattern.compile(
                """(<\s*a\s*href="topic:)(.*?)("\s*title="#)(.*?)(#"\s*class="re_link">#)(.*?)(#</a>)""")
                .matcher(html)
        val sb = StringBuffer()
        while (matcher.find()) {
            val originText = matcher.group(6)
            val faceCodeReg = "\\[(.{1,3})\\]"
            var hasUnfixFaceCode = false
            // The cheap bracket check skips the face-code regex when no bracket pair appears. Only
            // well-formed codes of one to three characters are rewritten.
            if (originText.contains("[") && originText.contains("]")) {
                hasUnfixFaceCode = true
            }
            var fixedFaceCodeText = originText
            if (hasUnfixFaceCode) {
                fixedFaceCodeText = Pattern.compile(faceCodeReg).matcher(originText).replaceAll("l_f_s$1r_f_s")
            }
            // quoteReplacement keeps a '$' or '\' in user text from being read as a group
            // reference by appendReplacement.
            val quotedText = Matcher.quoteReplacement(fixedFaceCodeText)
            matcher.appendReplacement(sb, "$1$quotedText$3$quotedText$5$6$7")
        }
        matcher.appendTail(sb)
        return sb.toString()
    }

    protected fun updateAtUserLinkAttr(html: String): String {
        val matcher = Pattern.compile(
                """(<\s*a\s*href="at:.*?"\s*title="@)(.*?)("\s*class="re_link">@)(.*?)(</a>)""")
                .matcher(html)
        val sb = StringBuffer()
        while (matcher.find()) {
            val originText = matcher.group(4)
            val faceCodeReg = "\\[(.{1,3})\\]"
            var hasUnfixFaceCode = false
            if (originText.contains("[") && originText.contains("]")) {
                hasUnfixFaceCode = true
            }
            var fixedFaceCodeText = originText
            if (hasUnfixFaceCode) {
                fixedFaceCodeText = Pattern.compile(faceCodeReg).matcher(originText).replaceAll("l_f_s$1r_f_s")
            }
            val quotedText = Matcher.quoteReplacement(fixedFaceCodeText)
            matcher.appendReplacement(sb, "$1$quotedText$3$4$5")
        }
        matcher.appendTail(sb)
        return sb.toString()
    }

    /**
     * Callbacks handed to WRRichEditor. Those that read input parse params as a JSON object and
     * use its "param" string. The ones with empty bodies ignore their input.
     */
    inner class WriteReviewJsApi : JSApiHandler.JsApi {
        /**
         * Raw selection string from the previous onSelectionChange call. An identical repeat is
         * skipped.
         */
        private var mLastLink = ""

        fun onTextContentLengthChange(params: String) {
        }

        /**
         * compare must see the previous text before it is overwritten, so it can detect a deleted
         * ']'. The send button then follows the new content.
         */
        fun onTextChange(params: String) {
            val content = JSON.parseObject(params).getString("param").trim()
            compare(mReviewTextContent, content)
            mReviewTextContent = content
            mSendButton.isEnabled = isInputLegal()
        }

        fun hasNoKeyCode(params: String) {
            val content = JSON.parseObject(params).getString("param")
            if (content == "yes") {
                isKeyCode = false
            }
        }

        fun onHtmlChange(params: String) {
            mReviewHtmlContent = JSON.parseObject(params).getString("param")
        }

        fun onArticleTextChange(params: String) {
        }

        /**
         * Reports to the editor that its page has finished initializing.
         */
        fun initFinish(params: String) {
            mContentEditText.setLoaded()
        }

        fun onCursorScroll(params: String) {
            val content = JSON.parseObject(params).getString("param")
            if (content == "scroll") {
                mContentEditText.scrollToPosition()
            }
        }

        fun onHtmlForEpubChange(params: String) {
        }

        fun onHtmlSet(params: String) {

        }

        /**
         * Takes the first clip item's text and escapes '<' and '>'. It splits on LF or CRLF, drops
         * trailing empty lines and wraps each line in a paragraph. For example, "a\n\nb\n" becomes
         * <p>a</p><p></p><p>b</p>.
         */
        fun onPaste(params: String) {
            val clip = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = clip.primaryClip ?: return
            if (clipData.itemCount > 0) {
                val result = clipData.getItemAt(0).text.toString()
                        .replace("<", "&lt;").replace(">", "&gt;")
                val lines = result.split(Regex("""\r?\n"""))
                        .dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                val html = StringBuilder()
                for (s in lines) {
                    html.append(String.format("<p>%s</p>", s))
                }
                mContentEditText.insertHtml(html.toString())
            }
        }

        /**
         * The param string holds segments separated by "r_e_ds": link fields of the link under the
         * cursor and the one after it, style names, and "hasSelectedText". Styles are OR-ed into a
         * mask for highlighting toolbar icons, and a selection opens the rich toolbar.
         */
        fun onSelectionChange(params: String) {
            val link = JSON.parseObject(params).getString("param")
            if (mLastLink == link) return
            mLastLink = link
            var currentMask = 0
            var hasSelectedText = false
            var isEditingLink: String? = null
            var linkUrl: String? = null
            var linkText: String? = null
            var linkTitle: String? = null
            var afterLink: String? = null
            var afterLinkTitle: String? = null
            var afterLinkText: String? = null

            val messages = link.split(Regex("""r_e_ds"""))
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            if (messages.isNotEmpty()) {
                for (message in messages) {
                    // The when takes the first matching branch. Link field prefixes are tested
                    // before style names, so a link text such as "bold" does not set a style bit.
                    when {
                        message.contains("isEditingLink:") -> isEditingLink = message.replace("isEditingLink:", "")
                        message.contains("link:") -> linkUrl = message.replace("link:", "")
                        message.contains("link-title:") -> linkTitle = message.replace("link-title:", "")
                        message.contains("link-text:") -> linkText = message.replace("link-text:", "")
                        message.contains("afterLink:") -> afterLink = message.replace("afterLink:", "")
                        message.contains("afterLink-title:") -> afterLinkTitle = message.replace("afterLink-title:", "")
                        message.contains("afterLink-text:") -> afterLinkText = message.replace("afterLink-text:", "")
                        message.contains("bold") -> currentMask = currentMask or WRWriteReviewToolBarActionContainer.BOLD_MASK
                        message.contains("blockquote") -> currentMask = currentMask or WRWriteReviewToolBarActionContainer.BLOCK_QUOTE_MASK
                        message.contains("unorderedList") -> currentMask = currentMask or WRWriteReviewToolBarActionContainer.UN_ORDER_LIST_MASK
                        message.contains("h2") -> currentMask = currentMask or WRWriteReviewToolBarActionContainer.TITLE_MASK
                        message.contains("hasSelectedText") -> hasSelectedText = true
                    }
                }
                if (hasSelectedText) {
                    showRichTextToolBar()
                }
                mToolBarActionContainer.setIconHighLight(currentMask)

                // Edited links are unlinked once they stop being valid. A mention is unlinked when
                // its title no longer matches its text. A topic is unlinked when its text keeps
                // fewer than two '#', so "#book" is unlinked and "#book#" is kept.
                if (isEditingLink != null && isEditingLink == "1" && linkUrl != null &&
                        linkTitle != null && linkText != null) {
                    if (linkUrl.startsWith("at:") && linkTitle != linkText) {
                        mContentEditText.unlink(linkTitle, linkText)
                    } else if (linkUrl.startsWith("topic:")) {
                        var hashTagCount = 0
                        for (i in 0 until linkText.length) {
                            if (linkText[i] == '#') {
                                hashTagCount++
                            }
                        }
                        if (hashTagCount < 2) {
                            mContentEditText.unlink(linkTitle, linkText)
                        }
                    }
                }
                // The same rules apply to the link just after the cursor, which is removed with
                // unlinkAfter.
                if (afterLink != null && afterLinkTitle != null && afterLinkText != null) {
                    if (afterLink.startsWith("at:") && afterLinkTitle != afterLinkText) {
                        mContentEditText.unlinkAfter()
                    } else if (afterLink.startsWith("topic:")) {
                        var hashTagCount = 0
                        for (i in 0 until afterLinkText.length) {
                            if (afterLinkText[i] == '#') {
                                hashTagCount++
                            }
                        }
                        if (hashTagCount < 2) {
                            mContentEditText.unlinkAfter()
                        }
                    }
                }
            }
        }
    }


    companion object {

        /**
         * These request codes tell the shelf and note-selection results apart in onFragmentResult.
         */
        private const val REQUEST_CODE_FOR_CHOOSE_BOOK = 0
        private const val REQUEST_CODE_FOR_NOTE_SELECT = 2

        /**
         * Title limit; the input filter allows twice this value.
         */
        private const val TITLE_MAX_CHINESE_LENGTH = 30

        /**
         * Shared by every instance of this fragment and created with 1 as its only argument. An
         * editor handed back in onDestroy can be picked up by the next fragment's
         * mContentEditText.
         */
        internal val mContentContainer: RecyclerObjectPool<WRRichEditor> by lazy {
            RecyclerObjectPool<WRRichEditor>(1)
        }
    }
}
